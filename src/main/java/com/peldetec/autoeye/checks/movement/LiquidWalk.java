/*
 * Flags a player in liquid whose change in vertical acceleration between moves departs from the
 * server's predicted change. The failedCheck map remembers per player whether the previous move
 * also mismatched, and revert teleports to the recorded ground location.
 */
package com.peldetec.autoeye.checks.movement;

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

	@Override
	public final void revert(AutoEyePlayer player) {
		player.teleport(player.locationData.groundLocation);
	}

	@Override
	public final boolean update(AutoEyePlayer player, Event event) {
		PlayerMoveEvent moveEvent = (PlayerMoveEvent) event;
		// Only moves in liquid, off the ground, away from webs and ladders, with server vertical
		// velocity below -0.2 are judged; any other move clears the memory.
		if (!player.locationData.isInLiquid() || player.locationData.onGround || player.locationData.isCloseWeb()
				|| player.locationData.isCloseLadder() || player.physics.serverVelocity.y >= -0.2) {
			failedCheck.put(moveEvent.getPlayer().getUniqueId(), false);
			return false;
		}
		float accelDifference = Math
				.abs(player.physics.clientAcceleration.y - player.physics.previousClientAcceleration.y);
		// Example: a server change of 0.001 and a client change of 0.0015 differ by 0.0005, above
		// 0.0002, so the move counts as a mismatch.
		float serverAccelDifference = Math
				.abs(player.physics.serverAcceleration.y - player.physics.previousServerAcceleration.y);
		// Flags only on the second consecutive mismatch.
		if (serverAccelDifference < 0.0014 && Math.abs(accelDifference - serverAccelDifference) > 0.0002) {
			Boolean check = this.failedCheck.get(moveEvent.getPlayer().getUniqueId());
			if (check != null && check) {
				// Clearing after a flag makes a third mismatch start a new pair.
				failedCheck.put(moveEvent.getPlayer().getUniqueId(), false);
				return true;
			}
			failedCheck.put(moveEvent.getPlayer().getUniqueId(), true);
		} else {
			failedCheck.put(moveEvent.getPlayer().getUniqueId(), false);
		}
		return false;
	}
}
