package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Holder for the model-feature records the port references.
 */
public final class ModelFeatureRenderer {
    /**
     * Holds only nested records; the private constructor blocks instances.
     */
    private ModelFeatureRenderer() {
    }

    /** A crumbling overlay: its progress and the camera pose it is drawn with. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
