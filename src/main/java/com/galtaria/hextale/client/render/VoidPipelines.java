package com.galtaria.hextale.client.render;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.galtaria.hextale.Hextale;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * The two passes of the Gate ({@link TheVoidRenderer}). Both take the entity vertex layout, whose
 * colour and UV channels carry the packed cell data, and both run the void's own shaders, which
 * unpack it per pixel.
 */
public final class VoidPipelines {
    private static final String SHADER = "core/the_void";

    /**
     * The surface: depth-tested and depth-writing, so the near columns hide the far ones and the
     * world behind them.
     */
    public static final RenderPipeline BODY = RenderPipeline.builder(RenderPipelines.ENTITY_NO_LIGHTMAP_SNIPPET)
            .withLocation(Hextale.id("pipeline/the_void_body"))
            .withVertexShader(Hextale.id(SHADER))
            .withFragmentShader(Hextale.id(SHADER))
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true))
            .build();

    /**
     * The halo over the empty cells around the shape: blended additively, never writing depth and
     * without culling, so it glows over the body from either side.
     */
    public static final RenderPipeline HALO = RenderPipeline.builder(RenderPipelines.ENTITY_NO_LIGHTMAP_SNIPPET)
            .withLocation(Hextale.id("pipeline/the_void_halo"))
            .withVertexShader(Hextale.id(SHADER))
            .withFragmentShader(Hextale.id(SHADER))
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withCull(false)
            .build();

    public static final RenderType BODY_TYPE = RenderType.create("hextale_void_body",
            RenderSetup.builder(BODY).createRenderSetup());

    public static final RenderType HALO_TYPE = RenderType.create("hextale_void_halo",
            RenderSetup.builder(HALO).createRenderSetup());

    private VoidPipelines() {}

    /** Both passes are registered here, so they are ready before the first Gate is drawn. */
    public static void registerPipelines(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(BODY);
        event.registerPipeline(HALO);
    }
}
