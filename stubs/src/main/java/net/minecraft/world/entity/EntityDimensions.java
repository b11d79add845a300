// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/** The size of an entity: a box {@code width} wide and {@code height} tall, standing on its position. */
public record EntityDimensions(float width, float height, float eyeHeight) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}
