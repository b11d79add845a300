// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** Every registry of a game, found by its key. */
public interface RegistryAccess extends HolderLookup.Provider {
    <T> Optional<Registry<T>> lookupRegistry(ResourceKey<? extends Registry<? extends T>> key);

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookupRegistry(key).map(r -> r);
    }

    @Override
    default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookupRegistry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** The registries registered in {@code root} (for the stand-in: {@code BuiltInRegistries.REGISTRY}). */
    @SuppressWarnings("unchecked")
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> root) {
        return new RegistryAccess() {
            @Override
            public <T> Optional<Registry<T>> lookupRegistry(ResourceKey<? extends Registry<? extends T>> key) {
                return root.getOptional(key.identifier()).map(r -> (Registry<T>) r);
            }
        };
    }
}
