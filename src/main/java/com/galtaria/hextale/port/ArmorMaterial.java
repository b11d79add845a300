/*
 * Wraps a vanilla armor material so callers can give defense values keyed by their own ArmorType.
 * The constructor converts each key to its vanilla type, registers a supplier in the shared
 * deferred register under the texture layer's path, and keeps the returned holder. The vanilla
 * material is only built when the register's suppliers run, so item code should refer to it
 * through holder(). properties() sets an item's max damage from the stored durability factor.
 */
package com.galtaria.hextale.port;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Builds a vanilla armor material from per-type defense values and registers it in the
 * {@code armor_material} registry via {@link #MATERIALS}, keyed by the texture layer's path.
 */
public final class ArmorMaterial {
    /**
     * Shared by every instance; each material is registered under its texture layer's path, so
     * that path must be unique within the hextale namespace.
     */
    public static final DeferredRegister<net.minecraft.world.item.ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "hextale");

    /**
     * A durability factor, not a final max damage; properties() scales it by the piece type.
     */
    private final int durability;
    private final Holder<net.minecraft.world.item.ArmorMaterial> holder;

    public ArmorMaterial(int durability,
                         Map<ArmorType, Integer> defense,
                         int enchantmentValue,
                         Holder<SoundEvent> equipSound,
                         float toughness,
                         float knockbackResistance,
                         TagKey<Item> repairIngredient,
                         ResourceLocation textureLayer) {
        this.durability = durability;
        // Converted eagerly, so the supplier below captures a finished vanilla-keyed map.
        Map<ArmorItem.Type, Integer> vanillaDefense = new EnumMap<>(ArmorItem.Type.class);
        defense.forEach((type, value) -> vanillaDefense.put(type.vanilla(), value));
        // The repair ingredient is wrapped in its own supplier, so the tag is only turned into an
        // Ingredient when vanilla first asks for it.
        this.holder = MATERIALS.register(textureLayer.getPath(), () -> new net.minecraft.world.item.ArmorMaterial(
                vanillaDefense,
                enchantmentValue,
                equipSound,
                () -> Ingredient.of(repairIngredient),
                List.of(new net.minecraft.world.item.ArmorMaterial.Layer(textureLayer)),
                toughness,
                knockbackResistance));
    }

    public Holder<net.minecraft.world.item.ArmorMaterial> holder() {
        return holder;
    }

    /** Sets the piece's durability from this material's durability factor. */
    public Item.Properties properties(Item.Properties properties, ArmorType type) {
        // Vanilla multiplies the factor by the piece's base durability; for example, a factor of
        // 15 on a chestplate (base 16) gives 240.
        return properties.durability(type.vanilla().getDurability(this.durability));
    }
}
