// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import org.joml.Matrix3x2fc;

/** Takes vertices: a position, then the vertex's other elements, each returning the consumer. */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y);

    VertexConsumer setColor(int argb);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setOverlay(int overlayCoords);

    VertexConsumer setLight(int lightCoords);

    VertexConsumer setNormal(float x, float y, float z);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);

    void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance);
}
