package com.galtaria.hextale.block;

import net.minecraft.util.StringRepresentable;

/**
 * What a pipe segment does on each of its six faces: nothing, a plain
 * connection, input only, output only, or closed.
 */
public enum PipeSide implements StringRepresentable {
    NONE("none"),
    PIPE("pipe"),
    IN("in"),
    OUT("out"),
    CLOSED("closed");

    private final String name;

    PipeSide(String name) {
        this.name = name;
    }

    /** Whether this face does anything at all. */
    public boolean open() {
        // Only PIPE, IN and OUT carry fluid.
        return this != NONE && this != CLOSED;
    }

    /** Whether fluid passes into the block through this face. */
    public boolean intoBlock() {
        return this == PIPE || this == IN;
    }

    /** Whether fluid passes out of the block through this face; a plain pipe answers both ways. */
    public boolean outOfBlock() {
        return this == PIPE || this == OUT;
    }

    /**
     * The state after the next click. A face towards another pipe only
     * toggles between connected and closed.
     */
    public PipeSide next(boolean towardsPipe) {
        if (towardsPipe) {
            // Towards a pipe, every state except CLOSED closes, including NONE. CLOSED reopens as
            // PIPE.
            return this == CLOSED ? PIPE : CLOSED;
        }
        return switch (this) {
            // The cycle is PIPE, IN, OUT, CLOSED and back to PIPE. Clicking never returns to NONE.
            case NONE, CLOSED -> PIPE;
            case PIPE -> IN;
            case IN -> OUT;
            case OUT -> CLOSED;
        };
    }

    @Override
    public String getSerializedName() {
        // This name is stored in saved block states, so changing it changes how saved data reads.
        return name;
    }
}
