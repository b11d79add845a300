package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The greedy funnel: swallows the drops and experience of mobs dying in reach (caught by
 * {@code farm/FunnelEvents}). Using it with an empty hand hands over the experience it holds;
 * with none held it shows its status.
 */
public class GreedyFunnelBlock extends BaseEntityBlock {

    public GreedyFunnelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof GreedyFunnelBlockEntity funnel
                && funnel.release(serverPlayer) == 0) {
            player.sendOverlayMessage(status(funnel));
        }
        return InteractionResult.SUCCESS;
    }

    /** The readout: hungry or full if so, else the deaths it can still take and the experience held; then the reach. */
    public static Component status(GreedyFunnelBlockEntity funnel) {
        if (funnel.full()) {
            return Component.translatable("block.hextale.greedy_funnel.status.full",
                    funnel.experience(), funnel.radius());
        }
        // Hungry only counts while no charge is left to swallow with.
        if (funnel.hungry() && funnel.charges() <= 0) {
            return Component.translatable("block.hextale.greedy_funnel.status.hungry",
                    funnel.experience(), funnel.radius());
        }
        return Component.translatable("block.hextale.greedy_funnel.status",
                funnel.charges(), funnel.experience(), funnel.radius());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GreedyFunnelBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.GREEDY_FUNNEL.get(), GreedyFunnelBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.GREEDY_FUNNEL.get(), GreedyFunnelBlockEntity::serverTick);
    }
}
