// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.searchtree.SearchTree;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The search trees of one session: the creative tabs' item searches, each finding the items
 * whose tooltip text (built without a player) contains the query.
 */
public class SessionSearchTrees {
    private final Map<Key, SearchTree<ItemStack>> trees = new HashMap<>();

    /** Indexes the items by their tooltips for the tree under {@code key}. */
    public void updateCreativeTooltips(RegistryAccess access, List<ItemStack> items, Key key) {
        Map<ItemStack, String> texts = new java.util.LinkedHashMap<>();
        for (ItemStack stack : items) {
            StringBuilder text = new StringBuilder();
            for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL)) {
                text.append(line.getString().toLowerCase(Locale.ROOT)).append('\n');
            }
            texts.put(stack, text.toString());
        }
        trees.put(key, query -> {
            String needle = query.toLowerCase(Locale.ROOT).trim();
            List<ItemStack> found = new ArrayList<>();
            texts.forEach((stack, text) -> {
                if (text.contains(needle)) found.add(stack);
            });
            return found;
        });
    }

    /** The tree under the key; empty until it is indexed. */
    public SearchTree<ItemStack> getSearchTree(Key key) {
        return trees.getOrDefault(key, query -> List.of());
    }

    /** Names one search tree. */
    public record Key(Identifier id) {
    }
}
