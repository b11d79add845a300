package com.galtaria.hextale.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;

import java.util.Comparator;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.jspecify.annotations.Nullable;

/**
 * Brewing recipe: a catalyst item, the essences it needs and a minimum heat give a {@link Brew}
 * in the given number of doses.
 */
public record BrewRecipe(Ingredient catalyst, EssenceMix essences, Brew brew, int heat, int doses) {

    /**
     * Heat must be 1 to 5 (default 2) and doses 1 to 16 (default 3). BURNER_HEAT equals the top
     * heat, so a burner meets every recipe's heat.
     */
    public static final Codec<BrewRecipe> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Ingredient.CODEC.fieldOf("catalyst").forGetter(BrewRecipe::catalyst),
        EssenceMix.CODEC.fieldOf("essences").forGetter(BrewRecipe::essences),
        Brew.CODEC.fieldOf("brew").forGetter(BrewRecipe::brew),
        Codec.intRange(1, 5).optionalFieldOf("heat", 2).forGetter(BrewRecipe::heat),
        Codec.intRange(1, 16).optionalFieldOf("doses", 3).forGetter(BrewRecipe::doses)
    ).apply(inst, BrewRecipe::new));

    /**
     * cast() adapts Brew's stream codec to the RegistryFriendlyByteBuf type of this composite.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BrewRecipe> STREAM_CODEC = StreamCodec.composite(
        Ingredient.CONTENTS_STREAM_CODEC, BrewRecipe::catalyst,
        EssenceMix.STREAM_CODEC, BrewRecipe::essences,
        Brew.STREAM_CODEC.cast(), BrewRecipe::brew,
        ByteBufCodecs.VAR_INT, BrewRecipe::heat,
        ByteBufCodecs.VAR_INT, BrewRecipe::doses,
        BrewRecipe::new);

    public static final DataRecipes<BrewRecipe> ALL = new DataRecipes<>("hextale_brew", CODEC);

    /** Heat level of a burner. */
    public static final int BURNER_HEAT = 5;

    /** Whether the {@code researcher} may brew this: a player is required, and a linked topic must be researched. */
    public boolean mayBrew(@Nullable Player researcher) {
        var topic = ResearchTopics.forBrew(brew);
        // A null researcher is refused even when the brew has no topic, unlike
        // CrucibleRecipe.mayMake.
        return researcher != null && (topic == null || Research.of(researcher).researched(topic));
    }

    /**
     * Brewing recipe by contents: the catalyst matches, the essences are available and the heat is reached.
     * If {@code current} is set, only a recipe for that brew counts. Among matches the one consuming
     * the most essences wins.
     */
    public static @Nullable BrewRecipe find(ItemStack catalyst, EssenceMix available, int heat,
                                            @Nullable Brew current) {
        // This always reads the server copy. Stream.max keeps the earlier of equal elements, so on
        // equal essence totals the first recipe in map order wins.
        return ALL.get(false).values().stream()
                .filter(r -> r.catalyst().test(catalyst)
                        && available.holds(r.essences()) && heat >= r.heat()
                        && (current == null || current == r.brew()))
                .max(Comparator.comparingInt(r -> r.essences().total()))
                .orElse(null);
    }

    /** Any recipe for the catalyst, regardless of essences, heat and research. */
    public static @Nullable BrewRecipe anyFor(ItemStack catalyst, boolean client) {
        // This applies no ranking, only the first catalyst match in map order.
        return ALL.get(client).values().stream()
                .filter(r -> r.catalyst().test(catalyst))
                .findFirst().orElse(null);
    }
}
