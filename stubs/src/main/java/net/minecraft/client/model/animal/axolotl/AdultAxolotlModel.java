// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.model.animal.axolotl;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AxolotlRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** The grown axolotl's model. */
public class AdultAxolotlModel extends Model<AxolotlRenderState> {
    public AdultAxolotlModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }
}
