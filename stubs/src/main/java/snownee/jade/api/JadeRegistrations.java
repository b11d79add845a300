// Plain stand-in of the host (Jade), written from Hextale's calls.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.config.IPluginConfig;

/**
 * Jade's side of loading plugins and showing a readout: finds and calls the plugins when the client
 * starts, keeps the block providers they register, and builds the lines for a block in a level.
 */
public final class JadeRegistrations implements IWailaCommonRegistration, IWailaClientRegistration {
    /** What the plugins registered when the client started; null before. */
    private static @Nullable JadeRegistrations loaded;

    private final Map<Class<? extends Block>, List<IBlockComponentProvider>> blockProviders = new LinkedHashMap<>();

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockProviders.computeIfAbsent(blockClass, c -> new ArrayList<>()).add(provider);
    }

    /**
     * Jade's start on the client: each {@code @WailaPlugin} class among {@code classes} is
     * constructed, then every plugin is handed {@code register}, then {@code registerClient}.
     */
    public static void load(List<Class<?>> classes) {
        List<IWailaPlugin> plugins = new ArrayList<>();
        try {
            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(WailaPlugin.class)) {
                    plugins.add((IWailaPlugin) type.getDeclaredConstructor().newInstance());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JadeRegistrations jade = new JadeRegistrations();
        plugins.forEach(plugin -> plugin.register(jade));
        plugins.forEach(plugin -> plugin.registerClient(jade));
        loaded = jade;
    }

    /** What the plugins registered when the client started; null before. */
    public static @Nullable JadeRegistrations loaded() {
        return loaded;
    }

    /** The tooltip Jade shows: the readout of the block the client's player looks at, none when it looks at no block. */
    public List<Component> lookedAt(Minecraft minecraft) {
        if (!(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return List.of();
        return readout(minecraft.level, hit.getBlockPos(), hit.getDirection());
    }

    /** The providers for a block: those registered for its class or a superclass, each once. */
    private Set<IBlockComponentProvider> providers(Block block) {
        Set<IBlockComponentProvider> found = new LinkedHashSet<>();
        blockProviders.forEach((type, providers) -> {
            if (type.isInstance(block)) found.addAll(providers);
        });
        return found;
    }

    /** The readout of the block at {@code pos}, looked at from {@code side}. */
    private List<Component> readout(Level level, BlockPos pos, Direction side) {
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
