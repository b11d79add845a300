// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.JsonOps;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;

/**
 * Fills {@link BuiltInRegistries#FEATURE} from {@code data/<ns>/worldgen/feature/*.json}, each
 * decoded by its "type" through {@link Feature#DIRECT_CODEC}. Features are fixed for a world's
 * life, so ids already registered are kept as they are.
 */
public final class FeatureLoader {
    private FeatureLoader() {}

    public static void loadAll(ResourceManager manager) {
        Map<Identifier, Feature> read = new HashMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(manager, FileToIdConverter.json("worldgen/feature"), JsonOps.INSTANCE,
                Feature.DIRECT_CODEC, read);
        read.forEach((id, feature) -> {
            if (!BuiltInRegistries.FEATURE.containsKey(id)) Registry.register(BuiltInRegistries.FEATURE, id, feature);
        });
    }
}
