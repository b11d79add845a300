// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod: its configs and extension points. */
public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    /** Registers a config; the loader reads its values from its file ({@link #loadConfigs}). */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
    }

    /** Loads each registered config from its file in {@code folder}, named {@code <mod id>-<type>.toml}. */
    public void loadConfigs(Path folder) {
        configs.forEach((type, spec) -> spec.load(folder.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml")));
    }

    public <T> void registerExtensionPoint(Class<T> type, T extension) {
        extensionPoints.put(type, extension);
    }
}
