// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
