package com.galtaria.hextale.world;

import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.TreeFeature;

/**
 * The Magic Tree (see {@link #GROWER}): a trunk that may jog one block sideways, flared roots,
 * three or four rising branches each carrying a leaf ball, a crown canopy on top and leaves
 * weeping from the canopy rims. The blocks are first laid out in a {@link Plan}, then written.
 */
public record MagicTreeFeature() implements Feature {

    public static final MapCodec<MagicTreeFeature> CODEC = MapCodec.unit(MagicTreeFeature::new);

    public static final ResourceKey<Feature> KEY = ResourceKey.create(Registries.FEATURE, Hextale.id("magic_tree"));

    /** Tree grower that always grows this feature. */
    public static final TreeGrower GROWER = new TreeGrower("hextale_magic",
            WeightedList.of(KEY), WeightedList.of(), WeightedList.of(), KEY);

    /** Furthest leaf distance that is propagated. */
    private static final int MAX_LEAF_DISTANCE = 6;

    /** Block flags: neighbour updates and client sync, skipping shape updates. */
    private static final int FLAGS = 19;

    @Override
    public MapCodec<MagicTreeFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        Plan plan = plan(random, origin);

        // The highest leaf can sit height+3 above the origin (a leaf ball on a four-block branch
        // seated two below the top log), so checking height+4 keeps every planned block under
        // getMaxY.
        int topY = origin.getY() + plan.height + 4;
        if (topY >= level.getMaxY()) {
            return false;
        }
        // Every trunk block other than the origin must be free before anything is written.
        for (BlockPos pos : plan.trunk) {
            // Only the trunk is all-or-nothing. Roots, branches and leaves are later written cell
            // by cell wherever free. The origin is always written.
            if (!pos.equals(origin) && !TreeFeature.validTreePos(level, pos)) {
                return false;
            }
        }

        Set<BlockPos> written = new LinkedHashSet<>();
        for (Map.Entry<BlockPos, BlockState> entry : plan.logs.entrySet()) {
            BlockPos pos = entry.getKey();
            // Roots below the origin may also replace dirt.
            boolean descendingRoot = pos.getY() < origin.getY();
            if (pos.equals(origin) || TreeFeature.validTreePos(level, pos)
                    || (descendingRoot && level.getBlockState(pos).is(BlockTags.DIRT))) {
                level.setBlock(pos, entry.getValue(), FLAGS);
                // Only logs actually placed go into written, so leaf distances never count a
                // skipped log.
                written.add(pos);
            }
        }

        Set<BlockPos> leaves = new LinkedHashSet<>();
        for (BlockPos pos : plan.leaves) {
            // Leaf cells taken by a placed log, or not free, are dropped.
            if (!written.contains(pos) && TreeFeature.validTreePos(level, pos)) {
                leaves.add(pos);
            }
        }
        BlockState leafState = ModBlocks.MAGIC_LEAVES.get().defaultBlockState();
        // Leaves that no placed log reaches within MAX_LEAF_DISTANCE steps through this tree's own
        // leaves are missing from the map, so they are never placed.
        for (Map.Entry<BlockPos, Integer> entry : distances(written, leaves).entrySet()) {
            level.setBlock(entry.getKey(),
                    leafState.setValue(LeavesBlock.DISTANCE, entry.getValue()).setValue(LeavesBlock.PERSISTENT, false),
                    FLAGS);
        }
        return true;
    }

    /** Breadth-first leaf distances from the placed logs, over this tree's leaves only. */
    private static Map<BlockPos, Integer> distances(Set<BlockPos> logs, Set<BlockPos> leaves) {
        Map<BlockPos, Integer> distances = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos log : logs) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbour = log.relative(direction);
                // The containsKey test stops a leaf that touches two logs from being queued twice.
                if (leaves.contains(neighbour) && !distances.containsKey(neighbour)) {
                    distances.put(neighbour, 1);
                    queue.add(neighbour);
                }
            }
        }
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            int distance = distances.get(pos);
            // Cells at the limit are kept but not expanded, so no distance exceeds
            // MAX_LEAF_DISTANCE.
            if (distance >= MAX_LEAF_DISTANCE) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                BlockPos neighbour = pos.relative(direction);
                if (leaves.contains(neighbour) && !distances.containsKey(neighbour)) {
                    distances.put(neighbour, distance + 1);
                    queue.add(neighbour);
                }
            }
        }
        return distances;
    }

    /** Lays out the whole tree without touching the world. */
    static Plan plan(RandomSource rng, BlockPos origin) {
        Plan plan = new Plan();
        plan.height = 8 + rng.nextInt(3); // 8..10

        BlockState beam = ModBlocks.MAGIC_LOG.get().defaultBlockState();
        BlockState bark = ModBlocks.MAGIC_WOOD.get().defaultBlockState();

        // Half of the trees jog the trunk one block sideways a little above the base.
        Direction lean = rng.nextBoolean() ? Direction.Plane.HORIZONTAL.getRandomDirection(rng) : null;
        int bend = 2 + rng.nextInt(2);
        BlockPos column = origin;
        // Lays height+1 trunk logs, from the origin up to height blocks above it.
        for (int i = 0; i <= plan.height; i++) {
            // With bend 2, the first three logs stand in the origin column and a bark knot sits
            // beside the third. The trunk then goes on from the knot's column, one block higher.
            if (lean != null && i == bend + 1) {
                BlockPos knot = column.relative(lean);
                plan.wood(knot, bark);
                plan.trunk.add(knot);
                column = knot;
            }
            BlockPos pos = column.atY(origin.getY() + i);
            column = pos;
            plan.wood(pos, beam);
            plan.trunk.add(pos);
        }
        // The top log, in the shifted column when the trunk leans.
        BlockPos crown = column;

        // Flared roots around the base.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (rng.nextFloat() < 0.7f) {
                // Roots hang off the origin column even when the trunk leans.
                BlockPos foot = origin.relative(direction);
                plan.wood(foot, bark);
                if (rng.nextFloat() < 0.3f) {
                    plan.wood(foot.above(), bark);
                }
                if (rng.nextFloat() < 0.5f) {
                    // One block further out and one down: the only planned blocks below the
                    // origin.
                    plan.wood(foot.relative(direction).below(), bark);
                }
            }
        }

        // Branches spread evenly around the trunk with a little jitter, each ending in a leaf ball.
        int limbs = 3 + rng.nextInt(2);
        float firstSide = rng.nextFloat() * Mth.TWO_PI;
        for (int i = 0; i < limbs; i++) {
            // Four limbs sit about 90 degrees apart, each turned up to 0.4 radians either way.
            float side = firstSide + i * Mth.TWO_PI / limbs + (rng.nextFloat() - 0.5f) * 0.8f;
            // Seated on the top column, 2 to 4 blocks under the crown log.
            BlockPos seat = crown.atY(crown.getY() - 2 - rng.nextInt(3));
            BlockPos tip = branch(plan, seat, side, 3 + rng.nextInt(2));
            canopy(plan, rng, tip.above(), 2.2f + rng.nextFloat() * 0.6f, 1.3f);
        }

        canopy(plan, rng, crown.above(), 3.0f, 1.6f);
        // Runs after every canopy, since it reads their leaves and rim flags.
        weep(plan, rng);
        return plan;
    }

    /** A branch rising outward from {@code start} along {@code heading}; returns its tip. */
    private static BlockPos branch(Plan plan, BlockPos start, float heading, int length) {
        BlockPos end = start;
        float px = 0.0f;
        float pz = 0.0f;
        for (int s = 1; s <= length; s++) {
            px += Mth.cos(heading);
            pz += Mth.sin(heading);
            // The rise for steps 1 to 4 is 1, 1, 2, 3.
            int y = (2 * s + 1) / 3; // about two blocks up for every three out
            BlockPos next = start.offset(Math.round(px), y, Math.round(pz));
            // Chained from the previous step, so the branch stays face-connected even when
            // rounding jumps a cell in X and Z at once.
            end = connect(plan, end, next);
        }
        return end;
    }

    /** Lays logs one step at a time from {@code from} to {@code to}: along X first, then Z, then Y. */
    private static BlockPos connect(Plan plan, BlockPos from, BlockPos to) {
        BlockPos pos = from;
        // Each step closes one axis by one, so the loop ends. When from equals to, nothing is
        // laid.
        while (!pos.equals(to)) {
            Direction.Axis axis;
            if (pos.getX() != to.getX()) {
                pos = pos.offset(Integer.signum(to.getX() - pos.getX()), 0, 0);
                axis = Direction.Axis.X;
            } else if (pos.getZ() != to.getZ()) {
                pos = pos.offset(0, 0, Integer.signum(to.getZ() - pos.getZ()));
                axis = Direction.Axis.Z;
            } else {
                pos = pos.offset(0, Integer.signum(to.getY() - pos.getY()), 0);
                axis = Direction.Axis.Y;
            }
            // Cells already holding a log, such as the trunk, keep their state.
            if (!plan.logs.containsKey(pos)) {
                plan.wood(pos, ModBlocks.MAGIC_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis));
            }
        }
        return pos;
    }

    /**
     * An ellipsoid of leaves, flattened below; cells near its edge are kept at random. Cells on the
     * outer ring are marked as rim.
     */
    private static void canopy(Plan plan, RandomSource rng, BlockPos center, float radius, float stout) {
        int r = Mth.ceil(radius);
        int h = Mth.ceil(stout);
        for (int y = -h; y <= h; y++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    // Cells below the centre count 1.4 times their height, so the lower half is
                    // squashed: y -1 weighs like 1.4.
                    float weight = y < 0 ? y * 1.4f : y; // flatten the belly
                    float dist = (float) (x * x + z * z) / (radius * radius)
                            + (weight * weight) / (stout * stout);
                    // Cells inside 0.8 are always kept, and those out to 1.15 are kept 45% of the
                    // time. With radius 3, a cell 3 out on the centre layer scores exactly 1.0.
                    if (dist <= 0.8f || (dist <= 1.15f && rng.nextFloat() < 0.45f)) {
                        BlockPos pos = center.offset(x, y, z);
                        plan.leaves.add(pos);
                        // Rim means squared horizontal distance of at least (radius - 1.3)^2. For
                        // radius 3 that is 2.89, so (2, 0) is rim and (1, 1) is not. Where
                        // canopies overlap, the last one decides.
                        plan.rims.put(pos, x * x + z * z >= (radius - 1.3f) * (radius - 1.3f));
                    }
                }
            }
        }
    }

    /**
     * Rim leaves with nothing below them sometimes drape down, one or two blocks at a time.
     */
    private static void weep(Plan plan, RandomSource rng) {
        // Collected first, because adding to plan.leaves while iterating it would throw
        // ConcurrentModificationException.
        List<BlockPos> rim = new ArrayList<>();
        for (BlockPos pos : plan.leaves) {
            if (plan.rims.getOrDefault(pos, false)
                    && !plan.leaves.contains(pos.below()) && !plan.logs.containsKey(pos.below())) {
                rim.add(pos);
            }
        }
        for (BlockPos pos : rim) {
            if (rng.nextFloat() < 0.35f) {
                int length = 1 + rng.nextInt(2);
                for (int i = 1; i <= length; i++) {
                    // Drapes are not checked against logs here. place() drops any that land on a
                    // written log.
                    plan.leaves.add(pos.below(i));
                }
            }
        }
    }

    /** The planned blocks of one tree. */
    static final class Plan {
        int height;
        final List<BlockPos> trunk = new ArrayList<>();
        /**
         * A LinkedHashMap, so logs are written in planning order. A repeated wood() call changes
         * the state but keeps the first position in that order.
         */
        final Map<BlockPos, BlockState> logs = new LinkedHashMap<>();
        final Set<BlockPos> leaves = new LinkedHashSet<>();
        final Map<BlockPos, Boolean> rims = new HashMap<>();

        void wood(BlockPos pos, BlockState state) {
            logs.put(pos, state);
        }
    }
}
