// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.model.geom.builders;

import java.util.List;

/** A model's unbaked part tree, under one root. */
public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), 0, 0, 0);

    public PartDefinition getRoot() {
        return root;
    }
}
