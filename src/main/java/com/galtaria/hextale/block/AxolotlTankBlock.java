package com.galtaria.hextale.block;

import com.galtaria.hextale.item.PylonFilterItem;
import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
 * The axolotl tank. An axolotl is let in from its bucket and scooped out again with an empty
 * bucket; fish, or a bucket of tropical fish, feed it; a fed axolotl sheds regenerative slime,
 * taken out with an empty hand. The keeping is done by {@link AxolotlTankBlockEntity}.
 */
public class AxolotlTankBlock extends BaseEntityBlock {

    public AxolotlTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof AxolotlTankBlockEntity tank)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        boolean creative = player.getAbilities().instabuild;

        if (stack.is(Items.AXOLOTL_BUCKET)) {
            // One axolotl per tank; the synced tank lets both sides agree on a refusal.
            if (tank.hasAxolotl()) return InteractionResult.FAIL;
            if (!level.isClientSide() && tank.letIn(stack)) {
                // The water stays in the bucket.
                if (!creative) give(player, hand, stack, new ItemStack(Items.WATER_BUCKET));
                level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.8f, 1.0f);
            }
            return InteractionResult.SUCCESS;
        }
        if (stack.is(Items.BUCKET) && tank.hasAxolotl()) {
            if (!level.isClientSide()) {
                // In creative the empty bucket stays in the hand and the axolotl goes to the inventory.
                ItemStack axolotl = tank.takeOut();
                if (creative) PylonFilterItem.give(player, axolotl);
                else give(player, hand, stack, axolotl);
                level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 0.8f, 1.0f);
            }
            return InteractionResult.SUCCESS;
        }
        if (stack.is(Items.TROPICAL_FISH_BUCKET)) {
            if (!level.isClientSide()) {
                // A bucket of fish is a few meals at once, refused when they would overfill.
                if (!tank.feedBucket()) {
                    player.sendOverlayMessage(tank.status());
                    return InteractionResult.FAIL;
                }
                if (!creative) give(player, hand, stack, new ItemStack(Items.WATER_BUCKET));
                level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.8f, 1.2f);
            }
            return InteractionResult.SUCCESS;
        }
        if (AxolotlTankBlockEntity.isFood(stack)) {
            if (!level.isClientSide()) {
                int fed = tank.feed(stack);
                if (fed <= 0) {
                    player.sendOverlayMessage(tank.status());
                    return InteractionResult.FAIL;
                }
                if (!creative) stack.shrink(fed);
                level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.4f, 1.4f);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof AxolotlTankBlockEntity tank) {
            // The slime comes out first; with none shed, the status is shown.
            if (tank.output().isEmpty()) {
                player.sendOverlayMessage(tank.status());
            } else {
                PylonFilterItem.give(player, tank.takeOutput());
                level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 0.4f, 1.6f);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Takes one from the held stack and hands over the result: into the hand if that was the last
     * one, otherwise into the inventory or dropped.
     */
    private static void give(Player player, InteractionHand hand, ItemStack held, ItemStack result) {
        held.shrink(1);
        if (held.isEmpty()) player.setItemInHand(hand, result);
        else PylonFilterItem.give(player, result);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AxolotlTankBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.AXOLOTL_TANK.get(), AxolotlTankBlockEntity::serverTick);
    }
}
