/*
 * Adds rune effects to a pickaxe item. damageItem first lets the tempering rune cancel single
 * points of damage, then passes what remains to ToolEffects.mend along with the mending strength.
 * use fires the stack's power rune. Rune strengths come from PickaxeRunes.of on the stack, and the
 * tooltip is built by HextechToolItem.listRunes.
 */
package com.galtaria.hextale.runework;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A pickaxe of the Hextech line. Tempering can spare durability loss, mending restores it, and a power rune
 * is triggered on use.
 */
public class HextechPickaxeItem extends Item {
	private final HextechPickaxe kind;

	public HextechPickaxeItem(HextechPickaxe kind, Properties properties) {
		super(properties);
		this.kind = kind;
	}

	public HextechPickaxe kind() {
		return kind;
	}

	/** True for every pickaxe of the line. */
	public static boolean is(ItemStack stack) {
		return stack.getItem() instanceof HextechPickaxeItem;
	}

	public <T extends LivingEntity> int damageItem(ItemStack stack, int damage, @Nullable T owner, Consumer<ItemStack> onBreak) {
		// With no owner, or on the client, damage passes through unchanged and no random rolls are
		// made.
		if (owner == null || owner.level().isClientSide()) {
			return damage;
		}
		PickaxeRunes runes = PickaxeRunes.of(stack);
		int effective = damage;
		int tempering = runes.strength(PickaxeRune.TEMPERING);
		if (tempering > 0) {
			float chance = PickaxeEffects.temperChance(tempering);
			// Each damage point is rolled on its own, so effective ends between 0 and damage. With
			// damage 3 and a chance of 0.25, about 0.75 points are spared on average.
			for (int i = 0; i < damage; i++) {
				if (owner.getRandom().nextFloat() < chance) {
					effective--;
				}
			}
		}
		// The reduced count goes to mend, and mend's result is what this method returns.
		return ToolEffects.mend(stack, effective, owner, runes.strength(PickaxeRune.MENDING));
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		PickaxeRune ability = PickaxeEffects.power(stack);
		if (hand == InteractionHand.MAIN_HAND && ability != null) {
			// Checked before the client/server split, so a use during cooldown fails on both sides
			// alike.
			if (player.getCooldowns().isOnCooldown(stack)) {
				return InteractionResult.FAIL;
			}
			if (level instanceof ServerLevel server) {
				// Only the server runs the effect; its boolean result chooses between success and
				// failure.
				return PickaxeEffects.use(server, player, stack, ability)
						? InteractionResult.SUCCESS_SERVER
						: InteractionResult.FAIL;
			}
			// Client side of a ready use: claim it, so the animation agrees with the server.
			return InteractionResult.SUCCESS;
		}
		// Off-hand use, or a stack with no power rune, falls back to the default item behaviour.
		return super.use(level, player, hand);
	}

	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
			Consumer<Component> tooltip, TooltipFlag flag) {
		HextechToolItem.listRunes(PickaxeRunes.of(stack), tooltip);
	}
}
