// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** What is left after using the item up (a glass bottle after a drink). */
public record UseRemainder(ItemStackTemplate convertInto) {
    public static final Codec<UseRemainder> CODEC = ItemStackTemplate.CODEC.xmap(UseRemainder::new, UseRemainder::convertInto);

    /**
     * The stack after use: the remainder when the used stack is gone; otherwise the used stack, with
     * the remainder handed to the user (a player's inventory, or dropped).
     */
    public ItemStack convertIntoRemainder(ItemStack used, LivingEntity user) {
        ItemStack remainder = convertInto.create();
        if (used.isEmpty()) return remainder;
        if (user instanceof Player player && !player.hasInfiniteMaterials() && !player.getInventory().add(remainder)) {
            player.drop(remainder, false);
        }
        return used;
    }
}
