/*
 * Adds tooltip lines only for stacks that RuneHolder recognizes, and reads the seated runes
 * through that holder.
 */
package com.galtaria.hextale.runework;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Clothing whose tooltip lists each seated rune with its stars, followed by
 * the used and total slot counts.
 */
public class ResearcherClothesItem extends Item {
	public ResearcherClothesItem(Properties properties) {
		super(properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
		RuneHolder holder = RuneHolder.of(stack);
		// When RuneHolder.of finds no holder, nothing is added to the tooltip.
		if (holder == null) {
			return;
		}
		PickaxeRunes runes = holder.runes(stack);
		for (PickaxeRunes.Entry entry : runes.entries()) {
			// Filled stars come first in gold, then the empty ones in dark grey, out of 3: 2 stars
			// gives " ★★" and "★". The save codec's 1..3 range keeps the repeat count
			// non-negative.
			tooltip.accept(Component.translatable(entry.rune().translationKey())
				.withColor(entry.rune().color())
				.append(Component.literal(" " + "★".repeat(entry.stars())).withStyle(ChatFormatting.GOLD))
				.append(Component.literal("★".repeat(3 - entry.stars())).withStyle(ChatFormatting.DARK_GRAY)));
		}
		// The translation gets the used count and the holder's slot total as its two arguments.
		tooltip.accept(Component.translatable("item.hextale.hextech_pickaxe.slots", runes.count(), holder.slots())
			.withStyle(ChatFormatting.DARK_GRAY));
	}
}
