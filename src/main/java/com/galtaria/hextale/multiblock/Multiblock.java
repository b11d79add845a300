package com.galtaria.hextale.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * A structure that forms when its pattern is activated: its blocks are swapped for
 * a controller and part cells that relay interactions to it.
 */
public abstract class Multiblock {

    private final String id;
    private final MultiblockPattern pattern;

    /**
     * Kinds are built with their pattern at construction, so a bad pattern throws here.
     */
    protected Multiblock(String id, MultiblockPattern pattern) {
        this.id = id;
        this.pattern = pattern;
    }

    /** Stable key; translation lang reads {@code multiblock.hextale.<id>...}. */
    public String id() {
        return id;
    }

    public MultiblockPattern pattern() {
        return pattern;
    }

    /** Whether the stack activates the pattern; hextech dust by default. */
    public boolean activatedBy(net.minecraft.world.item.ItemStack stack) {
        // Keep this in step with activators(), which is all that previews show.
        return stack.is(com.galtaria.hextale.registry.ModItems.HEXTECH_DUST.get());
    }

    /** The items shown as activators. */
    public java.util.List<net.minecraft.world.item.ItemStack> activators() {
        return java.util.List.of(
                new net.minecraft.world.item.ItemStack(com.galtaria.hextale.registry.ModItems.HEXTECH_DUST.get()));
    }

    /** The block state the controller cell becomes. */
    public abstract net.minecraft.world.level.block.state.BlockState controller();

    /** The controller for a given placement; facing-bearing kinds override to point out. */
    public net.minecraft.world.level.block.state.BlockState controller(MultiblockPattern.Placement placement) {
        // Ignores the placement; this is enough for kinds whose controller has no facing.
        return controller();
    }

    /** Whether the parts expose the controller's container. */
    public boolean sharesItems() {
        return false;
    }

    /** The shape of a part cell by its unrotated offset from the controller; full cube by default. */
    public net.minecraft.world.phys.shapes.VoxelShape partShape(BlockPos offset) {
        // The returned shape is used as-is and is not rotated with the placement. Only shapes that
        // look the same under every quarter turn will line up in every orientation.
        return net.minecraft.world.phys.shapes.Shapes.block();
    }

    public net.minecraft.network.chat.Component formedMessage() {
        // For example, the id "hex_foundry" reads the key multiblock.hextale.hex_foundry.formed.
        return net.minecraft.network.chat.Component.translatable("multiblock.hextale." + id + ".formed");
    }

    /** The research topic tied to this kind, or null. */
    public com.galtaria.hextale.research.@org.jspecify.annotations.Nullable ResearchTopic topic() {
        // Null means this kind has no research topic.
        return null;
    }

    /**
     * Effects played as the structure forms.  Default: glints over each cell and a
     * chime at the controller; kinds override for identity.
     */
    public void showForming(ServerLevel level, java.util.List<BlockPos> cells, BlockPos controller) {
        // Each cell gets two particles around its centre, hence the +0.5 on every axis.
        for (BlockPos at : cells) {
            level.sendParticles(com.galtaria.hextale.registry.ModParticles.glint(0xCFF3FF),
                    at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 2, 0.3, 0.3, 0.3, 0.01);
        }
        // A null player lets everyone nearby hear the chime, the player who formed it included.
        level.playSound(null, controller,
                com.galtaria.hextale.registry.ModSounds.RUNE_FUSED.get(), SoundSource.BLOCKS, 0.7F, 1.0F);
    }

    /** The sound used when the structure breaks. */
    public SoundEvent breakSound() {
        return SoundEvents.GLASS_BREAK;
    }

    /** Called for the player who formed the structure. */
    public void onFormed(net.minecraft.server.level.ServerPlayer player, BlockPos controller) {
    }

    /** A bottom-aligned slab shape; height in pixels. */
    protected static net.minecraft.world.phys.shapes.VoxelShape slab(double height) {
        // Block.box works in sixteenths of a block, so slab(12) is 0.75 of a block tall.
        return net.minecraft.world.level.block.Block.box(0, 0, 0, 16, height, 16);
    }
}
