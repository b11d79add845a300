/*
 * Draws an essence tank in two steps. extractRenderState copies the tank's fill ratio, colour,
 * game time, position seed, push wobble and per-face label essences into a reusable State, and
 * submit reads only that State. submit tilts the pose about the block's bottom centre while a
 * wobble is active, submits the jar model, then hands fill, colour and labels to submitContents.
 * submitContents draws the liquid box and one batch of label quads, using vivid for the liquid
 * colour and sticker for each quad.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.EssenceMachine;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.essence.EssenceTank;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Renders an essence tank: the jar model, its sloshing liquid contents and essence
 * labels on the unpiped horizontal sides. A push makes the whole jar wobble toward
 * the pushed direction.
 */
public class EssenceTankRenderer implements BlockEntityRenderer<EssenceTankBlockEntity, EssenceTankRenderer.State> {

    /**
     * Snapshot refilled on every extract. labels is indexed by Direction.get3DDataValue(), with
     * null for faces that get no sticker. tiltDirection holds a horizontal 2D data value for
     * Direction.from2DDataValue.
     */
    public static final class State extends BlockEntityRenderState {
        boolean creative;
        float tilt;
        int tiltDirection;
        float fill;
        int color;
        float time;
        long seed;
        final @Nullable Essence[] labels = new Essence[Direction.values().length];
    }

    public EssenceTankRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(EssenceTankBlockEntity tankEntity, State state, float partialTick, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(tankEntity, state, partialTick, cameraPosition, breakProgress);
        EssenceTank tank = tankEntity.tank();
        // fill is amount over capacity, so 250 of 1000 gives 0.25. An empty tank gets fill 0 and
        // colour 0, and submitContents then draws no liquid.
        state.fill = tank.isEmpty() ? 0.0F : (float) tank.amount() / tank.capacity();
        state.color = tank.isEmpty() ? 0 : tank.contents().color();
        if (tankEntity.isCreative() && tankEntity.getLevel() != null) {
            // Creative tanks cycle slowly through every essence colour.
            float t = (tankEntity.getLevel().getGameTime() % 4800L + partialTick) / 30.0F;
            // t advances by 1 every 30 ticks and wraps every 4800 ticks. For example, game time 75
            // gives t = 2.5, which blends essence 2 halfway toward essence 3. The last essence
            // blends back into the first.
            int index = (int) t % Essence.COUNT;
            state.color = RuneDrawing.mix(Essence.values()[index].color(), Essence.values()[(index + 1) % Essence.COUNT].color(), t - (int) t);
        }
        // Ticks plus the partial tick keep the slosh and wobble smooth between ticks. Without a
        // level, time stays at 0.
        state.time = tankEntity.getLevel() == null ? 0.0F : tankEntity.getLevel().getGameTime() + partialTick;
        // The packed block position seeds the slosh phase, so neighbouring tanks do not move in
        // step.
        state.seed = tankEntity.getBlockPos().asLong();
        state.creative = tankEntity.isCreative();
        float since = state.time - tankEntity.pushedAt();
        // A damped sine: 8 degrees of amplitude, a 9-tick period and an e^(-since/9) decay, cut to
        // 0 after 45 ticks, before the push time, or when pushedAt is negative. For example, since
        // = 2.25 gives sin(π/2) = 1 and exp(-0.25) ≈ 0.78, so the tilt is about 6.2 degrees.
        state.tilt = tankEntity.pushedAt() < 0.0F || since < 0.0F || since > 45.0F ? 0.0F
                : 8.0F * (float) java.lang.Math.exp(-since / 9.0F) * Mth.sin(since * (float) java.lang.Math.PI * 2.0F / 9.0F);
        state.tiltDirection = tankEntity.pushedTowards();

        // Labels go on each horizontal side no pipe is plugged into.
        BlockState block = tankEntity.getBlockState();
        for (Direction face : Direction.values()) {
            BooleanProperty port = EssenceMachine.PORTS.get(face);
            // A block state without this port property counts as unpiped. Vertical faces get null
            // whatever their ports.
            boolean piped = block.hasProperty(port) && block.getValue(port);
            state.labels[face.get3DDataValue()] = piped || !face.getAxis().isHorizontal() ? null : tankEntity.sticker();
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Push and pop keep the tilt from leaking into anything submitted after this tank.
        poseStack.pushPose();
        if (state.tilt != 0.0F) {
            Direction towards = Direction.from2DDataValue(state.tiltDirection);
            // The rotation pivots about the bottom centre, so the base stays put. The axis (stepZ,
            // 0, -stepX) is horizontal and at right angles to the push. Pushing east gives the
            // axis (0, 0, -1), so a positive tilt tips the top toward +X.
            poseStack.translate(0.5, 0.0, 0.5);
            poseStack.rotate(Axis.of(new Vector3f(towards.getStepZ(), 0.0F, -towards.getStepX())).rotationDegrees(state.tilt));
            poseStack.translate(-0.5, 0.0, -0.5);
        }
        // The creative or regular jar model, then its contents.
        TableModels.submit(poseStack, collector,
                state.creative ? TableModels.CREATIVE_JAR : TableModels.ESSENCE_JAR, state.lightCoords);
        // The contents are drawn inside the same tilted pose, so the liquid and labels lean with
        // the jar.
        submitContents(poseStack, collector, state.fill, state.color, state.time, state.seed, state.labels, state.lightCoords);
        poseStack.popPose();
    }

    /**
     * Liquid up to the fill level and the label stickers for the labelled directions.
     */
    static void submitContents(PoseStack poseStack, SubmitNodeCollector collector,
                               float fill, int color, float time, long seed,
                               @Nullable Essence[] labels, int light) {
        if (fill > 0.0F) {
            // A small slosh on the surface unless the tank is nearly full.
            float wave = fill < 0.98F ? Mth.sin(time * 0.08F + seed % 7) * 0.12F / 16.0F : 0.0F;
            // The height rises from BOTTOM across 0.609375 of a block, with fill clamped to 1, so
            // a full tank reaches exactly TOP. For example, fill 0.5 without a wave gives 0.0625 +
            // 0.3047 = 0.3672.
            float top = java.lang.Math.min(TOP, BOTTOM + 0.609375F * java.lang.Math.min(1.0F, fill) + wave);
            // The liquid spans 0.140625 to 0.859375 horizontally and uses the boosted colour at
            // 0.90 alpha. time, seed and 3 pass straight through to LiquidBox.
            LiquidBox.submitCutCorners(poseStack, collector, 0.140625F, 0.140625F, 0.859375F, 0.859375F,
                    CUT, BOTTOM, top, RuneDrawing.argb(vivid(color), 0.90F), time, seed, 3);
        }
        // Skip the label batch when no side shows a label.
        boolean any = false;
        for (Essence label : labels) {
            any |= label != null;
        }
        if (!any) {
            return;
        }
        // Every visible label goes into one cutout submission on the label sheet. The lambda reads
        // the labels array passed in, so labels must stay indexed by 3D data value.
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(LABELS), (pose, consumer) -> {
            for (Direction face : Direction.values()) {
                Essence essence = labels[face.get3DDataValue()];
                if (essence != null) {
                    sticker(consumer, pose, face, essence, light);
                }
            }
        });
    }

    /** Boosts saturation and brightness so the liquid reads as a deep, vivid tone. */
    static int vivid(int rgb) {
        // Each channel is normalised to 0..1 before the usual RGB to HSV conversion.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        float max = java.lang.Math.max(r, java.lang.Math.max(g, b));
        float min = java.lang.Math.min(r, java.lang.Math.min(g, b));
        float delta = max - min;
        float hue = 0.0F;
        if (delta > 0.0F) {
            if (max == r) hue = (g - b) / delta;
            else if (max == g) hue = 2.0F + (b - r) / delta;
            else hue = 4.0F + (r - g) / delta;
            // Each branch gives a hue sextant, and dividing by 6 maps it to a fraction. Adding 1
            // and taking mod 1 wraps the negative red-branch values, so -0.5 becomes 0.9167.
            hue = ((hue / 6.0F) + 1.0F) % 1.0F;
        }
        // A black input has max 0, so its saturation is set to 0 rather than dividing by zero.
        float saturation = max <= 0.0F ? 0.0F : delta / max;
        // Saturation is scaled by 1.45 plus 0.06 and capped at 1, and value is at least 0.88. For
        // grey 0x808080, hue 0 and saturation 0 become saturation 0.06 and value max(0.60, 0.88) =
        // 0.88. The mask drops any alpha byte so argb can set its own.
        return Mth.hsvToRgb(hue, java.lang.Math.min(1.0F, saturation * 1.45F + 0.06F),
                java.lang.Math.min(1.0F, java.lang.Math.max(max * 1.2F, 0.88F))) & 0x00FFFFFF;
    }

    /**
     * Builds one textured quad facing outward from the given face of the block.
     */
    private static void sticker(VertexConsumer consumer, PoseStack.Pose pose, Direction face, Essence essence, int light) {
        float nx = face.getStepX();
        float ny = face.getStepY();
        float nz = face.getStepZ();
        // Up along the face (-Z on vertical faces), right as up × normal.
        float[] up = face.getAxis().isVertical() ? new float[]{0, 0, -1} : new float[]{0, 1, 0};
        // The cross product up × normal gives the quad's right vector. For NORTH, up (0, 1, 0) and
        // normal (0, 0, -1) give right = (-1, 0, 0).
        float rx = up[1] * nz - up[2] * ny;
        float ry = up[2] * nx - up[0] * nz;
        float rz = up[0] * ny - up[1] * nx;
        // Label centre: pushed out to the face and shifted along its up vector.
        float out = face == Direction.UP ? 0.45625F : 0.39375F;
        float lift = face == Direction.UP ? 0.0F : -0.125F;
        // For the north face, the centre comes out at (0.5, 0.375, 0.10625): pushed 0.39375 toward
        // -Z and lowered by 0.125. A top label sits 0.45625 above the centre with no lift.
        float cx = 0.5F + nx * out + rx * 0.0F + up[0] * lift;
        float cy = 0.5F + ny * out + ry * 0.0F + up[1] * lift;
        float cz = 0.5F + nz * out + rz * 0.0F + up[2] * lift;
        // w and h are half extents, so the quad is 26/64 by 30/64 of a block, in the same ratio as
        // the 26×30 glyph.
        float w = 13.0F / 64.0F;
        float h = 15.0F / 64.0F;

        // Each label is a 26×30 region at the corner of its 32-texel cell.
        float u0 = essence.ordinal() % 16 * 32 / 512.0F;
        float u1 = (essence.ordinal() % 16 * 32 + LABEL_W) / 512.0F;
        float v0 = essence.ordinal() / 16 * LABEL_CELL / 256.0F;
        float v1 = (essence.ordinal() / 16 * LABEL_CELL + LABEL_H) / 256.0F;

        // The corners run bottom-left, bottom-right, top-right, top-left as seen from outside. The
        // bottom corners take v1 because texture v grows downward.
        float[][] corners = {
                {cx - rx * w - up[0] * h, cy - ry * w - up[1] * h, cz - rz * w - up[2] * h, u0, v1},
                {cx + rx * w - up[0] * h, cy + ry * w - up[1] * h, cz + rz * w - up[2] * h, u1, v1},
                {cx + rx * w + up[0] * h, cy + ry * w + up[1] * h, cz + rz * w + up[2] * h, u1, v0},
                {cx - rx * w + up[0] * h, cy - ry * w + up[1] * h, cz - rz * w + up[2] * h, u0, v0},
        };
        for (float[] c : corners) {
            // A colour of -1 is opaque white, so the glyph keeps its texture colours. The face
            // normal is transformed by the pose for lighting.
            consumer.addVertex(pose, c[0], c[1], c[2]).setColor(-1).setUv(c[3], c[4])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        }
    }

    /**
     * Label sheet whose cells are indexed by essence ordinal in sticker.
     */
    private static final Identifier LABELS = Hextale.id("textures/block/essence_labels.png");
    // 26×30-texel glyphs in 32-px cells on a 512×256 sheet.
    private static final int LABEL_W = 26, LABEL_H = 30, LABEL_CELL = 32;
    // Sticker geometry in the jar's [0,1]³ block space.
    private static final float HALF_W = 13.0F / 64.0F;
    private static final float HALF_H = 15.0F / 64.0F;
    private static final float SIDE_OUT = 0.39375F;
    private static final float TOP_OUT = 0.45625F;
    private static final float ACROSS = 0.0F;
    private static final float SIDE_UP = -0.125F;
    private static final float TOP_UP = 0.0F;
    /**
     * TOP equals BOTTOM + 0.609375, the surface height of a full tank.
     */
    private static final float TOP = 0.671875F;
    // Bounds of the liquid box.
    private static final float MIN = 0.140625F;
    private static final float MAX = 0.859375F;
    private static final float CUT = 0.0625F;
    private static final float BOTTOM = 0.0625F;
    private static final float WOBBLE_DEGREES = 8.0F;
    private static final float WOBBLE_PERIOD = 9.0F;
    private static final float WOBBLE_DECAY = 9.0F;
}
