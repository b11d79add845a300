// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry entry named ahead of time; bound when its DeferredRegister fills. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(Holder<R> registered) {
        this.holder = registered;
    }

    private Holder<R> holder() {
        // Unlike NeoForge, which looks the key up in its registry, this stub throws until its
        // DeferredRegister has bound the holder.
        if (holder == null) throw new IllegalStateException("Trying to access unbound value: " + key);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) holder().value();
    }

    @Override
    public R value() {
        return holder().value();
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return holder().is(tag);
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key.identifier() + "}";
    }
}
