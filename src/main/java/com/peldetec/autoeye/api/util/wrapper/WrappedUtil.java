package com.peldetec.autoeye.api.util.wrapper;

import com.google.common.collect.Lists;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;

public final class WrappedUtil {
    private WrappedUtil() {
    }

    /**
     * The blocks under the four corners of a player's 0.6-wide footprint at that location's height;
     * the same block comes back once for each corner it holds.
     */
    public static List<Block> getBlocksAtLocation(Location location) {
        // Each corner works on a clone, since add changes the location in place. At x 5.5 both x
        // corners lie in block 5; at x 5.1 one lies in block 4.
        return Lists.newArrayList(location.clone().add(-0.3, 0.0, -0.3).getBlock(),
                location.clone().add(0.3, 0.0, -0.3).getBlock(),
                location.clone().add(-0.3, 0.0, 0.3).getBlock(),
                location.clone().add(0.3, 0.0, 0.3).getBlock());
    }
}
