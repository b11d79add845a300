package com.galtaria.hextale.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jspecify.annotations.Nullable;

/**
 * An alloy recipe: up to three inputs melted together in one crucible into a single result.
 * Which input lands in which slot is not specified; the recipe fits if there exists ANY
 * assignment onto distinct occupied slots (bipartite matching). inputs: list of sized
 * ingredients, result: item + count, time: cook duration in ticks (default 200),
 * experience: default 0.
 * Example: {inputs:[{"item":"minecraft:copper_ingot","count":2},{"item":"hextale:tin_ingot"}],
 * "result":{"id":"hextale:bronze_ingot","count":4}, "time": 300}.
 */
public record AlloyRecipe(List<SizedIngredient> inputs, ItemStackTemplate result, int time, float experience) {

    /** Slots of one crucible; a recipe has no more inputs than this. */
    public static final int SLOTS = 3;

    /**
     * Inputs must number 1 to SLOTS, and time must be 1 to 6000 ticks. Omitted fields decode to
     * 200 ticks and 0 experience.
     */
    public static final Codec<AlloyRecipe> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        SizedIngredient.NESTED_CODEC.listOf(1, SLOTS).fieldOf("inputs").forGetter(AlloyRecipe::inputs),
        ItemStackTemplate.CODEC.fieldOf("result").forGetter(AlloyRecipe::result),
        Codec.intRange(1, 6000).optionalFieldOf("time", 200).forGetter(AlloyRecipe::time),
        Codec.FLOAT.optionalFieldOf("experience", 0F).forGetter(AlloyRecipe::experience)
    ).apply(inst, AlloyRecipe::new));

    /**
     * The wire order follows the record components. Both sides decode in this order, so reordering
     * breaks synced recipes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AlloyRecipe> STREAM_CODEC = StreamCodec.composite(
        SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()), AlloyRecipe::inputs,
        ItemStackTemplate.STREAM_CODEC, AlloyRecipe::result,
        ByteBufCodecs.VAR_INT, AlloyRecipe::time,
        ByteBufCodecs.FLOAT, AlloyRecipe::experience,
        AlloyRecipe::new);

    public static final DataRecipes<AlloyRecipe> ALL = new DataRecipes<>("hextale_alloying", CODEC);

    /**
     * Allocates crucible slots to inputs (bipartite matching: each input to its own slot,
     * the rest must be empty). Any extra items in the crucible block alloying.
     *
     * @return slot indices by input order; null — allocation impossible
     */
    public int @Nullable [] assign(List<ItemStack> slots) {
        // Holds one slot index per input, filled in by the recursive search.
        int[] assigned = new int[inputs.size()];
        // A placement of every input is found first. Only then are the slots that placement left
        // unused required to be empty.
        return assign(slots, 0, new boolean[slots.size()], assigned)
                && leftoversEmpty(slots, assigned) ? assigned : null;
    }

    /**
     * Backtracking search that places input number `input` onto each free slot it matches, then
     * recurses. With three slots there are at most 3·2·1 = 6 full placements.
     */
    private boolean assign(List<ItemStack> slots, int input, boolean[] used, int[] assigned) {
        // Every input has a slot.
        if (input == inputs.size()) return true;
        for (int slot = 0; slot < slots.size(); slot++) {
            if (used[slot] || !inputs.get(input).test(slots.get(slot))) continue;
            used[slot] = true;
            assigned[input] = slot;
            if (assign(slots, input + 1, used, assigned)) return true;
            // Free the slot again so later branches may use it.
            used[slot] = false;
        }
        return false;
    }

    /** Superfluous items are not allowed: the recipe takes ALL the contents of the crucible. */
    private static boolean leftoversEmpty(List<ItemStack> slots, int[] assigned) {
        for (int slot = 0; slot < slots.size(); slot++) {
            boolean consumed = false;
            // assigned holds at most SLOTS entries, so a linear scan is enough.
            for (int a : assigned) consumed |= a == slot;
            if (!consumed && !slots.get(slot).isEmpty()) return false;
        }
        return true;
    }

    /** The first alloy recipe that fits the contents of the crucible, in id order (deterministic). */
    public static Map.@Nullable Entry<Identifier, AlloyRecipe> find(List<ItemStack> slots, boolean client) {
        // The first fit wins. The iteration order of ALL therefore decides between overlapping
        // recipes.
        for (var entry : ALL.get(client).entrySet())
            if (entry.getValue().assign(slots) != null) return entry;
        return null;
    }
}
