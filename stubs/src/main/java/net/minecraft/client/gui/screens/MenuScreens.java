// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The screen registered for each menu type. */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<AbstractContainerMenu, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    public static void register(MenuType<?> type, ScreenConstructor<AbstractContainerMenu, ?> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) throw new IllegalStateException("Duplicate screen for menu type");
    }

    /** Opens the screen registered for the menu's type; false when none is registered. */
    public static boolean create(AbstractContainerMenu menu, Minecraft minecraft, Component title) {
        ScreenConstructor<AbstractContainerMenu, ?> constructor = SCREENS.get(menu.getType());
        if (constructor == null) return false;
        minecraft.gui.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
        return true;
    }

    /** Makes the screen of a menu. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
