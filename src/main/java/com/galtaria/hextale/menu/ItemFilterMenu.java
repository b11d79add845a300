/*
 * Backs the screen for editing a filter card held in one hand: only the player's 36 inventory
 * slots are shown, and the card's hotbar slot cannot be picked up while it is held in the main
 * hand. Edits arrive through clickMenuButton as numeric ids, are applied to the card's filter
 * component and written straight back onto the held stack. Each edit and the menu's validity check
 * first confirm the hand still holds the filter card, and shift-click moves are disabled.
 */
package com.galtaria.hextale.menu;

import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModMenus;
import com.galtaria.hextale.transport.ItemFilter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The filter-card screen's server half: the player's inventory and hotbar, with the card held in one hand.
 * Edits arrive as menu button ids and are stored on the card's item filter component.
 */
public class ItemFilterMenu extends AbstractContainerMenu {
    public static final int INVENTORY_X = 8, INVENTORY_Y = 116;

    /** Button id bases; the first five have the filter slot index added to them. */
    public static final int SET = 0, PLUS = 20, MINUS = 40, PLUS_TEN = 60, MINUS_TEN = 80;
    /**
     * Single ids for the whole-filter toggles, placed above the per-slot ranges.
     */
    public static final int TOGGLE_LIST = 100, TOGGLE_EXACT = 101, CYCLE_RULE = 102;

    private final Player player;
    private final InteractionHand hand;

    /** Client side. */
    public ItemFilterMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, buf.readEnum(InteractionHand.class));
    }

    public ItemFilterMenu(int id, Inventory inventory, InteractionHand hand) {
        super(ModMenus.ITEM_FILTER.get(), id);
        this.player = inventory.player;
        this.hand = hand;
        // The hotbar slot holding the card is locked while the card is in the main hand.
        int locked = hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : -1;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }

        // Hotbar.
        for (int column = 0; column < 9; column++) {
            // Captured per column so each anonymous hotbar slot compares against its own index;
            // locked is -1 for the off hand, which matches no column.
            int index = column;

            addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, INVENTORY_Y + 58) {
                @Override
                public boolean mayPickup(Player who) {
                    return index != locked;
                }
            });
        }
    }

    public InteractionHand hand() {
        return hand;
    }

    /**
     * The held card — the one in {@link #hand}.
     */
    public ItemStack filterItem() {
        return player.getItemInHand(hand);
    }

    public ItemFilter filter() {
        // A card with no filter component is edited as ItemFilter.EMPTY, and the first edit stores
        // a component on it.
        return filterItem().getOrDefault(ModDataComponents.ITEM_FILTER.get(), ItemFilter.EMPTY);
    }

    @Override
    public boolean clickMenuButton(Player clicker, int id) {
        ItemStack filterItem = filterItem();

        // Rejects every button once the hand no longer holds the filter card.
        if (!filterItem.is(ModItems.PYLON_FILTER.get())) {
            return false;
        }

        ItemFilter filter = filter();

        ItemFilter result;
        // Each base accepts only its next nine ids: 43 is MINUS + 3, lowering slot 3 by one, while
        // 9–19 or 29–39 match no branch and return false.
        if (id >= SET && id < SET + 9) {
            // The stack on the cursor becomes the slot's template.
            result = filter.with(id - SET, getCarried());
        } else if (id >= PLUS && id < PLUS + 9) {
            result = filter.add(id - PLUS, 1);
        } else if (id >= MINUS && id < MINUS + 9) {
            result = filter.add(id - MINUS, -1);
        } else if (id >= PLUS_TEN && id < PLUS_TEN + 9) {
            result = filter.add(id - PLUS_TEN, 10);
        } else if (id >= MINUS_TEN && id < MINUS_TEN + 9) {
            result = filter.add(id - MINUS_TEN, -10);
        } else if (id == TOGGLE_LIST) {
            result = filter.withWhitelist(!filter.whitelist());
        } else if (id == TOGGLE_EXACT) {
            result = filter.withExact(!filter.exact());
        } else if (id == CYCLE_RULE) {
            result = filter.withRule(filter.rule().next());
        } else {
            return false;
        }

        // Written back onto the held stack, so the change lives on the card itself.
        filterItem.set(ModDataComponents.ITEM_FILTER.get(), result);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking never moves anything in this menu.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return filterItem().is(ModItems.PYLON_FILTER.get());
    }
}
