/*
 * Defines a horizontally facing machine block whose four sides are named relative to its facing by
 * Side. Each side has a PortMode held by the separator block entity and copied into one block
 * state property per compass face. withLook and withLooks refresh these properties on placement
 * and on neighbour updates, reading the entity's mode or the side's default. Sneak-using a side
 * cycles its mode through the entity, and plain use opens its menu. The same entity is ticked on
 * the server and returned to automation through getContainer.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModParticles;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.WorldlyContainerHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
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

import org.jspecify.annotations.Nullable;

/** Horizontal machine whose four sides each carry a port mode, mirrored in the block state. */
public class SeparatorBlock extends BaseEntityBlock implements WorldlyContainerHolder, EssenceMachine {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Keyed by compass face while modes are kept per Side; withLook and rotate convert between the
     * two.
     */
    public static final Map<Direction, EnumProperty<PortMode>> LOOKS = looks();
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    private static Map<Direction, EnumProperty<PortMode>> looks() {
        Map<Direction, EnumProperty<PortMode>> looks = new EnumMap<>(Direction.class);
        for (Direction face : Direction.Plane.HORIZONTAL) {
            looks.put(face, EnumProperty.create(face.getSerializedName(), PortMode.class));
        }
        return looks;
    }

    public enum Side {
        FRONT,
        BACK,
        LEFT,
        RIGHT;

        /**
         * Defaults: front is WASTE, right is PRODUCT, back and left are INLET.
         */
        public PortMode defaultMode() {
            return switch (this) {
                case FRONT -> PortMode.WASTE;
                case RIGHT -> PortMode.PRODUCT;
                default -> PortMode.INLET;
            };
        }

        /**
         * E.g. facing NORTH gives front north, back south, left east and right west.
         */
        public Direction face(Direction facing) {
            return switch (this) {
                case FRONT -> facing;
                case BACK -> facing.getOpposite();
                case LEFT -> facing.getClockWise();
                case RIGHT -> facing.getCounterClockWise();
            };
        }

        /**
         * Inverse of face; for a horizontal facing, UP and DOWN match no side and give null.
         */
        public static @Nullable Side of(Direction face, Direction facing) {
            for (Side side : values()) {
                if (side.face(facing) == face) {return side;}
            }
            return null;
        }
    }

    public SeparatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every look starts at NONE, so no face counts as a port until withLooks fills the state
        // in.
        BlockState state = stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false);
        for (EnumProperty<PortMode> look : LOOKS.values()) {
            state = state.setValue(look, PortMode.NONE);
        }
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
        LOOKS.values().forEach(builder::add);
    }

    @Override
    public boolean isPort(BlockState state, Direction face) {
        // The axis test comes first because LOOKS has no entry for UP or DOWN.
        return face.getAxis().isHorizontal() && state.getValue(LOOKS.get(face)) != PortMode.NONE;
    }

    /** Sets one face's look from the separator's stored mode, or the side's default without one. */
    public static BlockState withLook(BlockState state, Direction face, BlockState neighbour,
                                      BlockGetter level, BlockPos pos) {
        EnumProperty<PortMode> look = LOOKS.get(face);
        // Vertical faces have no look and leave the state unchanged.
        if (look == null) {return state;}
        Side side = Side.of(face, state.getValue(FACING));
        // When no separator entity is at pos, as before one is placed, the side's default mode is
        // shown.
        PortMode mode = level.getBlockEntity(pos) instanceof SeparatorBlockEntity separator
                ? separator.mode(side) : side.defaultMode();
        return state.setValue(look, mode);
    }

    public static BlockState withLooks(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction face : LOOKS.keySet()) {
            state = withLook(state, face, level.getBlockState(pos.relative(face)), level, pos);
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos,
                                     BlockState neighbour, RandomSource random) {
        // A neighbour change refreshes only the face it came from.
        return withLook(state, direction, neighbour, level, pos);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is set opposite the player's horizontal direction, so the front faces the placer;
        // then all four looks are filled in.
        return withLooks(defaultBlockState()
                        .setValue(FACING, context.getHorizontalDirection().getOpposite()),
                context.getLevel(), context.getClickedPos());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // Work happens only on the server, yet both sides report SUCCESS.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof SeparatorBlockEntity separator) {
            Side side = Side.of(hitResult.getDirection(), state.getValue(FACING));
            // Sneaking on the top or bottom face finds no side and falls through to opening the
            // menu.
            if (player.isShiftKeyDown() && side != null) {
                separator.cycle(side);
                // The overlay names the side and its new mode through translation keys.
                player.sendOverlayMessage(Component.translatable(
                        "gui.hextale.separator.side." + side.name().toLowerCase(Locale.ROOT))
                        .append(": ").append(Component.translatable("gui.hextale.port."
                                + separator.mode(side).getSerializedName())));
                level.playSound(null, pos, SoundEvents.COPPER_BULB_TURN_ON,
                        SoundSource.BLOCKS, .6f, 1.2f);
            } else {
                // The position is written into the extra data sent with the menu.
                player.openMenu(separator, buf -> buf.writeBlockPos(pos));
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Each look moves to its rotated face, read from the original state so nothing is
        // overwritten before it is copied; e.g. a clockwise quarter turn moves the north look to
        // east.
        BlockState rotated = state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
        for (Direction face : Direction.Plane.HORIZONTAL) {
            rotated = rotated.setValue(LOOKS.get(rotation.rotate(face)), state.getValue(LOOKS.get(face)));
        }
        return rotated;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring reuses rotate with the rotation that Mirror gives for the current facing.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(LIT)) {return;}
        double x = pos.getX() + .5, z = pos.getZ() + .5;
        // About one call in two adds a slow rising flame within 0.1 of the centre horizontally.
        if (random.nextInt(2) == 0) {
            level.addParticle(ModParticles.flame(0xFFB040),
                    x + (random.nextDouble() - .5) * .2, pos.getY() + .19375,
                    z + (random.nextDouble() - .5) * .2, 0, .004, 0);
        }
        // About one call in six adds a vapour wisp drifting up from just above the top face.
        if (random.nextInt(6) == 0) {
            level.addParticle(ModParticles.vapour(0x7A7068), x, pos.getY() + 1.02,
                    z, (random.nextDouble() - .5) * .01, .03, (random.nextDouble() - .5) * .01);
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SeparatorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client; on the server each separator ticks through serverTick.
        return level.isClientSide() ? null : createTickerHelper(type,
                ModBlockEntities.SEPARATOR.get(),
                (tickLevel, tickPos, tickState, blockEntity) ->
                        SeparatorBlockEntity.serverTick(tickLevel, tickPos, tickState, blockEntity));
    }

    @Override
    public @Nullable WorldlyContainer getContainer(BlockState state, LevelAccessor level, BlockPos pos) {
        // Hoppers and other users of WorldlyContainerHolder get the separator entity itself, or
        // null when none is at pos.
        return level.getBlockEntity(pos) instanceof SeparatorBlockEntity separator ? separator : null;
    }
}
