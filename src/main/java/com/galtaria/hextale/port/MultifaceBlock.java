/*
 * Gives a multiface block a codec built from its properties constructor, and a spreader bound to
 * the block itself that growth code can get through getSpreader().
 */
package com.galtaria.hextale.port;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.MultifaceSpreader;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Multiface block with a default spreader for itself. */
public class MultifaceBlock extends net.minecraft.world.level.block.MultifaceBlock {
    /**
     * Decodes through the one-argument constructor, so it always yields this class.
     */
    private static final com.mojang.serialization.MapCodec<MultifaceBlock> CODEC = simpleCodec(MultifaceBlock::new);
    /**
     * Created per instance during construction, with this block as its target.
     */
    private final MultifaceSpreader spreader = new MultifaceSpreader(this);

    public MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends MultifaceBlock> codec() {
        return CODEC;
    }

    public MultifaceSpreader getSpreader() {
        return this.spreader;
    }
}
