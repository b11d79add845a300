/*
 * A throwable, volatile material. use throws it as a ThrownHextech on the server, applies a
 * cooldown and consumes one; asProjectile builds the same entity for ProjectileItem callers such
 * as dispensers. While the item lies dropped, onEntityItemUpdate records each item entity's
 * longest fall in the weak FALLS map and clears it in water or lava. On landing it calls burst
 * once the recorded fall reaches BURST_FALL, unless a storm-born tag and a young age spare the
 * item. burst damages and pushes nearby living entities with force scaled by stack size, emits
 * particles and sounds, drops dust and discards the entity.
 */
package com.galtaria.hextale.item;

import com.galtaria.hextale.entity.ThrownHextech;
import com.galtaria.hextale.registry.ModEntities;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Unstable hextech. It can be thrown, and when dropped as an item it bursts
 * on landing after a long enough fall, hurting nearby entities and leaving
 * hextech dust behind.
 */
public class UnstableHextechItem extends Item implements ProjectileItem {

    /** Blocks an item must fall before it bursts on landing. */
    public static final double BURST_FALL = 8.0;

    public UnstableHextechItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The pitch is randomised: nextFloat lies in [0,1), so the pitch falls between about
        // 0.4/1.2 ≈ 0.33 and 0.4/0.8 = 0.5.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.NEUTRAL,
                0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 0.6F, 1.4F);

        // Only the server spawns the projectile, with no angle offset, velocity 1.2 and inaccuracy
        // 1.0; the sounds, cooldown and consumption run on both sides.
        if (level instanceof ServerLevel server) {
            Projectile.spawnProjectileFromRotation(ThrownHextech::new, server,
                    stack, player, 0.0F, 1.2F, 1.0F);
        }
        // The cooldown of THROW_COOLDOWN = 10 ticks is applied before the stack is consumed.
        player.getCooldowns().addCooldown(stack, THROW_COOLDOWN);
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    public Projectile asProjectile(Level level, Position position, ItemStack stack, Direction direction) {
        ThrownHextech orb = new ThrownHextech(ModEntities.THROWN_HEXTECH.get(), level);
        // Only the position and item are set here; the direction argument is not used.
        orb.setPos(position.x(), position.y(), position.z());
        orb.setItem(stack);
        return orb;
    }

    /** Fall far enough and the item bursts where it lands. */
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Returning false lets the default item-entity update continue, while true, after a burst,
        // skips it.
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        // This path never bursts, and a later landing needs a fresh fall recorded after leaving
        // the liquid.
        if (entity.isInWater() || entity.isInLava()) {
            // Water or lava resets the fall.
            FALLS.remove(entity);
            return false;
        }
        if (!entity.onGround()) {
            // Remember the longest fall so far.
            if (entity.fallDistance > 0) {
                // merge keeps the peak: readings of 3.0 then 9.5 store 9.5, even if fallDistance
                // later drops.
                FALLS.merge(entity, (double) entity.fallDistance, Math::max);
            }
            return false;
        }

        // Removing the record on landing means every landing uses it up; a 7.5-block fall lands
        // without bursting, and the next fall starts from nothing.
        Double fallen = FALLS.remove(entity);
        // Storm-born items are spared for a while after they appear.
        boolean cooling = entity.entityTags().contains(BORN_TAG) && entity.getAge() < SETTLING_TICKS;
        // The test is strictly less, so a recorded fall of exactly 8.0 bursts. A storm-born item
        // younger than SETTLING_TICKS = 200 ticks is spared, and because its record was already
        // removed, that fall never counts later.
        if (fallen == null || fallen < BURST_FALL || cooling) {
            return false;
        }
        burst(level, entity);
        return true;
    }

    /**
     * Weak keys let entries for item entities no longer referenced elsewhere be collected even if
     * they are never removed.
     */
    private static final Map<ItemEntity, Double> FALLS = new WeakHashMap<>();

    /** Age in ticks before a storm-born item can burst. */
    private static final int SETTLING_TICKS = 200;

    /** Radius of the burst. */
    private static final double BURST_RADIUS = 2.5;
    /** Hextech dust dropped per item in the bursting stack. */
    public static final int BURST_DUST = 2;

    /** Cooldown in ticks after a throw. */
    private static final int THROW_COOLDOWN = 10;

    /** Bursts the item entity: hurts and pushes nearby entities, then drops dust in its place. */
    public static void burst(ServerLevel level, ItemEntity entity) {
        // The centre is raised 0.2 above the entity's position and used for the damage area, the
        // particles, the sounds and the dust.
        Vec3 centre = entity.position().add(0.0, 0.2, 0.0);
        int stored = entity.getItem().getCount();

        // Force grows with stack size as 2 + count/4 in float arithmetic, capped at 6: 1 item
        // gives 2.25, 8 items give 4.0, and 16 or more give 6.
        float force = Math.min(6.0F, 2.0F + stored / 4.0F);
        // The search box is a cube of half-width BURST_RADIUS; the distance check below trims it
        // to a sphere.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(centre, centre).inflate(BURST_RADIUS))) {
            Vec3 away = target.position().subtract(centre);
            double distance = away.length();
            if (distance > BURST_RADIUS) {
                continue;
            }
            target.hurtServer(level, level.damageSources().magic(), force);
            // An entity at the centre is pushed straight up, since a zero vector cannot be
            // normalised. The push uses 0.6 times the horizontal direction plus a fixed 0.35
            // upward, so the vertical part of the direction is dropped.
            Vec3 push = distance < 0.001 ? new Vec3(0, 1, 0) : away.normalize();
            target.push(push.x * 0.6, 0.35, push.z * 0.6);
        }

        // The spark count scales with the stack: 10 items give 24 + 20 = 44.
        level.sendParticles(ModParticles.spark(0x5CC8F2),
                centre.x, centre.y, centre.z, 24 + stored * 2, 0.25, 0.25, 0.25, 0.6);
        level.sendParticles(ModParticles.glint(0x98E3FB),
                centre.x, centre.y, centre.z, 14, 0.4, 0.3, 0.4, 0.05);
        // With a count of 0, vanilla sends one particle and treats the offsets as its motion, so
        // the x value of 1.2 + 0.05 per item (1.7 for 10 items) is passed through.
        level.sendParticles(ModParticles.ring(0x5CC8F2),
                centre.x, centre.y, centre.z, 0, 1.2 + stored * 0.05, 0, 0.0, 1.0);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.AMETHYST_CLUSTER.defaultBlockState()),
                centre.x, centre.y, centre.z, 20, 0.2, 0.2, 0.2, 0.2);
        level.sendParticles(ModParticles.glint(0xCFF3FF),
                centre.x, centre.y, centre.z, 6, 0.1, 0.1, 0.1, 0.12);
        level.playSound(null, centre.x, centre.y, centre.z,
                ModSounds.ORB_CRACK.get(), SoundSource.BLOCKS, 1.4F, 0.9F);
        level.playSound(null, centre.x, centre.y, centre.z,
                SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.BLOCKS, 1.2F, 0.7F);

        // Drop the dust in stacks of at most 64.
        for (int dust = stored * BURST_DUST; dust > 0; dust -= 64) {
            // The dust total is count × BURST_DUST, split into piles of at most 64: for example,
            // 40 items give 80 dust, dropped as piles of 64 and 16.
            ItemEntity pinch = new ItemEntity(level, centre.x, centre.y, centre.z,
                    new ItemStack(ModItems.HEXTECH_DUST.get(), Math.min(64, dust)));
            pinch.setDeltaMovement(0, 0.2, 0);
            // Each pile gets a small upward kick of 0.2.
            level.addFreshEntity(pinch);
        }
        // The fall record is cleared here as well, so a direct call to burst also leaves no entry
        // behind.
        FALLS.remove(entity);
        entity.discard();
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // Three fixed lines, the same for every stack.
        tooltip.accept(Component.translatable("item.hextale.unstable_hextech.tooltip").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.hextale.unstable_hextech.volatile").withStyle(ChatFormatting.DARK_AQUA));
        tooltip.accept(Component.translatable("item.hextale.unstable_hextech.throw").withStyle(ChatFormatting.DARK_AQUA));
    }

    /** Entity tag marking storm-born items, which get a grace period before they can burst. */
    public static final String BORN_TAG = "hextale.storm_born";
}
