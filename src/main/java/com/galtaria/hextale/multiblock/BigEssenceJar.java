package com.galtaria.hextale.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Big Essence Jar: a 3x4x3 glass shell around a two-tall hollow core, capped with
 * a layer of wooden slabs.
 */
public final class BigEssenceJar extends Multiblock {

    /** Shape of the slab layer; shell cells keep the default full cube. */
    private static final VoxelShape LID = slab(12);

    BigEssenceJar() {
        // Layers run bottom to top, so the controller 'C' sits in the middle of the bottom layer,
        // the hollow core is the two '.' cells above it, and the slabs are at y = 3. 'C' uses the
        // same glass key as the shell, so the symbol only marks the position.
        super("big_essence_jar", MultiblockPattern.builder()
                .layer("GGG", "GCG", "GGG")
                .layer("GGG", "G.G", "GGG")
                .layer("GGG", "G.G", "GGG")
                .layer("SSS", "SSS", "SSS")
                .where('G', glass())
                .where('C', glass())
                .where('S', MultiblockPattern.Key.tag(
                        net.minecraft.tags.BlockTags.WOODEN_SLABS,
                        net.minecraft.tags.ItemTags.WOODEN_SLABS))
                .controller('C')
                .build());
    }

    /** Accepts anything tagged as glass; shows vanilla glass in previews. */
    private static MultiblockPattern.Key glass() {
        // Any glass-tagged block matches, but previews and material lists show only vanilla glass.
        return new MultiblockPattern.Key(
                state -> state.is(net.neoforged.neoforge.common.Tags.Blocks.GLASS_BLOCKS),
                () -> java.util.List.of(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.GLASS)));
    }

    @Override
    public com.galtaria.hextale.research.ResearchTopic topic() {
        return com.galtaria.hextale.research.ResearchTopics.BIG_ESSENCE_JAR;
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState controller() {
        return com.galtaria.hextale.registry.ModBlocks.BIG_ESSENCE_JAR.get().defaultBlockState();
    }

    /** Cells in the slab layer, three above the controller, get the lid shape. */
    @Override
    public net.minecraft.world.phys.shapes.VoxelShape partShape(BlockPos offset) {
        // The offset is unrotated and measured from the controller at y = 0. Rotation only turns
        // about the vertical axis, so y >= 3 is always the slab layer.
        return offset.getY() >= 3 ? LID : net.minecraft.world.phys.shapes.Shapes.block();
    }

    @Override
    public void onFormed(net.minecraft.server.level.ServerPlayer player, BlockPos controller) {
        com.galtaria.hextale.quest.Quests.fire(player, "big_essence_jar_formed");
    }
}
