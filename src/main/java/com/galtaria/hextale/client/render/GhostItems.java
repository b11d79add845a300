/*
 * Submits an item stack as a see-through ghost. Each active layer's baked quads are redrawn with
 * the given alpha and their tint colour. Quads that share an atlas go into one itemTranslucent
 * submission. If any layer has a special renderer, the whole item is submitted normally without
 * fading.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;

/**
 * Draws an item's baked quads translucently at a given alpha, batching quads by
 * atlas so each layer costs one draw per atlas. Items with a special renderer are
 * submitted normally instead.
 */
public final class GhostItems {
    /**
     * Holds static helpers only.
     */
    private GhostItems() {
    }

    public static void submit(ItemStackRenderState item, PoseStack poseStack,
                              SubmitNodeCollector collector, int lightCoords, float alpha) {
        // Layers with a special renderer have no quads to fade; submit the item as is.
        for (int i = 0; i < item.activeLayerCount; i++) {
            if (item.layers[i].specialRenderer != null) {
                item.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, 0);
                return;
            }
        }
        // Alpha is clamped to 0..1 and scaled to a byte in the top 8 bits, so 0.5 rounds to 128
        // and gives 0x80000000.
        int alphaBits = Math.round(Math.max(0, Math.min(1, alpha)) * 255) << 24;
        for (int i = 0; i < item.activeLayerCount; i++) {
            ItemStackRenderState.LayerRenderState layer = item.layers[i];
            int[] tints = layer.tintLayers().toIntArray();
            // LinkedHashMap keeps atlases in the order their first quad appears, so the submission
            // order follows the layer's quad order.
            Map<Identifier, List<BakedQuad>> byAtlas = new LinkedHashMap<>();
            for (BakedQuad quad : layer.quads.all()) {
                byAtlas.computeIfAbsent(quad.materialInfo().sprite().atlasLocation(), key -> new ArrayList<>()).add(quad);
            }
            poseStack.pushPose();
            // The layer's own transform is applied inside a push and pop, so it affects only this
            // layer.
            layer.applyTransform(poseStack.last());
            for (Map.Entry<Identifier, List<BakedQuad>> entry : byAtlas.entrySet()) {
                List<BakedQuad> quads = entry.getValue();
                collector.submitCustomGeometry(poseStack, RenderTypes.itemTranslucent(entry.getKey()), (pose, buffer) -> {
                    QuadInstance instance = new QuadInstance();
                    instance.setLightCoords(lightCoords);
                    instance.setOverlayCoords(OverlayTexture.NO_OVERLAY);
                    for (BakedQuad quad : quads) {
                        BakedQuad.MaterialInfo material = quad.materialInfo();
                        // A tinted quad takes its colour from the layer's tint list when the index
                        // is in range; otherwise it uses white. Only the RGB is kept, so tint
                        // 0xFF48B518 at alpha 0.5 becomes 0x8048B518.
                        int tint = material.isTinted() && material.tintIndex() < tints.length
                                ? tints[material.tintIndex()] : 0xFFFFFFFF;
                        instance.setColor(alphaBits | (tint & 0x00FFFFFF));
                        buffer.putBakedQuad(pose, quad, instance);
                    }
                });
            }
            poseStack.popPose();
        }
    }
}
