package com.peldetec.autoeye.api.player;

import com.google.common.collect.Maps;
import com.peldetec.autoeye.Main;
import com.peldetec.autoeye.api.checks.HackCheck;
import com.peldetec.autoeye.api.event.PacketSendEvent;
import com.peldetec.autoeye.api.player.data.LocationData;
import com.peldetec.autoeye.api.player.data.Physics;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class AutoEyePlayer {
    public final UUID uuid;
    /**
     * Keyed by check instance, since HackCheck keeps Object's equals and hashCode.
     */
    public final Map<HackCheck, Integer> infractions = Maps.newHashMap();
    public LocationData locationData;
    public Physics physics;

    public AutoEyePlayer(Player player) {
        this.uuid = player.getUniqueId();
        reset(player);
    }

    /**
     * Starts the tracking afresh, with ground and teleport location where the player stands.
     */
    public void reset(Player player) {
        // Ground and teleport location start as one shared object, so changing one in place
        // changes both.
        this.locationData = new LocationData(new PacketSendEvent(player.getLocation()));
        this.physics = new Physics();
    }

    /**
     * Sends the player to that point of its world, looking the same way.
     */
    public void teleport(PacketSendEvent position) {
        // Bukkit.getPlayer gives null for a player who is not online, and this line then throws.
        Player player = Bukkit.getPlayer(uuid);
        Location location = player.getLocation();
        player.teleport(new Location(location.getWorld(), position.x, position.y, position.z, location.getYaw(), location.getPitch()));
    }

    /**
     * The effect's level (the Bukkit amplifier plus one), or 0 without the effect.
     */
    public int getPotionEffectAmplifier(PotionEffectType type) {
        for (PotionEffect effect : Bukkit.getPlayer(uuid).getActivePotionEffects()) {
            if (effect.getType().equals(type)) {
                return effect.getAmplifier() + 1;
            }
        }
        return 0;
    }

    /**
     * Counts one more infraction of the check, sends the player back where the check says and
     * reports it.
     */
    public boolean addInfraction(HackCheck check) {
        int count = infractions.merge(check, 1, Integer::sum);
        // If revert throws, nothing is logged, but the count has already grown.
        check.revert(this);
        Main.plugin.getLogger().info(Bukkit.getPlayer(uuid).getName() + " failed " + check.name + " (" + count + ")");
        // This always returns true.
        return true;
    }
}
