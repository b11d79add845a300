/*
 * A bloom block with three placements held in two state properties: WALL names the horizontal side
 * it clings to, and when WALL is NONE, HANGING picks ceiling over floor. Placement, survival,
 * shape, particles and neighbour updates all check WALL first and read HANGING only when no wall
 * side is set. canHold judges wall support and canGrow judges floor or ceiling support; canSurvive
 * chooses between them, and updateShape turns the bloom to air once its support side changes and
 * that support is gone. Bonemeal always succeeds and calls spread, which tries random nearby air
 * spots and places a bloom in whatever orientation that spot supports.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModParticles;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Shimmerbloom — a flower that can take root on the ground, hang beneath a surface,
 * or cling to the side of a wall. Bonemeal makes it spread, sprouting a new
 * shimmerbloom nearby via {@link #spread}.
 */
public class ShimmerbloomBlock extends Block implements BonemealableBlock {
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");
    public static final EnumProperty<Wall> WALL = EnumProperty.create("wall", Wall.class);

    public enum Wall implements StringRepresentable {
        /**
         * NONE is declared first, so the four sides have ordinals 1 to 4, matching WALLS indices 0
         * to 3.
         */
        NONE(null), NORTH(Direction.NORTH), SOUTH(Direction.SOUTH), WEST(Direction.WEST), EAST(Direction.EAST);
        private final @Nullable Direction side;
        Wall(@Nullable Direction side) { this.side = side; }
        public @Nullable Direction side() { return side; }
        /**
         * Searches linearly for a matching side; UP or DOWN match no constant and give NONE.
         */
        public static Wall of(Direction side) {
            for (Wall w : values()) if (w.side == side) return w;
            return NONE;
        }
        /**
         * Locale.ROOT keeps the lowercase state names the same under any default locale.
         */
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    // Outline shapes in pixel units; WALLS is indexed by Wall ordinal - 1.
    private static final VoxelShape FLOOR = Block.column(10.0d, 0.0d, 12.0d);
    /**
     * A 10-pixel column from y 4 to 16, hugging the top face, where FLOOR spans y 0 to 12.
     */
    private static final VoxelShape CEILING = Block.column(10.0d, 4.0d, 16.0d);
    /**
     * Each box reaches 12 pixels out from its supporting face; the north box, for example, spans z
     * 0 to 12, touching the north face.
     */
    private static final VoxelShape[] WALLS = {
        Block.box(3.0d, 3.0d, 0.0d, 13.0d, 13.0d, 12.0d), // north
        Block.box(3.0d, 3.0d, 4.0d, 13.0d, 13.0d, 16.0d), // south
        Block.box(0.0d, 3.0d, 3.0d, 12.0d, 13.0d, 13.0d), // west
        Block.box(4.0d, 3.0d, 3.0d, 16.0d, 13.0d, 13.0d)  // east
    };

    /**
     * spread's x and z offsets come from nextInt(7) - 3, giving -3..3, while its y offset is
     * always -2..2 whatever the radius.
     */
    private static final int SPREAD_TRIES = 12;
    private static final int SPREAD_RADIUS = 3;

    public ShimmerbloomBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
            .setValue(HANGING, false)
            .setValue(WALL, Wall.NONE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HANGING, WALL);
    }

    public BlockState onWall(Direction side) {
        return defaultBlockState().setValue(WALL, Wall.of(side));
    }

    /**
     * side points from the bloom towards its wall, so the wall block must have a sturdy face
     * pointing back: side NORTH checks pos.north() for a sturdy SOUTH face. Vertical sides and a
     * water-filled spot are rejected.
     */
    public static boolean canHold(LevelReader level, BlockPos pos, Direction side) {
        BlockPos wall = pos.relative(side);
        return side.getAxis().isHorizontal() && !level.isWaterAt(pos)
            && level.getBlockState(wall).isFaceSturdy(level, wall, side.getOpposite());
    }

    public static boolean canGrow(LevelReader level, BlockPos pos, boolean hanging) {
        if (level.isWaterAt(pos)) return false;
        // Hanging blooms need center support above; standing ones a sturdy top face below.
        return hanging
            ? Block.canSupportCenter(level, pos.above(), Direction.DOWN)
            : level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A set wall side overrides HANGING completely.
        Direction side = state.getValue(WALL).side();
        return side != null
            ? canHold(level, pos, side)
            : canGrow(level, pos, state.getValue(HANGING));
    }

    /**
     * Gives the direction of the block holding the bloom, the only neighbour direction updateShape
     * reacts to: a hanging bloom returns UP.
     */
    private static Direction support(BlockState state) {
        Direction side = state.getValue(WALL).side();
        if (side != null) return side;
        return state.getValue(HANGING) ? Direction.UP : Direction.DOWN;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction clicked = context.getClickedFace();
        // The clicked face points away from the clicked block, so its opposite points back to it:
        // clicking an east face places a bloom that clings to the wall on its WEST side.
        if (clicked.getAxis().isHorizontal() && canHold(level, pos, clicked.getOpposite())) {
            return onWall(clicked.getOpposite());
        }
        // Clicking an underside tries hanging first and then standing; any other face tries
        // standing first. If neither orientation has support, null cancels placement.
        boolean ceiling = clicked == Direction.DOWN;
        for (boolean hanging : ceiling ? new boolean[]{true, false} : new boolean[]{false, true}) {
            if (canGrow(level, pos, hanging)) return defaultBlockState().setValue(HANGING, hanging);
        }
        return null;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
        BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Changes on other sides never break the bloom, even when canSurvive would fail.
        return direction == support(state) && !canSurvive(state, level, pos)
            ? Blocks.AIR.defaultBlockState()
            : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Wall wall = state.getValue(WALL);
        // Depends on the enum order noted on Wall.
        if (wall != Wall.NONE) return WALLS[wall.ordinal() - 1];
        return state.getValue(HANGING) ? CEILING : FLOOR;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        boolean hanging = state.getValue(HANGING);
        Direction wall = state.getValue(WALL).side();
        // A mote wells from the bloom head, drifting down for hanging blooms and up otherwise.
        if (random.nextInt(3) == 0) {
            // Shifts the head 0.2 blocks away from the wall: NORTH has step Z of -1, so cz becomes
            // 0.7.
            double cx = wall != null ? 0.5d - wall.getStepX() * 0.2d : 0.5d;
            double cz = wall != null ? 0.5d - wall.getStepZ() * 0.2d : 0.5d;
            // Base heights are 0.45 on a wall, 0.35 hanging and 0.55 standing, plus up to 0.2 at
            // random.
            double y = pos.getY() + (wall != null ? 0.45d : hanging ? 0.35d : 0.55d) + random.nextDouble() * 0.2d;
            // The mote sinks only for a hanging bloom with no wall side; every other bloom sends
            // it upwards.
            level.addParticle(ModParticles.SHIMMER_MOTE.get(),
                pos.getX() + cx - 0.2d + random.nextDouble() * 0.4d, y,
                pos.getZ() + cz - 0.2d + random.nextDouble() * 0.4d,
                0.0d, hanging && wall == null ? -0.01d : 0.012d, 0.0d);
        }
        // Once in a while a mote floats in the air around the bloom.
        if (random.nextInt(10) == 0) {
            // Covers x and z from 1.5 blocks before the block's corner to 2.5 after it, and
            // heights 0 to 2.5.
            level.addParticle(ModParticles.SHIMMER_MOTE.get(),
                pos.getX() - 1.5d + random.nextDouble() * 4.0d, pos.getY() + random.nextDouble() * 2.5d,
                pos.getZ() - 1.5d + random.nextDouble() * 4.0d, 0.0d, 0.005d, 0.0d);
        }
    }

    /**
     * With both checks returning true, every bonemeal use reaches spread.
     */
    @Override public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) { return true; }
    @Override public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) { return true; }
    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
        spread(level, random, pos);
    }

    /**
     * Tries to sprout one more shimmerbloom within {@value SPREAD_RADIUS} blocks,
     * facing whichever way its new spot allows (floor/ceiling/wall). Returns the
     * new position, or null if no attempt succeeded.
     */
    public static @Nullable BlockPos spread(ServerLevel level, RandomSource random, BlockPos pos) {
        for (int attempt = 0; attempt < SPREAD_TRIES; attempt++) {
            // nextInt(7) - 3 gives -3..3 on x and z; nextInt(5) - 2 gives -2..2 on y.
            BlockPos spot = pos.offset(random.nextInt(SPREAD_RADIUS * 2 + 1) - SPREAD_RADIUS,
                random.nextInt(5) - 2,
                random.nextInt(SPREAD_RADIUS * 2 + 1) - SPREAD_RADIUS);
            // Only empty air is taken, so existing blocks, fluids included, are never replaced.
            if (!level.getBlockState(spot).isAir()) continue;
            // One in three starts hanging; if that lacks support, the other orientation is tried,
            // which may also fail and is handled below.
            boolean hanging = random.nextInt(3) == 0;
            if (!canGrow(level, spot, hanging)) hanging = !hanging;
            BlockState chosen = null;
            // One random horizontal side serves both wall checks, so each attempt tests a single
            // wall.
            Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            // One in three tries a wall first; otherwise floor/ceiling, falling back to a wall.
            if (random.nextInt(3) == 0 && canHold(level, spot, side)) chosen = ModBlocks.SHIMMERBLOOM.get().onWall(side);
            else if (canGrow(level, spot, hanging)) chosen = ModBlocks.SHIMMERBLOOM.get().defaultBlockState().setValue(HANGING, hanging);
            else if (canHold(level, spot, side)) chosen = ModBlocks.SHIMMERBLOOM.get().onWall(side);
            // A spot with no support for any orientation uses up one of the 12 attempts.
            if (chosen == null) continue;
            // UPDATE_ALL notifies neighbours and sends the change to clients.
            level.setBlock(spot, chosen, Block.UPDATE_ALL);
            // Sends 12 motes around the spot's centre, spread by 0.3 on each axis.
            level.sendParticles(ModParticles.SHIMMER_MOTE.get(), spot.getX() + 0.5d, spot.getY() + 0.5d,
                spot.getZ() + 0.5d, 12, 0.3d, 0.3d, 0.3d, 0.01d);
            return spot;
        }
        // Reached only when all 12 attempts found no air spot that any orientation could use.
        return null;
    }
}
