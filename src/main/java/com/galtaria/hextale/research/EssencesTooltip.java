package com.galtaria.hextale.research;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

/**
 * Tooltip component carrying an item's essences.
 */
public record EssencesTooltip(ItemEssences essences) implements TooltipComponent {}
