// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.nbt;

/** The empty NBT value. */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public String toString() {
        return "END";
    }
}
