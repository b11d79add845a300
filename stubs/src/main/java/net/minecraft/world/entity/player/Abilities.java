// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.level.GameType;

/** What a player may do, set from its game mode. */
public class Abilities {
    public boolean instabuild;
    public boolean mayfly;

    /** Creative players build instantly, spend nothing and may fly; survival players do not. */
    public void update(GameType mode) {
        instabuild = mode == GameType.CREATIVE;
        mayfly = instabuild;
    }
}
