// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    Block getBlockAt(int x, int y, int z);
}
