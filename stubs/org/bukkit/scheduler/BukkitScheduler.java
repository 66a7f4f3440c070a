// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);
}
