/*
 * Runs an awakened altar core that, during a ritual, builds an anger value and randomly strikes
 * its surroundings. awaken() swaps an altar for the core block and stamps bornAt. ritualStarted
 * fixes instability and resets the tick counter; each ritualTick recomputes anger from
 * instability, elapsed ticks and nearby nullstones, then may roll a strike. Every strike ends in
 * land() or send(), which push a payload to nearby players. On the client, strike(payload) and
 * clientUpdate fill the arcs list that the renderer reads, and animateRise eases the held item
 * between its two heights using the same active() test as itemY().
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.infusion.Ritual;
import com.galtaria.hextale.network.HexcoreStrikePayload;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.quest.Quests;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class HexcoreBlockEntity extends HextechAltarBlockEntity {
    /** Height of the held item above the block while dormant. */
    public static final double REST_Y    = 2.0;
    /** Height of the held item above the block once the core is active. */
    public static final double RISEN_Y   = 2.85;
    public static final int    BIRTH_TICKS = 90;
    /**
     * Number of ritual ticks before any strike may be rolled; nullstone streams and fills still
     * run during this time.
     */
    private static final int   CALM_TICKS  = 30;
    /**
     * Ticks for elapsed time alone to add a full 1.0 to anger, so after 900 ritual ticks anger is
     * saturated before the nullstone factor is applied.
     */
    private static final int   ANGER_TICKS = 900;

    /**
     * Below this anger, every strike that misses a lightning rod becomes a harmless unmarked arc.
     */
    private static final float HARM_FROM = 0.2F;
    /**
     * From this anger on, burning a pedestal item joins the roll as a sixth outcome.
     */
    private static final float ITEM_FROM = 0.5F;
    /**
     * Half-width of the box used for player targets, ground points and blocks to shatter.
     */
    private static final int   STRIKE_RADIUS = 6;
    /**
     * Horizontal half-width of the lightning rod search; vertically it spans 2 below to 4 above
     * the core.
     */
    private static final int   ROD_RADIUS    = 8;
    /**
     * Players inside this box around the core receive every strike payload.
     */
    private static final double SEND_RADIUS  = 48;

    /**
     * Set once by ritualStarted and written to disk only while the core is active.
     */
    private float instability;
    private float anger;
    /**
     * Ritual ticks since the start, reset by ritualStarted and advanced before anything else in
     * ritualTick.
     */
    private int   angerTicks;
    /**
     * Nullstone positions from the last scan; their count feeds NullstoneBlock.calm as a
     * multiplier on anger.
     */
    private List<BlockPos> nullstones = List.of();
    /** Stamped on awaken — the birth animation's clock. {@code Long.MIN_VALUE} until awakened. */
    private long bornAt = Long.MIN_VALUE;

    private final HexcoreMatrix matrix = new HexcoreMatrix();
    /**
     * Client-side bolts for rendering, appended by strike(payload) and clientUpdate and pruned
     * once their life runs out.
     */
    private final List<Arc> arcs = new ArrayList<>();
    /**
     * Last eased item height, starting at the resting height.
     */
    private float rise = (float) REST_Y;
    /**
     * The partial value seen on the previous animateRise call; NaN means there was none, so the
     * first step moves nothing.
     */
    private float riseTime = Float.NaN;

    public HexcoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HEXCORE.get(), pos, state);
    }

    // ═══ CEREMONY ═════════════════════════════════════════════════════════════

    /**
     * The awakening: swap the altar for the core block and announce it. The swap keeps the
     * POWERED bit of the altar.
     */
    public static void awaken(ServerLevel level, BlockPos pos, BlockState altar) {
        // The new core state copies the altar's POWERED value.
        BlockState core = ModBlocks.HEXCORE.get().defaultBlockState()
                .setValue(HextechAltarBlock.POWERED, altar.getValue(HextechAltarBlock.POWERED));
        level.setBlock(pos, core, Block.UPDATE_ALL);
        // If the new block entity is not a hexcore, nothing else runs: no birth stamp, effects,
        // arcs or quest.
        if (!(level.getBlockEntity(pos) instanceof HexcoreBlockEntity hexcore)) return;
        // setChanged marks the stamp so it is saved.
        hexcore.bornAt = level.getGameTime();
        hexcore.setChanged();

        Vec3 at = Vec3.atBottomCenterOf(pos).add(0, REST_Y, 0);
        // With a particle count of zero, the server sends a single particle and its offset
        // arguments act as its motion or parameters instead of a spread.
        level.sendParticles(ModParticles.ring(0xCFF3FF), at.x, at.y, at.z, 0, 2.6, 0, 0, 1);
        level.sendParticles(ModParticles.ring(0x5CC8F2), at.x, pos.getY() + 0.05, at.z, 0, 6, 1, 0, 1);
        level.sendParticles(ModParticles.spark(0x5CC8F2), at.x, at.y, at.z, 60, 1.2, 1.0, 1.2, 0.4);
        level.sendParticles(ModParticles.glint(0xCFF3FF), at.x, at.y, at.z, 50, 0.4, 0.4, 0.4, 0.25);
        level.playSound(null, pos, ModSounds.RITUAL_COMPLETE.get(), SoundSource.BLOCKS, 1.2F, 0.8F);
        level.playSound(null, pos, ModSounds.BLOCK_AWAKEN.get(), SoundSource.BLOCKS, 1.2F, 0.7F);
        level.playSound(null, pos, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 0.5F, 1.5F);

        // every stele and pedestal of the circle gets an arc from the core
        Ritual.Circle circle = Ritual.Circle.scan(level, pos);
        // These arcs go out through send() only, as kind 0, without land()'s particles or sound.
        for (RuneSteleBlockEntity stele : circle.steles())
            hexcore.send(level, Vec3.atCenterOf(stele.getBlockPos()).add(0, 0.6, 0), 0);
        for (PedestalBlockEntity pedestal : circle.pedestals())
            hexcore.send(level, Vec3.atCenterOf(pedestal.getBlockPos()).add(0, 0.6, 0), 0);

        // Every server player within a 16-block box gets the quest trigger.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, new AABB(pos).inflate(16)))
            Quests.fire(player, "hexcore_awakened");
    }

    // ═══ ENERGY ═══════════════════════════════════════════════════════════════

    /** 0 = stable, 1 = about to come apart. Fixed when the ritual starts. */
    public float instability() { return instability; }
    /** 0 = idle, 1 = wrathful. */
    public float anger() { return anger; }
    /** {@code game_time} at awakening, for the birth animation; {@code Long.MIN_VALUE} if unset. */
    public long bornAt() { return bornAt; }

    @Override
    protected double itemY() {
        // the icon sits higher once the core is active
        return active() ? RISEN_Y : REST_Y;
    }

    // ═══ RITUAL ═══════════════════════════════════════════════════════════════

    /**
     * Instability is computed from what the circle holds when the ritual starts and is not
     * recomputed afterwards.
     */
    @Override
    protected void ritualStarted(ServerLevel level) {
        Ritual.Circle circle = circle();
        long runes = circle == null ? 0 : circle.steles().stream().filter(s -> s.rune() != null).count();
        // Example: 2 items, 60 mB and 1 rune give 0.14 + 0.2 + 0.08 - 0.15 = 0.27.
        instability = instabilityOf(itemsTotal(), essenceTotal().total(), (int) runes);
        angerTicks = 0;
        // Nullstones are scanned now so that the first anger value is already calmed.
        nullstones = NullstoneBlock.thirsty(level, worldPosition);
        // At tick zero, anger is only 0.6 times instability, scaled by the calm factor.
        anger = angerOf(instability, 0) * NullstoneBlock.calm(nullstones.size());
    }

    /**
     * Each item adds 0.07, each 300 mB adds 1, each rune adds 0.08, and 0.15 is subtracted; the
     * result is clamped to 0..1, so 5 items, 600 mB and 3 runes give 2.44 and clamp to 1.
     */
    public static float instabilityOf(int items, int essenceMb, int runes) {
        return Mth.clamp(items * 0.07F + essenceMb / 300F + runes * 0.08F - 0.15F, 0F, 1F);
    }

    /**
     * Example: instability 0.5 after 450 ticks gives 0.3 + 0.5 = 0.8; the time term alone reaches
     * 1 at ANGER_TICKS.
     */
    public static float angerOf(float instability, int ticks) {
        return Mth.clamp(instability * 0.6F + ticks / (float) ANGER_TICKS, 0F, 1F);
    }

    @Override
    protected void ritualTick(ServerLevel level) {
        angerTicks++;

        // The nullstone list is rescanned every 40 ticks, not every tick.
        if (angerTicks % 40 == 0) nullstones = NullstoneBlock.thirsty(level, worldPosition);
        // Anger is recomputed every tick from the stored instability, so it only ever rises with
        // time, apart from changes in nullstone count.
        anger = angerOf(instability, angerTicks) * NullstoneBlock.calm(nullstones.size());
        if (!nullstones.isEmpty()) {
            Vec3 core = itemPosition(); // the point the stones' streams flow towards
            for (BlockPos at : nullstones) {
                // Each stone sends one flow particle every 10 ticks, with its motion aimed at the
                // held item.
                if (angerTicks % 10 == 0) {
                    Vec3 from = Vec3.atCenterOf(at).add(0, 0.5, 0);
                    level.sendParticles(ModParticles.flow(0x9A6CF0),
                            from.x, from.y, from.z, 0, core.x - from.x, core.y - from.y, core.z - from.z, 1);
                }
                if (angerTicks % 300 == 0) NullstoneBlock.fill(level, at); // every fifteen seconds
            }
        }
        // Because the counter is incremented first, strikes become possible from the thirtieth
        // tick of the ritual.
        if (angerTicks < CALM_TICKS) return; // a fresh core does nothing unkind at once

        RandomSource random = level.getRandom();
        // The per-tick chance is 0.4% at anger 0, about 1.9% at anger 0.5 and 6.4% at anger 1.
        if (random.nextFloat() < 0.004F + 0.06F * anger * anger) strike(level, random);
    }

    /** Rolls one strike: a lightning rod if there is one, otherwise an effect scaled by anger. */
    private void strike(ServerLevel level, RandomSource random) {
        // Rods are checked first and at any anger, so they can divert strikes that would otherwise
        // harm.
        List<BlockPos> rods = rods(level);
        // The chance of hitting a rod is 35% for one rod, 70% for two, and capped at 85% from
        // three rods on.
        if (!rods.isEmpty() && random.nextFloat() < Math.min(0.85F, 0.35F * rods.size())) {
            BlockPos rod = rods.get(random.nextInt(rods.size()));
            BlockState state = level.getBlockState(rod);
            // land() runs with kind 2 even if the block is no longer a rod.
            if (state.getBlock() instanceof LightningRodBlock rodBlock)
                rodBlock.onLightningStrike(state, level, rod);
            land(level, Vec3.atCenterOf(rod).add(0, 0.4, 0), 2);
            return;
        }
        // This path is taken when anger is below 0.2, or when the roll exceeds anger + 0.2; at
        // anger 0.5, 30% of strikes take it, and these are marked because anger is at least
        // HARM_FROM.
        if (anger < HARM_FROM || random.nextFloat() > anger + 0.2F) {
            scorch(level, random, anger >= HARM_FROM); // the quiet, fruitless arc
            return;
        }
        // The default branch is only reachable when the bound is 6, so below ITEM_FROM pedestal
        // items are safe.
        boolean done = switch (random.nextInt(anger >= ITEM_FROM ? 6 : 5)) {
            case 0 -> strikePlayer(level, random);
            case 1 -> ignite(level, random);
            case 2 -> shatter(level, random);
            case 3 -> spill(level, random);
            case 4 -> scorch(level, random, true);
            default -> burnPedestalItem(level, random);
        };
        // Effects return false when they find no target, so a strike always lands something.
        if (!done) scorch(level, random, true); // an effect that finds no target still lands somewhere
    }

    /** Hits a nearby player in survival with lightning damage, fire and knockback. */
    private boolean strikePlayer(ServerLevel level, RandomSource random) {
        // Spectators and creative players are never chosen.
        List<Player> players = level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(STRIKE_RADIUS),
                p -> !p.isSpectator() && !p.isCreative());
        if (players.isEmpty()) return false;
        Player player = players.get(random.nextInt(players.size()));
        // The bolt lands at 60% of the player's height.
        land(level, player.position().add(0, player.getBbHeight() * 0.6, 0), 1);
        // Damage runs from 2 at anger 0 to 8 at anger 1.
        player.hurtServer(level, level.damageSources().lightningBolt(), 2 + 6 * anger);
        player.igniteForSeconds(2 + 2 * anger);
        // The push is horizontal, away from the core's centre, with strength 0.5 to 1.0 set by
        // anger.
        Vec3 away = player.position().subtract(Vec3.atCenterOf(worldPosition)).multiply(1, 0, 1)
                .normalize().scale(0.5 + 0.5 * anger);
        player.push(away.x, 0.3, away.z);
        return true;
    }

    /** Sets fire on the ground near the altar. */
    private boolean ignite(ServerLevel level, RandomSource random) {
        // Up to 16 ground points are tried; the fire goes in the block above each one.
        for (int tries = 0; tries < 16; tries++) {
            BlockPos at = around(random).above();
            if (level.isEmptyBlock(at) && BaseFireBlock.canBePlacedAt(level, at, Direction.UP)) {
                level.setBlockAndUpdate(at, BaseFireBlock.getState(level, at));
                land(level, Vec3.atBottomCenterOf(at), 1);
                return true;
            }
        }
        return false;
    }

    /** Breaks a soft block near the altar, dropping it. */
    private boolean shatter(ServerLevel level, RandomSource random) {
        // Up to 40 tries within the strike square, from one block below to four blocks above the
        // core.
        for (int tries = 0; tries < 40; tries++) {
            BlockPos at = worldPosition.offset(random.nextInt(2 * STRIKE_RADIUS + 1) - STRIKE_RADIUS,
                    random.nextInt(6) - 1, random.nextInt(2 * STRIKE_RADIUS + 1) - STRIKE_RADIUS);
            BlockState state = level.getBlockState(at);
            float hardness = state.getDestroySpeed(level, at);
            // Skipped: air, block entities, fluids, unbreakable blocks (negative hardness),
            // anything harder than 1, and the core itself.
            if (state.isAir() || state.hasBlockEntity() || !state.getFluidState().isEmpty()
                    || hardness < 0 || hardness > 1 || at.equals(worldPosition)) continue;
            if ("hextale".equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace())) continue; // not the mod's own blocks
            land(level, Vec3.atCenterOf(at), 1);
            // The block is broken with its drops.
            level.destroyBlock(at, true);
            return true;
        }
        return false;
    }

    /** A jar of essence cracks, and part of its contents is lost. */
    private boolean spill(ServerLevel level, RandomSource random) {
        Ritual.Circle circle = circle();
        if (circle == null) return false;
        // Removed, creative and empty tanks cannot be chosen.
        List<EssenceTankBlockEntity> jars = circle.tanks().stream()
                .filter(tank -> !tank.isRemoved() && !tank.isCreative() && !tank.tank().contents().isEmpty())
                .toList();
        if (jars.isEmpty()) return false;
        EssenceTankBlockEntity jar = jars.get(random.nextInt(jars.size()));
        EssenceMix contents = jar.tank().contents();
        // Example: 1000 mB at anger 0.5 loses 1000 × 0.275 = 275 mB; at least 1 mB is always
        // taken.
        int lost = Math.max(1, Math.round(contents.total() * (0.15F + 0.25F * anger)));
        jar.tank().remove(contents.part(lost)); // taken proportionally across the mix
        jar.setChanged();
        Vec3 at = Vec3.atCenterOf(jar.getBlockPos()).add(0, 0.5, 0);
        land(level, at, 1);
        level.sendParticles(ModParticles.wisp(contents.color()), at.x, at.y, at.z, 24, 0.3, 0.3, 0.3, 0.04);
        level.sendParticles(ModParticles.vapour(contents.color()), at.x, at.y, at.z, 8, 0.25, 0.2, 0.25, 0.02);
        level.playSound(null, jar.getBlockPos(), SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.7F, 1.4F);
        return true;
    }

    /** Burns the item on one pending pedestal; the first pending input is never chosen. */
    private boolean burnPedestalItem(ServerLevel level, RandomSource random) {
        List<Ritual.Input> pending = pendingInputs();
        // Index 0 is excluded, so at least two pending inputs are needed.
        if (pending.size() < 2) return false;
        // Picks an index from 1 to size - 1.
        Ritual.Input input = pending.get(1 + random.nextInt(pending.size() - 1));
        // An empty or missing pedestal makes this return false, so strike() falls back to a marked
        // scorch.
        if (!(level.getBlockEntity(input.pos()) instanceof PedestalBlockEntity pedestal) || pedestal.item().isEmpty()) return false;
        // The item is removed for good; the stack is only used to shape the particles.
        ItemStack burnt = pedestal.take();
        Vec3 at = Vec3.atCenterOf(input.pos()).add(0, 0.65, 0);
        land(level, at, 1);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, burnt.getItem()), at.x, at.y, at.z, 14, 0.12, 0.12, 0.12, 0.08);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, 6, 0.1, 0.1, 0.1, 0.02);
        level.playSound(null, input.pos(), SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.8F, 0.8F);
        return true;
    }

    /** An arc to the ground. When marking, it scorches the floor, clears plants and may start a fire. */
    private boolean scorch(ServerLevel level, RandomSource random, boolean marking) {
        BlockPos ground = around(random);
        // Marked arcs use kind 1 and unmarked ones kind 0, which makes the client bolt longer and
        // strong.
        land(level, Vec3.atBottomCenterOf(ground.above()), marking ? 1 : 0);
        if (!marking) return true;
        BlockState state = level.getBlockState(ground);
        // Grass-like surfaces under the strike turn to coarse dirt.
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM)
                || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.DIRT_PATH))
            level.setBlockAndUpdate(ground, Blocks.COARSE_DIRT.defaultBlockState());
        BlockPos above = ground.above();
        BlockState top = level.getBlockState(above);
        // Replaceable, non-fluid blocks on top, such as plants, are removed without drops.
        if (!top.isAir() && top.canBeReplaced() && top.getFluidState().isEmpty())
            level.destroyBlock(above, false);
        // After clearing, a fire starts 30% of the time where it can.
        if (random.nextFloat() < 0.3F && level.isEmptyBlock(above)
                && BaseFireBlock.canBePlacedAt(level, above, Direction.UP))
            level.setBlockAndUpdate(above, BaseFireBlock.getState(level, above));
        return true;
    }

    /** The ground under a random point near the altar, for a strike to go at. */
    private BlockPos around(RandomSource random) {
        int dx = 0, dz = 0;
        // Redraws until the offset is non-zero, so the core's own column is never chosen.
        while (dx == 0 && dz == 0) {
            dx = random.nextInt(2 * STRIKE_RADIUS + 1) - STRIKE_RADIUS;
            dz = random.nextInt(2 * STRIKE_RADIUS + 1) - STRIKE_RADIUS;
        }
        // Starts four blocks above the core and descends at most 9 times, stopping at the first
        // block with collision or fluid; the result lies between 4 above and 5 below the core.
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(worldPosition.getX() + dx,
                worldPosition.getY() + 4, worldPosition.getZ() + dz);
        for (int drop = 0; drop < 9 && level != null
                && level.getBlockState(at).getCollisionShape(level, at).isEmpty()
                && level.getBlockState(at).getFluidState().isEmpty(); drop++)
            at.move(0, -1, 0);
        return at.immutable();
    }

    /**
     * Scans a 17 × 7 × 17 box (2023 positions) on every strike.
     */
    private List<BlockPos> rods(ServerLevel level) {
        List<BlockPos> rods = new ArrayList<>();
        for (BlockPos at : BlockPos.betweenClosed(worldPosition.offset(-ROD_RADIUS, -2, -ROD_RADIUS),
                worldPosition.offset(ROD_RADIUS, 4, ROD_RADIUS)))
            if (level.getBlockState(at).getBlock() instanceof LightningRodBlock) rods.add(at.immutable());
        return rods;
    }

    // ═══ WHAT HAPPENS WHEN IT LANDS (server) ══════════════════════════════════

    /** The server's half of a strike: the bolt to everyone near, the crackle at the spot, the bang. */
    private void land(ServerLevel level, Vec3 at, int kind) {
        // The payload goes out before the server-side particles and sound.
        send(level, at, kind);
        // Only kind 0 counts as minor; kinds 1 and 2 get the full burst, smoke and loud impact.
        boolean minor = kind == 0;
        level.sendParticles(ModParticles.spark(0x5CC8F2), at.x, at.y, at.z, minor ? 10 : 30, 0.25, 0.25, 0.25, 0.35);
        level.sendParticles(ModParticles.glint(0xCFF3FF), at.x, at.y, at.z, minor ? 4 : 10, 0.15, 0.15, 0.15, 0.08);
        level.sendParticles(ModParticles.ring(0x5CC8F2), at.x, at.y + 0.05, at.z, 0, minor ? 0.8 : 1.6, 1, 0, 1);
        if (!minor)
            level.sendParticles(ModParticles.vapour(0x3C3632), at.x, at.y, at.z, 8, 0.2, 0.15, 0.2, 0.02);
        level.playSound(null, BlockPos.containing(at), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.BLOCKS, minor ? 0.45F : 1F, 1.3F + level.getRandom().nextFloat() * 0.3F);
    }

    private void send(ServerLevel level, Vec3 at, int kind) {
        // Carries the core position, the target point and the kind to each nearby player.
        HexcoreStrikePayload payload = new HexcoreStrikePayload(worldPosition, at, kind);
        for (ServerPlayer viewer : level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(worldPosition).inflate(SEND_RADIUS)))
            ModNetwork.sendToPlayer(viewer, payload);
    }

    // ═══ WHAT IT LOOKS LIKE (client) ══════════════════════════════════════════

    /** One bolt of lightning, pinned to a point on or near the altar. */
    public record Arc(Vec3 to, long born, int life, int seed, boolean strong) {}

    public HexcoreMatrix matrix() { return matrix; }
    public List<Arc> arcs() { return arcs; }

    /** A strike reported by the server — the client half of what the server just did. */
    public void strike(HexcoreStrikePayload payload, long now) {
        // Minor arcs live 10 ticks and others 16; the seed mixes the time with the list size so
        // that arcs from the same tick differ.
        arcs.add(new Arc(payload.target(), now, payload.kind() == 0 ? 10 : 16,
                (int) (now * 31 + arcs.size()), payload.kind() != 0));
    }

    /** The icon's height this frame, easing towards wherever it belongs. */
    public float animateRise(float partial) {
        // The step is zero on the first call or when partial goes backwards, and is capped at 5.
        float dt = Float.isNaN(riseTime) || partial < riseTime ? 0 : Math.min(partial - riseTime, 5F);
        riseTime = partial;
        // Each unit of step closes 4% of the gap to itemY(); a step of 5 closes 20%.
        rise = Mth.lerp(Math.min(1F, dt * 0.04F), rise, (float) itemY());
        return rise;
    }

    @Override
    protected void clientUpdate(Level level) {
        long now = level.getGameTime();
        // Arcs past their life are dropped, and so are arcs stamped in the future, which happens
        // when the clock jumps back.
        arcs.removeIf(arc -> now - arc.born() > arc.life() || arc.born() > now);
        // An inactive core only prunes arcs and never adds new ones.
        if (!active()) return;

        RandomSource random = level.getRandom();
        // The crackle chance runs from 12% at anger 0 to 62% at anger 1.
        if (random.nextFloat() < 0.12F + 0.5F * anger) {
            Vec3 to = crackleTarget(random);
            // Ambient arcs live 3 to 6 ticks and are never strong.
            if (to != null) arcs.add(new Arc(to, now, 3 + random.nextInt(4), random.nextInt(), false));
        }
    }

    /** Something for the core to spark to: a pedestal, a stele, a prong, or the floor nearby. */
    private @Nullable Vec3 crackleTarget(RandomSource random) {
        Ritual.Circle circle = circle();
        BlockPos pos = worldPosition;
        // Picks 0 and 1 fall through to the floor point when there is no circle or the list is
        // empty.
        int pick = random.nextInt(4);
        if (circle != null && pick == 0 && !circle.pedestals().isEmpty())
            return Vec3.atCenterOf(circle.pedestals().get(random.nextInt(circle.pedestals().size())).getBlockPos()).add(0, 0.6, 0);
        if (circle != null && pick == 1 && !circle.steles().isEmpty())
            return Vec3.atCenterOf(circle.steles().get(random.nextInt(circle.steles().size())).getBlockPos()).add(0, 0.9, 0);
        if (pick == 2) { // one of four points around the block
            // Angles of 45°, 135°, 225° and 315° put the point on a diagonal, 0.42 blocks out.
            double angle = (random.nextInt(4) + 0.5) * Math.PI / 2;
            return Vec3.atBottomCenterOf(pos).add(Math.cos(angle) * 0.42, 1.1, Math.sin(angle) * 0.42);
        }
        // Fallback: a floor point within 2.5 blocks on each axis.
        return Vec3.atBottomCenterOf(pos).add((random.nextDouble() - 0.5) * 5, 0.05, (random.nextDouble() - 0.5) * 5);
    }

    // ═══ PERSISTENCE ══════════════════════════════════════════════════════════

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to zero, which is what an inactive core saves.
        instability = input.getFloatOr("instability", 0F);
        anger = input.getFloatOr("anger", 0F);
        angerTicks = input.getIntOr("anger_ticks", 0);
        // Without a saved value, the core counts as never awakened.
        bornAt = input.getLongOr("born_at", Long.MIN_VALUE);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The anger state is written only while the core is active, so an idle core reloads with
        // zeros.
        if (active()) {
            output.putFloat("instability", instability);
            output.putFloat("anger", anger);
            output.putInt("anger_ticks", angerTicks);
        }
        // bornAt is written only once it has been stamped.
        if (bornAt != Long.MIN_VALUE) output.putLong("born_at", bornAt);
    }
}
