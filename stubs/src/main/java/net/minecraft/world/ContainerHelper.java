// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Saving container slots: {@code "Items": [{"Slot": n, "item": {...}}, ...]} with only the
 * filled slots.
 */
public final class ContainerHelper {
    private record SlotStack(int slot, ItemStack stack) { }

    private static final Codec<SlotStack> SLOT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("Slot").forGetter(SlotStack::slot),
            ItemStack.CODEC.fieldOf("item").forGetter(SlotStack::stack)
    ).apply(i, SlotStack::new));

    private ContainerHelper() {
    }

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        saveAllItems(output, items, true);
    }

    /** Writes the filled slots; with {@code alwaysPut} false, nothing is written for an empty container. */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items, boolean alwaysPut) {
        List<SlotStack> filled = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) filled.add(new SlotStack(i, items.get(i)));
        }
        if (alwaysPut || !filled.isEmpty()) output.store("Items", SLOT_CODEC.listOf(), filled);
    }

    /** Puts the saved stacks in their slots; slots not saved keep what they hold. */
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (SlotStack saved : input.read("Items", SLOT_CODEC.listOf()).orElse(List.of())) {
            if (saved.slot() >= 0 && saved.slot() < items.size()) items.set(saved.slot(), saved.stack());
        }
    }
}
