/*
 * Registers one client handler for each server-to-client payload type, and holds the handlers too
 * long to stay inline. Sync payloads replace client-side stores: knowledge, the item essence
 * table, guide steps and recipe lists. Message and opener payloads act on or replace the current
 * screen. Machine-effect payloads look up the block entity at the payload's position in the
 * current level and hand it the payload with the level's game time. Level-dependent handlers do
 * nothing when there is no level or the block entity there is not of the expected type.
 */
package com.galtaria.hextale.client;

import com.galtaria.hextale.block.ArcSpireBlockEntity;
import com.galtaria.hextale.block.GreedyFunnelBlockEntity;
import com.galtaria.hextale.block.HexPylonBlockEntity;
import com.galtaria.hextale.block.HexSawmillBlockEntity;
import com.galtaria.hextale.block.HexcoreBlockEntity;
import com.galtaria.hextale.block.WhirlReaperBlockEntity;
import com.galtaria.hextale.block.XpCondenserBlockEntity;
import com.galtaria.hextale.client.screen.ResearchTableScreen;
import com.galtaria.hextale.client.screen.SteleScreen;
import com.galtaria.hextale.client.screen.StickerScreen;
import com.galtaria.hextale.client.screen.book.StarBookScreen;
import com.galtaria.hextale.client.screen.machine.LabBenchScreen;
import com.galtaria.hextale.crafting.AlloyRecipe;
import com.galtaria.hextale.crafting.BrewRecipe;
import com.galtaria.hextale.crafting.CrucibleRecipe;
import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.infusion.InfusionRecipes;
import com.galtaria.hextale.network.ArcPayload;
import com.galtaria.hextale.network.CondensePayload;
import com.galtaria.hextale.network.CraftingRecipesPayload;
import com.galtaria.hextale.network.FunnelPayload;
import com.galtaria.hextale.network.GuidePayload;
import com.galtaria.hextale.network.HexcoreStrikePayload;
import com.galtaria.hextale.network.InfusionRecipesPayload;
import com.galtaria.hextale.network.ItemEssencesPayload;
import com.galtaria.hextale.network.KnowledgeSyncPayload;
import com.galtaria.hextale.network.OpenDiaryPayload;
import com.galtaria.hextale.network.OpenStelePayload;
import com.galtaria.hextale.network.OpenStickerPayload;
import com.galtaria.hextale.network.PylonFlightsPayload;
import com.galtaria.hextale.network.PylonLinkPayload;
import com.galtaria.hextale.network.ResearchMessagePayload;
import com.galtaria.hextale.network.SawPayload;
import com.galtaria.hextale.network.WhirlPayload;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.research.ExperimentPlan;
import com.galtaria.hextale.research.ItemEssenceTable;
import com.galtaria.hextale.transport.PylonFlight;
import com.galtaria.hextale.transport.PylonLinking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

/** Every payload's clientside handling, in one place — syncs, messages, screen openers and
 *  machine effects. */
public final class ClientPayloads {

    /**
     * Static holder only; never instantiated.
     */
    private ClientPayloads() {}

    /**
     * Call once with the registration event. None of the handlers here read the ctx argument;
     * every one works from the payload and the Minecraft client singleton.
     */
    public static void register(RegisterClientPayloadHandlersEvent e) {
        // State syncs
        e.register(KnowledgeSyncPayload.TYPE,
                (payload, ctx) -> knowledge(payload));
        // Hands the payload's essence data to ItemEssenceTable.setById; see itemElements.
        e.register(ItemEssencesPayload.TYPE,
                (payload, ctx) -> itemElements(payload));

        // Messages
        e.register(ResearchMessagePayload.TYPE,
                (payload, ctx) -> researchMessage(payload));
        e.register(OpenDiaryPayload.TYPE,
                (payload, ctx) -> openDiary(payload));

        // Recipe syncs — server data into clientside lookups
        e.register(InfusionRecipesPayload.TYPE,
                (payload, ctx) -> InfusionRecipes.setClient(payload.recipes()));
        // The whole guide step list arrives in one payload and is handed to Guide.setClient in one
        // call.
        e.register(GuidePayload.TYPE,
                (payload, ctx) -> Guide.setClient(payload.steps()));
        // One payload carries five recipe families, and each is handed to its own store's
        // setClient. The calls share no data, so their order here does not matter.
        e.register(CraftingRecipesPayload.TYPE, (payload, ctx) -> {
            HexCraftingRecipe.ALL.setClient(payload.crafting());
            AlloyRecipe.ALL.setClient(payload.alloying());
            CrucibleRecipe.ALL.setClient(payload.crucible());
            BrewRecipe.ALL.setClient(payload.brewing());
            ExperimentPlan.ALL.setClient(payload.experiments());
        });

        // Screen openers
        e.register(OpenStelePayload.TYPE,
                (payload, ctx) -> Minecraft.getInstance().gui
                        .setScreen(new SteleScreen(payload.pos())));
        // The sticker screen is built for the hand named in the payload and replaces any open
        // screen.
        e.register(OpenStickerPayload.TYPE,
                (payload, ctx) -> Minecraft.getInstance().gui
                        .setScreen(new StickerScreen(payload.hand())));

        // Pylon particle-stream feedback
        e.register(PylonFlightsPayload.TYPE,
                (payload, ctx) -> pylonFlights(payload));

        // Machine effects: each is handed to its block entity with the current game time
        e.register(SawPayload.TYPE, (payload, ctx) -> {
            // The level is null while not in a world, and the block entity at the position may be
            // unloaded or of another type. In either case the effect is dropped without error.
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null && level.getBlockEntity(payload.mill())
                    instanceof HexSawmillBlockEntity mill) {
                mill.show(payload, level.getGameTime());
            }
        });
        // Same lookup-and-show pattern as the sawmill, keyed by the reaper position.
        e.register(WhirlPayload.TYPE, (payload, ctx) -> {
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null && level.getBlockEntity(payload.reaper())
                    instanceof WhirlReaperBlockEntity reaper) {
                reaper.show(payload, level.getGameTime());
            }
        });
        // Same pattern, keyed by the funnel position.
        e.register(FunnelPayload.TYPE, (payload, ctx) -> {
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null && level.getBlockEntity(payload.funnel())
                    instanceof GreedyFunnelBlockEntity funnel) {
                funnel.show(payload, level.getGameTime());
            }
        });
        // Same pattern, keyed by the spire position.
        e.register(ArcPayload.TYPE, (payload, ctx) -> {
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null && level.getBlockEntity(payload.spire())
                    instanceof ArcSpireBlockEntity spire) {
                spire.show(payload, level.getGameTime());
            }
        });
        // Same pattern, keyed by the condenser position.
        e.register(CondensePayload.TYPE, (payload, ctx) -> {
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null && level.getBlockEntity(payload.condenser())
                    instanceof XpCondenserBlockEntity condenser) {
                condenser.show(payload, level.getGameTime());
            }
        });
        // Same lookup as the other machine effects, but it calls strike instead of show.
        e.register(HexcoreStrikePayload.TYPE, (payload, ctx) -> {
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null && level.getBlockEntity(payload.core())
                    instanceof HexcoreBlockEntity core) {
                core.strike(payload, level.getGameTime());
            }
        });

        // Pylon linking: the source the current linking session started from, if any
        e.register(PylonLinkPayload.TYPE,
                (payload, ctx) -> PylonLinking.clientFrom = payload.from().orElse(null));
    }

    // --- Sync handlers ---

    public static void pylonFlights(PylonFlightsPayload p) {
        ClientLevel level = Minecraft.getInstance().level;
        // A missing level or pylon ends the handler before any flights are shown or any sound is
        // played.
        if (level == null || !(level.getBlockEntity(p.pylon())
                instanceof HexPylonBlockEntity pylon)) {
            return;
        }
        // Flights are handed to the pylon first; the sound below is then placed at the pylon's gem
        // position.
        pylon.show(p.flights(), level.getGameTime());

        // One sound for the whole batch: essence draw wins over gather, gather over send
        Vec3 center = pylon.gem();
        // Both flags are computed over the whole batch. For example, a batch with one gathered
        // flight and one essence flight plays ESSENCE_DRAW. A batch with neither plays PYLON_SEND.
        boolean gathered = p.flights().stream().anyMatch(PylonFlight::gathered);
        boolean essence = p.flights().stream().anyMatch(PylonFlight::isEssence);
        // Plays one local sound at volume 0.4, with pitch drawn from the level's random generator
        // in the range 0.9 to just under 1.1.
        level.playLocalSound(center.x, center.y, center.z,
                essence ? ModSounds.ESSENCE_DRAW.get() : gathered
                        ? ModSounds.PYLON_GATHER.get() : ModSounds.PYLON_SEND.get(),
                SoundSource.BLOCKS, 0.4f, 0.9f + level.getRandom().nextFloat() * 0.2f, false);
    }

    public static void knowledge(KnowledgeSyncPayload payload) {
        // Replacing the knowledge also increments ClientKnowledge's version counter, which client
        // caches compare against to know when to rebuild.
        ClientKnowledge.set(payload.knowledge());
    }

    public static void itemElements(ItemEssencesPayload payload) {
        // Passes the payload's essence data straight to ItemEssenceTable.setById, with no checks
        // here.
        ItemEssenceTable.setById(payload.essences());
    }

    /** Forwards the message to the research table or lab bench screen, whichever is open. */
    public static void researchMessage(ResearchMessagePayload payload) {
        // Checks the screen open right now. If neither a research table nor a lab bench screen is
        // open, the message is dropped.
        if (Minecraft.getInstance().gui.screen() instanceof ResearchTableScreen screen) {
            screen.onMessage(payload.text(), payload.tone());
        } else if (Minecraft.getInstance().gui.screen() instanceof LabBenchScreen bench) {
            bench.onMessage(payload.text(), payload.tone());
        }
    }

    /** Opens the star-book screen for the diary's owner, with a page-turn sound. */
    public static void openDiary(OpenDiaryPayload payload) {
        // The star-book screen replaces whatever screen is currently open.
        Minecraft mc = Minecraft.getInstance();
        mc.gui.setScreen(new StarBookScreen(payload.owner()));
        // a touch of cloth before paper
        mc.getSoundManager().play(SimpleSoundInstance
                .forUI(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 1.2f, 0.5f));
        // Both UI sounds start in the same call, so they overlap. forUI takes pitch then volume,
        // so the leather sound plays at pitch 1.2 and volume 0.5, and the page turn at pitch 0.9
        // and volume 1.0.
        mc.getSoundManager().play(SimpleSoundInstance
                .forUI(SoundEvents.BOOK_PAGE_TURN, 0.9f, 1.0f));
    }
}
