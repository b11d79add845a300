/*
 * Defines the drain valve block. Right-clicking it with an empty hand flips the OPEN state on the
 * server. Its four horizontal port flags follow neighbouring pipes, tanks and valves through the
 * shared EssenceMachine helpers, and are refreshed on placement, on neighbour updates and on
 * rotation. Its shape grows a stub for each connected port. On the server the ticker passes each
 * tick to DrainValveBlockEntity.serverTick, which reads the OPEN value this block writes.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The drain valve: plain rightclick turns it open or shut. While open it drains essence and water
 * from the pipes on its horizontal ports ({@link #isPort}); the logic lives in
 * {@link DrainValveBlockEntity}.
 */
public class DrainValveBlock extends BaseEntityBlock implements EssenceMachine {
    /** The valve wheel's turn: shut / open (dripping).*/
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /**
     * Core shape in sixteenths of a block: a central body, a stem and foot below it, and a wider
     * wheel on top. Port stubs are added in getShape.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(5, 5, 5, 11, 11, 11),
            Block.box(7, 1, 7, 9, 5, 9),
            Block.box(6, 0, 6, 10, 1, 10),
            Block.box(3, 11, 3, 13, 15, 13));

    public DrainValveBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The valve starts shut with every horizontal port unconnected. No up or down port flags
        // exist, so connect returns early for those sides because hasProperty fails.
        var def = stateDefinition.any().setValue(OPEN, false);
        for (Direction side : Direction.Plane.HORIZONTAL) def = def.setValue(PORTS.get(side), false);
        registerDefaultState(def);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
        // Only the four horizontal flags are registered. The constructor and getShape read PORTS
        // for exactly these sides, and getValue would throw for a flag that was never added.
        for (Direction side : Direction.Plane.HORIZONTAL) builder.add(PORTS.get(side));
    }

    @Override
    public boolean isPort(BlockState state, Direction side) {
        // Every horizontal side is a port, so connect sets the flag whenever a pipe joins that
        // side or an essence tank sits beside the valve.
        return side.getAxis().isHorizontal();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // All six neighbours are read at placement, so ports that already touch a pipe or tank
        // show as connected at once.
        return EssenceMachine.connectAll(context.getLevel(), context.getClickedPos(),
                defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level,
                                     ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                                     BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Only the flag for the side that changed is recomputed; the other ports keep their
        // values.
        return EssenceMachine.connect(state, direction, neighbourState);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Moves each port flag to its rotated side; for example, a clockwise turn carries a north
        // port to east.
        return EssenceMachine.rotatePorts(state, rotation);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The toggle runs only on the server, and the UPDATE_ALL state change reaches clients from
        // there. Both sides return SUCCESS.
        if (!level.isClientSide()) {
            boolean open = !state.getValue(OPEN);
            level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_ALL);
            level.playSound(null, pos, ModSounds.VALVE_TURN.get(), SoundSource.BLOCKS,
                    0.8f, open ? 1.1f : 0.85f);
            level.playSound(null, pos, open ? SoundEvents.COPPER_TRAPDOOR_OPEN
                    : SoundEvents.COPPER_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.3f, 1.4f);
            player.sendOverlayMessage(Component.translatable(open
                    ? "block.hextale.drain_valve.open" : "block.hextale.drain_valve.shut"));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        VoxelShape shape = SHAPE;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (state.getValue(PORTS.get(side))) {
                shape = Shapes.or(shape, switch (side) {
                    // Each stub is 4 by 4 pixels across and runs from the body's face at 5 or 11
                    // out to the block edge. The default branch covers EAST, the only horizontal
                    // side left.
                    case NORTH -> Block.box(6, 6, 0, 10, 10, 5);
                    case SOUTH -> Block.box(6, 6, 11, 10, 10, 16);
                    case WEST -> Block.box(0, 6, 6, 5, 10, 10);
                    default -> Block.box(11, 6, 6, 16, 10, 10);
                });
            }
        }
        return shape;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DrainValveBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level,
                                                                             BlockState state,
                                                                             BlockEntityType<T> type) {
        // Clients get no ticker, so draining only happens on the server. createTickerHelper yields
        // null when the requested type is not the drain valve's type.
        return level.isClientSide() ? null : createTickerHelper(type,
                ModBlockEntities.DRAIN_VALVE.get(), (lvl, pos, st, valve) ->
                        DrainValveBlockEntity.serverTick(lvl, pos, st, valve));
    }
}
