package com.galtaria.hextale.item;

import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.network.OpenStickerPayload;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.rune.Essence;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** A sticker that can carry an Essence as a data component. Using it
 *  tells the client to open the sticker screen for that hand. */
public class EssenceStickerItem extends Item {
    public EssenceStickerItem(Properties properties) {
        super(properties);
    }

    /** The Essence this sticker belongs to, or null while it's blank. */
    @Nullable
    public static Essence essence(ItemStack stack) {
        return stack.get(ModDataComponents.STICKER.get());
    }

    /** A stack of the given item bearing the Essence, or blank if null. */
    public static ItemStack of(Item item, @Nullable Essence essence) {
        ItemStack stack = new ItemStack(item);
        // A null essence leaves the component absent rather than storing anything, so essence()
        // reports the stack as blank.
        if (essence != null) {
            stack.set(ModDataComponents.STICKER.get(), essence);
        }
        return stack;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the server sends the open-screen payload. Both sides return SUCCESS, so the use
        // isn't passed on.
        if (player instanceof ServerPlayer serverPlayer) {
            ModNetwork.sendToPlayer(serverPlayer, new OpenStickerPayload(hand));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without a player there is no one to open the screen for, so the click passes.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // Using it on a block behaves the same as using it in the air
        return use(context.getLevel(), player, context.getHand());
    }

    @Override
    public Component getName(ItemStack stack) {
        Essence essence = essence(stack);
        if (essence == null) {
            return super.getName(stack);
        }
        return Component.translatable("item.hextale.essence_sticker.of", Component.translatable(essence.translationKey()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltipAdder, TooltipFlag flag) {
        // A blank sticker gets the blank line. One bearing an Essence gets the hint instead.
        tooltipAdder.accept(Component.translatable(essence(stack) == null
                ? "item.hextale.essence_sticker.blank"
                : "item.hextale.essence_sticker.hint")
            .withStyle(ChatFormatting.DARK_GRAY));
    }
}
