// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.common.loot;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * A global loot modifier with an optional condition (one condition object under
 * {@code "conditions"}) and a priority; it changes the loot only when the condition holds.
 */
public abstract class LootModifier implements IGlobalLootModifier {
    private static final Codec<Holder<LootItemCondition>> CONDITION_CODEC =
            LootItemCondition.DIRECT_CODEC.xmap(Holder::direct, Holder::value);

    protected final Optional<Holder<LootItemCondition>> conditions;
    protected final int priority;

    protected LootModifier(Optional<Holder<LootItemCondition>> conditions, int priority) {
        this.conditions = conditions;
        this.priority = priority;
    }

    /** The two fields every modifier's codec starts with. */
    protected static <T extends LootModifier> Products.P2<RecordCodecBuilder.Mu<T>, Optional<Holder<LootItemCondition>>, Integer> codecStart(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(
                CONDITION_CODEC.optionalFieldOf("conditions").forGetter(modifier -> modifier.conditions),
                Codec.INT.optionalFieldOf("priority", 1000).forGetter(modifier -> modifier.priority));
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (conditions.isPresent() && !conditions.get().value().test(context)) return generatedLoot;
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
