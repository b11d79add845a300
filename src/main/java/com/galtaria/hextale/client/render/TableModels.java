/*
 * Collects standalone block models for research-table props and moving machine parts under one
 * registry, keyed by resource path. Each key field is created through model, which records it in a
 * shared ordered map. register then hands every recorded key to the model event, and submit later
 * fetches the baked part by key and submits it as a block model. rotateToFacing is a pose helper
 * for callers that place these models by block facing.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.HexcoreMatrix;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * Standalone block models for table props and moving machine parts, registered together and
 * drawn by the block entity renderers.
 */
public final class TableModels {
    /**
     * Must stay above the key fields: static fields initialise in textual order, so model would
     * otherwise write into a null map. Insertion order keeps registration in declaration order.
     */
    private static final Map<StandaloneModelKey<BlockStateModelPart>, Identifier> MODELS = new LinkedHashMap<>();
    /**
     * One shared empty tint array, passed on every submit so no call allocates one.
     */
    private static final int[] NO_TINTS = new int[0];

    /**
     * Props resolve under block/research_table/, so PARCHMENT maps to
     * block/research_table/parchment in the mod's namespace.
     */
    public static final StandaloneModelKey<BlockStateModelPart> PARCHMENT = prop("parchment");
    public static final StandaloneModelKey<BlockStateModelPart> PARCHMENT_STACK = prop("parchment_stack");
    public static final StandaloneModelKey<BlockStateModelPart> INK_BOTTLE = prop("ink_bottle");
    public static final StandaloneModelKey<BlockStateModelPart> BRUSH_IN_BOTTLE = prop("brush_in_bottle");
    public static final StandaloneModelKey<BlockStateModelPart> SCROLL = prop("scroll");
    public static final StandaloneModelKey<BlockStateModelPart> RING_OUTER = prop("ring_outer");
    public static final StandaloneModelKey<BlockStateModelPart> RING_INNER = prop("ring_inner");
    public static final StandaloneModelKey<BlockStateModelPart> LOUPE_POST = prop("loupe_post");
    public static final StandaloneModelKey<BlockStateModelPart> LOUPE_ARM = prop("loupe_arm");
    public static final StandaloneModelKey<BlockStateModelPart> LOUPE_LENS = prop("loupe_lens");

    // The hextech altar's rings.
    public static final StandaloneModelKey<BlockStateModelPart> ALTAR_RING_OUTER = model("block/hextech_altar/ring_outer");
    public static final StandaloneModelKey<BlockStateModelPart> ALTAR_RING_INNER = model("block/hextech_altar/ring_inner");

    // Essence tanks.
    public static final StandaloneModelKey<BlockStateModelPart> ESSENCE_JAR = model("block/essence_tank");
    public static final StandaloneModelKey<BlockStateModelPart> CREATIVE_JAR = model("block/creative_essence_tank");

    // The lapidary's spinning disc.
    public static final StandaloneModelKey<BlockStateModelPart> LAPIDARY_DISC = model("block/hex_lapidary_disc");

    // The whirl reaper's spinning vanes.
    public static final StandaloneModelKey<BlockStateModelPart> WHIRL_REAPER_VANES = model("block/whirl_reaper_vanes");

    // The sawmill's spinning disc.
    public static final StandaloneModelKey<BlockStateModelPart> HEX_SAW_DISC = model("block/hex_sawmill_disc");

    // The formed foundry and its glow layer.
    public static final StandaloneModelKey<BlockStateModelPart> HEX_FOUNDRY = model("block/hex_foundry/formed");
    public static final StandaloneModelKey<BlockStateModelPart> HEX_FOUNDRY_GLOW = model("block/hex_foundry/glow");

    /** The Hexcore matrix: one model per tile, plus the crystal. */
    public static final List<StandaloneModelKey<BlockStateModelPart>> HEXCORE_TILES =
            Arrays.stream(HexcoreMatrix.TILES).map(tile -> model("block/hexcore/" + tile)).toList();
    /**
     * The tile keys are built during static initialisation from HexcoreMatrix.TILES, one per entry
     * and in that order, so each tile gets its own registered model.
     */
    public static final StandaloneModelKey<BlockStateModelPart> HEXCORE_CRYSTAL = model("block/hexcore/crystal");

    private TableModels() {}

    private static StandaloneModelKey<BlockStateModelPart> prop(String name) {
        return model("block/research_table/" + name);
    }

    /**
     * Builds the key and records it in one step; a key made any other way would be missing from
     * MODELS and never reach register.
     */
    private static StandaloneModelKey<BlockStateModelPart> model(String path) {
        Identifier id = Hextale.id(path);
        // The key is named by the identifier's string form.
        StandaloneModelKey<BlockStateModelPart> key = new StandaloneModelKey<>(id::toString);
        MODELS.put(key, id);
        return key;
    }

    /**
     * Runs during the standalone-model registration event. Class loading has already filled MODELS
     * by the time this static method runs, so every key declared above is registered.
     */
    public static void register(ModelEvent.RegisterStandalone event) {
        MODELS.forEach((key, id) -> event.register(key, SimpleUnbakedStandaloneModel.simpleModelWrapper(id)));
    }

    /** Yaw about the block centre to match the given facing. */
    public static void rotateToFacing(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5, 0, 0.5);
        // Worked through: NORTH has yRot 180, giving (180+180)%360 = 0, so no turn; SOUTH gives
        // -180; EAST, with yRot 270, gives -90. The translates on either side make the turn pivot
        // on the block centre instead of its corner.
        poseStack.rotate(Axis.YP.rotationDegrees(-((facing.toYRot() + 180) % 360)));
        poseStack.translate(-0.5, 0, -0.5);
    }

    public static void submit(PoseStack poseStack, SubmitNodeCollector collector,
                              StandaloneModelKey<BlockStateModelPart> key, int light) {
        // Looked up from the model manager on every call, so the part drawn is always the one from
        // the current model bake.
        BlockStateModelPart part = Minecraft.getInstance().getModelManager().getStandaloneModel(key);
        collector.submitMultiLayerBlockModel(poseStack, List.of(part), false, NO_TINTS,
                light, OverlayTexture.NO_OVERLAY, 0);
    }
}
