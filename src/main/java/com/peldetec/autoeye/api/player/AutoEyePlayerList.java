/*
 * Keeps one AutoEyePlayer per UUID in a static map. get creates the record on first use; after
 * remove, the next get builds a fresh record with reset tracking.
 */
package com.peldetec.autoeye.api.player;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class AutoEyePlayerList {
    private static final Map<UUID, AutoEyePlayer> players = Maps.newHashMap();

    private AutoEyePlayerList() {
    }

    /**
     * The player's record, made on first use.
     */
    public static AutoEyePlayer get(Player player) {
        // Keyed by UUID, so any Player object with the same UUID shares one record.
        return players.computeIfAbsent(player.getUniqueId(), id -> new AutoEyePlayer(player));
    }

    public static void remove(Player player) {
        players.remove(player.getUniqueId());
    }
}
