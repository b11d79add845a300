/*
 * Sends the infusion recipe table, keyed by identifier, as a bare map with no wrapping fields.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.infusion.InfusionRecipe;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The server's infusion recipes, by id, sent to the client.
 */
public record InfusionRecipesPayload(Map<Identifier, InfusionRecipe> recipes) implements CustomPacketPayload {
    public static final Type<InfusionRecipesPayload> TYPE = new Type<>(Hextale.id("infusion_recipes"));

    /**
     * Instead of composite, the map codec is adapted with map(): decoding wraps the LinkedHashMap
     * in a new record, and encoding copies the record's map into the LinkedHashMap type the codec
     * requires, keeping its iteration order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, InfusionRecipesPayload> STREAM_CODEC =
            ByteBufCodecs.map(LinkedHashMap::new, Identifier.STREAM_CODEC, InfusionRecipe.STREAM_CODEC)
                    .map(InfusionRecipesPayload::new, p -> new LinkedHashMap<>(p.recipes()));

    @Override
    public Type<InfusionRecipesPayload> type() {
        return TYPE;
    }
}
