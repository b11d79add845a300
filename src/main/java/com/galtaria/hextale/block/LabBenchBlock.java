package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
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
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The lab bench: two blocks placed and broken as one. The main half holds the
 * {@link LabBenchBlockEntity} and its flask; using either half opens the bench. The research desk
 * ({@link ResearchTableBlock}) is the same two-block table with its own shape, block entity and
 * menu, so the placing and breaking here serve both.
 */
public class LabBenchBlock extends BaseEntityBlock {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public static final EnumProperty<TablePart> PART = EnumProperty.create("part", TablePart.class);

    /** Set on the main half while the flame under the flask burns. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * Anchors in the main half's local model space, in pixels (see {@link TableGeometry}): the
     * middle of the flask standing on the worktop, and its mouth, where poured essence enters.
     */
    public static final Vec3 FLASK = new Vec3(7.5d, 18.0d, 7.5d);
    public static final Vec3 MOUTH = new Vec3(7.5d, 23.0d, 7.5d);

    /** Solid parts as [x0, y0, z0, x1, y1, z1] in model space, x spanning both halves (0..32). */
    private static final double[][] BOXES = {
        {  0, 14,  0, 32, 16, 16 }, // worktop
        {  1,  0,  1,  5, 14, 15 }, // end cabinet
        { 27,  0,  1, 31, 14, 15 }, // end cabinet
        {  5,  0, 12, 27, 14, 15 }, // back panel
    };

    /** Shapes are built once per half and facing. */
    private static final Map<Direction, VoxelShape> MAIN_SHAPES = new EnumMap<>(Direction.class);
    private static final Map<Direction, VoxelShape> SIDE_SHAPES = new EnumMap<>(Direction.class);
    static {
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            MAIN_SHAPES.put(facing, TableGeometry.shape(BOXES, TablePart.MAIN, facing));
            SIDE_SHAPES.put(facing, TableGeometry.shape(BOXES, TablePart.SIDE, facing));
        }
    }

    public LabBenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(PART, TablePart.MAIN).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, LIT);
    }

    /** Sets both halves: the main half at {@code main}, the side half beside it. */
    public static void place(Level level, BlockPos main, BlockState state) {
        BlockPos side = main.relative(TablePart.MAIN.toOther(state.getValue(FACING)));
        level.setBlock(main, state.setValue(PART, TablePart.MAIN), Block.UPDATE_ALL);
        level.setBlock(side, state.setValue(PART, TablePart.SIDE).setValue(LIT, false), Block.UPDATE_ALL);
    }

    /** Where the main half of the table containing this half stands. */
    public static BlockPos mainPos(BlockState state, BlockPos pos) {
        return state.getValue(PART) == TablePart.MAIN
                ? pos : pos.relative(TablePart.SIDE.toOther(state.getValue(FACING)));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The table faces the player who placed it, and needs room for its side half.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos side = context.getClickedPos().relative(TablePart.MAIN.toOther(facing));
        return context.getLevel().getBlockState(side).canBeReplaced()
                ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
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
        // A half whose partner is gone goes too; only the main half's loot drops the table.
        if (direction == part.toOther(state.getValue(FACING))) {
            return neighbour.is(this) && neighbour.getValue(PART) != part ? state : Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative, breaking the side half must not let the main half drop the table.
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
        if (!level.isClientSide() && level.getBlockEntity(mainPos(state, pos)) instanceof LabBenchBlockEntity bench) {
            BlockPos main = bench.getBlockPos();
            player.openMenu(bench, buf -> buf.writeBlockPos(main));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return (state.getValue(PART) == TablePart.MAIN ? MAIN_SHAPES : SIDE_SHAPES).get(state.getValue(FACING));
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
        return state.getValue(PART) == TablePart.MAIN ? new LabBenchBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.LAB_BENCH.get(), LabBenchBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.LAB_BENCH.get(), LabBenchBlockEntity::serverTick);
    }
}
