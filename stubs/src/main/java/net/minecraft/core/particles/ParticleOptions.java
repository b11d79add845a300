// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core.particles;

/** One particle to show: its type plus the type's parameters. */
public interface ParticleOptions {
}
