/*
 * Draws a formed foundry in block-local space: extractRenderState copies the block state, the
 * heat, an animation clock and positions made relative to this block into State, and submit reads
 * only that State. The structure model is moved to the heart and turned to the facing, with a glow
 * overlay added once heat reaches 0.25. Above heat 0.05, two pulsing halos appear: one just past
 * the front face and one over the grate. Their tint shifts from ember to white-hot over the upper
 * half of the heat range. While the foundry draws from a jar, a stream runs from that jar's mouth
 * down to the grate.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.galtaria.hextale.block.HexFoundryBlock;
import com.galtaria.hextale.block.HexFoundryBlockEntity;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders the formed foundry, its heat glow at the front and over the grate, and the fire essence
 * stream drawn from a jar down to the grate.
 */
public class HexFoundryRenderer implements BlockEntityRenderer<HexFoundryBlockEntity, HexFoundryRenderer.State> {

    /**
     * Halo tint endpoints: heat at or below 0.5 uses EMBER alone, and heat 1.0 uses WHITE_HOT.
     */
    private static final int EMBER = 0xFF8A3C;
    private static final int WHITE_HOT = 0xFFE2A8;

    public HexFoundryRenderer(BlockEntityRendererProvider.Context context) {}

    public static final class State extends BlockEntityRenderState {
        boolean formed;
        Direction facing = Direction.NORTH;
        float heat;
        float time;
        /**
         * Offsets from this block's lower corner, because submit draws in block-local space.
         */
        Vec3 heartAt = Vec3.ZERO;
        Vec3 grateAt = Vec3.ZERO;
        JarStreamFx.@Nullable Stream stream;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HexFoundryBlockEntity foundry, State state, float tickProgress,
            Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay outline) {
        BlockEntityRenderer.super.extractRenderState(foundry, state, tickProgress, cameraPosition, outline);
        Level level = foundry.getLevel();
        BlockPos pos = foundry.getBlockPos();

        state.formed = foundry.getBlockState().getValue(HexFoundryBlock.FORMED);
        state.facing = foundry.getBlockState().getValue(HexFoundryBlock.FACING);
        // Scales heat so that 1000 maps to 1.0; the thresholds in submit are on this scale.
        state.heat = foundry.heat() / 1000.0F;
        state.time = HexFx.time(level, tickProgress) + (pos.asLong() & 0x7F); // offset every foundry
        Vec3 origin = Vec3.atLowerCornerOf(pos);
        state.heartAt = Vec3.atLowerCornerOf(foundry.heart()).subtract(origin);
        state.grateAt = foundry.grate().subtract(origin).add(0, 0.45, 0);

        // Cleared on every extract so the stream disappears once the foundry stops drawing from a
        // jar.
        state.stream = null;
        BlockPos jar = foundry.drawing();
        if (jar != null && level != null) {
            // Ticks since the draw began, including the partial tick for smooth motion; both
            // stream values advance one unit per 12 ticks, and the second trails by 26 ticks, so
            // age 38 gives about 3.17 and 1.0.
            float age = (level.getGameTime() + tickProgress) - foundry.drewAt();
            state.stream = new JarStreamFx.Stream(JarReach.mouth(jar).subtract(origin), state.grateAt,
                    Essence.FIRE.color(), age / 12.0F,
                    (age - 26.0F) / 12.0F, (int) pos.asLong());
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.formed) return; // an unformed structure renders nothing extra

        poseStack.pushPose();
        poseStack.translate(state.heartAt.x, state.heartAt.y, state.heartAt.z);
        TableModels.rotateToFacing(poseStack, state.facing);
        TableModels.submit(poseStack, collector, TableModels.HEX_FOUNDRY, state.lightCoords);
        if (state.heat >= 0.25F) // glow overlay at full brightness once hot enough
            TableModels.submit(poseStack, collector, TableModels.HEX_FOUNDRY_GLOW, 15728880);
        poseStack.popPose();

        if (state.heat > 0.05F) {
            // Pulses the halo alpha between 0.85 and 1.0 of its peak.
            float breath = 0.85F + 0.15F * Mth.sin(state.time * 0.12F);
            // The tint ramps over heat 0.5 to 1.0; heat 0.75 gives (0.75 - 0.5) * 2 = 0.5, halfway
            // from ember to white-hot.
            int hot = PixelArt.mix(EMBER, WHITE_HOT, Mth.clamp((state.heat - 0.5F) * 2F, 0, 1));
            Direction face = state.facing;
            poseStack.pushPose();
            // Moving 0.62 along the facing puts the halo just outside the front face; facing south
            // (z step 1) gives z = 1.12.
            poseStack.translate(0.5 + face.getStepX() * 0.62, 0.42, 0.5 + face.getStepZ() * 0.62);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 0.9F, hot, 0.4F * state.heat * breath);
            poseStack.popPose();
            poseStack.pushPose();
            poseStack.translate(state.grateAt.x, state.grateAt.y, state.grateAt.z);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 1.3F, hot, 0.35F * state.heat * breath);
            poseStack.popPose();
        }

        if (state.stream != null) {
            // Camera position in the same block-local space as the stream's endpoints.
            Vec3 eye = camera.pos.subtract(Vec3.atLowerCornerOf(state.blockPos));
            JarStreamFx.submit(poseStack, collector, camera.orientation, eye, state.stream, state.time);
        }
    }

    @Override
    public AABB getRenderBoundingBox(HexFoundryBlockEntity foundry) {
        // A box reaching 7 blocks past the heart's block in every direction, so drawing is not
        // culled while the model, halos or stream extend beyond this single block.
        return new AABB(foundry.heart()).inflate(7);
    }
}
