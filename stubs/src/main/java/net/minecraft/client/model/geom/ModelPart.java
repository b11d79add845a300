// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** A baked model part: its boxes (in model pixels), its offset from the parent, and its children. */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    private final List<Box> boxes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Box> boxes, Map<String, ModelPart> children) {
        this.boxes = boxes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Moves the pose to this part's origin (pixels are sixteenths of a block). */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
    }

    /** The corners of every box of this part and its children, transformed by the pose. */
    public void getExtentsForGui(PoseStack poseStack, Consumer<Vector3fc> output) {
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (Box box : boxes) {
            for (int corner = 0; corner < 8; corner++) {
                Vector3f point = new Vector3f(
                        ((corner & 1) == 0 ? box.minX() : box.maxX()) / 16.0F,
                        ((corner & 2) == 0 ? box.minY() : box.maxY()) / 16.0F,
                        ((corner & 4) == 0 ? box.minZ() : box.maxZ()) / 16.0F);
                output.accept(poseStack.last().pose().transformPosition(point));
            }
        }
        for (ModelPart child : children.values()) child.getExtentsForGui(poseStack, output);
        poseStack.popPose();
    }

    /** One box, in model pixels. */
    public record Box(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
    }
}
