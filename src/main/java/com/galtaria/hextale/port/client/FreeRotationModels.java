/*
 * Adds a model geometry whose elements can be rotated by any angle. Loading happens in two stages.
 * Loader.read parses each free_elements entry into a Part: the parsed BlockElement, an optional
 * rotation matrix, and a pivot in block units. Geometry.addQuads then bakes every face with one
 * shared FaceBakery, passing a Turned model state that combines the model state's rotation with
 * the part's pivoted rotation. Faces of rotated parts are always added as unculled faces.
 */
package com.galtaria.hextale.port.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.math.Transformation;
import com.galtaria.hextale.Hextale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.util.GsonHelper;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.IModelBuilder;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.SimpleUnbakedGeometry;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/// Registers the `free_rotation` geometry loader. It reads a model's `free_elements`
/// (a `BlockElement` plus a free-angle `rotation`) and bakes their faces with
/// [FaceBakery#bakeQuad] against the element's rotation combined with the model state.
@EventBusSubscriber(modid = "hextale", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class FreeRotationModels {
    private static final FaceBakery FACE_BAKERY = new FaceBakery();

    private FreeRotationModels() {
    }

    @SubscribeEvent
    static void registerLoaders(ModelEvent.RegisterGeometryLoaders event) {
        // A model uses this geometry by naming this loader id, which is built with Hextale.id.
        event.register(Hextale.id("free_rotation"), Loader.INSTANCE);
    }

    /**
     * The origin is the rotation pivot, already divided by 16 so it is in block units; the
     * rotation is null when the element declared none.
     */
    private record Part(BlockElement element, @Nullable Matrix4f rotation, org.joml.Vector3f origin) {
    }

    private static final class Loader implements IGeometryLoader<Geometry> {
        static final Loader INSTANCE = new Loader();

        @Override
        public Geometry read(JsonObject json, JsonDeserializationContext context) {
            List<Part> parts = new ArrayList<>();
            // A missing free_elements array reads as empty, which gives a geometry with no quads.
            for (JsonElement element : GsonHelper.getAsJsonArray(json, "free_elements", new JsonArray())) {
                // The element is deep-copied so that removing its rotation leaves the model JSON
                // unchanged. The vanilla element parser then sees no rotation and parses the
                // element as unrotated.
                JsonObject copy = element.getAsJsonObject().deepCopy();
                JsonObject rotation = copy.has("rotation") ? copy.remove("rotation").getAsJsonObject() : null;
                BlockElement parsed = context.deserialize(copy, BlockElement.class);

                Matrix4f matrix = null;
                // The default pivot is the block centre, used when no rotation is given.
                org.joml.Vector3f origin = new org.joml.Vector3f(0.5F, 0.5F, 0.5F);
                if (rotation != null) {
                    JsonArray o = GsonHelper.getAsJsonArray(rotation, "origin");
                    // The origin is given in model pixels, 16 to a block, so [8, 0, 8] becomes
                    // (0.5, 0, 0.5).
                    origin = new org.joml.Vector3f(o.get(0).getAsFloat() / 16F, o.get(1).getAsFloat() / 16F, o.get(2).getAsFloat() / 16F);
                    // Degrees-to-radians factor, π/180.
                    float rad = 0.017453292F;
                    // With an axis key, angle is a single turn about that axis. Without one, the
                    // x, y and z angles each default to 0 and are composed into one matrix.
                    if (rotation.has("axis")) {
                        float angle = GsonHelper.getAsFloat(rotation, "angle") * rad;
                        Direction.Axis axis = Direction.Axis.byName(GsonHelper.getAsString(rotation, "axis"));
                        org.joml.Vector3f unit = new org.joml.Vector3f(axis == Direction.Axis.X ? 1 : 0, axis == Direction.Axis.Y ? 1 : 0, axis == Direction.Axis.Z ? 1 : 0);
                        matrix = new Matrix4f().rotation(angle, unit);
                    } else {
                        // JOML's rotationZYX builds Rz·Ry·Rx, so a vertex is turned about x first,
                        // then y, then z.
                        matrix = new Matrix4f().rotationZYX(
                                GsonHelper.getAsFloat(rotation, "z", 0F) * rad,
                                GsonHelper.getAsFloat(rotation, "y", 0F) * rad,
                                GsonHelper.getAsFloat(rotation, "x", 0F) * rad);
                    }
                    // Rescaling stretches the element so a rotated axis reaches the block side
                    // again. A 45° turn about Y maps X to (0.707, 0, −0.707); its largest
                    // component, 0.707, gives a factor of about 1.414.
                    if (GsonHelper.getAsBoolean(rotation, "rescale", false)) {
                        // Matrix.scale multiplies on the right, so the factors stretch along the
                        // element's own axes before the rotation is applied.
                        matrix.scale(rescale(matrix, 0), rescale(matrix, 1), rescale(matrix, 2));
                    }
                }
                parts.add(new Part(parsed, matrix, origin));
            }
            return new Geometry(parts);
        }

        /**
         * Returns 1 over the largest absolute component of the rotated unit axis; an axis the
         * rotation leaves in place gives 1.
         */
        private static float rescale(Matrix4f rotation, int axis) {
            org.joml.Vector3f unit = rotation.transformDirection(new org.joml.Vector3f(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0));
            return 1.0F / Math.max(Math.max(Math.abs(unit.x), Math.abs(unit.y)), Math.abs(unit.z));
        }
    }

    private static final class Geometry extends SimpleUnbakedGeometry<Geometry> {
        private final List<Part> parts;

        Geometry(List<Part> parts) {
            this.parts = parts;
        }

        @Override
        protected void addQuads(IGeometryBakingContext owner, IModelBuilder<?> builder, ModelBaker baker,
                                Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState) {
            // The model state's rotation is the outer transform for every part, including
            // unrotated ones.
            Matrix4f state = modelState.getRotation().getMatrix();
            org.joml.Vector3f centre = new org.joml.Vector3f(0.5F, 0.5F, 0.5F);
            for (Part part : parts) {
                ModelState transform = modelState;
                if (part.rotation() != null) {
                    // With centre c and origin o, t = R(c − o) + o − c. This makes turning about
                    // the centre and then adding t equal to turning about the origin, because R(p
                    // − c) + c + t = R(p − o) + o.
                    org.joml.Vector3f t = part.rotation().transformPosition(new org.joml.Vector3f(centre).sub(part.origin())).add(part.origin()).sub(centre);
                    // The state matrix is on the left, so the part's pivoted turn is applied first
                    // and the model state's rotation after it.
                    Matrix4f combined = new Matrix4f(state).mul(new Matrix4f().translation(t).mul(part.rotation()));
                    // The combined matrix replaces the model state for this part only; unrotated
                    // parts bake with modelState itself.
                    transform = new Turned(new Transformation(combined));
                }
                BlockElement element = part.element();
                for (Map.Entry<Direction, BlockElementFace> entry : element.faces.entrySet()) {
                    BlockElementFace face = entry.getValue();
                    // Each face's texture reference is resolved first through the owner's
                    // materials and then through the sprite getter.
                    TextureAtlasSprite sprite = spriteGetter.apply(owner.getMaterial(face.texture()));
                    // Null is passed as the element-rotation argument, because any rotation the
                    // part has is already in transform.
                    BakedQuad quad = FACE_BAKERY.bakeQuad(element.from, element.to, face, sprite, entry.getKey(),
                            transform, null, element.shade);
                    // Only unrotated parts keep their cull face, turned by the model state's
                    // rotation. A rotated face need not lie on the side it names, so it is drawn
                    // regardless of neighbours.
                    if (part.rotation() == null && face.cullForDirection() != null) {
                        builder.addCulledFace(Direction.rotate(state, face.cullForDirection()), quad);
                    } else {
                        builder.addUnculledFace(quad);
                    }
                }
            }
        }
    }

    /// Wraps an arbitrary model rotation so the face baking bakes UVs and orientation
    /// against the combined matrix.
    private record Turned(Transformation rotation) implements ModelState {
        @Override
        public Transformation getRotation() {
            return rotation;
        }

        @Override
        public boolean isUvLocked() {
            // UV lock is off, so textures turn with the faces rather than staying aligned to world
            // axes.
            return false;
        }

        @Override
        public boolean mayApplyArbitraryRotation() {
            // Reports that the rotation may be at any angle, which the combined matrix usually is.
            return true;
        }
    }
}
