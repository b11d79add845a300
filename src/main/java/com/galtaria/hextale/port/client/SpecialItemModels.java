/*
 * Gives a custom renderer to hextale items whose item definition JSON contains a minecraft:special
 * part. Definitions are read from the classpath once and cached per item. The model event
 * registers their plain model locations so the model manager bakes them, and the client-extensions
 * event attaches one shared BlockEntityWithoutLevelRenderer to each such item not claimed
 * elsewhere. At draw time the plain models are rendered first; the special part is then decoded
 * with the codec registered for its type, baked, cached per item and fed through a
 * SubmitNodeCollector, and that cache is emptied on every resource reload.
 */
package com.galtaria.hextale.port.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.Hextale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jspecify.annotations.Nullable;

/**
 * Support for {@code minecraft:special} item models: reads {@code assets/<ns>/items/<id>.json},
 * registers the referenced models so ModelManager loads them, decodes the special part with the
 * registered {@link SpecialModelRenderer} codecs, and draws from an {@code IClientItemExtensions}
 * custom renderer.
 */
@EventBusSubscriber(modid = "hextale", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class SpecialItemModels {
    /**
     * Maps a special-part type id to the codec that decodes it; bake looks codecs up here, so a
     * type must be registered before an item of that type is first drawn.
     */
    private static final Map<ResourceLocation, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> TYPES = new HashMap<>();
    /**
     * Filled lazily by entries(); an empty map counts as not yet scanned, so if no item qualifies
     * the registry is walked again on every call.
     */
    private static final Map<Item, Entry> ENTRIES = new HashMap<>();
    /**
     * Holds the baked special renderer for each item. A failed bake returns null, which
     * computeIfAbsent does not store, so that item is baked again on each draw.
     */
    private static final Map<Item, SpecialModelRenderer<?>> BAKED = new HashMap<>();
    @Nullable
    private static BlockEntityWithoutLevelRenderer renderer;

    private SpecialItemModels() {
    }

    public static void register(ResourceLocation id, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) {
        TYPES.put(id, codec);
    }

    /** One item's definition: the model locations it references + its raw special part. */
    private record Entry(List<ModelResourceLocation> plain, JsonObject special) {
    }

    private static Map<Item, Entry> entries() {
        if (ENTRIES.isEmpty()) {
            for (Item item : BuiltInRegistries.ITEM) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                // Only items in the hextale namespace are considered, and items without a special
                // part get no entry.
                if (id.getNamespace().equals("hextale")) {
                    Entry entry = read(id);
                    if (entry != null) {
                        ENTRIES.put(item, entry);
                    }
                }
            }
        }
        return ENTRIES;
    }

    @Nullable
    private static Entry read(ResourceLocation id) {
        JsonObject model;
        // For an id such as hextale:wand the path is /assets/hextale/items/wand.json, read from
        // the classpath rather than through the resource manager.
        try (InputStream in = SpecialItemModels.class.getResourceAsStream(
                "/assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json")) {
            if (in == null) {
                return null;
            }
            // Only the top-level model object is kept; any read or parse failure is logged and the
            // item is skipped.
            model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("model");
        } catch (Exception e) {
            Hextale.LOGGER.warn("Item definition of {} not readable", id, e);
            return null;
        }
        // Models are either a single part or a composite of parts.
        List<JsonObject> parts = new ArrayList<>();
        if ("minecraft:composite".equals(model.get("type").getAsString())) {
            for (JsonElement part : model.getAsJsonArray("models")) {
                parts.add(part.getAsJsonObject());
            }
        } else {
            parts.add(model);
        }
        List<ModelResourceLocation> plain = new ArrayList<>();
        JsonObject special = null;
        // If several special parts appear, the last one wins; part types other than special and
        // model are ignored.
        for (JsonObject part : parts) {
            String type = part.get("type").getAsString();
            if (type.equals("minecraft:special")) {
                special = part.getAsJsonObject("model");
            } else if (type.equals("minecraft:model")) {
                // Plain parts become standalone locations, the form that registerModels passes to
                // the model event and that draw later fetches from the model manager.
                plain.add(ModelResourceLocation.standalone(ResourceLocation.parse(part.get("model").getAsString())));
            }
        }
        return special == null ? null : new Entry(plain, special);
    }

    @SubscribeEvent
    static void registerModels(ModelEvent.RegisterAdditional event) {
        // Every plain location of every entry is registered so the model manager loads it; without
        // this, getModel in draw would not find these models.
        entries().values().forEach(entry -> entry.plain().forEach(event::register));
    }

    @SubscribeEvent
    static void registerReload(RegisterClientReloadListenersEvent event) {
        // Baked renderers hold models — drop them on resource reload.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> BAKED.clear());
    }

    /**
     * The shared renderer, additionally claiming {@code item} so {@link #registerExtensions} skips
     * it.
     */
    public static BlockEntityWithoutLevelRenderer customRenderer(Item item) {
        // The claim only has an effect if it is made before registerExtensions walks the entries.
        CLAIMED.add(item);
        return renderer();
    }

    /** Claims an item so {@link #registerExtensions} does not register it. */
    public static void claim(Item item) {
        CLAIMED.add(item);
    }

    private static final Set<Item> CLAIMED = new HashSet<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void registerExtensions(RegisterClientExtensionsEvent event) {
        // One extensions instance serves every unclaimed item; it defers to renderer(), so the
        // renderer is only built when first requested.
        IClientItemExtensions extensions = new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer();
            }
        };
        // Claimed items keep their own renderer; lowest priority lets claims made in this event come first.
        for (Item item : entries().keySet()) {
            if (!CLAIMED.contains(item)) {
                event.registerItem(extensions, item);
            }
        }
    }

    /**
     * Built lazily from the Minecraft instance's block entity dispatcher and entity models; every
     * item shares this one renderer, and renderByItem ignores the display context.
     */
    private static BlockEntityWithoutLevelRenderer renderer() {
        if (renderer == null) {
            Minecraft minecraft = Minecraft.getInstance();
            renderer = new BlockEntityWithoutLevelRenderer(
                    minecraft.getBlockEntityRenderDispatcher(), minecraft.getEntityModels()) {
                @Override
                public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                                         MultiBufferSource buffers, int light, int overlay) {
                    draw(stack, poseStack, buffers, light, overlay);
                }
            };
        }
        return renderer;
    }

    private static void draw(ItemStack stack, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        // Items without an entry draw nothing, even if they hold this renderer.
        Entry entry = entries().get(stack.getItem());
        if (entry == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        for (ModelResourceLocation location : entry.plain()) {
            BakedModel model = minecraft.getModelManager().getModel(location);
            // Each plain model is drawn in definition order on the translucent cull block sheet,
            // with glint added when the stack has foil.
            minecraft.getItemRenderer().renderModelLists(model, stack, light, overlay, poseStack,
                    ItemRenderer.getFoilBufferDirect(buffers, Sheets.translucentCullBlockSheet(), true, stack.hasFoil()));
        }
        @SuppressWarnings({"unchecked", "rawtypes"})
        SpecialModelRenderer<Object> special = (SpecialModelRenderer<Object>) BAKED.computeIfAbsent(
                stack.getItem(), item -> bake(entry));
        // A null bake, from an unknown type, a decode error or a null from the unbaked model,
        // leaves only the plain models drawn.
        if (special != null) {
            special.submit(special.extractArgument(stack), poseStack, new SubmitNodeCollector(buffers),
                    light, overlay, stack.hasFoil(), 0); // 0 = no glow outline
        }
    }

    @Nullable
    private static SpecialModelRenderer<?> bake(Entry entry) {
        // The special part's own type field selects the codec; an unregistered type yields null.
        MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec = TYPES.get(ResourceLocation.parse(
                entry.special().get("type").getAsString()));
        if (codec == null) {
            return null;
        }
        // Decode errors are dropped without logging through result(), and the decoded model then
        // bakes against the current entity model set.
        return codec.codec().parse(JsonOps.INSTANCE, entry.special()).result()
                .map(unbaked -> unbaked.bake(new SpecialModelRenderer.BakingContext(
                        Minecraft.getInstance().getEntityModels())))
                .orElse(null);
    }
}
