/*
 * Flags a player whose horizontal client velocity differs from the server's by more than a
 * surface-dependent limit on two moves in a row. The private update scales that gap by walk speed
 * and the Speed potion amplifier. It picks the limit from the blocks at and around the
 * destination, and keeps a per-UUID flag for whether the previous move was over the limit. The
 * public update casts its event to PlayerMoveEvent and forwards it, and revert teleports to the
 * player's teleportLocation.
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

import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffectType;

/**
 * Compares the horizontal gap between client and server velocity against a per-surface
 * limit.
 */
public final class Speed extends HackCheck {
    /**
     * True when the player's last evaluated move was over the limit; set back to false on any move
     * under the limit and after a flag.
     */
    private Map<UUID, Boolean> failedCheck;

    public Speed() {
        super(Lists.newArrayList(Server.Version.UNKNOWN), PlayerMoveEvent.class, "Speed");
        this.failedCheck = Maps.newHashMap();
    }

    @Override
    public final void revert(final AutoEyePlayer ap) {
        ap.teleport(ap.locationData.teleportLocation);
    }

    private boolean update(final AutoEyePlayer ap, final PlayerMoveEvent e) {
        // Any entity in this box around the player could push them, so the move passes and the
        // streak is cleared.
        if (e.getPlayer().getNearbyEntities(0.6, 1.8, 0.6).size() > 0) {
            this.failedCheck.put(e.getPlayer().getUniqueId(), Boolean.FALSE);
            return false;
        }
        final int amp = ap.getPotionEffectAmplifier(PotionEffectType.SPEED);
        // Example with walk speed 0.2 and amplifier 0: 1 / (0.2 * 1.08) ≈ 4.63.
        final float speedChange = 1.0f / (e.getPlayer().getWalkSpeed() * (1.08f + 0.22f * amp));
        float limit;
        // Liquid, cobweb at feet or head height, or soul sand give the tightest limit; stairs at
        // or below the feet give the loosest.
        if (ap.locationData.isInLiquid() || e.getTo().getBlock().getType().equals(Material.WEB) || e.getTo().clone().add(0.0, 1.0, 0.0).getBlock().getType().equals(Material.WEB) || e.getTo().getBlock().getType().equals(Material.SOUL_SAND)) {
            limit = 0.065f;
        }
        else if (e.getTo().getBlock().getType().name().contains("STAIR") || e.getTo().clone().subtract(0.0, 1.0, 0.0).getBlock().getType().name().contains("STAIR")) {
            limit = 0.0859f;
        }
        else {
            limit = 0.082f;
        }
        final PacketSendEvent clientVel = ap.physics.clientVelocity.clone();
        clientVel.y = 0.0f;
        final PacketSendEvent serverVel = ap.physics.serverVelocity.clone();
        serverVel.y = 0.0f;
        // Dividing by speedChange multiplies by the scaled walk speed: a horizontal gap of 0.4
        // gives 0.4 / 4.63 ≈ 0.0864, over the 0.082 ground limit; each amplifier level then
        // subtracts 0.03.
        final double moveSpeed = clientVel.subtract(serverVel).length() / speedChange - 0.03f * amp;
        // Flags only on the second consecutive violation
        if (moveSpeed >= limit) {
            if (this.failedCheck.get(e.getPlayer().getUniqueId()) != null && this.failedCheck.get(e.getPlayer().getUniqueId())) {
                // Clearing the streak here means that another flag needs two more violations in a
                // row.
                this.failedCheck.put(e.getPlayer().getUniqueId(), Boolean.FALSE);
                return true;
            }
            this.failedCheck.put(e.getPlayer().getUniqueId(), Boolean.TRUE);
        }
        else {
            this.failedCheck.put(e.getPlayer().getUniqueId(), Boolean.FALSE);
        }
        return false;
    }

    @Override
    public final boolean update(final AutoEyePlayer player, final Event event) {
        return this.update(player, (PlayerMoveEvent) event);
    }
}
