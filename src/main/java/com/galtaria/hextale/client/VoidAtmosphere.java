/*
 * Each client tick takes a target strength from the nearest-feeling breach within 48 blocks of the
 * player and eases the shared static strength toward it. The previous field keeps the last tick's
 * value so each reader can interpolate by partial tick. Fog colour, fog distances and a GUI
 * vignette each scale that one value differently. The GUI layer is registered on the mod bus, and
 * the tick and fog listeners on the game bus.
 */
package com.galtaria.hextale.client;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.thevoid.TheVoid;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Near a rift the fog darkens and closes in and a pulsing vignette bleeds over the
 * screen. Driven by how close and how open the nearest breach is.
 */
public final class VoidAtmosphere {

    /**
     * Eased effect strength after the latest tick; previous holds the value from the tick before,
     * for interpolation.
     */
    private static float strength;
    private static float previous;

    private VoidAtmosphere() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(VoidAtmosphere::registerLayer);
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
        NeoForge.EVENT_BUS.addListener(VoidAtmosphere::fogColour);
        NeoForge.EVENT_BUS.addListener(VoidAtmosphere::fog);
    }

    private static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CAMERA_OVERLAYS,
                Hextale.id("the_void_vignette"), VoidAtmosphere::vignette);
    }

    // Base distance beyond a breach's surface over which it is felt; grows with its size.
    private static final float FELT = 10f;

    private static void tick() {
        // Saved before any early return, so dropping to 0 with no player still interpolates over
        // one tick instead of jumping.
        previous = strength;
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null) {
            strength = 0f;
            return;
        }
        float target = 0f;
        AABB near = player.getBoundingBox().inflate(48);
        for (TheVoid breach : mc.level.getEntitiesOfClass(TheVoid.class, near)) {
            // Distances are measured from the breach's surface, not its centre.
            float surface = breach.layout().reach();
            float reach = FELT + breach.size() * 3f;
            // Eye distance past the surface; inside the surface this is negative and clamps to
            // full closeness.
            float depth = (float) breach.position().distanceTo(player.getEyePosition()) - surface;
            float closeness = 1f - Mth.clamp(depth / reach, 0f, 1f);
            // Smoothstep of closeness. With surface 2 and size 2, reach is 16; an eye 10 blocks
            // from centre gives depth 8, ratio 0.5, closeness 0.5, and smoothstep 0.5.
            closeness = closeness * closeness * (3f - 2f * closeness);
            // The strongest single breach wins; several breaches do not add up.
            target = Math.max(target, closeness * breach.reveal(0f));
        }
        // Moves 4% of the gap per tick, so about 17 ticks cover half of a step change.
        strength += (target - strength) * 0.04f;
    }

    private static float strength(float partialTick) {
        return Mth.lerp(partialTick, previous, strength);
    }

    // A heartbeat's double pulse, one beat every 1.9 seconds.
    private static float heartbeat(float seconds) {
        // Phase within a 1.9-second cycle, with Gaussian bumps at 8% and 27% of it; the second is
        // wider and 0.65 high, giving a double pulse.
        float beat = (seconds / 1.9f) % 1f;
        float a = (beat - 0.08f) / 0.045f;
        float b = (beat - 0.27f) / 0.060f;
        return (float) (Math.exp(-a * a) + 0.65 * Math.exp(-b * b));
    }

    private static void fogColour(ViewportEvent.ComputeFogColor event) {
        float blend = strength(event.getPartialTick()) * 0.75f;
        // Below this blend the event is left untouched.
        if (blend <= 0.001f) return;
        // Blends up to 75% toward a fixed dark colour.
        event.setRed(Mth.lerp(blend, event.getRed(), 0.09f));
        event.setGreen(Mth.lerp(blend, event.getGreen(), 0.025f));
        event.setBlue(Mth.lerp(blend, event.getBlue(), 0.13f));
    }

    private static void fog(ViewportEvent.RenderFog event) {
        float blend = strength(event.getPartialTick()) * 0.8f;
        if (blend <= 0.001f) return;
        // Far and near planes are pulled toward 36 and 2 blocks; the min keeps fog that is already
        // closer from being pushed back out.
        event.setFarPlaneDistance(Mth.lerp(blend, event.getFarPlaneDistance(),
                Math.min(event.getFarPlaneDistance(), 36f)));
        event.setNearPlaneDistance(Mth.lerp(blend, event.getNearPlaneDistance(),
                Math.min(event.getNearPlaneDistance(), 2f)));
    }

    private static final Identifier VIGNETTE = Identifier.withDefaultNamespace("textures/misc/vignette.png");

    private static void vignette(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        float blend = strength(delta.getGameTimeDeltaPartialTick(false));
        if (blend <= 0.003f || mc.level == null) return;
        // Seconds from game ticks at 20 per second, including the partial tick, so the pulse moves
        // smoothly between ticks.
        float seconds = (mc.level.getGameTime() + delta.getGameTimeDeltaPartialTick(false)) / 20f;
        // The heartbeat varies the blend from 80% up to about 100%, then it is clamped to 1.
        float k = Mth.clamp(blend * (0.8f + 0.2f * heartbeat(seconds)), 0f, 1f);
        int colour = ARGB.colorFromFloat(1f, k * 0.80f, k * 1.00f, k * 0.60f);
        // Draws the vanilla vignette texture stretched over the whole GUI, tinted by k.
        graphics.blit(RenderPipelines.VIGNETTE, VIGNETTE,
                0, 0, 0f, 0f, graphics.guiWidth(), graphics.guiHeight(),
                graphics.guiWidth(), graphics.guiHeight(), colour);
    }
}
