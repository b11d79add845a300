// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** The capabilities Hextale asks for. */
public final class Capabilities {
    private Capabilities() {}

    public static final class Item {
        /** An item handler, asked for with the side it is reached from (or null). */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK =
                BlockCapability.create(Identifier.fromNamespaceAndPath("neoforge", "item_handler"), (Class) ResourceHandler.class, Direction.class);

        private Item() {}
    }
}
