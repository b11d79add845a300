package com.galtaria.hextale.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * The researcher's hood as worn: the humanoid armour mesh, its outer layer, grown a full pixel
 * over the head like a helmet.
 */
public final class ResearcherHoodLayer {
    private ResearcherHoodLayer() {}

    /** The mesh maps onto the 64x32 texture shared by every piece. */
    public static LayerDefinition createLayer() {
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32);
    }
}
