// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;

/** How a test runs: its environment, the structure it stands in, its tick budget and setup wait. */
public record TestData<E>(E environment, Identifier structure, int maxTicks, int setupTicks, boolean required) {
}
