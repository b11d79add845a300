// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.state.BlockState;

/** A particle showing a block state (breaking fragments). */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    /** Saved as {@code {"block_state": state}}. */
    public static MapCodec<BlockParticleOption> codec(ParticleType<BlockParticleOption> type) {
        return BlockState.CODEC.xmap(state -> new BlockParticleOption(type, state), o -> o.state).fieldOf("block_state");
    }

    public static StreamCodec<? super RegistryFriendlyByteBuf, BlockParticleOption> streamCodec(ParticleType<BlockParticleOption> type) {
        // The block state goes over the network through its map codec here, unlike the host, whose
        // stream codec writes the state's numeric id instead.
        return ByteBufCodecs.fromCodecWithRegistries(BlockState.CODEC).map(state -> new BlockParticleOption(type, state), o -> o.state);
    }
}
