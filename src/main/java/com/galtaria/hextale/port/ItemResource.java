/*
 * Represents an item with its data components but no count. Each factory reduces a stack to a copy
 * of count 1, or to the shared EMPTY, and every query is delegated to that prototype. Equality and
 * hashing compare only item and components, so resources made from stacks of 5 and 64 of the same
 * item are equal and hash alike, which lets them serve as map keys. toStack() copies the
 * prototype, so callers never get the internal stack.
 */
package com.galtaria.hextale.port;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * An item plus its data components, without a stack size. Wraps a single-item stack prototype;
 * {@link #toStack(int)} produces real stacks.
 */
public final class ItemResource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    private final ItemStack prototype;

    private ItemResource(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemResource of(ItemStack stack) {
        // The copy detaches the resource from the caller's stack, so later changes to that stack
        // don't leak in; every empty stack collapses to EMPTY.
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    public static ItemResource of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public ItemStack toStack(int amount) {
        // Always returns a new copy; an amount of 0 gives a stack that reports empty.
        return this.prototype.copyWithCount(amount);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public Item getItem() {
        return this.prototype.getItem();
    }

    public boolean isEmpty() {
        return this.prototype.isEmpty();
    }

    public boolean matches(ItemStack stack) {
        return ItemStack.isSameItemSameComponents(this.prototype, stack);
    }

    public boolean is(Item item) {
        return this.prototype.is(item);
    }

    public boolean is(TagKey<Item> tag) {
        return this.prototype.is(tag);
    }

    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return this.prototype.get(type);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemResource other && ItemStack.isSameItemSameComponents(this.prototype, other.prototype);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both ignore the count.
        return ItemStack.hashItemAndComponents(this.prototype);
    }

    @Override
    public String toString() {
        return this.prototype.toString();
    }
}
