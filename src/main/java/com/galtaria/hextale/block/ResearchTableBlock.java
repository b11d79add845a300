package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.WorldlyContainerHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The research desk: two blocks that are placed and broken as one, as the {@link LabBenchBlock} is.
 * The main half holds the {@link ResearchTableBlockEntity} and is LIT while hextech lies on the
 * desk; the side half only carries the model's other end, and using or piping into it reaches the
 * main half.
 */
public class ResearchTableBlock extends LabBenchBlock implements WorldlyContainerHolder {

    public ResearchTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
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
