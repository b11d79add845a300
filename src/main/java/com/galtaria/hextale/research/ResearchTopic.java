package com.galtaria.hextale.research;

import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * A research topic: the items that open it, the essence of its action and of its target, its
 * tier, the bench it belongs on, and an optional brew that stands in for the item.
 */
public record ResearchTopic(String id, List<Supplier<? extends ItemLike>> items, Essence action, Essence target,
                            int tier, ResearchTopic.Bench bench, @Nullable Brew brew) {

    /** Which bench a topic belongs on: the table, or the lab. */
    public enum Bench { TABLE, LAB }

    /** The topic's item: the chem vial for a brew, otherwise the first item that opens it. */
    public Item item() {
        // Without a brew, getFirst throws on an empty item list, so every topic without a brew
        // needs at least one item.
        return brew != null ? ModItems.CHEM_VIAL.get() : items.getFirst().get().asItem();
    }

    /** The icon: a vial of the brew, or the item. */
    public ItemStack icon() {
        // A brew topic's icon is a vial filled with that brew, not a bare vial.
        return brew != null ? ChemVialItem.of(brew) : new ItemStack(item());
    }

    /** The brew's translation key, or the item's description id. */
    public String translationKey() {
        return brew != null ? brew.translationKey() : item().getDescriptionId();
    }

    /** The brew's colour, or the action essence's. */
    public int color() {
        return brew != null ? brew.color() : action.color();
    }

    public boolean lab() {
        return bench == Bench.LAB;
    }

    /** Whether this item opens the topic. */
    public boolean opens(Item item) {
        for (var candidate : items) {
            // Each supplier is resolved on every call and compared by Item identity.
            if (candidate.get().asItem() == item) {
                return true;
            }
        }
        return false;
    }

    /** Its position in {@link ResearchTopics#all()}. */
    public int index() {
        // This is a linear search using record equality. It gives -1 when the topic is not listed,
        // and the first equal topic's position otherwise.
        return ResearchTopics.all().indexOf(this);
    }

    @Override
    public String toString() {
        // Only the id is printed, in place of the record's default listing of every component.
        return id;
    }
}
