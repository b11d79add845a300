package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.galtaria.hextale.thevoid.TheVoid;
import com.galtaria.hextale.thevoid.VoidLayout;
import com.galtaria.hextale.thevoid.VoidShape;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;

/**
 * The Gate, as one continuous surface.
 *
 * <p>Each shown cell of the layout becomes a short column: a top, a bottom, and a wall
 * on every side whose neighbour is not shown. A second pass draws a halo over the empty
 * cells that touch the shape.
 *
 * <p>The neighbour mask, the reveal, the seed flags and the region data are packed into
 * the vertex colour, with cell size, core radius, freshness and size in the UV channels,
 * so the shaders can rebuild the look per pixel.
 */
public class TheVoidRenderer extends EntityRenderer<TheVoid, TheVoidRenderer.State> {

    /** Neighbour offsets, one mask bit each: the four edge neighbours, then the four diagonals. */
    private static final int[][] NEIGHBOURS = {
            {1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}, {-1, 1}, {-1, -1}, {1, -1},
    };

    public TheVoidRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius keeps the renderer from drawing a ground shadow under the entity.
        this.shadowRadius = 0.0F;
    }

    public static class State extends EntityRenderState {
        VoidShape shape = VoidShape.GATE;
        float size;
        int seed;
        float reveal;
        final Quaternionf orientation = new Quaternionf();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(TheVoid breach, State state, float partialTick) {
        super.extractRenderState(breach, state, partialTick);
        state.shape = breach.shape();
        state.size = breach.size();
        state.seed = breach.seed();
        // Reveal is interpolated at the partial tick so the opening advances smoothly between
        // ticks.
        state.reveal = breach.reveal(partialTick);
        // The state keeps its own quaternion and copies the values into it, since the state object
        // is reused each frame.
        state.orientation.set(breach.orientation());
    }

    @Override
    protected AABB getBoundingBoxForCulling(TheVoid breach, float partialTick) {
        // The box is inflated equally on every axis, so it holds whatever the orientation; the
        // extra 1 adds a block of margin.
        float reach = breach.layout().reach() + 1.0F;
        return new AABB(breach.position(), breach.position()).inflate(reach);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Reveal at or below 0.001 draws nothing, so no geometry goes out before opening.
        if (state.reveal <= 0.001F) {
            return; // Not yet opened.
        }

        VoidLayout layout = VoidLayout.of(state.shape, state.size, state.seed);

        // Which cells are shown at this reveal. Anything not shown is simply absent.
        int w = layout.width;
        int h = layout.height;
        // Row-major: cell (i, j) lives at i + j * w.
        boolean[] shows = new boolean[w * h];
        int count = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                if (layout.shows(i, j, state.reveal)) {
                    shows[i + j * w] = true;
                    count++;
                }
            }
        }
        // No cell is shown yet, so both passes would be empty.
        if (count == 0) {
            return;
        }

        // One frame is captured by both lambdas, so the body and halo see the same shown set.
        var frame = new Frame(layout, shows, state);

        // The rotation applies to both passes; popping before super.submit leaves the parent pose
        // untouched.
        poseStack.pushPose();
        poseStack.rotate(state.orientation);
        // Two passes: the body, then the halo around it.
        collector.submitCustomGeometry(poseStack, VoidPipelines.BODY_TYPE, (pose, vertices) -> frame.body(vertices, pose));
        collector.submitCustomGeometry(poseStack, VoidPipelines.HALO_TYPE, (pose, vertices) -> frame.halo(vertices, pose));
        poseStack.popPose();

        super.submit(state, poseStack, collector, camera);
    }

    /** Everything the loops need, built once per frame and shared with the vertex code. */
    private static final class Frame {
        private final VoidLayout layout;
        private final boolean[] shows;
        // Encoded once, since these hold across the whole frame.
        private final int open;
        private final int seed;
        private final int cellMm;
        private final int core;
        private final int sizeCm;
        private final float reveal;

        Frame(VoidLayout layout, boolean[] shows, State state) {
            this.layout = layout;
            this.shows = shows;
            // Reveal as a colour byte: 0.5 gives round(127.5) = 128.
            this.open = Math.round(Mth.clamp(state.reveal, 0.0F, 1.0F) * 255.0F);
            // The seed is kept to 0..127 so a wall's seed + 128 stays within 128..255, and bit 7
            // alone marks a wall.
            this.seed = state.seed & 0x7F;
            // Cell size and core radius in thousandths, size in hundredths.
            this.cellMm = Math.round(layout.cell * 1000.0F);
            this.core = Math.round(state.shape.core() * 1000.0F);
            this.sizeCm = Math.round(state.size * 100.0F);
            this.reveal = state.reveal;
        }

        /** In bounds and due to be shown. */
        private boolean at(int i, int j) {
            // Bounds are tested first, so the shows array is only indexed for cells the layout
            // reports inside.
            return layout.inside(i, j) && shows[i + j * layout.width];
        }

        /** Shade index for a region, 2..12; region 15 is the core and gets none. */
        private int shade(byte region) {
            if (region == 15) {
                return 0;
            }
            // A hash of 0.5 gives 2 + 5 = 7; the result must stay below 16 to fit the upper four
            // bits of the data byte.
            return 2 + (int) (VoidLayout.hash(region, layout.seed) * 11.0F);
        }

        /** The surface: top, bottom, and a wall where a cell borders empty space. */
        void body(VertexConsumer vertices, PoseStack.Pose pose) {
            float t = layout.halfThickness();
            for (int j = 0; j < layout.height; j++) {
                for (int i = 0; i < layout.width; i++) {
                    if (!at(i, j)) {
                        continue;
                    }

                    // Which neighbours are missing, one bit each.
                    int exposed = 0;
                    // Bits 0..3 are the edge neighbours and bits 4..7 the diagonals; off-layout
                    // cells count as missing.
                    for (int n = 0; n < 8; n++) {
                        if (!at(i + NEIGHBOURS[n][0], j + NEIGHBOURS[n][1])) {
                            exposed |= 1 << n;
                        }
                    }
                    byte region = layout.region(i, j);
                    // Edge neighbours that are shown but belong to another region.
                    int seams = 0;
                    // Only edge neighbours are checked, so seams fits in bits 0..3.
                    for (int n = 0; n < 4; n++) {
                        int x = i + NEIGHBOURS[n][0];
                        int y = j + NEIGHBOURS[n][1];
                        if (at(x, y) && layout.region(x, y) != region) {
                            seams |= 1 << n;
                        }
                    }

                    // Seams fill the low four bits and shade the high four: seams 0b0101 with
                    // shade 7 gives 112 + 5 = 117.
                    int data = seams | (shade(region) << 4);
                    int fresh = Math.round(layout.fresh(i, j, reveal) * 1000.0F);

                    // The far edge is taken from the next index, so neighbouring cells share exact
                    // edge coordinates.
                    float x0 = layout.x(i);
                    float y0 = layout.y(j);
                    float x1 = layout.x(i + 1);
                    float y1 = layout.y(j + 1);

                    // Top at +t faces +z and bottom at -t faces -z.
                    face(vertices, pose, x0, y0, x1, y1, +t, exposed, data, fresh, 1.0F);
                    face(vertices, pose, x0, y0, x1, y1, -t, exposed, data, fresh, -1.0F);

                    // Walls only on the open sides; shared sides are interior.
                    if ((exposed & (1 << 0)) != 0) {
                        side(vertices, pose, x1, y0, x1, y1, t, 1.0F, 0.0F, fresh);
                    }
                    if ((exposed & (1 << 1)) != 0) {
                        side(vertices, pose, x0, y1, x1, y1, t, 0.0F, 1.0F, fresh);
                    }
                    if ((exposed & (1 << 2)) != 0) {
                        side(vertices, pose, x0, y0, x0, y1, t, -1.0F, 0.0F, fresh);
                    }
                    if ((exposed & (1 << 3)) != 0) {
                        side(vertices, pose, x0, y0, x1, y0, t, 0.0F, -1.0F, fresh);
                    }
                }
            }
        }

        /** A face, with UV as the corner's position in the layout, so shared edges line up. */
        private void face(VertexConsumer vertices, PoseStack.Pose pose, float x0, float y0, float x1, float y1,
                          float z, int exposed, int data, int fresh, float nz) {
            // UV repeats the position, so shaders see continuous coordinates across cell
            // boundaries.
            vertex(vertices, pose, x0, y0, z, x0, y0, exposed, seed, data, fresh, 0.0F, 0.0F, nz);
            vertex(vertices, pose, x1, y0, z, x1, y0, exposed, seed, data, fresh, 0.0F, 0.0F, nz);
            vertex(vertices, pose, x1, y1, z, x1, y1, exposed, seed, data, fresh, 0.0F, 0.0F, nz);
            vertex(vertices, pose, x0, y1, z, x0, y1, exposed, seed, data, fresh, 0.0F, 0.0F, nz);
        }

        /**
         * A wall. U runs along the outline as x + y, V is -1 at the bottom and 1 at the top,
         * and the flags channel carries the seed plus 128 to mark it as a wall.
         */
        private void side(VertexConsumer vertices, PoseStack.Pose pose, float ax, float ay, float bx, float by,
                          float t, float nx, float ny, int fresh) {
            // One coordinate is constant along a wall, so x + y runs with the other: a wall from
            // (1, 0) to (1, 0.5) spans U 1 to 1.5.
            float a = ax + ay;
            float b = bx + by;
            // Walls pass mask 0 and data 0; only the seed and the wall bit reach the shader.
            int flag = seed + 128;
            vertex(vertices, pose, ax, ay, -t, a, -1.0F, 0, flag, 0, fresh, nx, ny, 0.0F);
            vertex(vertices, pose, bx, by, -t, b, -1.0F, 0, flag, 0, fresh, nx, ny, 0.0F);
            vertex(vertices, pose, bx, by, t, b, 1.0F, 0, flag, 0, fresh, nx, ny, 0.0F);
            vertex(vertices, pose, ax, ay, t, a, 1.0F, 0, flag, 0, fresh, nx, ny, 0.0F);
        }

        /** Flat quads over the empty cells that touch the shape, masked by which neighbours are shown. */
        void halo(VertexConsumer vertices, PoseStack.Pose pose) {
            for (int j = 0; j < layout.height; j++) {
                for (int i = 0; i < layout.width; i++) {
                    // Halo quads go only on cells the body leaves empty.
                    if (at(i, j)) {
                        continue;
                    }
                    int near = 0;
                    for (int n = 0; n < 8; n++) {
                        if (at(i + NEIGHBOURS[n][0], j + NEIGHBOURS[n][1])) {
                            near |= 1 << n;
                        }
                    }
                    // An empty cell with no shown neighbour is not next to the shape and gets no
                    // quad.
                    if (near == 0) {
                        continue;
                    }
                    float x0 = layout.x(i);
                    float y0 = layout.y(j);
                    float x1 = layout.x(i + 1);
                    float y1 = layout.y(j + 1);
                    // Halo quads lie flat at z = 0, the mid-plane between top and bottom, with no
                    // region data or freshness.
                    vertex(vertices, pose, x0, y0, 0, x0, y0, near, seed, 0, 0, 0.0F, 0.0F, 1.0F);
                    vertex(vertices, pose, x1, y0, 0, x1, y0, near, seed, 0, 0, 0.0F, 0.0F, 1.0F);
                    vertex(vertices, pose, x1, y1, 0, x1, y1, near, seed, 0, 0, 0.0F, 0.0F, 1.0F);
                    vertex(vertices, pose, x0, y1, 0, x0, y1, near, seed, 0, 0, 0.0F, 0.0F, 1.0F);
                }
            }
        }

        /**
         * One vertex. The colour carries the neighbour mask, the reveal, the flags and the
         * region data; UV1 the cell size and core radius in thousandths; UV2 the freshness
         * in thousandths and the size in hundredths.
         */
        private void vertex(VertexConsumer vertices, PoseStack.Pose pose, float x, float y, float z, float u, float v,
                            int mask, int flags, int data, int fresh, float nx, float ny, float nz) {
            // Channel order is mask, reveal, flags, data; each must stay within 0..255.
            vertices.addVertex(pose, x, y, z)
                    .setColor(mask, open, flags, data)
                    .setUv(u, v)
                    .setUv1(cellMm, core)
                    .setUv2(fresh, sizeCm)
                    .setNormal(nx, ny, nz);
        }
    }
}
