/*
 * Bundles five recipe tables, each keyed by identifier, into one packet whose wire form is the
 * five maps one after another, in the order of the record's components.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.crafting.AlloyRecipe;
import com.galtaria.hextale.crafting.BrewRecipe;
import com.galtaria.hextale.crafting.CrucibleRecipe;
import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.research.ExperimentPlan;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The server's crafting, alloying, crucible, brewing and experiment recipes, sent to the client.
 */
public record CraftingRecipesPayload(
        Map<Identifier, HexCraftingRecipe> crafting,
        Map<Identifier, AlloyRecipe> alloying,
        Map<Identifier, CrucibleRecipe> crucible,
        Map<Identifier, BrewRecipe> brewing,
        Map<Identifier, ExperimentPlan> experiments) implements CustomPacketPayload {

    /**
     * Both ends find this payload by its type, so this id must not collide with another payload's.
     */
    public static final Type<CraftingRecipesPayload> TYPE = new Type<>(Hextale.id("crafting_recipes"));

    /**
     * Each ByteBufCodecs.map here is typed to LinkedHashMap by its factory, so the encoder copies
     * every record map into a LinkedHashMap before writing; the copy keeps the source map's
     * iteration order, and decoding rebuilds each table as a LinkedHashMap in the order its
     * entries arrived.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CraftingRecipesPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(LinkedHashMap::new, Identifier.STREAM_CODEC, HexCraftingRecipe.STREAM_CODEC),
            payload -> new LinkedHashMap<>(payload.crafting()),
            ByteBufCodecs.map(LinkedHashMap::new, Identifier.STREAM_CODEC, AlloyRecipe.STREAM_CODEC),
            payload -> new LinkedHashMap<>(payload.alloying()),
            ByteBufCodecs.map(LinkedHashMap::new, Identifier.STREAM_CODEC, CrucibleRecipe.STREAM_CODEC),
            payload -> new LinkedHashMap<>(payload.crucible()),
            ByteBufCodecs.map(LinkedHashMap::new, Identifier.STREAM_CODEC, BrewRecipe.STREAM_CODEC),
            payload -> new LinkedHashMap<>(payload.brewing()),
            ByteBufCodecs.map(LinkedHashMap::new, Identifier.STREAM_CODEC, ExperimentPlan.STREAM_CODEC),
            payload -> new LinkedHashMap<>(payload.experiments()),
            CraftingRecipesPayload::new);

    /**
     * Returns the shared constant, so every instance reports the same type.
     */
    @Override
    public Type<CraftingRecipesPayload> type() {
        return TYPE;
    }
}
