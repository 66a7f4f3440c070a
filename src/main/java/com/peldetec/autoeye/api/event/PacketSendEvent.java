/*
 * Holds three floats built from raw values, a Location or a Vector. subtract changes this object
 * in place and returns it, so callers clone first when the original must survive.
 */
package com.peldetec.autoeye.api.event;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * A float 3-vector in which positions and velocities are kept.
 */
public final class PacketSendEvent {
    public float x, y, z;

    public PacketSendEvent(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public PacketSendEvent(Location location) {
        // Narrowing to float keeps about seven significant digits. At x near 30000 the smallest
        // step is about 0.002.
        this((float) location.getX(), (float) location.getY(), (float) location.getZ());
    }

    public PacketSendEvent(Vector vector) {
        this((float) vector.getX(), (float) vector.getY(), (float) vector.getZ());
    }

    @Override
    public PacketSendEvent clone() {
        return new PacketSendEvent(x, y, z);
    }

    public PacketSendEvent subtract(PacketSendEvent other) {
        // Mutates this object: a.subtract(b) changes a, so write a.clone().subtract(b) to keep a
        // unchanged.
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public float length() {
        // The squares are summed in float, then the square root is taken in double and narrowed
        // back.
        return (float) Math.sqrt(x * x + y * y + z * z);
    }
}
