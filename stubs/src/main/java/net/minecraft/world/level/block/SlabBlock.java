// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A half block. Its halves and shapes are not modelled here. */
public class SlabBlock extends Block {

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
