// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** A humanoid: head, body, two arms and two legs. */
public class HumanoidModel<S extends HumanoidRenderState> extends Model<S> {
    public final ModelPart body;

    public HumanoidModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
        this.body = root.getChild("body");
    }

    /**
     * The humanoid mesh, in model pixels with y pointing down: an 8-pixel head on a 12-pixel
     * body, 4-pixel-wide arms and legs; every box grown by the deformation, the whole figure
     * lowered by {@code yOffset}.
     */
    public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", 0, yOffset, 0, -4, -8, -4, 8, 8, 8, deformation);
        root.addOrReplaceChild("body", 0, yOffset, 0, -4, 0, -2, 8, 12, 4, deformation);
        root.addOrReplaceChild("right_arm", -5, 2 + yOffset, 0, -3, -2, -2, 4, 12, 4, deformation);
        root.addOrReplaceChild("left_arm", 5, 2 + yOffset, 0, -1, -2, -2, 4, 12, 4, deformation);
        root.addOrReplaceChild("right_leg", -1.9F, 12 + yOffset, 0, -2, 0, -2, 4, 12, 4, deformation);
        root.addOrReplaceChild("left_leg", 1.9F, 12 + yOffset, 0, -2, 0, -2, 4, 12, 4, deformation);
        return mesh;
    }
}
