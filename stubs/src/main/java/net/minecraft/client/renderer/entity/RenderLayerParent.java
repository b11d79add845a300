// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** A renderer that layers draw on: it hands them its model. */
public interface RenderLayerParent<S extends EntityRenderState, M extends Model<? super S>> {
    M getModel();
}
