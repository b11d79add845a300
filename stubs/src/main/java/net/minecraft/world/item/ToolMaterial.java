// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;

/** What a tool is made of; the tool builders of {@link Item.Properties} read it. */
public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed, float attackDamageBonus,
        int enchantmentValue, TagKey<Item> repairItems) {
    public static final ToolMaterial IRON = new ToolMaterial(BlockTags.INCORRECT_FOR_IRON_TOOL, 250, 6.0F, 2.0F, 14, repairs("iron_tool_materials"));
    public static final ToolMaterial DIAMOND = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1561, 8.0F, 3.0F, 10, repairs("diamond_tool_materials"));
    public static final ToolMaterial NETHERITE = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2031, 9.0F, 4.0F, 15, repairs("netherite_tool_materials"));

    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

    private static TagKey<Item> repairs(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }

    /** A digging tool: no drops from blocks too hard for the material, full speed and drops on its own blocks. */
    public Item.Properties applyToolProperties(Item.Properties properties, TagKey<Block> mineable, float attackDamage, float attackSpeed) {
        // Unlike the game's method, this sets no repair tag or enchantability, so repairItems and
        // enchantmentValue are not read by either builder here.
        return properties.durability(durability)
                .component(DataComponents.TOOL, new Tool(List.of(Tool.Rule.deniesDrops(incorrectBlocksForDrops),
                        Tool.Rule.minesAndDrops(mineable, speed)), 1.0F, 1, true))
                .component(DataComponents.ATTRIBUTE_MODIFIERS, attackModifiers(attackDamage, attackSpeed));
    }

    public Item.Properties applySwordProperties(Item.Properties properties, float attackDamage, float attackSpeed) {
        // The game's sword also has a rule that mines and drops cobweb quickly; here only
        // sword-efficient blocks get a speed of 1.5, and repair tag and enchantability are again
        // not set.
        return properties.durability(durability)
                .component(DataComponents.TOOL, new Tool(List.of(Tool.Rule.overrideSpeed(BlockTags.SWORD_EFFICIENT, 1.5F)), 1.0F, 2, false))
                .component(DataComponents.ATTRIBUTE_MODIFIERS, attackModifiers(attackDamage, attackSpeed));
    }

    private ItemAttributeModifiers attackModifiers(float attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, attackDamage + attackDamageBonus,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, attackSpeed,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
