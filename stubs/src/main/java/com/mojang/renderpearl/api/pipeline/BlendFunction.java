// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package com.mojang.renderpearl.api.pipeline;

/** How a pipeline blends its colour output. */
public record BlendFunction(String name) {
    public static final BlendFunction LIGHTNING = new BlendFunction("lightning");
}
