// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.component.DamageResistant;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

/**
 * The host's item components that Hextale names or that item properties set. Each registers under
 * {@code minecraft:<name>} when this class initialises. Components whose values are plain data are
 * saved; the rest live only on the stacks and item defaults that set them.
 */
public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            b -> b.persistent(Codec.intRange(1, 99)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
            b -> b.persistent(Codec.intRange(1, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            b -> b.persistent(Codec.intRange(0, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Boolean> UNBREAKABLE = register("unbreakable",
            b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    public static final DataComponentType<Rarity> RARITY = register("rarity",
            b -> b.persistent(Rarity.CODEC).networkSynchronized(Rarity.STREAM_CODEC));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            b -> b.persistent(ItemEnchantments.CODEC).networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(ItemEnchantments.CODEC)));
    /**
     * This is built with no codec, so here it is transient and neither saved nor sent. Minecraft
     * builds TOOL, ATTRIBUTE_MODIFIERS, EQUIPPABLE, DAMAGE_RESISTANT, FOOD, CONSUMABLE and
     * AXOLOTL_VARIANT as saved and synced components.
     */
    public static final DataComponentType<Tool> TOOL = register("tool", UnaryOperator.identity());
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", UnaryOperator.identity());
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", UnaryOperator.identity());
    public static final DataComponentType<DamageResistant> DAMAGE_RESISTANT = register("damage_resistant", UnaryOperator.identity());
    public static final DataComponentType<FoodProperties> FOOD = register("food", UnaryOperator.identity());
    public static final DataComponentType<Consumable> CONSUMABLE = register("consumable", UnaryOperator.identity());
    /**
     * This is saved only, so in the stub it has no stream codec and
     * DataComponentPatch.STREAM_CODEC drops it. Minecraft syncs USE_REMAINDER, USE_COOLDOWN and
     * POTION_CONTENTS.
     */
    public static final DataComponentType<UseRemainder> USE_REMAINDER = register("use_remainder",
            b -> b.persistent(UseRemainder.CODEC));
    public static final DataComponentType<UseCooldown> USE_COOLDOWN = register("use_cooldown",
            b -> b.persistent(UseCooldown.CODEC));
    public static final DataComponentType<CookingFuel> COOKING_FUEL = register("cooking_fuel", UnaryOperator.identity());
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents",
            b -> b.persistent(PotionContents.CODEC));
    /** The block transformer an item applies on use (axes strip logs); the value names it. */
    public static final DataComponentType<Identifier> BLOCK_TRANSFORMER = register("block_transformer",
            b -> b.persistent(Identifier.CODEC).networkSynchronized(Identifier.STREAM_CODEC));
    public static final DataComponentType<Axolotl.Variant> AXOLOTL_VARIANT = register("axolotl/variant", UnaryOperator.identity());

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, builder.apply(DataComponentType.builder()).build());
    }
}
