// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
