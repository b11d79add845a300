// Plain stand-in of the host (Jade), written from Hextale's calls.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.config.IPluginConfig;

/**
 * Jade's side of loading plugins and showing a readout: keeps the block providers the plugins
 * register, and builds the lines for a block in a level.
 */
public final class JadeRegistrations implements IWailaClientRegistration {
    private final Map<Class<? extends Block>, List<IBlockComponentProvider>> blockProviders = new LinkedHashMap<>();

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockProviders.computeIfAbsent(blockClass, c -> new ArrayList<>()).add(provider);
    }

    /** The block classes providers were registered for, in registration order. */
    public Set<Class<? extends Block>> blockClasses() {
        return blockProviders.keySet();
    }

    /** The providers for a block: those registered for its class or a superclass, each once. */
    public Set<IBlockComponentProvider> providers(Block block) {
        Set<IBlockComponentProvider> found = new LinkedHashSet<>();
        blockProviders.forEach((type, providers) -> {
            if (type.isInstance(block)) found.addAll(providers);
        });
        return found;
    }

    /** The readout of the block at {@code pos}, looked at from {@code side}. */
    public List<Component> readout(Level level, BlockPos pos, Direction side) {
        BlockState state = level.getBlockState(pos);
        Accessor accessor = new Accessor(state, level.getBlockEntity(pos), side);
        List<Component> lines = new ArrayList<>();
        IPluginConfig config = new IPluginConfig() {};
        for (IBlockComponentProvider provider : providers(state.getBlock())) {
            provider.appendTooltip(lines::add, accessor, config);
        }
        return lines;
    }

    private record Accessor(BlockState state, @Nullable BlockEntity blockEntity, Direction side) implements BlockAccessor {
        @Override
        public Block getBlock() {
            return state.getBlock();
        }

        @Override
        public BlockState getBlockState() {
            return state;
        }

        @Override
        public @Nullable BlockEntity getBlockEntity() {
            return blockEntity;
        }

        @Override
        public Direction getSide() {
            return side;
        }
    }
}
