// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;

/**
 * A pressure plate of a block set. Any entity on it (the set's EVERYTHING sensitivity) presses it:
 * it gives a full signal to the blocks beside it, and looks again every {@link #PRESSED_TIME}
 * ticks until nothing is on it. The blocks beside it are told when it goes down and comes up.
 */
public class PressurePlateBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /** The host's press time of a plate, in ticks. */
    private static final int PRESSED_TIME = 20;
    /** The part of the block where an entity presses the plate. */
    private static final AABB TOUCH_AABB = new AABB(0.0625, 0.0, 0.0625, 0.9375, 0.25, 0.9375);

    public PressurePlateBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!level.isClientSide() && !state.getValue(POWERED)) checkPressed(level, pos, state);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(POWERED)) checkPressed(level, pos, state);
    }

    /** Goes down or up as entities stand on it or not; while down it looks again after the press time. */
    private void checkPressed(Level level, BlockPos pos, BlockState state) {
        boolean pressed = !level.getEntitiesOfClass(Entity.class, TOUCH_AABB.move(pos.getX(), pos.getY(), pos.getZ()),
                entity -> !entity.isIgnoringBlockTriggers()).isEmpty();
        if (pressed != state.getValue(POWERED)) level.setBlock(pos, state.setValue(POWERED, pressed), Block.UPDATE_ALL);
        if (pressed) level.scheduleTick(pos, this, PRESSED_TIME);
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(POWERED) ? 15 : 0;
    }
}
