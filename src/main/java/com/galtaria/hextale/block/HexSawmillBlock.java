package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModSounds;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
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
 * The hex sawmill: sends its saw out to fell grown trees in reach, on wind drawn from the jars.
 * The work happens in {@link HexSawmillBlockEntity}; the block shows its status on use.
 */
public class HexSawmillBlock extends BaseEntityBlock {

    public HexSawmillBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof HexSawmillBlockEntity mill) {
            player.sendOverlayMessage(status(mill));
        }
        return InteractionResult.SUCCESS;
    }

    /** The readout: the wind in store or becalmed, then the reach and the time between sweeps. */
    public static Component status(HexSawmillBlockEntity mill) {
        // Ticks become seconds to one decimal; Locale.ROOT keeps the decimal point.
        String seconds = String.format(Locale.ROOT, "%.1f", mill.interval() / 20f);
        return mill.becalmed()
                ? Component.translatable("block.hextale.hex_sawmill.status.becalmed", mill.radius(), seconds)
                : Component.translatable("block.hextale.hex_sawmill.status",
                        mill.wind(), mill.radius(), seconds);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        // Something changed next to it: look for trees again soon instead of sleeping on.
        if (level.getBlockEntity(pos) instanceof HexSawmillBlockEntity mill) mill.wake();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HexSawmillBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.HEX_SAWMILL.get(), (tickLevel, tickPos, tickState, mill) -> {
                    HexSawmillBlockEntity.clientTick(tickLevel, tickPos, tickState, mill);
                    bite(tickLevel, mill);
                })
                : createTickerHelper(type, ModBlockEntities.HEX_SAWMILL.get(), HexSawmillBlockEntity::serverTick);
    }

    /** The blade bites into the trunk on the tick a shown saw reaches its tree, and cuts from there. */
    private static void bite(Level level, HexSawmillBlockEntity mill) {
        long now = level.getGameTime();
        for (HexSawmillBlockEntity.Shown saw : mill.shown) {
            if (now - saw.start() == saw.travel()) {
                // Pitch 0.9–1.1, so two saws biting together don't sound as one.
                level.playLocalSound(saw.foot(), ModSounds.SAW_CUT.get(), SoundSource.BLOCKS,
                        0.8f, 0.9f + level.getRandom().nextFloat() * 0.2f, false);
            }
        }
    }
}
