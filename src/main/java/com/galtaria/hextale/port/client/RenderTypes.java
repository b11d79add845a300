package com.galtaria.hextale.port.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Static render type accessors, delegating to {@link RenderType}. */
public final class RenderTypes {
    private RenderTypes() {
    }

    /**
     * Thin delegates; each returns the RenderType for the given texture.
     */
    public static RenderType entityCutout(ResourceLocation texture) {
        return RenderType.entityCutout(texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return RenderType.entityTranslucentEmissive(texture);
    }

    /** Translucent item render type, backed by the culled item-entity type. */
    public static RenderType itemTranslucent(ResourceLocation texture) {
        // Maps to the differently named itemEntityTranslucentCull type.
        return RenderType.itemEntityTranslucentCull(texture);
    }
}
