/*
 * Brings component-based select item models to items through an item property. During client
 * setup, each hextale item's items/<path>.json is read from the classpath. When its model is a
 * minecraft:select on minecraft:component, a property named by Hextale.id("select") is registered
 * for that item. The property encodes the stack's component value to JSON with the component's
 * codec, and returns (i + 1) / 100 for the first case i whose when values contain that JSON, or 0
 * if none do.
 */
package com.galtaria.hextale.port.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.galtaria.hextale.Hextale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/// Handles item model definitions that `select` on a data component: registers an item
/// property that encodes the named component's value and returns the matching case as
/// (index + 1) / 100, or 0 when no case matches.
@EventBusSubscriber(modid = "hextale", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ItemSelects {
    private static final ResourceLocation PROPERTY = Hextale.id("select");

    private ItemSelects() {
    }

    @SubscribeEvent
    static void setup(FMLClientSetupEvent event) {
        // enqueueWork defers the loop to the main thread, where the ItemProperties registrations
        // run.
        event.enqueueWork(() -> {
            for (Item item : BuiltInRegistries.ITEM) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                // Only items in the hextale namespace are scanned.
                if (id.getNamespace().equals("hextale")) {
                    register(item, id);
                }
            }
        });
    }

    private static void register(Item item, ResourceLocation id) {
        JsonObject model;
        // The definition is read from the classpath as a bundled resource, so resource packs do
        // not affect what is registered here.
        try (InputStream in = ItemSelects.class.getResourceAsStream("/assets/" + id.getNamespace()
                + "/items/" + id.getPath() + ".json")) {
            if (in == null) {
                return;
            }
            model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("model");
        } catch (Exception e) {
            // An unreadable or malformed file skips the item without logging.
            return;
        }
        if (!"minecraft:select".equals(model.get("type").getAsString())
                || !"minecraft:component".equals(model.get("property").getAsString())) {
            return;
        }
        DataComponentType<?> component = BuiltInRegistries.DATA_COMPONENT_TYPE.get(
                ResourceLocation.parse(model.get("component").getAsString()));
        // A component id that resolves to no registered type means no property is registered for
        // the item.
        if (component == null) {
            return;
        }
        List<List<JsonElement>> cases = new ArrayList<>();
        for (JsonElement element : model.getAsJsonArray("cases")) {
            JsonElement when = element.getAsJsonObject().get("when");
            List<JsonElement> values = new ArrayList<>();
            // A when array lists several values for one case; a single value becomes a one-element
            // list.
            if (when instanceof JsonArray array) {
                array.forEach(values::add);
            } else {
                values.add(when);
            }
            cases.add(values);
        }
        ItemProperties.register(item, PROPERTY, (stack, level, entity, seed) -> {
            JsonElement value = encode(stack, component);
            if (value == null) {
                return 0.0F;
            }
            for (int i = 0; i < cases.size(); i++) {
                // JsonElement equality is structural, so an encoded value matches a case when its
                // JSON is equal, and the first matching case wins.
                if (cases.get(i).contains(value)) {
                    // Case 0 gives 0.01 and case 2 gives 0.03, which leaves 0 free to mean no
                    // match or no value.
                    return (i + 1) / 100.0F;
                }
            }
            return 0.0F;
        });
    }

    private static <T> JsonElement encode(ItemStack stack, DataComponentType<T> component) {
        T value = stack.get(component);
        // A stack without the component, or a component with no codec, yields null, which the
        // property maps to 0.
        if (value == null || component.codec() == null) {
            return null;
        }
        // An encoding error also gives null instead of throwing.
        return component.codec().encodeStart(JsonOps.INSTANCE, value).result().orElse(null);
    }
}
