// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A particle showing an item (breaking crumbs). */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, Item item) {
        this.type = type;
        this.stack = new ItemStack(item);
    }

    /**
     * No empty-stack check here, unlike the host, which throws IllegalArgumentException for an
     * empty stack, and so also for air passed to the Item constructor.
     */
    private ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.stack = stack;
    }

    /** Saved as {@code {"item": stack}}. */
    public static MapCodec<ItemParticleOption> codec(ParticleType<ItemParticleOption> type) {
        return ItemStack.CODEC.xmap(stack -> new ItemParticleOption(type, stack), o -> o.stack).fieldOf("item");
    }

    public static StreamCodec<? super RegistryFriendlyByteBuf, ItemParticleOption> streamCodec(ParticleType<ItemParticleOption> type) {
        return ItemStack.STREAM_CODEC.map(stack -> new ItemParticleOption(type, stack), o -> o.stack);
    }
}
