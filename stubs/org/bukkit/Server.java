// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(UUID id);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    int broadcastMessage(String message);
}
