// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.block;

public enum BlockFace {
    UP
}
