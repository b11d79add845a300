// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.ItemLike;

/**
 * An item, a count and component changes, from which stacks are made. Saved as
 * {@code {"id": ..., "count": n, "components": {...}}} or as a bare item id.
 */
public record ItemStackTemplate(Holder<Item> item, int count, DataComponentPatch components) {
    private static final Codec<ItemStackTemplate> FULL_CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemStackTemplate::item),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStackTemplate::components)
    ).apply(i, ItemStackTemplate::new)));

    public static final Codec<ItemStackTemplate> CODEC = Codec.lazyInitialized(() -> new Codec<ItemStackTemplate>() {
        private final Codec<Holder<Item>> bare = BuiltInRegistries.ITEM.holderByNameCodec();

        @Override
        public <T> com.mojang.serialization.DataResult<ItemStackTemplate> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            if (ops.getStringValue(input).result().isPresent()) return bare.parse(ops, input).map(ItemStackTemplate::new);
            return FULL_CODEC.parse(ops, input);
        }

        @Override
        public <T> com.mojang.serialization.DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, ItemStackTemplate value) {
            return FULL_CODEC.encodeStart(ops, value);
        }
    });

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC =
            ItemStack.STREAM_CODEC.map(stack -> new ItemStackTemplate(stack.getItem().builtInRegistryHolder(), stack.getCount(),
                    stack.getComponentsPatch()), ItemStackTemplate::create);

    public ItemStackTemplate(Holder<Item> item) {
        this(item, 1, DataComponentPatch.EMPTY);
    }

    public ItemStackTemplate(ItemLike item) {
        this(item.asItem().builtInRegistryHolder());
    }

    public ItemStack create() {
        return new ItemStack(item, count, components);
    }
}
