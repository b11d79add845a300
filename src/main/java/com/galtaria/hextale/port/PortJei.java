/*
 * Bridges this mod's items to JEI's subtype and ingredient APIs. Subtype registration installs an
 * interpreter that reads one data component per stack, so stacks that differ in that component's
 * value show as separate JEI entries. stacks() walks an arbitrary ingredient handle recursively
 * into a fresh list. Optionals and iterables are unwrapped, so nested shapes flatten into one list
 * in encounter order.
 */
package com.galtaria.hextale.port;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * JEI helpers. {@link #registerFromDataComponentTypes} registers a subtype interpreter keyed on a
 * single {@link DataComponentType}; {@link #stacks} flattens an ingredient handle into item stacks.
 */
public final class PortJei {
    private PortJei() {}

    public static void registerFromDataComponentTypes(
            ISubtypeRegistration registration, Item item, DataComponentType<?> type) {
        registration.registerSubtypeInterpreter(item, new ISubtypeInterpreter<ItemStack>() {
            @Override
            public @Nullable Object getSubtypeData(ItemStack stack, UidContext context) {
                // Stacks without the component yield null here, so they all share one subtype.
                return stack.get(type);
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                Object value = stack.get(type);
                // A missing component gives an empty string; otherwise the value's toString() is
                // used, so two values with the same string form look alike here.
                return value == null ? "" : value.toString();
            }
        });
    }

    /**
     * The items resolved from an ingredient handle (ItemStack, ItemStackTemplate, Ingredient,
     * ItemLike, Optional or Iterable of those).
     */
    public static List<ItemStack> stacks(Object ingredient) {
        List<ItemStack> stacks = new ArrayList<>();
        collect(ingredient, stacks);
        return stacks;
    }

    private static void collect(Object ingredient, List<ItemStack> out) {
        if (ingredient instanceof ItemStack stack) {
            out.add(stack);
        } else if (ingredient instanceof ItemStackTemplate template) {
            out.add(template.create());
        } else if (ingredient instanceof Ingredient vanillaIngredient) {
            // Expands to every matching stack; for example, a tag of three items adds three
            // entries.
            out.addAll(List.of(vanillaIngredient.getItems()));
        } else if (ingredient instanceof ItemLike item) {
            out.add(new ItemStack(item));
        } else if (ingredient instanceof Optional<?> optional) {
            // An empty Optional adds nothing and doesn't throw.
            optional.ifPresent(value -> collect(value, out));
        } else if (ingredient instanceof Iterable<?> iterable) {
            for (Object element : iterable) {
                collect(element, out);
            }
        } else {
            // Anything unsupported, including a null value or a null element inside an iterable,
            // matches no branch and lands here, which aborts the whole stacks() call.
            throw new IllegalArgumentException("Not an item ingredient: " + ingredient);
        }
    }
}
