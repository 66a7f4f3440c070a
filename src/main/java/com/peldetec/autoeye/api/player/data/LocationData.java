/*
 * Holds a player's ground flags and the ground and teleport points. closeWeb, closeLadder and
 * inLiquid are millisecond times read through isRecent, so a sighting counts for one second after
 * it is stored.
 */
package com.peldetec.autoeye.api.player.data;

import com.peldetec.autoeye.api.event.PacketSendEvent;

public final class LocationData {
    // How long, in milliseconds, a liquid, web or ladder seen nearby still counts.
    private static final long RECENT = 1000L;

    public boolean previousOnGround, onGround, onSlime, hasSolidAbove, inWeb, onLadder;
    public long closeWeb, closeLadder, inLiquid;
    public PacketSendEvent groundLocation, teleportLocation;
    public int moveCount;

    public LocationData(PacketSendEvent location) {
        this.groundLocation = location;
        // Both fields start as the same object. Changing its fields in place moves both points
        // until one of them is replaced.
        this.teleportLocation = location;
    }

    static boolean isRecent(long time) {
        // Example: a time stored 999 ms ago is recent and one stored 1000 ms ago is not. A field
        // still at 0 is never recent.
        return System.currentTimeMillis() - time < RECENT;
    }

    public boolean isInLiquid() {
        return isRecent(inLiquid);
    }

    public boolean isCloseWeb() {
        return isRecent(closeWeb);
    }

    public boolean isCloseLadder() {
        return isRecent(closeLadder);
    }
}
