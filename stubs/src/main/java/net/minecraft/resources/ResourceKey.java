// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** An id inside one registry: the registry's id plus the entry's id. */
public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier, id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(ROOT, id);
    }

    /** The entry's id. */
    public Identifier identifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares both ids; Minecraft interns keys so that equal keys are one object,
        // which this stub does not do, so == between equal keys can be false here.
        return o instanceof ResourceKey<?> k && registryName.equals(k.registryName) && identifier.equals(k.identifier);
    }

    @Override
    public int hashCode() {
        return 31 * registryName.hashCode() + identifier.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
