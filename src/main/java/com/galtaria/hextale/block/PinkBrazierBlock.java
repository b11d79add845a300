/*
 * Takes burnable vials from a player's hand into the brazier's block entity and otherwise shows
 * that entity's status in the overlay. The burning and the LIT flag are driven only by the block
 * entity's server ticker. The client's animateTick reads LIT to draw flame and mote particles and
 * to play an occasional breath sound, and draws nothing while LIT is false.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The pink brazier: burns shimmer vials in a pink flame that quickens the growth around it. Vials
 * go in by hand or hopper; the burning is done by {@link PinkBrazierBlockEntity}, which keeps LIT.
 */
public class PinkBrazierBlock extends BaseEntityBlock {

    /** True while a vial burns in it. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public PinkBrazierBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // LIT starts false, so a newly placed brazier shows no flame until its block entity sets
        // it.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Registering LIT is what lets the constructor set it and animateTick read it; an
        // unregistered property would throw on either call.
        builder.add(LIT);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Only vials that burn go in; anything else falls through to the status.
        if (PinkBrazierBlockEntity.burnTicks(stack) <= 0
                || !(level.getBlockEntity(pos) instanceof PinkBrazierBlockEntity brazier)) {
            // The instanceof check also binds brazier, so the code below uses it without a null
            // check.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!level.isClientSide()) {
            // The count feed returns is exactly what leaves the hand below: fed 3 from a stack of
            // 5 leaves 2 outside creative.
            int fed = brazier.feed(stack);
            // Nothing taken: the keep is full, or holds another kind of vial.
            if (fed <= 0) {
                player.sendOverlayMessage(brazier.status());
                // FAIL ends the use here, so the empty-hand path does not show the status a second
                // time.
                return InteractionResult.FAIL;
            }
            if (!player.getAbilities().instabuild) stack.shrink(fed);
            // With a null player the sound goes to every nearby player, the user included.
            level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.5f, 1.2f);
        }
        // The client returns SUCCESS without feeding, so both sides agree the use went through
        // while only the server changes the stack.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof PinkBrazierBlockEntity brazier) {
            // Only the server sends the status, so it reaches the player once.
            player.sendOverlayMessage(brazier.status());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(LIT)) return;
        // Centring x and z makes the spreads symmetric: (nextDouble() - 0.5) * 0.6 stays within
        // 0.3 of the centre.
        double x = pos.getX() + 0.5, z = pos.getZ() + 0.5;
        // Pink flame licking up from the bowl, within 0.15 of the centre.
        level.addParticle(ModParticles.flame(ModParticles.SHIMMER),
                x + (random.nextDouble() - 0.5) * 0.3, pos.getY() + 0.9 + random.nextDouble() * 0.1,
                z + (random.nextDouble() - 0.5) * 0.3, 0.0, 0.03, 0.0);
        // Shimmer motes drift off about one tick in three.
        if (random.nextInt(3) == 0) {
            // Motes start at 1.1 above the block's base, just over the flame's band of 0.9 to 1.0.
            level.addParticle(ModParticles.SHIMMER_MOTE.get(),
                    x + (random.nextDouble() - 0.5) * 0.6, pos.getY() + 1.1,
                    z + (random.nextDouble() - 0.5) * 0.6, 0.0, 0.02, 0.0);
        }
        // A slow breath of the flame, pitch 0.85–1.05.
        if (random.nextInt(60) == 0) {
            // playLocalSound plays only on this client, about once in 60 animate ticks, with no
            // distance delay.
            level.playLocalSound(pos, ModSounds.PINK_BRAZIER_BREATH.get(), SoundSource.BLOCKS,
                    0.5f, 0.85f + random.nextFloat() * 0.2f, false);
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PinkBrazierBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The client gets no ticker, so burning and LIT changes come only from the server.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.PINK_BRAZIER.get(), PinkBrazierBlockEntity::serverTick);
    }
}
