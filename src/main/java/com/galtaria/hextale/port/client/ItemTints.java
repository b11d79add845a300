/*
 * Turns the tints of each hextale item's model definition into a colour handler. register stores a
 * source instance under its type id. When the item colour event fires, each hextale item's
 * items/<path>.json is read from the classpath and its tints list becomes an array of Tint
 * entries. The handler then returns, for each tint index, the source's colour or the tint's
 * constant. A source must be registered before that event, because a type missing from the map
 * when the file is read becomes a constant tint.
 */
package com.galtaria.hextale.port.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.Hextale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.jspecify.annotations.Nullable;

/// A registry of tint sources by type id. Each `hextale` item whose JSON model
/// definition declares `tints` is given a colour handler mirroring them.
@EventBusSubscriber(modid = "hextale", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ItemTints {
    private static final Map<ResourceLocation, ItemTintSource> SOURCES = new HashMap<>();

    private ItemTints() {
    }

    public static void register(ResourceLocation id, MapCodec<? extends ItemTintSource> codec) {
        // The codec parses an empty JSON object, so only sources with no required fields are
        // stored. The single parsed instance is shared by every item that names the id.
        codec.codec().parse(JsonOps.INSTANCE, new JsonObject()).result()
                .ifPresent(source -> SOURCES.put(id, source));
    }

    @SubscribeEvent
    static void registerColors(RegisterColorHandlersEvent.Item event) {
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (!id.getNamespace().equals("hextale")) {
                continue;
            }
            Tint[] tints = tints(id);
            if (tints != null) {
                event.register((stack, index) -> {
                    // Indices outside the tints list give -1, which is opaque white (0xFFFFFFFF)
                    // and leaves the texture untinted.
                    if (index < 0 || index >= tints.length) {
                        return -1;
                    }
                    Tint tint = tints[index];
                    // Sources are asked with the current client level, which may be null, and with
                    // no entity.
                    return tint.source != null
                            ? tint.source.calculate(stack, Minecraft.getInstance().level, null)
                            : tint.constant;
                }, item);
            }
        }
    }

    /**
     * source is null for a type missing from SOURCES, and then the constant is returned.
     */
    private record Tint(@Nullable ItemTintSource source, int constant) {
    }

    /// The tint list of an item's JSON model definition, found at the definition's top
    /// level or, following the first case each time, under its nested `cases`.
    private static Tint @Nullable [] tints(ResourceLocation id) {
        JsonObject model;
        try (InputStream in = ItemTints.class.getResourceAsStream("/assets/" + id.getNamespace()
                + "/items/" + id.getPath() + ".json")) {
            if (in == null) {
                return null;
            }
            model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("model");
        } catch (Exception e) {
            // A read failure is logged before the item is left without a handler.
            Hextale.LOGGER.warn("Item definition of {} not readable", id, e);
            return null;
        }
        // Descends into nested select models until a level has tints. A level with neither tints
        // nor cases means no handler.
        while (model != null && !model.has("tints")) {
            if (!model.has("cases")) {
                return null;
            }
            // Only the first case's model is followed, so tints that appear only in other cases
            // are not read. A case without a model object ends the loop with null.
            model = model.getAsJsonArray("cases").get(0).getAsJsonObject().getAsJsonObject("model");
        }
        if (model == null || !model.has("tints")) {
            return null;
        }
        JsonArray list = model.getAsJsonArray("tints");
        Tint[] tints = new Tint[list.size()];
        for (int i = 0; i < tints.length; i++) {
            JsonObject tint = list.get(i).getAsJsonObject();
            ResourceLocation type = ResourceLocation.parse(tint.get("type").getAsString());
            JsonElement value = tint.get("value");
            // A tint without a value gets -1. The value is read as a single int, so a constant
            // colour is given as one packed integer.
            tints[i] = new Tint(SOURCES.get(type), value != null ? value.getAsInt() : -1);
        }
        return tints;
    }
}
