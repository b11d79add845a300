package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
 * The experience condenser: a vat that fills with the experience of deaths in reach (caught by
 * {@code farm/CondenserEvents}). A glass bottle draws a bottle o' enchanting from it; an empty hand
 * draws up to the next level, or everything while sneaking. Comparators read how full it is.
 */
public class XpCondenserBlock extends BaseEntityBlock {

    public XpCondenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.GLASS_BOTTLE) || !(level.getBlockEntity(pos) instanceof XpCondenserBlockEntity condenser)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The synced points let both sides agree when there is not a bottle's worth.
        if (condenser.points() < XpCondenserBlockEntity.BOTTLE_COST) return InteractionResult.FAIL;
        if (!level.isClientSide() && condenser.bottle()) {
            // One bottle from the stack; the filled one replaces it if it was the last, otherwise it
            // goes to the inventory or is dropped.
            ItemStack filled = new ItemStack(Items.EXPERIENCE_BOTTLE);
            stack.shrink(1);
            if (stack.isEmpty()) player.setItemInHand(hand, filled);
            else if (!player.getInventory().add(filled)) player.drop(filled, false, Prediction.SERVER_ONLY);
            level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.6f, 1.2f);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof XpCondenserBlockEntity condenser
                // Sneaking draws the whole vat; otherwise up to the player's next level.
                && condenser.give(serverPlayer, player.isSecondaryUseActive()) == 0) {
            player.sendOverlayMessage(Component.translatable("block.hextale.xp_condenser.status",
                    condenser.points(), XpCondenserBlockEntity.CAPACITY));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof XpCondenserBlockEntity condenser ? condenser.signal() : 0;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new XpCondenserBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The server side is event driven; the client animates the liquid and the streams.
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.XP_CONDENSER.get(), XpCondenserBlockEntity::clientTick)
                : null;
    }
}
