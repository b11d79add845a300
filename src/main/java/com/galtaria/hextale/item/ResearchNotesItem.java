/*
 * Research notes bound to one topic, stored in a TOPIC data component, with an optional
 * NOTES_DRAWING component built from an attempt number and an int array. The static factories
 * build stacks, and topic and drawing read those components back; the name and tooltip are derived
 * from the topic. On the server, use hands the topic to Research.research. A true result consumes
 * one note, shows a learned message and plays two sounds, while false keeps the note and shows a
 * known message. Stacks without a topic pass on use, keep the default name and add no tooltip
 * lines.
 */
package com.galtaria.hextale.item;

import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchTopic;

import java.util.function.Consumer;
import java.util.function.Supplier;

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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Research notes on a single topic. Using them researches the topic and
 * consumes the notes.
 *
 * <p>The tooltip lists the topic's items, read from the topic itself rather
 * than stored on the stack.
 */
public class ResearchNotesItem extends Item {

    public ResearchNotesItem(Item.Properties properties) {
        super(properties);
    }

    /** Notes on a topic, without a drawing. */
    public static ItemStack of(ResearchTopic topic) {
        // The stack starts with a count of one, and the topic component set here is what topic(),
        // getName and use read back.
        ItemStack stack = new ItemStack(ModItems.RESEARCH_NOTES.get());
        stack.set(ModDataComponents.TOPIC.get(), topic);
        return stack;
    }

    /** Notes on a topic carrying a drawing. */
    public static ItemStack of(ResearchTopic topic, int attempt, int[] tree) {
        // Builds on the topic-only stack, so a stack with a drawing always carries a topic too,
        // which drawing() requires.
        ItemStack stack = of(topic);
        stack.set(ModDataComponents.NOTES_DRAWING.get(), NotesDrawing.of(attempt, tree));
        return stack;
    }

    @Nullable
    public static ResearchTopic topic(ItemStack stack) {
        // Reads the component from any stack, not only notes, and returns null when it is absent;
        // every method here treats null as blank notes.
        return stack.get(ModDataComponents.TOPIC.get());
    }

    @Nullable
    public static NotesDrawing drawing(ItemStack stack) {
        // Unlike topic(), this also checks the item type, so a drawing component on another item,
        // or on notes lacking a topic, reads as null.
        return stack.is(ModItems.RESEARCH_NOTES.get()) && topic(stack) != null
                ? stack.get(ModDataComponents.NOTES_DRAWING.get()) : null;
    }

    @Override
    public Component getName(ItemStack stack) {
        ResearchTopic topic = topic(stack);
        // With a topic, the topic's translated name is passed as the argument of the named key;
        // without one, the item's default name is used.
        return topic == null
                ? super.getName(stack)
                : Component.translatable("item.hextale.research_notes.named",
                        Component.translatable(topic.translationKey()));
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        ResearchTopic topic = topic(stack);
        if (topic == null) {
            // Without a topic there is nothing to list.
            return;
        }
        // Entries are suppliers resolved only while the tooltip is built; each becomes a bullet
        // line tinted with the topic colour, and one dark-gray hint line follows them all.
        for (Supplier<? extends ItemLike> entry : topic.items()) {
            tooltip.accept(Component.literal("• ")
                    .append(Component.translatable(entry.get().asItem().getDescriptionId()))
                    .withColor(topic.color()));
        }
        tooltip.accept(Component.translatable("item.hextale.research_notes.read").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ResearchTopic topic = topic(stack);
        // Blank notes pass, so other handlers may still act on the use.
        if (topic == null) {
            return InteractionResult.PASS;
        }
        // The client reports success without changing anything; research, consumption and feedback
        // happen only on the server.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        Component name = Component.translatable(topic.translationKey()).withColor(topic.color());
        // A false result from Research.research keeps the notes, shows the known message and
        // returns FAIL.
        if (!Research.research(serverPlayer, topic)) {
            serverPlayer.sendOverlayMessage(Component.translatable("item.hextale.research_notes.known", name));
            return InteractionResult.FAIL;
        }

        // The note is consumed only after research succeeded; consume is given the player, so in
        // vanilla creative players keep the stack.
        stack.consume(1, player);
        serverPlayer.sendOverlayMessage(Component.translatable("item.hextale.research_notes.learned", name));
        // A null player argument means no client is excluded, so the user hears both sounds along
        // with everyone nearby.
        level.playSound(null, player.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 0.9F);
        level.playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8F, 1.2F);
        return InteractionResult.SUCCESS;
    }
}
