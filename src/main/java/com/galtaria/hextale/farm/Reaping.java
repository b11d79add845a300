package com.galtaria.hextale.farm;

import com.galtaria.hextale.block.WhirlReaperBlockEntity;
import com.galtaria.hextale.registry.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * What the whirl reaper counts as ripe, and how a whirl takes it.
 *
 * <ul>
 *   <li>{@link WhirlKind#CROP}: a crop at its last age. It is cut back to a seedling where it
 *       stands and its loot lies where it grew.</li>
 *   <li>{@link WhirlKind#GOURD}: a block an attached stem points at. The whirl lifts it out on
 *       arrival and breaks it where it lay once the work is done; the stem stays.</li>
 *   <li>{@link WhirlKind#STALK}: the bottom of a cane or cactus column with at least one more of
 *       it on top. Everything above the root is lifted; the root stays to grow again.</li>
 * </ul>
 *
 * The {@code hextale:whirl_crops}, {@code whirl_gourds} and {@code whirl_stalks} tags add blocks to
 * a kind; the vanilla crops, stems, sugar cane and cactus count without them.
 */
public final class Reaping {

    private Reaping() {}

    /** The kind of harvest {@code state} at {@code at} is ready for, or null when it is not ripe. */
    public static @Nullable WhirlKind ripe(Level level, BlockPos at, BlockState state) {
        // Checked in kind order, so a block in several tags is taken as the first kind it fits.
        if (grown(level, at, state)) {
            return WhirlKind.CROP;
        }
        if (gourd(level, at, state)) {
            return WhirlKind.GOURD;
        }
        // Only the root of a column is a target, and only once something stands on it.
        if (stalk(state) && !level.getBlockState(at.below()).is(state.getBlock())
                && level.getBlockState(at.above()).is(state.getBlock())) {
            return WhirlKind.STALK;
        }
        return null;
    }

    private static boolean grown(Level level, BlockPos at, BlockState state) {
        if (state.getBlock() instanceof CropBlock crop) {
            return crop.isMaxAge(state);
        }
        // Other crops named by the tag are grown once bonemeal has nothing left to do for them.
        return state.is(ModTags.WHIRL_CROPS) && state.getBlock() instanceof BonemealableBlock plant
                && !plant.isValidBonemealTarget(level, at, state, BonemealSource.MOB);
    }

    private static boolean gourd(Level level, BlockPos at, BlockState state) {
        if (state.isAir()) {
            return false;
        }
        if (state.is(ModTags.WHIRL_GOURDS)) {
            return true;
        }
        // A stem only bends toward the fruit it grew, so whatever it points at is that fruit.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockState stem = level.getBlockState(at.relative(side));
            if (stem.getBlock() instanceof AttachedStemBlock
                    && stem.getValue(AttachedStemBlock.FACING) == side.getOpposite()) {
                return true;
            }
        }
        return false;
    }

    private static boolean stalk(BlockState state) {
        return state.is(ModTags.WHIRL_STALKS) || state.is(Blocks.SUGAR_CANE) || state.is(Blocks.CACTUS);
    }

    /** How many blocks like {@code base} stand in a column from {@code target} up, the base included. */
    public static int height(Level level, BlockPos target, BlockState base) {
        // Air is no column: a target already cleared shows nothing to carry.
        if (base.isAir()) {
            return 0;
        }
        int height = 0;
        while (level.getBlockState(target.above(height)).is(base.getBlock())) {
            height++;
        }
        return height;
    }

    /**
     * Takes a lifting whirl's blocks out of the world, without drops, and returns their states:
     * the gourd itself, or every block of the column above its root. Nothing is taken when the
     * target is no longer ripe for this kind.
     */
    public static List<BlockState> lift(ServerLevel level, BlockPos target, WhirlKind kind) {
        BlockState base = level.getBlockState(target);
        if (ripe(level, target, base) != kind) {
            return List.of();
        }
        List<BlockState> taken = new ArrayList<>();
        switch (kind) {
            case GOURD -> {
                taken.add(base);
                level.removeBlock(target, false);
            }
            case STALK -> {
                int height = height(level, target, base);
                // Listed bottom up, as the client shows the column.
                for (int dy = 1; dy < height; dy++) {
                    taken.add(level.getBlockState(target.above(dy)));
                }
                // Removed top down, so no block is ever left on nothing to break by itself.
                for (int dy = height - 1; dy >= 1; dy--) {
                    level.removeBlock(target.above(dy), false);
                }
            }
            case CROP -> {
                // Crops are cut in place by reapCrop; nothing is carried.
            }
        }
        return taken;
    }

    /**
     * Cuts a grown crop back to its first age and lays its loot where it grew, after
     * {@code enrich} has had its say on the list. False when the crop is no longer grown.
     */
    public static boolean reapCrop(ServerLevel level, BlockPos at, Consumer<List<ItemStack>> enrich) {
        BlockState state = level.getBlockState(at);
        if (ripe(level, at, state) != WhirlKind.CROP) {
            return false;
        }
        List<ItemStack> drops = new ArrayList<>(
                Block.getDrops(state, level, at, level.getBlockEntity(at), null, ItemStack.EMPTY));
        enrich.accept(drops);
        // Cut, not pulled: the plant stays rooted and grows again.
        BlockState seedling = state.getBlock() instanceof CropBlock crop
                ? crop.getStateForAge(0)
                : state.getBlock().defaultBlockState();
        level.setBlock(at, seedling, Block.UPDATE_ALL);
        for (ItemStack drop : drops) {
            Block.popResource(level, at, drop);
        }
        return true;
    }

    /**
     * Breaks what a lifting whirl carried into its loot, where it was taken: the gourd's own spot,
     * or just above the cane's root. Should that spot have been built over in the meantime, the
     * whirl brings the harvest home to the {@code reaper}'s crystal instead.
     */
    public static void drop(ServerLevel level, BlockPos at, WhirlKind kind, List<BlockState> taken, BlockPos reaper,
                            Consumer<List<ItemStack>> enrich) {
        if (taken.isEmpty()) {
            return;
        }
        List<ItemStack> drops = new ArrayList<>();
        for (BlockState state : taken) {
            drops.addAll(Block.getDrops(state, level, at, null, null, ItemStack.EMPTY));
        }
        enrich.accept(drops);

        BlockPos spot = kind == WhirlKind.STALK ? at.above() : at;
        if (level.getBlockState(spot).canBeReplaced()) {
            for (ItemStack drop : drops) {
                Block.popResource(level, spot, drop);
            }
        } else {
            Vec3 home = WhirlReaperBlockEntity.crystal(reaper);
            for (ItemStack drop : drops) {
                Containers.dropItemStack(level, home.x, home.y, home.z, drop);
            }
        }
    }

    /** {@link #drop(ServerLevel, BlockPos, WhirlKind, List, BlockPos, Consumer)} with no extra yield. */
    public static void drop(ServerLevel level, BlockPos at, WhirlKind kind, List<BlockState> taken, BlockPos reaper) {
        drop(level, at, kind, taken, reaper, drops -> {});
    }
}
