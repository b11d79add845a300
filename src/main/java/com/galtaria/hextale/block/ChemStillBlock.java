/*
 * Holds the still's facing and a WORKING flag in its block state and passes each use by hand to
 * the block entity. A raw vial goes through useItemOn into feed. That call returns how many vials
 * it took, and the held stack shrinks by that count. Any other item falls through to
 * useWithoutItem, which takes the refined vials out or shows the status. Only the server gets a
 * ticker, so the client sees the still's activity only through WORKING, which drives the steam,
 * motes and sound in animateTick.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.item.PylonFilterItem;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The chem still: refines raw shimmer vials into refined shimmer over a lit chem burner. Raw
 * vials go in by hand or hopper; an empty hand takes the refined vials out. The work happens in
 * {@link ChemStillBlockEntity}, which also keeps WORKING.
 */
public class ChemStillBlock extends BaseEntityBlock {

    /**
     * The vanilla horizontal facing, so it takes only the four compass directions.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /** True while the still is refining over heat. */
    public static final BooleanProperty WORKING = BooleanProperty.create("working");

    /**
     * A new still faces north and is idle; placement then overrides the facing.
     */
    public ChemStillBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(WORKING, false));
    }

    /**
     * Both properties must be registered here, or the setValue calls on them elsewhere throw.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WORKING);
    }

    /**
     * The still faces back toward the placer: a player looking north places it facing south.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Returning TRY_WITH_EMPTY_HAND lets the game go on to useWithoutItem, so holding any
        // other item still takes output or shows the status.
        if (!ChemStillBlockEntity.isRaw(stack) || !(level.getBlockEntity(pos) instanceof ChemStillBlockEntity still)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Only the server feeds; the client answers SUCCESS at once without knowing whether the
        // vials will be accepted.
        if (!level.isClientSide()) {
            int fed = still.feed(stack);
            // Nothing taken: a full input, or another kind of vial in it.
            if (fed <= 0) {
                player.sendOverlayMessage(still.status());
                return InteractionResult.FAIL;
            }
            // Shrinks by exactly the count feed took: from a stack of 5 with room for 3, feed
            // returns 3 and the hand keeps 2. In creative the hand keeps all 5.
            if (!player.getAbilities().instabuild) stack.shrink(fed);
            level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.5f, 1.1f);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ChemStillBlockEntity still) {
            // Refined vials come out first; with none there, the status is shown.
            if (still.output().isEmpty()) {
                player.sendOverlayMessage(still.status());
            } else {
                PylonFilterItem.give(player, still.takeOutput());
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.5f, 1.0f);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Client-side only; with no client ticker, the synced WORKING flag is the only sign here that
     * refining is under way.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(WORKING)) return;
        double x = pos.getX() + 0.5, z = pos.getZ() + 0.5;
        // Steam rises from the top about one tick in three, within 0.15 of the centre.
        if (random.nextInt(3) == 0) {
            level.addParticle(ModParticles.vapour(ModParticles.STEAM),
                    x + (random.nextDouble() - 0.5) * 0.3, pos.getY() + 1.02,
                    z + (random.nextDouble() - 0.5) * 0.3, 0.0, 0.03, 0.0);
        }
        // About one tick in eight, a shimmer mote rises from the centre at 0.7 of the block's
        // height.
        if (random.nextInt(8) == 0) {
            level.addParticle(ModParticles.SHIMMER_MOTE.get(), x, pos.getY() + 0.7, z, 0.0, 0.02, 0.0);
        }
        // An occasional boil, pitch 0.9–1.1.
        if (random.nextInt(40) == 0) {
            level.playLocalSound(pos, ModSounds.CHEM_STILL_BOIL.get(), SoundSource.BLOCKS,
                    0.4f, 0.9f + random.nextFloat() * 0.2f, false);
        }
    }

    /**
     * Only FACING turns; WORKING is carried over as it is.
     */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror becomes a half turn when it flips the facing's axis and no turn when it runs
        // along it.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Draws the block's ordinary model.
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChemStillBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The client gets no ticker. createTickerHelper binds serverTick only when the type asked
        // for is the chem still's own.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.CHEM_STILL.get(), ChemStillBlockEntity::serverTick);
    }
}
