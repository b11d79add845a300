package com.galtaria.hextale.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * The researcher's trousers as worn: the humanoid armour mesh, its inner layer, grown half a pixel
 * over the legs like leggings, so the robe's hem sits over them.
 */
public final class ResearcherTrousersLayer {
    private ResearcherTrousersLayer() {}

    /** The mesh maps onto the 64x32 texture shared by every piece. */
    public static LayerDefinition createLayer() {
        return LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 32);
    }
}
