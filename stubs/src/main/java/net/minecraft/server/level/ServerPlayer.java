// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;
import org.jspecify.annotations.Nullable;

/**
 * A player on the server, with a game mode. {@link #connection} is null for a player no client
 * is connected to.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public @Nullable ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        getAbilities().update(gameMode.getGameModeForPlayer());
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID id, String name) {
        this(server, level, new GameProfile(id, name));
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public GameType gameMode() { return gameMode.getGameModeForPlayer(); }

    /** Switches the game mode and the abilities that come with it; false if it was already that mode. */
    public boolean setGameMode(GameType mode) {
        return gameMode.changeGameModeForPlayer(mode);
    }

    /**
     * Opens the menu, then tells this player's client (if one is connected): it builds its copy of
     * the menu from the type and the extra data written here, and shows the menu's screen.
     */
    @Override
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        super.openMenu(provider, extraData);
        if (containerMenu == inventoryMenu) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraData.accept(buf);
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        PacketDistributor.sendToPlayer(this, new AdvancedOpenScreenPayload(containerMenu.containerId,
                containerMenu.getType(), provider.getDisplayName(), data));
    }

    /** The player's tick, after which its open menu sends out what changed in it. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    /** Sends the message over the hotbar of this player's client. */
    @Override
    public void sendOverlayMessage(Component message) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, true));
    }

    /** Sends the message to this player's client's chat. */
    @Override
    public void sendSystemMessage(Component message) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, false));
    }

    @Override
    public boolean isCreative() { return gameMode.isCreative(); }

    @Override
    /** The stand-in has no spectator mode. */
    public boolean isSpectator() { return false; }

    /**
     * Takes over from the player this one replaces: the attachments marked copy-on-death come
     * across, each through its serializer, so this player gets its own copy. When
     * {@code keepEverything} (not a death) the inventory, health and experience come too.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        copyAttachmentsOnDeath(old, level().registryAccess());
    }
}
