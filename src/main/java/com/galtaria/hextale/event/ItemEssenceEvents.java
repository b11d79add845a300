package com.galtaria.hextale.event;

import com.galtaria.hextale.network.ItemEssencesPayload;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.research.ItemEssenceResolver;
import com.galtaria.hextale.research.ItemEssenceTable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Keeps the item-essence table in step with the datapack and pushes it to players. The table is
 * derived from the server's recipes, so it is resolved when the server starts and again after
 * every reload.
 */
@EventBusSubscriber(modid = "hextale")
public final class ItemEssenceEvents {

    private ItemEssenceEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // This is the first resolve, once recipes are loaded. A later single-player sync resolves
        // again only if the table is still empty.
        resolve(event.getServer());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A null player means a reload synced to everyone, so re-resolve against the new recipes.
        if (event.getPlayer() == null) {
            resolve(event.getPlayerList().getServer());
        } else if (ItemEssenceTable.isEmpty()) {
            // A single player's sync only resolves if nothing has been resolved yet.
            resolve(event.getPlayerList().getServer());
        }
        event.getRelevantPlayers().forEach(ItemEssenceEvents::send);
    }

    private static void resolve(MinecraftServer server) {
        // The whole table is replaced with a fresh resolution from the current recipes and
        // registries.
        ItemEssenceTable.set(ItemEssenceResolver.resolve(server.getRecipeManager(), server.registryAccess()));
    }

    /** Sends the resolved table to the player's client. */
    private static void send(ServerPlayer player) {
        ModNetwork.sendToPlayer(player, new ItemEssencesPayload(ItemEssenceTable.byId()));
    }
}
