/*
 * Turns axe stripping into a lookup built from a bundled JSON data map. The first axe-strip event
 * loads the file from the classpath into a map from source block to result block. Each axe-strip
 * event on a mapped block replaces the final state with the result's default state plus any
 * property values both blocks share. The map is built once under a lock and then reused. A missing
 * file leaves the map empty; a parse failure is logged and keeps whatever entries were already
 * added. Other abilities and unmapped blocks leave the event unchanged.
 */
package com.galtaria.hextale.port;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galtaria.hextale.Hextale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Applies axe stripping from the bundled {@code transformables.json} data map: on
 * {@link ItemAbilities#AXE_STRIP}, the block is replaced with the mapped block's default state,
 * carrying over every property the target also has.
 */
@EventBusSubscriber(modid = "hextale")
public final class PortTransformables {
    /**
     * The leading slash makes the path absolute from the classpath root; the file is read from
     * there, not through data pack loading.
     */
    private static final String FILE = "/data/neoforge/data_maps/block/transformables.json";
    /**
     * Null until first use, filled only inside the synchronized accessor, and never reset
     * afterwards.
     */
    private static Map<Block, Block> stripped;

    private PortTransformables() {}

    @SubscribeEvent
    static void onToolModification(BlockEvent.BlockToolModificationEvent event) {
        // Checked before stripped(), so other abilities never trigger the file load.
        if (event.getItemAbility() != ItemAbilities.AXE_STRIP) {
            return;
        }
        BlockState state = event.getState();
        Block to = stripped().get(state.getBlock());
        if (to != null) {
            // Replaces whatever final state the event carried; blocks not in the map keep it.
            event.setFinalState(copyProperties(state, to.defaultBlockState()));
        }
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
        // The typed property lets setValue type-check; properties the target lacks are skipped,
        // since setting them would throw.
        return to.hasProperty(property) ? to.setValue(property, from.getValue(property)) : to;
    }

    private static BlockState copyProperties(BlockState from, BlockState to) {
        // For example, a source with axis=x stripped to a target that also has axis keeps axis=x;
        // properties only the source has are dropped, and properties only the target has keep
        // their defaults.
        for (Property<?> property : from.getProperties()) {
            to = copy(from, to, property);
        }
        return to;
    }

    /**
     * Synchronized so two threads can't both build the map. The field is assigned before filling,
     * so a failure midway still leaves the entries added so far.
     */
    private static synchronized Map<Block, Block> stripped() {
        if (stripped == null) {
            stripped = new HashMap<>();
            try (InputStream in = PortTransformables.class.getResourceAsStream(FILE)) {
                if (in != null) {
                    // Expects a top-level object holding a values object; without values the loop
                    // below throws, and the exception is caught and logged.
                    JsonObject values = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject()
                            .getAsJsonObject("values");
                    for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                        JsonObject value = entry.getValue().getAsJsonObject();
                        // Only axe transformers count; an entry with no transformer field throws,
                        // which stops processing of every remaining entry.
                        if (!"minecraft:axe".equals(value.get("transformer").getAsString())) {
                            continue;
                        }
                        // The result id may sit at any depth inside the entry, so the search is
                        // recursive.
                        String id = findSource(value);
                        if (id != null) {
                            // The entry key is the block being stripped and the nested source id
                            // is its result. An entry naming an unknown block is skipped.
                            Optional<Block> from =
                                    BuiltInRegistries.BLOCK.getOptional(Identifier.parse(entry.getKey()));
                            // A malformed id makes parse throw and stops the rest of the load; a
                            // well-formed but unregistered id only skips this entry.
                            Optional<Block> to = BuiltInRegistries.BLOCK.getOptional(Identifier.parse(id));
                            if (from.isPresent() && to.isPresent()) {
                                stripped.put(from.get(), to.get());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Hextale.LOGGER.warn("Transformables not readable", e);
            }
        }
        return stripped;
    }

    /** The first {@code source.id} found anywhere under the given node, or null. */
    private static String findSource(JsonElement node) {
        // Depth-first in the object's key order; for example, {"a":{"source":{"id":"x:y"}}} yields
        // "x:y". A source object without an id is descended into like any other value, and
        // primitives return null.
        if (node.isJsonObject()) {
            JsonObject object = node.getAsJsonObject();
            if (object.has("source")
                    && object.get("source").isJsonObject()
                    && object.getAsJsonObject("source").has("id")) {
                return object.getAsJsonObject("source").get("id").getAsString();
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String found = findSource(entry.getValue());
                if (found != null) {
                    return found;
                }
            }
        } else if (node.isJsonArray()) {
            for (JsonElement element : node.getAsJsonArray()) {
                String found = findSource(element);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
