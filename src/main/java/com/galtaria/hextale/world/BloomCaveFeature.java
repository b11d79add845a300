package com.galtaria.hextale.world;

import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.block.ShimmerbloomBlock;
import com.galtaria.hextale.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Scatters shimmerblooms and shimmer moss through caves inside the bloom regions of
 * {@link BloomRegions}: pockets are picked below {@link #TOP} and well under the surface, and each
 * one found on a sturdy floor gets blooms, moss and moss carpet, with hanging and wall blooms
 * beside the blooms.
 */
public record BloomCaveFeature() implements Feature {

    public static final MapCodec<BloomCaveFeature> CODEC = MapCodec.unit(BloomCaveFeature::new);

    /** Upper Y limit of the bloom band. */
    public static final int TOP = 40;

    /** A probe must start more than this many blocks below the ocean-floor heightmap. */
    private static final int UNDER_SURFACE = 8;
    /** Candidate pockets per chunk at full strength. */
    private static final int TRIES = 160;
    /** How far down a pocket's air is followed before its floor is found. */
    private static final int FLOOR_SEARCH = 10;
    /** How far up a hanging cluster looks for the roof of its cave. */
    private static final int CEILING_SEARCH = 9;
    /** How far a wall bloom is walked sideways looking for a wall. */
    private static final int WALL_SEARCH = 5;
    /** Block flags: sync to clients without neighbour updates. */
    private static final int FLAGS = Block.UPDATE_CLIENTS;

    @Override
    public MapCodec<BloomCaveFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        long seed = level.getSeed();
        int x0 = origin.getX();
        int z0 = origin.getZ();
        // The highest reading at the chunk's corners and centre, so a region clipping the chunk still counts.
        float best = Math.max(Math.max(BloomRegions.strength(seed, x0, z0),
                        BloomRegions.strength(seed, x0 + 15, z0 + 15)),
                Math.max(Math.max(BloomRegions.strength(seed, x0 + 15, z0), BloomRegions.strength(seed, x0, z0 + 15)),
                        BloomRegions.strength(seed, x0 + 8, z0 + 8)));
        // No region reaches any of the five sample columns, so the whole chunk is skipped.
        if (best <= 0.0f) {
            return false;
        }
        int to = Math.min(TOP, level.getMaxY() - 1);
        int from = level.getMinY() + 4;
        // nextInt needs a positive bound for the random Y below, so a band that is empty after
        // clamping to the level's height ends here.
        if (to <= from) {
            return false;
        }
        boolean any = false;
        // Scales with the best reading: a strength of 0.5 gives 80 tries, or 120 in lush caves.
        int tries = Math.round(TRIES * best);
        // The biome is read only once, at the chunk's centre and halfway up the band.
        if (level.getBiome(origin.atY((from + to) / 2).offset(8, 0, 8)).is(Biomes.LUSH_CAVES)) {
            // Lush caves get half again as many tries.
            tries += tries / 2;
        }
        BlockPos.MutableBlockPos pocket = new BlockPos.MutableBlockPos();
        for (int i = 0; i < tries; i++) {
            // Picks columns 1 to 14 of the chunk, never its outer ring.
            int x = x0 + 1 + random.nextInt(14);
            int z = z0 + 1 + random.nextInt(14);
            float local = BloomRegions.strength(seed, x, z);
            // A column is kept with chance strength times 1.4, so 0.5 keeps 70% and anything from
            // about 0.72 up always passes.
            if (local <= 0.0f || random.nextFloat() > local * 1.4f) {
                // Fewer pockets toward the region's edge.
                continue;
            }
            int surface = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
            // Y lies in [from, to), so the top of the band is never picked.
            int y = from + random.nextInt(to - from);
            if (y >= surface - UNDER_SURFACE) {
                continue;
            }
            pocket.set(x, y, z);
            // On success, pocket has been moved down to the air block resting on the floor.
            if (!findFloor(level, pocket)) {
                continue;
            }
            // The non-short-circuit or makes patch always run. It gets a copy because pocket is
            // overwritten on the next try.
            any |= patch(level, random, pocket.immutable(), x0, z0);
        }
        return any;
    }

    /**
     * Moves the position down through air onto a sturdy floor; false when the start is not air, the
     * ground below is not sturdy, or no floor is found within reach.
     */
    private static boolean findFloor(WorldGenLevel level, BlockPos.MutableBlockPos pos) {
        // A probe that starts inside a block, or in water, finds no pocket.
        if (!level.getBlockState(pos).isAir()) {
            return false;
        }
        // Looks at most ten blocks under the start.
        for (int i = 0; i < FLOOR_SEARCH; i++) {
            BlockPos below = pos.below();
            BlockState state = level.getBlockState(below);
            if (state.isFaceSturdy(level, below, Direction.UP)) {
                return true;
            }
            // Anything that is neither air nor sturdy on top, such as a fluid, ends the search.
            if (!state.isAir()) {
                return false;
            }
            pos.move(Direction.DOWN);
        }
        return false;
    }

    /**
     * Dresses one pocket: blooms and moss carpet on sturdy floor around it, moss on the ground
     * beneath, and hanging and wall blooms beside each bloom.
     */
    private static boolean patch(WorldGenLevel level, RandomSource random, BlockPos floor, int x0, int z0) {
        boolean any = false;
        // Two to five bloom slots, followed by six carpet slots. A slot that fails its checks is
        // lost, not retried.
        int stems = 2 + random.nextInt(4);
        for (int i = 0; i < stems + 6; i++) {
            // Slot 0 is the floor cell itself. The others lie within 2 blocks sideways and 1 up or
            // down.
            BlockPos pos = i == 0 ? floor : floor.offset(random.nextInt(5) - 2, random.nextInt(3) - 1,
                    random.nextInt(5) - 2);
            // Keeps every write inside the chunk at x0, z0.
            if (!inside(pos, x0, z0) || !level.getBlockState(pos).isAir()) {
                continue;
            }
            BlockPos below = pos.below();
            BlockState ground = level.getBlockState(below);
            if (!ground.isFaceSturdy(level, below, Direction.UP)) {
                continue;
            }
            // Two times in three the ground turns to moss. Moss alone does not make the pocket
            // count as placed.
            if (mossable(ground) && random.nextInt(3) != 0) {
                level.setBlock(below, ModBlocks.SHIMMER_MOSS.get().defaultBlockState(), FLAGS);
            }
            if (i < stems) {
                level.setBlock(pos, ModBlocks.SHIMMERBLOOM.get().defaultBlockState(), FLAGS);
                any = true;
                hang(level, random, pos, x0, z0);
                walls(level, random, pos, x0, z0);
            } else if (random.nextInt(3) != 0) {
                level.setBlock(pos, ModBlocks.SHIMMER_MOSS_CARPET.get().defaultBlockState(), FLAGS);
                any = true;
            }
        }
        return any;
    }

    /** Usually hangs one to three blooms from the ceiling above, if it is at least three blocks up. */
    private static void hang(WorldGenLevel level, RandomSource random, BlockPos from, int x0, int z0) {
        // One bloom in six gets no hanging cluster.
        if (random.nextInt(6) == 0) {
            return;
        }
        BlockPos.MutableBlockPos pos = from.mutable();
        for (int i = 0; i < CEILING_SEARCH; i++) {
            pos.move(Direction.UP);
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            // A solid block met at i is i + 1 blocks above the bloom, so a hit at i 0 or 1 leaves
            // fewer than two air blocks overhead.
            if (i < 2) {
                return; // ceiling too low
            }
            int drops = 1 + random.nextInt(3);
            for (int tries = 0; tries < drops * 2; tries++) {
                // Candidates sit just under the ceiling block, up to 2 blocks off sideways. There
                // are drops times two tries, so 3 drops get 6.
                BlockPos pick = pos.below().offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
                if (!inside(pick, x0, z0) || !level.getBlockState(pick).isAir()) {
                    continue;
                }
                if (ShimmerbloomBlock.canGrow(level, pick, true)) {
                    level.setBlock(pick,
                            ModBlocks.SHIMMERBLOOM.get().defaultBlockState()
                                    .setValue(ShimmerbloomBlock.HANGING, true),
                            FLAGS);
                    if (--drops <= 0) {
                        break;
                    }
                }
            }
            // Only the first solid block is used, whether or not anything hung from it.
            break;
        }
    }

    /** Up to twice, walks sideways from the bloom towards a nearby wall and sets a wall bloom against it. */
    private static void walls(WorldGenLevel level, RandomSource random, BlockPos from, int x0, int z0) {
        // Zero to two paths.
        int paths = random.nextInt(3);
        for (int i = 0; i < paths; i++) {
            Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            // Starts level with the bloom or up to two blocks above it. When level, the start cell
            // is the bloom itself, which is not air, so a wall met on the first step gets nothing.
            BlockPos.MutableBlockPos pos = from.mutable().move(Direction.UP, random.nextInt(3));
            for (int j = 0; j < WALL_SEARCH; j++) {
                BlockPos wall = pos.relative(facing);
                // The walk stops at the chunk edge rather than reaching into a neighbouring chunk.
                if (!inside(wall, x0, z0)) {
                    break;
                }
                if (level.getBlockState(wall).isAir()) {
                    pos.move(facing);
                    continue;
                }
                if (level.getBlockState(pos).isAir() && ShimmerbloomBlock.canHold(level, pos, facing)) {
                    level.setBlock(pos, ModBlocks.SHIMMERBLOOM.get().onWall(facing), FLAGS);
                }
                // The first non-air block ends the walk, whether or not a bloom was placed.
                break;
            }
        }
    }

    private static boolean mossable(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.DIRT)
                || state.is(BlockTags.MOSS_REPLACEABLE);
    }

    private static boolean inside(BlockPos pos, int x0, int z0) {
        return pos.getX() >= x0 && pos.getX() < x0 + 16 && pos.getZ() >= z0 && pos.getZ() < z0 + 16;
    }
}
