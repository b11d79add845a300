// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** A ray or projectile that met an entity. */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
