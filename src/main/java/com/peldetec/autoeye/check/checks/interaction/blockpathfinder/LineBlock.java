/*
 * Holds one step of the path finder's walk: a block position linked to the node it was stepped
 * from, so following parents retraces the path to the start, whose parent is null.
 */
package com.peldetec.autoeye.check.checks.interaction.blockpathfinder;

import com.peldetec.autoeye.util.vector.Vector3D;

import java.beans.ConstructorProperties;

public class LineBlock {
    private final LineBlock parent;
    private final Vector3D location;

    /**
     * Compares positions only and overloads rather than overrides Object.equals, so hash-based
     * collections still compare LineBlock objects by identity.
     */
    public boolean equals(LineBlock lineBlock) {
        return this.location.equals(lineBlock.getLocation());
    }

    @ConstructorProperties({"parent", "location"})
    public LineBlock(LineBlock parent, Vector3D location) {
        this.parent = parent;
        this.location = location;
    }

    public LineBlock getParent() {
        return this.parent;
    }

    public Vector3D getLocation() {
        return this.location;
    }
}
