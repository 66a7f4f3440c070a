// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    void onEnable();

    Logger getLogger();
}
