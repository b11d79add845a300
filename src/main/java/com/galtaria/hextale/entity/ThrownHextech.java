/*
 * Flies a thrown unstable hextech that trails blue sparks on the client and breaks on the server
 * at its first impact. An entity it hits takes a small magic sting credited to this projectile and
 * its owner. Any hit, on a block or an entity, then runs shatter at the impact point and discards
 * the projectile. shatter is public and static and needs only a server level and a position, so it
 * can scatter dust and play the burst with no projectile at all.
 */
package com.galtaria.hextale.entity;

import com.galtaria.hextale.registry.ModEntities;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Unstable hextech in flight. It stings any entity it hits and shatters on impact into a few
 * pinches of hextech dust with a burst of sparks.
 */
public class ThrownHextech extends ThrowableItemProjectile {
    /**
     * Inclusive bounds on how many dust items one shatter drops.
     */
    public static final int MIN_DUST = 2;
    public static final int MAX_DUST = 3;
    /**
     * Damage dealt by the sting on an entity hit.
     */
    private static final float STING = 2.0F;

    public ThrownHextech(EntityType<? extends ThrownHextech> type, Level level) {
        super(type, level);
    }

    public ThrownHextech(Level level, LivingEntity thrower, ItemStack stack) {
        super(ModEntities.THROWN_HEXTECH.get(), thrower, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.UNSTABLE_HEXTECH.get();
    }

    @Override
    public void tick() {
        super.tick();
        // Client only and on even tick counts, halving the spark rate.
        if (level().isClientSide() && tickCount % 2 == 0) {
            level().addParticle(ModParticles.spark(0x5CC8F2), getX(), getY(), getZ(), 0, 0, 0);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (level() instanceof ServerLevel serverLevel) {
            // Damage is applied only on the server, as indirect magic with this projectile as the
            // direct source and the thrower as the cause.
            hit.getEntity().hurtServer(serverLevel, damageSources().indirectMagic(this, getOwner()), STING);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Client copies return here, so dust is dropped only once.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Block hits push the shatter point 0.2 off the struck face, so dust spawns in open air in
        // front of the block.
        Vec3 at = hit instanceof BlockHitResult block
                ? hit.getLocation().add(block.getDirection().getUnitVec3().scale(0.2))
                : hit.getLocation();
        shatter(serverLevel, at);
        discard();
    }

    /** Drops {@link #MIN_DUST} to {@link #MAX_DUST} hextech dust at the point and plays the shatter effects. */
    public static void shatter(ServerLevel level, Vec3 at) {
        // nextInt(3 - 2 + 1) returns 0 or 1, so each shatter drops 2 or 3 dust.
        int dust = MIN_DUST + level.getRandom().nextInt(MAX_DUST - MIN_DUST + 1);
        for (int i = 0; i < dust; i++) {
            ItemEntity pinch = new ItemEntity(level, at.x, at.y, at.z,
                    new ItemStack(ModItems.HEXTECH_DUST.get()));
            // Each pinch drifts sideways by less than 0.075 on x and z and rises at a fixed 0.15.
            pinch.setDeltaMovement(
                    (level.getRandom().nextDouble() - 0.5) * 0.15, 0.15,
                    (level.getRandom().nextDouble() - 0.5) * 0.15);
            level.addFreshEntity(pinch);
        }

        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.AMETHYST_CLUSTER.defaultBlockState()),
                at.x, at.y, at.z, 16, 0.15, 0.15, 0.15, 0.15);
        level.sendParticles(ModParticles.spark(0x5CC8F2), at.x, at.y, at.z, 18, 0.2, 0.2, 0.2, 0.5);
        level.sendParticles(ModParticles.glint(0x98E3FB), at.x, at.y, at.z, 10, 0.3, 0.25, 0.3, 0.03);
        // A count of 0 makes sendParticles emit one particle that uses the offsets as its motion,
        // so the ring receives 0.9, 0, 0 scaled by 1.0 instead of a scattered burst.
        level.sendParticles(ModParticles.ring(0x5CC8F2), at.x, at.y, at.z, 0, 0.9, 0.0, 0.0, 1.0);
        level.sendParticles(ModParticles.glint(0xCFF3FF), at.x, at.y, at.z, 4, 0.05, 0.05, 0.05, 0.08);
        // A null player sends both sounds to every nearby listener, the thrower included.
        level.playSound(null, at.x, at.y, at.z, ModSounds.ORB_CRACK.get(), SoundSource.NEUTRAL, 0.9F, 1.25F);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.NEUTRAL, 1.0F, 1.1F);
    }
}
