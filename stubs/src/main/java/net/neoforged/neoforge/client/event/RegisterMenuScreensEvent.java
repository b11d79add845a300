// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus at client start: the screen each menu type opens. */
public class RegisterMenuScreensEvent extends Event {
    public void register(MenuType<?> type, MenuScreens.ScreenConstructor<AbstractContainerMenu, ?> constructor) {
        MenuScreens.register(type, constructor);
    }
}
