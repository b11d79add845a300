// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.animal.axolotl.Axolotl;

/** What the axolotl renderer reads. */
public class AxolotlRenderState extends LivingEntityRenderState {
    public Axolotl.Variant variant = Axolotl.Variant.DEFAULT;
    public float inWaterFactor;
    public float onGroundFactor;
    public float playingDeadFactor;
    public float movingFactor;
    public boolean isInWater;
}
