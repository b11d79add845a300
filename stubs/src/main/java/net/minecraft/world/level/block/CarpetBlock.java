// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A thin covering laid on the block below. */
public class CarpetBlock extends Block {

    public CarpetBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
