// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.model;

import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** A baked model posed from a render state of type {@code S}. */
public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
    }

    public final ModelPart root() {
        return root;
    }
}
