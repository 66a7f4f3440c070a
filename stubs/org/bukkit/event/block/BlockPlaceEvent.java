// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {
    private final Block block;

    public BlockPlaceEvent(Block placedBlock) {
        this.block = placedBlock;
    }

    public Block getBlock() {
        return block;
    }
}
