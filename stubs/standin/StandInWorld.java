// Stand-in for the Bukkit server, not part of the plug-in.
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.World;

/** A world of blocks, air unless set, with one Block object per position. */
public final class StandInWorld implements World {
    private final Map<List<Integer>, StandInBlock> blocks = new ConcurrentHashMap<>();

    @Override
    public StandInBlock getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(Arrays.asList(x, y, z), key -> new StandInBlock(this, x, y, z));
    }
}
