/*
 * Draws a sawmill block entity in two stages. extractRenderState copies block-entity data into a
 * reusable State, and submit turns that State into pose-stack draw submissions. State keeps lists
 * of SawState and BlockRender objects that grow but are never shrunk. sawCount and blockCount mark
 * how many leading entries are live this frame, so leftover entries past them are ignored.
 * Positions are stored relative to the block's lower corner, the origin submit draws from.
 * getRenderBoundingBox widens the cull box to cover swinging saws, the crystal and the jar being
 * drawn from.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.HexSawmillBlockEntity;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.farm.SawTimeline;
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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Renders the hex sawmill: the turning sigil disc, the crystal hovering
 * above it, the essence stream drawn from a jar, the active saw heads and
 * the blocks they fell. Saw phases are recomputed every frame from the
 * interpolated elapsed time.
 */
public class HexSawmillRenderer implements BlockEntityRenderer<HexSawmillBlockEntity, HexSawmillRenderer.State> {
    private static final double AXLE_Y = 8.0 / 16.0;
    private static final double AXLE_Z = 17.0 / 32.0;
    /** Cap on falling blocks rendered at once. */
    private static final int MAX_BLOCKS = 600;
    /**
     * Packed RGB tint shared by every saw head's halo and sigil ring.
     */
    private static final int GLOW = 0x8FE6FF;

    private final ItemModelResolver itemModelResolver;

    public HexSawmillRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HexSawmillBlockEntity mill, State state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // Fills the base state fields, including the blockPos and lightCoords that submit reads.
        BlockEntityRenderer.super.extractRenderState(mill, state, partialTick, cameraPosition, breakProgress);
        Level level = mill.getLevel();
        BlockPos pos = mill.getBlockPos();
        Vec3 c = Vec3.atLowerCornerOf(pos);
        // The packed position truncated to an int serves as a per-mill seed. Its low 7 bits shift
        // the animation clock by 0 to 127 ticks, so mills side by side don't bob and spin in step.
        int seed = (int) pos.asLong();
        state.time = HexFx.time(level, partialTick) + (seed & 127);
        // Blends the previous and current disc angle by partialTick; e.g. discBefore 10, disc 20
        // and partialTick 0.5 give 15.
        state.disc = Mth.lerp(partialTick, mill.discBefore, mill.disc);
        state.becalmed = mill.becalmed();
        state.color = PickaxeRuneTint.blend(mill.runes());

        state.crystalAt = HexSawmillBlockEntity.crystal(pos).subtract(c);
        // Item models are seeded with the mill's seed, so the crystal's model choice stays stable
        // for a given position.
        itemModelResolver.updateForTopItem(state.crystal, new ItemStack((ItemLike) ModItems.HEXTECH_CRYSTAL.get()),
                ItemDisplayContext.GROUND, level, null, seed);

        // With no level the clock is 0, so saw and stream timings are measured from zero.
        float now = level == null ? 0F : level.getGameTime() + partialTick;

        // The drawing stream from the jar mouth to the crystal; head and
        // tail both advance with the time since drawing began.
        state.stream = null;
        BlockPos src = mill.drawing();
        if (src != null) {
            // t is ticks since drawing began. The head parameter is t/12 and the tail (t-36)/12,
            // so the tail trails the head by 3 units; e.g. t = 48 gives head 4 and tail 1, and
            // before t = 36 the tail is negative.
            float t = now - mill.drewAt();
            state.stream = new JarStreamFx.Stream(
                    JarReach.mouth(src).subtract(c), state.crystalAt,
                    Essence.AIR.color(), t / 12F, (t - 36F) / 12F, seed);
        }

        // Only the counts are reset; the list entries are kept and overwritten below, so no
        // objects are allocated once the lists have grown.
        state.sawCount = 0;
        state.blockCount = 0;
        for (HexSawmillBlockEntity.Shown sw : mill.shown) {
            float t = now - sw.start();
            // A saw is shown from its start until 10 ticks after done; those last 10 ticks are its
            // fade-out.
            if (t < 0F || t > sw.done() + 10) continue;
            SawState s = at(state.saws, state.sawCount++, SawState::new);
            s.at = SawTimeline.position(pos, sw, t).subtract(c);
            // Fades in over the first 4 ticks and out over the 10 ticks after done; e.g. t = 2
            // gives 0.5, and t = done + 5 gives 1 × (1 − 0.5) = 0.5.
            s.alpha = Math.min(1F, t / 4F)
                    * (1F - Mth.clamp((t - sw.done()) / 10F, 0F, 1F));
            // Sawing holds for travel ≤ t < cut, and the spin rate doubles then, from 35 to 70
            // degrees per tick.
            s.sawing = t >= sw.travel() && t < sw.cut();
            s.spin = t * (s.sawing ? 70F : 35F);

            float fall = SawTimeline.fall(sw, t);
            // Blocks are drawn only while fall is non-negative and the saw isn't done. A level is
            // required because each block's biome and light engine come from it.
            if (fall < 0F || t >= sw.done() || level == null) continue;
            var turn = SawTimeline.turn(sw, fall);
            Vec3 pivot = SawTimeline.pivot(sw).subtract(c);
            // MAX_BLOCKS caps the total across all saws, so once it is reached later saws add no
            // blocks this frame.
            for (int i = 0; i < sw.blocks().size() && state.blockCount < MAX_BLOCKS; i++) {
                BlockPos p = sw.blocks().get(i);
                BlockRender b = at(state.blocks, state.blockCount++, BlockRender::new);
                b.block.blockState = sw.states().get(i);
                b.block.blockPos = p;
                // The block keeps its own original position as both its position and its random
                // seed, while its biome and light are read at that position.
                b.block.randomSeedPos = p;
                b.block.biome = level.getBiome(p);
                b.block.lightEngine = level.getLightEngine();
                b.pivot = pivot;
                b.turn = turn;
                // Offset is the block's corner relative to the pivot. submit translates to the
                // pivot, applies turn, then translates by this offset, which swings the block
                // about the pivot.
                b.offset = Vec3.atLowerCornerOf(p).subtract(c).subtract(pivot);
            }
        }
    }

    /**
     * Appends fresh objects from make until index i exists, then returns the entry at i; e.g. size
     * 2 and i = 4 adds three objects and returns the last.
     */
    private static <T> T at(List<T> list, int i, Supplier<T> make) {
        while (list.size() <= i) list.add(make.get());
        return list.get(i);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        float time = state.time;
        // Camera position relative to the block corner, in the same space as the stream endpoints.
        Vec3 camLocal = camera.pos.subtract(Vec3.atLowerCornerOf(state.blockPos));

        // Sigil disc, turned about its axle.
        poseStack.pushPose();
        // Moves to the axle at (0.5, 0.5, 17/32), turns about Z, then moves back, so the disc
        // spins in place about its axle. The angle is negated to turn the other way.
        poseStack.translate(0.5, 0.5, 17.0 / 32.0);
        poseStack.rotate(Axis.ZP.rotationDegrees(-state.disc));
        poseStack.translate(-0.5, -0.5, -17.0 / 32.0);
        TableModels.submit(poseStack, collector, TableModels.HEX_SAW_DISC, state.lightCoords);
        poseStack.popPose();

        // The crystal hovering above the mill, with its halo.
        Vec3 at = state.crystalAt;
        // Bob of ±0.025 blocks on a slow sine of the offset clock.
        float bob = Mth.sin(time * 0.07F) * 0.025F;
        poseStack.pushPose();
        poseStack.translate(at.x, at.y + bob, at.z);
        // The halo is drawn before the Y rotation so it isn't spun. It is dimmer, 0.15 against
        // 0.4, while becalmed.
        HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 0.5F, state.color,
                state.becalmed ? 0.15F : 0.4F);
        poseStack.rotate(Axis.YP.rotationDegrees(time * 2F));
        poseStack.scale(0.4F, 0.4F, 0.4F);
        poseStack.translate(0D, -0.2D, 0D);
        // Full bright unless becalmed, when it takes the block's own light.
        state.crystal.submit(poseStack, collector,
                state.becalmed ? state.lightCoords : 15728880, // full bright
                OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();

        if (state.stream != null) {
            JarStreamFx.submit(poseStack, collector, camera.orientation,
                    camLocal, state.stream, time);
        }

        // Saw heads: a halo, a turning sigil ring and a full-bright disc.
        for (int i = 0; i < state.sawCount; i++) {
            SawState s = state.saws.get(i);
            // Saws whose alpha is almost zero (the first instant after start, or the end of the
            // fade) are skipped entirely.
            if (s.alpha <= 0.01F) continue;
            poseStack.pushPose();
            poseStack.translate(s.at.x, s.at.y, s.at.z);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO,
                    s.sawing ? 0.9F : 0.6F, GLOW, 0.45F * s.alpha);
            poseStack.pushPose(); // a soft turning ring on the stroke plane
            poseStack.rotate(Axis.XP.rotationDegrees(90F));
            poseStack.rotate(Axis.ZP.rotationDegrees(s.spin));
            HexFx.sigilRing(poseStack, collector, 0.36F, 12, GLOW, 0.8F * s.alpha);
            poseStack.popPose();
            // Spins about Y, then tips the disc flat before scaling it to 0.7.
            poseStack.rotate(Axis.YP.rotationDegrees(s.spin));
            poseStack.rotate(Axis.XP.rotationDegrees(90F));
            poseStack.scale(0.7F, 0.7F, 0.7F);
            // Undoes the model's axle offset (0.5, 0.5, 17/32), so the scaled disc is centred on
            // the saw position.
            poseStack.translate(-0.5D, -0.5D, -17.0D / 32.0D);
            TableModels.submit(poseStack, collector, TableModels.HEX_SAW_DISC,
                    15728880);
            poseStack.popPose();
        }

        // Falling blocks, each rotated about its saw's pivot.
        for (int i = 0; i < state.blockCount; i++) {
            BlockRender b = state.blocks.get(i);
            poseStack.pushPose();
            poseStack.translate(b.pivot.x, b.pivot.y, b.pivot.z);
            poseStack.rotate(b.turn);
            poseStack.translate(b.offset.x, b.offset.y, b.offset.z);
            // Each block is submitted through the pose built from pivot, turn and offset.
            collector.submitMovingBlock(poseStack, b.block, 0);
            poseStack.popPose();
        }
    }

    @Override
    public AABB getRenderBoundingBox(HexSawmillBlockEntity mill) {
        BlockPos pos = mill.getBlockPos();
        // Never cull a swinging saw or the crystal hovering above.
        AABB box = new AABB(pos).inflate(0.6D).expandTowards(0D, 1D, 0D);
        for (HexSawmillBlockEntity.Shown sw : mill.shown) {
            // Every saw adds a box around its foot; e.g. foot y 64 and top 70 give depth 8, a box
            // 9 blocks out sideways, 1 down and 9 up from the foot block.
            int depth = sw.top() - sw.foot().getY() + 2;
            box = box.minmax(new AABB(sw.foot()).inflate(depth + 1D, 1D, depth + 1D)
                    .expandTowards(0D, depth, 0D));
        }
        BlockPos src = mill.drawing();
        if (src != null) box = box.minmax(new AABB(src).inflate(1D));
        return box;
    }

    /**
     * Only the first sawCount entries of saws and the first blockCount entries of blocks are valid
     * each frame.
     */
    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState crystal = new ItemStackRenderState();
        final List<SawState> saws = new ArrayList<>();
        final List<BlockRender> blocks = new ArrayList<>();
        int sawCount;
        int blockCount;
        float time;
        float disc;
        boolean becalmed;
        int color;
        Vec3 crystalAt = Vec3.ZERO;
        JarStreamFx.@Nullable Stream stream;
    }

    static final class SawState {
        Vec3 at = Vec3.ZERO;
        float alpha;
        float spin;
        boolean sawing;
    }

    static final class BlockRender {
        final MovingBlockRenderState block = new MovingBlockRenderState();
        Vec3 pivot = Vec3.ZERO;
        Quaternionf turn = new Quaternionf();
        Vec3 offset = Vec3.ZERO;
    }
}
