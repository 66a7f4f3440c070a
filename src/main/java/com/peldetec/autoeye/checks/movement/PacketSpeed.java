/*
 * Counts move events per player in windows of about one second and flags a window that ends
 * between 950 and 1050 ms with 22 or more moves already counted. Each player's TimePacket in
 * packetsSent holds the count, the window start and a rollback point refreshed about every four
 * seconds. Revert teleports to that point, or to the recorded teleport location before any record
 * exists.
 */
package com.peldetec.autoeye.checks.movement;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.peldetec.autoeye.api.checks.HackCheck;
import com.peldetec.autoeye.api.event.PacketSendEvent;
import com.peldetec.autoeye.api.player.AutoEyePlayer;
import com.peldetec.autoeye.api.server.Server;

import java.util.Map;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerMoveEvent;

public final class PacketSpeed extends HackCheck {
	private Map<UUID, TimePacket> packetsSent;

	public PacketSpeed() {
		super(Lists.newArrayList(Server.Version.UNKNOWN), PlayerMoveEvent.class, "PacketSpeed");
		this.packetsSent = Maps.newHashMap();
	}

	@Override
	public final void revert(AutoEyePlayer player){
		TimePacket time = packetsSent.get(player.uuid);
		player.teleport(time == null ? player.locationData.teleportLocation : time.location);
	}
	
	@Override
	public final boolean update(AutoEyePlayer player, Event event) {
		PlayerMoveEvent moveEvent = (PlayerMoveEvent) event;
		TimePacket time = packetsSent.get(moveEvent.getPlayer().getUniqueId());
		if (time == null) {
			// The first move creates the record with a full reset, so its From point becomes the
			// rollback location.
			packetsSent.put(moveEvent.getPlayer().getUniqueId(), time = new TimePacket(new PacketSendEvent(moveEvent.getFrom())));
		}
		// Move packets are counted per window of roughly one second.
		if (time.getTimeDifference() > 950 && time.getTimeDifference() <= 1050) {
			// Flagging does not reset the count, so later moves in the same window up to 1050 ms
			// flag as well.
			if (time.packets >= 22 || time.packets > 21 && ++time.catchCount > 0){
				return true;
			}
			// Once 3950 ms have passed since the last full reset, the rollback point moves to this
			// move's From location.
			if(time.getTimeDifference(time.firstStart) > 3950){
				time.reset(new PacketSendEvent(moveEvent.getFrom()), true);
			}else{time.reset(null, false);}
		} else if (time.getTimeDifference() > 1050) {
			// A window that ran past 1050 ms, after a pause, restarts without being evaluated.
			time.reset(null, false);
		}
		// The count is raised after the window test, so the move that opens a new window is
		// counted as its first.
		time.packets++;
		return false;
	}
	
	public static final class TimePacket{
		int catchCount;
		int packets;
		long firstStart;
		long start;
		PacketSendEvent location;
		
		public TimePacket(){
		}
		
		public TimePacket(PacketSendEvent start){
			this.reset(start, true);
		}
		
		/**
		 * A partial reset keeps catchCount, firstStart and the rollback location.
		 */
		public final void reset(PacketSendEvent start, boolean full){
			if(full){
				this.catchCount = 0;
				this.firstStart = System.currentTimeMillis();
				this.location = start;
			}
			this.packets = 0;
			this.start = System.currentTimeMillis();
		}
		
		private static long getTimeDifference(long offset){
			return System.currentTimeMillis() - offset;
		}
		
		public long getTimeDifference(){
			return TimePacket.getTimeDifference(this.start);
		}
	}
}
