// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;

/** What a recipe slot shows: the stacks it can hold, resolved against a context. */
public interface SlotDisplay {
    Stream<ItemStack> resolveForStacks(ContextMap context);

    default ItemStack resolveForFirstStack(ContextMap context) {
        return resolveForStacks(context).findFirst().orElse(ItemStack.EMPTY);
    }

    /** The items of an ingredient, one slot each. */
    static SlotDisplay of(Ingredient ingredient) {
        // Tag ingredients become their list of items here, while the host's Ingredient.display
        // keeps a tag as a single tag slot.
        return new Composite(ingredient.items().<SlotDisplay>map(ItemSlotDisplay::new).toList());
    }

    enum Empty implements SlotDisplay {
        INSTANCE;

        @Override
        public Stream<ItemStack> resolveForStacks(ContextMap context) {
            return Stream.empty();
        }
    }

    record ItemSlotDisplay(Holder<Item> item) implements SlotDisplay {
        @Override
        public Stream<ItemStack> resolveForStacks(ContextMap context) {
            return Stream.of(new ItemStack(item));
        }
    }

    record ItemStackSlotDisplay(ItemStackTemplate stack) implements SlotDisplay {
        @Override
        public Stream<ItemStack> resolveForStacks(ContextMap context) {
            return Stream.of(stack.create());
        }
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override
        public Stream<ItemStack> resolveForStacks(ContextMap context) {
            return contents.stream().flatMap(display -> display.resolveForStacks(context));
        }
    }
}
