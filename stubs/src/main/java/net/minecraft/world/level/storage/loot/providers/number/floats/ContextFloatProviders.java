// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage.loot.providers.number.floats;

/** Named numbers for item components. */
public final class ContextFloatProviders {
    /** Cooking at the normal speed. */
    public static final ResolvableFloat COOKING_DEFAULT_SPEED_MULTIPLIER = context -> 1.0F;

    private ContextFloatProviders() {
    }
}
