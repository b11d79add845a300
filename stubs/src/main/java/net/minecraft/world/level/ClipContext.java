// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray to trace through the blocks of a level. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Which block shape stops the ray. */
    public enum Block {
        COLLIDER
    }

    /** Which fluids stop the ray; the stand-in's rays pass through all fluids. */
    public enum Fluid {
        NONE
    }
}
