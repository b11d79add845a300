// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.stats;

/** One counted statistic: a kind of stat for one value (blocks mined of one block, say). */
public record Stat<T>(StatType<T> type, T value) {
}
