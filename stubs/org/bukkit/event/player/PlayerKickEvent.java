// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerKickEvent extends PlayerEvent {
    public PlayerKickEvent(Player playerKicked) {
        super(playerKicked);
    }
}
