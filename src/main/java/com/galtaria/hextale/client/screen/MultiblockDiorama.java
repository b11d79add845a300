package com.galtaria.hextale.client.screen;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.client.render.HexFx;
import com.galtaria.hextale.multiblock.Multiblock;
import com.galtaria.hextale.multiblock.MultiblockPattern;
import com.galtaria.hextale.multiblock.Multiblocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;

import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * A multiblock assembling itself, drawn from its pattern.
 *
 * <p>Every block is drawn through its block model and every other item through its item model.
 * Layer by layer from the ground up: each lays down under a lit frame, then the next begins.
 * When the stack is whole, dust settles, a ring climbs the stack and a glow stands over it,
 * before the stack clears away and the loop starts again.
 *
 * <p>A layer index of {@link #BUILD} plays the whole thing; any real layer holds the stack
 * assembled up to that layer and turns it slowly, for viewing.
 */
public final class MultiblockDiorama {
    /** The {@code layer} value that plays the whole assembly. */
    public static final int BUILD = -1;

    // The timeline, in ticks. STAGGER is how far apart the bricks of one layer land.
    private static final float DROP = 9f;
    private static final float STAGGER = 2.2f;
    private static final float LAYER_PAUSE = 8f;
    private static final float DUST = 18f;
    private static final float WAKE = 30f;
    private static final float ADMIRE = 46f;
    private static final float CLEAR = 18f;

    /** Camera pitch, in degrees. */
    private static final float TILT = 30f;

    /** How high above its place a brick starts, in blocks. */
    private static final float DROP_HEIGHT = 1.4f;

    private static final int LIGHT = 0x5CC8F2;
    private static final int DUST_COLOR = 0xFFD27A;

    /** The timeline is pure authored data, so it is worked out once per multiblock. */
    private static final Map<String, Plan> PLANS = new HashMap<>();

    private MultiblockDiorama() {}

    public static void register(RegisterPictureInPictureRenderersEvent event) {
        event.register(State.class, Renderer::new);
    }

    /**
     * Draws the miniature into a screen rectangle, fitted to it. {@code layer} is
     * {@link #BUILD} or a layer to hold; {@code time} and {@code yaw} are the caller's own.
     */
    public static void draw(GuiGraphicsExtractor graphics, Multiblock multiblock, int layer, float time, float yaw,
                            int x0, int y0, int x1, int y1) {
        // Measured in the space the caller is drawing into, so a screen under UI scale gets the
        // same fit an unscaled one does.
        Vector2f top = graphics.pose().transformPosition(x0, y0, new Vector2f());
        Vector2f bottom = graphics.pose().transformPosition(x1, y1, new Vector2f());
        int left = Math.round(top.x);
        int forward = Math.round(top.y);
        int right = Math.round(bottom.x);
        int back = Math.round(bottom.y);
        // Fitted once, to the biggest the stack gets — not the part in hand — so the scene
        // holds still while it grows instead of breathing to fill the window.
        MultiblockPattern pattern = multiblock.pattern();
        float across = Mth.sqrt(pattern.width() * pattern.width() + pattern.depth() * pattern.depth());
        float tall = pattern.height() * Mth.cos(TILT * Mth.DEG_TO_RAD) + across * Mth.sin(TILT * Mth.DEG_TO_RAD);
        // The fit uses the largest extent the stack can reach. `across` is the footprint diagonal,
        // the widest the footprint gets at any yaw. `tall` is the height as seen under the tilt,
        // with the footprint leaning in. A 3x3x3 pattern in a 100x80 rect gives across ≈ 4.24 and
        // tall ≈ 2.60 + 2.12 = 4.72, so scale = min(22.4, 14.75).
        float scale = Math.min((right - left) / (across * 1.05f), (back - forward) / (tall * 1.06f + 0.42000002f));
        graphics.submitPictureInPictureRenderState(new State(
                multiblock.id(), layer, time, yaw,
                left, forward, right, back, scale, graphics.peekScissorStack()));
    }

    /** The whole assembly loop, in ticks. */
    public static float loop(Multiblock multiblock) {
        return plan(multiblock).loop;
    }

    /**
     * Which layer is being laid at {@code time}, or {@link #BUILD} outside the falling of bricks.
     */
    public static int buildingLayer(Multiblock multiblock, float time) {
        Plan plan = plan(multiblock);
        // A negative time leaves a negative remainder, which lies in no window and so gives BUILD.
        float t = time % plan.loop;
        for (int layer = 0; layer < plan.layers.size(); layer++) {
            // The windows are half-open and follow one another, so at most one matches. The first
            // 6 ticks and everything after the last layer give BUILD.
            if (t >= plan.starts[layer] && t < plan.starts[layer + 1]) {
                return layer;
            }
        }
        return BUILD;
    }

    /** Everything the renderer needs, frozen into one record. */
    record State(String multiblock, int layer, float time, float yaw, int x0, int y0, int x1, int y1,
                 float scale, @Nullable ScreenRectangle scissorArea,
                 @Nullable ScreenRectangle bounds) implements PictureInPictureRenderState {
        State(String multiblock, int layer, float time, float yaw, int x0, int y0, int x1, int y1,
              float scale, @Nullable ScreenRectangle scissorArea) {
            // Bounds are worked out here from the rectangle and the scissor, so callers pass only
            // the scissor.
            this(multiblock, layer, time, yaw, x0, y0, x1, y1, scale, scissorArea,
                    PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea));
        }
    }

    /** The timeline as concrete tick windows, one per layer plus the end of the building. */
    private static final class Plan {
        final List<List<MultiblockPattern.Cell>> layers = new ArrayList<>();
        /** Tick each layer begins laying, with the tick the last layer ends appended. */
        final float[] starts;
        final float loop;

        Plan(MultiblockPattern pattern) {
            // Every layer up to the pattern's height gets a list, even one with no cells. A cell
            // whose y lies outside that range fails in the next loop.
            for (int y = 0; y < pattern.height(); y++) {
                layers.add(new ArrayList<>());
            }
            for (MultiblockPattern.Cell cell : pattern.cells()) {
                layers.get(cell.y()).add(cell);
            }

            starts = new float[layers.size() + 1];
            // A 6-tick lead-in comes before the ground layer begins.
            float t = 6f;
            for (int y = 0; y < layers.size(); y++) {
                List<MultiblockPattern.Cell> layer = layers.get(y);
                // The cells are sorted row by row. Each cell's place in this order is its stagger
                // index when drawn, and air cells take a place too. The cached lists are sorted in
                // place, once.
                layer.sort(Comparator.comparingInt(MultiblockPattern.Cell::z)
                        .thenComparingInt(MultiblockPattern.Cell::x));
                starts[y] = t;
                // The last brick starts (n-1)*STAGGER in and falls for DROP, then LAYER_PAUSE
                // follows. Nine cells give 9 + 8*2.2 + 8 = 34.6 ticks, and an empty layer still
                // gets 17.
                t += DROP + Math.max(0, layer.size() - 1) * STAGGER + LAYER_PAUSE;
            }
            starts[layers.size()] = t;
            // Three layers of nine end at 6 + 3*34.6 = 109.8. Adding the 112 ticks of the closing
            // phases gives a loop of 221.8.
            loop = t + DUST + WAKE + ADMIRE + CLEAR;
        }
    }

    private static Plan plan(Multiblock multiblock) {
        // The plan is built from the first pattern seen for an id and kept in the map from then
        // on.
        return PLANS.computeIfAbsent(multiblock.id(), id -> new Plan(multiblock.pattern()));
    }

    /**
     * The block at a cell: states that read {@code HORIZONTAL_FACING} are turned toward the
     * outside of the building.
     */
    @Nullable
    static BlockState stateOf(MultiblockPattern pattern, MultiblockPattern.Cell cell, float time) {
        ItemStack stack = shown(cell, time);
        if (!(stack.getItem() instanceof BlockItem item)) {
            return null;
        }
        BlockState state = item.getBlock().defaultBlockState();
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            // The back row faces south and the front row north. The side edges come next, and
            // interior cells face south. A corner takes its row's facing.
            Direction out = cell.z() == pattern.depth() - 1 ? Direction.SOUTH
                    : cell.z() == 0 ? Direction.NORTH
                    : cell.x() == 0 ? Direction.WEST
                    : cell.x() == pattern.width() - 1 ? Direction.EAST : Direction.SOUTH;
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, out);
        }
        return state;
    }

    /** The one of a material's options on display this second. */
    static ItemStack shown(MultiblockPattern.Cell cell, float time) {
        List<ItemStack> shown = cell.key().shown().get();
        // The option changes every 20 ticks. At time 45 the index is 2 % size.
        return shown.isEmpty() ? ItemStack.EMPTY : shown.get((int) (time / 20f) % shown.size());
    }

    private static float easeOut(float k) {
        float u = 1f - k;
        // Cubic ease-out: k = 0.5 gives 0.875.
        return 1f - u * u * u;
    }

    static final class Renderer extends PictureInPictureRenderer<State> {
        /**
         * These render states are reused across frames. The item list grows to the most non-block
         * cells drawn in one frame.
         */
        private final BlockModelRenderState block = new BlockModelRenderState();
        private final List<ItemStackRenderState> items = new ArrayList<>();
        private final BlockDisplayContext context = BlockDisplayContext.create();

        @Override
        public Class<State> getRenderStateClass() {
            return State.class;
        }

        @Override
        protected void renderToTexture(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector) {
            Multiblock multiblock = Multiblocks.byId(state.multiblock());
            // An unknown id draws nothing.
            if (multiblock == null) {
                return;
            }
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.gameRenderer.lighting().setupFor(Lighting.Entry.ITEMS_3D);

            MultiblockPattern pattern = multiblock.pattern();
            Plan plan = plan(multiblock);
            float time = state.time();
            float t = time % plan.loop;
            boolean building = state.layer() == BUILD;
            float built = plan.starts[plan.layers.size()];
            // The dust runs from `built` for DUST ticks, then the ring, then ADMIRE, then the
            // stack clears over CLEAR.
            float wakeStart = built + DUST;
            float clearStart = wakeStart + WAKE + ADMIRE;

            // Flipped into GUI space, tilted down and turned slowly.
            float yaw = time * 0.5f + TILT + state.yaw();
            // GUI y points down. Flipping z as well keeps the determinant positive, so faces keep
            // their winding.
            poseStack.scale(1, -1, -1);
            poseStack.rotate(Axis.XP.rotationDegrees(TILT));
            poseStack.rotate(Axis.YP.rotationDegrees(yaw));
            // The inverse of the view turn, so sprites face the eye.
            Quaternionf camera = new Quaternionf().rotationY(-yaw * Mth.DEG_TO_RAD)
                    .rotateX(-TILT * Mth.DEG_TO_RAD);

            float cx = pattern.width() / 2f;
            float cz = pattern.depth() / 2f;
            // Centring the pattern on the origin makes the turn happen about its middle.
            // getTranslateY then puts that middle at mid-texture.
            poseStack.translate(-cx, -pattern.height() / 2f, -cz);

            // Full bright.
            int light = 0xF000F0;
            // The pulse runs from 0 to 1 over about 42 ticks (2π / 0.15).
            float pulse = 0.5f + 0.5f * Mth.sin(time * 0.15f);
            int itemIndex = 0;

            for (int y = 0; y < plan.layers.size(); y++) {
                // When a layer is held, the layers above it are never drawn.
                if (!(building || y <= state.layer())) {
                    break;
                }
                boolean current = building
                        ? (t >= plan.starts[y] && t < plan.starts[y + 1]) : (y == state.layer());

                if (current) {
                    // The frame fades in over the first 6 ticks of the window and out over the
                    // last 6. Windows last at least 17 ticks, so it reaches full strength.
                    float k = building
                            ? Mth.clamp((t - plan.starts[y]) / 6f, 0f, 1f)
                            * Mth.clamp((plan.starts[y + 1] - t) / 6f, 0f, 1f) : 1f;
                    layerFrame(poseStack, nodeCollector, pattern, y, (0.35f + 0.25f * pulse) * k);
                }

                // The finished stack clears from the top layer down.
                float melt = building ? Mth.clamp((t - clearStart - (plan.layers.size() - 1 - y)
                        * Math.min(3f, (CLEAR - 9f) / Math.max(1, plan.layers.size() - 1))) / 9f, 0f, 1f) : 0f;

                List<MultiblockPattern.Cell> cells = plan.layers.get(y);
                for (int i = 0; i < cells.size(); i++) {
                    MultiblockPattern.Cell cell = cells.get(i);
                    // Brick i begins i*STAGGER into the window and lands 9 ticks (DROP) later.
                    float k = building ? Mth.clamp((t - plan.starts[y] - i * STAGGER) / 9f, 0f, 1f) : 1f;
                    if (k <= 0f || melt >= 1f) {
                        continue;
                    }
                    // Air is marked only while its own layer is laid or held, never in the
                    // finished stack.
                    if (cell.key() == MultiblockPattern.Key.AIR) {
                        boolean laying = building ? current : (y == state.layer());
                        if (laying) {
                            hollow(poseStack, nodeCollector, camera, cell, time, k);
                        }
                        continue;
                    }

                    float e = easeOut(k);
                    float size = (0.45f + 0.55f * e) * (1f - melt);
                    poseStack.pushPose();
                    // The brick falls from DROP_HEIGHT and rises 0.4 as it clears. The scale is
                    // about the cell centre, and the last translate returns to the block model's
                    // corner origin.
                    poseStack.translate(cell.x() + 0.5f, cell.y() + 0.5f + (1f - e) * DROP_HEIGHT + melt * 0.4f, cell.z() + 0.5f);
                    poseStack.scale(size, size, size);
                    poseStack.translate(-0.5f, -0.5f, -0.5f);

                    BlockState blockState = stateOf(pattern, cell, time);
                    if (blockState != null) {
                        minecraft.getBlockModelResolver().update(block, blockState, context);
                        block.submitMultiLayer(poseStack, nodeCollector, light, OverlayTexture.NO_OVERLAY, 0);
                    } else {
                        // The pool grows only when this frame needs more states than any frame
                        // before it. itemIndex starts at zero on each call.
                        if (itemIndex == items.size()) {
                            items.add(new ItemStackRenderState());
                        }
                        ItemStackRenderState item = items.get(itemIndex++);
                        minecraft.getItemModelResolver().updateForTopItem(item, shown(cell, time), ItemDisplayContext.NONE, minecraft.level, null, 0);
                        // This moves the item to the cell centre, undoing the corner offset set
                        // for block models.
                        poseStack.translate(0.5f, 0.5f, 0.5f);
                        item.submit(poseStack, nodeCollector, light, OverlayTexture.NO_OVERLAY, 0);
                    }
                    poseStack.popPose();
                }
            }

            // The wake gets time counted from `built`. It stops when CLEAR ends, the same moment
            // the glow reaches zero.
            if (building && t >= built && t < clearStart + CLEAR) {
                wake(poseStack, nodeCollector, camera, pattern, t - built, time);
            }
        }

        /** Marks the layer being laid: a thin lit slab and a sigil ring. */
        private static void layerFrame(PoseStack poseStack, SubmitNodeCollector nodeCollector,
                                       MultiblockPattern pattern, int y, float alpha) {
            // Frames this faint are skipped.
            if (alpha <= 0.01f) {
                return;
            }
            poseStack.pushPose();
            poseStack.translate(pattern.width() / 2f, y - 0.02f, pattern.depth() / 2f);
            poseStack.scale(pattern.width() + 0.5f, 0.03f, pattern.depth() + 0.5f);
            HexFx.cube(poseStack, nodeCollector, 1f, LIGHT, alpha);
            poseStack.popPose();

            poseStack.pushPose();
            poseStack.translate(pattern.width() / 2f, y + 0.01f, pattern.depth() / 2f);
            poseStack.rotate(Axis.XP.rotationDegrees(90f));
            HexFx.sigilRing(poseStack, nodeCollector, Math.max(pattern.width(), pattern.depth()) * 0.74f, 12, LIGHT, alpha * 1.4f);
            poseStack.popPose();
        }

        /** An air cell: a halo facing the eye and a small spinning cube. */
        private static void hollow(PoseStack poseStack, SubmitNodeCollector nodeCollector, Quaternionf camera,
                                   MultiblockPattern.Cell cell, float time, float k) {
            poseStack.pushPose();
            poseStack.translate(cell.x() + 0.5f, cell.y() + 0.5f, cell.z() + 0.5f);
            HexFx.sprite(poseStack, nodeCollector, camera, HexFx.HALO, 0.7f, LIGHT, 0.35f * k);
            poseStack.rotate(Axis.YP.rotationDegrees(time * 4f));
            poseStack.rotate(Axis.XP.rotationDegrees(35f));
            HexFx.cube(poseStack, nodeCollector, 0.18f * k, 0xCFF3FF, 0.7f * k);
            poseStack.popPose();
        }

        /** The dust settling, the ring climbing the finished stack, and the glow over it after. */
        private static void wake(PoseStack poseStack, SubmitNodeCollector nodeCollector, Quaternionf camera,
                                 MultiblockPattern pattern, float t, float time) {
            float top = pattern.height();
            float cx = pattern.width() / 2f;
            float cz = pattern.depth() / 2f;

            // The 14 motes start 1.1 ticks apart and each lives 14 ticks. An angle step of 2.4 rad
            // spreads them around. The radius steps through four rings, and alpha sin(kπ) fades
            // each one in and out.
            if (t < 13 * 1.1f + 14f) {
                for (int m = 0; m < 14; m++) {
                    float delay = m * 1.1f;
                    float k = (t - delay) / 14f;
                    if (k <= 0f || k >= 1f) {
                        continue;
                    }
                    float angle = m * 2.4f;
                    float r = 0.25f + (m % 4) * 0.22f;
                    poseStack.pushPose();
                    poseStack.translate(cx + Mth.cos(angle) * r * pattern.width() / 3f, top + 1.6f - k * 1.7f, cz + Mth.sin(angle) * r * pattern.depth() / 3f);
                    HexFx.sprite(poseStack, nodeCollector, camera, HexFx.MOTE, 0.16f, (m % 3 == 0 ? LIGHT : DUST_COLOR), Mth.sin(k * Mth.PI));
                    poseStack.popPose();
                }
            }

            // w runs from 0 to 1 over WAKE. The ring climbs from the floor to the top, brightest
            // halfway up.
            float w = (t - DUST) / WAKE;
            if (w > 0f && w < 1f) {
                float y = w * top;
                poseStack.pushPose();
                poseStack.translate(cx, y, cz);
                poseStack.scale(pattern.width() + 0.3f, 0.06f, pattern.depth() + 0.3f);
                HexFx.cube(poseStack, nodeCollector, 1f, LIGHT, 0.55f * Mth.sin(w * Mth.PI));
                poseStack.popPose();

                poseStack.pushPose();
                poseStack.translate(cx, y, cz);
                poseStack.rotate(Axis.XP.rotationDegrees(90f));
                poseStack.rotate(Axis.ZP.rotationDegrees(time * 2f));
                HexFx.sigilRing(poseStack, nodeCollector, Math.max(pattern.width(), pattern.depth()) * 0.8f, 12, 0xCFF3FF, 0.9f * Mth.sin(w * Mth.PI));
                poseStack.popPose();
            }

            // The glow grows with the ring, then fades slowly once the ring is out of the top.
            float glow = t < DUST + WAKE ? Math.max(0f, w) : Math.max(0f, 1f - (t - DUST - WAKE) / 64f);
            if (glow > 0.01f) {
                poseStack.pushPose();
                poseStack.translate(cx, top + 0.3f, cz);
                HexFx.sprite(poseStack, nodeCollector, camera, HexFx.HALO, 1.2f + glow * Math.max(pattern.width(), pattern.depth()), LIGHT, 0.45f * glow);
                poseStack.popPose();
            }
        }

        @Override
        protected float getTranslateY(int height, int guiScale) {
            // The origin goes at the texture's vertical middle, to match the centring of the
            // pattern.
            return height / 2f;
        }

        @Override
        protected String getTextureLabel() {
            return "hextale multiblock diorama";
        }
    }
}
