// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

/** The enchantments on an item and their levels; saved as {@code {"minecraft:fortune": 3}}. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    public static final Codec<ItemEnchantments> CODEC = Codec.lazyInitialized(() -> Codec.unboundedMap(
                    BuiltInRegistries.ENCHANTMENT.holderByNameCodec(), Codec.intRange(1, 255))
            .xmap(map -> new ItemEnchantments(new LinkedHashMap<>(map)), e -> e.levels));

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = levels;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    /** A copy where the enchantment is at least this level (0 or less removes it). */
    public ItemEnchantments upgrade(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> copy = new LinkedHashMap<>(levels);
        if (level <= 0) copy.remove(enchantment);
        else copy.merge(enchantment, level, Math::max);
        return copy.isEmpty() ? EMPTY : new ItemEnchantments(copy);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + levels;
    }
}
