/*
 * Hooks two server events. When reload listeners are collected, it adds seven datapack listeners,
 * each under a hextale id and each built from the same server registry lookup. On every datapack
 * sync it sends the loaded data to each player the event marks as relevant. send() packs the
 * infusion recipes, the five crafting-related recipe sets and the guide definitions into three
 * payloads. The sync side reads whatever the listeners last stored, so it carries no state of its
 * own.
 */
package com.galtaria.hextale.event;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.crafting.AlloyRecipe;
import com.galtaria.hextale.crafting.BrewRecipe;
import com.galtaria.hextale.crafting.CrucibleRecipe;
import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.infusion.InfusionRecipes;
import com.galtaria.hextale.network.CraftingRecipesPayload;
import com.galtaria.hextale.network.GuidePayload;
import com.galtaria.hextale.network.InfusionRecipesPayload;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.research.ExperimentPlan;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

/**
 * Registers the mod's datapack reload listeners and, on every datapack sync, pushes the loaded
 * recipe sets and guide to the relevant players.
 */
@EventBusSubscriber(modid = "hextale")
public final class InfusionEvents {

    private InfusionEvents() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddServerReloadListenersEvent event) {
        // One lookup is shared so that every loader resolves ids against the same registries.
        var lookup = event.getServerResources().getRegistryLookup();
        event.addListener(Hextale.id("infusion"), new InfusionRecipes.Loader(lookup));
        event.addListener(Hextale.id("hex_crafting"), HexCraftingRecipe.ALL.loader(lookup));
        event.addListener(Hextale.id("alloying"), AlloyRecipe.ALL.loader(lookup));
        event.addListener(Hextale.id("crucible"), CrucibleRecipe.ALL.loader(lookup));
        event.addListener(Hextale.id("brewing"), BrewRecipe.ALL.loader(lookup));
        event.addListener(Hextale.id("experiments"), ExperimentPlan.ALL.loader(lookup));
        event.addListener(Hextale.id("guide"), Guide.loader(lookup));
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Each relevant player receives all three payloads in turn.
        event.getRelevantPlayers().forEach(InfusionEvents::send);
    }

    /** Sends the loaded infusion, crafting and guide data to the player's client. */
    private static void send(ServerPlayer player) {
        ModNetwork.sendToPlayer(player, new InfusionRecipesPayload(InfusionRecipes.get(false)));
        // The five crafting-related sets travel together in one payload, in the order its
        // constructor takes them.
        ModNetwork.sendToPlayer(player, new CraftingRecipesPayload(
                HexCraftingRecipe.ALL.get(false),
                AlloyRecipe.ALL.get(false),
                CrucibleRecipe.ALL.get(false),
                BrewRecipe.ALL.get(false),
                ExperimentPlan.ALL.get(false)));
        // The guide is sent as the server-side definitions, not a client copy.
        ModNetwork.sendToPlayer(player, new GuidePayload(Guide.server().definitions()));
    }
}
