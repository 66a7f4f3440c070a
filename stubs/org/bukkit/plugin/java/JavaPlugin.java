// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.plugin.java;

import java.util.logging.Logger;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Logger logger = Logger.getLogger(getClass().getName());

    @Override
    public void onEnable() {
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
