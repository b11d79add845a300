// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Grass on dirt. */
public class GrassBlock extends Block {

    public GrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
