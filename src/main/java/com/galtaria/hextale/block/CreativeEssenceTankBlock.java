package com.galtaria.hextale.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** The creative variant of the essence tank block. */
public class CreativeEssenceTankBlock extends EssenceTankBlock {

    /**
     * Nothing is overridden here; construction is passed straight to the essence tank.
     */
    public CreativeEssenceTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
