// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.jspecify.annotations.Nullable;

/** A count of one item with its own data components. */
public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, DataComponentPatch.EMPTY);

    /** {@code {"id": "ns:item", "count": n, "components": {...}}}; an empty stack is refused. */
    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.<ItemStack>create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, (item, count, patch) -> new ItemStack(item, count, patch))).flatXmap(ItemStack::validate, ItemStack::validate));

    /** As {@link #CODEC}, but an empty stack is {@code {}}. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.<ItemStack>create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("id").forGetter(s -> s.isEmpty() ? Optional.empty() : Optional.of(s.getItem())),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(s -> Math.max(1, s.getCount())),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, (item, count, patch) -> item.map(it -> new ItemStack(it, count, patch)).orElse(EMPTY))));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            // Here the item is read as its id string, and written that way in encode below;
            // Minecraft sends the item as its numeric registry id instead, so these bytes do not
            // follow its format.
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(buf.readUtf()));
            return new ItemStack(item, count, DataComponentPatch.STREAM_CODEC.decode(buf));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.getCount());
            buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };

    private final @Nullable Item item;
    private int count;
    private final PatchedDataComponentMap components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, DataComponentPatch.EMPTY);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1, DataComponentPatch.EMPTY);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count, DataComponentPatch.EMPTY);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, patch);
    }

    private ItemStack(@Nullable Item item, int count, DataComponentPatch patch) {
        this.item = item;
        this.count = count;
        this.components = new PatchedDataComponentMap(item == null ? DataComponentMap.EMPTY : item.components());
        this.components.applyPatch(patch);
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    private static DataResult<ItemStack> validate(ItemStack stack) {
        if (stack.isEmpty()) return DataResult.error(() -> "Item must not be minecraft:air");
        if (stack.getCount() > stack.getMaxStackSize())
            return DataResult.error(() -> "Item stack with stack size of " + stack.getCount() + " was larger than maximum: " + stack.getMaxStackSize());
        return DataResult.success(stack);
    }

    // ---- item and count ------------------------------------------------------------------------

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Uses up items unless the user never runs out (creative). */
    public void consume(int amount, @Nullable LivingEntity user) {
        if (user == null || !user.hasInfiniteMaterials()) shrink(amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        // Minecraft also counts a damageable item as stackable while it is undamaged; this stub
        // treats every damageable item as unstackable.
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        return new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** Another item with this stack's own component changes. */
    public ItemStack transmuteCopy(ItemLike other, int count) {
        return isEmpty() ? EMPTY : new ItemStack(other.asItem(), count, getComponentsPatch());
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.components.equals(b.components);
    }

    /** A hash that agrees with {@link #isSameItemSameComponents}: of the item and its components. */
    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.components.hashCode();
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- components ----------------------------------------------------------------------------

    @Override
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.has(type);
    }

    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        return components.set(type, value);
    }

    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        return components.remove(type);
    }

    public DataComponentPatch getComponentsPatch() {
        return components.asPatch();
    }

    public void applyComponents(DataComponentPatch patch) {
        components.applyPatch(patch);
    }

    public void applyComponents(DataComponentMap values) {
        components.setAll(values);
    }

    // ---- damage --------------------------------------------------------------------------------

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE) && !has(DataComponents.UNBREAKABLE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    /** Wears the stack down; at its maximum damage one item breaks off. Creative users cause no wear. */
    public void hurtAndBreak(int amount, ServerLevel level, @Nullable LivingEntity owner, Consumer<Item> onBreak) {
        if (!isDamageableItem() || owner != null && owner.hasInfiniteMaterials()) return;
        Item broken = getItem();
        // Minecraft then lets enchantments such as Unbreaking reduce the wear before applying it;
        // this stub applies the item's result directly.
        int dealt = broken.damageItem(this, amount, owner, stack -> onBreak.accept(broken));
        if (dealt <= 0) return;
        int damage = getDamageValue() + dealt;
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
            onBreak.accept(broken);
        } else {
            setDamageValue(damage);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) {
        if (owner.level() instanceof ServerLevel level) {
            hurtAndBreak(amount, level, owner, broken -> owner.onEquippedItemBroken(broken, slot));
        }
    }

    /** The stack's attribute modifiers after NeoForge's {@code ItemAttributeModifierEvent}. */
    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers defaults = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (isEmpty()) return defaults;
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, defaults);
        NeoForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getAttributeModifiers().forEach(slot, action);
    }

    public void onGlideDamage(LivingEntity wearer, EquipmentSlot slot) {
        getItem().onGlideDamage(this, wearer, slot);
    }

    // ---- enchantments, tools -------------------------------------------------------------------

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        set(DataComponents.ENCHANTMENTS, getEnchantments().upgrade(enchantment, level));
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public float getDestroySpeed(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null ? tool.getMiningSpeed(state) : 1.0F;
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player miner) {
        getItem().mineBlock(this, level, state, pos, miner);
    }

    // ---- use -----------------------------------------------------------------------------------

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Minecraft's useOn also refuses a player in adventure mode unless the stack may be placed
        // on that block, and records the use in the player's stats; this stub only asks the item.
        return getItem().useOn(context);
    }

    /** The item's use finishes; a player's {@code USE_COOLDOWN} starts. */
    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        ItemStack used = copy();
        ItemStack result = getItem().finishUsingItem(this, level, entity);
        // At this point Minecraft also turns the result into the stack's USE_REMAINDER item, such
        // as the glass bottle left after a potion; this stub applies only the USE_COOLDOWN.
        UseCooldown cooldown = used.get(DataComponents.USE_COOLDOWN);
        if (cooldown != null && entity instanceof Player player) player.getCooldowns().addCooldown(used, cooldown.ticks());
        return result;
    }

    public @Nullable ItemStackTemplate getCraftingRemainder() {
        return getItem().getCraftingRemainder();
    }

    // ---- names ---------------------------------------------------------------------------------

    public Component getHoverName() {
        return getItem().getName(this);
    }

    /**
     * The tooltip: the name, the item's own lines, then NeoForge's ItemTooltipEvent, whose
     * listeners may change the list ({@code player} is null for tooltips built without one, such
     * as the creative search's).
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        // Minecraft also adds lines from the stack's components, such as enchantments and
        // attribute modifiers, adds durability and the item id for advanced tooltips, and hides
        // lines by the stack's own TOOLTIP_DISPLAY; this stub passes TooltipDisplay.DEFAULT and
        // adds none of those.
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    /** The item's rarity; enchanting lifts a common or uncommon item to rare. */
    public Rarity getRarity() {
        Rarity rarity = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        // Minecraft's enchanting also lifts a rare item to epic; here a rare item stays rare.
        return isEnchanted() && rarity.ordinal() < Rarity.RARE.ordinal() ? Rarity.RARE : rarity;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
