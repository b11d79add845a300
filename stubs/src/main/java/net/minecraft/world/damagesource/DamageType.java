// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.damagesource;

/** A kind of damage: its death-message id and the hunger it costs. */
public record DamageType(String msgId, float exhaustion) {
}
