package com.galtaria.hextale.block;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/**
 * The two halves of a two-block table (the research table and the lab bench). Only the main half
 * carries the block entity; the side half is the model's other end.
 */
public enum TablePart implements StringRepresentable {
    MAIN("main"),
    SIDE("side");

    private final String name;

    TablePart(String name) {
        this.name = name;
    }

    /**
     * The direction from this half to the other, for a table facing {@code facing}. The model
     * reaches from the main half toward its negative local x, which is the facing turned
     * counter-clockwise (a table facing north has its side half to the west).
     */
    public Direction toOther(Direction facing) {
        return this == MAIN ? facing.getCounterClockWise() : facing.getClockWise();
    }

    @Override
    public String getSerializedName() {
        // Stored in saved block states.
        return name;
    }
}
