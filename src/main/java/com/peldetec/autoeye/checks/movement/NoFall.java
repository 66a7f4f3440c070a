/*
 * Flags a survival-mode player whose vertical distance this move disagrees with the fall distance
 * Bukkit reports, but only once a drop of at least one block is predicted. No state is kept, and
 * revert teleports to the recorded ground location.
 */
package com.peldetec.autoeye.checks.movement;

import com.google.common.collect.Lists;
import com.peldetec.autoeye.api.checks.HackCheck;
import com.peldetec.autoeye.api.player.AutoEyePlayer;
import com.peldetec.autoeye.api.server.Server;

import org.bukkit.GameMode;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;

public final class NoFall extends HackCheck {

	public NoFall() {
		super(Lists.newArrayList(Server.Version.ALL), PlayerMoveEvent.class, "No Fall");
	}

	@Override
	public final void revert(AutoEyePlayer player){
		player.teleport(player.locationData.groundLocation);
	}
	
	@Override
	public final boolean update(AutoEyePlayer player, Event event) {
		PlayerMoveEvent moveEvent = (PlayerMoveEvent) event;
		if (!moveEvent.getPlayer().getGameMode().equals(GameMode.SURVIVAL) || player.locationData.isCloseWeb()
				|| player.locationData.isCloseLadder() || player.locationData.isInLiquid()
				|| player.physics.calculatedServerYDistance > -1.0f) {
			return false;
		} else if (Math.abs(Math.abs(player.physics.clientYDistance) - Math.abs(moveEvent.getPlayer().getFallDistance())) > 0.1
				* player.physics.offGroundTicks) {
			// The tolerance scales with time in the air: after 4 ticks it is 0.4, so a move of 1.2
			// against a fall distance of 0.5 (a difference of 0.7) flags.
			return true;
		}
		return false;
	}
}
