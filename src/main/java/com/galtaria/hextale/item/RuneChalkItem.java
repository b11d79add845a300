package com.galtaria.hextale.item;

import com.galtaria.hextale.registry.ModBlocks;
import com.galtaria.hextale.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Rune chalk. Used on a floor it draws a chalk mark there, which quickens the rituals of an altar
 * close by; each mark wears the stick down by one of its uses.
 */
public class RuneChalkItem extends Item {
    public RuneChalkItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Chalk needs a hand to draw with.
        if (player == null) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        // A click on something the mark may replace (grass, another mark) draws right there;
        // otherwise the mark goes on top of the clicked block.
        BlockPos at = level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.above();
        BlockState mark = ModBlocks.CHALK_MARK.get().defaultBlockState();
        if (level.getBlockState(at).is(ModBlocks.CHALK_MARK.get()) || !level.getBlockState(at).canBeReplaced()
                || !mark.canSurvive(level, at)) {
            return InteractionResult.FAIL;
        }
        // Only the server draws and wears the chalk; the client claims the click.
        if (!level.isClientSide()) {
            level.setBlockAndUpdate(at, mark);
            level.playSound(null, at, ModSounds.BRUSH_STROKE.get(), SoundSource.BLOCKS, 0.8f, 1.3f);
            context.getItemInHand().hurtAndBreak(1, player,
                    context.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.SUCCESS;
    }
}
