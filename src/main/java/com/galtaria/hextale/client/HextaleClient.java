/*
 * Client-only wiring for the mod: the constructor subscribes every client hook and then returns,
 * leaving the listeners to run later when each event fires. Listeners on the mod bus handle
 * one-time registration: screens, entity and block entity renderers, special item renderers, item
 * tint sources, particle providers, layers, render pipelines and tooltip component factories.
 * Listeners on NeoForge.EVENT_BUS run during play: they build item tooltips, tick the goggles view
 * and reset client knowledge on login. Tooltips are built in two stages: ItemTooltipEvent adds
 * text lines, and GatherComponents adds an EssencesTooltip component that the registered factory
 * draws as ClientEssencesTooltip.
 */
package com.galtaria.hextale.client;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.client.particle.EssenceBubbleParticle;
import com.galtaria.hextale.client.particle.EssenceDropParticle;
import com.galtaria.hextale.client.particle.EssenceWispParticle;
import com.galtaria.hextale.client.particle.FlowParticle;
import com.galtaria.hextale.client.particle.GlintParticle;
import com.galtaria.hextale.client.particle.HexFlameParticle;
import com.galtaria.hextale.client.particle.HexRingParticle;
import com.galtaria.hextale.client.particle.HexSparkParticle;
import com.galtaria.hextale.client.particle.MagicLeafParticle;
import com.galtaria.hextale.client.particle.RuneShardParticle;
import com.galtaria.hextale.client.particle.ShimmerMoteParticle;
import com.galtaria.hextale.client.particle.VapourParticle;
import com.galtaria.hextale.client.particle.VoidMoteParticle;
import com.galtaria.hextale.client.render.AlembicRenderer;
import com.galtaria.hextale.client.render.ArcSpireRenderer;
import com.galtaria.hextale.client.render.AxolotlTankRenderer;
import com.galtaria.hextale.client.render.BigEssenceJarRenderer;
import com.galtaria.hextale.client.render.BrewTint;
import com.galtaria.hextale.client.render.ChemStillRenderer;
import com.galtaria.hextale.client.render.EssenceJarItemRenderer;
import com.galtaria.hextale.client.render.EssenceKindTint;
import com.galtaria.hextale.client.render.EssenceTankRenderer;
import com.galtaria.hextale.client.render.EssenceTint;
import com.galtaria.hextale.client.render.GreedyFunnelRenderer;
import com.galtaria.hextale.client.render.HexFoundryRenderer;
import com.galtaria.hextale.client.render.HexGlow;
import com.galtaria.hextale.client.render.HexPylonRenderer;
import com.galtaria.hextale.client.render.HexSawmillRenderer;
import com.galtaria.hextale.client.render.HexWorkbenchRenderer;
import com.galtaria.hextale.client.render.HextechAltarRenderer;
import com.galtaria.hextale.client.render.LabBenchRenderer;
import com.galtaria.hextale.client.render.LapidaryRenderer;
import com.galtaria.hextale.client.render.PickaxeRuneTint;
import com.galtaria.hextale.client.render.ResearchTableRenderer;
import com.galtaria.hextale.client.render.ResearcherClothesClient;
import com.galtaria.hextale.client.render.ResearcherClothesItemRenderer;
import com.galtaria.hextale.client.render.RuneShacklesRenderer;
import com.galtaria.hextale.client.render.RuneTint;
import com.galtaria.hextale.client.render.SkypackLayer;
import com.galtaria.hextale.client.render.StickerTint;
import com.galtaria.hextale.client.render.TableModels;
import com.galtaria.hextale.client.render.TheVoidRenderer;
import com.galtaria.hextale.client.render.VoidPipelines;
import com.galtaria.hextale.client.render.WhirlReaperRenderer;
import com.galtaria.hextale.client.render.XpCondenserRenderer;
import com.galtaria.hextale.client.screen.ItemFilterScreen;
import com.galtaria.hextale.client.screen.MultiblockDiorama;
import com.galtaria.hextale.client.screen.ResearchTableScreen;
import com.galtaria.hextale.client.screen.book.AltarDiorama;
import com.galtaria.hextale.client.screen.book.CircleDiorama;
import com.galtaria.hextale.client.screen.machine.AlembicScreen;
import com.galtaria.hextale.client.screen.machine.HexFoundryScreen;
import com.galtaria.hextale.client.screen.machine.HexFurnaceScreen;
import com.galtaria.hextale.client.screen.machine.HexWorkbenchScreen;
import com.galtaria.hextale.client.screen.machine.LabBenchScreen;
import com.galtaria.hextale.client.screen.machine.LapidaryScreen;
import com.galtaria.hextale.menu.ResearchTableMenu;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModEntities;
import com.galtaria.hextale.registry.ModMenus;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.research.EssencesTooltip;
import com.galtaria.hextale.research.ItemEssences;
import com.galtaria.hextale.research.ResearchItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Marked for Dist.CLIENT, so the loader builds this class only on a physical client, and none of
 * the render and screen classes referenced here load on a dedicated server.
 */
@Mod(value = "hextale", dist = Dist.CLIENT)
public final class HextaleClient {
    /**
     * NeoForge supplies the container and the mod event bus. Every registry lookup through .get()
     * sits inside a lambda or a referenced method, so it runs only when its event fires and not
     * while the constructor runs.
     */
    public HextaleClient(ModContainer container, IEventBus modBus) {
        // Gives the mod a config button in the mods list, which opens NeoForge's generic
        // ConfigurationScreen for the configs registered on this container.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modBus.addListener(HextaleClient::registerScreens);
        modBus.addListener(HextaleClient::registerRenderers);
        // Pairs the jar renderer's id with its unbaked codec, so an item model that names this id
        // as a special model can be decoded into that renderer.
        modBus.addListener((RegisterSpecialModelRendererEvent event) ->
                event.register(EssenceJarItemRenderer.ID, EssenceJarItemRenderer.Unbaked.MAP_CODEC));
        // For this and the other method-reference listeners, the event type is taken from the
        // parameter type of the referenced method.
        modBus.addListener(ClientPayloads::register);
        // Each tint source gets its own listener, and each registers one id-to-codec pair. The id
        // built by Hextale.id is the type name that an item model's tint entry uses to select that
        // codec.
        modBus.addListener((RegisterColorHandlersEvent.ItemTintSources event) ->
                event.register(Hextale.id("essence"), EssenceTint.MAP_CODEC));
        modBus.addListener((RegisterColorHandlersEvent.ItemTintSources event) ->
                event.register(Hextale.id("rune"), RuneTint.MAP_CODEC));
        modBus.addListener((RegisterColorHandlersEvent.ItemTintSources event) ->
                event.register(Hextale.id("essence_kind"), EssenceKindTint.MAP_CODEC));
        modBus.addListener((RegisterColorHandlersEvent.ItemTintSources event) ->
                event.register(Hextale.id("sticker"), StickerTint.MAP_CODEC));
        modBus.addListener((RegisterColorHandlersEvent.ItemTintSources event) ->
                event.register(Hextale.id("brew"), BrewTint.MAP_CODEC));
        modBus.addListener((RegisterColorHandlersEvent.ItemTintSources event) ->
                event.register(Hextale.id("pickaxe_runes"), PickaxeRuneTint.MAP_CODEC));
        // TableModels::register is subscribed here, so it runs when the event it takes fires.
        modBus.addListener(TableModels::register);
        // Each particle type is paired with a provider factory that receives the sprite set loaded
        // for that type. A type added to ModParticles shows no sprite until it has a line here.
        modBus.addListener((RegisterParticleProvidersEvent event) -> {
            event.registerSpriteSet(ModParticles.FLOW.get(), FlowParticle.Provider::new);
            event.registerSpriteSet(ModParticles.VOID_MOTE.get(), VoidMoteParticle.Provider::new);
            event.registerSpriteSet(ModParticles.RUNE_SHARD.get(), RuneShardParticle.Provider::new);
            event.registerSpriteSet(ModParticles.ESSENCE_WISP.get(), EssenceWispParticle.Provider::new);
            event.registerSpriteSet(ModParticles.ESSENCE_DROP.get(), EssenceDropParticle.Provider::new);
            event.registerSpriteSet(ModParticles.ESSENCE_BUBBLE.get(), EssenceBubbleParticle.Provider::new);
            event.registerSpriteSet(ModParticles.VAPOUR.get(), VapourParticle.Provider::new);
            event.registerSpriteSet(ModParticles.HEX_SPARK.get(), HexSparkParticle.Provider::new);
            event.registerSpriteSet(ModParticles.GLINT.get(), GlintParticle.Provider::new);
            event.registerSpriteSet(ModParticles.HEX_RING.get(), HexRingParticle.Provider::new);
            event.registerSpriteSet(ModParticles.HEX_FLAME.get(), HexFlameParticle.Provider::new);
            event.registerSpriteSet(ModParticles.MAGIC_LEAF.get(), MagicLeafParticle.Provider::new);
            event.registerSpriteSet(ModParticles.SHIMMER_MOTE.get(), ShimmerMoteParticle.Provider::new);
        });
        // Adds the goggles render layer. The same class's tick method is subscribed further down
        // on the game bus.
        modBus.addListener(GogglesView::registerLayer);
        // the skypack: its render layer and model modifier
        modBus.addListener(SkypackLayer::addLayers);
        modBus.addListener(SkypackLayer::registerModifier);
        // the researcher clothes: layers, baked model, extensions and item renderer
        modBus.addListener(ResearcherClothesClient::registerLayers);
        modBus.addListener(ResearcherClothesClient::bake);
        modBus.addListener(ResearcherClothesClient::registerExtensions);
        modBus.addListener((RegisterSpecialModelRendererEvent event) ->
                event.register(ResearcherClothesItemRenderer.ID, ResearcherClothesItemRenderer.Unbaked.MAP_CODEC));
        // Called once, right away, instead of being subscribed as a listener like most of the
        // hooks above.
        SkypackClient.register();
        modBus.addListener(AltarDiorama::register);
        modBus.addListener(CircleDiorama::register);
        modBus.addListener(MultiblockDiorama::register);
        modBus.addListener(HexGlow::registerPipelines);
        modBus.addListener(VoidPipelines::registerPipelines);
        // Called once during construction and given no bus.
        TheVoidSounds.register();
        // Unlike the call above, this one receives the mod bus, so it can attach its own mod-bus
        // listeners.
        VoidAtmosphere.register(modBus);
        // Subscribed on the game bus, not the mod bus, because ticks keep firing throughout play
        // instead of once at startup.
        NeoForge.EVENT_BUS.addListener(GogglesView::tick);
        // Maps the EssencesTooltip data inserted by addElementsToTooltip to the client component
        // that draws it. Without this pairing, that inserted element has no renderer.
        modBus.addListener((RegisterClientTooltipComponentFactoriesEvent event) ->
                event.register(EssencesTooltip.class, ClientEssencesTooltip::new));
        // GatherComponents fires as a tooltip is about to be drawn, after the text lines from the
        // ItemTooltipEvent listener below have been built.
        NeoForge.EVENT_BUS.addListener(HextaleClient::addElementsToTooltip);
        // tank contents, rune lines and block hints on item tooltips
        NeoForge.EVENT_BUS.addListener((ItemTooltipEvent event) -> {
            // The essence contents are read once here and used only in the tank branch below.
            ItemStack stack = event.getItemStack();
            var contents = stack.get(com.galtaria.hextale.registry.ModDataComponents.ESSENCE.get());
            // The creative tank is checked first, so it always shows the fixed "all" line and
            // never a contents line, even if it carries an essence component.
            if (stack.is(com.galtaria.hextale.registry.ModItems.CREATIVE_ESSENCE_TANK.get())) {
                // Inserting at index 1 places the line just under the item name at index 0 and
                // pushes every later line down one.
                event.getToolTip().add(1, Component.translatable("block.hextale.creative_essence_tank.all")
                        .withStyle(ChatFormatting.GRAY));
            } else if (contents != null && stack.is(com.galtaria.hextale.registry.ModItems.ESSENCE_TANK.get())) {
                // A tank with no essence component gets no line. Otherwise its description is
                // followed by the total against a fixed 256; for example, a total of 64 shows "
                // (64/256)".
                event.getToolTip().add(1, contents.describe()
                        .append(Component.literal(" (" + contents.total() + "/256)")
                                .withStyle(ChatFormatting.GRAY)));
            }
            // runes: one line per applied rune, "name ★★★", in the rune's own colour.
            var holder = com.galtaria.hextale.runework.RuneHolder.of(stack);
            // Hand tools are skipped, so no rune lines are added for them here.
            if (holder != null && !holder.handTool()) {
                // Rune lines are also inserted from index 1, so they land above a tank line added
                // earlier. With a name and a tank line, two runes give: name, rune 1, rune 2, tank
                // line.
                int line = 1;
                for (var entry : holder.runes(stack).entries()) {
                    // The rune name is tinted with the rune's own colour, followed by one gold
                    // star per star level; stars() of 3 gives " ★★★", and 0 gives a lone space.
                    event.getToolTip().add(line++,
                            Component.translatable(entry.rune().translationKey())
                                    .withColor(entry.rune().color())
                                    .append(Component.literal(" " + "★".repeat(entry.stars()))
                                            .withStyle(ChatFormatting.GOLD)));
                }
            }
            // The block hints use add without an index, so they go after every line inserted
            // above, in the order these checks run.
            if (stack.is(com.galtaria.hextale.registry.ModItems.HEX_SAWMILL.get()))
                event.getToolTip().add(Component.translatable("block.hextale.hex_sawmill.hint").withStyle(ChatFormatting.GRAY));
            if (stack.is(com.galtaria.hextale.registry.ModItems.FIELD_WARD.get()))
                event.getToolTip().add(Component.translatable("block.hextale.field_ward.hint").withStyle(ChatFormatting.GRAY));
            if (stack.is(com.galtaria.hextale.registry.ModItems.MIASMA_VENT.get()))
                event.getToolTip().add(Component.translatable("block.hextale.miasma_vent.hint").withStyle(ChatFormatting.GRAY));
            if (stack.is(com.galtaria.hextale.registry.ModItems.XP_CONDENSER.get()))
                event.getToolTip().add(Component.translatable("block.hextale.xp_condenser.hint").withStyle(ChatFormatting.GRAY));
            if (stack.is(com.galtaria.hextale.registry.ModItems.RUNE_SHACKLES.get()))
                event.getToolTip().add(Component.translatable("block.hextale.rune_shackles.hint").withStyle(ChatFormatting.GRAY));
            if (stack.is(com.galtaria.hextale.registry.ModItems.ARC_SPIRE.get()))
                event.getToolTip().add(Component.translatable("block.hextale.arc_spire.hint").withStyle(ChatFormatting.GRAY));
            if (stack.is(com.galtaria.hextale.registry.ModItems.HEX_FOUNDRY.get()))
                event.getToolTip().add(Component.translatable("block.hextale.hex_foundry.hint").withStyle(ChatFormatting.GRAY));
            if (stack.is(com.galtaria.hextale.registry.ModItems.GREEDY_FUNNEL.get()))
                event.getToolTip().add(Component.translatable("block.hextale.greedy_funnel.hint").withStyle(ChatFormatting.GRAY));
            if (stack.is(com.galtaria.hextale.registry.ModItems.WHIRL_REAPER.get()))
                event.getToolTip().add(Component.translatable("block.hextale.whirl_reaper.hint").withStyle(ChatFormatting.GRAY));
            // The brass pipe hint is the only hint here in DARK_AQUA instead of GRAY.
            if (stack.is(com.galtaria.hextale.registry.ModItems.BRASS_PIPE.get()))
                event.getToolTip().add(Component.translatable("block.hextale.brass_pipe.hint").withStyle(ChatFormatting.DARK_AQUA));
            // Any item that isPylon accepts shares one branch. Its hint key comes from the item's
            // registry path, so an item with path p looks up "block.hextale.p.hint".
            if (com.galtaria.hextale.registry.ModItems.isPylon(stack)) {
                // Only the path is used, so the namespace of the registry key is dropped.
                String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
                event.getToolTip().add(Component.translatable("block.hextale." + id + ".hint")
                        .withStyle(ChatFormatting.GRAY));
                // The link, clear and untie lines use fixed hex_pylon keys, so every pylon variant
                // shows the same three lines after its own hint.
                event.getToolTip().add(Component.translatable("block.hextale.hex_pylon.hint.link")
                        .withStyle(ChatFormatting.DARK_AQUA));
                event.getToolTip().add(Component.translatable("block.hextale.hex_pylon.hint.clear")
                        .withStyle(ChatFormatting.DARK_AQUA));
                event.getToolTip().add(Component.translatable("block.hextale.hex_pylon.hint.untie")
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        });
        // a fresh login starts from a clean slate
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn event) ->
                ClientKnowledge.clear());
        // Called once during construction, like the skypack and void sound setup above.
        ClientPylons.register();
        // Also called once during construction instead of being subscribed to an event.
        EssenceLookup.register();
        // build the research boards ahead of their first use
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn event) ->
                com.galtaria.hextale.research.ResearchBoards.warmUp());
    }

    /**
     * Adds the Essences line to the tooltip of an item the player has studied.
     */
    private static void addElementsToTooltip(net.neoforged.neoforge.client.event.RenderTooltipEvent.GatherComponents event) {
        // The registry key of the item decides whether the line shows: studying one stack of an
        // item counts for every stack of that item.
        ItemStack stack = event.getItemStack();
        // never studied, no essence line
        if (stack.isEmpty() || !ClientKnowledge.get().hasStudied(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem())))
            return;
        // Items that ResearchItems has no essences for return null and get no line, even when
        // studied.
        ItemEssences elements = ResearchItems.of(stack);
        // Math.min keeps the index valid: with three elements it inserts at 1, just under the
        // name; with an empty list it inserts at 0. Either.right marks the element as a
        // TooltipComponent rather than text, which is why the factory registered in the
        // constructor must exist.
        if (elements != null)
            event.getTooltipElements().add(Math.min(1, event.getTooltipElements().size()),
                    com.mojang.datafixers.util.Either.right(new EssencesTooltip(elements)));
    }

    /**
     * Each factory receives the menu, the player inventory and the title, and casts the menu to
     * its concrete class. The cast assumes each menu type builds that class; a mismatch throws
     * ClassCastException when the screen opens.
     */
    private static void registerScreens(net.neoforged.neoforge.client.event.RegisterMenuScreensEvent event) {
        event.register(ModMenus.RESEARCH_TABLE.get(),
                (m, i, t) ->
                        new ResearchTableScreen((ResearchTableMenu) m, i, t));
        event.register(ModMenus.ALEMBIC.get(),
                (m, i, t) ->
                        new AlembicScreen((com.galtaria.hextale.menu.AlembicMenu) m, i, t));
        event.register(ModMenus.LAPIDARY.get(),
                (m, i, t) ->
                        new LapidaryScreen((com.galtaria.hextale.menu.LapidaryMenu) m, i, t));
        event.register(ModMenus.LAB_BENCH.get(),
                (m, i, t) ->
                        new LabBenchScreen((com.galtaria.hextale.menu.LabBenchMenu) m, i, t));
        event.register(ModMenus.HEX_WORKBENCH.get(),
                (m, i, t) ->
                        new HexWorkbenchScreen((com.galtaria.hextale.menu.HexWorkbenchMenu) m, i, t));
        event.register(ModMenus.HEX_FURNACE.get(),
                (m, i, t) ->
                        new HexFurnaceScreen((com.galtaria.hextale.menu.HexFurnaceMenu) m, i, t));
        event.register(ModMenus.HEX_FOUNDRY.get(),
                (m, i, t) ->
                        new HexFoundryScreen((com.galtaria.hextale.menu.HexFoundryMenu) m, i, t));
        event.register(ModMenus.ITEM_FILTER.get(),
                (m, i, t) ->
                        new ItemFilterScreen((com.galtaria.hextale.menu.ItemFilterMenu) m, i, t));
        event.register(ModMenus.SEPARATOR.get(),
                (m, i, t) ->
                        new com.galtaria.hextale.client.screen.machine.SeparatorScreen(
                                (com.galtaria.hextale.menu.SeparatorMenu) m, i, t));
    }

    private static void registerRenderers(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
        // Both thrown projectiles reuse vanilla ThrownItemRenderer, which draws the item the
        // entity supplies instead of a custom model.
        event.registerEntityRenderer(ModEntities.THROWN_HEXTECH.get(), net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.THROWN_CHEM_VIAL.get(), net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // The void entity is the only entity here with its own renderer.
        event.registerEntityRenderer(ModEntities.THE_VOID.get(), TheVoidRenderer::new);
        // Each block entity type gets one renderer, built from the context passed to the
        // constructor reference. A block entity type added to ModBlockEntities draws no extra
        // geometry until it has a line in this method.
        event.registerBlockEntityRenderer(ModBlockEntities.RESEARCH_TABLE.get(), ResearchTableRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ALEMBIC.get(), AlembicRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SEPARATOR.get(), com.galtaria.hextale.client.render.SeparatorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ESSENCE_TANK.get(), EssenceTankRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BIG_ESSENCE_JAR.get(), BigEssenceJarRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.HEXTECH_ALTAR.get(), HextechAltarRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.LAPIDARY.get(), LapidaryRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.WHIRL_REAPER.get(), WhirlReaperRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.HEX_SAWMILL.get(), HexSawmillRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.HEX_FOUNDRY.get(), HexFoundryRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.GREEDY_FUNNEL.get(), GreedyFunnelRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ARC_SPIRE.get(), ArcSpireRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.RUNE_SHACKLES.get(), RuneShacklesRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.XP_CONDENSER.get(), XpCondenserRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.HEX_WORKBENCH.get(), HexWorkbenchRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.AXOLOTL_TANK.get(), AxolotlTankRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CHEM_STILL.get(), ChemStillRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.LAB_BENCH.get(), LabBenchRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CRUCIBLE.get(), com.galtaria.hextale.client.render.CrucibleRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.HEX_PYLON.get(), HexPylonRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.PEDESTAL.get(), com.galtaria.hextale.client.render.PedestalRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.HEXCORE.get(), com.galtaria.hextale.client.render.HexcoreRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.RUNE_STELE.get(), com.galtaria.hextale.client.render.RuneSteleRenderer::new);
    }
}
