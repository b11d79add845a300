package com.galtaria.hextale.multiblock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The Hex Foundry: a 3x3x3 fire-brick shell around one hollow cell, with iron bars
 * in the middle of the top layer and an unformed Hex Foundry block in the middle of
 * the front wall as its controller.
 */
public final class HexFoundry extends Multiblock {

    /** The front in pattern space; the controller faces this way, rotated with the placement. */
    public static final net.minecraft.core.Direction FRONT = net.minecraft.core.Direction.SOUTH;

    HexFoundry() {
        // The controller 'H' is at x = 1, y = 1, z = 2, the last row of the middle layer. That row
        // is the +z face, which matches FRONT = SOUTH.
        super("hex_foundry", MultiblockPattern.builder()
                .layer("BBB", "BBB", "BBB")
                .layer("BBB", "B.B", "BHB")
                .layer("BBB", "BGB", "BBB")
                .where('B', MultiblockPattern.Key.block(com.galtaria.hextale.registry.ModBlocks.FIRE_BRICKS))
                .where('G', new MultiblockPattern.Key(
                        state -> state.is(net.minecraft.world.level.block.Blocks.IRON_BARS),
                        () -> java.util.List.of(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_BARS))))
                .where('H', new MultiblockPattern.Key(
                        state -> state.is(com.galtaria.hextale.registry.ModBlocks.HEX_FOUNDRY.get())
                                && !state.getValue(com.galtaria.hextale.block.HexFoundryBlock.FORMED),
                        () -> java.util.List.of(new net.minecraft.world.item.ItemStack(com.galtaria.hextale.registry.ModBlocks.HEX_FOUNDRY.get()))))
                .controller('H')
                .build());
    }

    /**
     * Only an unformed foundry can anchor or match.
     */
    @Override
    public com.galtaria.hextale.research.ResearchTopic topic() {
        return com.galtaria.hextale.research.ResearchTopics.HEX_FOUNDRY;
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState controller() {
        // FORMED is true here, and the 'H' key rejects that state, so a formed controller never
        // matches the pattern a second time.
        return com.galtaria.hextale.registry.ModBlocks.HEX_FOUNDRY.get()
                .defaultBlockState()
                .setValue(com.galtaria.hextale.block.HexFoundryBlock.FORMED, true);
    }

    /** Faces the pattern's front, rotated with the placement. */
    @Override
    public net.minecraft.world.level.block.state.BlockState controller(MultiblockPattern.Placement placement) {
        // The facing turns with the placement. For example, CLOCKWISE_90 turns SOUTH into WEST,
        // which is the same turn that carries the controller's pattern offset from +z to -x.
        return controller().setValue(com.galtaria.hextale.block.HexFoundryBlock.FACING, placement.rotation().rotate(FRONT));
    }

    @Override
    public boolean sharesItems() {
        // With this set, hoppers and other item handlers can reach the controller's container
        // through any part cell.
        return true;
    }

    /** Smoke and flame at each cell, then a fiery whoosh at the controller. */
    @Override
    public void showForming(ServerLevel level, List<BlockPos> cells, BlockPos controller) {
        for (BlockPos at : cells) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 2, 0.35, 0.35, 0.35, 0.01);
            level.sendParticles(ParticleTypes.FLAME,
                    at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 1, 0.4, 0.4, 0.4, 0.01);
        }
        // A null player sends the sound to every nearby listener, including the player who formed
        // the structure.
        level.playSound(null, controller, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.9F, 0.7F);
        level.playSound(null, controller, SoundEvents.BLAZE_SHOOT, SoundSource.BLOCKS, 0.4F, 0.5F);
    }

    @Override
    public SoundEvent breakSound() {
        return SoundEvents.MUD_BRICKS_BREAK;
    }

    @Override
    public void onFormed(net.minecraft.server.level.ServerPlayer player, BlockPos controller) {
        com.galtaria.hextale.quest.Quests.fire(player, "hex_foundry_lit");
    }
}
