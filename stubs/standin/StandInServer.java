// Stand-in for the Bukkit server, not part of the plug-in.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Loads the plug-in named by plugin.yml and turns typed player actions, one a line, into the
 * events a server would fire.
 */
public final class StandInServer implements Server {
    public final StandInWorld world = new StandInWorld();
    final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();

    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            try {
                server.run(line);
            } catch (Exception e) {
                System.out.println("bad line \"" + line + "\": " + e);
            }
        }
    }

    /** Creates the server, then the plug-in's main class named by plugin.yml, and enables it. */
    public static StandInServer start() throws Exception {
        // The plug-in's log goes to standard output, in line with the moves.
        Logger log = Logger.getLogger("");
        for (Handler handler : log.getHandlers()) {
            log.removeHandler(handler);
        }
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println(record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        String main;
        try (BufferedReader yml = new BufferedReader(new InputStreamReader(
                StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8))) {
            main = yml.lines().filter(line -> line.startsWith("main:")).findFirst().get().substring(5).trim();
        }
        Plugin plugin = Class.forName(main).asSubclass(Plugin.class).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        return server;
    }

    /** Carries out one action line; see the README for the actions. */
    public void run(String line) throws Exception {
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "":
                return;
            case "block":
                setBlocks(a);
                return;
            case "join":
                if (players.containsKey(a[1])) {
                    throw new IllegalArgumentException(a[1] + " is already here");
                }
                players.put(a[1], new StandInPlayer(this, a[1], new Location(world, d(a[2]), d(a[3]), d(a[4]))));
                return;
            case "move":
                move(player(a[1]), a);
                return;
            case "velocity":
                player(a[1]).velocity = new Vector(d(a[2]), d(a[3]), d(a[4]));
                return;
            case "effect":
                effect(player(a[1]), (PotionEffectType) PotionEffectType.class.getField(a[2]).get(null), Integer.parseInt(a[3]));
                return;
            case "fly":
                player(a[1]).flying = Boolean.parseBoolean(a[2]);
                return;
            case "place":
                player(a[1]);
                StandInBlock block = world.getBlockAt(i(a[2]), i(a[3]), i(a[4]));
                block.type = Material.valueOf(a[5]);
                // The block is set before BlockPlaceEvent fires and stays even if a handler
                // cancels the event, where Bukkit would undo the placement.
                pluginManager.callEvent(new BlockPlaceEvent(block));
                return;
            case "teleport":
                StandInPlayer teleported = player(a[1]);
                teleported.teleport(new Location(world, d(a[2]), d(a[3]), d(a[4]), teleported.location.getYaw(), teleported.location.getPitch()));
                return;
            case "hit":
                player(a[2]);
                // Only the damager a[1] reaches the event, and the named victim a[2] is only
                // checked to exist, unlike a server event that carries both.
                pluginManager.callEvent(new EntityDamageByEntityEvent(player(a[1])));
                return;
            case "quit":
                pluginManager.callEvent(new PlayerQuitEvent(player(a[1])));
                players.remove(a[1]);
                return;
            case "kick":
                // The player is removed whatever the PlayerKickEvent handlers decide, while Bukkit
                // keeps a player whose kick event was cancelled.
                pluginManager.callEvent(new PlayerKickEvent(player(a[1])));
                players.remove(a[1]);
                return;
            case "wait":
                Thread.sleep(Long.parseLong(a[1]));
                return;
            default:
                throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    private void setBlocks(String[] a) {
        Material material = Material.valueOf(a[a.length - 1]);
        int corner = a.length == 8 ? 4 : 1;
        int x1 = i(a[1]), y1 = i(a[2]), z1 = i(a[3]), x2 = i(a[corner]), y2 = i(a[corner + 1]), z2 = i(a[corner + 2]);
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    world.getBlockAt(x, y, z).type = material;
                }
            }
        }
    }

    /**
     * The client's move: PlayerMoveEvent first; then, unless a handler teleported the player, it
     * stands at the move's end, and its fall distance follows the client's claim of ground.
     */
    private void move(StandInPlayer player, String[] a) {
        boolean ground = a[a.length - 1].equals("ground");
        int args = ground ? a.length - 1 : a.length;
        float pitch = args > 5 ? Float.parseFloat(a[5]) : player.location.getPitch();
        Location from = player.getLocation();
        Location to = new Location(world, d(a[2]), d(a[3]), d(a[4]), from.getYaw(), pitch);
        Location before = player.location;
        pluginManager.callEvent(new PlayerMoveEvent(player, from, to));
        // A cancelled PlayerMoveEvent still moves the player here, while Bukkit sends the player
        // back to the start; only a handler's teleport, which swaps in a new Location object,
        // keeps the move from landing.
        if (player.location == before) {
            player.fallDistance = ground ? 0f : player.fallDistance + (float) Math.max(0, from.getY() - to.getY());
            player.location = to;
        }
        Location at = player.location;
        System.out.println(player.getName() + " at " + at.getX() + " " + at.getY() + " " + at.getZ());
    }

    private static void effect(StandInPlayer player, PotionEffectType type, int level) {
        if (level == 0) {
            player.effects.remove(type);
        } else {
            player.effects.put(type, new PotionEffect(type, Integer.MAX_VALUE, level - 1));
        }
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private static double d(String number) {
        return Double.parseDouble(number);
    }

    private static int i(String number) {
        return Integer.parseInt(number);
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public int broadcastMessage(String message) {
        // Prints once to standard output instead of sending to each player, and returns the count
        // of all players present.
        System.out.println(message);
        return players.size();
    }
}
