// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** The host's render types over one texture. */
public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return textured("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return textured("entity_translucent_emissive", RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE, texture);
    }

    public static RenderType itemTranslucent(Identifier texture) {
        return textured("item_translucent", RenderPipelines.ITEM_TRANSLUCENT, texture);
    }

    public static RenderType armorCutoutNoCull(Identifier texture) {
        return textured("armor_cutout_no_cull", RenderPipelines.ARMOR_CUTOUT_NO_CULL, texture);
    }

    /**
     * A new type each call, texture only; the host caches one per texture and adds lightmap and
     * overlay.
     */
    private static RenderType textured(String name, RenderPipeline pipeline, Identifier texture) {
        return RenderType.create(name, RenderSetup.builder(pipeline).withTexture("Sampler0", texture).createRenderSetup());
    }
}
