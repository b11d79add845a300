/*
 * Describes one infusion recipe: a center ingredient, pedestal ingredients, essence amounts, runes
 * and a result, plus its datapack codec and network stream codec. Methods derive the full essence
 * cost from explicit essences plus a per-rune amount chosen by research chapter, and build the
 * output stack either fresh or carried over from the consumed center.
 */
package com.galtaria.hextale.infusion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.research.ResearchBook;
import com.galtaria.hextale.rune.ComplexRune;
import com.galtaria.hextale.rune.ComplexRunes;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public record InfusionRecipe(Ingredient center, List<Ingredient> pedestals, EssenceMix essences,
                             List<ComplexRune> runes, ItemStackTemplate result, boolean keepComponents) {

    /** Essence from consuming a rune: cost by its research chapter. */
    private static final int[] RUNE_MB = {16, 24, 32};

    /**
     * Only center and result are required; a missing pedestals or runes list decodes as empty,
     * essences as EssenceMix.EMPTY and keep_components as false.
     */
    public static final Codec<InfusionRecipe> CODEC = RecordCodecBuilder.create(i -> i.group(
            Ingredient.CODEC.fieldOf("center").forGetter(InfusionRecipe::center),
            Ingredient.CODEC.listOf().optionalFieldOf("pedestals", List.of()).forGetter(InfusionRecipe::pedestals),
            EssenceMix.CODEC.optionalFieldOf("essences", EssenceMix.EMPTY).forGetter(InfusionRecipe::essences),
            ComplexRunes.CODEC.listOf().optionalFieldOf("runes", List.of()).forGetter(InfusionRecipe::runes),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(InfusionRecipe::result),
            Codec.BOOL.optionalFieldOf("keep_components", false).forGetter(InfusionRecipe::keepComponents)
    ).apply(i, InfusionRecipe::new));

    /**
     * Writes all six components in record order with no defaults, so both sides must share this
     * exact field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, InfusionRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, InfusionRecipe::center,
            Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()), InfusionRecipe::pedestals,
            EssenceMix.STREAM_CODEC.cast(), InfusionRecipe::essences,
            ComplexRunes.STREAM_CODEC.apply(ByteBufCodecs.list()).cast(), InfusionRecipe::runes,
            ItemStackTemplate.STREAM_CODEC, InfusionRecipe::result,
            ByteBufCodecs.BOOL, InfusionRecipe::keepComponents,
            InfusionRecipe::new);

    /** Essence a rune contributes while it's consumed. */
    public static EssenceMix runeEssence(ComplexRune rune) {
        // ResearchBook.chapter must return 1 to 3 to index the table; a chapter 2 rune yields
        // RUNE_MB[1], 24.
        return EssenceMix.ofRune(rune, RUNE_MB[ResearchBook.chapter(rune) - 1]);
    }

    /** Total essence required: explicit amounts plus all rune contributions. */
    public EssenceMix totalEssences() {
        EssenceMix total = essences;
        // Each rune entry adds its share, so a rune listed twice costs twice; with no runes the
        // explicit essences come back unchanged.
        for (ComplexRune rune : runes) total = total.plus(runeEssence(rune));
        return total;
    }

    /** The result stack for a given consumed center (honoring keep_components). */
    public ItemStack resultFor(ItemStack center) {
        if (keepComponents) {
            // transmuteCopy keeps the center's components on the new item and count, and the
            // result's own components are then applied over them.
            ItemStack out = center.transmuteCopy((ItemLike) result.item().value(), result.count());
            out.applyComponents(result.components());
            return out;
        }
        // Without keep_components the center is ignored and a fresh stack is built from the
        // template.
        return result.create();
    }
}
