// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.util;

/** Whether an action is also predicted on the client, or done by the server alone. */
public enum Prediction {
    SERVER_ONLY
}
