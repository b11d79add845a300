// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;

/**
 * The client's connection to the server. Both run in one process here, so the connection is a
 * direct link to the server player the client plays as.
 */
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;
    private final SessionSearchTrees searchTrees = new SessionSearchTrees();

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The player on the other end of the connection. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public SessionSearchTrees searchTrees() {
        return searchTrees;
    }

    /**
     * A menu opened for the player on the server: the client builds its copy from the menu type
     * and the data the server wrote, takes the server menu's slot and data changes from then on,
     * and shows the screen registered for the type.
     */
    public void handleOpenScreen(AdvancedOpenScreenPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(payload.additionalData()),
                minecraft.level.registryAccess());
        AbstractContainerMenu menu = payload.menuType().create(payload.windowId(), minecraft.player.getInventory(), buf);
        minecraft.player.containerMenu = menu;
        serverPlayer.containerMenu.addSlotListener(new ContainerListener() {
            @Override
            public void slotChanged(AbstractContainerMenu changed, int index, ItemStack stack) {
                menu.getSlot(index).set(stack.copy());
            }

            @Override
            public void dataChanged(AbstractContainerMenu changed, int index, int value) {
                menu.setData(index, value);
            }
        });
        MenuScreens.create(menu, minecraft, payload.name());
    }
}
