package com.galtaria.hextale.block;

import net.minecraft.util.StringRepresentable;

/**
 * What a machine does with a given side. NONE is the default.
 */
public enum PortMode implements StringRepresentable {
    NONE("none"),
    INLET("inlet"),
    PRODUCT("product"),
    WASTE("waste");

    /** The modes in click order, starting after NONE. */
    public static final PortMode[] CYCLE = {INLET, PRODUCT, WASTE, NONE};

    private final String name;

    PortMode(String name) {
        this.name = name;
    }

    /**
     * This follows the same order as CYCLE: NONE, INLET, PRODUCT, WASTE, then NONE again.
     */
    public PortMode next() {
        return switch (this) {
            case NONE -> INLET;
            case INLET -> PRODUCT;
            case PRODUCT -> WASTE;
            case WASTE -> NONE;
        };
    }

    @Override
    public String getSerializedName() {
        // This name is stored in saved data, so changing it changes how saved data reads.
        return name;
    }
}
