/*
 * Spawns a projectile aimed along the owner's current pitch and yaw. The caller's factory builds
 * it, shootFromRotation sets its motion, and only then is it added to the level, so it enters the
 * world already moving.
 */
package com.galtaria.hextale.port;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

/** Creates a projectile, shoots it along the owner's rotation and adds it to the level. */
public final class PortProjectiles {
    private PortProjectiles() {}

    @FunctionalInterface
    public interface Factory<P extends Projectile> {
        P create(ServerLevel level, LivingEntity owner, ItemStack stack);
    }

    public static <P extends Projectile> P spawnProjectileFromRotation(
            Factory<P> factory,
            ServerLevel level,
            ItemStack stack,
            LivingEntity owner,
            float xRotationOffset,
            float velocity,
            float inaccuracy) {
        // The factory gets a one-item copy, so the projectile's stack never aliases the caller's
        // stack.
        P projectile = factory.create(level, owner, stack.copyWithCount(1));
        // xRotationOffset is passed as the pitch offset; inaccuracy adds random spread to the
        // direction.
        projectile.shootFromRotation(owner, owner.getXRot(), owner.getYRot(), xRotationOffset, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }
}
