/*
 * Handles the item filter used by hex pylons. A plain use opens an ItemFilterMenu on the server
 * and writes the hand into the open packet, so both sides build the menu for the same held stack.
 * Sneak-using it on a HexPylonBlockEntity instead pulls that pylon's filter out through takeFilter
 * and hands it to the player, with an overlay message and a sound. Any other block click falls
 * through to opening the editor. The tooltip reads the ITEM_FILTER component to list the mode, the
 * entries and the rule.
 */
package com.galtaria.hextale.item;

import com.galtaria.hextale.block.HexPylonBlockEntity;
import com.galtaria.hextale.menu.ItemFilterMenu;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.transport.ItemFilter;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** An item filter for hex pylons. Using it opens the filter editor;
 *  sneak-using it on a pylon takes the pylon's filter back. */
public class PylonFilterItem extends Item {
    public PylonFilterItem(Properties properties) {
        super(properties);
    }

    /** Hand the filter to a player, dropping at their feet when the
     *  inventory is full. */
    public static void give(Player player, ItemStack stack) {
        // If add returns false, not everything fit, and the part still left in the stack is
        // dropped at the player's feet.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The trailing buffer writer sends the hand to the client, which uses it to rebuild
            // the menu for the same stack.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new ItemFilterMenu(id, inv, hand),
                    Component.translatable("item.hextale.pylon_filter")),
                    buf -> buf.writeEnum(hand));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Sneak + right-click a pylon pulls its filter back into your
        // inventory.
        Player player = context.getPlayer();
        // This branch needs a player, sneaking, and a pylon block entity at the clicked position;
        // anything else falls through.
        if (player != null && player.isSecondaryUseActive()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof HexPylonBlockEntity pylon) {
            // On the client it only returns SUCCESS without touching the pylon, so the filter is
            // removed once, on the server.
            if (!context.getLevel().isClientSide()) {
                ItemStack out = pylon.takeFilter();
                // An empty result means the pylon held no filter.
                if (out.isEmpty()) {
                    player.sendOverlayMessage(Component.translatable("item.hextale.pylon_filter.none"));
                } else {
                    give(player, out);
                    player.sendOverlayMessage(Component.translatable("item.hextale.pylon_filter.taken"));
                    context.getLevel().playSound(null, context.getClickedPos(), SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                            SoundSource.BLOCKS, 0.7f, 1.2f);
                }
            }
            return InteractionResult.SUCCESS;
        }
        // Clicking any other block, or clicking without sneaking, opens the editor just as using
        // the item in the air does; with no player, nothing happens.
        return player == null ? InteractionResult.PASS : use(context.getLevel(), player, context.getHand());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltipAdder, TooltipFlag flag) {
        ItemFilter filter = stack.get(ModDataComponents.ITEM_FILTER.get());
        // A stack without the component, or a filter with no entries, shows only the hint line.
        if (filter != null && !filter.entries().isEmpty()) {
            tooltipAdder.accept(Component.translatable(filter.whitelist()
                    ? "gui.hextale.pylon_filter.whitelist"
                    : "gui.hextale.pylon_filter.blacklist").withStyle(ChatFormatting.GOLD));
            for (ItemFilter.Entry entry : filter.entries()) {
                Component name = entry.item().getHoverName();
                // In whitelist mode with a count rule, show the target stock.
                if (filter.rule() == ItemFilter.Rule.NONE || !filter.whitelist()) {
                    tooltipAdder.accept(Component.literal("• ").append(name).withStyle(ChatFormatting.GRAY));
                } else {
                    tooltipAdder.accept(Component.literal("• ")
                            .append(name)
                            .append(" · " + entry.count())
                            .withStyle(ChatFormatting.GRAY));
                }
            }
            if (filter.rule() != ItemFilter.Rule.NONE && filter.whitelist()) {
                // The rule line's key is built from the rule's serialized name.
                tooltipAdder.accept(Component.translatable("gui.hextale.pylon_filter.rule." + filter.rule().getSerializedName())
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        }
        tooltipAdder.accept(Component.translatable("item.hextale.pylon_filter.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
