/*
 * Drives the plug-in through StandInServer text commands such as join, move, velocity, effect,
 * block, place, teleport, quit and kick. Each test then reads the records in AutoEyePlayerList:
 * their tracking flags, their infraction counts and where the player was sent back. Each test
 * joins players under names of its own at separate spots, because all tests share one server and
 * the static player and check registries. Checks are looked up by exact class, since Main
 * registers two checks under the same simple name from different packages.
 */
package com.peldetec.autoeye;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetec.autoeye.api.checks.CheckRegister;
import com.peldetec.autoeye.api.checks.HackCheck;
import com.peldetec.autoeye.api.player.AutoEyePlayer;
import com.peldetec.autoeye.api.player.AutoEyePlayerList;
import com.peldetec.autoeye.api.player.data.LocationData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Runs the plug-in as the server does: enabled through plugin.yml, with every action fired by the
 * stand-in server. Each player has a place of its own on a stone floor whose top is at y 65, with a
 * pool of water at x and z 40 to 50.
 */
class AutoEyeTest {
    /**
     * Started once for the whole class, so players and blocks added by one test stay for the rest.
     */
    private static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        server = StandInServer.start();
        // The stone layer at y 64 spans 64 to 65, so y 65 stands on its top face. The water fills
        // x and z 40 to 50 from y 60 to 64.
        run("block -100 64 -100 100 64 100 STONE", "block 40 60 40 50 64 50 WATER");
    }

    private static void run(String... lines) throws Exception {
        for (String line : lines) {
            server.run(line);
        }
    }

    private static AutoEyePlayer record(String name) {
        // get creates the record on first use, so this never returns null for a known player.
        return AutoEyePlayerList.get(server.player(name));
    }

    private static HackCheck<PlayerMoveEvent> check(Class<?> type) {
        // Compares exact classes, which tells apart the two checks that share a simple name. get()
        // throws if no check of that class was registered.
        return CheckRegister.getChecks(PlayerMoveEvent.class).stream().filter(check -> check.getClass() == type).findFirst().get();
    }

    private static void assertFlaggedBy(Class<?> type, String name) {
        // Demands one infraction from this check and from no other. Any second check flagging the
        // same player fails the assertion.
        assertEquals(Collections.singletonMap(check(type), 1), record(name).infractions);
    }

    private static void assertAt(String name, double x, double y, double z) {
        Location location = server.player(name).getLocation();
        // The 1e-4 tolerance absorbs float rounding, because AutoEyePlayer.teleport builds the
        // target from PacketSendEvent's float fields.
        assertEquals(x, location.getX(), 1e-4);
        assertEquals(y, location.getY(), 1e-4);
        assertEquals(z, location.getZ(), 1e-4);
    }

    /**
     * Small steps back and forth every 10 ms until the check flags, three seconds at the most; a
     * revert to z 0.5 leaves the next step small.
     */
    private static void stepUntilFlagged(String name, double x, Class<?> type) throws Exception {
        // Stops as soon as the check appears in the map or after 300 steps. The caller then
        // asserts, so a check that never flags fails there instead of looping forever.
        for (int i = 1; i <= 300 && !record(name).infractions.containsKey(check(type)); i++) {
            // z alternates: i 1 gives 0.5 + 1 * 0.05 = 0.55, and i 2 gives 0.5.
            run("move " + name + " " + x + " 65 " + (0.5 + i % 2 * 0.05));
            Thread.sleep(10);
        }
    }

    /** Joins in the pool with that server velocity, then bobs with a changing acceleration. */
    private static void swimUnevenly(String name, double x, double velocityY) throws Exception {
        // Starts at y 62, inside the water column. The velocity command sets the server-side y
        // velocity that the liquid checks compare against.
        run("join " + name + " " + x + " 62 45.5", "velocity " + name + " 0 " + velocityY + " 0");
        // The drops are 0.02, 0.04, 0.10 and 0, so the step-to-step change is -0.02, -0.06 and
        // then +0.10.
        for (double y : new double[] {61.98, 61.94, 61.84, 61.84}) {
            run("move " + name + " " + x + " " + y + " 45.5");
        }
    }

    @Test
    void moveTrackingFindsGroundLiquidLadderAndJump() throws Exception {
        // The move carries the ground word, and 0.52 is the jump velocity expected with JUMP at
        // level 1.
        run("join Walker -90.5 65 0.5", "effect Walker JUMP 1", "move Walker -90.5 65 0.7 ground");
        assertTrue(record("Walker").locationData.onGround);
        assertEquals(0.52f, record("Walker").physics.jumpVelocity);

        // The point 49.5 61.9 49.5 lies in the water, and the move has no ground word.
        run("join Diver 49.5 62 49.5", "move Diver 49.5 61.9 49.5");
        LocationData diver = record("Diver").locationData;
        assertTrue(diver.isInLiquid() && !diver.onGround);

        // floor(-79.5) is -80, so the climber's own block is the ladder.
        run("block -80 65 0 LADDER", "join Climber -79.5 65 0.5", "move Climber -79.5 65.1 0.5");
        assertTrue(record("Climber").locationData.isCloseLadder());
        // Walker stands on plain stone, so both of its times must still be old or unset.
        assertTrue(!record("Walker").locationData.isCloseLadder() && !record("Walker").locationData.isInLiquid());
    }

    @Test
    void groundFollowsBlockHeightsSlimeAndFreshlyPlacedBlocks() throws Exception {
        // No ground word is sent, yet onGround must be true. A STEP with height 0.5 placed at y 64
        // tops out at 64.5, where the player stands.
        run("block 5 64 20 STEP", "join Slabber 5.5 64.5 20.5", "move Slabber 5.5 64.5 20.6");
        assertTrue(record("Slabber").locationData.onGround);

        // The slime block sits at y 64 directly under the player's footprint at y 65.
        run("block 15 64 20 SLIME_BLOCK", "join Bouncer 15.5 65 20.5", "move Bouncer 15.5 65 20.6");
        assertTrue(record("Bouncer").locationData.onSlime);

        // Just placed, a block is ground within 0.016 of its top; the floor is not.
        run("join Mason 25.5 66.01 20.5", "place Mason 25 65 20 STONE", "move Mason 25.5 66.01 20.6",
                "join Floater 35.5 65.01 20.5", "move Floater 35.5 65.01 20.6");
        // Both players stand 0.01 above a top face, so only the fresh placement tells them apart.
        assertTrue(record("Mason").locationData.onGround);
        assertTrue(!record("Floater").locationData.onGround);
    }

    @Test
    void movementImpossibleMovementsFlagsPitchPastVertical() throws Exception {
        // The fourth field, 95, is the pitch: 5 degrees past straight down.
        run("join Looker -70.5 65 0.5", "move Looker -70.5 65 0.5 95 ground", "move Looker -70.5 65 0.7 ground");
        assertFlaggedBy(com.peldetec.autoeye.checks.movement.ImpossibleMovements.class, "Looker");
        assertAt("Looker", -70.5, 65, 0.5);
    }

    @Test
    void movementLiquidWalkFlagsJerksWhileTheServerSinksThePlayer() throws Exception {
        // A sink of -0.3 is faster than the 0.2 a move that the Paddler test names, so the
        // movement LiquidWalk check is expected to flag here.
        swimUnevenly("Strider", 41.5, -0.3);
        assertFlaggedBy(com.peldetec.autoeye.checks.movement.LiquidWalk.class, "Strider");
        assertAt("Strider", 41.5, 62, 45.5);
    }

    @Test
    void movementNoFallFlagsAFallClaimedAsGround() throws Exception {
        // A server velocity below the fall prediction lets the prediction follow the fall.
        run("join Faller -60.5 80 0.5", "velocity Faller 0 -3.92 0", "move Faller -60.5 79.922 0.5 ground",
                "move Faller -60.5 79.767 0.5 ground", "move Faller -60.5 79.536 0.5 ground", "move Faller -60.5 79.231 0.5 ground");
        // The four ground-claiming drops so far are 0.078, 0.155, 0.231 and 0.305, and none of
        // them may flag.
        assertTrue(record("Faller").infractions.isEmpty());
        // A drop of 79.231 - 78.852 = 0.379, the fifth, is the one expected to flag.
        run("move Faller -60.5 78.852 0.5 ground");
        assertFlaggedBy(com.peldetec.autoeye.checks.movement.NoFall.class, "Faller");
        // The player is sent back to the join height of 80, not to the last position.
        assertAt("Faller", -60.5, 80, 0.5);
    }

    @Test
    void movementPacketSpeedFlagsTooManyMovesInASecondAfterAPause() throws Exception {
        run("join Flooder -50.5 65 0.5", "move Flooder -50.5 65 0.55");
        // Waits 1.2 s, longer than a one-second window, before the burst starts.
        Thread.sleep(1200);
        stepUntilFlagged("Flooder", -50.5, com.peldetec.autoeye.checks.movement.PacketSpeed.class);
        assertFlaggedBy(com.peldetec.autoeye.checks.movement.PacketSpeed.class, "Flooder");
        assertAt("Flooder", -50.5, 65, 0.5);
    }

    @Test
    void movementSpeedFlagsAStepPastWalkSpeed() throws Exception {
        // Steps of 0.2 and then 1.0 along z, both on the ground.
        run("join Runner -40.5 65 0.5", "move Runner -40.5 65 0.7 ground", "move Runner -40.5 65 1.7 ground");
        assertFlaggedBy(com.peldetec.autoeye.checks.movement.Speed.class, "Runner");
        assertAt("Runner", -40.5, 65, 0.5);
    }

    @Test
    void impossibleMovementsFlagsHoveringAgainstTheServerLift() throws Exception {
        // The server lifts at 0.3 while y stays at 70 over three 0.2 steps along z.
        run("join Hoverer -30.5 70 0.5", "velocity Hoverer 0 0.3 0", "move Hoverer -30.5 70 0.7",
                "move Hoverer -30.5 70 0.9", "move Hoverer -30.5 70 1.1");
        assertFlaggedBy(com.peldetec.autoeye.checks.impossiblemovements.ImpossibleMovements.class, "Hoverer");
        assertAt("Hoverer", -30.5, 70, 0.5);

        // A rise past the predicted jump under the server's lift: only the flag is shown.
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true));
        // System.out is swapped only for these commands and restored in finally, so a failure here
        // still gives later tests their normal output.
        try {
            run("join Lifted -30.5 70 5.5", "velocity Lifted 0 0.3 0", "move Lifted -30.5 70.45 5.5");
        } finally {
            System.setOut(out);
        }
        assertFlaggedBy(com.peldetec.autoeye.checks.impossiblemovements.ImpossibleMovements.class, "Lifted");
        // The first line follows addInfraction's format of name, check name and count.
        assertEquals("INFO: Lifted failed Impossible Movements (1)\nLifted at -30.5 70.0 5.5\n", shown.toString());
    }

    @Test
    void liquidWalkFlagsJerksWhileTheServerSinksThePlayerSlowly() throws Exception {
        // Sinking slower than 0.2 a move, which movement Liquid Walk lets pass.
        swimUnevenly("Paddler", 44.5, -0.1);
        assertFlaggedBy(com.peldetec.autoeye.checks.liquidwalk.LiquidWalk.class, "Paddler");
        assertAt("Paddler", 44.5, 62, 45.5);
    }

    @Test
    void noFallFlagsAFastDropClaimedAsGround() throws Exception {
        // Drops of 1.0, 1.05 and 1.1 with no server velocity set, each claimed as ground.
        run("join Dropper -20.5 80 0.5", "move Dropper -20.5 79 0.5 ground", "move Dropper -20.5 77.95 0.5 ground",
                "move Dropper -20.5 76.85 0.5 ground");
        assertFlaggedBy(com.peldetec.autoeye.checks.nofall.NoFall.class, "Dropper");
        assertAt("Dropper", -20.5, 80, 0.5);
    }

    @Test
    void packetSpeedFlagsABurstAfterAPause() throws Exception {
        // After the pause, the step that movement Speed flags restarts only the movement
        // PacketSpeed window, so this check counts the burst 300 ms behind it, past its flags.
        run("join Burster -10.5 65 0.5", "move Burster -10.5 65 0.55 ground");
        Thread.sleep(1200);
        // 1.5 - 0.55 = 0.95 along z after the pause.
        run("move Burster -10.5 65 1.5 ground");
        Thread.sleep(300);
        stepUntilFlagged("Burster", -10.5, com.peldetec.autoeye.checks.speed.PacketSpeed.class);
        assertEquals(1, record("Burster").infractions.get(check(com.peldetec.autoeye.checks.speed.PacketSpeed.class)));
        assertTrue(record("Burster").infractions.containsKey(check(com.peldetec.autoeye.checks.movement.PacketSpeed.class)));
        // Three checks in all: this one, movement PacketSpeed, and the check that flagged the 0.95
        // step.
        assertEquals(3, record("Burster").infractions.size());
        assertAt("Burster", -10.5, 65, 0.5);
    }

    @Test
    void speedFlagsMovesThatIgnoreTheServerVelocity() throws Exception {
        // The server pushes at -0.4 along x, while the player moves 0.25 along z only.
        run("join Pushed -0.5 65 0.5", "velocity Pushed -0.4 0 0", "move Pushed -0.5 65 0.75 ground");
        assertTrue(record("Pushed").infractions.isEmpty());
        // A second 0.25 step along z still ignores the push and is expected to flag.
        run("move Pushed -0.5 65 1 ground");
        assertFlaggedBy(com.peldetec.autoeye.checks.speed.Speed.class, "Pushed");
        assertAt("Pushed", -0.5, 65, 0.5);
    }

    @Test
    void aWalkAFallAndASwimAreNotFlagged() throws Exception {
        run("join Stroller 10.5 65 0.5");
        for (int i = 1; i <= 5; i++) {
            // Steps of 0.2 along z on the ground: z goes 0.7, 0.9 and on to 1.5.
            run("move Stroller 10.5 65 " + (0.5 + i * 0.2) + " ground");
        }
        run("join Jumper 20.5 70 0.5", "velocity Jumper 0 -3.92 0");
        double y = 70;
        // Each drop grows by about 0.07. The ten drops sum to 4.101, leaving y at 65.899.
        for (double drop : new double[] {0.078, 0.155, 0.231, 0.305, 0.379, 0.451, 0.522, 0.592, 0.66, 0.728}) {
            // y is lowered before the string is built, so each move goes to the new height.
            run("move Jumper 20.5 " + (y -= drop) + " 0.5");
        }
        // The last move goes from 65.899 down to the floor with the ground word.
        run("move Jumper 20.5 65 0.5 ground");
        run("join Swimmer 47.5 62 41.5", "velocity Swimmer 0 -0.1 0");
        for (int i = 1; i <= 4; i++) {
            // Each step sinks 0.1 and moves 0.1 along z, matching the -0.1 server velocity.
            run("move Swimmer 47.5 " + (62 - i * 0.1) + " " + (41.5 + i * 0.1));
        }
        assertTrue(record("Stroller").infractions.isEmpty());
        assertTrue(record("Jumper").infractions.isEmpty());
        assertTrue(record("Swimmer").infractions.isEmpty());
        assertAt("Jumper", 20.5, 65, 0.5);
    }

    @Test
    void aPlacedBlockIsMarkedFor16Ticks() throws Exception {
        run("join Builder 30.5 65 0.5", "place Builder 31 65 0 STONE");
        Block placed = server.world.getBlockAt(31, 65, 0);
        assertTrue(placed.getMetadata("AutoEyeMetaData").get(0).asBoolean());
        // 16 ticks at 20 ticks a second is 0.8 s, so 2 s leaves room to spare.
        Thread.sleep(2000);
        assertTrue(placed.getMetadata("AutoEyeMetaData").isEmpty());
    }

    @Test
    void aTeleportResetsTheTrackingAndQuitAndKickForgetThePlayer() throws Exception {
        // Two moves down without the ground word take the off-ground count to 2.
        run("join Traveller 60.5 70 0.5", "move Traveller 60.5 69.9 0.5", "move Traveller 60.5 69.7 0.5");
        AutoEyePlayer traveller = record("Traveller");
        assertEquals(2, traveller.physics.offGroundTicks);
        run("teleport Traveller 60.5 65 10.5");
        // The teleport is expected to reset the record. traveller is the same object, but reading
        // through it must see new zeroed data.
        assertEquals(0, traveller.physics.offGroundTicks);
        assertEquals(0, traveller.locationData.moveCount);

        run("join Leaver 70.5 65 0.5", "join Kicked 80.5 65 0.5");
        AutoEyePlayer leaver = record("Leaver"), kicked = record("Kicked");
        org.bukkit.entity.Player leaverPlayer = server.player("Leaver"), kickedPlayer = server.player("Kicked");
        run("quit Leaver", "kick Kicked");
        // A record made after quit or kick is a different object, which shows the old one was
        // dropped.
        assertNotSame(leaver, AutoEyePlayerList.get(leaverPlayer));
        assertNotSame(kicked, AutoEyePlayerList.get(kickedPlayer));
    }
}
