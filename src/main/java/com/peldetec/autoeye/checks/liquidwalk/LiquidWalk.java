/*
 * Flags a player whose vertical acceleration in liquid does not match the server's physics, a sign
 * of standing or walking on the surface. Ground, nearby webs or ladders, and moves with no server
 * vertical distance are exempt. A per-player boolean means two suspicious moves in a row are
 * needed before it flags, and every clean or exempt move clears that boolean.
 */
package com.peldetec.autoeye.checks.liquidwalk;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.peldetec.autoeye.api.checks.HackCheck;
import com.peldetec.autoeye.api.player.AutoEyePlayer;
import com.peldetec.autoeye.api.server.Server;

import java.util.Map;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;

public final class LiquidWalk extends HackCheck {
    private Map<UUID, Boolean> failedCheck;

    public LiquidWalk() {
        super(Lists.newArrayList(Server.Version.ALL), PlayerMoveEvent.class, "Liquid Walk");
        this.failedCheck = Maps.newHashMap();
    }

    /**
     * Acts as a two-step toggle. The first suspicious move stores true and returns false, and the
     * next consecutive one returns true and stores false. A continuous run therefore flags on
     * every second move.
     */
    private boolean failedCheck(UUID uuid) {
        Boolean check;

        if ((check = this.failedCheck.get(uuid)) != null && check == true) {
            this.failedCheck.put(uuid, false);
            return true;
        } else {
            this.failedCheck.put(uuid, true);
            return false;
        }
    }

    @Override
    public final void revert(AutoEyePlayer player) {
        player.teleport(player.locationData.groundLocation);
    }

    private boolean update(AutoEyePlayer player, PlayerMoveEvent e) {
        if (!player.locationData.isInLiquid()) {
            this.failedCheck.put(e.getPlayer().getUniqueId(), false);
            return false;
        }

        if (player.locationData.onGround) {
            this.failedCheck.put(e.getPlayer().getUniqueId(), false);
            return false;
        }

        if (player.locationData.isCloseWeb()) {
            this.failedCheck.put(e.getPlayer().getUniqueId(), false);
            return false;
        }

        if (player.locationData.isCloseLadder()) {
            this.failedCheck.put(e.getPlayer().getUniqueId(), false);
            return false;
        }

        // With no server vertical movement there is nothing to compare.
        if (player.physics.serverYDistance == 0) {
            this.failedCheck.put(e.getPlayer().getUniqueId(), false);
            return false;
        }

        // Jerk is the change in acceleration between moves. It is only tested when the
        // acceleration magnitudes differ by more than 0.03.
        if (Math.abs(Math.abs(player.physics.clientAcceleration.y) - Math.abs(player.physics.serverAcceleration.y)) > 0.03) {
            float clientYJerk = Math.abs(player.physics.clientAcceleration.y - player.physics.previousClientAcceleration.y);
            float serverYJerk = Math.abs(player.physics.serverAcceleration.y - player.physics.previousServerAcceleration.y);

            // Only a near-steady server acceleration, with jerk under 0.0014, is trusted. The
            // client's jerk must then differ from it by more than 0.001 to count.
            if (serverYJerk < 0.0014) {
                if (Math.abs(clientYJerk - serverYJerk) > 0.001) {
                    return this.failedCheck(e.getPlayer().getUniqueId());
                }
            }
        }

        this.failedCheck.put(e.getPlayer().getUniqueId(), false);
        return false;
    }

    @Override
    public final boolean update(AutoEyePlayer player, Event event) {
        return this.update(player, (PlayerMoveEvent) event);
    }
}
