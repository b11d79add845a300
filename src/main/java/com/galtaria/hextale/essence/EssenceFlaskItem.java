package com.galtaria.hextale.essence;

import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.research.ResearchText;
import com.galtaria.hextale.rune.Essence;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A flask holding condensed essence as an {@link EssenceMix}.
 *
 * <p>An empty flask is a vanilla glass bottle. A single pure kind names the flask outright,
 * contents that are all unrevealed read as unknown, and anything else reads as a mixture.
 */
public class EssenceFlaskItem extends Item {
    /** Drops a flask is rated to hold, shown in the tooltip. */
    public static final int CAPACITY = 16;

    public EssenceFlaskItem(Properties properties) {
        super(properties);
    }

    public static EssenceMix contents(ItemStack stack) {
        // A stack without the essence component reads as EMPTY. That covers plain glass bottles.
        return stack.getOrDefault(ModDataComponents.ESSENCE.get(), EssenceMix.EMPTY);
    }

    /** Whether a stack is any kind of flask worth collecting essence into. */
    public static boolean isFlask(ItemStack stack) {
        // Filled essence flasks and bare glass bottles both count as flasks.
        return stack.is(ModItems.ESSENCE_FLASK.get()) || isEmptyFlask(stack);
    }

    /** Whether a stack is an empty glass bottle eligible for filling. */
    public static boolean isEmptyFlask(ItemStack stack) {
        return stack.is(Items.GLASS_BOTTLE);
    }

    /** A flask stack holding {@code essence}: an essence flask, or a bare bottle when empty. */
    public static ItemStack filled(EssenceMix essence) {
        // An empty mix becomes a vanilla bottle, never an essence flask with empty contents.
        // contents(filled(EMPTY)) is therefore EMPTY.
        if (essence.isEmpty()) {
            return new ItemStack(Items.GLASS_BOTTLE);
        }
        ItemStack flask = new ItemStack(ModItems.ESSENCE_FLASK.get());
        flask.set(ModDataComponents.ESSENCE.get(), essence);
        return flask;
    }

    @Override
    public Component getName(ItemStack stack) {
        EssenceMix contents = contents(stack);
        Essence pure = contents.pureEssence();
        // The pure check comes first. pureEssence is null whenever any unrevealed drops are
        // present.
        if (pure != null) {
            return Component.translatable("item.hextale.essence_flask.concentrate", ResearchText.essence(pure));
        }
        // Every drop of it hidden: nothing to name it by until something reveals it.
        if (contents.isUnknown() && contents.unknown() == contents.total()) {
            return Component.translatable("item.hextale.essence_flask.unknown");
        }
        // An essence flask with no contents falls back to the item's own name.
        return contents.isEmpty()
                ? super.getName(stack)
                : Component.translatable("item.hextale.essence_flask.mixture");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag tooltipFlag) {
        EssenceMix contents = contents(stack);
        if (contents.isEmpty()) {
            return; // an untouched shell needs no documentation
        }
        lines.accept(contents.describe());
        // The total counts unrevealed drops too. CAPACITY is only displayed here, not enforced.
        lines.accept(Component.translatable("item.hextale.essence_flask.drops", contents.total(), CAPACITY)
                .withStyle(ChatFormatting.GRAY));
        // The unknown hint wins over the mixture hint. A pure flask shows neither.
        if (contents.isUnknown()) {
            lines.accept(Component.translatable("item.hextale.essence_flask.unknown.hint").withStyle(ChatFormatting.DARK_GRAY));
        } else if (contents.pureEssence() == null) {
            lines.accept(Component.translatable("item.hextale.essence_flask.mixture.hint").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
