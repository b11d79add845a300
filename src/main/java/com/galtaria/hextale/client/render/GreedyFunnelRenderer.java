/*
 * Draws the greedy funnel from a pooled State. extractRenderState turns block-entity data into
 * positions relative to the block's lower corner and resolves the crystal and each flying drop
 * into item render states. It reuses DropState and MoteState objects across frames through at,
 * with dropCount and moteCount marking how many are live. submit then draws the mouth vortex, the
 * crystal and its halos, the optional jar stream, and the live drops and motes.
 * getRenderBoundingBox widens the block's box over death origins and the source jar.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.GreedyFunnelBlockEntity;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.farm.FunnelTimeline;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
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

import org.jspecify.annotations.Nullable;

/**
 * Renders the greedy funnel: a vortex of sigil rings and motes at its mouth, the
 * floating crystal with its halos, a stream from the jar it draws from, and the
 * drops and experience motes of recent deaths flying in.
 */
public class GreedyFunnelRenderer implements BlockEntityRenderer<GreedyFunnelBlockEntity, GreedyFunnelRenderer.State> {

    /** Pooled per-drop render state. */
    static final class DropState {
        /**
         * Reused for each frame's item in this pool slot, so each slot keeps its own item state.
         */
        final ItemStackRenderState item = new ItemStackRenderState();
        Vec3 at = Vec3.ZERO;
        float scale = 1.0F;
        float spin;
    }

    /**
     * Position relative to the block's lower corner and sprite size for one experience mote.
     */
    static final class MoteState {
        Vec3 at = Vec3.ZERO;
        float size;
    }

    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState crystal = new ItemStackRenderState();
        final List<DropState> drops = new ArrayList<>();
        final List<MoteState> motes = new ArrayList<>();
        /**
         * Only the first dropCount and moteCount entries of the pooled lists are live this frame.
         * Entries past them are left in place and ignored.
         */
        int dropCount;
        int moteCount;
        float time;
        /**
         * Vortex angle in degrees, interpolated between ticks; it drives the rings, the motes and
         * the crystal's turn.
         */
        float vortex;
        float filled;
        boolean hungry;
        boolean full;
        /** Whether any death is still within its animation. */
        boolean drawing;
        int color;
        Vec3 crystalAt = Vec3.ZERO;
        Vec3 mouthAt = Vec3.ZERO;
        /** Stream from the jar being drawn from to the crystal, if any. */
        JarStreamFx.@Nullable Stream stream;
    }

    private static final int VORTEX_MOTES = 7;
    private final ItemModelResolver itemModelResolver;

    public GreedyFunnelRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(GreedyFunnelBlockEntity funnel, State state, float partialTick, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(funnel, state, partialTick, cameraPosition, breakProgress);
        Level level = funnel.getLevel();
        BlockPos pos = funnel.getBlockPos();
        Vec3 origin = Vec3.atLowerCornerOf(pos);
        // The low 32 bits of the packed position seed the item models and offset the animation
        // time.
        int seed = (int) pos.asLong();
        // Adding seed & 0x7f shifts the time by 0 to 127 ticks, so funnels at different positions
        // animate out of step.
        state.time = HexFx.time(level, partialTick) + (seed & 0x7f);
        state.vortex = Mth.lerp(partialTick, funnel.vortexBefore, funnel.vortex);
        state.hungry = funnel.hungry();
        state.full = funnel.full();
        // The experience ratio is capped at 1; for example, 279 experience gives 0.2.
        state.filled = Math.min(1.0F, funnel.experience() / 1395.0F);
        state.color = PickaxeRuneTint.blend(funnel.runes());
        state.crystalAt = GreedyFunnelBlockEntity.crystal(pos).subtract(origin);
        state.mouthAt = GreedyFunnelBlockEntity.mouth(pos).subtract(origin);
        // The crystal always shows a plain Hextech crystal stack.
        itemModelResolver.updateForTopItem(state.crystal, new ItemStack((ItemLike) ModItems.HEXTECH_CRYSTAL.get()),
                ItemDisplayContext.GROUND, level, null, seed);

        // A stream from the jar the funnel is drawing from to the crystal.
        float now = level == null ? 0.0F : level.getGameTime() + partialTick;
        state.stream = null;
        BlockPos jar = funnel.drawing();
        if (jar != null) {
            // Age in ticks since drawing began. The two values passed on are age/12 and (age -
            // 36)/12, so age 42 gives 3.5 and 0.5.
            float age = now - funnel.drewAt();
            state.stream = new JarStreamFx.Stream(JarReach.mouth(jar).subtract(origin),
                    state.crystalAt, Essence.DECAY.color(),
                    age / 12.0F, (age - 36.0F) / 12.0F, seed);
        }

        // Counters reset on every extract, so each frame's slots start from index 0.
        state.dropCount = 0;
        state.moteCount = 0;
        state.drawing = false;
        for (GreedyFunnelBlockEntity.Shown death : funnel.shown) {
            float age = now - death.start();
            // Only deaths within their 43-tick animation are shown.
            if (age < 0.0F || age > 43.0F) {
                continue;
            }
            // Set for any death inside the window, even when none of its drops or motes has a
            // position at this age.
            state.drawing = true;
            for (int i = 0; i < death.icons().size(); i++) {
                Vec3 at = FunnelTimeline.drop(pos, death, i, age);
                // A null position means this drop is not shown at this age; it is skipped without
                // taking a slot.
                if (at == null) {
                    continue;
                }
                // The slot index is the count before the increment, so slots fill in order.
                DropState drop = at(state.drops, state.dropCount++, DropState::new);
                drop.at = at.subtract(origin);
                drop.scale = FunnelTimeline.dropScale(i, age);
                // Each drop spins 14 degrees per tick, offset from the previous one by 70 degrees.
                drop.spin = age * 14.0F + i * 70;
                itemModelResolver.updateForTopItem(drop.item, death.icons().get(i),
                        ItemDisplayContext.GROUND, level, null, death.seed() + i * 31);
            }
            // FunnelTimeline derives the mote count from the death's experience.
            int motes = FunnelTimeline.motes(death.experience());
            for (int i = 0; i < motes; i++) {
                Vec3 at = FunnelTimeline.mote(pos, death, i, age);
                if (at == null) {
                    continue;
                }
                MoteState mote = at(state.motes, state.moteCount++, MoteState::new);
                mote.at = at.subtract(origin);
                // Each mote's size oscillates between 0.06 and 0.14, phase-shifted per mote.
                mote.size = 0.1F + 0.04F * Mth.sin(age * 0.8F + i);
            }
        }
    }

    /**
     * Grows the list with fresh objects until the index exists, then returns the pooled entry.
     * Callers pass the current count, so each call adds at most one object.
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
        // Camera position in the same block-local frame as the stream's endpoints.
        Vec3 eye = camera.pos.subtract(Vec3.atLowerCornerOf(state.blockPos));
        // A factor of 0.3 while hungry dims the vortex and the main halo.
        float calm = state.hungry ? 0.3F : 1.0F;

        // The vortex at the mouth: two counter-turning sigil rings and spiralling
        // motes, dimmer while hungry.
        Vec3 mouth = state.mouthAt;
        poseStack.pushPose();
        poseStack.translate(mouth.x, mouth.y + 0.02, mouth.z);
        poseStack.pushPose();
        poseStack.rotate(Axis.YP.rotationDegrees(state.vortex));
        // Turns by the vortex angle about Y, then tips the ring 90 degrees about X.
        poseStack.rotate(Axis.XP.rotationDegrees(90.0F));
        HexFx.sigilRing(poseStack, collector, 0.36F, 12, FunnelTimeline.SHADOW, 0.55F * calm);
        poseStack.popPose();
        poseStack.pushPose();
        // The inner ring turns the opposite way at 1.6 times the speed.
        poseStack.rotate(Axis.YP.rotationDegrees(-state.vortex * 1.6F));
        poseStack.rotate(Axis.XP.rotationDegrees(90.0F));
        HexFx.sigilRing(poseStack, collector, 0.2F, 6, FunnelTimeline.SHADOW, 0.45F * calm);
        poseStack.popPose();
        for (int i = 0; i < VORTEX_MOTES; i++) {
            // Each mote's phase runs from 0 to 1 and is staggered by i/7. As phase grows, the
            // radius shrinks from 0.4 to 0 and the mote sinks 0.18. At vortex 120, mote 0 has
            // phase 0.5, radius 0.2 and full alpha from the sine.
            float phase = ((state.vortex / 360.0F) * 1.5F + i / (float) VORTEX_MOTES) % 1.0F;
            float radius = 0.4F * (1.0F - phase);
            // The angle in radians is twice the vortex angle, plus an even spacing of 2π/7 per
            // mote, plus phase × 5 for the inward twist.
            float angle = (float) Math.PI / 180.0F * state.vortex * 2.0F
                    + i * (float) Math.PI * 2.0F / VORTEX_MOTES + phase * 5.0F;
            poseStack.pushPose();
            poseStack.translate(Mth.cos(angle) * radius, -0.18 * phase, Mth.sin(angle) * radius);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.MOTE, 0.09F,
                    FunnelTimeline.SHADOW, 0.8F * calm * Mth.sin(phase * (float) Math.PI));
            poseStack.popPose();
        }
        poseStack.popPose();

        // The crystal: bobbing under a halo, turning slowly, scaled to 0.36.
        Vec3 crystal = state.crystalAt;
        float bob = Mth.sin(time * 0.06F) * 0.03F;
        poseStack.pushPose();
        poseStack.translate(crystal.x, crystal.y + bob, crystal.z);
        // A fixed reddish halo shows when full; otherwise the halo uses the rune colour.
        int halo = state.full ? 0xE0604A : state.color;
        HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 0.5F, halo, 0.35F * calm);
        // A second halo grows with the stored experience.
        if (state.filled > 0.0F) {
            // For example, filled 1 gives a halo of size 0.7 at alpha 0.6.
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 0.35F + 0.35F * state.filled,
                    0xC6F25A, 0.15F + 0.45F * state.filled);
        }
        poseStack.rotate(Axis.YP.rotationDegrees(state.vortex * 0.4F));
        poseStack.scale(0.36F, 0.36F, 0.36F);
        // This offset is applied after scaling, so it moves the crystal down by 0.2 × 0.36 = 0.072
        // block.
        poseStack.translate(0.0, -0.2, 0.0);
        // Outside the hungry state, the crystal uses packed full block and sky light, so it glows
        // regardless of world light.
        state.crystal.submit(poseStack, collector, state.hungry ? state.lightCoords : 0x00F000F0,
                OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();

        if (state.stream != null) {
            JarStreamFx.submit(poseStack, collector, camera.orientation, eye, state.stream, time);
        }

        // Drops flying in, each over a shrinking shadow halo, then the experience motes.
        for (int i = 0; i < state.dropCount; i++) {
            DropState drop = state.drops.get(i);
            poseStack.pushPose();
            poseStack.translate(drop.at.x, drop.at.y, drop.at.z);
            // The shadow halo shrinks along with the drop's scale.
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 0.45F * drop.scale,
                    FunnelTimeline.SHADOW, 0.35F);
            poseStack.rotate(Axis.YP.rotationDegrees(drop.spin));
            poseStack.scale(drop.scale, drop.scale, drop.scale);
            // After scaling, this lowers the item by 0.125 × scale.
            poseStack.translate(0.0, -0.125, 0.0);
            drop.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
        for (int i = 0; i < state.moteCount; i++) {
            MoteState mote = state.motes.get(i);
            poseStack.pushPose();
            poseStack.translate(mote.at.x, mote.at.y, mote.at.z);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.MOTE, mote.size, 0xC6F25A, 0.9F);
            poseStack.popPose();
        }
    }

    @Override
    public AABB getRenderBoundingBox(GreedyFunnelBlockEntity funnel) {
        BlockPos pos = funnel.getBlockPos();
        // The block grown by 0.6 on every side, with a further 0.6 added upward.
        AABB box = new AABB(pos).inflate(0.6).expandTowards(0.0, 0.6, 0.0);
        for (GreedyFunnelBlockEntity.Shown death : funnel.shown) {
            // A 2-block cube around each shown death's starting point keeps its incoming drops
            // inside the box.
            box = box.minmax(AABB.ofSize(death.from(), 2.0, 2.0, 2.0));
        }
        BlockPos jar = funnel.drawing();
        if (jar != null) {
            // The source jar's block, grown by 1, keeps the stream's far end inside the box.
            box = box.minmax(new AABB(jar).inflate(1.0));
        }
        return box;
    }
}
