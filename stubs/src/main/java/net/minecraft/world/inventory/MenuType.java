// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import org.jspecify.annotations.Nullable;

/** A kind of menu, and how the client side builds its copy from the opening packet's buffer. */
public class MenuType<T extends AbstractContainerMenu> {
    private final Factory<T> factory;

    public MenuType(Factory<T> factory) {
        this.factory = factory;
    }

    /** The client copy; {@code buf} carries what the server wrote when it opened the menu. */
    public T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf buf) {
        return factory.create(containerId, inventory, buf);
    }

    @FunctionalInterface
    public interface Factory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf buf);
    }
}
