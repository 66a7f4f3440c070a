/*
 * Counts move events per player in windows of about one second and flags a player whose window
 * holds too many. The private update keeps one TimePacket per player UUID in a map, created on
 * that player's first move. The public update only casts its event and forwards it, so that event
 * must be a PlayerMoveEvent. revert reads the same map to send a flagged player back to the last
 * saved position.
 */
package com.peldetec.autoeye.checks.speed;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.peldetec.autoeye.api.checks.HackCheck;
import com.peldetec.autoeye.api.player.AutoEyePlayer;
import com.peldetec.autoeye.api.server.Server;
import com.peldetec.autoeye.api.event.PacketSendEvent;

import java.util.Map;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;

public final class PacketSpeed extends HackCheck {
    /**
     * Keyed by player UUID and shared by the update path and revert.
     */
    private Map<UUID, TimePacket> packetsSent;

    public PacketSpeed() {
        super(Lists.newArrayList(Server.Version.ALL), PlayerMoveEvent.class, "PacketSpeed");
        this.packetsSent = Maps.newHashMap();
    }

    @Override
    public final void revert(final AutoEyePlayer ap) {
        final TimePacket tp = this.packetsSent.get(ap.uuid);
        // The saved location changes only on full resets, so it can be about four seconds old;
        // with no entry, the player's teleportLocation is used.
        ap.teleport((tp == null) ? ap.locationData.teleportLocation : tp.location);
    }

    private boolean update(final PlayerMoveEvent e) {
        TimePacket tp;
        if ((tp = this.packetsSent.get(e.getPlayer().getUniqueId())) == null) {
            this.packetsSent.put(e.getPlayer().getUniqueId(), tp = new TimePacket(new PacketSendEvent(e.getFrom())));
        }
        // Counted packets are evaluated once roughly one second has passed
        if (getTimeDifference(tp.start) > 950L) {
            if (getTimeDifference(tp.start) <= 1050L) {
                // With 22 moves counted since the window opened, a move at 1000 ms returns true
                // without a reset, so every further move up to 1050 ms flags as well.
                if (tp.packets >= 22 || (tp.packets > 21 && ++tp.catchCount > 0)) {
                    return true;
                }
                // About every four seconds, a window that passes also stores this move's
                // from-location as the revert point and clears catchCount.
                if (getTimeDifference(tp.firstStart) > 3950L) {
                    tp.reset(new PacketSendEvent(e.getFrom()), true);
                } else {
                    tp.reset(null, false);
                }
            } else {
                // A window that ran past 1050 ms, after a pause, restarts without being evaluated.
                tp.reset(null, false);
            }
        }
        // This runs after any reset, so the move that opens a new window counts as its first
        // packet.
        ++tp.packets;
        return false;
    }

    private static long getTimeDifference(final long time) {
        return System.currentTimeMillis() - time;
    }

    @Override
    public final boolean update(final AutoEyePlayer player, final Event event) {
        return this.update((PlayerMoveEvent) event);
    }

    /**
     * start marks the current window and firstStart marks the last full reset, which limits how
     * often location is replaced.
     */
    public final class TimePacket
    {
        int packets;
        long start;
        long firstStart;
        int catchCount;
        PacketSendEvent location;

        public TimePacket(final PacketSendEvent location) {
            this.reset(location, true);
        }

        /**
         * When full is false, only packets and start are reset, and the location, firstStart and
         * catchCount are kept.
         */
        public final void reset(final PacketSendEvent location, final boolean full) {
            if (full) {
                this.catchCount = 0;
                this.firstStart = System.currentTimeMillis();
                this.location = location;
            }
            this.packets = 0;
            this.start = System.currentTimeMillis();
        }

        public TimePacket() {
        }
    }
}
