// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util.valueproviders;

/** Always the same int. */
public final class ConstantInt extends IntProvider {
    private final int value;

    private ConstantInt(int value) {
        this.value = value;
    }

    public static ConstantInt of(int value) {
        return new ConstantInt(value);
    }
}
