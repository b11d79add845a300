/*
 * Draws the refined liquid in the receiver and raw input in the sight tank, each as a LiquidBox
 * whose height follows the item count in the slot it shows. Extraction reads the game time, a seed
 * from the block position, both slot counts, and the WORKING and FACING properties into the state.
 * Drawing rotates the whole pose about the block centre to match the facing, then submits
 * whichever liquids are non-empty, and finally pops the pose.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.ChemStillBlock;
import com.galtaria.hextale.block.ChemStillBlockEntity;
import com.galtaria.hextale.chem.Brew;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Refined liquid in the receiver, raw input in the sight tank. Each fills with the count of the slot it shows.
 */
public class ChemStillRenderer implements BlockEntityRenderer<ChemStillBlockEntity, ChemStillRenderer.State> {
    /**
     * Receiver bounds in block units, before rotation.
     */
    private static final float RECEIVER_MIN_X = 0.1625F;
    private static final float RECEIVER_MAX_X = 0.3375F;
    private static final float RECEIVER_MIN_Z = 0.225F;
    private static final float RECEIVER_MAX_Z = 0.4F;
    private static final float RECEIVER_BOTTOM = 0.06875F;
    private static final float RECEIVER_TOP = 0.3375F;

    private static final float SIGHT_MIN_X = 0.525F;
    private static final float SIGHT_MAX_X = 0.725F;
    /**
     * The sight tank is a thin slab starting at this z and extending by 0.03125 (1/32 of a block).
     */
    private static final float SIGHT_Z = 0.26875F;
    private static final float SIGHT_BOTTOM = 0.1375F;
    private static final float SIGHT_TOP = 0.4875F;

    // Both liquids are drawn with the same translucent alpha.
    private static final int RAW = 0xE0000000 | Brew.RAW_SHIMMER.color();
    private static final int REFINED = 0xE0000000 | Brew.REFINED_SHIMMER.color();

    public static final class State extends BlockEntityRenderState {
        /**
         * Fill fractions are count / 16 and can exceed 1, so they are clamped when drawn.
         */
        float raw;
        float refined;
        float time;
        long seed;
        boolean working;
        Direction facing = Direction.NORTH;
    }

    public ChemStillRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ChemStillBlockEntity still, State state, float partialTicks, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(still, state, partialTicks, cameraPos, crumblingOverlay);

        Level level = still.getLevel();
        // Without a level the time stays at 0.
        state.time = level == null ? 0 : level.getGameTime() + partialTicks;
        state.seed = still.getBlockPos().asLong();

        // A full tank is 16 items.
        state.raw = ChemStillBlockEntity.isRaw(still.input()) ? still.input().getCount() / 16F : 0F;
        // Unlike the raw fraction, the output count is used without any isRaw check.
        state.refined = still.output().getCount() / 16F;
        state.working = still.getBlockState().getValue(ChemStillBlock.WORKING);
        state.facing = still.getBlockState().getValue(ChemStillBlock.FACING);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        // The tank bounds are laid out for one facing; rotate about the block centre to follow FACING.
        poseStack.pushPose();
        poseStack.translate(0.5, 0, 0.5);
        // With the Y rotations of the directions (SOUTH 0, NORTH 180), NORTH gives -360, which is
        // no turn, so the bounds are laid out for NORTH. SOUTH gives -180.
        poseStack.rotate(Axis.YP.rotationDegrees(-(state.facing.toYRot() + 180F)));
        poseStack.translate(-0.5, 0, -0.5);

        // An empty receiver submits nothing.
        if (state.refined > 0F) {
            // A small base level so even a single item shows.
            float top = RECEIVER_BOTTOM + (RECEIVER_TOP - RECEIVER_BOTTOM) * Math.min(1F, 0.08F + state.refined);
            // The last argument is 2 while the still is WORKING and 0 otherwise.
            LiquidBox.submit(poseStack, collector, RECEIVER_MIN_X, RECEIVER_MIN_Z, RECEIVER_MAX_X, RECEIVER_MAX_Z,
                    RECEIVER_BOTTOM, top, REFINED, state.time, state.seed,
                    state.working ? 2 : 0);
        }

        if (state.raw > 0F)
            LiquidBox.submit(poseStack, collector, SIGHT_MIN_X, SIGHT_Z, SIGHT_MAX_X, SIGHT_Z + 0.03125F,
                    SIGHT_BOTTOM, SIGHT_BOTTOM + (SIGHT_TOP - SIGHT_BOTTOM) * Math.min(1F, state.raw), RAW, state.time, state.seed + 1, 0);

        // Pops the pose that was pushed for the facing rotation, so later renderers are
        // unaffected.
        poseStack.popPose();
    }
}
