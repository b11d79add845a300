// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.level.GameType;

/** What a player may do, set from its game mode. */
public class Abilities {
    public boolean instabuild;

    /** Creative players build instantly and spend nothing; survival players do not. */
    public void update(GameType mode) {
        instabuild = mode == GameType.CREATIVE;
    }
}
