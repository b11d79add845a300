package com.galtaria.hextale.research;

import com.galtaria.hextale.rune.Essence;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;

/**
 * The words a research board shows: item names, coloured essence names and essence lists.
 */
public final class ResearchText {

    private ResearchText() {
    }

    public static Component item(Item item) {
        // The name comes from the default stack, so names that depend on stack data are not shown.
        return item.getName(item.getDefaultInstance());
    }

    public static MutableComponent essence(Essence essence) {
        return Component.translatable(essence.translationKey()).withColor(essence.color());
    }

    /** Each essence with its amount, comma separated: "Fire 4, Metal 2". */
    public static MutableComponent elements(ItemEssences worth) {
        // An item with no essences yields an empty component.
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Map.Entry<Essence, Integer> entry : worth.essences().entrySet()) {
            if (!first) {
                out.append(", ");
            }
            // The comma goes before every entry but the first. The order follows the essences
            // map's iteration.
            out.append(essence(entry.getKey())).append(" " + entry.getValue());
            first = false;
        }
        return out;
    }
}
