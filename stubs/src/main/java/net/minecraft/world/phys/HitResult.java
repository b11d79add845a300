// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.phys;

/** What a ray or a projectile met. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
