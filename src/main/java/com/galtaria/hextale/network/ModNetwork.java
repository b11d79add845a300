/*
 * Registers the mod's client-bound and server-bound play payloads on one versioned registrar, and
 * offers a guarded send to a single player. register must be given the payload-handler
 * registration event. Each server-bound type is paired with its static handle method. Client-bound
 * types get only their type and codec. sendToPlayer checks the player's connection before handing
 * the payload to NeoForge's PacketDistributor.
 */
package com.galtaria.hextale.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers and sends Hextale's custom play packets. */
public final class ModNetwork {
    /**
     * This is the version string the registrar is created with, and both sides' registrations are
     * compared against it. Change it whenever a payload's wire format or the set of registered
     * payloads changes.
     */
    private static final String PROTOCOL_VERSION = "10";

    private ModNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every registration below goes through this one registrar, so all of them share
        // PROTOCOL_VERSION.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToServer(ResearchActionPayload.TYPE, ResearchActionPayload.STREAM_CODEC, ResearchActionPayload::handle);
        // Client-bound payloads are registered with only a type and a codec, so nothing in this
        // method handles them on arrival.
        registrar.playToClient(KnowledgeSyncPayload.TYPE, KnowledgeSyncPayload.STREAM_CODEC);
        registrar.playToClient(ItemEssencesPayload.TYPE, ItemEssencesPayload.STREAM_CODEC);
        registrar.playToClient(ResearchMessagePayload.TYPE, ResearchMessagePayload.STREAM_CODEC);
        registrar.playToClient(OpenDiaryPayload.TYPE, OpenDiaryPayload.STREAM_CODEC);
        registrar.playToClient(InfusionRecipesPayload.TYPE, InfusionRecipesPayload.STREAM_CODEC);
        registrar.playToClient(CraftingRecipesPayload.TYPE, CraftingRecipesPayload.STREAM_CODEC);
        registrar.playToClient(GuidePayload.TYPE, GuidePayload.STREAM_CODEC);
        registrar.playToClient(OpenStelePayload.TYPE, OpenStelePayload.STREAM_CODEC);
        registrar.playToClient(PylonFlightsPayload.TYPE, PylonFlightsPayload.STREAM_CODEC);
        registrar.playToClient(WhirlPayload.TYPE, WhirlPayload.STREAM_CODEC);
        registrar.playToClient(SawPayload.TYPE, SawPayload.STREAM_CODEC);
        registrar.playToClient(FunnelPayload.TYPE, FunnelPayload.STREAM_CODEC);
        registrar.playToClient(ArcPayload.TYPE, ArcPayload.STREAM_CODEC);
        registrar.playToClient(CondensePayload.TYPE, CondensePayload.STREAM_CODEC);
        registrar.playToClient(HexcoreStrikePayload.TYPE, HexcoreStrikePayload.STREAM_CODEC);
        registrar.playToClient(PylonLinkPayload.TYPE, PylonLinkPayload.STREAM_CODEC);
        registrar.playToClient(OpenStickerPayload.TYPE, OpenStickerPayload.STREAM_CODEC);
        // Server-bound registrations pass a handler that receives the decoded payload plus a
        // context whose player is the sender.
        registrar.playToServer(ChooseStickerPayload.TYPE, ChooseStickerPayload.STREAM_CODEC, ChooseStickerPayload::handle);
        registrar.playToServer(PylonCancelPayload.TYPE, PylonCancelPayload.STREAM_CODEC, PylonCancelPayload::handle);
        registrar.playToServer(SteleRunePayload.TYPE, SteleRunePayload.STREAM_CODEC, SteleRunePayload::handle);
        registrar.playToServer(LapidaryStrokePayload.TYPE, LapidaryStrokePayload.STREAM_CODEC, LapidaryStrokePayload::handle);
        registrar.playToServer(LabActionPayload.TYPE, LabActionPayload.STREAM_CODEC, LabActionPayload::handle);

    }

    /** Sends to one player; returns false without sending if their connection has no channel for it. */
    public static boolean sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // The payload is sent only when the connection exists and has negotiated this payload's
        // channel. Otherwise nothing is sent and the caller sees false.
        if (player.connection != null && player.connection.hasChannel(payload)) {
            PacketDistributor.sendToPlayer(player, payload);
            return true;
        }
        return false;
    }
}
