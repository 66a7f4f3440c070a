// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL
}
