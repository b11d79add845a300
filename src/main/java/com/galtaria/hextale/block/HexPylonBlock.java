/*
 * The block behind all five pylon kinds, with the kind fixed per instance and used to pick the
 * outline shape and whether a server ticker runs. Using a pylon filter or essence sticker fits it
 * into the block entity through fit, which checks the kind, swaps the item in and hands back
 * whatever was there. An empty-handed use starts a link through PylonLinking. A sneak-use clears
 * the links or, when clearLinks reports nothing cleared, shows the status readout. Neighbour
 * changes wake the block entity, placement by a player records the owner, and removal makes
 * PylonLinking forget the position.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.item.EssenceStickerItem;
import com.galtaria.hextale.item.PylonFilterItem;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.transport.PylonKind;
import com.galtaria.hextale.transport.PylonLinking;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** One block of functions: Gathering, Sending, Relay, Siphon or Sorting (see {@link PylonKind}). */
public class HexPylonBlock extends BaseEntityBlock {

    /**
     * Block.box takes pixel units from 0 to 16. The Gathering outline is a 6×6 stem two pixels
     * tall under a 12×12 top that runs from y 2 to y 6.
     */
    private static final VoxelShape GATHERING_SHAPE = Shapes.or(
            Block.box(5, 0, 5, 11, 2, 11),
            Block.box(2, 2, 2, 14, 6, 14));

    private static final VoxelShape SENDING_SHAPE = Shapes.or(
            Block.box(1, 0, 1, 15, 2, 15),
            Block.box(4, 2, 4, 12, 7, 12));

    /**
     * The Relay is the only tall, thin outline: a one-pixel 10×10 foot under a 6×6 column that
     * reaches y 15.
     */
    private static final VoxelShape RELAY_SHAPE = Shapes.or(
            Block.box(3, 0, 3, 13, 1, 13),
            Block.box(5, 1, 5, 11, 15, 11));

    /**
     * Three stacked boxes: a 6-wide foot, an 8-wide middle from y 4 to y 11, and a 6-wide top up
     * to y 15.
     */
    private static final VoxelShape SIPHON_SHAPE = Shapes.or(
            Block.box(5, 0, 5, 11, 4, 11),
            Block.box(4, 4, 4, 12, 11, 12),
            Block.box(5, 11, 5, 11, 15, 11));

    private static final VoxelShape SORTING_SHAPE = Shapes.or(
            Block.box(1, 0, 1, 15, 3, 15),
            Block.box(3, 3, 3, 13, 14, 13));

    /**
     * Fixed at construction and read by getShape and getTicker, whereas fit and status read the
     * kind from the block entity instead.
     */
    private final PylonKind kind;

    public HexPylonBlock(PylonKind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public PylonKind kind() {
        return kind;
    }

    // ------------------------------------------------------------------
    // Filter and sticker placement
    // ------------------------------------------------------------------

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult
    ) {
        // Both items return SUCCESS on the client and server alike, so they never fall through to
        // the empty-hand linking use. The actual change is made only on the server, and only when
        // a pylon block entity is present.
        if (stack.is(ModItems.PYLON_FILTER.get()) || stack.is(ModItems.ESSENCE_STICKER.get())) {
            if (!level.isClientSide() && level.getBlockEntity(pos) instanceof HexPylonBlockEntity pylon) {
                fit(stack, pylon, player);
            }
            return InteractionResult.SUCCESS;
        }
        // Block items place as usual; anything else falls through to the empty-hand use.
        return stack.getItem() instanceof BlockItem ? InteractionResult.PASS : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /** Fits a filter or essence sticker to a pylon. Filters fit every kind but the Siphon;
     *  stickers fit only the Siphon and the Relay. */
    private static void fit(ItemStack stack, HexPylonBlockEntity pylon, Player player) {
        boolean filter = stack.is(ModItems.PYLON_FILTER.get());
        PylonKind kind = pylon.kind();
        // A true result means the item is refused. For example, a sticker on a Sending pylon gives
        // true, because the kind is neither SIPHON nor RELAY, and a filter on a Siphon gives true.
        // Nothing is consumed in either case.
        if (filter
                ? kind == PylonKind.SIPHON
                : kind != PylonKind.SIPHON && kind != PylonKind.RELAY) {
            player.sendOverlayMessage(Component.translatable(filter
                    ? "item.hextale.pylon_filter.not_here"
                    : "item.hextale.essence_sticker.not_here"));
            return;
        }
        if (filter) {
            // setFilter returns the filter it replaced, and an empty stack means there was none to
            // give back. In creative (instabuild) mode the held stack is not shrunk, so the item
            // is not used up.
            ItemStack old = pylon.setFilter(stack);
            if (!player.getAbilities().instabuild) stack.shrink(1);
            if (!old.isEmpty()) PylonFilterItem.give(player, old);
            player.sendOverlayMessage(Component.translatable("item.hextale.pylon_filter.set"));
        } else {
            // A sticker with no essence set is refused before anything on the pylon changes or the
            // stack shrinks.
            Essence essence = EssenceStickerItem.essence(stack);
            if (essence == null) {
                player.sendOverlayMessage(Component.translatable("item.hextale.essence_sticker.blank"));
                return;
            }
            Essence old = pylon.setSticker(essence);
            if (!player.getAbilities().instabuild) stack.shrink(1);
            // The replaced essence comes back as a freshly built sticker item and is handed over
            // through the same give helper that returns filters.
            if (old != null) PylonFilterItem.give(player, EssenceStickerItem.of(ModItems.ESSENCE_STICKER.get(), old));
            player.sendOverlayMessage(
                    Component.translatable("item.hextale.essence_sticker.set", Component.translatable(essence.translationKey())));
        }
        // A null player makes the sound play for everyone nearby, including the user, since this
        // runs only on the server.
        pylon.getLevel().playSound(null, pylon.getBlockPos(), SoundEvents.ITEM_FRAME_ADD_ITEM,
                SoundSource.BLOCKS, 0.7f, 1.2f);
    }

    // ------------------------------------------------------------------
    // Linking — plain use starts a link, sneak-use clears links or shows status
    // ------------------------------------------------------------------

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // With no pylon block entity at the position, the use passes on to other handling.
        if (!(level.getBlockEntity(pos) instanceof HexPylonBlockEntity pylon)) return InteractionResult.PASS;
        // The client reports success without acting, and the server performs the clear, readout or
        // link start.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // Secondary use is the sneak-use. A first sneak-use on a linked pylon clears its links,
        // and a later one finds nothing to clear and shows the status instead.
        if (player.isSecondaryUseActive()) {
            if (pylon.clearLinks()) {
                player.sendOverlayMessage(Component.translatable("block.hextale.hex_pylon.link.cleared"));
                level.playSound(null, pos, ModSounds.PYLON_UNLINK.get(), SoundSource.BLOCKS, 0.6f, 1.0f);
            } else {
                player.sendOverlayMessage(status(pylon));
            }
            return InteractionResult.SUCCESS;
        }

        // Reached only on the server side, and the cast relies on the player there being a
        // ServerPlayer.
        PylonLinking.start((ServerPlayer) player, pylon);
        return InteractionResult.SUCCESS;
    }

    /** The overlay line for a pylon's readout: its kind's stats and link tally. */
    public static Component status(HexPylonBlockEntity pylon) {
        // The interval is in ticks at 20 per second, so an interval of 30 gives "1.5". Locale.ROOT
        // keeps the decimal separator a dot whatever the default locale is.
        String seconds = String.format(Locale.ROOT, "%.1f", pylon.interval() / 20f);
        // Each kind passes its own stats first, while the link count and link limit always come
        // last. Relay shows no interval, and Siphon shows essenceAmount rather than amount.
        return switch (pylon.kind()) {
            case GATHERING -> Component.translatable("block.hextale.hex_pylon.status.gathering",
                    pylon.radius(), seconds, pylon.amount(), pylon.links().size(), pylon.maxLinks());
            case SENDING -> Component.translatable("block.hextale.hex_pylon.status.sending",
                    pylon.amount(), seconds, pylon.range(), pylon.links().size(), pylon.maxLinks());
            case RELAY -> Component.translatable("block.hextale.hex_pylon.status.relay",
                    pylon.range(), pylon.links().size(), pylon.maxLinks());
            case SIPHON -> Component.translatable("block.hextale.hex_pylon.status.siphon",
                    pylon.essenceAmount(), seconds, pylon.range(), pylon.links().size(), pylon.maxLinks());
            case SORTING -> Component.translatable("block.hextale.hex_pylon.status.sorting",
                    pylon.amount(), seconds, pylon.radius(), pylon.links().size(), pylon.maxLinks());
        };
    }

    @Override
    protected void neighborChanged(
            BlockState state, Level level, BlockPos pos, Block neighborBlock,
            @Nullable Orientation orientation, boolean movedByPiston
    ) {
        // The default neighbour handling runs first, before the pylon is woken.
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        // Let the pylon recheck right away rather than on its next interval.
        if (level.getBlockEntity(pos) instanceof HexPylonBlockEntity pylon) {
            // Without this, a change next to the pylon would only be noticed at its next scheduled
            // interval.
            pylon.wake();
        }
    }

    // ------------------------------------------------------------------
    // Shape
    // ------------------------------------------------------------------

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The switch covers every kind, so each block returns one of the five precomputed shapes.
        return switch (kind) {
            case GATHERING -> GATHERING_SHAPE;
            case SENDING -> SENDING_SHAPE;
            case RELAY -> RELAY_SHAPE;
            case SIPHON -> SIPHON_SHAPE;
            case SORTING -> SORTING_SHAPE;
        };
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Tells the game to draw this block from its block model.
        return RenderShape.MODEL;
    }

    // ------------------------------------------------------------------
    // Block entity wiring
    // ------------------------------------------------------------------

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The owner is set only when a player places the block, so other placers leave it
        // untouched here.
        super.setPlacedBy(level, pos, state, placer, stack);
        // Record the placing player as the pylon's owner.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof HexPylonBlockEntity pylon) {
            pylon.setOwner(player);
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HexPylonBlockEntity(pos, state);
    }

    /**
     * The ticker is chosen per side. The client always gets the linking tick, and the server gets
     * serverTick for every kind except the Relay, which has none.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type
    ) {
        if (level.isClientSide()) {
            // The client side only runs the linking tick.
            return createTickerHelper(type, ModBlockEntities.HEX_PYLON.get(),
                    (lvl, posData, st, blockEntity) ->
                            PylonLinking.clientTick(lvl, blockEntity)
            );
        }
        // A Relay has no server-side tick.
        return kind == PylonKind.RELAY
                ? null
                : createTickerHelper(
                type,
                ModBlockEntities.HEX_PYLON.get(),
                (lvl, posData, st, blockEntity) -> HexPylonBlockEntity.serverTick(lvl, posData, st, blockEntity)
        );
    }

    // ------------------------------------------------------------------
    // Lifecycle — removal forgets this pylon's links
    // ------------------------------------------------------------------

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Runs after the default removal handling, so links pointing at this position are dropped
        // once the pylon is gone.
        PylonLinking.forget(level, pos);
    }
}
