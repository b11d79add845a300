/*
 * Draws a reaper tower: turning vanes, a floating crystal with a halo and an idle whirl, an
 * optional air-colored stream from a jar, and the whirls and lifted blocks the block entity is
 * showing. extractRenderState copies everything from the block entity into a reused State, with
 * every position taken relative to the block's lower corner, and submit then draws from that State
 * alone. The whirl and block lists in State only ever grow; whirlCount and blockCount mark how
 * many entries are live this frame, and entries past them are left over from earlier frames.
 * getRenderBoundingBox widens culling to cover whirl targets and the jar.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.WhirlReaperBlockEntity;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.farm.WhirlKind;
import com.galtaria.hextale.farm.WhirlTimeline;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

public class WhirlReaperRenderer implements BlockEntityRenderer<WhirlReaperBlockEntity, WhirlReaperRenderer.State> {

    /**
     * Radius factor for the spiral of stacked blocks: at full rise they circle at 0.5 * 0.9 = 0.45
     * blocks from the whirl's foot.
     */
    private static final double MAST = 0.5;
    private final ItemModelResolver itemModelResolver;

    public WhirlReaperRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(WhirlReaperBlockEntity reaper, State state, float partialTick,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(reaper, state, partialTick, cameraPosition, breakProgress);
        Level level = reaper.getLevel();
        BlockPos pos = reaper.getBlockPos();
        Vec3 origin = Vec3.atLowerCornerOf(pos);
        // The packed block position truncated to an int seeds the crystal model, the time phase,
        // the jar stream and each whirl.
        int seed = (int) pos.asLong();
        // A small per-reaper phase so a row of towers doesn't spin and bob as one.
        state.time = HexFx.time(level, partialTick) + (seed & 127);
        // Interpolating between the previous and current tick values keeps the vane angle smooth
        // between ticks.
        state.vanes = Mth.lerp(partialTick, reaper.vanesBefore, reaper.vanes);
        state.becalmed = reaper.becalmed();
        state.color = PickaxeRuneTint.blend(reaper.runes());

        // The crystal's position, expressed relative to the block entity like everything else in the state.
        state.crystalAt = WhirlReaperBlockEntity.crystal(pos).subtract(origin);
        itemModelResolver.updateForTopItem(state.crystal,
                new ItemStack(ModItems.HEXTECH_CRYSTAL.get()), ItemDisplayContext.GROUND, level, null, seed);

        // Without a level, now is 0, so every age is measured from tick 0.
        float now = level == null ? 0f : level.getGameTime() + partialTick;

        // State is reused between frames, so the stream must be cleared whenever no jar is being
        // drawn from.
        state.stream = null;
        BlockPos jar = reaper.drawing();
        if (jar != null) {
            float age = now - reaper.drewAt();
            // Both progress values are ages in units of 12 ticks, the second offset by 36: at age
            // 24 they are 2 and -1, and the second turns positive only after 36 ticks.
            state.stream = new JarStreamFx.Stream(JarReach.mouth(jar).subtract(origin), state.crystalAt,
                    Essence.AIR.color(), age / 12f, (age - 36f) / 12f, seed);
        }

        // Only the counts are reset, so the entry objects from earlier frames are reused rather
        // than reallocated.
        state.whirlCount = 0;
        state.blockCount = 0;
        for (WhirlReaperBlockEntity.Shown whirl : reaper.shown) {
            float age = now - whirl.start();
            // Skips whirls that have not started yet, and whirls more than 12 ticks past done,
            // which leaves time for the fade-out.
            if (age < 0f || age > whirl.done() + 12) {
                continue;
            }
            WhirlState out = at(state.whirls, state.whirlCount++, WhirlState::new);
            out.foot = WhirlTimeline.position(pos, whirl, age).subtract(origin);
            // A fixed 0.55 height while the whirl is still travelling, then its full height from
            // the timeline.
            out.height = age < whirl.travel() ? 0.55f : WhirlTimeline.height(whirl);
            out.size = WhirlTimeline.size(whirl, age);
            // Fade in, then dissolve and drift upward as the whirl fades.
            float fading = WhirlTimeline.fading(whirl, age);
            // Alpha ramps up over the first 4 ticks and is scaled by what remains of the fade: at
            // age 2 with fading 0.5, alpha is 0.5 * 0.5 = 0.25.
            out.alpha = Math.min(1f, age / 4f) * (1f - fading);
            // At full fading the whirl has risen 0.8 blocks.
            out.foot = out.foot.add(0, fading * 0.8, 0);
            out.seed = seed + whirl.target().hashCode();

            // Lifted blocks are drawn only for lifting kinds, only between the end of travel and
            // done, and only with a level, since lifted reads world block states.
            if (whirl.kind().lifts() && age >= whirl.travel() && age < whirl.done() && level != null) {
                lifted(state, level, whirl, WhirlTimeline.work(whirl, age), age, origin);
            }
        }
    }

    /** Queues moving-block renders for the blocks a whirl is lifting. */
    private static void lifted(State state, Level level, WhirlReaperBlockEntity.Shown whirl,
                               float work, float age, Vec3 origin) {
        Vec3 foot = WhirlTimeline.foot(whirl.target()).subtract(origin);
        for (int j = 0; j < whirl.column().size(); j++) {
            BlockState block = whirl.column().get(j);
            // Only draw blocks the world no longer shows at their spot.
            BlockState shown = level.getBlockState(whirl.target().above(whirl.kind() == WhirlKind.GOURD ? 0 : j + 1));
            if (shown == block) {
                continue;
            }
            BlockRender render = at(state.blocks, state.blockCount++, BlockRender::new);
            render.block.blockState = block;
            render.block.blockPos = whirl.target();
            render.block.randomSeedPos = whirl.target();
            render.block.biome = level.getBiome(whirl.target());
            render.block.lightEngine = level.getLightEngine();
            // The argument reaches 1 when work is 0.4, so the rise curve is spread over the early
            // part of the work.
            float rise = WhirlTimeline.smooth(work * 2.5f);
            if (whirl.kind() == WhirlKind.GOURD) {
                // The gourd rises and spins, shrinking near the end.
                render.at = foot.add(0, 0.15 + 0.55 * rise + 0.05 * Mth.sin(age * 0.5f), 0);
                render.spin = age * (6f + 18f * work);
                // The shrink curve's argument is 0 at work 0.75 and 1 at work 1, where the scale
                // factor becomes 0.7.
                render.scale = 1f - 0.3f * WhirlTimeline.smooth((work - 0.75f) * 4f);
                render.tilt = 12f * rise;
            } else {
                // Stacked blocks spiral outward and upward as they rise.
                int height = j + 1;
                // Blocks are spread evenly round the circle: a column of 4 puts them 90 degrees
                // apart, and the max keeps the divisor at least 1.
                float angle = age * 0.25f + j * 6.2831855f / Math.max(1, whirl.column().size());
                double radius = MAST * 0.9 * rise;
                // Each block rises above its own level by 0.3 * rise * height: with j = 1 at full
                // rise, y is 2 + 0.6 = 2.6.
                render.at = foot.add(Mth.cos(angle) * radius, height + 0.3 * rise * height,
                        Mth.sin(angle) * radius);
                render.spin = age * 9f + j * 40;
                render.scale = 1f - 0.35f * rise;
                render.tilt = 20f * rise;
            }
        }
    }

    /**
     * Returns the entry at index, first appending fresh entries until the list is long enough, so
     * new objects are made only when a frame needs more entries than any frame before it.
     */
    private static <T> T at(List<T> list, int index, Supplier<T> fresh) {
        while (list.size() <= index) {
            list.add(fresh.get());
        }
        return list.get(index);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        float time = state.time;
        // The camera position relative to the block's corner, in the same frame as the state's
        // positions.
        Vec3 eye = camera.pos.subtract(Vec3.atLowerCornerOf(state.blockPos));

        // The vanes turn about the block's center.
        poseStack.pushPose();
        // Moving to the block's center, rotating, then moving back makes the vanes turn about the
        // vertical center line.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotate(Axis.YP.rotationDegrees(-state.vanes));
        poseStack.translate(-0.5, 0.0, -0.5);
        TableModels.submit(poseStack, collector, TableModels.WHIRL_REAPER_VANES, state.lightCoords);
        poseStack.popPose();

        Vec3 c = state.crystalAt;
        float bob = Mth.sin(time * 0.07f) * 0.025f;
        // When becalmed, the halo's alpha drops to 35%.
        float calm = state.becalmed ? 0.35f : 1f;
        poseStack.pushPose();
        poseStack.translate(c.x, c.y + bob, c.z);
        Quaternionf orientation = camera.orientation;
        HexFx.sprite(poseStack, collector, orientation, HexFx.HALO, 0.5f, state.color, 0.4f * calm);
        // The crystal turns at 0.6 times the vane angle, so it follows the vanes more slowly.
        poseStack.rotate(Axis.YP.rotationDegrees(state.vanes * 0.6f));
        poseStack.scale(0.4f, 0.4f, 0.4f);
        poseStack.translate(0, -0.2, 0);
        // Full brightness unless becalmed.
        state.crystal.submit(poseStack, collector, state.becalmed ? state.lightCoords : 0xF000F0,
                OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();

        // The idle whirl below the crystal is drawn only when the reaper is not becalmed.
        if (!state.becalmed) {
            WhirlFx.submit(poseStack, collector, orientation, eye, c.add(0, -0.2, 0),
                    0.4f, 0.22f, 0.55f, time, (int) state.blockPos.asLong());
        }

        if (state.stream != null) {
            JarStreamFx.submit(poseStack, collector, orientation, eye, state.stream, time);
        }

        for (int i = 0; i < state.whirlCount; i++) {
            WhirlState whirl = state.whirls.get(i);
            WhirlFx.submit(poseStack, collector, orientation, eye, whirl.foot, whirl.height,
                    whirl.size, whirl.alpha, time, whirl.seed);
        }

        for (int i = 0; i < state.blockCount; i++) {
            BlockRender render = state.blocks.get(i);
            poseStack.pushPose();
            poseStack.translate(render.at.x, render.at.y, render.at.z);
            poseStack.rotate(Axis.YP.rotationDegrees(render.spin));
            poseStack.rotate(Axis.XP.rotationDegrees(render.tilt));
            poseStack.scale(render.scale, render.scale, render.scale);
            // This last shift centers the block model on render.at, so the spin, tilt and scale
            // happen about the block's horizontal center.
            poseStack.translate(-0.5, 0.0, -0.5);
            collector.submitMovingBlock(poseStack, render.block, 0);
            poseStack.popPose();
        }
    }

    @Override
    public AABB getRenderBoundingBox(WhirlReaperBlockEntity reaper) {
        BlockPos pos = reaper.getBlockPos();
        AABB box = new AABB(pos).inflate(0.6);
        // The whirls and the jar stream reach beyond the block.
        for (WhirlReaperBlockEntity.Shown whirl : reaper.shown) {
            // Each whirl target adds a box widened by 1 block on each horizontal side and extended
            // upward by the column size plus 3.
            box = box.minmax(new AABB(whirl.target()).inflate(1, 0, 1).expandTowards(
                    0, whirl.column().size() + 3, 0));
        }
        BlockPos jar = reaper.drawing();
        if (jar != null) {
            box = box.minmax(new AABB(jar).inflate(1));
        }
        return box;
    }

    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState crystal = new ItemStackRenderState();
        final List<WhirlState> whirls = new ArrayList<>();
        final List<BlockRender> blocks = new ArrayList<>();
        /**
         * The number of live entries in whirls for this frame.
         */
        int whirlCount;
        /**
         * The number of live entries in blocks for this frame.
         */
        int blockCount;

        float time;
        float vanes;
        boolean becalmed;
        int color;
        Vec3 crystalAt = Vec3.ZERO;
        JarStreamFx.@Nullable Stream stream;
    }

    static final class WhirlState {
        Vec3 foot = Vec3.ZERO;
        float height;
        float size;
        float alpha;
        int seed;
    }

    static final class BlockRender {
        /**
         * Each entry owns its moving-block state, which lifted overwrites field by field on every
         * reuse.
         */
        final MovingBlockRenderState block = new MovingBlockRenderState();
        Vec3 at = Vec3.ZERO;
        float spin;
        float tilt;
        float scale = 1f;
    }
}
