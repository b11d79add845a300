/*
 * Turns a furnace into a hextech machine block. The block state holds FACING and LIT, and the
 * front is turned toward the player on placement. A player who places it is recorded as the owner.
 * On the server, using it passes the user to the block entity and then opens that entity's menu,
 * sending the block position along for the client. Ticks run only on the server, through
 * HexFurnaceBlockEntity.serverTick.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The hex furnace: a furnace awakened with hextech that melts alloys, but only those its owner has
 * researched. The work happens in {@link HexFurnaceBlockEntity}, which also keeps LIT.
 */
public class HexFurnaceBlock extends BaseEntityBlock {

    /** The same property as a vanilla furnace's, so an awakened furnace keeps its facing. */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /** True while fuel burns in it. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public HexFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // stateDefinition already holds FACING and LIT here, because the super constructor calls
        // createBlockStateDefinition; the default is north-facing and unlit.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Any property set in the constructor or on placement must be listed here; setValue on an
        // unlisted property throws.
        builder.add(FACING, LIT);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the player looks, so the opposite puts the front
        // toward them: a player looking north places a furnace facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The placer's research decides which alloys the furnace will make.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof HexFurnaceBlockEntity furnace) {
            // Only a Player can become owner; any other placer leaves the owner unset.
            furnace.setOwner(player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof HexFurnaceBlockEntity furnace) {
            // The owner's newest research counts at once; an unowned furnace is claimed by its first user.
            furnace.learnFrom(player);
            // The client's menu reads this position back to find the furnace.
            player.openMenu(furnace, buf -> buf.writeBlockPos(pos));
        }
        // SUCCESS on both sides, so the client swings the hand while the server alone does the
        // work.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror becomes a rotation for the facing: LEFT_RIGHT on a north-facing furnace gives
        // CLOCKWISE_180, so it faces south.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HexFurnaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The client gets no ticker. createTickerHelper also yields null unless the type asked for
        // is HEX_FURNACE.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.HEX_FURNACE.get(), HexFurnaceBlockEntity::serverTick);
    }
}
