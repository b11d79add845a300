// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Nether grass on netherrack. */
public class NyliumBlock extends Block {

    public NyliumBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
