/*
 * One item class serves both the teaching scroll and the forgetting scroll, chosen by the teaches
 * flag passed to the constructor. On the server, use calls Research to learn or forget everything
 * for that player, then shows an overlay message and plays a sound. The message text, its colour
 * and the sound's pitch all follow the flag. Both sides put a 20-tick cooldown on the held scroll.
 */
package com.galtaria.hextale.item;

import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModSounds;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** Instantly learns or forgets all research for the player using it. */
public class KnowledgeScrollItem extends Item {
    /**
     * Fixed for each registered item: true teaches, false erases. It also decides whether the
     * scroll shows the glint.
     */
    private final boolean teaches;

    public KnowledgeScrollItem(boolean teaches, Properties properties) {
        super(properties);
        this.teaches = teaches;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Research changes, the message and the sound happen only on the server; the client only
        // applies the cooldown and returns SUCCESS.
        if (player instanceof ServerPlayer serverPlayer) {
            if (teaches) {
                Research.learnEverything(serverPlayer);
            } else {
                Research.forgetEverything(serverPlayer);
            }
            serverPlayer.sendOverlayMessage(Component.translatable(
                    teaches ? "item.hextale.scroll_of_omniscience.used" : "item.hextale.scroll_of_oblivion.used")
                .withStyle(teaches ? ChatFormatting.GOLD : ChatFormatting.DARK_PURPLE));
            level.playSound(null, player.blockPosition(), ModSounds.SCROLL_KNOWLEDGE.get(),
                SoundSource.PLAYERS, 0.8f, teaches ? 1.1f : 0.7f);
        }
        // Briefly stop them from chaining.
        player.getCooldowns().addCooldown(player.getItemInHand(hand), 20);
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Only the teaching scroll shows the enchantment glint.
        return teaches;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltipAdder, TooltipFlag flag) {
        // The description key is built from the item's own id, so each variant shows its own text.
        tooltipAdder.accept(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltipAdder.accept(Component.translatable("item.hextale.creative_only")
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
