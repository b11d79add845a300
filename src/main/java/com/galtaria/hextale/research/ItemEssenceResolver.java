package com.galtaria.hextale.research;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.registry.ModDataMaps;
import com.galtaria.hextale.rune.Essence;
import com.galtaria.hextale.rune.PrimalRing;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

/**
 * Derives every item's {@link ItemEssences} from the currently loaded recipes, walking them
 * forward from the raw materials. Items that already carry an essences data map value keep it
 * unchanged. Items that no recipe produces are grounded by their name; after that each remaining
 * recipe is resolved over several passes, keeping the lightest result per item. Anything left over
 * derives by name or item kind, so every item ends up with elements.
 */
public final class ItemEssenceResolver {

    private ItemEssenceResolver() {}

    /** How many recipe passes climb from the raw materials up to the furthest goods. */
    private static final int PASSES = 12;

    /** Top elements kept per item. */
    private static final int MAX_ELEMENTS = 3;

    /** Highest strength a single element can reach on an item. */
    private static final int MAX_POINTS = 32;

    /** Below this total per item, per-craft strength is kept exactly as derived. */
    private static final float SOFT_FROM = 10f;

    /** Exponent applied to totals above {@link #SOFT_FROM}, compressing the climb of long chains. */
    private static final double SOFTENING = 0.55d;

    /** One recipe that produces an item, reduced to its inputs, output count and whether it is cooked. */
    private record Made(List<Ingredient> ingredients, int count, boolean cooked) {}

    /**
     * Order matters: data map values first, then name-grounded raw materials, then recipe passes,
     * then fallbacks. Each stage only fills items still missing, so an earlier stage is never
     * overwritten. Every item except air ends up in the map.
     */
    public static Map<Item, ItemEssences> resolve(RecipeManager recipes, RegistryAccess registries) {
        long start = System.nanoTime();
        Map<Item, ItemEssences> out = new HashMap<>();

        // Values supplied through the data map are authoritative and are taken as they are.
        for (Item item : BuiltInRegistries.ITEM) {
            ItemEssences base = item.builtInRegistryHolder().getData(ModDataMaps.ESSENCES);
            if (base != null) {
                out.put(item, base);
            }
        }

        ContextMap context = ContextMap.builder()
                .set(SlotDisplayContext.REGISTRIES, registries)
                .buildAndValidate(SlotDisplayContext.CONTEXT);

        // Collect every recipe by the item it produces.
        Map<Item, List<Made>> makers = new HashMap<>();
        for (RecipeHolder<?> holder : recipes.getRecipes()) {
            Recipe<?> recipe = holder.value();
            // Recipes that can't be placed or have no display can't name a result, so they are
            // ignored.
            if (recipe.placementInfo().isImpossibleToPlace() || recipe.display().isEmpty()) {
                continue;
            }
            ItemStack result;
            try {
                RecipeDisplay display = recipe.display().getFirst();
                result = display.result().resolveForFirstStack(context);
            } catch (RuntimeException ignored) {
                // Any failure while resolving the result only drops this one recipe.
                continue; // result could not be resolved from the display
            }
            if (result.isEmpty()) {
                continue;
            }
            List<Ingredient> ingredients = recipe.placementInfo().ingredients().stream()
                    .filter(i -> !i.isEmpty()).toList();
            if (ingredients.isEmpty()) {
                continue; // no inputs, no essences
            }
            // The output count is kept because the ingredients' strength is split across every
            // item one craft yields.
            makers.computeIfAbsent(result.getItem(), k -> new ArrayList<>())
                    .add(new Made(ingredients, result.getCount(), recipe instanceof AbstractCookingRecipe));
        }

        // Raw materials cannot be reached by walking a recipe backward — nothing crafts iron.
        // Ground them by name first, so the chain derives *up* from them.
        for (Item item : BuiltInRegistries.ITEM) {
            // Items with a data map value are already final. Items that some recipe makes wait for
            // the recipe passes, even if their name would match.
            if (item == Items.AIR || out.containsKey(item) || makers.containsKey(item)) {
                continue;
            }
            ItemEssences named = byName(item);
            if (named != null) {
                out.put(item, named);
            }
        }

        // Each pass can settle only items whose inputs were settled in an earlier pass, so a chain
        // deeper than PASSES recipes falls through to the name or kind fallback.
        for (int pass = 0; pass < PASSES; pass++) {
            // Results are gathered apart and merged after the pass, so items settled this pass
            // only feed the next one. An item keeps the value from the first pass that resolves
            // it, even if a later pass could find a lighter one.
            Map<Item, ItemEssences> found = new HashMap<>();
            for (Map.Entry<Item, List<Made>> entry : makers.entrySet()) {
                if (out.containsKey(entry.getKey())) {
                    continue;
                }
                ItemEssences best = null;
                for (Made made : entry.getValue()) {
                    // A recipe with an unsettled ingredient yields nothing this pass; of the
                    // recipes that resolve, the lightest wins.
                    ItemEssences candidate = fromIngredients(made, out, entry.getKey());
                    if (candidate != null && (best == null || total(candidate) < total(best))) {
                        best = candidate;
                    }
                }
                if (best != null) {
                    found.put(entry.getKey(), best);
                }
            }
            // Nothing new settled, so further passes would change nothing.
            if (found.isEmpty()) {
                break;
            }
            out.putAll(found);
        }

        // Whatever no recipe reached falls back to its name, then its kind.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != Items.AIR && !out.containsKey(item)) {
                ItemEssences named = byName(item);
                out.put(item, named != null ? named : byKind(item));
            }
        }
        Hextale.LOGGER.debug("Resolved the elements of {} items in {} ms",
                out.size(), (System.nanoTime() - start) / 1_000_000);
        return out;
    }

    /**
     * The cheapest known representative for each slot of a recipe, summed and divided by the
     * recipe's output count.
     *
     * <p>{@code null} while any slot is unresolved — the recipe might still produce this item on a
     * later pass.
     */
    private static ItemEssences fromIngredients(Made made, Map<Item, ItemEssences> known, Item result) {
        Map<Essence, Float> sum = new EnumMap<>(Essence.class);
        int tier = 1;
        for (Ingredient ingredient : made.ingredients()) {
            ItemEssences cheapest = null;
            for (Holder<Item> option : ingredient.items().toList()) {
                // An item offered as an input to its own recipe is ignored, so it can't count
                // towards itself.
                ItemEssences elements = option.value() == result ? null : known.get(option.value());
                if (elements != null && (cheapest == null || total(elements) < total(cheapest))) {
                    cheapest = elements;
                }
            }
            // One unresolved slot voids the whole recipe for this pass.
            if (cheapest == null) {
                return null;
            }
            tier = Math.max(tier, cheapest.tier());
            cheapest.essences().forEach((essence, amount) -> sum.merge(essence, (float) amount, Float::sum));
        }
        // Cooking keeps what went in and adds a little of the heat that made it.
        if (made.cooked()) {
            sum.merge(Essence.FIRE, 2f, Float::sum);
        }

        // Total strength per crafted item, e.g. inputs summing 40 with a count of 4 give 10.
        float total = 0;
        for (Float value : sum.values()) {
            float points = value;
            total += points / made.count();
        }
        // Compress the climb: below the knee items keep their exact value; above it, the total is
        // raised to a calmer power.
        float scale = total <= SOFT_FROM ? 1f : SOFT_FROM * (float) Math.pow(total / SOFT_FROM, SOFTENING) / total;
        Map<Essence, Integer> soft = new EnumMap<>(Essence.class);
        // Each element is clamped to 1..MAX_POINTS. The floor of 1 keeps a tiny share from
        // rounding away to zero.
        sum.forEach((essence, amount) -> soft.put(essence,
                Math.max(1, Math.min(MAX_POINTS, Math.round(amount / made.count() * scale)))));

        // The words in the item's name add on top of the derivation.
        words(BuiltInRegistries.ITEM.getKey(result).getPath())
                .forEach((essence, amount) -> soft.merge(essence, amount, (a, b) -> Math.min(MAX_POINTS, a + b)));

        // The tier is the highest of the ingredients' tiers and the item's own rarity.
        return strongest(soft, Math.max(tier, rarityTier(result)));
    }

    /**
     * What an item's name promises, or {@code null} when no word of it is known. The tier follows
     * the item's rarity or the summed strength, whichever is higher.
     */
    static ItemEssences byName(Item item) {
        Map<Essence, Integer> sum = words(BuiltInRegistries.ITEM.getKey(item).getPath());
        if (sum.isEmpty()) {
            return null;
        }
        int total = sum.values().stream().mapToInt(Integer::intValue).sum();
        // Summed strength of 16 or more gives tier 3, 9 to 15 gives tier 2, otherwise tier 1.
        return strongest(sum, Math.max(rarityTier(item), total >= 16 ? 3 : total >= 9 ? 2 : 1));
    }

    /** The words a name is made of, summed — {@link ItemEssenceWords} for the vocabulary. */
    static Map<Essence, Integer> words(String path) {
        Map<Essence, Integer> sum = new EnumMap<>(Essence.class);
        Set<String> used = new HashSet<>();
        // The id path is read as underscore-separated tokens.
        for (String token : path.split("_")) {
            // A token matches a word it equals, its plural, or a word of four or more letters it
            // contains; a match that sits inside a longer match is dropped, and each word counts once.
            List<String> matches = new ArrayList<>();
            for (String key : ItemEssenceWords.WORDS.keySet()) {
                // Keys shorter than four letters match only the whole token or its plural, never a
                // substring.
                if (token.equals(key) || token.equals(key + "s")
                        || (key.length() >= 4 && token.contains(key))) {
                    matches.add(key);
                }
            }
            // When one matched key contains another, only the longer key is kept, so a key inside
            // a longer one isn't counted twice.
            matches.removeIf(match -> matches.stream()
                    .anyMatch(other -> other.length() > match.length() && other.contains(match)));
            for (String key : matches) {
                // The used set spans all tokens, so a word repeated in the name adds its points
                // once.
                if (used.add(key)) {
                    Object[] points = ItemEssenceWords.WORDS.get(key);
                    // Each entry alternates essence and strength: essence at even indexes, its
                    // strength right after.
                    for (int i = 0; i < points.length; i += 2) {
                        sum.merge((Essence) points[i], (Integer) points[i + 1], Integer::sum);
                    }
                }
            }
        }
        sum.replaceAll((essence, points) -> Math.min(MAX_POINTS, points));
        return sum;
    }

    /** Nothing was derived and nothing's name spoke: say what kind of thing it is instead. */
    private static ItemEssences byKind(Item item) {
        ItemStack stack = new ItemStack(item);
        // Food yields life and plant, block items earth, anything else metal.
        if (stack.has(net.minecraft.core.component.DataComponents.FOOD)) {
            return ItemEssences.of(rarityTier(item), Essence.LIFE, 2, Essence.PLANT, 1);
        }
        if (item instanceof BlockItem) {
            return ItemEssences.of(rarityTier(item), Essence.EARTH, 2);
        }
        return ItemEssences.of(rarityTier(item), Essence.METAL, 2);
    }

    /** Rarity is the one attribute the item itself states outright, so it floors any derivation. */
    private static int rarityTier(Item item) {
        Rarity rarity = new ItemStack(item).getRarity();
        // Epic and rare give 3, uncommon gives 2, anything else 1.
        return rarity == Rarity.EPIC || rarity == Rarity.RARE ? 3 : rarity == Rarity.UNCOMMON ? 2 : 1;
    }

    /**
     * The strongest elements, ties broken by ring so the same input derives the same item on every
     * load; the tier is clamped to 1..3.
     */
    private static ItemEssences strongest(Map<Essence, Integer> all, int tier) {
        List<Essence> order = new ArrayList<>(all.keySet());
        // Sorted by strength, strongest first. The LinkedHashMap below keeps that order in the
        // result.
        order.sort((a, b) -> all.get(b) - all.get(a) != 0
                ? all.get(b) - all.get(a) : ring(a) - ring(b));
        Map<Essence, Integer> kept = new LinkedHashMap<>();
        // At most MAX_ELEMENTS are kept; the weaker ones are dropped.
        for (Essence element : order.subList(0, Math.min(MAX_ELEMENTS, order.size()))) {
            kept.put(element, all.get(element));
        }
        return new ItemEssences(kept, Math.max(1, Math.min(3, tier)));
    }

    /** Primal essences sort by their ring position, all others after them by ordinal. */
    private static int ring(Essence essence) {
        int primal = PrimalRing.index(essence);
        // The offset of 100 puts every non-primal essence after all primal ones, which are those
        // with a non-negative ring index.
        return primal >= 0 ? primal : 100 + essence.ordinal();
    }

    /**
     * The sum of strengths, which decides which recipe or input is the lightest.
     */
    private static int total(ItemEssences elements) {
        return elements.essences().values().stream().mapToInt(Integer::intValue).sum();
    }

}
