// Stand-in for the Bukkit server, not part of the plug-in.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    Location location;
    Vector velocity = new Vector(0, 0, 0);
    float fallDistance;
    boolean flying;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public boolean isInsideVehicle() {
        // Always false here, so the player never counts as riding anything.
        return false;
    }

    @Override
    public float getWalkSpeed() {
        return 0.2f;
    }

    @Override
    public GameMode getGameMode() {
        // Always survival here, since no action changes the game mode.
        return GameMode.SURVIVAL;
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** The other players within that distance on each axis. */
    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (StandInPlayer other : server.players.values()) {
            if (other != this && Math.abs(other.location.getX() - location.getX()) <= x
                    && Math.abs(other.location.getY() - location.getY()) <= y
                    && Math.abs(other.location.getZ() - location.getZ()) <= z) {
                nearby.add(other);
            }
        }
        return nearby;
    }

    /** Fires PlayerTeleportEvent, then moves the player there. */
    @Override
    public boolean teleport(Location to) {
        // A cancelled teleport event is ignored: the player still moves and true is returned,
        // while Bukkit stops the teleport and returns false.
        Bukkit.getPluginManager().callEvent(new PlayerTeleportEvent(this, getLocation(), to.clone()));
        location = to.clone();
        fallDistance = 0;
        return true;
    }
}
