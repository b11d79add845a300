/*
 * Renders the lapidary's moving parts from a per-frame State. extractRenderState reads the facing
 * and working flags from the block state, notes whether slot 1 holds a disc, takes the animation
 * time and resolves the slot-0 item's model. submit rotates into the facing frame and draws the
 * disc turning about the spindle while working. It then draws the slot-0 item above the spindle,
 * scaled down and turning slowly.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.LapidaryBlock;
import com.galtaria.hextale.block.LapidaryBlockEntity;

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

/** The lapidary's moving parts: the item in slot 0 on a slow spindle, with the disc from slot 1
 *  turning beneath it while the lapidary is working. */
public class LapidaryRenderer implements BlockEntityRenderer<LapidaryBlockEntity, LapidaryRenderer.State> {
    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState crystal = new ItemStackRenderState();
        Direction facing = Direction.NORTH;
        boolean working, disc;
        float time;
    }

    /**
     * The spindle is the shared pivot for the disc and the crystal, given in the north frame
     * before rotateToFacing is applied.
     */
    private static final double SPINDLE_X = 0.5, SPINDLE_Z = 0.4375; // disc centre (north frame)
    private static final double CRYSTAL_Y = 15.5 / 16;

    private final ItemModelResolver itemModelResolver;

    public LapidaryRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(LapidaryBlockEntity be, State state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPosition, breakProgress);
        Level level = be.getLevel();
        state.facing = be.getBlockState().getValue(LapidaryBlock.FACING);
        state.working = be.getBlockState().getValue(LapidaryBlock.WORKING);
        state.disc = !be.getItem(1).isEmpty();
        state.time = HexFx.time(level, partialTick);
        // The block position, truncated to an int, seeds the item model so each lapidary resolves
        // its item independently.
        itemModelResolver.updateForTopItem(state.crystal, be.getItem(0), ItemDisplayContext.GROUND, level, null, (int) be.getBlockPos().asLong());
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        TableModels.rotateToFacing(poseStack, state.facing);
        if (state.disc) {
            poseStack.pushPose();
            // Translating to the spindle, rotating and translating back turns the disc about the
            // spindle rather than about the block corner.
            poseStack.translate(SPINDLE_X, 0, SPINDLE_Z);
            // At 18 degrees per unit of time the disc turns once every 20 units, and the crystal
            // at 2 degrees takes 180 units. While idle the disc is drawn at rest.
            poseStack.rotate(Axis.YP.rotationDegrees(state.working ? state.time * 18f : 0f));
            poseStack.translate(-SPINDLE_X, 0, -SPINDLE_Z);
            TableModels.submit(poseStack, collector, TableModels.LAPIDARY_DISC, state.lightCoords);
            poseStack.popPose();
        }
        if (!state.crystal.isEmpty()) {
            // These transforms are not pushed separately. The disc was drawn first inside its own
            // push, and the outer pop undoes all of this.
            poseStack.translate(SPINDLE_X, CRYSTAL_Y, SPINDLE_Z);
            poseStack.rotate(Axis.YP.rotationDegrees(state.time * 2f));
            poseStack.scale(0.45f, 0.45f, 0.45f);
            state.crystal.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        }
        poseStack.popPose();
    }

}
