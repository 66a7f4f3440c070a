/*
 * Judges each player move for vertical motion and view pitch that a legitimate move should not
 * produce, and returns true to flag it. Hard limits flag at once. Milder ladder, web and
 * repeated-velocity cases go through failedCheck(uuid, level), which counts consecutive hits per
 * player in the failedCheck map. Almost every other outcome writes 0 back for the player, so only
 * an unbroken run of counted hits can reach a flag. Revert teleports the player to the recorded
 * ground location.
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

public final class ImpossibleMovements extends HackCheck {
	/**
	 * Per-player run length of counted suspicious moves; an entry is created on a player's first
	 * move and is never removed.
	 */
	private Map<UUID, Integer> failedCheck;

	public ImpossibleMovements() {
		super(Lists.newArrayList(Server.Version.ALL), PlayerMoveEvent.class,
				"Impossible Movements");
		this.failedCheck = Maps.newHashMap();
	}

	// Counts consecutive suspicious moves and flags once the count reaches the given level.
	private boolean failedCheck(UUID uuid, int level) {
		// With level 2 the stored count goes from null to 1, then from 1 to 2; the third
		// consecutive call sees 2, writes 0 and returns true, so a flag needs level plus one calls
		// in a row.
		Integer count = failedCheck.get(uuid);
		if (count != null && count == level) {
			failedCheck.put(uuid, 0);
			return true;
		}
		failedCheck.put(uuid, count == null ? 1 : count + 1);
		return false;
	}

	@Override
	public final void revert(AutoEyePlayer player){
		player.teleport(player.locationData.groundLocation);
	}

	@Override
	public final boolean update(AutoEyePlayer player, Event event) {
		PlayerMoveEvent moveEvent = (PlayerMoveEvent) event;
		// A pitch beyond straight up or straight down flags at once.
		if ((moveEvent.getPlayer().getEyeLocation().getPitch() > 90.0f)
				|| (moveEvent.getPlayer().getEyeLocation().getPitch() < -90.0f)) {
			failedCheck.put(moveEvent.getPlayer().getUniqueId(), 0);
			return true;
		}
		// A rise of more than 0.6 in one move flags when the server predicts no vertical velocity
		// at all.
		if (player.physics.calculatedServerYVelocity == 0.0f
				&& (moveEvent.getTo().getY() - moveEvent.getFrom().getY()) > 0.6) {
			failedCheck.put(moveEvent.getPlayer().getUniqueId(), 0);
			return true;
		}
		if (Math.abs(moveEvent.getTo().getY() - moveEvent.getFrom().getY()) > 3.92) {
			failedCheck.put(moveEvent.getPlayer().getUniqueId(), 0);
			return true;
		}
		// Contact with liquid or slime skips every remaining test and clears the run.
		if (!player.locationData.isInLiquid() && !player.locationData.onSlime) {
			if (player.locationData.isCloseLadder()) {
				if (player.locationData.onLadder && player.physics.clientVelocity.y > 0.16) {
					// Climbing faster than jumpVelocity flags outright; a climb between 0.16 and
					// jumpVelocity counts toward level 6, so seven such moves in a row flag.
					if (player.physics.clientVelocity.y > player.physics.jumpVelocity) {
						failedCheck.put(moveEvent.getPlayer().getUniqueId(), 0);
						return true;
					} else {
						return failedCheck(moveEvent.getPlayer().getUniqueId(), 6);
					}
				}
			} else if (player.locationData.isCloseWeb()) {
				if (player.locationData.inWeb && Math.abs(player.physics.clientVelocity.y) > 0.1) {
					return failedCheck(moveEvent.getPlayer().getUniqueId(), 3);
				}
			} else {
				// A nonzero vertical velocity whose magnitude exactly repeats the previous one
				// counts toward level 2.
				if (player.physics.clientVelocity.y != 0.0f
						&& (Math.abs(player.physics.clientVelocity.y) == Math
								.abs(player.physics.previousClientVelocity.y))) {
					return failedCheck(moveEvent.getPlayer().getUniqueId(), 2);
				} else {
					if (!player.locationData.onGround && !player.physics.isHasServerVelocity()) {
						if (player.physics.clientYDistance > player.physics.calculatedServerYDistance) {
							// The allowed excess grows with time off the ground, for example 0.06
							// times 5 = 0.3 after five ticks; this flag and the next one leave the
							// counter untouched.
							if (Math.abs(player.physics.clientYDistance - player.physics.calculatedServerYDistance) > 0.06
									* player.physics.offGroundTicks) {
								return true;
							}
						}
						// Flags a rise that falls more than 0.1 short of the server's predicted
						// upward velocity while that prediction is positive and below
						// jumpVelocity.
						if (player.physics.clientVelocity.y > 0.0f
								&& player.physics.calculatedServerYVelocity < player.physics.jumpVelocity
								&& player.physics.serverVelocity.y > 0
								&& player.physics.serverVelocity.y < player.physics.jumpVelocity
								&& player.physics.clientVelocity.y < player.physics.serverVelocity.y
								&& Math.abs(player.physics.serverVelocity.y
										- player.physics.clientVelocity.y) > 0.1) {
							return true;
						}
					}
				}
			}
		} else {
			failedCheck.put(moveEvent.getPlayer().getUniqueId(), 0);
			return false;
		}
		failedCheck.put(moveEvent.getPlayer().getUniqueId(), 0);
		return false;
	}
}
