// Stand-in for the Bukkit server: only what the plug-in calls.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public interface Player extends Entity {
    String getName();

    Location getEyeLocation();

    boolean isFlying();

    float getWalkSpeed();

    GameMode getGameMode();

    Collection<PotionEffect> getActivePotionEffects();
}
