/*
 * Copies a live Camera's block position, position, pitch, yaw, initialised flag and rotation into
 * a plain, mutable snapshot that renderers can read. current() snapshots the game renderer's main
 * camera, and of() does the copying for any camera.
 */
package com.galtaria.hextale.port.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/// The camera state a renderer's `submit` needs, snapshotted from a live [Camera].
public class CameraRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
    public Vec3 pos = Vec3.ZERO;
    public float xRot;
    public float yRot;
    public boolean initialized;
    public Quaternionf orientation = new Quaternionf();

    public static CameraRenderState current() {
        return of(Minecraft.getInstance().gameRenderer.getMainCamera());
    }

    public static CameraRenderState of(Camera camera) {
        CameraRenderState state = new CameraRenderState();
        state.blockPos = camera.getBlockPosition();
        state.pos = camera.getPosition();
        state.xRot = camera.getXRot();
        state.yRot = camera.getYRot();
        state.initialized = camera.isInitialized();
        // The rotation is copied into a new quaternion, so later camera turns do not change this
        // snapshot.
        state.orientation = new Quaternionf(camera.rotation());
        return state;
    }
}
