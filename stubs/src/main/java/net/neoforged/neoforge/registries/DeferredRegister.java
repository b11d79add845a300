// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries of one registry under one namespace, named now and created when the registry's
 * {@link RegisterEvent} fires on the bus given to {@link #register(IEventBus)}, in the order they
 * were named.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
        return new DataComponents(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return add(name, supplier, new DeferredHolder<>(key(name)));
    }

    protected ResourceKey<T> key(String name) {
        return ResourceKey.create(registryKey, Identifier.fromNamespaceAndPath(namespace, name));
    }

    protected <H extends DeferredHolder<T, ?>> H add(String name, Supplier<? extends T> supplier, H holder) {
        for (DeferredHolder<T, ?> named : entries.keySet()) {
            if (named.unwrapKey().orElseThrow().equals(holder.unwrapKey().orElseThrow())) {
                throw new IllegalArgumentException("Duplicate registration " + name);
            }
        }
        // NeoForge refuses new entries once the RegisterEvent has fired, but this stub accepts
        // them; they are never registered, their holders stay unbound, and get() on them throws.
        entries.put(holder, supplier);
        return holder;
    }

    /** Fills this register when its registry's RegisterEvent fires on the bus. */
    public void register(IEventBus bus) {
        // NeoForge throws when a DeferredRegister is registered to a bus a second time, but this
        // stub just adds another listener, so every entry would be registered twice.
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        entries.forEach((holder, supplier) -> {
            Holder.Reference<T> registered = event.register(registryKey, holder.unwrapKey().orElseThrow().identifier(), supplier);
            holder.bind(registered);
        });
    }

    /** Blocks, made from their properties (which get the block's id). */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> factory,
                Supplier<BlockBehaviour.Properties> properties) {
            ResourceKey<Block> key = key(name);
            return add(name, () -> factory.apply(properties.get().setId(key)), new DeferredBlock<B>(key));
        }
    }

    /** Items, made from fresh properties (which get the item's id). */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            ResourceKey<Item> key = key(name);
            return add(name, () -> factory.apply(new Item.Properties().setId(key)), new DeferredItem<I>(key));
        }

        public DeferredItem<Item> registerSimpleItem(String name) {
            return registerItem(name, Item::new);
        }

        /** A block item named like its block, using the block's description. */
        public DeferredItem<BlockItem> registerSimpleBlockItem(Holder<Block> block, UnaryOperator<Item.Properties> properties) {
            String name = block.unwrapKey().orElseThrow().identifier().getPath();
            return registerItem(name, p -> new BlockItem(block.value(), properties.apply(p.useBlockDescriptionPrefix())));
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(Holder<Block> block) {
            return registerSimpleBlockItem(block, p -> p);
        }
    }

    /** Data component types, each built by the given builder function. */
    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
            super(registryKey, namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(String name,
                UnaryOperator<DataComponentType.Builder<D>> builder) {
            return register(name, () -> builder.apply(DataComponentType.<D>builder()).build());
        }
    }
}
