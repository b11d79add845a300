// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** An int drawn at random each time. */
public abstract class IntProvider {
    public abstract int sample(RandomSource random);
}
