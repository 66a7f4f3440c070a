/*
 * Flags a fall where the client's vertical distance for this move does not agree with the fall
 * distance Bukkit reports. It keeps no state, so one mismatching move flags at once.
 */
package com.peldetec.autoeye.checks.nofall;

import com.google.common.collect.Lists;
import com.peldetec.autoeye.api.checks.HackCheck;
import com.peldetec.autoeye.api.player.AutoEyePlayer;
import com.peldetec.autoeye.api.server.Server;

import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;

public final class NoFall extends HackCheck {
    public NoFall() {
        super(Lists.newArrayList(Server.Version.ALL), PlayerMoveEvent.class, "No Fall");
    }

    @Override
    public final void revert(AutoEyePlayer player) {
        player.teleport(player.locationData.groundLocation);
    }

    private static boolean update(AutoEyePlayer player, PlayerMoveEvent e) {
        if (player.locationData.isCloseWeb() || player.locationData.isCloseLadder() || player.locationData.isInLiquid())
            return false;

        // Moves that drop less than 3, or that go upward, are skipped.
        if (player.physics.clientYDistance > -3) return false;

        float currentDistance = Math.abs(e.getPlayer().getFallDistance());
        float clientDistance = Math.abs(player.physics.clientYDistance);

        // Both comparisons must be off by more than 1. With clientYDistance -4, fall distance 0
        // and velocity y -3.5, the first gives 4, but the second gives 0.5, so that move is not
        // flagged.
        return Math.abs(clientDistance - currentDistance) > 1
                && Math.abs(clientDistance - Math.abs(player.physics.clientVelocity.y) - currentDistance) > 1;
    }

    @Override
    public final boolean update(AutoEyePlayer player, Event event) {
        return update(player, (PlayerMoveEvent) event);
    }

}
