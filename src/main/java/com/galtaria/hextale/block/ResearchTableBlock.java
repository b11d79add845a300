package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.WorldlyContainerHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The research desk: two blocks that are placed and broken as one. The main half holds the
 * {@link ResearchTableBlockEntity}; the side half only carries the model's other end, and using
 * or piping into it reaches the main half.
 */
public class ResearchTableBlock extends BaseEntityBlock implements WorldlyContainerHolder {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public static final EnumProperty<TablePart> PART = EnumProperty.create("part", TablePart.class);

    /** Set on the main half while hextech lies on the desk; the side half stays unlit. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public ResearchTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(PART, TablePart.MAIN).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, LIT);
    }

    /**
     * Sets both halves of a desk facing {@code state}'s FACING: the main half at {@code main}, the
     * side half beside it.
     */
    public static void place(Level level, BlockPos main, BlockState state) {
        BlockPos side = main.relative(TablePart.MAIN.toOther(state.getValue(FACING)));
        level.setBlock(main, state.setValue(PART, TablePart.MAIN), Block.UPDATE_ALL);
        level.setBlock(side, state.setValue(PART, TablePart.SIDE).setValue(LIT, false), Block.UPDATE_ALL);
    }

    /** Where the main half of the desk containing this half stands. */
    public static BlockPos mainPos(BlockState state, BlockPos pos) {
        return state.getValue(PART) == TablePart.MAIN
                ? pos : pos.relative(TablePart.SIDE.toOther(state.getValue(FACING)));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The desk faces the player who placed it, and needs room for its side half.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos side = context.getClickedPos().relative(TablePart.MAIN.toOther(facing));
        return context.getLevel().getBlockState(side).canBeReplaced()
                ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The placed block is the main half; the side half follows it.
        if (!level.isClientSide()) {
            level.setBlock(pos.relative(TablePart.MAIN.toOther(state.getValue(FACING))),
                    state.setValue(PART, TablePart.SIDE).setValue(LIT, false), Block.UPDATE_ALL);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbourPos,
                                     BlockState neighbour, RandomSource random) {
        TablePart part = state.getValue(PART);
        // A half whose partner is gone goes too. Removed this way the main half drops its loot,
        // so breaking either half drops the one desk (the loot table drops only for the main half).
        if (direction == part.toOther(state.getValue(FACING))) {
            return neighbour.is(this) && neighbour.getValue(PART) != part ? state : Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // A creative player breaking the side half drops nothing, so the main half must not drop
        // either when it follows.
        if (!level.isClientSide() && player.getAbilities().instabuild && state.getValue(PART) == TablePart.SIDE) {
            BlockPos main = mainPos(state, pos);
            if (level.getBlockState(main).is(this)) {
                level.setBlock(main, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Either half opens the desk; the buffer carries the main half's position.
        if (!level.isClientSide() && level.getBlockEntity(mainPos(state, pos)) instanceof ResearchTableBlockEntity table) {
            BlockPos main = table.getBlockPos();
            player.openMenu(table, buf -> buf.writeBlockPos(main));
        }
        return InteractionResult.SUCCESS;
    }

    /** Hoppers and pipes reach the desk's slots through either half. */
    @Override
    public @Nullable WorldlyContainer getContainer(BlockState state, LevelAccessor level, BlockPos pos) {
        return level.getBlockEntity(mainPos(state, pos)) instanceof ResearchTableBlockEntity table ? table : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return TableGeometry.shape(state.getValue(PART), state.getValue(FACING));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the main half has a block entity.
        return state.getValue(PART) == TablePart.MAIN ? new ResearchTableBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.RESEARCH_TABLE.get(), ResearchTableBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.RESEARCH_TABLE.get(), ResearchTableBlockEntity::serverTick);
    }
}
