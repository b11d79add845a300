/*
 * Handles the crucible block: it places facing the player, uses a hollow body with its cavity as
 * the click target, sends right-clicks into CrucibleBlockEntity, and installs separate client and
 * server tickers. useItemOn checks the held item in a fixed order: water bucket, empty bucket,
 * water bottle, then glass bottle or any other non-essence item, and last an essence flask or
 * filled tank to pour. Checks that can refuse an action run on both sides, but only the server
 * changes the crucible or the player's items, and say() ends a refused action with FAIL and an
 * actionbar message.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** The crucible: filled with water by bucket or bottle and heated until it boils, then essence from a
 *  flask or tank is poured in to make a brew, which is drawn off with a glass bottle. */
public class CrucibleBlock extends BaseEntityBlock {

    /**
     * Horizontal facing only, shared with HorizontalDirectionalBlock.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /** The open cavity, cut out of the shape and used as the interaction shape. */
    private static final VoxelShape INSIDE = Block.box(3, 4, 3, 13, 16, 13);
    /**
     * The body (x/z 1 to 15, height 2 to 15) plus a foot (2 to 14, height 0 to 2) with the cavity
     * removed; the cavity reaches height 16, so the top stays open.
     */
    private static final VoxelShape SHAPE = Shapes.join(
            Shapes.or(Block.box(1, 2, 1, 15, 15, 15), Block.box(2, 0, 2, 14, 2, 14)),
            INSIDE, BooleanOp.ONLY_FIRST);

    public CrucibleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Crucibles default to facing north until placement sets their direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the opposite of the placer's horizontal direction, so the front looks back at
        // the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand or a missing block entity passes on, so useWithoutItem can handle the
        // click.
        if (held.isEmpty() || !(level.getBlockEntity(pos) instanceof CrucibleBlockEntity crucible)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Creative players keep their held items throughout.
        boolean creative = player.getAbilities().instabuild;

        // A full water bucket empties in; an empty one scoops a bucketful back out.
        if (held.is(Items.WATER_BUCKET)) {
            // A simulated fill runs first; a result of 0 means no room and refuses the bucket
            // before anything changes.
            if (crucible.fillWater(1000, true) == 0) return say(level, player, "full");
            if (!level.isClientSide()) {
                crucible.fillWater(1000, false);
                if (!creative) player.setItemInHand(hand, new ItemStack(Items.BUCKET));
            }
            return InteractionResult.SUCCESS;
        }
        if (held.is(Items.BUCKET)) {
            // Scooping needs at least 1000 units of water and essence together.
            if (crucible.water() + crucible.essence().total() < 1000) {
                return say(level, player, "not_a_bucket");
            }
            // The bucket is swapped only when takeBucket reports success.
            if (!level.isClientSide() && crucible.takeBucket() && !creative) {
                give(player, hand, held, new ItemStack(Items.WATER_BUCKET));
            }
            return InteractionResult.SUCCESS;
        }
        // A water bottle adds a quarter bucket and comes back as a glass bottle.
        if (isWaterBottle(held)) {
            // A bottle adds 250, a quarter of the 1000 a bucket adds.
            if (crucible.fillWater(250, true) == 0) return say(level, player, "full");
            if (!level.isClientSide()) {
                crucible.fillWater(250, false);
                if (!creative) give(player, hand, held, new ItemStack(Items.GLASS_BOTTLE));
            }
            return InteractionResult.SUCCESS;
        }

        boolean flask = held.is(ModItems.ESSENCE_FLASK.get());
        // An empty tank does not count as a tank, so it falls to the any-other-item branch below.
        boolean tank = held.is(ModItems.ESSENCE_TANK.get()) && !EssenceFlaskItem.contents(held).isEmpty();
        if (!flask && !tank) {
            // A glass bottle draws off the finished brew.
            if (held.is(Items.GLASS_BOTTLE) && crucible.brew() != null) {
                if (!level.isClientSide()) {
                    ItemStack taken = crucible.bottle();
                    if (!taken.isEmpty()) give(player, hand, held, taken);
                }
                return InteractionResult.SUCCESS;
            }
            // With no liquid, other items pass on instead of failing.
            if (crucible.liquid() <= 0) return InteractionResult.TRY_WITH_EMPTY_HAND;
            // Anything else is used up to take one essence out of the liquid.
            if (!level.isClientSide()) {
                // A return of 0 means nothing was taken; the message says whether the liquid isn't
                // boiling yet or simply has no essences to take.
                if (crucible.take(held, 1, true, player) == 0) {
                    return say(level, player, crucible.boiling() ? "no_essences" : "not_boiling");
                }
                // One item is used per essence taken.
                if (!creative) held.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }

        // Pouring needs a boiling crucible; the refusal tells no water apart from water that isn't
        // boiling yet.
        if (!crucible.boiling()) {
            return say(level, player, crucible.liquid() <= 0 ? "no_water" : "not_boiling");
        }
        if (!level.isClientSide()) {
            EssenceMix stock = EssenceFlaskItem.contents(held);
            // pour returns the part of the stock it accepted, so remaining is what the vessel
            // keeps.
            EssenceMix poured = crucible.pour(stock);
            if (!creative) {
                EssenceMix remaining = stock.minus(poured);
                // A flask is replaced by a new filled flask through give, while a tank's ESSENCE
                // component is updated in place and removed once empty.
                if (flask) {
                    give(player, hand, held, EssenceFlaskItem.filled(remaining));
                } else if (remaining.isEmpty()) {
                    held.remove(ModDataComponents.ESSENCE.get());
                } else {
                    held.set(ModDataComponents.ESSENCE.get(), remaining);
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof CrucibleBlockEntity crucible)) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            // Sneaking with an empty hand boils the contents away; otherwise the status is shown.
            if (player.isSecondaryUseActive()) crucible.boilAway();
            else player.sendOverlayMessage(status(crucible));
        }
        return InteractionResult.SUCCESS;
    }

    /** What the crucible is doing, for the actionbar: cold, holding a brew, or water and essence. */
    public static Component status(CrucibleBlockEntity crucible) {
        // Checked in order: no liquid, then cold, then holding a brew, then plain water and
        // essence totals.
        if (crucible.liquid() <= 0) return Component.translatable("block.hextale.crucible.say.no_water");
        Component phase = crucible.phase().describe();
        // Counts as cold only when there is no heat and the liquid is not boiling.
        if (crucible.heat() <= 0 && !crucible.boiling()) {
            return Component.translatable("block.hextale.crucible.status.cold", phase, crucible.water());
        }
        if (crucible.brew() != null) {
            return Component.translatable("block.hextale.crucible.status.brew", phase,
                    Component.translatable(crucible.brew().translationKey()).withColor(crucible.brew().color()),
                    crucible.doses());
        }
        return Component.translatable("block.hextale.crucible.status",
                phase, crucible.water(), crucible.essence().total());
    }

    /**
     * FAIL is returned on both sides, but the message is sent only from the server.
     */
    private static InteractionResult say(Level level, Player player, String key) {
        if (!level.isClientSide()) {
            player.sendOverlayMessage(Component.translatable("block.hextale.crucible.say." + key));
        }
        return InteractionResult.FAIL;
    }

    private static void give(Player player, InteractionHand hand, ItemStack held, ItemStack result) {
        // One held item is used up; if that empties the hand the result goes there, otherwise into
        // the inventory, or is dropped when the inventory has no room.
        held.shrink(1);
        if (held.isEmpty()) player.setItemInHand(hand, result);
        else if (!player.getInventory().add(result)) player.drop(result, false, Prediction.SERVER_ONLY);
    }

    /** A regular water bottle — plain {@code minecraft:water}, not the splash or lingering kinds. */
    public static boolean isWaterBottle(ItemStack stack) {
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        // Requires the plain potion item, so splash and lingering water bottles do not count.
        return stack.is(Items.POTION) && contents != null && contents.is(Potions.WATER);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Clicks aim at the cavity rather than the outer body.
        return INSIDE;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done by turning the facing through the matching rotation.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrucibleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The client and server tick through separate static methods of the block entity.
        return level.isClientSide()
                ? createTickerHelper(type, ModBlockEntities.CRUCIBLE.get(), CrucibleBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.CRUCIBLE.get(), CrucibleBlockEntity::serverTick);
    }
}
