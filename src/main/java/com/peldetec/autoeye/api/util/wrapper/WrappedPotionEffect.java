package com.peldetec.autoeye.api.util.wrapper;

import org.bukkit.potion.PotionEffectType;

public enum WrappedPotionEffect {
    LEVITATION;

    /**
     * Matches by name; null for an effect not listed here (a 1.8 server has no levitation).
     */
    public static WrappedPotionEffect fromPotionEffectType(PotionEffectType type) {
        for (WrappedPotionEffect effect : values()) {
            if (effect.name().equals(type.getName())) {
                return effect;
            }
        }
        // Callers must handle null. The match uses getName, so that spelling must agree with the
        // constant.
        return null;
    }
}
