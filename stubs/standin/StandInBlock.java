// Stand-in for the Bukkit server, not part of the plug-in.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    volatile Material type = Material.AIR;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public boolean isLiquid() {
        return type.name().endsWith("WATER") || type.name().endsWith("LAVA");
    }

    @Override
    public Block getRelative(BlockFace face) {
        // The face is ignored, so this always returns the block directly above, while Bukkit steps
        // one block toward the given face.
        return world.getBlockAt(x, y + 1, z);
    }

    @Override
    public synchronized void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(old -> old.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override
    public synchronized List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, new ArrayList<>()));
    }

    @Override
    public synchronized void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(value -> value.getOwningPlugin() == owningPlugin);
        }
    }
}
