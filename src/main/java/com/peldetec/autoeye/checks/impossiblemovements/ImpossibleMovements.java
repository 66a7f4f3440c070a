/*
 * Flags moves that the tracked physics say a player cannot make, such as a view pitch beyond ±90
 * degrees, rising more than 0.6 with no predicted vertical velocity, climbing too fast near a
 * ladder, or a vertical speed that repeats exactly. Severe cases return true at once. Milder ones
 * add to a per-player streak counter in failedCheck and only flag after several suspicious moves
 * in a row. Any clean or exempt move resets that counter to 0. The public update casts the event
 * and delegates, and revert sends the player back to their last ground location.
 */
package com.peldetec.autoeye.checks.impossiblemovements;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.peldetec.autoeye.Main;
import com.peldetec.autoeye.api.checks.HackCheck;
import com.peldetec.autoeye.api.player.AutoEyePlayer;
import com.peldetec.autoeye.api.server.Server;

import java.util.Map;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;

public final class ImpossibleMovements extends HackCheck {
    private Map<UUID, Integer> failedCheck;

    public ImpossibleMovements() {
        super(Lists.newArrayList(Server.Version.ALL), PlayerMoveEvent.class, "Impossible Movements");
        this.failedCheck = Maps.newHashMap();
    }

    /**
     * Adds one to the player's streak and returns true only when the stored count already equals
     * level, then resets it to 0. With level 2, three calls in a row go null→1, 1→2, then 2==2 and
     * flag. So the flag comes on the (level+1)-th consecutive suspicious move, and any reset
     * elsewhere in update restarts the count.
     */
    private boolean failedCheck(UUID uuid, int level) {
        Integer check;

        if ((check = this.failedCheck.get(uuid)) != null && check == level) {
            this.failedCheck.put(uuid, 0);
            return true;
        } else {
            this.failedCheck.put(uuid, check == null ? 1 : (check + 1));
            return false;
        }
    }

    @Override
    public final void revert(AutoEyePlayer player) {
        player.teleport(player.locationData.groundLocation);
    }

    private boolean update(AutoEyePlayer player, PlayerMoveEvent e) {
        // Pitch outside [-90, 90]
        if (e.getPlayer().getEyeLocation().getPitch() > 90F || e.getPlayer().getEyeLocation().getPitch() < -90F) {
            // The counter is cleared even on an immediate flag, so no partial streak carries over
            // past it.
            this.failedCheck.put(e.getPlayer().getUniqueId(), 0);
            return true;
        }

        // The server predicts no vertical velocity, yet the player rose more than 0.6 in a single
        // move.
        if (player.physics.calculatedServerYVelocity == 0 && e.getTo().getY() - e.getFrom().getY() > 0.6) {
            this.failedCheck.put(e.getPlayer().getUniqueId(), 0);
            return true;
        }

        if (player.locationData.isInLiquid()) {
            this.failedCheck.put(e.getPlayer().getUniqueId(), 0);
            return false;
        }

        if (player.locationData.onSlime || player.locationData.onGround) {
            this.failedCheck.put(e.getPlayer().getUniqueId(), 0);
            return false;
        }

        // Very long falls, below -75, are exempt from the checks below.
        if (player.physics.calculatedServerYDistance < -75F) {
            this.failedCheck.put(e.getPlayer().getUniqueId(), 0);
            return false;
        }

        if (player.locationData.isCloseLadder()) {
            if (player.locationData.onLadder) {
                if (player.physics.clientVelocity.y > 0.16) {
                    // Rising faster than a jump while on a ladder flags at once. Speeds between
                    // 0.16 and jump velocity only count toward the seventh consecutive move.
                    if (player.physics.clientVelocity.y > player.physics.jumpVelocity) {
                        this.failedCheck.put(e.getPlayer().getUniqueId(), 0);
                        return true;
                    }
                    return this.failedCheck(e.getPlayer().getUniqueId(), 6);
                }
            }
        } else if (player.locationData.isCloseWeb()) {
            if (player.locationData.inWeb) {
                if (Math.abs(player.physics.clientVelocity.y) > 0.1) {
                    return this.failedCheck(e.getPlayer().getUniqueId(), 3);
                }
            }
        } else {
            if (player.physics.moving) {
                // An identical absolute vertical velocity on two moves in a row while moving
                // counts toward a flag on the third such move.
                if (Math.abs(player.physics.clientVelocity.y) == Math.abs(player.physics.previousClientVelocity.y)) {
                    return this.failedCheck(e.getPlayer().getUniqueId(), 2);
                }
            }

            if (player.physics.serverYDistance != 0 && player.physics.clientYDistance > player.physics.calculatedServerYDistance) {
                // An acceleration mismatch above 0.01 flags immediately and logs the distances at
                // fine level. This path leaves the streak counter unchanged.
                if (Math.abs(Math.abs(player.physics.clientAcceleration.y) - Math.abs(player.physics.calculatedServerYAcceleration)) > 0.01) {
                    Main.plugin.getLogger().fine(player.physics.clientYDistance + " " + player.physics.serverYDistance);
                    return true;
                }
            }
        }

        this.failedCheck.put(e.getPlayer().getUniqueId(), 0);
        return false;
    }

    @Override
    public final boolean update(AutoEyePlayer player, Event event) {
        // The cast relies on this check being registered only for PlayerMoveEvent in the
        // constructor.
        return this.update(player, (PlayerMoveEvent) event);
    }

}
