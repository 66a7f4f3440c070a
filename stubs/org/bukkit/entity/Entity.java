// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.util.Vector;

public interface Entity {
    UUID getUniqueId();

    Location getLocation();

    Vector getVelocity();

    float getFallDistance();

    boolean isInsideVehicle();

    List<Entity> getNearbyEntities(double x, double y, double z);

    boolean teleport(Location location);
}
