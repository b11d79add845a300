package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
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
 * The rune shackles: a solid plate that holds mobs standing on it in place, paid for with Shadow
 * essence. The holding is done by {@link RuneShacklesBlockEntity}; a mob stepping on is caught at
 * once instead of at the next scan.
 */
public class RuneShacklesBlock extends BaseEntityBlock {

    public RuneShacklesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        if (level instanceof ServerLevel server && entity instanceof Mob mob
                && level.getBlockEntity(pos) instanceof RuneShacklesBlockEntity plate) {
            plate.steppedOn(server, mob);
        }
        super.stepOn(level, pos, state, entity);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RuneShacklesBlockEntity plate) {
            player.sendOverlayMessage(status(plate));
        }
        return InteractionResult.SUCCESS;
    }

    /** The readout: how many mobs are held and the shadow budget left, or dark when it ran dry. */
    public static Component status(RuneShacklesBlockEntity plate) {
        return plate.dark()
                ? Component.translatable("block.hextale.rune_shackles.status.dark",
                        plate.held().length, RuneShacklesBlockEntity.CAPACITY)
                : Component.translatable("block.hextale.rune_shackles.status",
                        plate.held().length, RuneShacklesBlockEntity.CAPACITY, plate.budget());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RuneShacklesBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The server scans; the client only draws.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.RUNE_SHACKLES.get(), RuneShacklesBlockEntity::serverTick);
    }
}
