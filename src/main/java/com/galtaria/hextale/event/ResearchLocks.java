package com.galtaria.hextale.event;

import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

/**
 * <b>Research.</b> A crafting result the player has not researched yet is cleared from its
 * {@link ResultSlot} on the <b>server</b> as soon as the slot's content changes, and the player is told
 * which research topic it needs.
 */
public final class ResearchLocks {

    // The crafting menus we've already listened to. Weak, so a closed menu is never kept alive here.
    private static final Set<AbstractContainerMenu> WATCHED =
            Collections.newSetFromMap(new WeakHashMap<>());

    private ResearchLocks() {}

    public static void register(IEventBus bus) {
        // Menus the player opens.
        bus.addListener((PlayerContainerEvent.Open event) -> {
            // The open event also fires on the client side. Only server players are watched.
            if (event.getEntity() instanceof ServerPlayer player)
                watch(player, event.getContainer());
        });

        // The player's own inventory menu, with its 2x2 grid, is never opened this way.
        bus.addListener((EntityJoinLevelEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player)
                watch(player, player.inventoryMenu);
        });
    }

    private static void watch(ServerPlayer player, AbstractContainerMenu menu) {
        boolean crafts = menu.slots.stream().anyMatch(slot -> slot instanceof ResultSlot);
        // add() returns false for a menu already watched. This keeps a menu to one listener when
        // the join or open event comes again.
        if (!crafts || !WATCHED.add(menu)) return;

        menu.addSlotListener(new ContainerListener() {
            @Override
            public void slotChanged(AbstractContainerMenu changed, int index, ItemStack stack) {
                // The listener hears every slot of the menu, but only result slots are checked.
                if (!(changed.getSlot(index) instanceof ResultSlot result)) return;
                // Checked on every change, so research unlocked mid-session takes effect at once.
                if (ResearchTopics.mayMake(player, stack, Research.of(player))) return;

                // The item is cleared from the result container itself, so there is nothing to
                // take out of the slot.
                result.container.setItem(result.getContainerSlot(), ItemStack.EMPTY);
                ResearchTopic topic = ResearchTopics.of(stack.getItem());
                // An item with no research topic is still cleared, just without a message.
                if (topic != null)
                    player.sendOverlayMessage(Component.translatable("research.hextale.locked",
                            Component.translatable(topic.translationKey()).withColor(topic.color())));
            }

            @Override
            public void dataChanged(AbstractContainerMenu containerToSend, int dataSlotIndex, int value) {}
        });
    }
}
