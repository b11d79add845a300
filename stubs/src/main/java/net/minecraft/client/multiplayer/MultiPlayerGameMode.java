// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/**
 * The client's side of playing: what the player does in menus goes to the server player's open
 * menu (the same container id), whose changes then come back to the client's copy.
 */
public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** A menu button (by id) was pressed. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = connection.serverPlayer();
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(player) && menu.clickMenuButton(player, buttonId)) {
            menu.broadcastChanges();
        }
    }

    /** A slot was clicked; the client's cursor item follows the server's. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player clientPlayer) {
        ServerPlayer player = connection.serverPlayer();
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId || !menu.stillValid(player)) return;
        menu.clicked(slotId, button, type, player);
        menu.broadcastChanges();
        clientPlayer.containerMenu.setCarried(menu.getCarried().copy());
    }
}
