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
 * The arc spire: strikes hostile mobs in reach with arcs drawn from Spark essence. The work
 * happens in {@link ArcSpireBlockEntity}; the block shows its status on use.
 */
public class ArcSpireBlock extends BaseEntityBlock {

    public ArcSpireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ArcSpireBlockEntity spire) {
            player.sendOverlayMessage(status(spire));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The readout: what holds the spire back, if anything, then its reach, the time between
     * strikes and how many mobs one strike hits.
     */
    public static Component status(ArcSpireBlockEntity spire) {
        // Ticks become seconds to one decimal; Locale.ROOT keeps the decimal point.
        String seconds = String.format(Locale.ROOT, "%.1f", spire.interval() / 20f);
        if (spire.waiting()) {
            return Component.translatable("block.hextale.arc_spire.status.waiting",
                    spire.radius(), seconds, spire.targets());
        }
        // Uncharged only counts while nothing is left to strike with.
        if (spire.uncharged() && spire.charges() <= 0) {
            return Component.translatable("block.hextale.arc_spire.status.uncharged",
                    spire.radius(), seconds, spire.targets());
        }
        return Component.translatable("block.hextale.arc_spire.status",
                spire.charges(), spire.radius(), seconds, spire.targets());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        // A new jar or block nearby: look again now rather than after a long idle wait.
        if (level.getBlockEntity(pos) instanceof ArcSpireBlockEntity spire) spire.wake();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcSpireBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.ARC_SPIRE.get(), ArcSpireBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.ARC_SPIRE.get(), ArcSpireBlockEntity::serverTick);
    }
}
