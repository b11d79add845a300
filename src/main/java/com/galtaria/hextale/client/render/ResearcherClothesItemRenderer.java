/*
 * Draws one piece of researcher clothing as an item model. A codec reads the piece by its
 * lower-case name into Unbaked, and baking looks up that piece's entity model layer and wraps its
 * root in a textured model. Both submit and getExtents run the same frame transform, so the GUI
 * bounds match what is drawn. submit pushes and pops the pose around the transform, while
 * getExtents uses a fresh pose stack.
 */
package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.galtaria.hextale.Hextale;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.Unit;

import org.joml.Vector3fc;

/**
 * Renders a researcher clothes piece as an item, using the piece's baked model layer.
 */
public final class ResearcherClothesItemRenderer implements NoDataSpecialModelRenderer {
    /** The special model type id. */
    public static final Identifier ID = Hextale.id("researcher_clothes");

    /**
     * Supplies the scale and centreY used by frame, and the layer used when baking.
     */
    private final ResearcherClothesClient.Piece piece;
    private final Model<Unit> model;

    private ResearcherClothesItemRenderer(final ResearcherClothesClient.Piece piece, final ModelPart root) {
        this.piece = piece;
        // Each submit draws this root with the armour cutout, no-cull render type and the shared
        // clothes texture.
        this.model = new Model<>(root, RenderTypes::armorCutoutNoCull) {};
    }

    /**
     * Order matters: the translation after the flip is in scaled, y-negated space. For example,
     * with centreY 8 and scale 0.5, the final step moves by -0.5 model units, which is +0.25 in
     * item-space y.
     */
    private void frame(final PoseStack poseStack) {
        poseStack.translate(0.5F, 0.5F, 0.5F); // The item renderer hands us the origin at a corner.
        poseStack.scale(this.piece.scale, -this.piece.scale, -this.piece.scale); // Flip: the item frame is y-down.
        poseStack.translate(0.0F, -this.piece.centreY / 16.0F, 0.0F); // Centre the piece in its slot.
    }

    @Override
    public void submit(
        final PoseStack poseStack,
        final SubmitNodeCollector submitNodeCollector,
        final int packedLight,
        final int packedOverlay,
        final boolean hasFoil,
        final int outlineColor
    ) {
        // The push and pop leave the caller's pose as it was after frame changes it.
        poseStack.pushPose();
        this.frame(poseStack);
        submitNodeCollector.submitModel(
            this.model,
            Unit.INSTANCE,
            poseStack,
            ResearcherClothesClient.TEXTURE,
            packedLight,
            packedOverlay,
            outlineColor
        );
        poseStack.popPose();
    }

    @Override
    public void getExtents(final Consumer<Vector3fc> output) {
        // A fresh stack measures the extents in the item frame alone, with no caller transform.
        final PoseStack poseStack = new PoseStack();
        this.frame(poseStack);
        this.model.root().getExtentsForGui(poseStack, output);
    }

    /**
     * Holds the chosen piece until the baking context can supply the model layers.
     */
    public record Unbaked(ResearcherClothesClient.Piece piece) implements NoDataSpecialModelRenderer.Unbaked {
        /**
         * Decoding maps a name such as "robe" to PieceName.ROBE and then to the Piece of the same
         * name. Encoding looks up the PieceName whose name matches the piece's name.
         */
        private static final Codec<ResearcherClothesClient.Piece> PIECE =
            StringRepresentable.fromEnum(PieceName::values).xmap(PieceName::piece, piece -> PieceName.valueOf(piece.name()));

        public static final MapCodec<Unbaked> MAP_CODEC =
            PIECE.fieldOf("piece").xmap(Unbaked::new, Unbaked::piece);

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public ResearcherClothesItemRenderer bake(final SpecialModelRenderer.BakingContext context) {
            // Every bake builds a new model part tree from the piece's layer.
            return new ResearcherClothesItemRenderer(this.piece, context.entityModelSet().bakeLayer(this.piece.layer));
        }
    }

    private enum PieceName implements StringRepresentable {
        HOOD,
        ROBE,
        TROUSERS,
        BOOTS;

        ResearcherClothesClient.Piece piece() {
            // Enum valueOf throws IllegalArgumentException if Piece has no constant with this
            // name.
            return ResearcherClothesClient.Piece.valueOf(this.name());
        }

        @Override
        public String getSerializedName() {
            // Gives the lower-case names that the "piece" field accepts.
            return this.name().toLowerCase(Locale.ROOT);
        }
    }
}
