package com.galtaria.hextale.multiblock;

/** Implemented by the block entity at a multiblock's controller. */
public interface MultiblockCore {

    /** The multiblock this core anchors, or null when not formed. */
    @org.jspecify.annotations.Nullable Formed formed();

    void setFormed(Formed formed);

    /**
     * multiblock is a kind id that Multiblocks.byId resolves. A saved id that no longer resolves
     * leaves its parts as full cubes that share no container.
     */
    record Formed(String multiblock, MultiblockPattern.Placement placement,
                  net.minecraft.world.level.block.state.BlockState original) {

        /**
         * All three fields use fieldOf, so a saved value missing any one of them fails to decode.
         */
        public static final com.mojang.serialization.Codec<Formed> CODEC =
                com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
                        com.mojang.serialization.Codec.STRING.fieldOf("multiblock").forGetter(Formed::multiblock),
                        MultiblockPattern.Placement.CODEC.fieldOf("placement").forGetter(Formed::placement),
                        net.minecraft.world.level.block.state.BlockState.CODEC.fieldOf("original").forGetter(Formed::original)
                ).apply(instance, Formed::new));
    }
}
