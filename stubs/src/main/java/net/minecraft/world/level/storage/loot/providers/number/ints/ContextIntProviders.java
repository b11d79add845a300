// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage.loot.providers.number.ints;

/** Named whole numbers for item components. */
public final class ContextIntProviders {
    /** A blaze rod's burn time: 120 seconds of 20 ticks. */
    public static final ResolvableInt COOKING_TIME_BLAZE_ROD = context -> 2400;

    private ContextIntProviders() {
    }
}
