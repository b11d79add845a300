/*
 * A burner block that faces the player who placed it and treats its other three horizontal sides
 * as essence ports. Port flags are set through EssenceMachine helpers when the burner is placed
 * and whenever a neighbour changes, and rotate and mirror turn them together with FACING. Using
 * the block with fuel feeds it, an essence flask pours into it, flint and steel passes through,
 * and an empty hand reports the status. The LIT state drives client-only flame, smoke and sound,
 * while the burning itself runs in a server-only ticker handed to ChemBurnerBlockEntity.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A fuel-fed burner that takes essence poured from flasks. It faces the player who
 * placed it, and every horizontal side except the front is an essence port. The work
 * itself happens in {@link ChemBurnerBlockEntity}.
 */
public class ChemBurnerBlock extends BaseEntityBlock implements EssenceMachine {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /** True while the burner is burning. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /** Flame and smoke colours for an ordinary burn. */
    private static final int FLAME = 0x8CFF5A;
    private static final int SMOKE = 0x3A4A34;

    /** Flame and smoke colours while the burner runs pink. */
    private static final int PINK_FLAME = 0xFF6FD8;
    private static final int PINK_SMOKE = 0x4A2F4A;

    public ChemBurnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        var state = stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false);
        // Each horizontal PORTS property is registered in createBlockStateDefinition, so each
        // needs a value here; they start false, so a fresh default state claims no connection.
        for (Direction d : Direction.Plane.HORIZONTAL) state = state.setValue(PORTS.get(d), false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The default state built in the constructor must cover exactly these properties: FACING,
        // LIT and one port flag per horizontal side.
        builder.add(FACING, LIT);
        for (Direction d : Direction.Plane.HORIZONTAL) builder.add(PORTS.get(d));
    }

    /** Whether {@code state}'s furnace is burning. */
    public static boolean isLit(BlockState state) {
        // The block check runs first, so getValue(LIT) is never called on a state without that
        // property; any other block counts as unlit.
        return state.is(ModBlocks.CHEM_BURNER.get()) && state.getValue(LIT);
    }

    /**
     * For example, when facing north, the east, south and west sides are ports, and north, up and
     * down are not.
     */
    @Override
    public boolean isPort(BlockState state, Direction side) {
        // Horizontal only, and the front is not a port.
        return side.getAxis().isHorizontal() && side != state.getValue(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The player's look direction is reversed so that the front faces them; a player looking
        // east places a burner facing west.
        BlockState state = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        // FACING is set before the ports are connected, because isPort reads it to exclude the
        // front.
        return EssenceMachine.connectAll(context.getLevel(), context.getClickedPos(), state);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction side, BlockPos neighbourPos,
                                     BlockState neighbourState, RandomSource random) {
        // Each neighbour update passes only its own side to EssenceMachine.connect, and FACING and
        // LIT are left as they were.
        return EssenceMachine.connect(state, side, neighbourState);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Without the block entity nothing can be fed or poured, so the click falls through to the
        // empty-hand use.
        if (!(level.getBlockEntity(pos) instanceof ChemBurnerBlockEntity be)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Players with instabuild (creative) keep their fuel and flasks.
        boolean unlimited = player.getAbilities().instabuild;

        // Fuel is checked first, before any other use of the held item.
        if (ChemBurnerBlockEntity.burnTicks(stack) > 0) {
            if (!level.isClientSide()) {
                // feed returns how many items were taken. Zero or less means the burner is full,
                // which is reported with FAIL and leaves the stack untouched.
                int fed = be.feed(stack);
                if (fed <= 0) {
                    player.sendOverlayMessage(Component.translatable("block.hextale.chem_burner.say.full"));
                    return InteractionResult.FAIL;
                }
                if (!unlimited) stack.shrink(fed);
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL_DRAGONBREATH, SoundSource.BLOCKS, 0.4f, 1.3f);
            }
            // The client returns SUCCESS without knowing whether the server accepted the fuel.
            return InteractionResult.SUCCESS;
        }

        if (stack.is(ModItems.ESSENCE_FLASK.get())) {
            EssenceMix carried = EssenceFlaskItem.contents(stack);
            // An empty flask falls through to the empty-hand use, which shows the status.
            if (carried.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
            if (!level.isClientSide()) {
                // pour returns the part of the mix the burner accepted, and the flask keeps
                // carried.minus(poured).
                EssenceMix poured = be.pour(carried);
                if (poured.isEmpty()) {
                    // Nothing was taken: say so.
                    player.sendOverlayMessage(Component.translatable("block.hextale.chem_burner.say.full"));
                    return InteractionResult.FAIL;
                }
                if (!unlimited) {
                    // One flask leaves the stack and a flask holding the remainder comes back. A
                    // lone flask is replaced in the hand. With two, one stays in the hand and the
                    // refilled one goes to the inventory, or is dropped if the inventory is full.
                    ItemStack back = EssenceFlaskItem.filled(carried.minus(poured));
                    stack.shrink(1);
                    if (stack.isEmpty()) player.setItemInHand(hand, back);
                    else if (!player.getInventory().add(back)) player.drop(back, false, Prediction.SERVER_ONLY);
                }
                level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.6f, 0.9f);
            }
            return InteractionResult.SUCCESS;
        }

        // Flint and steel passes so that its own use can light the burner.
        return stack.is(Items.FLINT_AND_STEEL)
                ? InteractionResult.PASS
                : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The status is only built on the server. Both sides return SUCCESS, so the click is
        // consumed either way.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ChemBurnerBlockEntity be) {
            player.sendOverlayMessage(be.status());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // This runs only on the client, for display, and does nothing while the burner is unlit.
        if (!state.getValue(LIT)) return;
        Direction facing = state.getValue(FACING);
        // The mouth sits 0.52 out along the facing, just past the front face at 0.5, and 0.32
        // above the bottom.
        Vec3 mouth = Vec3.atBottomCenterOf(pos).add(
                facing.getStepX() * 0.52, 0.32, facing.getStepZ() * 0.52);
        // Spread the flame across the mouth so it reads as one fire rather than a
        // single stuck particle.
        Direction side = facing.getClockWise();
        // along falls in [-0.2, 0.2) and is applied along the clockwise side, so flames spread
        // over a strip 0.4 blocks wide across the mouth.
        double along = (random.nextDouble() - 0.5) * 0.4;
        // The flame turns pink when the burner entity says so.
        boolean pink = level.getBlockEntity(pos) instanceof ChemBurnerBlockEntity be && be.pink();
        level.addParticle(ModParticles.flame(pink ? PINK_FLAME : FLAME),
                mouth.x + side.getStepX() * along, mouth.y + random.nextDouble() * 0.15,
                mouth.z + side.getStepZ() * along, 0.0, 0.02, 0.0);
        // Smoke appears on about one animate tick in three.
        if (random.nextInt(3) == 0) {
            // Smoke from the flue at the back corner.
            Direction back = facing.getOpposite();
            // The flue point is 0.34 towards the back, 0.3 towards the clockwise side and 1.05 up,
            // just above the block's top.
            Vec3 stack = Vec3.atBottomCenterOf(pos).add(
                    back.getStepX() * 0.34 + side.getStepX() * 0.3, 1.05,
                    back.getStepZ() * 0.34 + side.getStepZ() * 0.3);
            level.addParticle(ModParticles.vapour(pink ? PINK_SMOKE : SMOKE),
                    stack.x, stack.y, stack.z, 0.0, 0.03, 0.0);
        }
        // Shimmer motes only appear when pink, on about one tick in four.
        if (pink && random.nextInt(4) == 0) {
            level.addParticle(ModParticles.SHIMMER_MOTE.get(),
                    mouth.x, mouth.y + 0.1, mouth.z, 0.0, 0.02, 0.0);
        }
        // An occasional roar while burning.
        if (random.nextInt(120) == 0) {
            // The roar plays on about one tick in 120, at a volume of 0.35 to 0.45 and a pitch of
            // 0.85 to 1.05, and is heard only locally.
            level.playLocalSound(pos, ModSounds.CHEM_BURNER_ROAR.get(),
                    SoundSource.BLOCKS, 0.35f + random.nextFloat() * 0.1f,
                    0.85f + random.nextFloat() * 0.2f, false);
        }
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // FACING and the port flags turn by the same rotation, so the front stays the one side
        // without a port.
        return EssenceMachine.rotatePorts(
                state.setValue(FACING, rotation.rotate(state.getValue(FACING))), rotation);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is turned into the rotation that matches the current facing, so ports are
        // handled only in rotate.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each burner gets the entity that useItemOn, useWithoutItem and animateTick look up at
        // its position.
        return new ChemBurnerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Clients get no ticker. On the server, createTickerHelper gives a ticker only when the
        // type matches the burner's entity type, and forwards each tick to serverTick.
        return level.isClientSide() ? null : createTickerHelper(type, ModBlockEntities.CHEM_BURNER.get(),
                (serverLevel, pos, blockState, blockEntity) ->
                        ChemBurnerBlockEntity.serverTick(serverLevel, pos, blockState, blockEntity));
    }
}
