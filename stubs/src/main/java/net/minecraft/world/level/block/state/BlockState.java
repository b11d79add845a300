// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jspecify.annotations.Nullable;

/** One state of a block. */
public class BlockState extends BlockBehaviour.BlockStateBase {
    /** {"Name": block id, "Properties": {name: value}}; properties left out keep their default. */
    public static final Codec<BlockState> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.<Named>create(i -> i.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").forGetter(Named::block),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(Named::properties)
    ).apply(i, Named::new)).flatXmap(Named::toState, state -> DataResult.success(Named.of(state))));

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    /**
     * What a tool's {@code ability} turns this state into (NeoForge's hook): the answer of
     * {@link BlockEvent.BlockToolModificationEvent}, or null to leave the block as it is.
     */
    public @Nullable BlockState getToolModifiedState(UseOnContext context, ItemAbility ability) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.BlockToolModificationEvent(this, context, ability))
                .getFinalState();
    }

    /** A state as written: the block and its property values by name. */
    private record Named(Block block, Map<String, String> properties) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        static Named of(BlockState state) {
            Map<String, String> values = new LinkedHashMap<>();
            for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) {
                Property property = entry.getKey();
                values.put(property.getName(), property.getName(entry.getValue()));
            }
            return new Named(state.getBlock(), values);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        DataResult<BlockState> toState() {
            BlockState state = block.defaultBlockState();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                Property property = block.getStateDefinition().getProperty(entry.getKey());
                if (property == null) {
                    return DataResult.error(() -> block + " has no property " + entry.getKey());
                }
                Optional<Comparable> value = property.getValue(entry.getValue());
                if (value.isEmpty()) {
                    return DataResult.error(() -> "Bad value " + entry.getValue() + " for " + entry.getKey() + " of " + block);
                }
                state = state.setValue(property, value.get());
            }
            return DataResult.success(state);
        }
    }
}
