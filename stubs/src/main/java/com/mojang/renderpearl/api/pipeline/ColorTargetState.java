// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package com.mojang.renderpearl.api.pipeline;

/** A pipeline's colour output: its blending. */
public record ColorTargetState(BlendFunction blend) {
}
