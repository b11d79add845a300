// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.nbt;

import java.util.Arrays;

/** An array of ints; copied in and out so the stored array is never shared. */
public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data.clone();
    }

    public int[] getAsIntArray() {
        return data.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) out.append(i == 0 ? "" : ",").append(data[i]);
        return out.append(']').toString();
    }
}
