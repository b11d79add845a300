// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.world.level.storage.loot.LootTable;

/** The data-driven registries reloaded with the data: the loot tables of {@code data/<ns>/loot_table/**.json}. */
public class ReloadableServerRegistries {
    private Map<Identifier, LootTable> lootTables = Map.of();

    /** The table, or {@link LootTable#EMPTY} when none is loaded under the key. */
    public LootTable getLootTable(ResourceKey<LootTable> key) {
        return lootTables.getOrDefault(key.identifier(), LootTable.EMPTY);
    }

    /**
     * Loads only loot tables; Minecraft's reload also loads the predicate and item modifier
     * folders into their own registries, which this stub does not have.
     */
    public void load(ResourceManager manager) {
        Map<Identifier, JsonObject> read = new HashMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(manager, FileToIdConverter.json("loot_table"), JsonOps.INSTANCE, JSON_OBJECT, read);
        Map<Identifier, LootTable> tables = new HashMap<>();
        read.forEach((id, json) -> {
            try {
                tables.put(id, LootTable.fromJson(id, json));
            } catch (RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(ReloadableServerRegistries.class).error("Couldn't read loot table {}", id, e);
            }
        });
        lootTables = Map.copyOf(tables);
    }

    private static final Codec<JsonObject> JSON_OBJECT = new Codec<>() {
        @Override
        public <T> DataResult<JsonObject> parse(DynamicOps<T> ops, T input) {
            return input instanceof JsonObject json ? DataResult.success(json) : DataResult.error(() -> "Not a JSON object");
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, JsonObject value) {
            return DataResult.error(() -> "Read only");
        }
    };
}
