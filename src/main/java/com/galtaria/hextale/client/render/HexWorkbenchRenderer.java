/*
 * Draws the nine items in a workbench's slots lying flat on the table top in a 3×3 grid.
 * extractRenderState fills one item render state per slot (0 to 8) and records the block's facing.
 * submit rotates the pose to that facing and places each non-empty item in its cell.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.HexWorkbenchBlock;
import com.galtaria.hextale.block.HexWorkbenchBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders the nine items placed in the workbench grid as item models lying
 * flat on the table top, each in its grid cell.
 */
public class HexWorkbenchRenderer
        implements BlockEntityRenderer<HexWorkbenchBlockEntity, HexWorkbenchRenderer.State> {
    /**
     * Distance between neighbouring cell centres, 5/16 of a block.
     */
    private static final float CELL = 5.0F / 16.0F;

    private final ItemModelResolver itemModelResolver;

    public HexWorkbenchRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HexWorkbenchBlockEntity bench, State state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(bench, state, partialTick, cameraPosition, breakProgress);
        Level level = bench.getLevel();
        // Each slot gets seed + i, so identical items in different cells can resolve their models
        // differently.
        int seed = (int) bench.getBlockPos().asLong();
        for (int i = 0; i < 9; i++) {
            itemModelResolver.updateForTopItem(state.cells[i], bench.getItem(i),
                    ItemDisplayContext.FIXED, level, null, seed + i);
        }
        // Facing is read from the block state each frame, so turning the block turns the grid.
        state.facing = bench.getBlockState().getValue(HexWorkbenchBlock.FACING);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // After rotating to facing, the origin moves to the table centre so cell offsets are
        // measured from the middle.
        TableModels.rotateToFacing(poseStack, state.facing);
        poseStack.translate(0.5D, 0.0D, 0.5D);
        for (int i = 0; i < 9; i++) {
            if (state.cells[i].isEmpty()) continue;
            // Slot i maps to column i % 3 and row i / 3; e.g. slot 5 is column 2, row 1, which
            // puts it at x = −CELL, z = 0.
            int col = i % 3;
            int row = i / 3;
            poseStack.pushPose();
            // Cell (0,0) sits in the +X/+Z corner; each cell is lifted a
            // little higher than the last to avoid z-fighting.
            poseStack.translate((1 - col) * CELL, 1.012D + i * 0.0005D, (1 - row) * CELL);
            // Tipping 90° about X lays the item flat on the table, the 180° turn about Z flips it
            // within that plane, and the 0.22 scale shrinks it to fit a cell.
            poseStack.rotate(Axis.XP.rotationDegrees(90F));
            poseStack.rotate(Axis.ZP.rotationDegrees(180F));
            poseStack.scale(0.22F, 0.22F, 0.22F);
            state.cells[i].submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    public static final class State extends BlockEntityRenderState {
        /**
         * Filled in the constructor, so every cell exists before the first extraction and is
         * reused on later frames.
         */
        final ItemStackRenderState[] cells = new ItemStackRenderState[9];
        Direction facing = Direction.NORTH;

        public State() {
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new ItemStackRenderState();
            }
        }
    }
}
