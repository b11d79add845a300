// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;

/** An unbaked part: its boxes, its offset from the parent, and its named children. */
public final class PartDefinition {
    private final List<ModelPart.Box> boxes;
    private final float x;
    private final float y;
    private final float z;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<ModelPart.Box> boxes, float x, float y, float z) {
        this.boxes = boxes;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Adds (or replaces) a child at the offset with one box from ({@code fromX, fromY, fromZ})
     * of the given size, grown by the deformation; a size of zero gives a part without boxes.
     */
    public PartDefinition addOrReplaceChild(String name, float x, float y, float z, float fromX, float fromY, float fromZ,
            float width, float height, float depth, CubeDeformation deformation) {
        List<ModelPart.Box> boxes = new ArrayList<>();
        if (width > 0 && height > 0 && depth > 0) {
            float g = deformation.grow();
            boxes.add(new ModelPart.Box(fromX - g, fromY - g, fromZ - g,
                    fromX + width + g, fromY + height + g, fromZ + depth + g));
        }
        PartDefinition child = new PartDefinition(boxes, x, y, z);
        children.put(name, child);
        return child;
    }

    ModelPart bake() {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake()));
        ModelPart part = new ModelPart(List.copyOf(boxes), baked);
        part.x = x;
        part.y = y;
        part.z = z;
        return part;
    }
}
