// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), WATER(false), STATIONARY_WATER(false), LAVA(false), STATIONARY_LAVA(false),
    WEB(false), LADDER(false), VINE(false), SOUL_SAND(true), SLIME_BLOCK(true), STEP(true), SNOW(false),
    CARPET(false), WOOD_STAIRS(true);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
