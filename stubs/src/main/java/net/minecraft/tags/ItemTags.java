// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** The vanilla item tags named by Hextale. */
public final class ItemTags {
    public static final TagKey<Item> DECORATED_POT_SHERDS = create("decorated_pot_sherds");
    public static final TagKey<Item> FISHES = create("fishes");
    public static final TagKey<Item> SAPLINGS = create("saplings");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> WOODEN_SLABS = create("wooden_slabs");

    private ItemTags() {}

    private static TagKey<Item> create(String path) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }
}
