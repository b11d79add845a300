// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

/**
 * Which items fit a recipe slot: the items of a tag, or a list of items. In data it is an item id
 * string, a {@code "#tag"} string, or a list of item ids.
 */
public final class Ingredient implements Predicate<ItemStack> {
    private final @Nullable TagKey<Item> tag;
    private final List<Holder<Item>> items;

    private Ingredient(@Nullable TagKey<Item> tag, List<Holder<Item>> items) {
        this.tag = tag;
        this.items = items;
    }

    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<String> name = ops.getStringValue(input);
            if (name.result().isPresent()) return fromName(name.getOrThrow(), true);
            return ops.getList(input).flatMap(list -> {
                List<Holder<Item>> items = new ArrayList<>();
                for (T element : list) {
                    DataResult<String> id = ops.getStringValue(element);
                    if (id.result().isEmpty()) return DataResult.error(() -> "Not an item id: " + element);
                    DataResult<Ingredient> one = fromName(id.getOrThrow(), false);
                    if (one.result().isEmpty()) return one;
                    items.addAll(one.getOrThrow().items);
                }
                if (items.isEmpty()) return DataResult.error(() -> "Item list cannot be empty");
                return DataResult.success(new Ingredient(null, List.copyOf(items)));
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient ingredient) {
            if (ingredient.tag != null) return DataResult.success(ops.createString("#" + ingredient.tag.location()));
            List<T> ids = ingredient.items.stream().map(h -> ops.createString(h.unwrapKey().orElseThrow().identifier().toString())).toList();
            return DataResult.success(ids.size() == 1 ? ids.getFirst() : ops.createList(ids));
        }
    };

    /** Tag or item list, as in data: a tag is written as {@code #id}, items as their ids. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = new StreamCodec<>() {
        // This stub writes items as id strings and a tag as one "#id" string, whereas Minecraft's
        // holder-set network codec writes registry numbers for listed items.
        @Override
        public Ingredient decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            List<String> names = new ArrayList<>(n);
            for (int i = 0; i < n; i++) names.add(buf.readUtf());
            if (n == 1 && names.getFirst().startsWith("#")) return fromName(names.getFirst(), true).getOrThrow();
            return new Ingredient(null, names.stream().map(id -> fromName(id, false).getOrThrow().items.getFirst()).toList());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, Ingredient ingredient) {
            if (ingredient.tag != null) {
                buf.writeVarInt(1);
                buf.writeUtf("#" + ingredient.tag.location());
                return;
            }
            buf.writeVarInt(ingredient.items.size());
            for (Holder<Item> item : ingredient.items) buf.writeUtf(item.unwrapKey().orElseThrow().identifier().toString());
        }
    };

    private static DataResult<Ingredient> fromName(String name, boolean tagAllowed) {
        boolean isTag = name.startsWith("#");
        Identifier id = Identifier.tryParse(isTag ? name.substring(1) : name);
        if (id == null) return DataResult.error(() -> "Bad id: " + name);
        if (isTag) {
            if (!tagAllowed) return DataResult.error(() -> "No tags in an item list: " + name);
            return DataResult.success(new Ingredient(TagKey.create(Registries.ITEM, id), List.of()));
        }
        return BuiltInRegistries.ITEM.get(id).<DataResult<Ingredient>>map(h -> DataResult.success(new Ingredient(null, List.of(h))))
                .orElseGet(() -> DataResult.error(() -> "Unknown item: " + name));
    }

    /** The items that fit, in tag or list order. */
    public Stream<Holder<Item>> items() {
        if (tag == null) return items.stream();
        return StreamSupport.stream(BuiltInRegistries.ITEM.getTagOrEmpty(tag).spliterator(), false);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (tag != null) return stack.is(tag);
        for (Holder<Item> item : items) {
            if (stack.is(item.value())) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return items().findAny().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient other && Objects.equals(tag, other.tag) && items.equals(other.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag, items);
    }

    @Override
    public String toString() {
        return tag != null ? "Ingredient{#" + tag.location() + "}" : "Ingredient" + items;
    }
}
