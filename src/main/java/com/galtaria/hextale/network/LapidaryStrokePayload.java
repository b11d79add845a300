package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.LapidaryBlockEntity;
import com.galtaria.hextale.menu.LapidaryMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: one stroke on the open lapidary. Only handled while the sender's open menu is the
 * lapidary at {@code pos} and still valid; a non-finite {@code angle} is dropped. {@code angle} and
 * {@code ticks} are passed on to {@link LapidaryBlockEntity#stroke}.
 */
public record LapidaryStrokePayload(BlockPos pos, float angle, int ticks) implements CustomPacketPayload {
    public static final Type<LapidaryStrokePayload> TYPE = new Type<>(Hextale.id("lapidary_stroke"));

    /**
     * Field order here is the byte order, pos then angle then ticks, and both sides use this one
     * codec.
     */
    public static final StreamCodec<ByteBuf, LapidaryStrokePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, LapidaryStrokePayload::pos,
            ByteBufCodecs.FLOAT, LapidaryStrokePayload::angle,
            ByteBufCodecs.VAR_INT, LapidaryStrokePayload::ticks,
            LapidaryStrokePayload::new);

    @Override
    public Type<LapidaryStrokePayload> type() {
        return TYPE;
    }

    public static void handle(LapidaryStrokePayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // Strokes only count while this exact lapidary is the sender's open, still-valid menu.
        // Late strokes after closing are dropped.
        if (!(sp.containerMenu instanceof LapidaryMenu menu) || !menu.pos().equals(p.pos) || !menu.stillValid(sp)) return;
        if (!(sp.level().getBlockEntity(p.pos) instanceof LapidaryBlockEntity lapidary)) return;
        // NaN and infinite angles never reach stroke. ticks is forwarded as received.
        if (!Float.isFinite(p.angle)) return;
        lapidary.stroke(sp, p.angle, p.ticks);
    }
}
