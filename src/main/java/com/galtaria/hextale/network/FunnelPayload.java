package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.transport.PylonFlight;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * An intake drawn from {@link #from} into the funnel at {@link #funnel}: up to four item
 * {@link #icons} to show, and an amount of {@link #experience}.
 */
public record FunnelPayload(BlockPos funnel, Vec3 from, List<ItemStack> icons,
                            int experience) implements CustomPacketPayload {
    public static final Type<FunnelPayload> TYPE = new Type<>(Hextale.id("funnel"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FunnelPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, FunnelPayload::funnel,
            PylonFlight.VEC, FunnelPayload::from,
            ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list(4)), FunnelPayload::icons,
            ByteBufCodecs.VAR_INT, FunnelPayload::experience,
            FunnelPayload::new);

    @Override
    public Type<FunnelPayload> type() {
        return TYPE;
    }
}
