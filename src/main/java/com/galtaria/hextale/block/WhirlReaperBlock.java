package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The whirl reaper: sends whirls of wind out to harvest ripe crops in reach. The work happens in
 * {@link WhirlReaperBlockEntity}; the block shows its status on use.
 */
public class WhirlReaperBlock extends BaseEntityBlock {

    public WhirlReaperBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof WhirlReaperBlockEntity reaper) {
            player.sendOverlayMessage(status(reaper));
        }
        return InteractionResult.SUCCESS;
    }

    /** The readout: whirls in hand or becalmed, then the reach and the time between sweeps. */
    public static Component status(WhirlReaperBlockEntity reaper) {
        // Ticks become seconds to one decimal; Locale.ROOT keeps the decimal point.
        String seconds = String.format(Locale.ROOT, "%.1f", reaper.interval() / 20f);
        return reaper.becalmed()
                ? Component.translatable("block.hextale.whirl_reaper.status.becalmed", reaper.radius(), seconds)
                : Component.translatable("block.hextale.whirl_reaper.status",
                        reaper.charges(), reaper.radius(), seconds);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        // Something changed next to it: sweep again soon instead of sleeping on.
        if (level.getBlockEntity(pos) instanceof WhirlReaperBlockEntity reaper) reaper.wake();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WhirlReaperBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.WHIRL_REAPER.get(), WhirlReaperBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.WHIRL_REAPER.get(), WhirlReaperBlockEntity::serverTick);
    }
}
