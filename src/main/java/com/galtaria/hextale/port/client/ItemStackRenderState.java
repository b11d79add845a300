/*
 * Holds an item stack with its display context, level, owner and seed, and draws it with the
 * client's item renderer into the collector's buffer source. The fields are package-private and
 * set by code in this package. clear resets the stack, level and owner but keeps the display
 * context and seed; an empty stack makes submit draw nothing.
 */
package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/// Carries the raw stack and submits it through the vanilla item renderer.
public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    @Nullable Level level;
    @Nullable LivingEntity owner;
    int seed;

    public void clear() {
        stack = ItemStack.EMPTY;
        level = null;
        owner = null;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public ItemStack stack() {
        return stack;
    }

    public ItemDisplayContext displayContext() {
        return displayContext;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (stack.isEmpty()) {
            return;
        }
        // The false argument is the left-hand flag, so the item is drawn as held in the right
        // hand. The owner and level may be null.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                owner, stack, displayContext, false,
                poseStack, collector.buffers(), level,
                lightCoords, overlayCoords, seed
        );
    }
}
