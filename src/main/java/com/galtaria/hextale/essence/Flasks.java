package com.galtaria.hextale.essence;

import com.galtaria.hextale.block.EssenceTankBlockEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Filling and emptying essence flasks against a tank's contents. */
public final class Flasks {

    private Flasks() {
    }

    /**
     * Fill the flask in {@code hand} from {@code tank}, or pour it into the tank.
     * Returns whether anything happened (so the interaction should be consumed).
     * Filling draws up to 16 volume; pouring fills the tank from the flask's mix,
     * leaving any overflow in the flask.
     */
    public static boolean use(Player player, InteractionHand hand, ItemStack held, EssenceTank tank) {
        if (!EssenceFlaskItem.isFlask(held)) {
            return false;
        }
        EssenceMix inside = EssenceFlaskItem.contents(held);
        if (!inside.isEmpty()) {
            int poured = tank.fill(inside, false);
            if (poured <= 0) {
                return false;                              // tank full
            }
            // fill took exactly inside.part(poured), so removing that same part leaves what did
            // not fit. Example: flask 20, tank space 12, so 12 pour in and 8 stay in the flask.
            EssenceMix left = inside.minus(inside.part(poured));
            ItemStack after = EssenceFlaskItem.filled(left);
            replace(player, hand, held, after);
            return true;
        }
        if (tank.isEmpty()) {
            return false;                                  // nothing to draw
        }
        // One use draws at most 16 volume, even from a fuller tank.
        EssenceMix drawn = tank.drain(16, false);
        replace(player, hand, held, EssenceFlaskItem.filled(drawn));
        return true;
    }

    /**
     * Use up one flask from {@code held} and give {@code result} in its place: into
     * the hand if the stack is gone, otherwise into the inventory, or dropped.
     */
    private static void replace(Player player, InteractionHand hand, ItemStack held, ItemStack result) {
        // Shrink first, so a lone flask is swapped in the hand. From a larger stack, the rest
        // stays held and the result goes elsewhere.
        held.shrink(1);
        if (held.isEmpty()) {
            player.setItemInHand(hand, result);
        } else if (!player.getInventory().add(result)) {
            player.drop(result, false, Prediction.SERVER_ONLY);
        }
    }

    /** Readout of the tank's mix and fill, or its empty state. */
    public static Component describe(EssenceTank tank) {
        // Contents equal to the creative mix get their own label instead of an amount readout.
        if (tank.contents().equals(EssenceTankBlockEntity.CREATIVE)) {
            return Component.translatable("block.hextale.creative_essence_tank.all");
        }
        return tank.isEmpty()
                ? Component.translatable("block.hextale.essence.empty")
                : tank.contents().describe().append(
                " (" + tank.amount() + "/" + tank.capacity() + ")");
    }
}
