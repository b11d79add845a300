/*
 * Runs the essence tank block: its state keeps one connection flag per face, set from the
 * neighbours at placement and updated one side at a time as neighbours change. A right-click first
 * sends a push event to clients and then handles the held item on the server. A skypack draws from
 * the tank, a sticker swaps the tank's lock and gives the old one back, and a flask fills or
 * empties through Flasks.use unless the lock refuses it. Anything left unhandled falls through to
 * the empty-hand use, which removes the sticker on shift-use or shows the contents. The ticker
 * hands the block entity a server pour step or a client animation step.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.essence.Flasks;
import com.galtaria.hextale.item.EssenceStickerItem;
import com.galtaria.hextale.item.HextechSkypackItem;
import com.galtaria.hextale.item.PylonFilterItem;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * An essence tank that pipes connect to on every face; it pours out through its bottom face.
 * Flasks fill from or empty into it, and a sticker locks it to one essence.
 */
public class EssenceTankBlock extends BaseEntityBlock implements EssenceMachine {
    /** The column, as two boxes — foot and rim. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(2, 0, 2, 14, 11, 14),
            Block.box(3, 11, 3, 13, 15, 13));

    /**
     * Every port starts false, so a fresh default state shows no pipes until getStateForPlacement
     * or updateShape sets the real connections.
     */
    public EssenceTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any();
        for (Direction face : Direction.values()) state = state.setValue(PORTS.get(face), false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All six direction properties must be registered here, because the constructor and the
        // connect helpers set each of them.
        for (Direction face : Direction.values()) builder.add(PORTS.get(face));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is the same whatever the port state, so connected pipes never change the
        // outline or collision box.
        return SHAPE;
    }

    @Override
    public boolean isPort(BlockState state, Direction face) { return true; }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Ports are set from whatever neighbours exist at placement; after that, updateShape keeps
        // each side in step.
        return EssenceMachine.connectAll(context.getLevel(), context.getClickedPos(),
                defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Only the port facing the changed neighbour is looked at again, once per neighbour
        // update.
        return EssenceMachine.connect(state, direction, neighbour);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return EssenceMachine.rotatePorts(state, rotation);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The push is sent before the item is handled, so any item use shakes the tank, even one
        // that changes nothing.
        push(level, pos, player);
        return use(stack, level, pos, player, hand, hit);
    }

    /** Tells clients the tank was pushed, towards the player's facing. */
    private void push(Level level, BlockPos pos, Player player) {
        // Only the server sends the event; clients receive PUSHED with the player's horizontal
        // facing as its parameter, which drives the wisp burst.
        if (!level.isClientSide()) level.blockEvent(pos, this, EssenceTankBlockEntity.PUSHED, player.getDirection().get2DDataValue());
    }

    /** Using a skypack, a sticker or a flask on the tank. */
    private InteractionResult use(ItemStack stack, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof EssenceTankBlockEntity tank)) return InteractionResult.PASS;
        // The client just reports success; the skypack, sticker and flask effects are all applied
        // on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The skypack fills itself from the tank.
        if (HextechSkypackItem.is(stack)) {
            // The skypack fills from a point 1.1 blocks above the player's feet; a false result
            // shows the no_air message, and the use still counts as a success.
            if (!HextechSkypackItem.fillFrom((ServerLevel) level, tank, stack,
                    player.position().add(0, 1.1, 0), 160)) {
                player.sendOverlayMessage(Component.translatable("item.hextale.hextech_skypack.no_air"));
            }
            return InteractionResult.SUCCESS;
        }
        // A creative tank takes neither stickers nor flasks.
        if (tank.isCreative()) return InteractionResult.TRY_WITH_EMPTY_HAND;

        // A sticker labels the tank; the one it replaces goes back to the player.
        if (stack.is(ModItems.ESSENCE_STICKER.get())) {
            Essence essence = EssenceStickerItem.essence(stack);
            // A blank sticker is neither applied nor used up.
            if (essence == null) {
                player.sendOverlayMessage(Component.translatable("item.hextale.essence_sticker.blank"));
                return InteractionResult.SUCCESS;
            }
            // Example: a tank labelled A given a B sticker ends up labelled B, and the player
            // spends one B sticker (none with instabuild) and gets an A sticker back.
            Essence old = tank.sticker();
            tank.setSticker(essence);
            if (!player.getAbilities().instabuild) stack.shrink(1);
            if (old != null) PylonFilterItem.give(player,
                    EssenceStickerItem.of(ModItems.ESSENCE_STICKER.get(), old));
            level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8f, 1.3f);
            if (level instanceof ServerLevel server) {
                Vec3 at = hit.getLocation();
                // A few glints burst at the exact point that was clicked.
                server.sendParticles(ModParticles.glint(0xFFD27A),
                        at.x, at.y, at.z, 4, 0.1, 0.1, 0.1, 0.02);
            }
            player.sendOverlayMessage(Component.translatable("block.hextale.essence_tank.sticker",
                    Component.translatable(essence.translationKey())));
            return InteractionResult.SUCCESS;
        }

        // A labelled tank takes only its kind — anything else is refused.
        if (tank.sticker() != null && EssenceFlaskItem.isFlask(stack)
                && !EssenceFlaskItem.contents(stack).isEmpty()
                && !tank.accepts(EssenceFlaskItem.contents(stack))) {
            player.sendOverlayMessage(Component.translatable("block.hextale.essence_tank.refuses",
                    Component.translatable(tank.sticker().translationKey())));
            return InteractionResult.SUCCESS;
        }
        // A false result from Flasks.use falls through to the empty-hand use instead of swallowing
        // the click.
        return Flasks.use(player, hand, stack, tank.tank())
                ? bubble(tank, level, pos)
                : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    private InteractionResult bubble(EssenceTankBlockEntity tank, Level level, BlockPos pos) {
        // On the server, the block entity's setChanged also sends a block update, so clients see
        // the new level.
        tank.setChanged();
        level.playSound(null, pos, ModSounds.TANK_GLUG.get(), SoundSource.BLOCKS,
                0.6f, 0.8f + level.getRandom().nextFloat() * 0.3f);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // When the main hand holds an item, useItemOn has already sent the push, so it is sent
        // here only for an empty hand.
        if (player.getMainHandItem().isEmpty()) push(level, pos, player);
        if (!(level.getBlockEntity(pos) instanceof EssenceTankBlockEntity tank)) return InteractionResult.PASS;
        // Shift-use takes the sticker off (and its lock with it).
        if (player.isSecondaryUseActive() && tank.sticker() != null) {
            // The sticker item is built from the current label before the label is cleared;
            // removing it also lifts the lock that accepts checks.
            if (!level.isClientSide()) {
                PylonFilterItem.give(player, EssenceStickerItem.of(
                        ModItems.ESSENCE_STICKER.get(), tank.sticker()));
                tank.setSticker(null);
                level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8f, 0.9f);
            }
            return InteractionResult.SUCCESS;
        }
        // Without sneaking, or with no sticker to remove, the use just shows the tank's contents
        // on the server.
        if (!level.isClientSide()) player.sendOverlayMessage(Flasks.describe(tank.tank()));
        return InteractionResult.SUCCESS;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssenceTankBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level,
            BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only for the ESSENCE_TANK type; clients run the wisp
        // animation, and servers run the pour and the creative refill.
        return createTickerHelper(type, ModBlockEntities.ESSENCE_TANK.get(),
                level.isClientSide()
                        ? (tickLevel, tickPos, tickState, tickEntity) -> EssenceTankBlockEntity.clientTick(tickLevel, tickPos, tickState, tickEntity)
                        : (tickLevel, tickPos, tickState, tickEntity) -> EssenceTankBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }
}
