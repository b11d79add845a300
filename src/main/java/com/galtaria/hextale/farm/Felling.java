package com.galtaria.hextale.farm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Trees for the hex sawmill: telling a grown tree from a pile of logs, taking it down, and putting
 * saplings back where it stood.
 *
 * <p>A tree is a lump of wood rising from a log that stands on dirt, crowned by natural leaves.
 * Leaves a player placed are persistent and never count, so a log tower dressed in placed leaves is
 * a building and stays standing.
 */
public final class Felling {
    /** Fewer natural leaves than this touching the wood, and it is no tree. */
    private static final int MIN_LEAVES = 4;
    /** More wood than this in one lump is a building, however leafy. */
    private static final int MAX_LOGS = 256;
    private static final int MAX_LEAVES = 600;
    /** How far through leaves the crown reaches from the wood; leaves farther out would decay anyway. */
    private static final int LEAF_REACH = 6;

    private Felling() {}

    /**
     * One tree as found: the foot it was found from, the trunk logs standing on dirt, all of its
     * wood (the foot included) and its crown of natural leaves.
     */
    public record Tree(BlockPos foot, List<BlockPos> feet, List<BlockPos> logs, List<BlockPos> leaves) {
        /** The highest y of any of its blocks; the foot's own y for a bare trunk. */
        public int top() {
            int top = foot.getY();
            for (BlockPos log : logs) {
                top = Math.max(top, log.getY());
            }
            for (BlockPos leaf : leaves) {
                top = Math.max(top, leaf.getY());
            }
            return top;
        }
    }

    /** A log standing on dirt is where a tree grew. */
    public static boolean isFoot(Level level, BlockPos at, BlockState state) {
        return state.is(BlockTags.LOGS) && level.getBlockState(at.below()).is(BlockTags.DIRT);
    }

    private static boolean natural(BlockState state) {
        // Only leaves that have the PERSISTENT property, set to false, grew there.
        return state.is(BlockTags.LEAVES)
                && state.hasProperty(LeavesBlock.PERSISTENT)
                && !state.getValue(LeavesBlock.PERSISTENT);
    }

    /** The tree rising from {@code foot}, or null when what stands there is not a grown tree. */
    public static @Nullable Tree find(Level level, BlockPos foot) {
        if (!isFoot(level, foot, level.getBlockState(foot))) {
            return null;
        }
        BlockPos root = foot.immutable();

        // The wood: every log joined to the foot, edges and corners included, never below it.
        List<BlockPos> logs = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        logs.add(root);
        seen.add(root);
        queue.add(root);
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            for (BlockPos next : BlockPos.betweenClosed(at.offset(-1, -1, -1), at.offset(1, 1, 1))) {
                // betweenClosed hands out one reused mutable position.
                BlockPos pos = next.immutable();
                if (pos.getY() < root.getY() || !seen.add(pos) || !level.getBlockState(pos).is(BlockTags.LOGS)) {
                    continue;
                }
                if (logs.size() >= MAX_LOGS) {
                    return null;
                }
                logs.add(pos);
                queue.add(pos);
            }
        }

        // The crown starts at the natural leaves touching the wood...
        List<BlockPos> leaves = new ArrayList<>();
        Set<BlockPos> leafSeen = new HashSet<>();
        for (BlockPos log : logs) {
            for (Direction side : Direction.values()) {
                BlockPos pos = log.relative(side);
                if (leafSeen.add(pos) && natural(level.getBlockState(pos))) {
                    leaves.add(pos);
                }
            }
        }
        if (leaves.size() < MIN_LEAVES) {
            return null;
        }
        // ...and spreads through natural leaves, one step at a time, as far as leaves live from wood.
        List<BlockPos> layer = new ArrayList<>(leaves);
        for (int depth = 1; depth < LEAF_REACH && !layer.isEmpty(); depth++) {
            List<BlockPos> next = new ArrayList<>();
            for (BlockPos at : layer) {
                for (Direction side : Direction.values()) {
                    BlockPos pos = at.relative(side);
                    if (leaves.size() < MAX_LEAVES && leafSeen.add(pos) && natural(level.getBlockState(pos))) {
                        leaves.add(pos);
                        next.add(pos);
                    }
                }
            }
            layer = next;
        }

        // Every trunk log on dirt is a foot to plant again: one for a thin tree, four for a 2×2.
        List<BlockPos> feet = new ArrayList<>();
        for (BlockPos log : logs) {
            if (isFoot(level, log, level.getBlockState(log))) {
                feet.add(log);
            }
        }
        return new Tree(root, List.copyOf(feet), List.copyOf(logs), List.copyOf(leaves));
    }

    /**
     * Takes the tree out of the world and returns what it gives, nothing dropped in the world: each
     * leaf and log rolls its loot with {@code axe} (so Fortune on it reaches the leaves), and each
     * log has a {@code moreLogs} chance of one more of itself. Blocks that are no longer the natural
     * leaves or logs they were when found are left alone.
     */
    public static List<ItemStack> fell(ServerLevel level, Tree tree, ItemStack axe, float moreLogs) {
        List<ItemStack> drops = new ArrayList<>();
        RandomSource random = level.getRandom();
        for (BlockPos leaf : tree.leaves()) {
            BlockState state = level.getBlockState(leaf);
            if (!natural(state)) {
                continue;
            }
            drops.addAll(Block.getDrops(state, level, leaf, level.getBlockEntity(leaf), null, axe));
            level.removeBlock(leaf, false);
        }
        // Top down, like a trunk coming apart.
        List<BlockPos> logs = new ArrayList<>(tree.logs());
        logs.sort((a, b) -> Integer.compare(b.getY(), a.getY()));
        for (BlockPos log : logs) {
            BlockState state = level.getBlockState(log);
            if (!state.is(BlockTags.LOGS)) {
                continue;
            }
            drops.addAll(Block.getDrops(state, level, log, level.getBlockEntity(log), null, axe));
            if (random.nextFloat() < moreLogs) {
                drops.add(new ItemStack(state.getBlock()));
            }
            level.removeBlock(log, false);
        }
        return drops;
    }

    /**
     * Takes down the bee nests and hives hanging on the tree, whole: each comes away as a
     * silk-touched block would, bees and honey kept. A nest that would give nothing is left
     * hanging.
     */
    public static List<ItemStack> takeNests(ServerLevel level, Tree tree) {
        ItemStack silk = new ItemStack(Items.IRON_AXE);
        silk.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH), 1);
        List<ItemStack> nests = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        for (List<BlockPos> part : List.of(tree.logs(), tree.leaves())) {
            for (BlockPos pos : part) {
                for (Direction side : Direction.values()) {
                    BlockPos at = pos.relative(side);
                    BlockState state = level.getBlockState(at);
                    if (!seen.add(at) || !(state.getBlock() instanceof BeehiveBlock)) {
                        continue;
                    }
                    List<ItemStack> whole = Block.getDrops(state, level, at, level.getBlockEntity(at), null, silk);
                    if (whole.isEmpty()) {
                        continue;
                    }
                    nests.addAll(whole);
                    level.removeBlock(at, false);
                }
            }
        }
        return nests;
    }

    /** {@link #replant(ServerLevel, BlockPos, List, List, List)} without keeping the planted spots. */
    public static int replant(ServerLevel level, BlockPos foot, List<BlockPos> feet, List<ItemStack> drops) {
        return replant(level, foot, feet, drops, new ArrayList<>());
    }

    /**
     * Plants a sapling from {@code drops} on each of {@code feet} where one can live, taking it out
     * of the list, and adds the spots to {@code planted}. Returns how many were planted; a puff of
     * green at {@code foot} shows it.
     */
    public static int replant(ServerLevel level, BlockPos foot, List<BlockPos> feet, List<ItemStack> drops,
                              List<BlockPos> planted) {
        int count = 0;
        for (BlockPos at : feet) {
            ItemStack sapling = null;
            for (ItemStack drop : drops) {
                if (!drop.isEmpty() && drop.getItem() instanceof BlockItem item
                        && item.getBlock() instanceof SaplingBlock) {
                    sapling = drop;
                    break;
                }
            }
            if (sapling == null) {
                break;
            }
            BlockState plant = ((BlockItem) sapling.getItem()).getBlock().defaultBlockState();
            if (!level.getBlockState(at).canBeReplaced() || !plant.canSurvive(level, at)) {
                continue;
            }
            level.setBlockAndUpdate(at, plant);
            sapling.shrink(1);
            planted.add(at);
            count++;
        }
        // Used-up stacks leave the list, so what is left to drop is what is left.
        drops.removeIf(ItemStack::isEmpty);
        if (count > 0) {
            level.levelEvent(LevelEvent.PARTICLES_PLANT_GROWTH, foot, 0);
        }
        return count;
    }

    /** Grows a freshly planted sapling into its tree now, as its random ticks would in time. */
    public static void grow(ServerLevel level, BlockPos sapling) {
        // A sapling first ripens from stage 0 to 1; from 1 its grower raises the tree.
        for (int step = 0; step < 2; step++) {
            BlockState state = level.getBlockState(sapling);
            if (!(state.getBlock() instanceof SaplingBlock block)) {
                return;
            }
            block.advanceTree(level, sapling, state, level.getRandom());
        }
    }

    /** Lays the stacks in the world at the foot of the tree. */
    public static void drop(ServerLevel level, BlockPos foot, List<ItemStack> drops) {
        for (ItemStack stack : drops) {
            Block.popResource(level, foot, stack);
        }
    }
}
