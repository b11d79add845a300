// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.loading;

import com.galtaria.hextale.client.HextaleClient;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import mezz.jei.api.registration.JeiRegistrations;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import snownee.jade.api.JadeRegistrations;

/**
 * The client start: constructs the mod's client entry point, fires the client's registration
 * events on the mod bus (Jade loads its plugins with them), and joins the running server as a
 * player, in this process, after which JEI loads its plugins. From then on the client ticks after
 * every tick of the server's level.
 */
public final class ClientModLoader {
    private ClientModLoader() {
    }

    /** Constructs the mod's client entry point ({@code @Mod(dist = CLIENT)}) on the mod bus. */
    public static void construct(ModContainer container, IEventBus modBus) {
        new HextaleClient(container, modBus);
    }

    /**
     * With the server running: the client's registration events, then the client joins as
     * {@code player} (not yet joined) and gets the server's data, JEI starts, and the client ticks
     * after every tick of the server's level.
     */
    public static void join(MinecraftServer server, IEventBus modBus, ServerPlayer player) {
        Minecraft minecraft = new Minecraft();
        registerClient(modBus, minecraft);
        player.connection = new Connection();
        minecraft.joinServer(server, player);
        server.getPlayerList().placeNewPlayer(player);
        JeiRegistrations.load(StandInLauncher.modClasses());
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post event) -> {
            if (event.getLevel() == server.overworld()) minecraft.tick();
        });
        minecraft.tick();
    }

    /** The client's registration events, in the order a client loads them. */
    private static void registerClient(IEventBus modBus, Minecraft minecraft) {
        NetworkRegistry.registerClientHandler(AdvancedOpenScreenPayload.TYPE,
                (payload, context) -> minecraft.getConnection().handleOpenScreen(payload));
        modBus.post(new RegisterClientPayloadHandlersEvent());
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new RegisterColorHandlersEvent.ItemTintSources());
        modBus.post(new RegisterSpecialModelRendererEvent());
        modBus.post(new RegisterRenderPipelinesEvent());
        Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models = new LinkedHashMap<>();
        modBus.post(new ModelEvent.RegisterStandalone(models));
        minecraft.getModelManager().bakeStandalone(models);
        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new EntityRenderersEvent.AddLayers(new EntityModelSet(layers)));
        modBus.post(new RegisterRenderStateModifiersEvent());
        modBus.post(new RegisterPictureInPictureRenderersEvent());
        modBus.post(new RegisterClientTooltipComponentFactoriesEvent());
        modBus.post(new RegisterGuiLayersEvent(minecraft.gui.layers()));
        JadeRegistrations.load(StandInLauncher.modClasses());
    }

    /** The server end of the client's connection: the in-process client takes every payload. */
    private static final class Connection extends ServerGamePacketListenerImpl {
        @Override
        public boolean hasChannel(CustomPacketPayload payload) {
            return true;
        }
    }
}
