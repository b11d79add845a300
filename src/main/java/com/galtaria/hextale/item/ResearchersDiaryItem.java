/*
 * A diary whose owner is stored in a DIARY_OWNER data component; owner reads that component and
 * sign writes it only while it is empty. canResearchWith lets anyone use an unsigned diary but
 * only the owner use a signed one, and the name and tooltip change once the diary is signed. On
 * the server, use first signs a blank diary to the user, then rejects anyone who is not the owner.
 * Otherwise it sends the user an OpenDiaryPayload carrying the owner's name.
 */
package com.galtaria.hextale.item;

import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.network.OpenDiaryPayload;
import com.galtaria.hextale.registry.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A researcher's diary.
 *
 * <p>The first player to use it signs it, and from then on only that player
 * can open it.
 */
public class ResearchersDiaryItem extends Item {

    public ResearchersDiaryItem(Item.Properties properties) {
        super(properties);
    }

    @Nullable
    public static DiaryOwner owner(ItemStack stack) {
        return stack.get(ModDataComponents.DIARY_OWNER.get());
    }

    /**
     * Unsigned diaries serve anyone; signed ones serve only their owner.
     */
    public static boolean canResearchWith(ItemStack diary, Player player) {
        DiaryOwner owner = owner(diary);
        return owner == null || owner.is(player);
    }

    /**
     * Binds a blank diary to {@code player}. Returns false, changing nothing,
     * if the diary is already signed.
     */
    public static boolean sign(ItemStack diary, ServerPlayer player) {
        // This check makes signing first-come: a later call leaves the first owner in place and
        // reports false.
        if (owner(diary) != null) {
            return false;
        }
        diary.set(ModDataComponents.DIARY_OWNER.get(), DiaryOwner.of(player));
        return true;
    }

    @Override
    public Component getName(ItemStack stack) {
        DiaryOwner owner = owner(stack);
        // A signed diary's name uses the owner's name as the argument of the owned key; an
        // unsigned one keeps the default name.
        return owner == null
                ? super.getName(stack)
                : Component.translatable("item.hextale.researchers_diary.owned", owner.name());
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        DiaryOwner owner = owner(stack);
        // Always exactly two lines: the gray signed or unsigned status, then the dark-gray read
        // hint.
        tooltip.accept((owner == null
                ? Component.translatable("item.hextale.researchers_diary.unsigned")
                : Component.translatable("item.hextale.researchers_diary.signed", owner.name()))
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.hextale.researchers_diary.read").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success at once; signing and the owner check run only on the server.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        // Signing runs before the owner check, so the first server use of a blank diary binds it
        // to the user, who then passes the check below; the sound plays only on that signing.
        if (sign(stack, serverPlayer)) {
            level.playSound(null, player.blockPosition(),
                    SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.PLAYERS, 0.8F, 1.2F);
        }

        DiaryOwner owner = owner(stack);
        // A user who is not the owner gets an overlay naming the owner and FAIL, and the diary is
        // left unchanged.
        if (owner != null && !owner.is(player)) {
            serverPlayer.sendOverlayMessage(
                    Component.translatable("item.hextale.researchers_diary.foreign", owner.name()));
            return InteractionResult.FAIL;
        }

        // The payload carries the owner's name, falling back to the user's profile name if the
        // diary still reads as unsigned.
        ModNetwork.sendToPlayer(serverPlayer,
                new OpenDiaryPayload(owner == null ? player.getGameProfile().name() : owner.name()));
        return InteractionResult.SUCCESS;
    }
}
