// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * A check on a loot roll. Read from JSON in the plain vanilla form:
 * {@code {"condition": "minecraft:survives_explosion" | "minecraft:random_chance" {chance} |
 * "minecraft:block_state_property" {block, properties} | "minecraft:match_tool" {predicate: {items}} |
 * "minecraft:inverted" {term} | "minecraft:any_of" / "minecraft:all_of" {terms}}}.
 */
public interface LootItemCondition extends Predicate<LootContext> {

    /** Decodes one condition object from JSON (the only data format conditions come in). */
    Codec<LootItemCondition> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<LootItemCondition> parse(DynamicOps<T> ops, T input) {
            // Only Gson objects decode here; Minecraft's condition codec reads any DynamicOps
            // format.
            if (!(input instanceof JsonObject json)) return DataResult.error(() -> "Not a loot condition object: " + input);
            try {
                return DataResult.success(fromJson(json));
            } catch (RuntimeException e) {
                return DataResult.error(e::getMessage);
            }
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootItemCondition value) {
            return DataResult.error(() -> "Loot conditions are read only");
        }
    };

    static LootItemCondition fromJson(JsonObject json) {
        String type = Identifier.parse(json.get("condition").getAsString()).toString();
        return switch (type) {
            // Always passes here; Minecraft passes with chance 1 / explosion radius when the roll
            // carries an explosion radius, and always otherwise.
            case "minecraft:survives_explosion" -> context -> true;
            case "minecraft:random_chance" -> {
                float chance = json.get("chance").getAsFloat();
                yield context -> context.getRandom().nextFloat() < chance;
            }
            case "minecraft:inverted" -> fromJson(json.getAsJsonObject("term")).negate()::test;
            case "minecraft:any_of" -> {
                List<LootItemCondition> terms = terms(json);
                yield context -> terms.stream().anyMatch(term -> term.test(context));
            }
            case "minecraft:all_of" -> {
                List<LootItemCondition> terms = terms(json);
                yield context -> terms.stream().allMatch(term -> term.test(context));
            }
            case "minecraft:block_state_property" -> blockState(json);
            case "minecraft:match_tool" -> {
                // Only the items list is read: other item-predicate fields are ignored, and a '#'
                // tag reference is not resolved as Minecraft would.
                Set<Item> items = Set.copyOf(items(json.getAsJsonObject("predicate").get("items")));
                yield context -> {
                    ItemStack tool = context.getOptionalParameter(LootContextParams.TOOL);
                    return tool != null && items.contains(tool.getItem());
                };
            }
            default -> throw new IllegalArgumentException("Unknown loot condition " + type);
        };
    }

    private static List<LootItemCondition> terms(JsonObject json) {
        List<LootItemCondition> terms = new ArrayList<>();
        for (JsonElement term : json.getAsJsonArray("terms")) terms.add(fromJson(term.getAsJsonObject()));
        return terms;
    }

    private static List<Item> items(JsonElement json) {
        List<Item> items = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement id : json.getAsJsonArray()) items.add(item(id.getAsString()));
        } else {
            items.add(item(json.getAsString()));
        }
        return items;
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
    }

    private static LootItemCondition blockState(JsonObject json) {
        String blockId = json.get("block").getAsString();
        Block block = BuiltInRegistries.BLOCK.getOptional(Identifier.parse(blockId))
                .orElseThrow(() -> new IllegalArgumentException("Unknown block " + blockId));
        Map<String, String> wanted = new java.util.HashMap<>();
        if (json.has("properties")) {
            // Only exact values are read; Minecraft also accepts a {min, max} range object, on
            // which getAsString fails here.
            json.getAsJsonObject("properties").entrySet().forEach(e -> wanted.put(e.getKey(), e.getValue().getAsString()));
        }
        return context -> {
            BlockState state = context.getOptionalParameter(LootContextParams.BLOCK_STATE);
            if (state == null || !state.is(block)) return false;
            // Every wanted property must be on the state, with that value.
            int matched = 0;
            for (Property<?> property : state.getProperties()) {
                String value = wanted.get(property.getName());
                if (value == null) continue;
                if (!value.equals(valueName(state, property))) return false;
                matched++;
            }
            return matched == wanted.size();
        };
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
