// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the vanilla loot tables the mod names. */
public final class BuiltInLootTables {
    public static final ResourceKey<LootTable> SIMPLE_DUNGEON =
            ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("chests/simple_dungeon"));

    private BuiltInLootTables() {
    }
}
