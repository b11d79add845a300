package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.rune.Essence;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Draws an essence jar item's contents: the liquid read off the stack's essence component and
 * the sticker on every side, painted with the same box the essence tank uses.
 */
public final class EssenceJarItemRenderer implements SpecialModelRenderer<EssenceJarItemRenderer.Contents> {

    /** The id this renderer is registered under for the jar's item model. */
    public static final Identifier ID = Hextale.id("essence_jar");

    /** One jar's worth to draw: the fill level, the liquid's colour and the sticker, if any. */
    public record Contents(float fill, int color, @Nullable Essence sticker) {}

    @Override
    public @Nullable Contents extractArgument(ItemStack stack) {
        // Either component may be absent on the stack.
        EssenceMix essence = stack.get(ModDataComponents.ESSENCE.get());
        Essence sticker = stack.get(ModDataComponents.STICKER.get());
        // Nothing to draw for an empty jar without a sticker.
        boolean liquid = essence != null && !essence.isEmpty();
        if (!liquid && sticker == null) return null;
        // The jar is full at 256 quanta, so 128 fills half of it. With no liquid the fill is 0 and
        // the colour unused.
        return new Contents(liquid ? Math.min(1f, essence.total() / 256f) : 0f,
                liquid ? essence.color() : 0, sticker);
    }

    @Override
    public void submit(@Nullable Contents contents, PoseStack poseStack, SubmitNodeCollector collector,
                       int light, int overlay, boolean hasFoil, int outlineColor) {
        if (contents == null) return;
        // Every horizontal face shows the sticker.
        @Nullable Essence[] labels = new Essence[Direction.values().length];
        for (Direction face : Direction.Plane.HORIZONTAL) labels[face.get3DDataValue()] = contents.sticker();
        EssenceTankRenderer.submitContents(poseStack, collector, contents.fill(), contents.color(),
                0f, 0L, labels, light);
    }

    /** The jar's bounds in model space. */
    public void getExtents(Consumer<Vector3fc> output) {
        // The jar spans 2 to 14 pixels across and 15 pixels tall.
        output.accept(new Vector3f(0.125f, 0.0f, 0.125f));
        output.accept(new Vector3f(0.875f, 0.9375f, 0.875f));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Contents> {

        /**
         * A unit codec: the renderer takes no configuration.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public SpecialModelRenderer<Contents> bake(SpecialModelRenderer.BakingContext context) {
            // The renderer keeps no state, so a new one per bake is enough.
            return new EssenceJarItemRenderer();
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
