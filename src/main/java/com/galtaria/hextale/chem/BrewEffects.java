package com.galtaria.hextale.chem;

import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.registry.ModTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.NyliumBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * What each brew <i>does</i>. One reaction per thrown liquid, each a bounded operation on the blocks and entities around
 * where it lands.
 *
 * <p>All of them run server-side; the particles each casts go out to the players tracking that chunk.
 */
public final class BrewEffects {

    /**
     * Static helpers only.
     */
    private BrewEffects() {}

    /** How far growth reaches. */
    public static final int GROWTH_RADIUS = 2;
    /** How far the coolant reaches. */
    public static final int COOLANT_RADIUS = 3;
    /** How far the glow creeps. */
    public static final int GLOW_RADIUS = 2;
    /** How far the acid eats, from the break point. */
    public static final double ACID_RADIUS = 1.6;
    /** Most patches of glow one splash leaves. */
    public static final int GLOW_PATCHES = 14;

    /** The acid's damage to enemies. */
    private static final float ACID_BURN = 4f;
    /** How long the glowing effect lasts. */
    private static final int GLOWING_TICKS = 30 * 20;

    /**
     * What a brew does where it lands. {@code at} is the break point; {@code thrown} is the thrower, so the acid's damage
     * is billed to the right entity.
     */
    public static void splash(ServerLevel level, Vec3 at, Brew brew, @Nullable Entity thrown) {
        int color = brew.color();
        RandomSource rng = level.getRandom();

        // Every brew first splashes the same way, tinted in its own colour: drops, wisps, a ring on the floor and the glass
        // of the broken vial.
        level.sendParticles(ModParticles.drop(color), at.x, at.y, at.z, 26, 0.2, 0.15, 0.2, 0.18);
        level.sendParticles(ModParticles.wisp(color), at.x, at.y, at.z, 10, 0.6, 0.35, 0.6, 0.01);
        // A count of 0 makes the client spawn a single particle. The three offsets times speed 1.0
        // become its velocity, so these values reach the ring unscattered.
        level.sendParticles(ModParticles.ring(color), at.x, at.y + 0.05, at.z, 0, 1.6, 1.0, 0.0, 1.0);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GLASS.defaultBlockState()),
            at.x, at.y, at.z, 10, 0.15, 0.15, 0.15, 0.15);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SPLASH_POTION_BREAK, SoundSource.NEUTRAL, 0.8f, 0.9f + rng.nextFloat() * 0.2f);
        level.playSound(null, at.x, at.y, at.z, ModSounds.VIAL_SPLASH.get(), SoundSource.NEUTRAL, 0.7f, 0.9f + rng.nextFloat() * 0.2f);

        BlockPos center = BlockPos.containing(at);
        switch (brew) {
            case GROWTH -> growth(level, center, thrown);
            case COOLANT -> coolant(level, center);
            case GLOW -> glow(level, center);
            case ACID -> acid(level, at, thrown);
            // Fuel only flares. The shimmers fall through to default and get only the shared
            // splash.
            case FUEL -> level.sendParticles(ModParticles.flame(0x7BE6F2), at.x, at.y, at.z, 16, 0.4, 0.2, 0.4, 0.03);
            default -> { }
        }
    }

    /**
     * Grow anything that can be grown: every bonemealable plant near the drop takes two doses of bonemeal, and any baby
     * mob near it grows up. The thrower, if a player, is passed to the bonemeal call.
     */
    private static void growth(ServerLevel level, BlockPos center, @Nullable Entity thrown) {
        // A thrower that is not a player is passed to bonemeal as null.
        Player player = thrown instanceof Player p ? p : null;
        // The box is 5×3×5: two blocks out sideways but only one up and down.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-GROWTH_RADIUS, -1, -GROWTH_RADIUS),
            center.offset(GROWTH_RADIUS, 1, GROWTH_RADIUS))) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof BonemealableBlock)) continue;
            // Ground cover blocks are skipped: bonemeal on them would only spread plants around.
            if (state.getBlock() instanceof GrassBlock
                || state.getBlock() instanceof NyliumBlock
                || state.is(BlockTags.DIRT)
                || state.is(Blocks.MOSS_BLOCK)) continue;
            // betweenClosed hands out one reused mutable position, so a copy is taken before it is
            // passed on.
            BlockPos at = pos.immutable();
            // Two doses, not one: a single dose often fails to advance a sapling.
            boolean applied = false;
            for (int i = 0; i < 2; i++) {
                // The non-short-circuit |= makes both doses always run.
                applied |= BoneMealItem.applyBonemeal(new ItemStack(Items.BONE_MEAL), level, at, player);
            }
            if (applied) {
                level.levelEvent(1505, at, 15);   // the bonemeal sparkle
            }
        }

        // inflate(3.0) on the unit box gives 7×7×7, wider than the plant scan.
        for (AgeableMob mob : level.getEntitiesOfClass(AgeableMob.class, new AABB(center).inflate(3.0))) {
            if (mob.isBaby()) {
                // Age 0 makes the mob an adult.
                mob.setAge(0);
                level.sendParticles(ModParticles.glint(0x9BE36F), mob.getX(), mob.getY() + mob.getBbHeight() * 0.6, mob.getZ(), 8, 0.3, 0.3, 0.3, 0.0);
            }
        }
    }

    /**
     * Put out the fire: fire blocks vanish, lava hardens to obsidian or cobblestone, magma turns to netherrack, and
     * anything burning stops.
     */
    private static void coolant(ServerLevel level, BlockPos center) {
        boolean hissed = false;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-COOLANT_RADIUS, -COOLANT_RADIUS, -COOLANT_RADIUS),
            center.offset(COOLANT_RADIUS, COOLANT_RADIUS, COOLANT_RADIUS))) {
            // Keeps distSqr ≤ 10, a rough ball. The offset (3,1,0) = 10 is kept, while (3,1,1) =
            // 11 and the corner (3,3,3) are skipped.
            if (pos.distSqr(center) > (double) COOLANT_RADIUS * COOLANT_RADIUS + 1) continue;
            BlockState state = level.getBlockState(pos);
            FluidState fluid = state.getFluidState();
            BlockState into = null;
            if (state.is(BlockTags.FIRE)) {
                // Only the lava block itself hardens, not other blocks holding lava fluid.
                into = Blocks.AIR.defaultBlockState();
            } else if ((fluid.is(Fluids.LAVA) || fluid.is(Fluids.FLOWING_LAVA)) && state.is(Blocks.LAVA)) {
                // a source hardens to obsidian, flowing lava to cobblestone
                into = (fluid.isSource() ? Blocks.OBSIDIAN : Blocks.COBBLESTONE).defaultBlockState();
            } else if (state.is(Blocks.MAGMA_BLOCK)) {
                into = Blocks.NETHERRACK.defaultBlockState();
            }
            if (into != null) {
                BlockPos at = pos.immutable();
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(at, into, 3);
                level.sendParticles(ModParticles.vapour(0x3C3632), at.getX() + 0.5, at.getY() + 0.8, at.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0.01);
                hissed = true;
            }
        }
        // Entities are taken from the whole 7×7×7 box, with no distance trim.
        for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(center).inflate(COOLANT_RADIUS))) {
            if (entity.isOnFire()) {
                entity.clearFire();
                hissed = true;
            }
        }
        // Snowflakes always appear; the hiss plays only if a block or entity actually cooled.
        level.sendParticles(ParticleTypes.SNOWFLAKE, center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5,
            30, 1.2, 0.6, 1.2, 0.02);
        if (hissed) level.playSound(null, center, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 0.8f);
    }

    /**
     * Leave glow behind: patches of glow on up to {@link #GLOW_PATCHES} random spots nearby, and <i>glowing</i> on every
     * living thing around.
     */
    private static void glow(ServerLevel level, BlockPos center) {
        MultifaceBlock glow = ModBlocks.CHEM_GLOW.get();
        List<BlockPos> cells = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-GLOW_RADIUS, -GLOW_RADIUS, -GLOW_RADIUS),
            center.offset(GLOW_RADIUS, GLOW_RADIUS, GLOW_RADIUS))) {
            // Keeps distSqr ≤ 5. The offset (2,1,0) is kept, while (2,1,1) = 6 is skipped.
            if (pos.distSqr(center) <= (double) GLOW_RADIUS * GLOW_RADIUS + 1) cells.add(pos.immutable());
        }
        // Seeded from the level's random source; Collections.shuffle needs a java.util.Random.
        Collections.shuffle(cells, new Random(level.getRandom().nextLong()));
        int placed = 0;
        for (BlockPos pos : cells) {
            if (placed >= GLOW_PATCHES) break;
            BlockState here = level.getBlockState(pos);
            // A patch goes only into air or an existing glow cell.
            if (!here.isAir() && !here.is(glow)) continue;
            for (Direction face : Direction.values()) {
                // Faces are tried in Direction order. A null result means the glow cannot attach
                // there, and a result equal to here means that face is already present. Each cell
                // gains at most one face, and placed counts cells.
                BlockState with = glow.getStateForPlacement(here, level, pos, face);
                if (with != null && with != here) {
                    level.setBlock(pos, with, 3);
                    placed++;
                    break;
                }
            }
        }
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
            new AABB(center).inflate(3.0))) {
            // Every living entity in range glows, players and the thrower included.
            entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, GLOWING_TICKS));
        }
        level.sendParticles(ModParticles.glint(Brew.GLOW.color()), center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5,
            16, 1.0, 0.6, 1.0, 0.02);
    }

    /**
     * Eat outward: everything the acid tag marks dissolves (unless it has a block entity or is unbreakable), iron blocks
     * become rusted plating, and copper weathers one step. Enemies nearby take {@link #ACID_BURN} damage.
     */
    private static void acid(ServerLevel level, Vec3 at, @Nullable Entity thrown) {
        BlockPos center = BlockPos.containing(at);
        // ceil(1.6) = 2, so a 5×5×5 block is scanned before the distance trim.
        int span = (int) Math.ceil(ACID_RADIUS);
        int dissolved = 0;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-span, -span, -span), center.offset(span, span, span))) {
            // Distance is taken from the exact break point, so the set of eaten blocks shifts with
            // where the vial broke. From a block centre, (1,1,0) at 1.41 is kept and (1,1,1) at
            // 1.73 is not.
            if (Vec3.atCenterOf(pos).distanceToSqr(at) > ACID_RADIUS * ACID_RADIUS) continue;
            BlockState state = level.getBlockState(pos);
            BlockPos here = pos.immutable();
            BlockState into = null;
            // Iron and copper are checked before the tag, so they convert without the block-entity
            // and unbreakable guards.
            if (state.is(Blocks.IRON_BLOCK)) {
                into = ModBlocks.RUSTED_PLATING.get().defaultBlockState();
            } else if (state.getBlock() instanceof WeatheringCopper copper) {
                // Vanilla's own weathering ladder, one step per splash.
                into = copper.getNext(state).orElse(null);
            } else if (state.is(ModTags.ACID_DISSOLVES)
                && level.getBlockEntity(here) == null
                && state.getDestroySpeed(level, here) >= 0) {
                into = Blocks.AIR.defaultBlockState();
                dissolved++;
            }
            if (into != null) {
                level.setBlock(here, into, 3);
                level.sendParticles(ModParticles.wisp(Brew.ACID.color()), here.getX() + 0.5, here.getY() + 0.5, here.getZ() + 0.5,
                    4, 0.3, 0.3, 0.3, 0.0);
                level.sendParticles(ModParticles.vapour(0x7A7068), here.getX() + 0.5, here.getY() + 0.5, here.getZ() + 0.5,
                    2, 0.25, 0.25, 0.25, 0.01);
            }
        }
        // Entities come from the block's box grown by 2.1, with no distance trim.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
            new AABB(BlockPos.containing(at)).inflate(ACID_RADIUS + 0.5))) {
            if (entity instanceof Enemy) {
                // The thrower counts as both direct and causing entity. It may be null.
                entity.hurtServer(level, level.damageSources().indirectMagic(thrown, thrown), ACID_BURN);
            }
        }
        level.playSound(null, at.x, at.y, at.z, ModSounds.ACID_HISS.get(),
            SoundSource.BLOCKS, dissolved > 0 ? 1f : 0.6f, 0.9f + level.getRandom().nextFloat() * 0.2f);
    }
}
