/*
 * Decides whether a target block can be reached from a start point by stepping one block at a time
 * through blocks that do not block the way. The whole search runs in the constructor, so isValid
 * only reads the stored result. line walks a chain of LineBlock nodes, each linked to its parent,
 * trying the X axis first, then Y, then Z, while check tests one neighbouring block against the
 * world. Blocks stepped into go into confirmed, and blocks with no way onward go into banned and
 * are never re-entered, which makes the walk back up. Each instance holds the state of a single
 * search.
 */
package com.peldetec.autoeye.check.checks.interaction.blockpathfinder;

import com.google.common.collect.Sets;
import com.peldetec.autoeye.Autoeye;
import com.peldetec.autoeye.util.reflections.wrappers.WrappedAxisAlignedBB;
import com.peldetec.autoeye.util.vector.Vector3D;

import java.util.Set;

import org.bukkit.World;
import org.bukkit.block.BlockFace;

public class BlockPathFinder {
    private final Autoeye autoeye;
    private final World world;
    /**
     * Blocks currently on the walked path; the result depends only on whether the end block is in
     * here.
     */
    private final Set<Vector3D> confirmed;
    /**
     * Dead ends; check refuses any neighbour found here, so a banned block is never retried.
     */
    private final Set<Vector3D> banned;
    private LineBlock current;
    private boolean valid;

    public BlockPathFinder(Autoeye autoeye, World world, Vector3D start, Vector3D end) {
        this.autoeye = autoeye;
        this.world = world;
        this.confirmed = Sets.newHashSet();
        this.banned = Sets.newHashSet();
        // Only start is floored, so end must already hold whole block coordinates for the equality
        // tests to ever match it.
        this.valid = this.line(start.floor(), end);
    }

    // Steps axis by axis toward the end block; when no step is possible the current block is banned and we backtrack.
    private boolean line(Vector3D start, Vector3D end) {
        this.current = new LineBlock(null, start);
        // Capped at 30 iterations, with each step or backtrack using one, so longer detours end
        // unresolved; reaching the end block, or backtracking past the start, which leaves current
        // null, also ends the loop.
        for (int step = 0; step < 30 && this.current != null && !this.current.getLocation().equals(end); step++) {
            // check returns a new node only when the step succeeded; returning the same location
            // means the neighbour was banned or solid, so control falls through to the next axis.
            // Example: from (0,0,0) to (2,1,0) with (1,0,0) solid, the east step fails and the
            // walk steps up to (0,1,0) instead.
            if (this.current.getLocation().getX() != end.getX()) {
                if (this.current.getLocation().getX() < end.getX()) {
                    LineBlock parent = this.current;
                    if (!(this.current = this.check(end, BlockFace.EAST)).equals(parent)) {
                        continue;
                    }
                } else {
                    LineBlock parent = this.current;
                    if (!(this.current = this.check(end, BlockFace.WEST)).equals(parent)) {
                        continue;
                    }
                }
            }
            if (this.current.getLocation().getY() != end.getY()) {
                if (this.current.getLocation().getY() < end.getY()) {
                    LineBlock parent = this.current;
                    if (!(this.current = this.check(end, BlockFace.UP)).equals(parent)) {
                        continue;
                    }
                } else {
                    LineBlock parent = this.current;
                    if (!(this.current = this.check(end, BlockFace.DOWN)).equals(parent)) {
                        continue;
                    }
                }
            }
            if (this.current.getLocation().getZ() != end.getZ()) {
                if (this.current.getLocation().getZ() < end.getZ()) {
                    LineBlock parent = this.current;
                    if (!(this.current = this.check(end, BlockFace.SOUTH)).equals(parent)) {
                        continue;
                    }
                } else {
                    LineBlock parent = this.current;
                    if (!(this.current = this.check(end, BlockFace.NORTH)).equals(parent)) {
                        continue;
                    }
                }
            }
            // No differing axis allowed a step, so this block is a dead end: ban it, drop it from
            // the path and resume from its parent, whose next attempt skips this block.
            this.banned.add(this.current.getLocation());
            this.confirmed.remove(this.current.getLocation());
            this.current = this.current.getParent();
        }
        // The end is confirmed only when it was stepped into, and the loop stops there, so it is
        // never banned afterwards.
        for (Vector3D d : this.confirmed) {
            if (d.equals(end)) {
                return true;
            }
        }
        return false;
    }

    private LineBlock check(Vector3D end, BlockFace blockFace) {
        // Bukkit block faces give unit offsets, for example EAST is +1 X, SOUTH is +1 Z and UP is
        // +1 Y.
        LineBlock lineBlock = new LineBlock(this.current, this.current.getLocation().offset(blockFace.getModX(), blockFace.getModY(), blockFace.getModZ()));
        for (Vector3D d : this.banned) {
            if (d.equals(lineBlock.getLocation())) {
                return this.current;
            }
        }
        WrappedAxisAlignedBB bb = new WrappedAxisAlignedBB(this.autoeye, this.world, lineBlock.getLocation());
        System.out.println(this.world.getBlockAt((int) lineBlock.getLocation().getX(), (int) lineBlock.getLocation().getY(), (int) lineBlock.getLocation().getZ()).getType().name() + " " + (bb.getAxisAlignedBB() == null));
        System.out.println(lineBlock.getLocation() + " " + end);
        // A block blocks the way only if it is not the target, has a bounding box and that box is
        // at least 1.0 tall; the target itself is always entered, even when solid.
        if (!lineBlock.getLocation().equals(end) && bb.getAxisAlignedBB() != null && !(bb.getMax().getY() - bb.getMin().getY() < 1.0F)) {
            return lineBlock.getParent();
        }
        // Each block stepped into is on the path until it is banned.
        this.confirmed.add(lineBlock.getLocation());
        return lineBlock;
    }

    public boolean isValid() {
        return this.valid;
    }
}
