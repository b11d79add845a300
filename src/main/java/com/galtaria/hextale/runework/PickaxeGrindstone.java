package com.galtaria.hextale.runework;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.GrindstoneEvent;

/** Grinding a lone runed hand tool strips all of its runes, without experience. */
@EventBusSubscriber(modid = "hextale")
public final class PickaxeGrindstone {
	private PickaxeGrindstone() {
	}

	@SubscribeEvent
	public static void onPlace(GrindstoneEvent.OnPlaceItem event) {
		ItemStack top = event.getTopItem();
		ItemStack bottom = event.getBottomItem();
		// Only handled when exactly one slot is filled.
		ItemStack chisel = top.isEmpty() ? bottom : (bottom.isEmpty() ? top : ItemStack.EMPTY);
		RuneHolder holder = RuneHolder.of(chisel);
		if (holder == null || !holder.handTool() || PickaxeRunes.of(chisel).isEmpty()) {
			return;
		}
		// The input stack is not modified. Setting EMPTY removes the component rather than storing
		// an empty list.
		ItemStack output = chisel.copy();
		PickaxeRunes.set(output, PickaxeRunes.EMPTY);
		event.setOutput(output);
		// No experience is granted for stripping runes.
		event.setXp(0);
	}
}
