/*
 * Holds a player's client and server velocities and accelerations, each with its previous value,
 * plus y-axis figures. flying and hasServerVelocity are millisecond times read through
 * LocationData.isRecent, so each counts for one second after it is stored.
 */
package com.peldetec.autoeye.api.player.data;

import com.peldetec.autoeye.api.event.PacketSendEvent;

public final class Physics {
    /**
     * Each field gets its own zero vector, so an in-place subtract on one never changes another.
     */
    public PacketSendEvent clientVelocity = new PacketSendEvent(0f, 0f, 0f),
            previousClientVelocity = new PacketSendEvent(0f, 0f, 0f),
            clientAcceleration = new PacketSendEvent(0f, 0f, 0f),
            previousClientAcceleration = new PacketSendEvent(0f, 0f, 0f),
            serverVelocity = new PacketSendEvent(0f, 0f, 0f),
            previousServerVelocity = new PacketSendEvent(0f, 0f, 0f),
            serverAcceleration = new PacketSendEvent(0f, 0f, 0f),
            previousServerAcceleration = new PacketSendEvent(0f, 0f, 0f);
    public float jumpVelocity, calculatedServerYVelocity, previousCalculatedServerYVelocity,
            calculatedServerYAcceleration, clientYDistance, calculatedServerYDistance, serverYDistance;
    /**
     * Starts at 0 with each new Physics. AutoEyePlayer.reset builds a new Physics, which sets this
     * back to 0.
     */
    public int offGroundTicks;
    public boolean moving;
    /**
     * A value of 0 reads as not recent, so neither state holds until a time is stored.
     */
    public long flying, hasServerVelocity;

    public boolean isFlying() {
        return LocationData.isRecent(flying);
    }

    public boolean isHasServerVelocity() {
        return LocationData.isRecent(hasServerVelocity);
    }
}
