/*
 * Turns a crafting table into the hex workbench block, whose only state is a horizontal facing.
 * The front is turned toward the player on placement and follows structure rotation and mirroring.
 * On the server, using it opens the block entity's menu, sending the block position so the client
 * can find the bench. Ticking runs only on the server, through HexWorkbenchBlockEntity.serverTick.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The hex workbench: a crafting table awakened with hextech, crafting hex recipes on the charge of
 * its crystals. Using it opens the {@code HexWorkbenchMenu}; the bench itself is
 * {@link HexWorkbenchBlockEntity}.
 */
public class HexWorkbenchBlock extends BaseEntityBlock {

    /** The same property as a vanilla horizontal block's, so an awakened table keeps its facing. */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public HexWorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING exists by now because the super constructor has already run
        // createBlockStateDefinition.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the player's look: a player looking east places a bench facing west.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof HexWorkbenchBlockEntity bench) {
            // On the client the condition fails, so nothing opens there; the position in the
            // buffer is what the client-side menu reads back.
            player.openMenu(bench, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror that flips the facing's axis becomes a 180° turn and any other becomes none, so
        // LEFT_RIGHT turns north to south but leaves east alone.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HexWorkbenchBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Returns null on the client and for any other block entity type, so only HEX_WORKBENCH
        // entities tick, and only on the server.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.HEX_WORKBENCH.get(), HexWorkbenchBlockEntity::serverTick);
    }
}
