// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import java.util.function.Function;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** A whole number worked out in a loot context (a fuel's burn time, say). */
public interface ResolvableInt {
    int resolve(LootContext context);

    /** The number an item's component gives, or {@code fallback} when the item lacks the component. */
    static <T> int getFromItem(ItemStack stack, DataComponentType<T> type, Function<T, ? extends ResolvableInt> get,
                               LootContext context, int fallback) {
        T value = stack.get(type);
        return value == null ? fallback : get.apply(value).resolve(context);
    }
}
