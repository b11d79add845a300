// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.UseCooldown;

/**
 * A player's item cooldowns, counted in its own ticks. Items share a cooldown when their
 * {@code USE_COOLDOWN} names the same group; otherwise the group is the item's id.
 */
public class ItemCooldowns {
    private final Map<Identifier, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = endTicks.get(getCooldownGroup(stack));
        return end != null && end > tickCount;
    }

    public void addCooldown(ItemStack stack, int ticks) {
        addCooldown(getCooldownGroup(stack), ticks);
    }

    public void addCooldown(Identifier group, int ticks) {
        endTicks.put(group, tickCount + ticks);
    }

    public Identifier getCooldownGroup(ItemStack stack) {
        UseCooldown cooldown = stack.get(DataComponents.USE_COOLDOWN);
        return cooldown != null && cooldown.cooldownGroup().isPresent() ? cooldown.cooldownGroup().get()
                : BuiltInRegistries.ITEM.getKey(stack.getItem());
    }
}
