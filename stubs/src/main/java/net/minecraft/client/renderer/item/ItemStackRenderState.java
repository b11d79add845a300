// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import org.jspecify.annotations.Nullable;

/**
 * An item as resolved for drawing: one layer per model part. No models are loaded here, so a
 * resolved non-empty stack has a single layer without quads.
 */
public class ItemStackRenderState {
    public int activeLayerCount;
    public LayerRenderState[] layers = {new LayerRenderState()};

    public boolean isEmpty() {
        return activeLayerCount == 0;
    }

    public void clear() {
        activeLayerCount = 0;
        for (LayerRenderState layer : layers) layer.clear();
    }

    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            LayerRenderState[] grown = java.util.Arrays.copyOf(layers, layers.length * 2);
            for (int i = layers.length; i < grown.length; i++) grown[i] = new LayerRenderState();
            layers = grown;
        }
        return layers[activeLayerCount++];
    }

    /** Nothing is drawn. */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
    }

    /** One layer: its quads, tints, transform and special renderer, if any. */
    public static class LayerRenderState {
        public final QuadCollection quads = new QuadCollection();
        public @Nullable SpecialModelRenderer<?> specialRenderer;
        private final IntList tintLayers = new IntArrayList();

        public IntList tintLayers() {
            return tintLayers;
        }

        /** The layer's display transform; no models are loaded, so it is the identity. */
        public void applyTransform(PoseStack.Pose pose) {
        }

        void clear() {
            quads.list.clear();
            tintLayers.clear();
            specialRenderer = null;
        }
    }

    /** A layer's quads. */
    public static class QuadCollection {
        final List<BakedQuad> list = new ArrayList<>();

        public List<BakedQuad> all() {
            return list;
        }
    }
}
