/*
 * Watches a box of blocks around itself for ripe targets and sends timed whirls to harvest them,
 * paying one charge per launch with charges drawn as air essence from nearby jars. On the server,
 * serverTick advances the whirls already in flight every tick: it lifts blocks when a whirl
 * arrives and harvests when its work ends. On a countdown it also searches for the nearest
 * unclaimed ripe spot, draws wind when out of charges, and launches. Each launch is kept as a
 * Pending entry and sent as a payload to players tracking the chunk. The client turns each payload
 * into a Shown entry, which feeds rendering, particles and the vane spin. Runes, charges, the
 * becalmed flag, pending whirls and the last draw are saved, but the client update tag leaves out
 * the pending list.
 */
package com.galtaria.hextale.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.farm.Reaping;
import com.galtaria.hextale.farm.WhirlKind;
import com.galtaria.hextale.farm.WhirlTimeline;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.network.WhirlPayload;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.ReaperRune;
import com.galtaria.hextale.runework.ToolEffects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class WhirlReaperBlockEntity extends BlockEntity {

    /**
     * Cap on whirls in flight; while pending holds this many, serverTick waits one interval
     * without searching.
     */
    public static final int MAX_WHIRLS = 4;
    /**
     * Charges gained per unit of air essence drawn, so a full draw of DRAW_MB units gives 4 × 4 =
     * 16 charges.
     */
    public static final int WHIRLS_PER_MB = 4;
    /**
     * Most air essence taken from one jar per draw; a jar holding less gives up all it has.
     */
    public static final int DRAW_MB = 4;

    /** How far below the reaper the search reaches. */
    public static final int DOWN = 3;
    /** How far above the reaper the search reaches. */
    public static final int UP = 3;
    /** The longest wait between searches while nothing is ripe (see {@link #idle}). */
    public static final int MAX_SLEEP = 80;
    /** How many ticks after a draw the jar still counts as being drawn from (see {@link #drawing}). */
    public static final int STREAM_TICKS = 50;

    /**
     * Set from the item's data components or from saved data, and read through strength().
     */
    private PickaxeRunes runes = PickaxeRunes.EMPTY;
    /**
     * Launches left before the next draw; drawWind adds to it and launch takes one away unless the
     * thrift roll spares it.
     */
    private int charges;
    /**
     * True while something is ripe but no charge is left and no jar in reach holds air; it is
     * synced so the client slows the vanes.
     */
    private boolean becalmed;
    /**
     * Whirls in flight, in launch order; their targets count as claimed, so findRipe skips them.
     */
    private final List<Pending> pending = new ArrayList<>();
    /**
     * Ticks until the next search, counted down each server tick; it is not saved, so it starts at
     * 0 and a loaded reaper searches on its first tick.
     */
    private int wait;
    /** Consecutive searches that found nothing; backs off the search interval (see {@link #MAX_SLEEP}). */
    private int idle;

    /** The jar wind was last drawn from, and when. */
    private @Nullable BlockPos drewFrom;
    /**
     * Set far in the past so that drawing() reports nothing before the first real draw.
     */
    private long drewAt = -1000L;

    /**
     * A whirl as the client saw it launch, kept for rendering. The column holds the block states
     * above the target, read when the launch arrived, so they can still be drawn once lifted.
     */
    public record Shown(BlockPos target, WhirlKind kind, long start, int travel, List<BlockState> column) {
        /**
         * Unlike Pending's absolute game times, these are ticks counted from start.
         */
        public int arrive() {
            return travel;
        }

        /**
         * clientTick drops the entry 12 ticks after this point.
         */
        public int done() {
            return travel + kind.work();
        }
    }

    /**
     * Client-side only: filled by show, pruned by clientTick, never saved.
     */
    public final List<Shown> shown = new ArrayList<>();

    /**
     * arrive and done are absolute game times; lifted turns true once, when a lifting kind reaches
     * its target, and taken then holds the block states it removed.
     */
    public record Pending(BlockPos target, WhirlKind kind, long arrive, long done, boolean lifted,
                          List<BlockState> taken) {

        /**
         * The kind is stored by its ordinal, so saved whirls depend on WhirlKind's order; lifted
         * and taken fall back to false and empty when absent.
         */
        public static final Codec<Pending> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("target").forGetter(Pending::target),
                Codec.INT.xmap(WhirlKind::byIndex, Enum::ordinal).fieldOf("kind").forGetter(Pending::kind),
                Codec.LONG.fieldOf("arrive").forGetter(Pending::arrive),
                Codec.LONG.fieldOf("done").forGetter(Pending::done),
                Codec.BOOL.optionalFieldOf("lifted", false).forGetter(Pending::lifted),
                BlockState.CODEC.listOf().optionalFieldOf("taken", List.of()).forGetter(Pending::taken)
        ).apply(i, Pending::new));
    }

    /** Vane angle, in degrees. */
    public float vanes;
    /**
     * Angle from the previous tick; clientTick shifts it by 360 together with vanes, so the gap
     * between the two is kept.
     */
    public float vanesBefore;
    /**
     * Degrees added per tick, eased towards a target speed in clientTick.
     */
    private float vaneSpeed;

    public WhirlReaperBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WHIRL_REAPER.get(), pos, state);
    }

    public PickaxeRunes runes() {
        return runes;
    }

    // ── the runes that matter here, as numbers ─────────────────

    public int radius() {
        // Horizontal reach of findRipe, in blocks each way, derived from the SHIFT rune's
        // strength.
        return ReaperRune.radius(runes.strength(ReaperRune.SHIFT.rune()));
    }

    /**
     * Base ticks between launches, from the MOTOR rune's strength; the idle back-off in serverTick
     * also builds on it.
     */
    public int interval() {
        return ReaperRune.interval(runes.strength(ReaperRune.MOTOR.rune()));
    }

    /** @return the whirls that can still be launched before more wind must be drawn */
    public int charges() {
        return charges;
    }

    public boolean becalmed() {
        return becalmed;
    }

    public List<Pending> pending() {
        return pending;
    }

    /** The jar wind is being drawn from right now, if any. */
    public @Nullable BlockPos drawing() {
        // Inclusive window: a draw at tick 100 is reported through tick 150 and gives null from
        // 151; it is also null outside a level.
        return level != null && drewFrom != null && level.getGameTime() - drewAt <= STREAM_TICKS
                ? drewFrom
                : null;
    }

    /** The game time of the last draw of wind. */
    public long drewAt() {
        return drewAt;
    }

    /** The crystal's position atop a reaper at {@code pos}. */
    public static Vec3 crystal(BlockPos pos) {
        // Used as the origin of launch sounds and as the spawn point of experience orbs.
        return Vec3.atLowerCornerOf(pos).add(0.5, 0.90625, 0.5);
    }

    /** Shortens the current wait so that an upgrade or a charge is noticed soon. */
    public void wake() {
        // Never lengthens a shorter wait; resetting idle makes the next empty search start the
        // back-off over.
        wait = Math.min(wait, 2);
        idle = 0;
    }

    private void changed() {
        // Besides marking the entity for saving, a server-side call sends a block update so
        // clients receive the new update tag.
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ── watching ───────────────────────────────────────────────

    public static void serverTick(Level level, BlockPos pos, BlockState state, WhirlReaperBlockEntity rune) {
        // The cast throws on a client level, so this must only run on the server.
        var server = (ServerLevel) level;
        // Runs before the wait check, so arrivals and harvests land on their exact tick even while
        // searching sleeps.
        rune.advance(server);

        // A search happens once wait reaches 0 or below.
        if (--rune.wait > 0) {
            return;
        }

        var took = rune.interval();
        if (rune.pending.size() >= MAX_WHIRLS) {
            rune.wait = took;
            return;
        }

        var target = rune.findRipe(server);
        if (target == null) {
            // nothing ripe: back off exponentially, capped at MAX_SLEEP
            rune.idle = Math.min(rune.idle + 1, 3);
            rune.wait = Math.min(MAX_SLEEP, took << rune.idle);
            rune.setBecalmed(false);
            return;
        }
        rune.idle = 0;

        // something is ripe but no charge is left: draw wind, or wait for some
        if (rune.charges <= 0 && !rune.drawWind(server)) {
            rune.setBecalmed(true);
            rune.wait = 40;
            return;
        }
        rune.setBecalmed(false);

        // launch rechecks the target and may add nothing, yet the full interval is still waited.
        rune.launch(server, target);
        rune.wait = took;
    }

    /** Lift finished travels, harvest finished works. */
    private void advance(ServerLevel level) {
        if (pending.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        boolean dirty = false;

        // remove(i--) keeps the index on the entry that slid into the freed slot, so none is
        // skipped.
        for (int i = 0; i < pending.size(); i++) {
            var p = pending.get(i);

            // Records are immutable, so the lifted state is stored by replacing the entry; a kind
            // whose work has already ended can be lifted and harvested in the same tick.
            if (p.kind().lifts() && !p.lifted() && now >= p.arrive()) {
                var taken = Reaping.lift(level, p.target(), p.kind());
                p = new Pending(p.target(), p.kind(), p.arrive(), p.done(), true, taken);
                pending.set(i, p);
                dirty = true;
            }

            if (now >= p.done()) {
                // Uses the lifted copy of p, so taken holds what was removed on arrival.
                harvest(level, p);
                pending.remove(i--);
                dirty = true;
            }
        }

        if (dirty) {
            // Only marked for saving: pending is not part of the update tag, so clients need no
            // block update here.
            setChanged();
        }
    }

    /** Reaps a finished whirl's target and applies the harvest runes. */
    private void harvest(ServerLevel level, Pending p) {
        BlockPos at = p.target();
        boolean took;

        if (p.kind() == WhirlKind.CROP) {
            // Crops are reaped where they stand, while other kinds drop the states captured when
            // lifted; both routes pass the drops through enrich before they land.
            took = Reaping.reapCrop(level, at, drops -> enrich(level, at, drops));
        } else {
            Reaping.drop(level, at, p.kind(), p.taken(), worldPosition,
                    drops -> enrich(level, at, drops));
            // An empty taken list means nothing was lifted, so there is no sound and no
            // after-effects.
            took = !p.taken().isEmpty();
        }

        if (took) {
            var pos = Vec3.atCenterOf(at);
            level.playSound(null, pos.x, pos.y, pos.z, ModSounds.WHIRL_REAP.get(), SoundSource.BLOCKS, 0.5f,
                    0.9f + level.getRandom().nextFloat() * 0.2f);
            afterHarvest(level, at);
        }
    }

    private int strength(ReaperRune rune) {
        return runes.strength(rune.rune());
    }

    // ── the extra yield ────────────────────────────────────────

    /** Extra drops, gated behind the pollen and photosynthesis runes. */
    void enrich(ServerLevel level, BlockPos at, List<ItemStack> drops) {
        var random = level.getRandom();
        var center = Vec3.atCenterOf(at);
        // The first non-empty drop is treated as the produce; if every drop is empty, no extra
        // yield is added.
        var produce = drops.stream().filter(d -> !d.isEmpty()).findFirst().orElse(ItemStack.EMPTY);
        if (produce.isEmpty()) {
            return;
        }

        int pollen = strength(ReaperRune.POLLEN);
        if (pollen > 0 && random.nextFloat() < HolderRune.at(ReaperRune.MORE, pollen)) {
            // nextInt(2) gives 0 or 1, so one or two extra copies of the produce are added.
            drops.add(produce.copyWithCount(1 + random.nextInt(2)));
            ToolEffects.puff(level, center, ReaperRune.POLLEN.rune(), 6, 0.3);
        }

        int light = strength(ReaperRune.PHOTOSYNTHESIS);
        if (light > 0 && random.nextFloat() < HolderRune.at(ReaperRune.GOLDEN, light)) {
            // Adds a single golden item chosen from the drops by golden().
            drops.add(new ItemStack(golden(drops)));
            ToolEffects.puff(level, center, ReaperRune.PHOTOSYNTHESIS.rune(), 14, 0.4);
            level.sendParticles(ModParticles.glint(0xFFD27A), center.x, center.y, center.z,
                    10, 0.3, 0.3, 0.3, 0.05);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.AMETHYST_CLUSTER_PLACE,
                    SoundSource.BLOCKS, 0.6f, 0.7f);
        }
    }

    static Item golden(List<ItemStack> drops) {
        // The first carrot or melon slice in list order decides; drops of a potato then a carrot
        // give a golden carrot, and anything else gives a golden apple.
        for (var drop : drops) {
            if (drop.is(Items.CARROT)) {
                return Items.GOLDEN_CARROT;
            }
            if (drop.is(Items.MELON_SLICE)) {
                return Items.GLISTERING_MELON_SLICE;
            }
        }
        return Items.GOLDEN_APPLE;
    }

    // ── after the harvest ──────────────────────────────────────

    /** Rune effects on the harvested spot and its surroundings. */
    void afterHarvest(ServerLevel level, BlockPos at) {
        var random = level.getRandom();

        int fertility = strength(ReaperRune.FERTILITY);
        // Reads the spot after harvest, so it acts on whatever now stands there.
        var planted = level.getBlockState(at);
        if (fertility > 0
                && planted.getBlock() instanceof BonemealableBlock growable
                && growable.isValidBonemealTarget(level, at, planted, BonemealSource.MOB)
                && random.nextFloat() < HolderRune.at(ReaperRune.BONEMEAL, fertility)) {
            growable.performBonemeal(level, random, at, planted, BonemealSource.MOB);
            level.levelEvent(LevelEvent.PARTICLES_PLANT_GROWTH, at, 15);
            ToolEffects.puff(level, Vec3.atCenterOf(at), ReaperRune.FERTILITY.rune(), 6, 0.3);
        }

        int spring = strength(ReaperRune.SPRING);
        if (spring > 0) {
            // The box spans 3 × 3 blocks, from one level below the spot up to its own level.
            for (var near : BlockPos.betweenClosed(at.offset(-1, -1, -1), at.offset(1, 0, 1))) {
                var ground = level.getBlockState(near);
                if (ground.getBlock() instanceof FarmlandBlock
                        && ground.getValue(FarmlandBlock.MOISTURE) < FarmlandBlock.MAX_MOISTURE) {
                    // Farmland is filled to full moisture without a roll; because of the else,
                    // full farmland falls through to the random-tick test.
                    level.setBlock(near, ground.setValue(FarmlandBlock.MOISTURE, FarmlandBlock.MAX_MOISTURE),
                            Block.UPDATE_CLIENTS);
                } else if (near.getY() == at.getY() && !near.equals(at) && ground.isRandomlyTicking()
                        && random.nextFloat() < HolderRune.at(ReaperRune.QUICKEN, spring)) {
                    // betweenClosed reuses one mutable position, so a fixed copy is handed to
                    // randomTick.
                    ground.randomTick(level, near.immutable(), random);
                }
            }
            // The water particles appear whenever the rune is present, even if nothing changed.
            level.sendParticles(ModParticles.drop(0xA6DCF6), at.getX() + 0.5, at.getY() + 0.2, at.getZ() + 0.5,
                    10, 0.6, 0.1, 0.6, 0.1);
        }

        int radiance = strength(ReaperRune.RADIANCE);
        if (radiance > 0 && random.nextFloat() < HolderRune.at(ReaperRune.EXPERIENCE, radiance)) {
            ExperienceOrb.award(level, crystal(worldPosition), 1);
        }
    }

    // ── watching ───────────────────────────────────────────────

    /** The unclaimed ripe target nearest the reaper, or {@code null} if nothing within reach is ripe. */
    @Nullable BlockPos findRipe(ServerLevel level) {
        // Scans (2r+1)² columns over 7 levels; at radius 4 that is 9 × 9 × 7 = 567 positions, less
        // the reaper's own, and unloaded ones are skipped.
        int radius = radius();
        var at = new BlockPos.MutableBlockPos();
        List<BlockPos> ripe = new ArrayList<>();

        for (int y = -DOWN; y <= UP; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    at.setWithOffset(worldPosition, x, y, z);
                    if ((x == 0 && z == 0 && y == 0) || !level.isLoaded(at)) {
                        continue;
                    }
                    var state = level.getBlockState(at);
                    if (Reaping.ripe(level, at, state) != null && !claimed(at)) {
                        // at is reused for every position, so a fixed copy is kept.
                        ripe.add(at.immutable());
                    }
                }
            }
        }

        // nearest first, ties broken by position
        return ripe.stream()
                .min(Comparator.comparingDouble((BlockPos p) -> p.distSqr(worldPosition))
                        .thenComparingLong(BlockPos::asLong))
                .orElse(null);
    }

    private boolean claimed(BlockPos target) {
        // A target already in flight is left to that whirl, so two whirls never chase the same
        // block.
        for (var p : pending) {
            if (p.target().equals(target)) {
                return true;
            }
        }
        return false;
    }

    // ── the wind ───────────────────────────────────────────────

    /** Draw fresh charges from the first jar in reach that holds air essence. */
    private boolean drawWind(ServerLevel level) {
        // Jars are tried in the order JarReach gives; the first holding any air is used, and a jar
        // with 3 units gives 3 × 4 = 12 charges.
        for (var jar : JarReach.around(level, worldPosition)) {
            int taken = Math.min(DRAW_MB, jar.tank().contents().get(Essence.AIR));
            if (taken <= 0) {
                continue;
            }
            jar.tank().remove(EssenceMix.pure(Essence.AIR, taken));
            jar.setChanged();

            charges += taken * WHIRLS_PER_MB;

            // Recording the jar and tick is what lets drawing() report this jar for the next
            // STREAM_TICKS ticks.
            drewFrom = jar.getBlockPos();
            drewAt = level.getGameTime();
            var mouth = JarReach.mouth(drewFrom);
            level.playSound(null, mouth.x, mouth.y, mouth.z, ModSounds.ESSENCE_DRAW.get(), SoundSource.BLOCKS,
                    0.35f, 1.2f);
            changed();
            return true;
        }
        return false;
    }

    private void setBecalmed(boolean value) {
        // Sends an update only when the flag flips, so the 40-tick retries while becalmed do not
        // each trigger one.
        if (becalmed != value) {
            becalmed = value;
            changed();
        }
    }

    // ── the launch ─────────────────────────────────────────────

    /** Send a whirl to harvest {@code target}. */
    private void launch(ServerLevel level, BlockPos target) {
        // The kind is found again here, so a target that stopped being ripe since the search is
        // skipped without costing a charge.
        var took = level.getBlockState(target);
        var kind = Reaping.ripe(level, target, took);
        if (kind == null) {
            return;
        }

        int dam = strength(ReaperRune.DAM);
        // Without the DAM rune every launch costs a charge; with it, a roll below the THRIFT
        // chance spares the charge.
        if (dam == 0 || level.getRandom().nextFloat() >= HolderRune.at(ReaperRune.THRIFT, dam)) {
            charges--;
        }

        int travel = travelTicks(worldPosition, target);
        long now = level.getGameTime();
        // Arrival and completion are stored as absolute game times so they survive saving.
        pending.add(new Pending(target.immutable(), kind, now + travel, now + travel + kind.work(),
                false, List.of()));
        changed();

        var origin = crystal(worldPosition);
        level.playSound(null, origin.x, origin.y, origin.z, ModSounds.WHIRL_LAUNCH.get(), SoundSource.BLOCKS,
                0.4f, 0.9f + level.getRandom().nextFloat() * 0.2f);

        // Only the travel time is sent; the client counts it from its own game time in show.
        var launched = new WhirlPayload(worldPosition, target.immutable(), kind, travel);
        for (var p : level.getChunkSource().chunkMap.getPlayers(ChunkPos.containing(worldPosition), false)) {
            ModNetwork.sendToPlayer(p, launched);
        }
    }

    /** How long a whirl takes to reach {@code target}. */
    public static int travelTicks(BlockPos reaper, BlockPos target) {
        // A target 3 blocks away gives 3 × 2.2 = 6.6, rounded up to 7, for 8 + 7 = 15 ticks.
        return 8 + Mth.ceil(Math.sqrt(reaper.distSqr(target)) * 2.2);
    }

    // ── being dismantled ───────────────────────────────────────

    /**
     * Drop what lifted whirls are still carrying. A lifted block is already gone from the world,
     * so without this it would be lost when the reaper is removed.
     */
    public void dropPending(ServerLevel level) {
        for (var p : pending) {
            if (p.lifted()) {
                // Whirls not yet lifted are simply forgotten, since their targets are still
                // standing.
                Reaping.drop(level, p.target(), p.kind(), p.taken(), worldPosition);
            }
        }
        // Clearing prevents a second call from dropping the same blocks again.
        pending.clear();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel server) {
            dropPending(server);
        }
    }

    // ── the client ─────────────────────────────────────────────

    /** Records a launched whirl on the client, for rendering. */
    public void show(WhirlPayload launched, long now) {
        // Capture the blocks the whirl will carry while they are still in the client's world.
        List<BlockState> column = new ArrayList<>();
        // Crop whirls carry nothing; a gourd whirl carries its base block, and other kinds carry
        // the blocks above the base.
        if (level != null && launched.kind() != WhirlKind.CROP) {
            BlockState base = level.getBlockState(launched.target());
            if (launched.kind() == WhirlKind.GOURD) {
                column.add(base);
            } else {
                int height = Reaping.height(level, launched.target(), base);
                // Starts at 1 and stops below height, so a height of 3 captures the blocks one and
                // two above the target.
                for (int dy = 1; dy < height; dy++) {
                    column.add(level.getBlockState(launched.target().above(dy)));
                }
            }
        }
        // start is the client's game time, and arrive and done count from it.
        shown.add(new Shown(launched.target(), launched.kind(), now, launched.travel(), column));
    }

    /** Client tick: spins the vanes and spawns the whirl particles via {@link WhirlTimeline}. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, WhirlReaperBlockEntity rune) {
        long now = level.getGameTime();
        // forget whirls a little after they finish
        rune.shown.removeIf(s -> now - s.start() > s.done() + 12);

        // Target speeds are 0.4, 2.5 and 16 degrees per tick; each tick closes 6% of the gap, so
        // going from 2.5 to 16 first adds 0.81.
        float aimed = rune.becalmed ? 0.4f : rune.shown.isEmpty() ? 2.5f : 16f;
        rune.vaneSpeed += (aimed - rune.vaneSpeed) * 0.06f;
        rune.vanesBefore = rune.vanes;
        rune.vanes += rune.vaneSpeed;

        // Wrapping keeps the angle small, and shifting both values keeps the per-tick difference
        // intact.
        if (rune.vanes > 360f) {
            rune.vanes -= 360f;
            rune.vanesBefore -= 360f;
        }

        WhirlTimeline.particles(level, rune, now);
    }

    // ── storing ────────────────────────────────────────────────

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Runes come from the placed item's components and fall back to EMPTY when absent.
        runes = components.getOrDefault(ModDataComponents.REAPER_RUNES.get(), PickaxeRunes.EMPTY);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Empty runes are not written, so the item does not gain an empty component.
        if (!runes.isEmpty()) {
            components.set(ModDataComponents.REAPER_RUNES.get(), runes);
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Runes travel as an item component, so the raw saved key is removed and not kept twice.
        output.discard("runes");
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Every key has a default, so data from a fresh or partial save still loads.
        runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
        charges = input.getIntOr("charges", 0);
        becalmed = input.getBooleanOr("becalmed", false);
        // Cleared first so a reload replaces the list and does not append to it.
        pending.clear();
        input.read("pending", Pending.CODEC.listOf()).ifPresent(pending::addAll);
        drewFrom = input.read("drew_from", BlockPos.CODEC).orElse(null);
        drewAt = input.getLongOr("drew_at", -1000L);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!runes.isEmpty()) {
            output.store("runes", PickaxeRunes.CODEC, runes);
        }
        output.putInt("charges", charges);
        output.putBoolean("becalmed", becalmed);
        if (!pending.isEmpty()) {
            // A snapshot copy is stored, separate from the live list.
            output.store("pending", Pending.CODEC.listOf(), List.copyOf(pending));
        }
        // drew_at is only written alongside drew_from; on load it defaults to -1000.
        if (drewFrom != null) {
            output.store("drew_from", BlockPos.CODEC, drewFrom);
            output.putLong("drew_at", drewAt);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients learn of whirls from launch payloads, so the pending list is kept out of the
        // synced data.
        var tag = saveCustomOnly(registries);
        tag.remove("pending");
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the update tag built above.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
