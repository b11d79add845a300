// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.transfer.item;

import java.util.Objects;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.transfer.Resource;

/** An item with its component changes, without a count. Equal resources stack together. */
public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(Items.AIR, DataComponentPatch.EMPTY);

    private final Item item;
    private final DataComponentPatch components;

    private ItemResource(Item item, DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.getItem(), stack.getComponentsPatch());
    }

    public static ItemResource of(Item item) {
        return item == Items.AIR ? EMPTY : new ItemResource(item, DataComponentPatch.EMPTY);
    }

    @Override
    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR;
    }

    public Item getItem() {
        return item;
    }

    public boolean is(Item other) {
        return item == other;
    }

    /** The stack is this item with exactly these components. */
    public boolean matches(ItemStack stack) {
        return stack.is(item) && stack.getComponentsPatch().equals(components);
    }

    public ItemStack toStack(int count) {
        if (isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(components);
        return stack;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource other && item == other.item && components.equals(other.components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, components);
    }

    @Override
    public String toString() {
        return "ItemResource[" + item + (components.isEmpty() ? "" : " " + components) + "]";
    }
}
