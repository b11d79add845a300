package com.galtaria.hextale.event;

import com.galtaria.hextale.Config;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.registry.ModTags;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Lightning Rod → Hextech.</b> When a lightning bolt hits a lightning rod whose base block is an
 * {@linkplain ModTags#AWAKENS_INTO_HEXTECH awakenable crystal}, the strike floods outward from that base through
 * {@linkplain ModTags#CARRIES_LIGHTNING lightning-carrying} blocks and awakens every awakenable block it reaches,
 * ring by ring, {@link #RING_TICKS} ticks apart. Each awakened block bursts into Unstable Hextech orbs.
 *
 * <p>{@link #onStruckByLightning} keeps those orbs from being hit by lightning themselves. The reach and the
 * orb counts are tuning, in {@link Config}.
 */
@EventBusSubscriber(modid = "hextale")
public final class LightningEvents {

    private LightningEvents() {}

    /** Ticks between one ring of the chain and the next. */
    public static final int RING_TICKS = 3;

    @SubscribeEvent
    public static void onGameEvent(VanillaGameEvent event) {
        // Only the vanilla lightning-strike game event matters here; every other game event passes
        // straight through.
        if (!event.getVanillaEvent().is(GameEvent.LIGHTNING_STRIKE.key())) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only strikes emitted by a lightning bolt count.
        if (!(event.getCause() instanceof LightningBolt)) return;

        // Null when no lightning rod sits at the hit position, and then nothing happens.
        BlockPos rod = findRod(level, event.getEventPosition());
        if (rod != null) {
            // The block the rod is planted on, opposite to the way it faces.
            BlockPos base = rod.relative(level.getBlockState(rod).getValue(LightningRodBlock.FACING).getOpposite());
            // The strike only starts if the rod's base is itself awakenable, so the base always
            // becomes ring 0 of the chain.
            if (level.getBlockState(base).is(ModTags.AWAKENS_INTO_HEXTECH)) {
                strike(level, base);
            }
        }
    }

    @SubscribeEvent
    public static void onStruckByLightning(EntityStruckByLightningEvent event) {
        // Cancelling stops the bolt from acting on the orb, so orbs from a strike, or from any
        // later bolt, survive it.
        if (event.getEntity() instanceof ItemEntity item && item.getItem().is(ModItems.UNSTABLE_HEXTECH.get())) {
            event.setCanceled(true);
        }
    }

    // ---- the strike ----

    /** The rod a hit position belongs to: checked just below the position first, then at the position itself. */
    private static @Nullable BlockPos findRod(ServerLevel level, Vec3 at) {
        // The tiny nudge down makes a hit on a block's top face count for the block underneath.
        // For example, y = 65.0 resolves to block 64, not 65.
        BlockPos below = BlockPos.containing(at.x, at.y - 1.0E-6, at.z);
        if (level.getBlockState(below).getBlock() instanceof LightningRodBlock) return below;
        BlockPos inside = BlockPos.containing(at);
        if (level.getBlockState(inside).getBlock() instanceof LightningRodBlock) return inside;
        return null;
    }

    /**
     * Resolves a strike: floods outward from the struck base through lightning-carrying blocks, at most
     * {@link Config#CHAIN_RADIUS} blocks away, collecting up to {@link Config#MAX_CHAIN} awakenable blocks,
     * then schedules them to awaken in expanding rings rather than all at once.
     */
    public static void strike(ServerLevel level, BlockPos struck) {
        int spread = Config.CHAIN_RADIUS.get();
        int cap = Config.MAX_CHAIN.get();

        // Breadth-first search; each block remembers which block reached it and how many steps away it is.
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, Integer> ring = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The base maps to itself. This marks it visited and later tells arc() that the base has
        // no source block.
        cameFrom.put(struck, struck);
        ring.put(struck, 0);
        queue.add(struck);

        List<BlockPos> awakening = new ArrayList<>();
        // At most one block is added per pass, so the result never holds more than cap blocks.
        // Blocks still in the queue are dropped once cap is reached.
        while (!queue.isEmpty() && awakening.size() < cap) {
            BlockPos from = queue.poll();
            BlockState at = level.getBlockState(from);
            // A block is only enqueued if it carries lightning. So any awakenable block past the
            // base is found only if it also carries the CARRIES_LIGHTNING tag.
            if (at.is(ModTags.AWAKENS_INTO_HEXTECH)) {
                awakening.add(from);
            }
            for (Direction direction : Direction.values()) {
                BlockPos to = from.relative(direction);
                // cameFrom doubles as the visited set. Chessboard distance bounds the flood to a
                // cube. For example, a spread of 8 gives a 17×17×17 cube around the base.
                if (cameFrom.containsKey(to) || to.distChessboard(struck) > spread) continue;
                BlockState there = level.getBlockState(to);
                if (there.is(ModTags.CARRIES_LIGHTNING)) {
                    cameFrom.put(to, from);
                    // Breadth-first order makes this the shortest step count from the base.
                    ring.put(to, ring.get(from) + 1);
                    queue.add(to);
                }
            }
        }

        // Each block awakens RING_TICKS per ring after the strike, arcing from the block that reached it.
        long now = level.getGameTime();
        for (BlockPos shard : awakening) {
            // A block found 4 steps out fires at now + 12 ticks.
            WAVES.add(new Shatter(level.dimension(), shard, cameFrom.get(shard),
                    now + ring.get(shard) * RING_TICKS, ring.get(shard)));
        }

        Vec3 at = Vec3.atCenterOf(struck);
        level.playSound(null, struck, ModSounds.ORB_AWAKEN.get(), SoundSource.BLOCKS, 2.0F, 1.0F);
        level.sendParticles(ModParticles.spark(6080754), at.x, at.y, at.z, 30, 0.4, 0.4, 0.4, 0.4);
        // Ring 0 is due at 'now', so the base breaks on the same tick as the strike.
        tickWaves(level);   // the struck base's own wave (ring 0) is already due
    }

    // ---- rod by rod ----

    private record Shatter(ResourceKey<Level> dimension, BlockPos pos, BlockPos from, long at, int ring) {}
    /**
     * One list for every level on the server. Each entry carries its own dimension, and nothing
     * here saves the list.
     */
    private static final List<Shatter> WAVES = new ArrayList<>();

    /** Whether any scheduled awakening is still pending. */
    public static boolean waving() {
        return !WAVES.isEmpty();
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Fires once per level per tick. tickWaves only handles entries of the level being ticked.
        if (!WAVES.isEmpty() && event.getLevel() instanceof ServerLevel level) tickWaves(level);
    }

    // Pending waves are not saved.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static list outlives a stopped server. Without this, waves holding another world's
        // game times could fire in the next world loaded.
        WAVES.clear();
    }

    /** Fires the waves of this level that have come due. A block that is no longer awakenable is skipped. */
    private static void tickWaves(ServerLevel level) {
        long now = level.getGameTime();
        // Due waves are taken off the list before any of them fires, so each wave fires at most
        // once.
        List<Shatter> due = new ArrayList<>();
        Iterator<Shatter> pending = WAVES.iterator();
        while (pending.hasNext()) {
            Shatter shatter = pending.next();
            if (shatter.dimension() == level.dimension() && shatter.at() <= now) {
                due.add(shatter);
                pending.remove();
            }
        }
        for (Shatter shatter : due) {
            // A block broken or changed since scheduling is dropped, not retried.
            if (level.getBlockState(shatter.pos()).is(ModTags.AWAKENS_INTO_HEXTECH)) {
                arc(level, shatter.from(), shatter.pos());
                awaken(level, shatter.pos(), shatter.ring());
            }
        }
    }

    private static void arc(ServerLevel level, BlockPos from, BlockPos to) {
        if (from.equals(to)) return;              // the struck base has no block to arc on from
        Vec3 end = Vec3.atCenterOf(to);
        // Points from the target back toward the block that reached it.
        Vec3 span = Vec3.atCenterOf(from).subtract(end);
        // Flow particles along the span to the previous block, then sparks at points along the line.
        for (int i = 0; i < 6; i++) {
            // With a count of 0, the offset is sent as the particle's motion. Each flow particle
            // therefore travels along the span.
            level.sendParticles(ModParticles.flow(8378623), end.x, end.y, end.z, 0, span.x, span.y, span.z, 1.0);
        }
        for (int i = 1; i <= 4; i++) {
            // Sparks sit 1/5, 2/5, 3/5 and 4/5 of the way along, leaving out both ends.
            Vec3 spark = end.add(span.scale(i / 5.0));
            level.sendParticles(ModParticles.spark(6080754), spark.x, spark.y, spark.z, 2, 0.08, 0.08, 0.08, 0.05);
        }
    }

    // ---- one rod ----

    /** Replaces the crystal at {@code pos} with air and drops a random number of storm-born Unstable Hextech
     *  orbs; the break sound rises in pitch with the ring. */
    public static void awaken(ServerLevel level, BlockPos pos, int ring) {
        // The state is read before the block is set to air, so the chips show the crystal and not
        // air.
        BlockState seen = level.getBlockState(pos);   // kept for the block-crack particles
        // setBlock replaces the block without breaking it, so the block's own drops never appear.
        // Only the orbs below are dropped.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);

        RandomSource random = level.getRandom();
        int min = Config.MIN_ORBS.get();
        // n falls in [MIN_ORBS, MAX_ORBS]. For example, 2 and 5 give 2 + nextInt(4), so 2 to 5
        // orbs. If MAX is below MIN, n is exactly MIN.
        int n = min + random.nextInt(Math.max(min, Config.MAX_ORBS.get()) - min + 1);
        Vec3 origin = Vec3.atCenterOf(pos);
        for (int i = 0; i < n; i++) {
            ItemEntity orb = new ItemEntity(level, origin.x, origin.y, origin.z, new ItemStack(ModItems.UNSTABLE_HEXTECH.get()));
            double spin = random.nextDouble() * Math.PI * 2.0;
            // Each orb flies out at 0.14 horizontally in a random direction, with an upward kick
            // between 0.26 and 0.36.
            orb.setDeltaMovement(Math.cos(spin) * 0.14, 0.26 + random.nextDouble() * 0.10, Math.sin(spin) * 0.14);
            orb.setDefaultPickUpDelay();
            orb.addTag("hextale.storm_born");
            level.addFreshEntity(orb);
        }

        // The crystal coming apart: block chips, sparks, glints and a ring.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, seen),
                origin.x, origin.y, origin.z, 24, 0.3, 0.3, 0.3, 0.15);
        level.sendParticles(ModParticles.spark(6080754), origin.x, origin.y, origin.z, 14, 0.35, 0.35, 0.35, 0.35);
        level.sendParticles(ModParticles.glint(13628415), origin.x, origin.y, origin.z, 8, 0.35, 0.35, 0.35, 0.03);
        level.sendParticles(ModParticles.ring(6080754), origin.x, origin.y, origin.z, 0, 0.9, 0, 0, 1.0);

        // Pitch is 0.8 at ring 0 and 1.2 at ring 5. It stops rising at 1.8, from ring 13 on.
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 1.2F,
                Math.min(1.8F, 0.8F + ring * 0.08F));
    }
}
