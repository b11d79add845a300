/*
 * Builds two additive glow pipelines and the render types that draw with them. PIPELINE backs the
 * single shared TYPE. TEXTURED_PIPELINE backs a memoized factory that yields one render type per
 * texture identifier. registerPipelines hands both pipelines to the pipeline registration event,
 * and both render types refer to them.
 */
package com.galtaria.hextale.client.render;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.galtaria.hextale.Hextale;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * Glow render types: a lightning-like additive pipeline that depth-tests at
 * {@code >=} and never writes depth, with no culling. The textured variant
 * binds a caller-supplied {@code Sampler0} texture.
 */
public final class HexGlow {
    /**
     * Starts from the vanilla lightning snippet, so it keeps that snippet's other settings. Only
     * the blend function, the depth test and culling are overridden here.
     */
    public static final RenderPipeline PIPELINE = RenderPipeline.builder(RenderPipelines.LIGHTNING_SNIPPET)
            .withLocation(Hextale.id("pipeline/hex_glow"))
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withCull(false)
            .build();

    /**
     * One shared untextured type named "hextale_glow". The vanilla OIT lightning pipelines are
     * supplied as its order-independent-transparency alternatives.
     */
    public static final RenderType TYPE = RenderType.create("hextale_glow",
            RenderSetup.builder(PIPELINE)
                    .setOitPipelines(RenderPipelines.OIT_LIGHTNING)
                    .createRenderSetup());

    /** Textured variant of the glow pipeline. */
    public static final RenderPipeline TEXTURED_PIPELINE = RenderPipeline.builder(
                    RenderPipelines.ENTITY_NO_LIGHTMAP_SNIPPET, RenderPipelines.EYES_SNIPPET)
            .withLocation(Hextale.id("pipeline/hex_glow_textured"))
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withCull(false)
            .build();

    /**
     * Util.memoize caches results by Identifier, so a second call with the same texture returns
     * the same RenderType instance instead of building a new one. Every cached type shares the
     * name "hextale_glow_textured" and differs only in the texture bound to Sampler0.
     */
    private static final Function<Identifier, RenderType> TEXTURED = Util.memoize(texture ->
            RenderType.create("hextale_glow_textured",
                    RenderSetup.builder(TEXTURED_PIPELINE)
                            .setOitPipelines(RenderPipelines.OIT_EYES)
                            .withTexture("Sampler0", texture)
                            .createRenderSetup()));

    /**
     * Static holder only; never instantiated.
     */
    private HexGlow() {}

    /** Additive glow sampling the given texture; one render type per texture. */
    public static RenderType textured(Identifier texture) {
        return TEXTURED.apply(texture);
    }

    /**
     * Both pipelines are handed to the event here; TYPE and the textured types are built on these
     * pipeline objects.
     */
    public static void registerPipelines(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(PIPELINE);
        event.registerPipeline(TEXTURED_PIPELINE);
    }
}
