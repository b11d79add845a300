// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting.display;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;

/** What resolving a slot display may look up. */
public final class SlotDisplayContext {
    public static final ContextKey<HolderLookup.Provider> REGISTRIES = new ContextKey<>(Identifier.withDefaultNamespace("registries"));
    public static final ContextKeySet CONTEXT = new ContextKeySet.Builder().optional(REGISTRIES).build();

    private SlotDisplayContext() {
    }
}
