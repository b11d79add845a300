// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.stats;

import net.minecraft.world.level.block.Block;

/** The statistic kinds the mod counts. */
public final class Stats {
    public static final StatType<Block> BLOCK_MINED = new StatType<>();

    private Stats() {
    }
}
