package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The hex foundry's hatch: the controller of a 3×3×3 kiln of fire bricks. Built and dusted with
 * hextech, the frame forms around it ({@code multiblock/Multiblocks}); from then on the formed
 * model is drawn by its renderer and using the hatch, or any brick, opens the foundry. The smelting
 * happens in {@link HexFoundryBlockEntity}, which also keeps LIT.
 */
public class HexFoundryBlock extends BaseEntityBlock {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /** True while the hatch heads a formed kiln; only an unformed hatch matches the pattern. */
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    /** True while the kiln burns. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public HexFoundryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(FORMED, false).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FORMED, LIT);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof HexFoundryBlockEntity foundry) {
            // A bare hatch is no foundry yet: say how to build one.
            if (foundry.isFormed()) {
                player.openMenu(foundry, buf -> buf.writeBlockPos(pos));
            } else {
                player.sendOverlayMessage(Component.translatable("block.hextale.hex_foundry.hint"));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The readout: what holds the kiln up, if anything, or how hot it is and how fast it melts
     * (1.00 being a plain furnace's pace).
     */
    public static Component status(HexFoundryBlockEntity foundry) {
        int percent = foundry.heat() * 100 / HexFoundryBlockEntity.MAX_HEAT;
        String blocked = foundry.blocked();
        // blocked is "" while running, else "no_fire" or "output_full".
        if (!blocked.isEmpty()) {
            return Component.translatable("block.hextale.hex_foundry.status." + blocked, percent);
        }
        if (foundry.heat() < HexFoundryBlockEntity.MELT_HEAT) {
            return Component.translatable("block.hextale.hex_foundry.status.heating", percent);
        }
        return Component.translatable("block.hextale.hex_foundry.status",
                percent, String.format(Locale.ROOT, "%.2f", foundry.speed()));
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
        // Formed, the whole kiln is one model drawn by the renderer.
        return state.getValue(FORMED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HexFoundryBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.HEX_FOUNDRY.get(), HexFoundryBlockEntity::serverTick);
    }
}
