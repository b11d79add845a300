// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;

/** One baked part of a block model: its quads. */
public record BlockStateModelPart(Identifier model, List<BakedQuad> quads) {
}
