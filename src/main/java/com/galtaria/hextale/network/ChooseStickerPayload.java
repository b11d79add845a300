/*
 * Lets a client set or clear the essence on a sticker in one of its hands; handle checks the
 * sender, the held item and the index before it touches the stack.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sets the essence on the essence sticker held in the chosen hand; an index outside the essences
 * clears it. Applied on the server.
 */
public record ChooseStickerPayload(boolean mainHand, int essence) implements CustomPacketPayload {
    public static final Type<ChooseStickerPayload> TYPE = new Type<>(Hextale.id("choose_sticker"));
    /**
     * The hand travels as one boolean and the essence as a variable-length int, so a negative
     * index such as -1 still round-trips and reaches the clearing branch.
     */
    public static final StreamCodec<ByteBuf, ChooseStickerPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ChooseStickerPayload::mainHand,
            ByteBufCodecs.VAR_INT, ChooseStickerPayload::essence,
            ChooseStickerPayload::new);

    @Override
    public Type<ChooseStickerPayload> type() {
        return TYPE;
    }

    public static void handle(ChooseStickerPayload payload, IPayloadContext context) {
        // Only a server-side player is acted on; in any other context the packet has no effect.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack held = player.getItemInHand(payload.mainHand()
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        // If the chosen hand holds anything but an essence sticker, the request is dropped and
        // that item is left untouched.
        if (!held.is(ModItems.ESSENCE_STICKER.get())) {
            return;
        }
        // The index is an ordinal into Essence.values(), so reordering that enum changes what a
        // sent number means; -1, or a value equal to the number of essences, clears the sticker.
        if (payload.essence() < 0 || payload.essence() >= Essence.values().length) {
            held.remove(ModDataComponents.STICKER.get());
        } else {
            held.set(ModDataComponents.STICKER.get(), Essence.values()[payload.essence()]);
        }
    }
}
