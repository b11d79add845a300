package com.galtaria.hextale.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Shared port logic of the essence pipeline's machines: which sides are ports, and how
 * the port flags connect to neighbouring pipes ({@link BrassPipeBlock}) and machines.
 */
public interface EssenceMachine {
    /** Whether the given side of the machine is a port.*/
    boolean isPort(BlockState state, Direction side);

    /** Recomputes every port side against the current neighbours.*/
    static BlockState connectAll(LevelReader level, BlockPos pos, BlockState state) {
        for (Direction side : Direction.values()) {
            state = connect(state, side, level.getBlockState(pos.relative(side)));
        }
        return state;
    }

    /** One port flag against the neighbour on that side. A port connects to a pipe that joins it,
     * and a drain valve and an essence tank connect to each other directly.*/
    static BlockState connect(BlockState state, Direction side, BlockState neighbour) {
        BooleanProperty property = PORTS.get(side);
        // Sides without a flag, such as the valve's top and bottom, are left unchanged.
        if (!state.hasProperty(property) || !(state.getBlock() instanceof EssenceMachine machine)) {
            return state;
        }
        // A valve links to any tank beside it. A tank links to a valve only if the valve's facing
        // side is a port.
        boolean linked = BrassPipeBlock.joins(neighbour, side.getOpposite())
                || (state.getBlock() instanceof DrainValveBlock
                && neighbour.getBlock() instanceof EssenceTankBlock)
                || (state.getBlock() instanceof EssenceTankBlock
                && neighbour.getBlock() instanceof DrainValveBlock valve
                && valve.isPort(neighbour, side.getOpposite()));
        // A flag is set only when the side is linked and is also this machine's own port.
        return state.setValue(property, linked && machine.isPort(state, side));
    }

    /** Carries the horizontal port flags through a rotation.*/
    static BlockState rotatePorts(BlockState state, Rotation rotation) {
        BlockState rotated = state;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            var from = PipeBlock.PROPERTY_BY_DIRECTION.get(side);
            var to = PipeBlock.PROPERTY_BY_DIRECTION.get(rotation.rotate(side));
            // Flags are read from the unrotated state and written to the copy, so sides that trade
            // places do not overwrite each other.
            if (state.hasProperty(from) && state.hasProperty(to)) rotated = rotated.setValue(to, state.getValue(from));
        }
        return rotated;
    }

    /**
     * These are the vanilla PipeBlock properties, so rotatePorts looks up the same keys.
     */
    Map<Direction, BooleanProperty> PORTS = PipeBlock.PROPERTY_BY_DIRECTION;
}
