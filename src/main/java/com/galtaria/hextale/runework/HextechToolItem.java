/*
 * Applies a tool's mending rune as the tool takes damage, and lists its runes in the tooltip.
 * damageItem reads the RuneHolder, finds the tool kind, takes the MENDING strength for that kind,
 * and passes it to ToolEffects.mend. listRunes is shared with HextechPickaxeItem.
 */
package com.galtaria.hextale.runework;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jspecify.annotations.Nullable;

/**
 * A Hextech tool that holds runes; its mending rune restores durability as it is damaged.
 */
public class HextechToolItem extends Item {
	public HextechToolItem(Properties properties) {
		super(properties);
	}

	public <T extends LivingEntity> int damageItem(ItemStack stack, int damage, @Nullable T owner, Consumer<ItemStack> onBreak) {
		RuneHolder runes = RuneHolder.of(stack);
		// A stack with no holder, or damage without an owner, returns the damage unchanged.
		if (runes == null || owner == null) {
			return damage;
		}
		ToolRune.Tool prefix = ToolEffects.tool(runes);
		// When no tool kind is found, the mending strength is 0 and mend still runs.
		int mending = prefix == null ? 0 : ToolEffects.strength(stack, prefix, ToolRune.MENDING);
		return ToolEffects.mend(stack, damage, owner, mending);
	}

	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
			Consumer<Component> tooltip, TooltipFlag flag) {
		// Reads the stack through PickaxeRunes, the same view the pickaxe uses.
		listRunes(PickaxeRunes.of(stack), tooltip);
	}

	/** Lists each rune with its stars, then the number of used slots. */
	static void listRunes(PickaxeRunes runes, Consumer<Component> tooltip) {
		// Each entry shows its stars in gold, then the rest up to three in dark gray, so 2 stars
		// give ★★ followed by ★.
		for (PickaxeRunes.Entry entry : runes.entries()) {
			tooltip.accept(Component.translatable(entry.rune().translationKey())
					.withColor(entry.rune().color())
					.append(Component.literal(" " + "★".repeat(entry.stars())).withStyle(ChatFormatting.GOLD))
					.append(Component.literal("★".repeat(3 - entry.stars())).withStyle(net.minecraft.ChatFormatting.DARK_GRAY)));
		}
		// The slot line passes the used count and a fixed total of 4.
		tooltip.accept(Component.translatable("item.hextale.hextech_pickaxe.slots", runes.count(), 4)
				.withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
	}
}
