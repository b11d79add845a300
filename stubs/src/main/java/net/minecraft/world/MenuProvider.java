// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Something a player can open a menu on. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
