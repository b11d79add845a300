// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

/** Standalone models read from a model file. */
public final class SimpleUnbakedStandaloneModel {
    private SimpleUnbakedStandaloneModel() {
    }

    /**
     * The model at {@code model} as one block-model part. Model files are not loaded in the
     * stand-in, so the part has no quads.
     */
    public static UnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier model) {
        return () -> new BlockStateModelPart(model, java.util.List.of());
    }
}
