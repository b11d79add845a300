package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.EssenceNetwork;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A pipe carrying essence between machines.
 *
 * <p>Each of its six sides is a {@link PipeSide}: absent, an open pipe arm, pulling,
 * pushing, or closed. Arms form automatically towards neighbouring pipes and towards
 * essence machines whose port faces the pipe.
 *
 * <p>Sneak-using with an empty hand cycles the side being aimed at; when the block
 * behind it is another pipe, its matching side changes with it. A pipe with a pulling
 * side schedules its own tick and draws from the tank on that side each time.
 */
public class BrassPipeBlock extends Block {

    /** One property per side, keyed by direction. */
    public static final Map<Direction, EnumProperty<PipeSide>> SIDES = sides();

    /** Ticks between pulls. */
    public static final int PUMP_EVERY = 5;

    /** Essence drawn per pull, per pulling side. */
    public static final int PUMP_FLOW = 4;

    /** The central hub of the pipe. */
    private static final VoxelShape CORE = Block.box(6, 6, 6, 10, 10, 10);

    /**
     * Every side starts as NONE; placement then derives the real sides from the neighbours.
     */
    public BrassPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any();
        for (EnumProperty<PipeSide> side : SIDES.values()) state = state.setValue(side, PipeSide.NONE);
        registerDefaultState(state);
    }


    /**
     * One property per direction, named by the direction's serialized name. EnumMap iterates in
     * Direction order, so every loop over SIDES visits the sides in a fixed order.
     */
    private static Map<Direction, EnumProperty<PipeSide>> sides() {
        Map<Direction, EnumProperty<PipeSide>> map = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) map.put(d, EnumProperty.create(d.getSerializedName(), PipeSide.class));
        return map;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SIDES.values().toArray(EnumProperty[]::new));
    }

    /** The pipe's side facing {@code dir}, or {@code NONE} when {@code state} isn't a pipe. */
    public static PipeSide side(BlockState state, Direction dir) {
        // A non-pipe has no side properties, so asking it would throw. Returning NONE lets callers
        // query any neighbour without checking its type.
        return state.getBlock() instanceof BrassPipeBlock ? state.getValue(SIDES.get(dir)) : PipeSide.NONE;
    }

    /** Whether this pipe has a side open toward {@code dir}. */
    public static boolean joins(BlockState state, Direction dir) {
        return side(state, dir).open();
    }

    /**
     * Whether {@code neighbour} is something a pipe can open a side to: another pipe, or an
     * essence machine whose port faces back.
     */
    public static boolean connects(BlockState neighbour, Direction dir) {
        // && binds tighter than ||, so any pipe connects. A machine connects only if its port
        // faces back toward this pipe.
        return neighbour.getBlock() instanceof BrassPipeBlock
                || neighbour.getBlock() instanceof EssenceMachine machine
                && machine.isPort(neighbour, dir.getOpposite());
    }

    /**
     * The side {@code current} becomes now that {@code neighbour} sits at {@code dir}.
     * Against a pipe it is open unless either side is closed; against anything that
     * cannot connect it becomes {@code NONE}.
     */
    private static PipeSide sideFor(PipeSide current, Direction dir, BlockState neighbour) {
        // A CLOSED end on either pipe closes both ends. Any other side facing a pipe, IN and OUT
        // included, becomes PIPE.
        if (neighbour.getBlock() instanceof BrassPipeBlock) {
            return current != PipeSide.CLOSED && side(neighbour, dir.getOpposite()) != PipeSide.CLOSED
                    ? PipeSide.PIPE : PipeSide.CLOSED;
        }
        if (connects(neighbour, dir)) {
            // A port you opened yourself, or one you deliberately sealed, survives an
            // update; only a fresh arm is a pipe arm.
            return current == PipeSide.IN || current == PipeSide.OUT || current == PipeSide.CLOSED
                    ? current : PipeSide.PIPE;
        }
        // This covers air, unrelated blocks, and a machine whose non-port face is turned toward
        // the pipe.
        return PipeSide.NONE;
    }

    /** {@code state} with every side re-derived from the blocks sitting against it. */
    private static BlockState joined(LevelReader level, BlockPos pos, BlockState state) {
        for (Direction d : Direction.values()) {
            EnumProperty<PipeSide> side = SIDES.get(d);
            // Each side is worked out from the block actually sitting at that position in the
            // level.
            state = state.setValue(side, sideFor(state.getValue(side), d, level.getBlockState(pos.relative(d))));
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Open to any neighbour that is a pipe or a port-bearer, whatever the player
        // clicked; nothing to configure till the pipe has been placed.
        return joined(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction dir, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Only the side toward the changed neighbour is recomputed; the other five are kept.
        PipeSide side = sideFor(state.getValue(SIDES.get(dir)), dir, neighbourState);
        // A pulling side keeps its pump ticking.
        if (side == PipeSide.OUT) {
            ticks.scheduleTick(pos, this, PUMP_EVERY);
        }
        return state.setValue(SIDES.get(dir), side);
    }

    /**
     * This also runs when only the state changes (old is a pipe), since changing a side reshapes
     * the network.
     */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // Networks are discovered on demand, so invalidating is enough to make every
        // member of the new one find every other member on their next push.
        EssenceNetwork.invalidate();
        if (!old.is(this) && !level.isClientSide()) {
            // A fresh pipe welds onto whatever is already there: an arm points at every
            // pipe or port it touches, not at where the player happened to click.
            BlockState joined = joined(level, pos, state);
            // Block states are shared instances and setValue hands back the same one when nothing
            // changes, so != means some side really changed.
            if (joined != state) {
                level.setBlock(pos, joined, Block.UPDATE_ALL);
                return; // the setBlock re-runs onPlace on the real state
            }
        }
        // A pipe placed with an OUT side already set must start pumping on its own.
        if (pumps(state)) level.scheduleTick(pos, this, PUMP_EVERY);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
        super.affectNeighborsAfterRemoval(state, level, pos, moving);
        // Each neighbour's updateShape turns its matching side to NONE.
        EssenceNetwork.invalidate();
    }

    
    /**
     * True when any side is OUT.
     */
    private static boolean pumps(BlockState state) {
        for (EnumProperty<PipeSide> side : SIDES.values()) {
            if (state.getValue(side) == PipeSide.OUT) return true;
        }
        return false;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick can still arrive after the last OUT side is gone. Returning without rescheduling
        // ends the pump loop.
        if (!pumps(state)) return;
        for (Direction d : Direction.values()) {
            // Each OUT side pumps on its own, so two pulling sides draw up to 2 × 4 per pull.
            if (state.getValue(SIDES.get(d)) == PipeSide.OUT) pump(level, pos, d);
        }
        level.scheduleTick(pos, this, PUMP_EVERY);
    }

    /**
     * Draws one sip from the tank on the pulling side and pushes it into the network;
     * only what the network accepts is removed from the tank.
     */
    private static void pump(ServerLevel level, BlockPos pos, Direction d) {
        // The tank sits on the pulling side. The push starts from the tank's face that points back
        // at this pipe.
        BlockPos behind = pos.relative(d);
        EssenceTankBlockEntity tank = EssenceTankBlockEntity.at(level, behind);
        // No tank entity there, or an empty tank, means the pull is skipped.
        if (tank == null || tank.tank().isEmpty()) return;

        // At most PUMP_FLOW per pull. At 20 ticks a second and a pull every 5 ticks, that is up to
        // 16 essence a second per pulling side.
        EssenceMix sip = tank.tank().drain(PUMP_FLOW, true);
        int net = EssenceNetwork.pushOutOf(level, behind, d.getOpposite(), sip, tank);
        // When the network takes nothing, the tank is left untouched.
        if (net > 0) {
            tank.tank().remove(sip.part(net));
            tank.setChanged();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Without sneaking, PASS leaves the click to normal use.
        if (!player.isSecondaryUseActive()) return InteractionResult.PASS;

        Direction side = aimedSide(state, pos, hit);
        PipeSide before = state.getValue(SIDES.get(side));
        BlockPos facePos = pos.relative(side);
        BlockState facing = level.getBlockState(facePos);

        // A NONE side facing something that can connect falls through and is cycled like any other
        // side.
        if (before == PipeSide.NONE && !connects(facing, side)) {
            // Nothing to connect to: tell the player, and still consume the click.
            if (!level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable("block.hextale.brass_pipe.nothing"));
            }
            return InteractionResult.SUCCESS;
        }
        // The client stops here with the same result. Only the server changes the blocks.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // Against another pipe the side is shared - closing one must close the other -
        // and against a machine it is one way: machines do not do valves.
        boolean shared = facing.getBlock() instanceof BrassPipeBlock;
        PipeSide next = before.next(shared);

        // The neighbour is set first, and without shape updates. When this pipe's UPDATE_ALL then
        // runs the neighbour's updateShape, it finds a matching side. In the other order, the
        // neighbour's old CLOSED side would override a reopened PIPE.
        if (shared) {
            level.setBlock(facePos, facing.setValue(SIDES.get(side.getOpposite()), next),
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        level.setBlock(pos, state.setValue(SIDES.get(side), next), Block.UPDATE_ALL);
        // A side that has just switched to OUT needs its pump started.
        if (next == PipeSide.OUT) level.scheduleTick(pos, this, PUMP_EVERY);
        level.playSound(null, pos,
                next == PipeSide.CLOSED ? SoundEvents.COPPER_TRAPDOOR_CLOSE : SoundEvents.COPPER_TRAPDOOR_OPEN,
                SoundSource.BLOCKS, 0.6f, 1.3f);
        // The key is "block.hextale.brass_pipe.side." plus next's serialized name, with ".pipe"
        // added against another pipe. The facing block's name is passed as the argument.
        player.sendOverlayMessage(Component.translatable(
                "block.hextale.brass_pipe.side." + next.getSerializedName() + (shared ? ".pipe" : ""),
                facing.getBlock().getName()));
        return InteractionResult.SUCCESS;
    }

    /**
     * The side of the block the click falls in, not the face it landed on: the arm you
     * are aiming at is the one you want. Points past the core only - a look entering the
     * middle of the pipe favours no side.
     */
    public static Direction aimedSide(BlockState state, BlockPos pos, BlockHitResult hit) {
        // This is the hit offset from the block centre, each axis in -0.5..0.5.
        Vec3 from = hit.getLocation().subtract(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        // The core spans pixels 6 to 10, which is ±0.125 from centre. A hit on a core face is
        // exactly 0.125 along its axis, so it never beats this threshold, and the clicked face is
        // kept.
        double best = 0.1251; // stays above the core's faces so a face-on look falls back to the face
        Direction pick = hit.getDirection();
        for (Direction d : Direction.values()) {
            // The step vector is a unit axis, so this is the offset's component toward d.
            double along = from.x * d.getStepX() + from.y * d.getStepY() + from.z * d.getStepZ();
            // The largest component wins. For example, an offset of (0.05, 0.4, 0) picks UP.
            if (along > best) {
                best = along;
                pick = d;
            }
        }
        return pick;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Boxes are in pixels, 0 to 16. An open east arm is (10,6,6)–(16,10,10); a closed west arm
        // is (2,6,6)–(6,10,10).
        VoxelShape shape = CORE;
        for (Direction d : Direction.values()) {
            PipeSide side = state.getValue(SIDES.get(d));
            if (side == PipeSide.NONE) continue;
            // A closed side draws a shorter arm, stopping two pixels short of the block edge.
            int cap = side == PipeSide.CLOSED ? 2 : 0;
            shape = Shapes.or(shape, Block.box(
                    d.getStepX() < 0 ? cap : d.getStepX() > 0 ? 10 : 6,
                    d.getStepY() < 0 ? cap : d.getStepY() > 0 ? 10 : 6,
                    d.getStepZ() < 0 ? cap : d.getStepZ() > 0 ? 10 : 6,
                    d.getStepX() < 0 ? 6 : d.getStepX() > 0 ? 16 - cap : 10,
                    d.getStepY() < 0 ? 6 : d.getStepY() > 0 ? 16 - cap : 10,
                    d.getStepZ() < 0 ? 6 : d.getStepZ() > 0 ? 16 - cap : 10));
        }
        return shape;
    }
}
