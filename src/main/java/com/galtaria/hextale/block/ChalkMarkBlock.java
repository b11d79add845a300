package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A rune drawn in chalk on the floor. Marks around a hextech altar quicken its rituals, and glow
 * while one runs. A mark lies flat on a sturdy floor and is wiped away when the floor goes.
 */
public class ChalkMarkBlock extends Block {

    /** True while a ritual of a nearby altar runs. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /** How far from the altar, horizontally, a mark still counts; one block up or down is allowed. */
    public static final int RADIUS = 3;

    /** The chance of a second ritual step per tick that each mark adds, and the most all marks give. */
    public static final float SPEED_PER_MARK = 0.04F, MAX_SPEED = 0.5F;

    /** A film of chalk one pixel thick. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    public ChalkMarkBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    /** The chalk marks around {@code altar}, in scan order. */
    public static List<BlockPos> around(Level level, BlockPos altar) {
        List<BlockPos> marks = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(altar.offset(-RADIUS, -1, -RADIUS), altar.offset(RADIUS, 1, RADIUS))) {
            // betweenClosed hands out one reused mutable position, so each kept one is copied.
            if (level.getBlockState(pos).is(ModBlocks.CHALK_MARK.get())) marks.add(pos.immutable());
        }
        return marks;
    }

    /**
     * The per-tick chance of a second ritual step the marks around {@code altar} give: {@value
     * #SPEED_PER_MARK} each, at most {@value #MAX_SPEED}. Three marks give 0.12.
     */
    public static float speed(Level level, BlockPos altar) {
        return Math.min(MAX_SPEED, around(level, altar).size() * SPEED_PER_MARK);
    }

    /** Lights or darkens every mark around {@code altar}. */
    public static void light(Level level, BlockPos altar, boolean lit) {
        for (BlockPos mark : around(level, altar)) {
            BlockState state = level.getBlockState(mark);
            // Only marks that change are set, so a repeated call sends no updates.
            if (state.getValue(LIT) != lit) level.setBlock(mark, state.setValue(LIT, lit), Block.UPDATE_ALL);
        }
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbourPos,
                                     BlockState neighbour, RandomSource random) {
        // Losing the floor wipes the mark away; other changes leave it be.
        return direction == Direction.DOWN && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A lit mark glints now and then, somewhere on its face.
        if (state.getValue(LIT) && random.nextInt(4) == 0) {
            level.addParticle(ModParticles.glint(ModParticles.HEXTECH),
                    pos.getX() + random.nextDouble(), pos.getY() + 0.1, pos.getZ() + random.nextDouble(),
                    0.0, 0.02, 0.0);
        }
    }
}
