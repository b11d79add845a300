// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

/** The host's pipelines and the snippets pipelines are built from. */
public final class RenderPipelines {
    public static final RenderPipeline.Snippet LIGHTNING_SNIPPET = RenderPipeline.builder()
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING)).buildSnippet();
    public static final RenderPipeline.Snippet ENTITY_NO_LIGHTMAP_SNIPPET = RenderPipeline.builder()
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true)).buildSnippet();
    public static final RenderPipeline.Snippet EYES_SNIPPET = RenderPipeline.builder()
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false)).buildSnippet();

    public static final RenderPipeline GUI = pipeline("gui");
    public static final RenderPipeline GUI_TEXTURED = pipeline("gui_textured");
    public static final RenderPipeline VIGNETTE = pipeline("vignette");
    public static final RenderPipeline OIT_LIGHTNING = pipeline("oit_lightning");
    public static final RenderPipeline OIT_EYES = pipeline("oit_eyes");
    public static final RenderPipeline ENTITY_CUTOUT = pipeline("entity_cutout");
    public static final RenderPipeline ENTITY_TRANSLUCENT_EMISSIVE = pipeline("entity_translucent_emissive");
    public static final RenderPipeline ITEM_TRANSLUCENT = pipeline("item_translucent");
    public static final RenderPipeline ARMOR_CUTOUT_NO_CULL = pipeline("armor_cutout_no_cull");

    private RenderPipelines() {
    }

    /**
     * Each pipeline here holds only its location, with no shaders, vertex format or snippet, while
     * the host builds its pipelines from snippets that name their shaders.
     */
    private static RenderPipeline pipeline(String name) {
        return RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace("pipeline/" + name)).build();
    }
}
