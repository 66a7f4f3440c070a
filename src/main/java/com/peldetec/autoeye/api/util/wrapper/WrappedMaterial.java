package com.peldetec.autoeye.api.util.wrapper;

import org.bukkit.Material;

/**
 * Blocks that are not one full block high, with their height in y, and slime.
 */
public enum WrappedMaterial {
    /**
     * Heights are the top above the block's floor: a STEP at y 64 has its top at 64.5.
     */
    STEP(0.5f), WOOD_STEP(0.5f), STONE_SLAB2(0.5f), PURPUR_SLAB(0.5f), SNOW(0.125f), CARPET(0.0625f),
    SOUL_SAND(0.875f), SLIME_BLOCK(1f), FULL_BLOCK(1f);

    public final float y;

    WrappedMaterial(float y) {
        this.y = y;
    }

    /**
     * Matches by Bukkit name; any other material is a full block.
     */
    public static WrappedMaterial fromMaterial(Material material) {
        for (WrappedMaterial wrapped : values()) {
            // Any material not named here, AIR and WATER included, gives FULL_BLOCK; this says
            // nothing of solidity.
            if (wrapped.name().equals(material.name())) {
                return wrapped;
            }
        }
        return FULL_BLOCK;
    }
}
