// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import org.jspecify.annotations.Nullable;

/** One loot roll under way: its values, its random source and the table asked for. */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final @Nullable Identifier queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, @Nullable Identifier queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** The id of the table being rolled (NeoForge); null for a roll outside any table. */
    public @Nullable Identifier getQueriedLootTableId() {
        return queriedLootTableId;
    }

    public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
        return params.getOptionalParameter(key);
    }
}
