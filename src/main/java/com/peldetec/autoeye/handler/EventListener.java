/*
 * Tracks each player's movement and combat so that registered cheat checks can judge them, with
 * state kept per player in objects looked up through AutoEyePlayerList. On every move it scans the
 * blocks at, below and above the destination to refresh the player's location flags. It then
 * derives client and server velocity and acceleration, predicts vertical velocity while airborne,
 * and hands the event to the move checks. Block placement tags the block briefly so those scans
 * can treat it leniently. Kick and quit drop the player's state, and teleport resets it.
 */
package com.peldetec.autoeye.handler;

import com.google.common.collect.Sets;
import com.peldetec.autoeye.Main;
import com.peldetec.autoeye.api.checks.CheckRegister;
import com.peldetec.autoeye.api.checks.HackCheck;
import com.peldetec.autoeye.api.event.PacketSendEvent;
import com.peldetec.autoeye.api.player.AutoEyePlayer;
import com.peldetec.autoeye.api.player.AutoEyePlayerList;
import com.peldetec.autoeye.api.player.data.LocationData;
import com.peldetec.autoeye.api.player.data.Physics;
import com.peldetec.autoeye.api.util.wrapper.WrappedMaterial;
import com.peldetec.autoeye.api.util.wrapper.WrappedPotionEffect;
import com.peldetec.autoeye.api.util.wrapper.WrappedUtil;

import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffectType;

public final class EventListener implements Listener {
    @EventHandler
    private static void onBlockPlace(final BlockPlaceEvent e) {
        // Mark freshly placed blocks for a short time so ground checks can treat them leniently
        e.getBlock().setMetadata("AutoEyeMetaData", new FixedMetadataValue(Main.plugin, true));
        // The delay is in server ticks, so the tag is removed about 0.8 seconds later at 20 ticks
        // per second.
        Bukkit.getScheduler().runTaskLaterAsynchronously(Main.plugin, () -> e.getBlock().removeMetadata("AutoEyeMetaData", Main.plugin), 16L);
    }

    @EventHandler
    private static void onPlayerKick(final PlayerKickEvent e) {
        // Quit does the same removal, so state is dropped on either kind of exit.
        AutoEyePlayerList.remove(e.getPlayer());
    }

    /**
     * Lowest priority makes this run before other listeners, so the state is refreshed before they
     * see the move.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private static void onPlayerMove(final PlayerMoveEvent e) {
        AutoEyePlayer player = AutoEyePlayerList.get(e.getPlayer());
        Player bukkitPlayer = e.getPlayer();
        Location from = e.getFrom(), to = e.getTo();
        LocationData data = player.locationData;
        // The flags are cleared before the scans because each scan only ever sets them, never
        // clears them.
        data.previousOnGround = data.onGround;
        data.onGround = data.onSlime = data.hasSolidAbove = false;
        boolean liquid = false;
        // Copying into a HashSet means a block returned more than once is visited only once.
        for (Block block : Sets.newHashSet(WrappedUtil.getBlocksAtLocation(to))) {
            WrappedMaterial material = WrappedMaterial.fromMaterial(block.getType());
            // A material whose y field is below 0.5 always counts as ground. Otherwise a solid
            // block counts only while no earlier block has matched and the height gap divides
            // evenly by that y; for example, to.y 65.0 over a block at 64 with y 1.0 gives 1.0 %
            // 1.0 = 0, so the player is grounded.
            data.onGround = (material.y < 0.5f) ? true : (!data.onGround) ? block.getType().isSolid() && (Math.abs(to.getY()) - Math.abs(block.getY())) % material.y == 0 : data.onGround;
            // Once any scanned block is liquid the flag stays set for the remaining blocks and
            // scans.
            liquid = (!liquid) ? block.isLiquid() : liquid;
            data.closeWeb = block.getType().equals(Material.WEB) ? System.currentTimeMillis() : data.closeWeb;
            data.closeLadder = (block.getType().equals(Material.VINE) || block.getType().equals(Material.LADDER)) ? System.currentTimeMillis() : data.closeLadder;
        }
        // Samples 0.6 below the feet to find the block being stood on.
        for (Block block : Sets.newHashSet(WrappedUtil.getBlocksAtLocation(to.clone().subtract(0.0, 0.6, 0.0)))) {
            if (WrappedMaterial.fromMaterial(block.getType()).equals(WrappedMaterial.SLIME_BLOCK)) {
                // Example: to.y 65.0 over slime at y 64 gives 64.0 - 64 = 0, which is within 0.5,
                // so onSlime is set.
                if ((float) (Math.abs(to.getY() - 1.0) - Math.abs(block.getY())) <= 0.5f) {
                    data.onSlime = true;
                }
            } else if (!data.onSlime && !data.onGround && block.getType().isSolid()) {
                List<MetadataValue> metadata = block.getMetadata("AutoEyeMetaData");
                if (metadata.size() > 0 && metadata.get(0).asBoolean()) {
                    // A block placed within the last 16 ticks accepts any gap up to 0.016 instead
                    // of the exact offsets below.
                    data.onGround = Math.abs(Math.abs(to.getY() - 1.0) - Math.abs(block.getY())) <= 0.016;
                } else {
                    // Known height offsets that still count as standing on the block or a slab
                    float expected = (float) (Math.abs(to.getY() - 1.0) - Math.abs(block.getY()));
                    // Same gap measured against a point half a block higher.
                    float slabExpected = (float) ((Math.abs(to.getY() - 1.0) - Math.abs(block.getY() + 0.5f)));
                    // Exact float equality is required, so only these listed gaps count as
                    // grounded.
                    data.onGround = expected == 0f || (expected == 0.05489335F || expected == 0.035840627F || expected == 0.015555073f || slabExpected == 0f || slabExpected == 0.0589335F || slabExpected == 0.15555073f || slabExpected == 0.035840627f);
                }
            }
            liquid = (!liquid) ? block.isLiquid() : liquid;
            data.closeWeb = block.getType().equals(Material.WEB) ? System.currentTimeMillis() : data.closeWeb;
            data.closeLadder = (block.getType().equals(Material.VINE) || block.getType().equals(Material.LADDER)) ? System.currentTimeMillis() : data.closeLadder;
        }
        // Samples one block above the feet; the solid test looks one further block up from there.
        for (Block block : Sets.newHashSet(WrappedUtil.getBlocksAtLocation(to.clone().add(0.0, 1.0, 0.0)))) {
            liquid = (!liquid) ? block.isLiquid() : liquid;
            data.closeWeb = block.getType().equals(Material.WEB) ? System.currentTimeMillis() : data.closeWeb;
            data.closeLadder = (block.getType().equals(Material.VINE) || block.getType().equals(Material.LADDER)) ? System.currentTimeMillis() : data.closeLadder;
            if (block.getRelative(BlockFace.UP).getType().isSolid()) {
                data.hasSolidAbove = true;
            }
        }
        Block blockAbove = to.clone().add(0.0, 1.0, 0.0).getBlock();
        Block blockHere = to.getBlock();
        data.inWeb = blockHere.getType().equals(Material.WEB) || blockAbove.getType().equals(Material.WEB);
        data.onLadder = blockHere.getType().equals(Material.LADDER) || blockHere.getType().equals(Material.VINE);
        // The ground location is taken from the start of the move, not its end.
        data.groundLocation = data.onGround ? new PacketSendEvent(from) : data.groundLocation;
        data.inLiquid = liquid ? System.currentTimeMillis() : data.inLiquid;
        // Every 25th move the latest ground location becomes the teleport location, and the
        // counter restarts.
        if (++data.moveCount >= 25) {
            data.teleportLocation = data.groundLocation;
            data.moveCount = 0;
        }
        Physics physics = player.physics;
        // Example: a jump amplifier of 1 gives 0.42 + 0.1 = 0.52.
        physics.jumpVelocity = (float) (0.42 + player.getPotionEffectAmplifier(PotionEffectType.JUMP) * 0.1);
        // The timestamp is refreshed when the player is flying or has a levitation effect; the
        // reduce is true if any active effect is levitation.
        physics.flying = bukkitPlayer.isFlying() ? System.currentTimeMillis() : (bukkitPlayer.getActivePotionEffects().stream().map(effect -> {
            WrappedPotionEffect wrappedEffect = WrappedPotionEffect.fromPotionEffectType(effect.getType());
            return (wrappedEffect != null) && wrappedEffect.equals(WrappedPotionEffect.LEVITATION);
        }).reduce(false, (l, r) -> l || r)) ? System.currentTimeMillis() : physics.flying;
        physics.previousClientVelocity = physics.clientVelocity.clone();
        // Client velocity is the difference between the end and start of this move.
        physics.clientVelocity = new PacketSendEvent(to.clone().subtract(from));
        physics.previousClientAcceleration = physics.clientAcceleration.clone();
        physics.clientAcceleration = physics.clientVelocity.clone().subtract(physics.previousClientVelocity);
        physics.moving = physics.clientVelocity.x != 0f || physics.clientVelocity.y != 0f || physics.clientVelocity.z != 0f;
        // Holds the previous predicted velocity for now; the subtraction further down turns it
        // into an acceleration.
        physics.calculatedServerYAcceleration = physics.calculatedServerYVelocity;
        physics.previousServerVelocity = physics.serverVelocity.clone();
        physics.serverVelocity = new PacketSendEvent(bukkitPlayer.getVelocity().clone());
        physics.previousServerAcceleration = physics.serverAcceleration.clone();
        physics.serverAcceleration = physics.serverVelocity.clone().subtract(physics.previousServerVelocity);
        physics.previousCalculatedServerYVelocity = physics.calculatedServerYVelocity;
        // The timestamp is only renewed while the player already has server velocity, is not in
        // liquid and the server y velocity is at least -0.0784.
        physics.hasServerVelocity = (physics.isHasServerVelocity() && !player.locationData.isInLiquid() && physics.serverVelocity.y >= -0.0784f) ? System.currentTimeMillis() : physics.hasServerVelocity;
        // The prediction branch runs only when airborne and not flying, in a web, on a ladder or
        // under server velocity.
        if (!player.locationData.onGround && !physics.isFlying() && !player.locationData.inWeb && !player.locationData.onLadder && !physics.isHasServerVelocity()) {
            if (physics.serverVelocity.y > physics.jumpVelocity) {
                // Example: a server y velocity of 0.9 rounds up to 1.0.
                physics.calculatedServerYVelocity = (float) Math.ceil(physics.serverVelocity.y);
            } else if (player.locationData.onSlime) {
                // Example: a client y velocity of -0.5 gives (0.5 + 0.2) * 2 = 1.4, and the larger
                // of this and the current prediction is kept.
                float velocity = (float) ((Math.abs(physics.clientVelocity.y) + 0.2) * 2);
                physics.calculatedServerYVelocity = velocity < physics.calculatedServerYVelocity ? physics.calculatedServerYVelocity : velocity;
                physics.clientYDistance = physics.calculatedServerYDistance = physics.serverYDistance = 0f;
            } else if (physics.calculatedServerYVelocity == 0f && physics.clientVelocity.y > physics.calculatedServerYVelocity) {
                physics.calculatedServerYVelocity = physics.jumpVelocity;
            } else if (physics.serverVelocity.y > physics.calculatedServerYVelocity) {
                physics.calculatedServerYVelocity = physics.serverVelocity.y;
            } else {
                // Example: at 10 ticks off the ground the prediction changes by -0.078 + 0.01175 =
                // -0.06625.
                physics.calculatedServerYVelocity += -0.078 + (physics.offGroundTicks * 0.001175);
            }
            if (!player.locationData.onSlime) {
                physics.clientYDistance += physics.clientVelocity.y;
                physics.calculatedServerYDistance += physics.calculatedServerYVelocity;
            }
            // A server y velocity of exactly 0.1 in size clears the summed server distance instead
            // of adding to it.
            if (Math.abs(physics.serverVelocity.y) != 0.1) {
                physics.serverYDistance += physics.serverVelocity.y;
            } else {
                physics.serverYDistance = 0;
            }
            ++physics.offGroundTicks;
        } else {
            // Landing, flying, webs, ladders or server velocity clear every summed value and the
            // off-ground counter.
            physics.clientYDistance = physics.calculatedServerYDistance = physics.calculatedServerYVelocity = physics.calculatedServerYAcceleration = physics.serverYDistance = 0;
            physics.offGroundTicks = 0;
        }
        if (player.locationData.isInLiquid()) {
            physics.calculatedServerYAcceleration = physics.clientYDistance = physics.calculatedServerYDistance = physics.calculatedServerYVelocity = 0;
        }
        // After either reset above, this yields 0 - 0 = 0.
        physics.calculatedServerYAcceleration = physics.calculatedServerYVelocity - physics.calculatedServerYAcceleration;
        if (!player.physics.isFlying() && !e.getPlayer().isInsideVehicle()) {
            HackCheck<PlayerMoveEvent> check;
            // Disabled checks are skipped, and update runs only for enabled ones. The loop ends at
            // the first check that flags the move and whose infraction is accepted, so the checks
            // after it do not run for this event.
            for (Iterator<HackCheck<PlayerMoveEvent>> it = CheckRegister.getChecks(PlayerMoveEvent.class).iterator(); it.hasNext() && ((!(check = it.next()).enabled) || (!check.update(player, e)) || (!player.addInfraction(check))); )
                ;
        }
    }

    @EventHandler
    private static void onDamageEntity(final EntityDamageByEntityEvent e) {
        // Only attacks made by players are checked.
        if (!(e.getDamager() instanceof Player)) return;
        AutoEyePlayer player = AutoEyePlayerList.get((Player) e.getDamager());
        HackCheck<EntityDamageByEntityEvent> check;
        // Same stop-at-first-accepted-infraction loop as for moves, applied to damage checks.
        for (Iterator<HackCheck<EntityDamageByEntityEvent>> it = CheckRegister.getChecks(EntityDamageByEntityEvent.class).iterator(); it.hasNext() && ((!(check = it.next()).enabled) || (!check.update(player, e)) || (!player.addInfraction(check))); ) ;
    }

    @EventHandler
    private static void onPlayerQuit(final PlayerQuitEvent e) {
        // Mirrors the kick handler, so state is dropped however the player leaves.
        AutoEyePlayerList.remove(e.getPlayer());
    }

    @EventHandler
    private static void onPlayerTeleport(final PlayerTeleportEvent e) {
        // Teleports reset the tracked state, so the jump is not counted as movement.
        AutoEyePlayerList.get(e.getPlayer()).reset(e.getPlayer());
    }
}
