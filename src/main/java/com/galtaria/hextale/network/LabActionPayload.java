package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.LabBenchBlockEntity;
import com.galtaria.hextale.menu.LabBenchMenu;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: an action on the open lab bench. Only handled while the sender's open menu is the
 * bench at {@code pos} and still valid. {@code value} is the topic index for {@code SELECT}, the
 * essence index for {@code DROP} and the flame level for {@code FLAME}.
 */
public record LabActionPayload(BlockPos pos, Action action, int value) implements CustomPacketPayload {
    public static final Type<LabActionPayload> TYPE = new Type<>(Hextale.id("lab_action"));

    public enum Action {SELECT, DROP, FLAME, VENT, POUR, SEAL}

    /**
     * Ordinals outside the enum are clamped rather than rejected, so 9 decodes as SEAL and -1 as
     * SELECT. This differs from ResearchActionPayload, which wraps.
     */
    private static final StreamCodec<ByteBuf, Action> ACTION = ByteBufCodecs.idMapper(
            i -> Action.values()[Math.clamp(i, 0, Action.values().length - 1)], Enum::ordinal);

    public static final StreamCodec<ByteBuf, LabActionPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, LabActionPayload::pos,
            ACTION, LabActionPayload::action,
            ByteBufCodecs.VAR_INT, LabActionPayload::value,
            LabActionPayload::new);

    @Override
    public Type<LabActionPayload> type() {
        return TYPE;
    }

    public static void handle(LabActionPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // A packet sent after the menu closed, or naming a different position than the open bench,
        // is ignored without reply.
        if (!(sp.containerMenu instanceof LabBenchMenu menu) || !menu.pos().equals(p.pos) || !menu.stillValid(sp)) return;
        // The block at pos must still be a lab bench entity. A broken or replaced bench drops the
        // action.
        if (!(sp.level().getBlockEntity(p.pos) instanceof LabBenchBlockEntity lab)) return;
        switch (p.action) {
            case SELECT -> lab.select(sp, ResearchTopics.byIndex(p.value));
            case DROP -> {
                // The range check keeps Essence.values() from throwing on a bad index. SELECT
                // instead leaves index handling to ResearchTopics.byIndex.
                if (p.value >= 0 && p.value < Essence.COUNT) lab.drop(sp, Essence.values()[p.value]);
            }
            // The flame level arrives exactly as sent, and any bounds on it are applied inside
            // setFlame.
            case FLAME -> lab.setFlame(p.value);
            case VENT -> lab.vent();
            case POUR -> lab.pour();
            case SEAL -> lab.seal(sp);
        }
    }
}
