// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import org.jspecify.annotations.Nullable;

/**
 * A loot table read from {@code data/<ns>/loot_table/<path>.json} in the plain vanilla form:
 * {@code pools} of {@code rolls} (a number, {@code {min,max}} uniform or {@code {n,p}} binomial)
 * over weighted {@code entries} ({@code minecraft:item} with {@code name}, {@code minecraft:empty},
 * {@code minecraft:alternatives} with {@code children}), each pool and entry with optional
 * {@code conditions} and {@code functions} ({@code minecraft:set_count} {count, add},
 * {@code minecraft:explosion_decay}, which does nothing without explosions, {@code minecraft:copy_components}
 * with {@code source} {@code block_entity}, which puts every component the broken block's entity
 * collects on the drop). After the pools,
 * NeoForge's global loot modifiers change the result.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(null, List.of());

    private final @Nullable Identifier id;
    private final List<Pool> pools;

    private LootTable(@Nullable Identifier id, List<Pool> pools) {
        this.id = id;
        this.pools = pools;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, params.getLevel().getRandom());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        // Minecraft treats a seed of 0 as no seed and rolls with the level's random source; here 0
        // seeds a fixed source like any other value.
        return getRandomItems(params, RandomSource.create(seed));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        LootContext context = new LootContext(params, random, id);
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        for (Pool pool : pools) pool.roll(context, loot);
        if (id == null) return loot;
        return params.getLevel().getServer().getLootModifierManager().apply(loot, context);
    }

    // ------------------------------------------------------------------ reading

    public static LootTable fromJson(Identifier id, JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement pool : json.getAsJsonArray("pools")) pools.add(pool(pool.getAsJsonObject()));
        }
        return new LootTable(id, List.copyOf(pools));
    }

    private static Pool pool(JsonObject json) {
        List<Entry> entries = new ArrayList<>();
        for (JsonElement entry : json.getAsJsonArray("entries")) entries.add(entry(entry.getAsJsonObject()));
        // bonus_rolls is not read, so luck never adds rolls, and entries' quality is likewise
        // ignored, unlike Minecraft, which scales both by luck.
        return new Pool(number(json.get("rolls")), entries, conditions(json), functions(json));
    }

    private static Entry entry(JsonObject json) {
        String type = Identifier.parse(json.get("type").getAsString()).toString();
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        Item item = null;
        List<Entry> children = List.of();
        switch (type) {
            case "minecraft:item" -> {
                String name = json.get("name").getAsString();
                item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(name))
                        .orElseThrow(() -> new IllegalArgumentException("Unknown item " + name));
            }
            case "minecraft:empty" -> {
            }
            case "minecraft:alternatives" -> {
                List<Entry> list = new ArrayList<>();
                for (JsonElement child : json.getAsJsonArray("children")) list.add(entry(child.getAsJsonObject()));
                children = list;
            }
            // Other Minecraft entry types such as tag, loot_table, group and sequence throw here
            // instead of being read.
            default -> throw new IllegalArgumentException("Unknown loot entry type " + type);
        }
        return new Entry(item, children, weight, conditions(json), functions(json));
    }

    private static List<LootItemCondition> conditions(JsonObject json) {
        List<LootItemCondition> conditions = new ArrayList<>();
        if (json.has("conditions")) {
            for (JsonElement condition : json.getAsJsonArray("conditions")) {
                conditions.add(LootItemCondition.fromJson(condition.getAsJsonObject()));
            }
        }
        return conditions;
    }

    private static List<Function> functions(JsonObject json) {
        List<Function> functions = new ArrayList<>();
        if (!json.has("functions")) return functions;
        for (JsonElement element : json.getAsJsonArray("functions")) {
            JsonObject function = element.getAsJsonObject();
            String type = Identifier.parse(function.get("function").getAsString()).toString();
            List<LootItemCondition> conditions = conditions(function);
            switch (type) {
                case "minecraft:set_count" -> {
                    Number count = number(function.get("count"));
                    boolean add = function.has("add") && function.get("add").getAsBoolean();
                    functions.add(new Function(conditions, (stack, context) -> {
                        int n = count.roll(context.getRandom());
                        stack.setCount(add ? stack.getCount() + n : n);
                    }));
                }
                case "minecraft:explosion_decay" -> {
                }
                case "minecraft:copy_components" -> {
                    // include and exclude filters are not read, so every collected component is
                    // copied; Minecraft copies only the filtered ones when they are given.
                    String source = function.get("source").getAsString();
                    if (!source.equals("block_entity")) {
                        throw new IllegalArgumentException("Unknown component source " + source);
                    }
                    functions.add(new Function(conditions, (stack, context) -> {
                        BlockEntity blockEntity = context.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
                        if (blockEntity != null) stack.applyComponents(blockEntity.collectComponents());
                    }));
                }
                default -> throw new IllegalArgumentException("Unknown loot function " + type);
            }
        }
        return functions;
    }

    /** A whole number: a literal, {@code {min, max}} (uniform, both ends included) or {@code {n, p}} (binomial). */
    private static Number number(JsonElement json) {
        if (json.isJsonPrimitive()) {
            int value = json.getAsInt();
            return random -> value;
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("value")) {
            int value = object.get("value").getAsInt();
            return random -> value;
        }
        if (object.has("n")) {
            int n = object.get("n").getAsInt();
            float p = object.get("p").getAsFloat();
            return random -> {
                int hits = 0;
                for (int i = 0; i < n; i++) if (random.nextFloat() < p) hits++;
                return hits;
            };
        }
        int min = (int) Math.floor(object.get("min").getAsFloat());
        int max = (int) Math.floor(object.get("max").getAsFloat());
        return random -> max <= min ? min : min + random.nextInt(max - min + 1);
    }

    private static boolean all(List<LootItemCondition> conditions, LootContext context) {
        for (LootItemCondition condition : conditions) if (!condition.test(context)) return false;
        return true;
    }

    // ------------------------------------------------------------------ rolling

    private interface Number {
        int roll(RandomSource random);
    }

    private record Function(List<LootItemCondition> conditions, java.util.function.BiConsumer<ItemStack, LootContext> apply) {
        void run(ItemStack stack, LootContext context) {
            if (all(conditions, context)) apply.accept(stack, context);
        }
    }

    private record Entry(@Nullable Item item, List<Entry> children, int weight, List<LootItemCondition> conditions,
                         List<Function> functions) {
        /** Adds the entries this one stands for in this roll: itself, or its first child that applies. */
        void expand(LootContext context, List<Entry> out) {
            if (!all(conditions, context)) return;
            if (children.isEmpty()) {
                out.add(this);
                return;
            }
            for (Entry child : children) {
                List<Entry> picked = new ArrayList<>();
                child.expand(context, picked);
                if (!picked.isEmpty()) {
                    out.addAll(picked);
                    return;
                }
            }
        }
    }

    private record Pool(Number rolls, List<Entry> entries, List<LootItemCondition> conditions, List<Function> functions) {
        void roll(LootContext context, List<ItemStack> loot) {
            if (!all(conditions, context)) return;
            int times = rolls.roll(context.getRandom());
            for (int i = 0; i < times; i++) {
                List<Entry> candidates = new ArrayList<>();
                for (Entry entry : entries) entry.expand(context, candidates);
                int total = candidates.stream().mapToInt(Entry::weight).sum();
                if (total <= 0) continue;
                // A random draw is taken even when only one candidate remains; Minecraft picks a
                // lone candidate without drawing, so seeded rolls diverge from it.
                int pick = context.getRandom().nextInt(total);
                for (Entry entry : candidates) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        if (entry.item() != null) {
                            ItemStack stack = new ItemStack(entry.item());
                            for (Function function : entry.functions()) function.run(stack, context);
                            for (Function function : functions) function.run(stack, context);
                            // Stacks are kept whole here; Minecraft splits a stack larger than its
                            // item's maximum stack size into several before returning them.
                            if (!stack.isEmpty()) loot.add(stack);
                        }
                        break;
                    }
                }
            }
        }
    }
}
