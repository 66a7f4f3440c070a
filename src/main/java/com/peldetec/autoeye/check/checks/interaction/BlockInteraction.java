/*
 * Flags a block placement when the packet names a block and a block-by-block search cannot reach
 * that block from the player's location raised by the wrapped entity's length.
 */
package com.peldetec.autoeye.check.checks.interaction;

import com.peldetec.autoeye.Autoeye;
import com.peldetec.autoeye.check.Check;
import com.peldetec.autoeye.check.checks.interaction.blockpathfinder.BlockPathFinder;
import com.peldetec.autoeye.event.events.EventExecutor;
import com.peldetec.autoeye.event.events.event.BlockPlaceEvent;
import com.peldetec.autoeye.event.events.event.Event;
import com.peldetec.autoeye.util.vector.Vector3D;

public class BlockInteraction extends Check {
    public BlockInteraction(Autoeye autoeye) {
        super(autoeye, "Block Interaction");
    }

    @EventExecutor
    public boolean check(BlockPlaceEvent event) {
        // A packet with no block returns false before any search runs; the search starts at the
        // raised player location, floored inside the path finder, and ends at the block's own
        // coordinates.
        return event.getPacket().getBlock() != null && !new BlockPathFinder(autoeye, event.getPlayer().getPlayer().getWorld(), event.getPlayer().getLocationData().getLocation().offset(0, event.getPlayer().getWrappedEntity().getLength(), 0), new Vector3D(event.getPacket().getBlock().getX(), event.getPacket().getBlock().getY(), event.getPacket().getBlock().getZ())).isValid();
    }

    @Override
    public <T extends Event> void revert(T event) {

    }
}
