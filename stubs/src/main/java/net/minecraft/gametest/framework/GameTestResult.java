// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;

/** How one test ended: passed or not, why not, and after how many ticks. */
public record GameTestResult(Identifier id, boolean passed, String message, long ticks) {
    @Override
    public String toString() {
        return (passed ? "PASS " : "FAIL ") + id + " (" + ticks + " ticks)" + (passed ? "" : ": " + message);
    }
}
