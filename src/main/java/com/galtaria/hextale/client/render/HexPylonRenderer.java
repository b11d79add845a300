/*
 * Draws a hex pylon's animated visuals from a render state that is rebuilt every frame:
 * extractRenderState reads the block entity, the local player and the crosshair into State, and
 * submit draws only from State. Every stored position is relative to the block's lower corner,
 * because submit draws with the pose stack at that corner. State reuses its filter-icon and flight
 * lists across frames, growing them as needed, and filterCount and flightCount say how many
 * entries are live this frame. submit passes work to lattice, thread and flight, and flight uses
 * item, claw and flatRing for each phase. getRenderBoundingBox widens the culling box so links,
 * flight paths and radius previews that reach past the block still get drawn.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.HexPylonBlockEntity;
import com.galtaria.hextale.client.ClientPylons;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.transport.ItemFilter;
import com.galtaria.hextale.transport.PylonFlight;
import com.galtaria.hextale.transport.PylonKind;
import com.galtaria.hextale.transport.PylonLink;
import com.galtaria.hextale.transport.PylonLinking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Renders a pylon's floating gem and sigils, its links, filter and work radius, and the items
 *  travelling through it. A siphon shows the essence held in the jar below it. */
public class HexPylonRenderer implements BlockEntityRenderer<HexPylonBlockEntity, HexPylonRenderer.State> {
    /**
     * Gold is used for link threads, link-target halos, storage markers and whitelist filter
     * halos.
     */
    private static final int GOLD = 0xF0C24A;
    /**
     * Colour for a relay that has no runes.
     */
    private static final int AMETHYST = 0xB98CF0;
    /**
     * Colour of the preview thread drawn while a link is being made.
     */
    private static final int LINK_CYAN = 0x7EF0FF;

    /**
     * Fills the item render states for the gem, the filter icons and the travelling items.
     */
    private final ItemModelResolver itemModelResolver;

    public HexPylonRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            HexPylonBlockEntity pylon,
            State state,
            float partialTick,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        // The base extraction fills the inherited fields, including blockPos, which submit uses to
        // make the camera position relative.
        BlockEntityRenderer.super.extractRenderState(pylon, state, partialTick, cameraPosition, breakProgress);
        Level level = pylon.getLevel();
        BlockPos pos = pylon.getBlockPos();
        Vec3 base = Vec3.atLowerCornerOf(pos);
        // The packed position truncated to an int. It seeds the item models and gives each pylon a
        // time offset.
        int seed = (int) pos.asLong();

        state.kind = pylon.kind();
        state.gemAt = pylon.gem().subtract(base);
        // The low seven bits of the seed add 0 to 127 ticks, so pylons at different positions are
        // usually out of step.
        state.time = HexFx.time(level, partialTick) + (seed & 127);
        // a short flash that fades over 14 ticks after the pylon last moved something.
        float now = level == null ? 0f : level.getGameTime() + partialTick;
        // Example: moved 7 ticks ago gives 1 - 7/14 = 0.5. After 14 or more ticks the flare is 0,
        // and a movedAt ahead of now clamps to 1.
        state.flare = Mth.clamp(1f - (now - pylon.movedAt) / 14f, 0f, 1f);
        state.color = pylon.kind() == PylonKind.RELAY && pylon.runes().isEmpty()
                ? AMETHYST : PickaxeRuneTint.blend(pylon.runes());
        // -1 means no essence. submit only uses essenceColor when it is >= 0.
        state.essenceColor = -1;
        // Only a siphon standing on a non-empty essence tank takes the tank contents' colour.
        if (pylon.kind() == PylonKind.SIPHON && level != null
                && level.getBlockEntity(pos.below()) instanceof EssenceTankBlockEntity jar
                && !jar.tank().isEmpty()) {
            state.essenceColor = jar.tank().contents().color();
        }

        // A siphon has no gem item. Its visuals come from the essence halo and motes in submit
        // instead.
        ItemStack gemStack = switch (pylon.kind()) {
            case RELAY -> new ItemStack(Items.AMETHYST_CLUSTER);
            case SIPHON -> ItemStack.EMPTY;
            default -> new ItemStack(ModItems.HEXTECH_GEMSTONE.get());
        };
        itemModelResolver.updateForTopItem(state.gem, gemStack, ItemDisplayContext.GROUND, level, null, seed);

        // a sticker overrides the rune tint.
        if (pylon.sticker() != null) state.color = pylon.sticker().color();

        // the filter: up to 3 entries orbit the gem as items.
        ItemFilter filter = pylon.filter();
        // At most the first three filter entries are shown. With no filter the count is 0, so the
        // loop below never touches the null filter.
        state.filterCount = filter == null ? 0 : Math.min(3, filter.entries().size());
        while (state.filterIcons.size() < state.filterCount) state.filterIcons.add(new ItemStackRenderState());
        for (int i = 0; i < state.filterCount; i++) {
            itemModelResolver.updateForTopItem(state.filterIcons.get(i),
                    filter.entries().get(i).item(), ItemDisplayContext.GROUND, level, null, seed + 7 * i);
        }
        // With no filter the count is 0, so this colour flag is never read.
        state.filterWhitelist = filter == null || filter.whitelist();

        LocalPlayer player = Minecraft.getInstance().player;
        // True only on the pylon that the local client is linking from.
        boolean linking = pos.equals(PylonLinking.clientFrom);
        // links show while linking from here, with the goggles, while crouching or with a pylon in hand.
        boolean allLinks = linking || ClientPylons.goggles()
                || player != null && (player.isShiftKeyDown() || ModItems.isPylon(player.getMainHandItem()));
        state.linking = linking;

        // The work radius of gathering and sorting pylons: shown while linking from this pylon,
        // or with the goggles while this pylon is looked at.
        net.minecraft.world.phys.HitResult looked = Minecraft.getInstance().hitResult;
        // True only when the crosshair rests on this pylon's block.
        boolean aiming = looked instanceof net.minecraft.world.phys.BlockHitResult bh
                && looked.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                && bh.getBlockPos().equals(pos);
        boolean areaPylon = pylon.kind() == PylonKind.GATHERING || pylon.kind() == PylonKind.SORTING;
        // 0 hides both the ground ring and the storage markers. Only gathering and sorting pylons
        // can get a nonzero reach.
        state.reach = areaPylon && (linking || ClientPylons.goggles() && aiming)
                ? pylon.radius() : 0;

        // the sorting pylon previews every storage it would feed: a marker on each one in reach.
        state.storages.clear();
        if (pylon.kind() == PylonKind.SORTING && state.reach > 0 && level != null) {
            for (BlockPos storage : HexPylonBlockEntity
                    .sortingStorages(level, pos, pylon.radius())) {
                // Each marker sits 0.52 above the storage block's centre, just over its top face,
                // stored relative to this block.
                state.storages.add(net.minecraft.world.phys.Vec3.atCenterOf(storage)
                        .add(0, 0.52, 0).subtract(base));
            }
        }

        state.links.clear();
        if (allLinks && level != null) {
            for (PylonLink link : pylon.links()) {
                // A loaded pylon at the link position is aimed at its gem. Otherwise the link's
                // stored entry point is used.
                Vec3 target = level.getBlockEntity(link.pos()) instanceof HexPylonBlockEntity other
                        ? other.gem() : link.entry();
                state.links.add(target.subtract(base));
            }
        }
        // pending stays null, so no preview is drawn, unless this pylon is being linked from and a
        // player exists.
        state.pending = null;
        if (linking && player != null) {
            net.minecraft.world.phys.HitResult hit = Minecraft.getInstance().hitResult;
            // Aims at the exact point the crosshair hits on a block, or else at a point 4 blocks
            // along the player's view from the eyes.
            Vec3 target = hit != null && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                    ? hit.getLocation() : player.getEyePosition(partialTick).add(player.getViewVector(partialTick).scale(4));
            state.pending = target.subtract(base);
        }

        // The flight pool is reused. Only the first flightCount entries are valid this frame.
        state.flightCount = 0;
        // Flight paths are in world coordinates, so submit subtracts this corner from them.
        state.origin = base;
        for (PylonFlight.Shown shown : pylon.shown) {
            float age = now - shown.start;
            // A flight whose start lies in the future is skipped and takes no slot.
            if (age < 0) continue;
            int i = state.flightCount++;
            // Reuses a pooled FlightState when one exists, otherwise appends a new one.
            FlightState fs = i < state.flights.size() ? state.flights.get(i) : add(state.flights, new FlightState());
            fs.flight = shown.flight;
            fs.age = age;
            fs.seed = seed + i * 977;
            // -1 while the flight is running. After it ends this grows by 1 every 8 ticks, for
            // example 4 ticks past the duration gives 0.5.
            fs.landed = age >= shown.duration ? (age - shown.duration) / 8f : -1f;
            fs.phase = shown.flight.phaseAt(shown.phases, age);
            // With no current phase, u is set to 1.
            fs.u = fs.phase == null ? 1f : fs.phase.progress(age);
            // absorbing flights make the gem flare.
            if (fs.phase != null && fs.phase.move() == PylonFlight.Move.ABSORB) {
                // sin(u·π) peaks at 1 halfway through an absorb. Math.max keeps the movement flare
                // if that one is brighter.
                state.flare = Math.max(state.flare, Mth.sin(fs.u * (float) Math.PI));
            }
            itemModelResolver.updateForTopItem(fs.item, shown.flight.icon(),
                    ItemDisplayContext.GROUND, level, null, seed + i * 31);
        }
    }

    /**
     * Appends the value and returns it, so a new pooled entry can be created and used in one
     * expression.
     */
    private static <T> T add(List<T> list, T value) {
        list.add(value);
        return value;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        float t = state.time;
        // Camera position relative to the block corner, in the same frame as the stored positions.
        // The beams use it to face the camera.
        Vec3 cam = camera.pos.subtract(Vec3.atLowerCornerOf(state.blockPos));
        Vec3 gem = state.gemAt;
        // A vertical bob of ±0.02 blocks shared by the gem, the sigils and the lattice.
        float bob = Mth.sin(t * 0.08f) * 0.02f;

        // each kind has its own moving sigil, in the pylon's color.
        poseStack.pushPose();
        // Each case leaves its transforms on the stack, and the pop after the switch discards
        // them.
        switch (state.kind) {
            case RELAY -> {
                poseStack.translate(gem.x, gem.y + bob, gem.z);
                // The inner push keeps the first ring's spin from stacking onto the second ring's
                // rotations.
                poseStack.pushPose(); // a slow three-point sigil
                poseStack.rotate(Axis.YP.rotationDegrees(t * (1.8f + 8f * state.flare)));
                HexFx.sigilRing(poseStack, collector, 0.17f, 3, state.color, 0.45f + 0.4f * state.flare);
                poseStack.popPose();
                poseStack.rotate(Axis.YP.rotationDegrees(-t * (1.3f + 8f * state.flare) + 90));
                poseStack.rotate(Axis.XP.rotationDegrees(70));
                HexFx.sigilRing(poseStack, collector, 0.15f, 3, state.color, 0.35f + 0.4f * state.flare);
            }
            case SIPHON -> { // a flat ring, spinning faster during a flare
                // The siphon ring sits at a fixed height in the block, not at the gem. It uses the
                // essence colour when a tank supplies one.
                poseStack.translate(0.5, 0.675, 0.5);
                poseStack.rotate(Axis.XP.rotationDegrees(90));
                poseStack.rotate(Axis.ZP.rotationDegrees(-t * (1.5f + 8f * state.flare)));
                HexFx.sigilRing(poseStack, collector, 0.2f, 6,
                        state.essenceColor >= 0 ? state.essenceColor : state.color, 0.4f + 0.4f * state.flare);
            }
            case GATHERING -> { // the working disc on the plinth, rotating
                poseStack.translate(0.5, 0.20625, 0.5);
                poseStack.rotate(Axis.XP.rotationDegrees(90));
                poseStack.rotate(Axis.ZP.rotationDegrees(t * 0.6f));
                HexFx.sigilRing(poseStack, collector, 0.34f, 6, state.color, 0.45f + 0.4f * state.flare);
            }
            case SENDING -> { // a tight, fast sigil
                poseStack.translate(gem.x, gem.y + bob, gem.z);
                poseStack.rotate(Axis.YP.rotationDegrees(t * (2.2f + 10f * state.flare)));
                HexFx.sigilRing(poseStack, collector, 0.17f, 4, state.color, 0.5f + 0.4f * state.flare);
            }
            // The sorting pylon draws its lattice at the bobbed gem position instead of a single
            // sigil.
            case SORTING -> lattice(poseStack, collector, camera, cam, state, gem.add(0, bob, 0), t);
        }
        poseStack.popPose();

        if (state.kind == PylonKind.SIPHON) {
            // the jar's essence shows as a tinted halo with a few orbiting motes;
            // an empty jar shows nothing.
            if (state.essenceColor >= 0) {
                poseStack.pushPose();
                poseStack.translate(gem.x, gem.y, gem.z);
                HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO,
                        0.38f + 0.18f * state.flare, state.essenceColor, 0.45f + 0.35f * state.flare);
                for (int i = 0; i < 5; i++) {
                    // Five motes spaced 72° apart orbit at radius 0.14. They circle faster as the
                    // flare rises.
                    float off = t * (0.12f + 0.25f * state.flare) + i * Mth.TWO_PI / 5;
                    poseStack.pushPose();
                    poseStack.translate(Mth.cos(off) * 0.14f, Mth.sin(t * 0.15f + i * 1.3f) * 0.12f,
                            Mth.sin(off) * 0.14f);
                    HexFx.sprite(poseStack, collector, camera.orientation, HexFx.MOTE, 0.07f,
                            RuneDrawing.lighten(state.essenceColor, 0.35f), 0.85f);
                    poseStack.popPose();
                }
                poseStack.popPose();
            }
        } else {
            // Gem item scale by kind: sending 0.32, relay 0.36, sorting 0.24, and 0.42 for any
            // other kind.
            float scale = state.kind == PylonKind.SENDING ? 0.32f
                    : state.kind == PylonKind.RELAY ? 0.36f
                    : state.kind == PylonKind.SORTING ? 0.24f : 0.42f;
            // the gem item inside a halo; it spins faster during a flare.
            poseStack.pushPose();
            poseStack.translate(gem.x, gem.y + bob, gem.z);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO,
                    0.45f + 0.3f * state.flare, state.color, 0.35f + 0.4f * state.flare);
            poseStack.rotate(Axis.YP.rotationDegrees(t * (1.5f + 12f * state.flare)));
            poseStack.scale(scale, scale, scale);
            // Because this comes after the scale, the downward shift is 0.2 × scale in block
            // units, which centres the item model on the gem.
            poseStack.translate(0, -0.2, 0);
            // 0xF000F0 is full-bright packed light, so the item glows regardless of surrounding
            // light.
            state.gem.submit(poseStack, collector, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }

        // the filter entries drift around the gem in a slow ring.
        for (int i = 0; i < state.filterCount; i++) {
            // Spreads the icons evenly around the circle, for example 120° apart for three. The
            // loop only runs when filterCount ≥ 1, so the division is never by zero.
            float off = t * 0.04f + i * Mth.TWO_PI / state.filterCount;
            poseStack.pushPose();
            poseStack.translate(gem.x + Mth.cos(off) * 0.3f, gem.y + 0.05f
                    + Mth.sin(t * 0.07f + i) * 0.03f, gem.z + Mth.sin(off) * 0.3f);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 0.22f,
                    state.filterWhitelist ? 0xF0C24A : 0xE04A3A, 0.4f); // gold pass / red deny
            poseStack.rotate(Axis.YP.rotationDegrees(-t * 2f));
            poseStack.scale(0.18f, 0.18f, 0.18f);
            poseStack.translate(0, -0.15, 0);
            state.filterIcons.get(i).submit(poseStack, collector, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }

        // link threads. While linking, the targets pulse.
        for (Vec3 to : state.links) {
            // Threads are drawn brighter while linking from this pylon.
            thread(poseStack, collector, camera, cam, gem, to, GOLD, state.linking ? 0.35f : 0.22f, t);
            if (state.linking) {
                // beat runs from 0 to 1 and sizes and brightens the halo on each link target.
                float beat = 0.5f + 0.5f * Mth.sin(t * 0.25f);
                poseStack.pushPose();
                poseStack.translate(to.x, to.y, to.z);
                HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO,
                        0.45f + 0.15f * beat, GOLD, 0.45f + 0.3f * beat);
                poseStack.popPose();
            }
        }

        // the work radius as a ring on the ground, then a pulsing ring over each storage
        // the sorting pylon would feed.
        if (state.reach > 0) {
            poseStack.pushPose();
            // The ring lies 0.94 below the block origin and spans reach + 0.5 blocks from the
            // block centre.
            poseStack.translate(0.5, -0.94, 0.5);
            poseStack.rotate(Axis.XP.rotationDegrees(90));
            poseStack.rotate(Axis.ZP.rotationDegrees(t * 0.15f));
            HexFx.sigilRing(poseStack, collector, state.reach + 0.5f, 36, state.color, 0.35f);
            poseStack.popPose();
        }
        for (int i = 0; i < state.storages.size(); i++) {
            Vec3 s = state.storages.get(i);
            // Each storage is phase-shifted by 0.6, so the pulses ripple from one marker to the
            // next.
            float beat = 0.5f + 0.5f * Mth.sin(t * 0.15f - i * 0.6f);
            poseStack.pushPose();
            poseStack.translate(s.x, s.y, s.z);
            poseStack.rotate(Axis.XP.rotationDegrees(90));
            poseStack.rotate(Axis.ZP.rotationDegrees(t * 0.8f + i * 40));
            HexFx.sigilRing(poseStack, collector, 0.3f, 6, GOLD, 0.3f + 0.3f * beat);
            poseStack.popPose();
        }

        // the preview thread to the block under the crosshair, or to a point ahead of the player
        if (state.pending != null) {
            float beat = 0.5f + 0.5f * Mth.sin(t * 0.3f);
            // Passing t × 2 makes the preview thread's motes travel twice as fast as those on real
            // links.
            thread(poseStack, collector, camera, cam, gem, state.pending, LINK_CYAN, 0.3f + 0.25f * beat, t * 2f);
            poseStack.pushPose(); // a halo at the thread's end
            poseStack.translate(state.pending.x, state.pending.y, state.pending.z);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 0.35f + 0.1f * beat, LINK_CYAN, 0.6f);
            poseStack.popPose();
        }

        // travelling items, each following its own phase timeline.
        for (int i = 0; i < state.flightCount; i++) {
            flight(poseStack, collector, camera, cam, state, state.flights.get(i));
        }
    }

    /**
     * Unit cube corners. lattice scales them by r and tilts them.
     */
    private static final float[][] LATTICE = { // cube corners, z = -1 face first
            {-1, -1, -1}, {1, -1, -1}, {1, 1, -1}, {-1, 1, -1},
            {-1, -1, 1}, {1, -1, 1}, {1, 1, 1}, {-1, 1, 1}};
    /**
     * The cube's twelve edges as index pairs into LATTICE.
     */
    private static final int[][] LATTICE_EDGES = {
            {0, 1}, {1, 2}, {2, 3}, {3, 0},  // z = -1 face
            {4, 5}, {5, 6}, {6, 7}, {7, 4},  // z = 1 face
            {0, 4}, {1, 5}, {2, 6}, {3, 7}}; // connecting edges

    /**
     * The sorting pylon's gem: three counter-rotating sigil rings inside a slowly turning
     * wireframe cube, with glints at its corners.
     */
    private static void lattice(PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera,
                                Vec3 cam, State state, Vec3 center, float t) {
        float flare = state.flare;
        // Example: a flare of 0.5 makes everything spin 4 times as fast.
        float speed = 1f + 6f * flare; // spins up during a flare
        poseStack.pushPose();
        poseStack.translate(center.x, center.y, center.z);

        // the core: three rings counter-orbiting, each on its own tilt.
        for (int i = 0; i < 3; i++) {
            poseStack.pushPose();
            poseStack.rotate(Axis.YP.rotationDegrees(i * 60 + t * 0.7f * speed));
            poseStack.rotate(Axis.XP.rotationDegrees(55 + i * 35));
            // Even-numbered rings spin one way and odd-numbered rings the other, each a bit faster
            // than the last.
            poseStack.rotate(Axis.ZP.rotationDegrees((i % 2 == 0 ? 1 : -1) * t * (1.6f + i * 0.5f) * speed));
            // Radii 0.25, 0.23 and 0.21, so the rings nest inside each other.
            HexFx.sigilRing(poseStack, collector, 0.25f - i * 0.02f, 4, state.color, 0.35f + 0.35f * flare);
            poseStack.popPose();
        }

        // the wireframe: edges as beams between the corners. The cube slowly rotates,
        // stood on a corner so every edge reads in perspective.
        float r = 0.13f + 0.012f * Mth.sin(t * 0.09f) + 0.03f * flare;
        // 0.7853982 is π/4. Together with the X tilt it turns the cube onto a corner before the
        // slow Y spin.
        org.joml.Quaternionf tilt = new org.joml.Quaternionf().rotateY(t * 0.012f * speed)
                .rotateX(0.6155f).rotateZ(0.7853982f);
        org.joml.Vector3f[] corners = new org.joml.Vector3f[LATTICE.length];
        for (int i = 0; i < LATTICE.length; i++) {
            // transform rotates the new vector in place and returns it.
            corners[i] = tilt.transform(new org.joml.Vector3f(LATTICE[i][0] * r, LATTICE[i][1] * r, LATTICE[i][2] * r));
        }
        // Vector from the cube centre to the camera. Each edge subtracts its start corner to get a
        // facing vector for its beam.
        org.joml.Vector3f toCam = cam.subtract(center).toVector3f();
        for (int[] edge : LATTICE_EDGES) {
            org.joml.Vector3f a = corners[edge[0]], b = corners[edge[1]];
            poseStack.pushPose();
            poseStack.translate(a.x, a.y, a.z);
            HexFx.beam(poseStack, collector, b.x - a.x, b.y - a.y, b.z - a.z, 0.018f, state.color,
                    0.25f + 0.35f * flare, new org.joml.Vector3f(toCam).sub(a));
            poseStack.popPose();
        }

        // the corners: glints of halo and mote.
        for (int i = 0; i < corners.length; i++) {
            org.joml.Vector3f c = corners[i];
            // Each corner has its own phase, so the glints twinkle at different times.
            float glint = 0.5f + 0.5f * Mth.sin(t * 0.2f + i * 0.8f);
            poseStack.pushPose();
            poseStack.translate(c.x, c.y, c.z);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 0.1f + 0.05f * flare, state.color, 0.3f + 0.3f * glint);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.MOTE, 0.055f,
                    RuneDrawing.lighten(state.color, 0.5f), 0.7f + 0.3f * flare);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /** A luminous thread drawn from a→b, oriented to face the camera, with three travelling motes. */
    private static void thread(PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera,
                               Vec3 cam, Vec3 a, Vec3 b, int color, float alpha, float t) {
        Vec3 delta = b.subtract(a);
        poseStack.pushPose();
        poseStack.translate(a.x, a.y, a.z);
        // Vector from the thread's start to the camera, which the beam uses to face the viewer.
        org.joml.Vector3f toCam = cam.subtract(a).toVector3f();
        HexFx.beam(poseStack, collector, (float) delta.x, (float) delta.y, (float) delta.z, 0.04f, color, alpha, toCam);
        float length = (float) delta.length();
        for (int i = 0; i < 3; i++) {
            // Three motes a third apart, wrapped into 0 to 1. Dividing by the length keeps their
            // block speed steady on long threads, and the max of 1 protects short or zero-length
            // ones. Example: length 10 and t = 100 give motes at 0.4, 0.733 and 0.067.
            float u = (t * 0.04f / Math.max(1, length) + i / 3f) % 1f;
            poseStack.pushPose();
            poseStack.translate(delta.x * u, delta.y * u, delta.z * u);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.MOTE, 0.09f,
                    RuneDrawing.lighten(color, 0.4f), Math.min(1f, alpha * 3f));
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    private static void flight(PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera,
                               Vec3 cam, State state, FlightState fs) {
        PylonFlight flight = fs.flight;
        int color = state.color;
        float t = state.time;
        // A finished flight, or a flight between phases, draws only the landing halo.
        if (fs.landed >= 0 || fs.phase == null) {
            // landed, or outside any phase: a halo at the destination that grows and fades
            float p = Mth.clamp(fs.landed, 0, 1);
            // The destination is the last point of the path.
            Vec3 at = flight.path().getLast().subtract(state.origin);
            poseStack.pushPose();
            poseStack.translate(at.x, at.y, at.z);
            HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO,
                    0.25f + 0.45f * p, RuneDrawing.lighten(color, 0.3f), 0.6f * (1 - p));
            poseStack.popPose();
            return;
        }
        float u = fs.u;
        int leg = fs.phase.leg();
        Vec3 base = state.origin;
        // Every phase below is positioned from the path's first point.
        Vec3 gem = flight.path().getFirst().subtract(base);
        switch (fs.phase.move()) {
            case REACH -> { // the tendril extends to the item, then the ring fades in
                float phase = PylonFlight.out(u);
                TendrilFx.submit(poseStack, collector, camera.orientation, cam, flight, 0,
                        1 - phase, 1, true, color, t, fs.seed, 1, 0, base, Math.min(1, u * 4));
                // Only gathered flights show the ground ring, and only past halfway, with alpha
                // rising from 0 to 0.7.
                if (flight.gathered() && u > 0.5f) {
                    flatRing(poseStack, collector, gem.add(0, -0.18, 0), 0.32f - 0.08f * u, color, (u - 0.5f) * 1.4f, t);
                }
                item(poseStack, collector, fs, gem.add(0, Mth.sin(fs.age * 0.15f) * 0.03, 0), 0.5f, fs.age * 2f);
            }
            case GRAB -> { // the tendril grips: the item rises under a tightening claw
                // while the ring fades
                float g = PylonFlight.smooth(u);
                TendrilFx.submit(poseStack, collector, camera.orientation, cam, flight, 0,
                        0, 1, true, color, t, fs.seed, -1, 0.6f * g, base, 1);
                // The item lifts up to 0.22 as the grip closes.
                Vec3 draw = gem.add(0, 0.22 * g, 0);
                if (flight.gathered()) {
                    flatRing(poseStack, collector, gem.add(0, -0.18, 0), 0.24f, color, 0.7f * (1 - g), t);
                }
                // The claw tightens from 0.42 to 0.2 and brightens as the grip closes.
                claw(poseStack, collector, camera, draw, Mth.lerp(g, 0.42f, 0.2f), color, 0.4f + 0.6f * g, t);
                item(poseStack, collector, fs, draw, Mth.lerp(g, 0.5f, 0.42f), fs.age * (2f + 10f * g));
            }
            case DRAG -> { // the item is reeled in along the tendril with a slight sway
                float p = PylonFlight.smooth(u);
                Vec3 sway = new Vec3(Mth.sin(fs.age * 0.35f), 0, Mth.cos(fs.age * 0.29f))
                        .scale(0.05 * Mth.sin(p * (float) Math.PI));
                // At p = 0 the 0.22 lift equals GRAB's final lift, and it drops to 0 as p reaches
                // 1.
                Vec3 draw = flight.curve(0, p).subtract(base).add(0, 0.22 * (1 - p), 0).add(sway);
                TendrilFx.submit(poseStack, collector, camera.orientation, cam, flight, 0,
                        p, 1, true, color, t, fs.seed, -1, 0.8f, base, 1);
                claw(poseStack, collector, camera, draw, 0.2f, color, 1 - 0.5f * p, t);
                // The item shrinks from 0.42 to 0.273 by the end of the drag, close to ABSORB's
                // starting size of 0.27.
                item(poseStack, collector, fs, draw, 0.42f * (1 - 0.35f * p * p), fs.age * 12f);
            }
            case ABSORB -> { // the item shrinks away at the path's second point
                // The item shrinks away at the path's second point.
                Vec3 pad = flight.path().get(1).subtract(base);
                float q = PylonFlight.smooth(u);
                // At q = 1 the size is 0, which item() skips.
                item(poseStack, collector, fs, pad, 0.27f * (1 - q), fs.age * 30f);
            }
            case EXTEND -> { // the tendril reaches out along this leg
                float phase = PylonFlight.out(u);
                TendrilFx.submit(poseStack, collector, camera.orientation, cam, flight, leg,
                        0, phase, false, color, t, fs.seed + leg, 1, 0.2f, base, 1);
            }
            case SLIDE -> { // the item rides along this leg, shrinking at its end
                // unless this is one of the last legs
                float p = PylonFlight.smooth(u);
                Vec3 at = flight.curve(leg, p).subtract(base);
                TendrilFx.submit(poseStack, collector, camera.orientation, cam, flight, leg,
                        p, 1, true, color, t, fs.seed + leg, -1, 0.85f, base, 1);
                // True for every leg except the last two. Example: a 5-point path gives true for
                // legs 0 and 1 and false for legs 2 and 3.
                boolean teleport = leg + 1 < flight.path().size() - 2;
                // Fades in over the first 20% of u. On teleport legs it also fades out over the
                // last 20%, for example u = 0.9 gives 0.42 × 0.5.
                float size = 0.42f * Math.min(1f, u * 5f)
                        * (teleport ? Math.min(1f, (1f - u) * 5f) : 1f);
                claw(poseStack, collector, camera, at, 0.2f, color, 0.8f, t);
                item(poseStack, collector, fs, at, size, fs.age * 12f);
            }
            case STREAM -> { // a halo lights at the leg's end once the stream is past 60%
                if (fs.u > 0.6f) {
                    // The halo alpha rises from 0 at u = 0.6 to 0.5 at u = 1, in the flight's own
                    // colour rather than the pylon's.
                    Vec3 pad = flight.path().get(leg + 1).subtract(base);
                    poseStack.pushPose();
                    poseStack.translate(pad.x, pad.y, pad.z);
                    HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO, 0.35f,
                            flight.color(), 0.5f * (fs.u - 0.6f) / 0.4f);
                    poseStack.popPose();
                }
            }
            case SINK -> { // the item sinking along the leg into its destination
                float p = PylonFlight.smooth(u);
                Vec3 pad = flight.path().get(leg).subtract(base);
                Vec3 socket = flight.path().get(leg + 1).subtract(base);
                // The socket ring shrinks as the item sinks, and its brightness peaks mid-phase.
                flatRing(poseStack, collector, socket.add(0, 0.02, 0), 0.3f - 0.12f * p, color, 0.8f * Mth.sin(u * (float) Math.PI), t);
                // The size ramps in over the first quarter of u and ends at 25% of its eased size.
                item(poseStack, collector, fs, pad.lerp(socket, p),
                        0.36f * Math.min(1f, u * 4f) * (1 - 0.75f * p), fs.age * 12f);
            }
        }
    }

    /** The flight's item at a point, spinning; skipped when too small to see. */
    private static void item(PoseStack poseStack, SubmitNodeCollector collector,
                             FlightState fs, Vec3 at, float size, float spin) {
        // Also catches zero and negative sizes, such as ABSORB at its end.
        if (size <= 0.01f) return;
        poseStack.pushPose();
        poseStack.translate(at.x, at.y, at.z);
        poseStack.rotate(Axis.YP.rotationDegrees(spin));
        poseStack.scale(size, size, size);
        // Applied after scaling, so the shift is 0.15 × size in blocks.
        poseStack.translate(0, -0.15, 0);
        fs.item.submit(poseStack, collector, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /** A halo and a camera-facing, rotating sigil at the grab point. */
    private static void claw(PoseStack poseStack, SubmitNodeCollector collector,
                             CameraRenderState camera, Vec3 at, float size, int color, float alpha, float t) {
        poseStack.pushPose();
        poseStack.translate(at.x, at.y, at.z);
        HexFx.sprite(poseStack, collector, camera.orientation, HexFx.HALO,
                size * 2.6f, color, 0.3f * alpha);
        // Turning by the camera orientation makes the sigil face the viewer. The next rotation
        // then spins it about the view axis.
        poseStack.rotate(camera.orientation);
        poseStack.rotate(Axis.ZP.rotation(t * 0.12f));
        HexFx.sigilRing(poseStack, collector, size, 4, RuneDrawing.lighten(color, 0.3f), alpha);
        poseStack.popPose();
    }

    /** A flat glowing ring lying on the ground (the impact / landing pad). */
    private static void flatRing(PoseStack poseStack, SubmitNodeCollector collector,
                                 Vec3 at, float radius, int color, float alpha, float t) {
        // Skips rings that are nearly invisible or have negative alpha. Alpha is capped at 1
        // below.
        if (alpha <= 0.01f) return;
        poseStack.pushPose();
        poseStack.translate(at.x, at.y, at.z);
        poseStack.rotate(Axis.XP.rotationDegrees(90));
        poseStack.rotate(Axis.ZP.rotation(-t * 0.08f));
        HexFx.sigilRing(poseStack, collector, radius, 6, color, Math.min(1f, alpha));
        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(HexPylonBlockEntity pylon) {
        BlockPos pos = pylon.getBlockPos();
        // The block plus half a block upward, padded by 1.8 for gathering pylons and 0.3
        // otherwise.
        AABB box = new AABB(pos).expandTowards(0, 0.5, 0).inflate(pylon.kind() == PylonKind.GATHERING ? 1.8 : 0.3);
        // Grows to include each linked block, so threads stay visible when the pylon itself is
        // off-screen.
        for (PylonLink link : pylon.links()) box = box.minmax(new AABB(link.pos()));
        for (PylonFlight.Shown shown : pylon.shown) {
            // Each flight path point is padded by 0.5 horizontally and 1.5 vertically.
            for (Vec3 p : shown.flight.path()) box = box.minmax(new AABB(p, p).inflate(0.5, 1.5, 0.5));
        }
        // While linking from this pylon the box grows by its range, so the preview thread
        // stays visible; with the goggles, gathering and sorting pylons grow by their work radius.
        if (pos.equals(PylonLinking.clientFrom)) {
            // Grows on every axis by the link range plus 2.
            box = box.inflate(pylon.range() + 2);
        } else if ((pylon.kind() == PylonKind.GATHERING || pylon.kind() == PylonKind.SORTING)
                && ClientPylons.goggles()) {
            // Grows horizontally by the radius plus 1 and vertically by 1, enough to cover the
            // ground ring and the storage markers.
            box = box.inflate(pylon.radius() + 1, 1.0, pylon.radius() + 1);
        }
        return box;
    }

    /**
     * Filled by extractRenderState and read only by submit. Its lists are reused across frames.
     */
    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState gem = new ItemStackRenderState();
        final List<FlightState> flights = new ArrayList<>();
        final List<Vec3> links = new ArrayList<>();
        final List<Vec3> storages = new ArrayList<>();
        /**
         * null means no preview thread is drawn.
         */
        @Nullable Vec3 pending;
        PylonKind kind = PylonKind.RELAY;
        Vec3 gemAt = Vec3.ZERO;
        float time;
        float flare;
        int color;
        /**
         * -1 means no tank essence is shown.
         */
        int essenceColor = -1;
        final List<ItemStackRenderState> filterIcons = new ArrayList<>();
        /**
         * The number of live entries in filterIcons, between 0 and 3.
         */
        int filterCount;
        boolean filterWhitelist = true;
        /**
         * The number of live entries in flights.
         */
        int flightCount;
        boolean linking;
        /**
         * The work radius to preview, or 0 to hide it.
         */
        int reach;
        /**
         * World position of the block's lower corner, subtracted from flight path points.
         */
        Vec3 origin = Vec3.ZERO;
    }

    /**
     * Per-flight values for one frame. u is the progress within the current phase, and landed is
     * -1 until the flight ends.
     */
    static final class FlightState {
        final ItemStackRenderState item = new ItemStackRenderState();
        PylonFlight flight;
        PylonFlight.@Nullable Phase phase;
        float u;
        float age;
        float landed;
        int seed;
    }
}
