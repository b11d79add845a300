package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The hexcore: an altar awakened by its own ritual ({@link HexcoreBlockEntity#awaken}). It is used
 * like the altar and keeps the altar's POWERED state; only its block entity differs.
 */
public class HexcoreBlock extends HextechAltarBlock {

    public HexcoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HexcoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The core runs the altar's ticks; its own work hooks in through the entity's overrides.
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.HEXCORE.get(), HextechAltarBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.HEXCORE.get(), HextechAltarBlockEntity::serverTick);
    }
}
