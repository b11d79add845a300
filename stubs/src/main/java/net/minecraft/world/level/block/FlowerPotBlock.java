// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jspecify.annotations.Nullable;

/** A flower pot, empty or potted with a plant. Potting and unpotting are not modelled here. */
public class FlowerPotBlock extends Block {
    public FlowerPotBlock(@Nullable Supplier<FlowerPotBlock> emptyPot, Supplier<? extends Block> plant,
            BlockBehaviour.Properties properties) {
        super(properties);
    }
}
