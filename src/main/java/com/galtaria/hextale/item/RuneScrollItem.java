/*
 * Rune scrolls whose rune and star count are stored in RUNE and STARS data components. of builds a
 * scroll on whatever item the caller gives, with stars clamped; stars and rune read the components
 * back, and the name and tooltip come from the rune. On the server, use compares the scroll's
 * stars with the reader's current stars from Research.of. Only a strictly higher scroll is learned
 * through Research.learn and consumed, with a message and two sounds. Otherwise use returns FAIL
 * with the known message and the scroll is kept.
 */
package com.galtaria.hextale.item;

import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.knowledge.RuneKnowledge;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.rune.ComplexRune;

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
 * A scroll holding a rune with one to three stars.
 *
 * <p>Studying it raises the reader's knowledge of the rune to the scroll's
 * stars and consumes the scroll, unless the reader already knows the rune at
 * least that well.
 */
public class RuneScrollItem extends Item {

    public RuneScrollItem(Item.Properties properties) {
        super(properties);
    }

    /** A scroll of {@code item} holding the rune, with stars clamped to 1..3. */
    public static ItemStack of(ComplexRune rune, int stars, Item item) {
        // The caller picks the item, so scrolls can be built on items other than this class.
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.RUNE.get(), rune);
        // Clamps into 1..3: for example, 0 becomes 1 and 5 becomes 3.
        stack.set(ModDataComponents.STARS.get(), Math.max(1, Math.min(3, stars)));
        return stack;
    }

    public static int stars(ItemStack stack) {
        // A stack without a STARS component reads as one star.
        return stack.getOrDefault(ModDataComponents.STARS.get(), 1);
    }

    @Nullable
    public static ComplexRune rune(ItemStack stack) {
        // Returns null when no rune is stored; the name, tooltip and use all treat that as a blank
        // scroll.
        return stack.get(ModDataComponents.RUNE.get());
    }

    @Override
    public Component getName(ItemStack stack) {
        ComplexRune rune = rune(stack);
        return rune == null
                ? super.getName(stack)
                : Component.translatable("item.hextale.rune_scroll.named",
                        Component.translatable(rune.translationKey()));
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        ComplexRune rune = rune(stack);
        // A scroll without a rune shows one gray blank line and nothing else.
        if (rune == null) {
            tooltip.accept(Component.translatable("item.hextale.rune_scroll.blank").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The formula line passes the translated action and target as arguments of one key.
        tooltip.accept(Component.translatable("rune.hextale.formula",
                Component.translatable(rune.action().translationKey()),
                Component.translatable(rune.target().translationKey()))
                .withStyle(ChatFormatting.DARK_GRAY));
        int stars = stars(stack);
        // The category is tinted with the rune colour, then gold stars for the count and dark-gray
        // stars for the rest; for example, 2 stars show two gold stars and one gray star.
        tooltip.accept(Component.translatable(rune.category().translationKey())
                .withColor(rune.color())
                .append(Component.literal("  " + "★".repeat(stars)).withStyle(ChatFormatting.GOLD))
                .append(Component.literal("★".repeat(3 - stars)).withStyle(ChatFormatting.DARK_GRAY)));
        tooltip.accept(Component.translatable("item.hextale.rune_scroll.study").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ComplexRune rune = rune(stack);
        // Blank scrolls pass so other handlers may act on the use.
        if (rune == null) {
            return InteractionResult.PASS;
        }
        // The client reports success; the knowledge check and learning happen only on the server.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        Component name = Component.translatable(rune.translationKey()).withColor(rune.color());
        RuneKnowledge knowledge = Research.of(serverPlayer);
        int stars = stars(stack);
        int before = knowledge.stars(rune);
        // Only a strictly higher scroll teaches anything: with 2 stars known, a 2-star scroll
        // returns FAIL and is kept, while with 1 star known it raises the rune to 2.
        if (before >= stars) {
            serverPlayer.sendOverlayMessage(Component.translatable("item.hextale.rune_scroll.known", name));
            return InteractionResult.FAIL;
        }

        // Knowledge is raised before the scroll is consumed, so the scroll is only spent on a
        // successful study.
        Research.learn(serverPlayer, rune, stars);
        stack.consume(1, player);

        // The message shows filled stars for the scroll and hollow ones for the rest, for example
        // ★☆☆ for one star.
        serverPlayer.sendOverlayMessage(Component.translatable("item.hextale.rune_scroll.studied",
                name, "★".repeat(stars) + "☆".repeat(3 - stars)));
        // A null player argument means no client is excluded, so the reader hears both sounds too.
        level.playSound(null, player.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 0.9F);
        level.playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8F, 1.2F);
        return InteractionResult.SUCCESS;
    }
}
