package com.galtaria.hextale.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;

import java.util.Comparator;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;

import org.jspecify.annotations.Nullable;

/**
 * Crucible recipe: a catalyst item plus the required essences turn into the result.
 */
public record CrucibleRecipe(Ingredient catalyst, EssenceMix essences, ItemStackTemplate result) {

    /**
     * The research topic of the first recipe that matches the catalyst and available essences
     * but is locked for the {@code researcher}, or {@code null}.
     */
    public static @Nullable ResearchTopic lockedFor(ItemStack stack, EssenceMix available,
                                                    @Nullable Player researcher) {
        // This reads the server copy. It passes the filter only when mayMake is false, which
        // requires a non-null topic, so map never yields null here.
        return ALL.get(false).values().stream()
                .filter(r -> r.catalyst().test(stack)
                        && available.holds(r.essences())
                        && !r.mayMake(researcher))
                .map(r -> ResearchTopics.of(r.result().item().value()))
                .findFirst().orElse(null);
    }

    /**
     * All three fields are required and have no defaults.
     */
    public static final Codec<CrucibleRecipe> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Ingredient.CODEC.fieldOf("catalyst").forGetter(CrucibleRecipe::catalyst),
        EssenceMix.CODEC.fieldOf("essences").forGetter(CrucibleRecipe::essences),
        ItemStackTemplate.CODEC.fieldOf("result").forGetter(CrucibleRecipe::result)
    ).apply(inst, CrucibleRecipe::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, CrucibleRecipe> STREAM_CODEC = StreamCodec.composite(
        Ingredient.CONTENTS_STREAM_CODEC, CrucibleRecipe::catalyst,
        EssenceMix.STREAM_CODEC, CrucibleRecipe::essences,
        ItemStackTemplate.STREAM_CODEC, CrucibleRecipe::result,
        CrucibleRecipe::new
    );

    public static final DataRecipes<CrucibleRecipe> ALL = new DataRecipes<>("hextale_crucible", CODEC);

    /**
     * The unlocked recipe matching the catalyst and available essences; among matches the one
     * consuming the most essences wins.
     */
    public static @Nullable CrucibleRecipe find(ItemStack stack, EssenceMix available,
                                                @Nullable Player researcher) {
        // Only unlocked recipes take part. On equal essence totals the first in map order wins,
        // because Stream.max keeps the earlier element.
        return ALL.get(false).values().stream()
                .filter(r -> r.catalyst().test(stack)
                        && available.holds(r.essences()) && r.mayMake(researcher))
                .max(Comparator.comparingInt(r -> r.essences().total()))
                .orElse(null);
    }

    /**
     * Whether the {@code researcher} may make the result: a result without a research topic always,
     * otherwise only once the topic is researched.
     */
    public boolean mayMake(@Nullable Player researcher) {
        var topic = ResearchTopics.of(result.item().value());
        // && binds tighter than ||. A result without a topic is therefore allowed even for a null
        // researcher.
        return topic == null || researcher != null && Research.of(researcher).researched(topic);
    }
}
