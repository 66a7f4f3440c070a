// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.metadata.Metadatable;

public interface Block extends Metadatable {
    Material getType();

    int getY();

    boolean isLiquid();

    Block getRelative(BlockFace face);
}
