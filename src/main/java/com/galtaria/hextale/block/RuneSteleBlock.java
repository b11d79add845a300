package com.galtaria.hextale.block;

import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.network.OpenStelePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A rune stele of the altar's circle: it carries the rune a ritual writes or sets. Using it opens
 * the stele screen on the player's side, where the rune is chosen. The rune is kept by
 * {@link RuneSteleBlockEntity}, which also keeps LIT.
 */
public class RuneSteleBlock extends BaseEntityBlock {

    /** True while the stele carries a rune. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public RuneSteleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The screen is the client's; the server only tells it which stele to open.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof RuneSteleBlockEntity) {
            ModNetwork.sendToPlayer(serverPlayer, new OpenStelePayload(pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RuneSteleBlockEntity(pos, state);
    }
}
