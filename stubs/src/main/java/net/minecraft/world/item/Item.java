// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import org.jspecify.annotations.Nullable;

/** An item kind: default components from its properties, and the behaviour stacks of it call. */
public class Item implements ItemLike {
    /** The block transformer axes carry. */
    private static final Identifier AXE = Identifier.withDefaultNamespace("axe");
    private final DataComponentMap components;
    private final @Nullable Item craftingRemainder;
    private final String descriptionId;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.craftingRemainder = properties.craftRemainder;
        this.descriptionId = properties.descriptionId();
    }

    public DataComponentMap components() {
        return components;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return (Holder.Reference<Item>) BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    public @Nullable ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder);
    }

    /** A consumable starts being used; anything else does nothing. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) return consumable.startConsuming(player, stack, hand);
        // Minecraft also lets a swappable equippable item swap into its equipment slot here, while
        // this stub just passes.
        return InteractionResult.PASS;
    }

    /**
     * An item whose block transformer is the axe's strips the clicked block: it asks the state what
     * the axe makes of it (NeoForge's tool modification) and sets that. Anything else does nothing.
     */
    public InteractionResult useOn(UseOnContext context) {
        // Minecraft's base item always passes here and leaves stripping to its axe class, which
        // also plays a sound, wears the axe and removes wax or oxidation. This stub only sets the
        // stripped state.
        if (!AXE.equals(context.getItemInHand().get(DataComponents.BLOCK_TRANSFORMER))) return InteractionResult.PASS;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState stripped = level.getBlockState(pos).getToolModifiedState(context, ItemAbilities.AXE_STRIP);
        if (stripped == null) return InteractionResult.PASS;
        level.setBlock(pos, stripped, Block.UPDATE_ALL_IMMEDIATE);
        return InteractionResult.SUCCESS;
    }

    /** The stack has mined a block: a tool wears by its damage per block, unless the block breaks instantly. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) return false;
        if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F && tool.damagePerBlock() > 0) {
            stack.hurtAndBreak(tool.damagePerBlock(), miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    /** A consumable's effects apply and one item goes; a use remainder takes the emptied stack's place. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) return stack;
        UseRemainder remainder = stack.get(DataComponents.USE_REMAINDER);
        ItemStack left = consumable.onConsume(level, entity, stack);
        if (remainder != null) return remainder.convertIntoRemainder(left, entity);
        return left;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        // Minecraft clamps this to 0..13. Here damage 120 on a maximum of 100 gives round(13 -
        // 15.6) = -3.
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }

    public int getBarColor(ItemStack stack) {
        float health = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        // Minecraft turns health/3 into a hue at full saturation and brightness. This stub mixes
        // red and green linearly, so half health gives green round(127.5) = 128 and red 127, which
        // is 0x7F8000 and not yellow.
        int green = Math.round(255 * health);
        return (255 - green) << 16 | green << 8;
    }

    /** NeoForge: runs before the item entity's own update; true skips that update. */
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        return false;
    }

    /** NeoForge: the damage a use really deals to the stack. */
    public <T extends LivingEntity> int damageItem(ItemStack stack, int damage, @Nullable T owner, Consumer<ItemStack> onBreak) {
        return damage;
    }

    /** NeoForge: wear from gliding on this item. */
    public void onGlideDamage(ItemStack stack, LivingEntity wearer, EquipmentSlot slot) {
        stack.hurtAndBreak(1, wearer, slot);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** What tooltips may look up. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }

    /** The item's settings, kept as the components it starts with. */
    public static class Properties {
        final DataComponentMap.Builder components = DataComponentMap.builder();
        @Nullable Item craftRemainder;
        private @Nullable ResourceKey<Item> id;
        private boolean blockDescription;

        public Properties() {
            // Only the stack size is preset. Minecraft's items also start with common components
            // such as rarity, enchantments and attribute modifiers.
            components.set(DataComponents.MAX_STACK_SIZE, 64);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties fireResistant() {
            return component(DataComponents.DAMAGE_RESISTANT,
                    new net.minecraft.world.item.component.DamageResistant(net.minecraft.tags.DamageTypeTags.IS_FIRE));
        }

        public Properties craftRemainder(Item remainder) {
            this.craftRemainder = remainder;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescription = true;
            return this;
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return material.applyToolProperties(this, net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE, attackDamage, attackSpeed);
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            material.applyToolProperties(this, net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE, attackDamage, attackSpeed);
            return component(DataComponents.BLOCK_TRANSFORMER, AXE);
        }

        public Properties shovel(ToolMaterial material, float attackDamage, float attackSpeed) {
            return material.applyToolProperties(this, net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL, attackDamage, attackSpeed);
        }

        public Properties hoe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return material.applyToolProperties(this, net.minecraft.tags.BlockTags.MINEABLE_WITH_HOE, attackDamage, attackSpeed);
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return material.applySwordProperties(this, attackDamage, attackSpeed);
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            return material.humanoidProperties(this, type);
        }

        String descriptionId() {
            // Minecraft refuses to build an item whose id was never set, while this stub names it
            // item.unregistered.
            if (id == null) return "item.unregistered";
            String kind = blockDescription ? "block" : "item";
            return kind + "." + id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
        }
    }
}
