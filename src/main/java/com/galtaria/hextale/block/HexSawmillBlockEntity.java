package com.galtaria.hextale.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.farm.Felling;
import com.galtaria.hextale.farm.SawTimeline;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.network.SawPayload;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.runework.HolderRune;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.SawmillRune;
import com.galtaria.hextale.runework.ToolEffects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class HexSawmillBlockEntity extends BlockEntity {

    /** How long the blade takes to cut through the trunk. */
    public static final int SAW_TICKS = 30;
    /** How long the felled tree takes to land. */
    public static final int FALL_TICKS = 26;
    /** How many trees the mill will have sawing at once. */
    public static final int MAX_SAWS = 2;
    /** Wind spent per tree sawn. */
    public static final int MB_PER_TREE = 2;
    /** Most air drawn from one jar at a time. */
    public static final int DRAW_MB = 4;

    /** Reach down for a foot. */
    public static final int DOWN = 3;
    /** Reach up for a foot. */
    public static final int UP = 3;

    /** The longest the mill sleeps between sweeps. */
    public static final int MAX_SLEEP = 200;
    /** How long a jar counts as being drawn from after the last draw. */
    public static final int STREAM_TICKS = 50;

    /** How long feet judged not to be trees are remembered. */
    private static final int FORGET_TICKS = 1200;

    // ── Persisted ──
    private PickaxeRunes runes = PickaxeRunes.EMPTY;
    /** Air drawn up from the jars, waiting on the wheel. */
    private int wind;
    /**
     * Set when a tree was found but no wind could be had. The client slows the blade to a crawl
     * while it is set.
     */
    private boolean becalmed;
    /** Trees being sawn, in launch order. */
    private final List<Pending> pending = new ArrayList<>();

    // ── Runtime ──
    /** Feet that turned out not to be trees; cleared every FORGET_TICKS. */
    private final Set<BlockPos> notTrees = new HashSet<>();
    /**
     * Game time when notTrees is next cleared. It starts at 0, so the first sweep clears it.
     */
    private long forgetAt;
    /** Ticks until the next sweep. */
    private int wait;
    /** Sweeps in a row that found nothing, capped at three. */
    private int idle;
    /** Where the last drop of wind was drawn, for the jars to show it. */
    private @Nullable BlockPos drewFrom;
    /**
     * Starts far in the past, so no jar shows as drawn from at game start.
     */
    private long drewAt = -1000;

    /** Saws a player has been shown, for drawing. Client-side. */
    public final List<Shown> shown = new ArrayList<>();

    /** The sawblade's angle. It spins up toward forty degrees a tick while
     *  sawing, four otherwise, and barely when becalmed. Client-side. */
    public float disc, discBefore;
    private float discSpeed;

    public HexSawmillBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HEX_SAWMILL.get(), pos, state);
    }

    // ─── The record ───

    /** One tree being sawn. */
    public record Pending(BlockPos foot, List<BlockPos> feet,
                          List<BlockPos> logs, List<BlockPos> leaves,
                          /** When the blade bites, and when it lands. */
                          long cut, long done,
                          /** Set the tick it is chopped, so the landing knows
                           *  what it is already worth. */
                          boolean felled, List<ItemStack> drops) {
        /**
         * felled and drops fall back to false and empty when absent from the tag.
         */
        public static final Codec<Pending> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("foot").forGetter(Pending::foot),
                BlockPos.CODEC.listOf().fieldOf("feet").forGetter(Pending::feet),
                BlockPos.CODEC.listOf().fieldOf("logs").forGetter(Pending::logs),
                BlockPos.CODEC.listOf().fieldOf("leaves").forGetter(Pending::leaves),
                Codec.LONG.fieldOf("cut").forGetter(Pending::cut),
                Codec.LONG.fieldOf("done").forGetter(Pending::done),
                Codec.BOOL.optionalFieldOf("felled", false).forGetter(Pending::felled),
                ItemStack.CODEC.listOf().optionalFieldOf("drops", List.of())
                        .forGetter(Pending::drops)
        ).apply(i, Pending::new));

        /**
         * Rebuilds the tree from the stored positions. The world is not searched again.
         */
        Felling.Tree tree() { return new Felling.Tree(foot, feet, logs, leaves); }
    }

    /** A saw a player can see, reduced to what the client draws. */
    public record Shown(BlockPos foot, long start, int travel,
                        List<BlockPos> blocks, List<BlockState> states, Direction away, int top) {
        /** Ticks from launch until the blade cuts. */
        public int cut() { return travel + SAW_TICKS; }
        /** Ticks until the tree is down. */
        public int done() { return cut() + FALL_TICKS; }
    }

    // ─── Accessors ───

    public PickaxeRunes runes() { return runes; }
    public int radius() { return SawmillRune.radius(runes.strength(SawmillRune.SHIFT.rune())); }
    public int interval() { return SawmillRune.interval(runes.strength(SawmillRune.MOTOR.rune())); }
    public int wind() { return wind; }
    public boolean becalmed() { return becalmed; }
    public List<Pending> pending() { return pending; }

    /** The jar the wheel was last drawing from; null once STREAM_TICKS have passed. */
    public @Nullable BlockPos drawing() {
        // 50 is the STREAM_TICKS window.
        return level != null && drewFrom != null && level.getGameTime() - drewAt <= 50 ? drewFrom : null;
    }

    public long drewAt() { return drewAt; }

    /** Centre of the sawblade. */
    public static Vec3 hub(BlockPos mill) { return Vec3.atLowerCornerOf(mill).add(0.5, 0.5, 0.53125); }
    /** Where the crystal sits on top of the mill. */
    public static Vec3 crystal(BlockPos mill) { return Vec3.atLowerCornerOf(mill).add(0.5, 1.09375, 0.53125); }

    /** Cuts the current sleep short so the mill sweeps again soon. */
    public void wake() { wait = Math.min(wait, 2); idle = 0; }

    /**
     * Saves and also pushes the update tag to clients, so becalmed, wind and the drawn jar reach
     * them.
     */
    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ─── Tick ───

    public static void serverTick(Level level, BlockPos pos, BlockState state, HexSawmillBlockEntity mill) {
        ServerLevel sl = (ServerLevel) level;
        // Landing and cutting run every tick, even while asleep, so trees come down on schedule.
        mill.advance(sl);

        /* Sleep between sweeps; a mill that keeps finding nothing sleeps longer. */
        if (--mill.wait > 0) return;
        int interval = mill.interval();

        /* Only look for a new tree while fewer than MAX_SAWS are being sawn. */
        if (mill.pending.size() >= MAX_SAWS) {
            // When full, the mill waits one interval and leaves idle unchanged.
            mill.wait = interval;
            return;
        }
        // notTrees is emptied every FORGET_TICKS, so spots that later grow into trees are found
        // again.
        if (sl.getGameTime() >= mill.forgetAt) {
            mill.notTrees.clear();
            mill.forgetAt = sl.getGameTime() + FORGET_TICKS;
        }

        Felling.Tree tree = mill.findTree(sl);
        if (tree == null) {
            mill.idle = Math.min(mill.idle + 1, 3);
            // The sleep doubles with each empty sweep and is capped at MAX_SLEEP. With interval 20
            // that gives 40, 80, 160, then 160 again, since idle stops at 3. Keeping idle small
            // also keeps the shift small.
            mill.wait = Math.min(MAX_SLEEP, interval << mill.idle);
            // With no tree, the mill is not held becalmed even when out of wind.
            mill.setBecalmed(false);   // nothing to be windless for
            return;
        }
        mill.idle = 0;

        /* Each tree costs wind; without enough, wait becalmed and try again. */
        if (mill.wind < MB_PER_TREE && !mill.drawWind(sl)) {
            mill.setBecalmed(true);
            mill.wait = 40;
            return;
        }
        mill.setBecalmed(false);

        mill.launch(sl, tree);
        mill.wait = interval;
    }

    /** Land what has come down, and cut what is cuttable. */
    private void advance(ServerLevel level) {
        if (pending.isEmpty()) return;
        long now = level.getGameTime();
        boolean dirty = false;
        for (int i = 0; i < pending.size(); i++) {
            Pending saw = pending.get(i);
            /* The blade reaches the trunk: fell it now, land it later. */
            if (!saw.felled() && now >= saw.cut()) {
                List<ItemStack> drops = fellWithRunes(level, saw);
                saw = new Pending(saw.foot(), saw.feet(), saw.logs(), saw.leaves(),
                        saw.cut(), saw.done(), true, drops);
                pending.set(i, saw);
                dirty = true;
                Vec3 at = Vec3.atCenterOf(saw.foot());
                level.playSound(null, at.x, at.y, at.z, ModSounds.SAW_FELL.get(), SoundSource.BLOCKS,
                        0.8f, 0.9f + level.getRandom().nextFloat() * 0.2f);
            }
            if (now < saw.done()) continue;
            land(level, saw);
            // Stepping i back keeps the loop from skipping the entry that shifts into this slot.
            pending.remove(i--);
            dirty = true;
        }
        // This only marks the mill for saving. Pending saws are stripped from the update tag, so a
        // client update would carry nothing new.
        if (dirty) setChanged();
    }

    // ─── Felling with runes ───

    private int strength(SawmillRune rune) { return runes.strength(rune.rune()); }

    private List<ItemStack> fellWithRunes(ServerLevel level, Pending saw) {
        /* An iron axe, with Fortune added by the pollen rune. */
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        int pollen = strength(SawmillRune.POLLEN);
        if (pollen > 0) {
            ItemStack forted = ToolEffects.withFortune(level, axe,
                    HolderRune.at(SawmillRune.LEAF_FORTUNE, pollen));
            // withFortune may return null, in which case the plain axe is used.
            axe = forted != null ? forted : axe;
        }

        /* Blades give extra logs; no blades, no extra. */
        int blades = strength(SawmillRune.BLADES);
        List<ItemStack> drops = new ArrayList<>(
                Felling.fell(level, saw.tree(), axe, blades == 0 ? 0 : HolderRune.at(SawmillRune.MORE_LOGS, blades)));

        // Puffs and sparkles appear two blocks above the foot's centre.
        Vec3 crown = Vec3.atCenterOf(saw.foot()).add(0, 2, 0);

        /* Hush: the nests in the crown are collected too. */
        if (strength(SawmillRune.HUSH) > 0) {
            List<ItemStack> nests = Felling.takeNests(level, saw.tree());
            if (!nests.isEmpty()) {
                drops.addAll(nests);
                ToolEffects.puff(level, crown, SawmillRune.HUSH.rune(), 10, 0.6);
            }
        }

        /* Photosynthesis: a chance of a golden apple. */
        int light = strength(SawmillRune.PHOTOSYNTHESIS);
        if (light > 0 && level.getRandom().nextFloat()
                < HolderRune.at(SawmillRune.GOLDEN, light)) {
            drops.add(new ItemStack(Items.GOLDEN_APPLE));
            ToolEffects.puff(level, crown, SawmillRune.PHOTOSYNTHESIS.rune(), 16, 0.8);
            level.sendParticles(ModParticles.glint(0xFFD27A), crown.x, crown.y, crown.z,
                    12, 0.6, 0.6, 0.6, 0.05);
        }
        return drops;
    }

    /** The tree lands: replant the saplings and drop what it gave. */
    private void land(ServerLevel level, Pending saw) {
        // Copies the stored stacks, so replant and drop work on their own list and leave the
        // record's drops as they were.
        List<ItemStack> drops = new ArrayList<>(saw.drops().stream().map(ItemStack::copy).toList());
        List<BlockPos> planted = new ArrayList<>();
        Felling.replant(level, saw.foot(), saw.feet(), drops, planted);

        /* Growth: a chance to grow the new saplings at once. */
        int growth = strength(SawmillRune.GROWTH);
        if (growth > 0 && level.getRandom().nextFloat() < HolderRune.at(SawmillRune.GROW, growth)) {
            for (BlockPos sapling : planted) Felling.grow(level, sapling);
            if (!planted.isEmpty()) {
                ToolEffects.puff(level, Vec3.atCenterOf(saw.foot()), SawmillRune.GROWTH.rune(), 10, 0.4);
            }
        }
        Felling.drop(level, saw.foot(), drops);
        Vec3 at = Vec3.atCenterOf(saw.foot());
        level.playSound(null, at.x, at.y, at.z, ModSounds.SAW_LAND.get(), SoundSource.BLOCKS,
                0.8f, 0.9f + level.getRandom().nextFloat() * 0.2f);
    }

    // ─── Finding a tree ───

    /** The nearest tree within reach that no saw has claimed. */
    Felling.@Nullable Tree findTree(ServerLevel level) {
        int radius = radius();
        Set<BlockPos> claimed = new HashSet<>();
        // Positions claimed by a pending saw are its logs. A candidate foot that is one of them is
        // skipped.
        for (Pending saw : pending) claimed.addAll(saw.logs());

        /* Collect the candidate feet, then try them nearest first. */
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        List<BlockPos> feet = new ArrayList<>();
        for (int dy = -DOWN; dy <= UP; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The position is reused on every step, so only an immutable copy is kept.
                    at.setWithOffset(worldPosition, dx, dy, dz);
                    if (!level.isLoaded(at)) continue;   // unloaded chunks hold no trees
                    if (claimed.contains(at)) continue;  // already being sawn
                    if (notTrees.contains(at)) continue;
                    if (Felling.isFoot(level, at, level.getBlockState(at))) feet.add(at.immutable());
                }
            }
        }
        // Ties in distance are broken by packed position, so the same foot wins on every sweep.
        feet.sort(Comparator.comparingDouble((BlockPos p) -> p.distSqr(worldPosition))
                .thenComparingLong(BlockPos::asLong));

        for (BlockPos foot : feet) {
            if (claimed.contains(foot)) continue;   // claimed by another saw
            Felling.Tree tree = Felling.find(level, foot);
            if (tree == null) {
                // A failed foot is not retried until notTrees is next cleared at forgetAt.
                notTrees.add(foot);
                continue;
            }
            /* Skip trees that share a log with one already being sawn. */
            if (tree.logs().stream().anyMatch(claimed::contains)) continue;
            return tree;
        }
        return null;
    }

    // ─── Drawing wind ───

    /** Draws air from nearby jars, up to DRAW_MB from each, until there is
     *  enough wind for a tree. */
    private boolean drawWind(ServerLevel level) {
        for (EssenceTankBlockEntity jar : JarReach.around(level, worldPosition)) {
            // At most DRAW_MB comes from each jar. A single draw can leave wind above one tree's
            // cost: from 0, a full draw of 4 gives two trees' worth.
            int take = Math.min(DRAW_MB, jar.tank().contents().get(Essence.AIR));
            if (take <= 0) continue;
            jar.tank().remove(EssenceMix.pure(Essence.AIR, take));
            jar.setChanged();
            wind += take;
            drewFrom = jar.getBlockPos();
            drewAt = level.getGameTime();
            Vec3 mouth = JarReach.mouth(drewFrom);
            level.playSound(null, mouth.x, mouth.y, mouth.z, ModSounds.ESSENCE_DRAW.get(),
                    SoundSource.BLOCKS, 0.35f, 1.2f);
            changed();
            // Stop at the first jar that makes enough, so the other jars are left untouched.
            if (wind >= MB_PER_TREE) return true;
        }
        return wind >= MB_PER_TREE;
    }

    private void setBecalmed(boolean value) {
        if (becalmed != value) {
            becalmed = value;
            changed();
        }
    }

    // ─── Launch ───

    private void launch(ServerLevel level, Felling.Tree tree) {
        /* Thrift: a chance the tree costs no wind. */
        int dam = strength(SawmillRune.DAM);
        // launch is only reached with wind at least MB_PER_TREE, so this subtraction never takes
        // wind below zero. A Thrift roll skips the cost entirely.
        if (dam == 0 || level.getRandom().nextFloat() >= HolderRune.at(SawmillRune.THRIFT, dam)) {
            wind -= MB_PER_TREE;
        }

        int travel = travelTicks(worldPosition, tree.foot());
        long now = level.getGameTime();
        pending.add(new Pending(tree.foot(), tree.feet(), tree.logs(), tree.leaves(),
                now + travel + SAW_TICKS, now + travel + SAW_TICKS + FALL_TICKS, false, List.of()));
        changed();

        Vec3 from = hub(worldPosition);
        level.playSound(null, from.x, from.y, from.z, ModSounds.SAW_LAUNCH.get(), SoundSource.BLOCKS,
                0.5f, 0.9f + level.getRandom().nextFloat() * 0.2f);

        /* Tell the players tracking the mill's chunk to show the saw. */
        SawPayload payload = new SawPayload(worldPosition, tree.foot(), travel);
        // Only players tracking the mill's own chunk are told.
        for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(
                ChunkPos.containing(worldPosition), false)) {
            ModNetwork.sendToPlayer(player, payload);
        }
    }

    /** Ticks the saw takes to reach the tree; grows with distance. */
    public static int travelTicks(BlockPos mill, BlockPos foot) {
        // Example: at distance 5 this is 10 + ceil(9.0) = 19 ticks. At distance 0 it is 10.
        return 10 + Mth.ceil(Math.sqrt(mill.distSqr(foot)) * 1.8);
    }

    /** The horizontal direction from the mill toward the tree. */
    public static Direction away(BlockPos mill, BlockPos foot) {
        int dx = foot.getX() - mill.getX(), dz = foot.getZ() - mill.getZ();
        // A foot straight above or below the mill faces north. When |dx| equals |dz|, east or west
        // wins.
        if (dx == 0 && dz == 0) return Direction.NORTH;
        return Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    // ─── Lifecycle ───

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel sl) {
            /* Felled trees drop what they gave; unfelled ones are simply forgotten. */
            for (Pending saw : pending) {
                // Unfelled trees still stand, so there is nothing to drop for them.
                if (saw.felled()) Felling.drop(sl, saw.foot(), saw.drops());
            }
            pending.clear();
        }
    }

    // ─── Client ───

    /** Start showing a saw the server launched. */
    public void show(SawPayload payload, long now) {
        List<BlockPos> blocks = new ArrayList<>();
        List<net.minecraft.world.level.block.state.BlockState> states = new ArrayList<>();
        int top = payload.foot().getY();
        // The client finds the tree in its own copy of the world. If none is found, the saw is
        // shown with no blocks and its top at the foot.
        Felling.Tree tree = level == null ? null : Felling.find(level, payload.foot());
        if (tree != null) {
            for (BlockPos log : tree.logs()) {
                blocks.add(log); states.add(level.getBlockState(log));
            }
            for (BlockPos leaf : tree.leaves()) {
                blocks.add(leaf); states.add(level.getBlockState(leaf));
            }
            top = tree.top();
        }
        shown.add(new Shown(payload.foot(), now, payload.travel(),
                blocks, states, away(worldPosition, payload.foot()), top));
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, HexSawmillBlockEntity mill) {
        long now = level.getGameTime();
        // A shown saw is kept 10 ticks past its landing.
        mill.shown.removeIf(saw -> now - saw.start() > saw.done() + 10);

        /* The blade spins fast while any shown saw has yet to cut. */
        boolean sawing = mill.shown.stream().anyMatch(saw -> now - saw.start() < saw.cut());
        float target = mill.becalmed ? 0.5f : (sawing ? 40f : 4f);
        // Eases 5% of the gap toward the target speed each tick.
        mill.discSpeed += (target - mill.discSpeed) * 0.05f;
        mill.discBefore = mill.disc;
        mill.disc += mill.discSpeed;
        // Both angles wrap together, so interpolating between them never jumps a full turn.
        if (mill.disc > 360) {
            mill.disc -= 360;
            mill.discBefore -= 360;
        }

        SawTimeline.particles(level, mill, now);
    }

    // ─── NBT ───

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        runes = components.getOrDefault(ModDataComponents.SAWMILL_RUNES.get(), PickaxeRunes.EMPTY);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!runes.isEmpty()) components.set(ModDataComponents.SAWMILL_RUNES.get(), runes);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Runes travel in the item's data component, so they are dropped from the tag.
        output.discard("runes");
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        runes = input.read("runes", PickaxeRunes.CODEC).orElse(PickaxeRunes.EMPTY);
        wind = input.getIntOr("wind", 0);
        becalmed = input.getBooleanOr("becalmed", false);
        pending.clear();
        input.read("pending", Pending.CODEC.listOf()).ifPresent(pending::addAll);
        drewFrom = input.read("drew_from", BlockPos.CODEC).orElse(null);
        drewAt = input.getLongOr("drew_at", -1000L);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Empty runes are not written, and loading falls back to EMPTY.
        if (!runes.isEmpty()) output.store("runes", PickaxeRunes.CODEC, runes);
        output.putInt("wind", wind);
        output.putBoolean("becalmed", becalmed);
        // A snapshot is stored, not the live list.
        if (!pending.isEmpty()) output.store("pending", Pending.CODEC.listOf(), List.copyOf(pending));
        // drew_at is only written alongside drew_from. Without drew_from, loading gives -1000.
        if (drewFrom != null) {
            output.store("drew_from", BlockPos.CODEC, drewFrom);
            output.putLong("drew_at", drewAt);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag holds runes, wind, becalmed and the drawn jar.
        CompoundTag tag = saveCustomOnly(registries);
        /* Pending saws stay on the server; clients learn of them through SawPayload. */
        tag.remove("pending");
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
