/*
 * Base of the checks. The constructor fixes the event class a check takes, the name shown in logs,
 * and whether the check is on. AutoEyePlayer.addInfraction calls revert after it counts a flag.
 */
package com.peldetec.autoeye.api.checks;

import com.peldetec.autoeye.api.player.AutoEyePlayer;
import com.peldetec.autoeye.api.server.Server;

import java.util.List;

import org.bukkit.event.Event;

public abstract class HackCheck<T extends Event> {
    public final Class<T> eventClass;
    public final String name;
    // A check runs on the servers its versions name; ALL runs it everywhere.
    public boolean enabled;

    public HackCheck(List<Server.Version> versions, Class<T> eventClass, String name) {
        this.eventClass = eventClass;
        this.name = name;
        // Server.VERSION is fixed at UNKNOWN, so a check is on only when its list holds ALL or
        // UNKNOWN.
        this.enabled = versions.contains(Server.Version.ALL) || versions.contains(Server.VERSION);
    }

    public abstract boolean update(AutoEyePlayer player, Event event);

    public abstract void revert(AutoEyePlayer player);
}
