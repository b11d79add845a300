package com.galtaria.hextale.item;

import com.galtaria.hextale.block.HexWorkbenchBlockEntity;
import com.galtaria.hextale.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Settled hextech: the dust, the crystal and the gemstone. Unlike unstable hextech these are
 * calm, so they neither burst from a fall nor throw; the crystal and the gemstone charge a hex
 * workbench, and the dust awakens work blocks.
 */
public class HextechGemstoneItem extends Item {
    public HextechGemstoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltipAdder, TooltipFlag flag) {
        int charge = HexWorkbenchBlockEntity.chargeOf(stack);
        // The charge line shows what one item is worth to the workbench, e.g. 30 for a gemstone.
        if (charge > 0) {
            tooltipAdder.accept(Component.translatable("item.hextale.hextech.charge", charge)
                    .withStyle(ChatFormatting.DARK_AQUA));
        } else if (stack.is(ModItems.HEXTECH_DUST.get())) {
            tooltipAdder.accept(Component.translatable("item.hextale.hextech_dust.tooltip")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
