/*
 * Flags horizontal client speed above a limit built from the player's walk speed and Speed potion
 * amplifier, with a looser limit when vertical acceleration is nonzero. The failedCheck map
 * remembers per player whether the previous move overran slightly, so small overruns flag only in
 * pairs while large ones flag at once. Each flag also broadcasts the measured speed and the limit
 * to the server, and revert teleports to the recorded teleport location.
 */
package com.peldetec.autoeye.checks.movement;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.peldetec.autoeye.api.checks.HackCheck;
import com.peldetec.autoeye.api.player.AutoEyePlayer;
import com.peldetec.autoeye.api.server.Server;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffectType;

public final class Speed extends HackCheck {
	private Map<UUID, Boolean> failedCheck;
	private List<Float> averages;

	public Speed() {
		super(Lists.newArrayList(Server.Version.UNKNOWN), PlayerMoveEvent.class, "Speed");
		this.averages = Lists.newArrayList();
		this.failedCheck = Maps.newHashMap();
	}

	@Override
	public final void revert(AutoEyePlayer player){
		player.teleport(player.locationData.teleportLocation);
	}
	
	@Override
	public final boolean update(AutoEyePlayer player, Event event) {
		PlayerMoveEvent moveEvent = (PlayerMoveEvent) event;
		float walkSpeed = moveEvent.getPlayer().getWalkSpeed();
		float maxSpeed;
		float playerSpeed;
		// A smaller limit applies while the vertical acceleration stays zero.
		if (player.physics.previousServerAcceleration.y == 0.0f
				&& player.physics.serverAcceleration.y == 0f) {
			// With walkSpeed 0.2 and amplifier 0 this limit is 0.282, while the other branch gives
			// 0.618.
			maxSpeed = (float) (walkSpeed * (1.41 + 0.282 * player.getPotionEffectAmplifier(PotionEffectType.SPEED)));
		} else {
			maxSpeed = (float) (walkSpeed * (3.09 + 0.16 * player.getPotionEffectAmplifier(PotionEffectType.SPEED)));
		}
		playerSpeed = (float) Math.hypot(player.physics.clientVelocity.x, player.physics.clientVelocity.z);
		if (playerSpeed > maxSpeed) {
			// Example: at a limit of 0.282, a speed of 0.35 is 0.068 over and flags now, while
			// 0.30 (0.018 over) only marks the player.
			if (Math.abs(playerSpeed - maxSpeed) > 0.06) {
				failedCheck.put(moveEvent.getPlayer().getUniqueId(), false);
				Bukkit.broadcastMessage("1");
				Bukkit.broadcastMessage("hacking: "
						+ Math.hypot(player.physics.clientVelocity.x, player.physics.clientVelocity.z) + " > "
						+ maxSpeed);
				return true;
			}

			// A second small overrun in a row flags and clears the mark.
			Boolean check = this.failedCheck.get(moveEvent.getPlayer().getUniqueId());
			if (check != null && check) {
				failedCheck.put(moveEvent.getPlayer().getUniqueId(), false);
				Bukkit.broadcastMessage("2");
				Bukkit.broadcastMessage("hacking: "
						+ Math.hypot(player.physics.clientVelocity.x, player.physics.clientVelocity.z) + " > "
						+ maxSpeed);
				return true;
			}
			failedCheck.put(moveEvent.getPlayer().getUniqueId(), true);
			return false;
		}
		failedCheck.put(moveEvent.getPlayer().getUniqueId(), false);
		return false;
	}
}
