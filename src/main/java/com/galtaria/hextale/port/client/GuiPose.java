/*
 * Wraps a PoseStack with a chainable two-dimensional API. Translations leave z at 0, scales keep z
 * at 1, and rotations turn about the positive z axis, so GUI code can move, scale and turn the
 * pose and map points through it. pushMatrix and popMatrix map directly onto the stack's push and
 * pop, so calls to them must pair up.
 */
package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector4f;

/// Carries the [PoseStack] to draw with, offering 2D pose calls on top of it.
public final class GuiPose {
    private final PoseStack stack;

    /**
     * Package-private, so only code in this package creates instances.
     */
    GuiPose(PoseStack stack) {
        this.stack = stack;
    }

    public PoseStack stack() {
        return stack;
    }

    public Matrix4f matrix() {
        return stack.last().pose();
    }

    public GuiPose pushMatrix() {
        stack.pushPose();
        return this;
    }

    public GuiPose popMatrix() {
        stack.popPose();
        return this;
    }

    public GuiPose translate(float x, float y) {
        stack.translate(x, y, 0.0F);
        return this;
    }

    public GuiPose scale(float x, float y) {
        stack.scale(x, y, 1.0F);
        return this;
    }

    public GuiPose scale(float xy) {
        stack.scale(xy, xy, 1.0F);
        return this;
    }

    public GuiPose rotate(float angle) {
        // Axis.rotation takes radians, so the angle is in radians.
        stack.rotate(Axis.ZP.rotation(angle));
        return this;
    }

    /// Transforms a point through the current pose into `dest`.
    public Vector2f transformPosition(float x, float y, Vector2f dest) {
        // The point is taken with z 0 and w 1 so the pose's translation applies, and only x and y
        // are kept. After translate(10, 5), for example, the point (2, 3) becomes (12, 8).
        Vector4f v = matrix().transform(new Vector4f(x, y, 0, 1));
        return dest.set(v.x, v.y);
    }
}
