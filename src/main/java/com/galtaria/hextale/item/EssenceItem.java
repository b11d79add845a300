/*
 * Uses a single registered item for essence stacks and tells the kinds apart by the ESSENCE_KIND
 * data component. The of helpers build tagged stacks, essence reads the tag back, and getName uses
 * it to name and colour the stack.
 */
package com.galtaria.hextale.item;

import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** An essence item; its kind is stored as a data component. */
public class EssenceItem extends Item {
    public EssenceItem(Properties properties) {
        super(properties);
    }

    public static ItemStack of(Essence essence) {
        return of(essence, 1);
    }

    public static ItemStack of(Essence essence, int count) {
        ItemStack stack = new ItemStack(ModItems.ESSENCE.get(), count);
        stack.set(ModDataComponents.ESSENCE_KIND.get(), essence);
        return stack;
    }

    @Nullable
    public static Essence essence(ItemStack stack) {
        // Returns null when the stack has no kind component.
        return stack.get(ModDataComponents.ESSENCE_KIND.get());
    }

    @Override
    public Component getName(ItemStack stack) {
        Essence essence = essence(stack);
        // Untagged stacks fall back to the item's plain registered name.
        if (essence == null) {
            return super.getName(stack);
        }
        // The kind's own translated name is nested inside the "of" phrase, and the whole name is
        // tinted with the kind's colour.
        return Component.translatable("item.hextale.essence.of", Component.translatable(essence.translationKey()))
            .withColor(essence.color());
    }
}
