/*
 * Holds in its state a LEVEL from 0 to 4 that the block entity writes, and sends each use by hand
 * to that block entity. A held item with positive charge, by HexWorkbenchBlockEntity.chargeOf, is
 * soaked in one at a time, and a refusal shows the status instead. Any other item, or an empty
 * hand, just shows the status. Comparators read the block entity's signal(), and only the server
 * has a ticker.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The crystal battery: soaks hextech crystals into charge and feeds it to hex workbenches in
 * reach. Its glow shows how full it is in quarters, and comparators read it finer.
 */
public class CrystalBatteryBlock extends BaseEntityBlock {

    /** How full the battery is, in quarters: 0 empty, 4 full. Written by the block entity. */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 4);

    /**
     * A battery is placed empty, at LEVEL 0.
     */
    public CrystalBatteryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Only charged crystals are soaked in; anything else falls through to the status.
        if (HexWorkbenchBlockEntity.chargeOf(stack) <= 0
                || !(level.getBlockEntity(pos) instanceof CrystalBatteryBlockEntity battery)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Only the server soaks; the client answers SUCCESS at once. Each use soaks at most one
        // crystal, however many are in the stack.
        if (!level.isClientSide()) {
            // A crystal that would not fit is refused whole and stays in the hand.
            if (battery.soak(stack)) {
                // In creative the crystal stays in the hand even when it is accepted.
                if (!player.getAbilities().instabuild) stack.shrink(1);
            } else {
                player.sendOverlayMessage(battery.status());
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CrystalBatteryBlockEntity battery) {
            player.sendOverlayMessage(battery.status());
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * True for every state, so comparators always ask the block entity.
     */
    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // With no battery entity at this position the output is 0, the same as an empty battery.
        return level.getBlockEntity(pos) instanceof CrystalBatteryBlockEntity battery ? battery.signal() : 0;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrystalBatteryBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // There is no client tick, so the client learns of charge changes only through LEVEL in
        // the synced block state.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.CRYSTAL_BATTERY.get(), CrystalBatteryBlockEntity::serverTick);
    }
}
