// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package com.mojang.renderpearl.api.pipeline;

/** A pipeline's depth test and whether it writes depth. */
public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
