// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    boolean asBoolean();

    Plugin getOwningPlugin();
}
