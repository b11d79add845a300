// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

/** Posted on the mod bus once per registry; DeferredRegisters of that registry add their entries. */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    /**
     * Posts one event per registry on the mod bus, in the order of {@link BuiltInRegistries#REGISTRY}
     * (NeoForge's own registries last).
     */
    public static void postAll(IEventBus modBus) {
        NeoForgeRegistries.init();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) modBus.post(new RegisterEvent(registry.key(), registry));
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Registers the value under {@code id} if this event is for {@code key}'s registry; otherwise returns null. */
    @SuppressWarnings("unchecked")
    public <T> Holder.Reference<T> register(ResourceKey<? extends Registry<T>> key, Identifier id, Supplier<? extends T> value) {
        if (!key.equals(registryKey)) return null;
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(key, id), value.get());
    }
}
