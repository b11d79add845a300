// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The global loot modifiers: {@code data/neoforge/loot_modifiers/global_loot_modifiers.json}
 * ({@code {"replace": false, "entries": ["ns:name", ...]}}, merged over every data root, a
 * {@code replace} dropping the entries of lower roots) names the files
 * {@code data/<ns>/loot_modifiers/<name>.json}; each holds a {@code type} (a registered GLM codec)
 * and that codec's fields. They apply in the listed order.
 */
public class LootModifierManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootModifierManager.class);
    private static final Identifier LIST = Identifier.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json");

    private List<IGlobalLootModifier> modifiers = List.of();

    public void load(ResourceManager manager) {
        Set<Identifier> entries = new LinkedHashSet<>();
        for (Resource resource : manager.listResourceStacks("loot_modifiers", LIST::equals).getOrDefault(LIST, List.of())) {
            JsonObject list = read(resource).getAsJsonObject();
            if (list.has("replace") && list.get("replace").getAsBoolean()) entries.clear();
            for (JsonElement entry : list.getAsJsonArray("entries")) entries.add(Identifier.parse(entry.getAsString()));
        }
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        for (Identifier entry : entries) {
            Identifier file = Identifier.fromNamespaceAndPath(entry.getNamespace(), "loot_modifiers/" + entry.getPath() + ".json");
            try {
                Resource resource = manager.getResource(file).orElseThrow(() -> new IllegalStateException("missing file " + file));
                JsonObject json = read(resource).getAsJsonObject();
                Identifier type = Identifier.parse(json.get("type").getAsString());
                MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getOptional(type)
                        .orElseThrow(() -> new IllegalStateException("unknown loot modifier type " + type));
                loaded.add(codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow());
            } catch (Exception e) {
                LOGGER.error("Couldn't load global loot modifier {}", entry, e);
            }
        }
        modifiers = List.copyOf(loaded);
    }

    /** Runs every modifier over the loot of one roll. */
    public ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier modifier : modifiers) loot = modifier.apply(loot, context);
        return loot;
    }

    private static JsonElement read(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
