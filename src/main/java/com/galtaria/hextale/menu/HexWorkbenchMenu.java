/*
 * Builds the workbench container menu from ten bench slots (a 3×3 grid and a crystal slot), a
 * separate one-slot result container and the 36 player inventory slots, and syncs three values to
 * the client: charge, cost and a Why ordinal. On the server, broadcastChanges recomputes the shown
 * output only when the block entity's revision differs from the last one seen. refresh tries a hex
 * recipe before a vanilla crafting recipe and gates the output on research and, for hex recipes,
 * on charge. Taking the output runs craft, which pays, consumes the grid and places remainders,
 * then clears seenRevision so the following broadcast recomputes. On the client the bench is a
 * plain SimpleContainer, so refresh and craft never run there and the screen reads only the synced
 * data.
 */
package com.galtaria.hextale.menu;

import com.galtaria.hextale.block.HexWorkbenchBlockEntity;
import com.galtaria.hextale.crafting.HexCraftingRecipe;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.registry.ModMenus;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.jspecify.annotations.Nullable;

/**
 * The workbench screen's server half. Eleven slots of its own: the nine recipe cells, the crystal slot and the
 * output, followed by the player's inventory. Why the output is empty is reported through {@link Why}.
 */
public class HexWorkbenchMenu extends AbstractContainerMenu {

    /**
     * Pixel position of the grid's top-left cell; the other cells follow at 18-pixel steps.
     */
    public static final int GRID_X = 48, GRID_Y = 18;

    public static final int CRYSTAL_X = 14, CRYSTAL_Y = 68;

    public static final int RESULT_X = 132, RESULT_Y = 36;

    public static final int INVENTORY_Y = 102;

    /**
     * Menu index of the output slot, which follows the nine grid slots (0–8) and the crystal slot
     * (9) in the order the constructor adds them.
     */
    private static final int RESULT_SLOT = 10;

    private static final int INVENTORY_START = 11;

    /**
     * Exclusive end, as moveItemStackTo expects, so the inventory range is menu slots 11 to 46.
     */
    private static final int INVENTORY_END = INVENTORY_START + 36;

    private final Container bench;

    /**
     * Kept apart from the bench, so the output is never stored in the block entity and is
     * rewritten on each refresh.
     */
    private final ResultContainer result = new ResultContainer();

    /**
     * Index 0 holds the charge, 1 the recipe cost and 2 the Why ordinal.
     */
    private final ContainerData data;

    private final BlockPos pos;

    private final Player player;

    /**
     * Block-entity revision the output was last computed for; craft sets it back to -1 to ask for
     * a fresh computation.
     */
    private int seenRevision = -1;

    /**
     * Why the output slot stays empty; {@code NONE} when a result is shown or no recipe matches.
     */
    public enum Why {
        NONE, LOCKED, NO_CHARGE;
    }

    /** Client side. */
    public HexWorkbenchMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The server must write the block position into the open packet, because it is read here;
        // slots and data start empty and are filled by syncing.
        this(id, inventory, new SimpleContainer(10), new SimpleContainerData(3), buf.readBlockPos());
    }

    public HexWorkbenchMenu(int id, Inventory inventory, HexWorkbenchBlockEntity bench, BlockPos pos) {
        this(id, inventory, bench, new SimpleContainerData(3), pos);
    }

    private HexWorkbenchMenu(int id, Inventory inventory, Container bench, ContainerData data, BlockPos pos) {
        super(ModMenus.HEX_WORKBENCH.get(), id);
        this.bench = bench;
        this.data = data;
        this.pos = pos;
        this.player = inventory.player;

        // Throws if the container has fewer than ten slots, before any slot can point past its
        // end.
        checkContainerSize(bench, 10);
        bench.startOpen(player);

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Row-major indexing: row 1, column 2 is bench slot 5, drawn at x 48 + 36 = 84, y
                // 18 + 18 = 36.
                addSlot(new Slot(bench, column + row * 3, GRID_X + column * 18, GRID_Y + row * 18));
            }
        }

        addSlot(new Slot(bench, 9, CRYSTAL_X, CRYSTAL_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only items with positive charge can go in the crystal slot.
                return HexWorkbenchBlockEntity.chargeOf(stack) > 0;
            }
        });

        addSlot(new Slot(result, 0, RESULT_X, RESULT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player taker, ItemStack stack) {
                // craft runs before super.onTake, so the inputs are consumed as soon as the output
                // is taken, whether by click or by quick move.
                craft(taker);
                super.onTake(taker, stack);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9–35 are the three main rows; the hotbar (0–8) is added next,
                // 58 pixels below the first row.
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, INVENTORY_Y + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, INVENTORY_Y + 58));
        }

        // Registers the three values so the menu syncs them to the client alongside the slots.
        addDataSlots(data);
    }

    public BlockPos pos() {
        return pos;
    }

    public int charge() {
        return data.get(0);
    }

    /**
     * What the standing recipe wants — {@code 0} for a plain recipe, and for no recipe, in which case
     * {@link #why()} is {@code NONE}.
     */
    public int cost() {
        return data.get(1);
    }

    /** Why the output slot is empty, if it is. */
    public Why why() {
        // floorMod keeps any synced value in range: 4 gives 4 mod 3 = 1, LOCKED, and -1 gives 2,
        // NO_CHARGE.
        return Why.values()[Math.floorMod(data.get(2), Why.values().length)];
    }

    @Override
    public void broadcastChanges() {
        // Fails on the client, whose bench is a SimpleContainer, so recomputation happens only on
        // the server and only when the revision moved.
        if (bench instanceof HexWorkbenchBlockEntity workbench && workbench.revision() != seenRevision) {
            seenRevision = workbench.revision();
            refresh(workbench);
        }

        super.broadcastChanges();
    }

    /**
     * Work out the output for the current grid: a hex recipe first, then a vanilla crafting recipe, checked
     * against the player's research and the bench's charge.
     */
    private void refresh(HexWorkbenchBlockEntity workbench) {
        data.set(0, workbench.charge());

        Map.Entry<Identifier, HexCraftingRecipe> found = HexCraftingRecipe.find(workbench.input().input(), false);

        ItemStack shown = ItemStack.EMPTY;
        Why why = Why.NONE;
        int cost = 0;

        if (found != null) {
            var recipe = found.getValue();
            // The cost is recorded for locked and uncharged outcomes too, so cost() names what a
            // matching hex recipe needs even while the output is withheld.
            cost = recipe.charge();
            ItemStack made = recipe.result().create();

            if (!ResearchTopics.mayMake(player, made, Research.of(player))) {
                why = Why.LOCKED;
            } else if (workbench.chargeAvailable() < cost && !player.getAbilities().instabuild) {
                why = Why.NO_CHARGE;
            } else {
                shown = made;
            }
        } else if (player.level() instanceof ServerLevel level) {
            CraftingInput input = workbench.input().input();
            RecipeHolder<CraftingRecipe> plain = plainRecipe(level, input);

            if (plain != null) {
                ItemStack made = plain.value().assemble(input);

                if (!ResearchTopics.mayMake(player, made, Research.of(player))) {
                    why = Why.LOCKED;
                } else {
                    shown = made;
                }
            }
        }

        data.set(1, cost);
        data.set(2, why.ordinal());
        // Set last, so the output is empty whenever why is not NONE or nothing matched.
        result.setItem(0, shown);
    }

    /**
     * Pay for the taken output, consume one of each grid item, put back what the items leave over and
     * broadcast the new state.
     */
    private void craft(Player taker) {
        // Outside the server or without the real block entity, nothing is consumed.
        if (!(bench instanceof HexWorkbenchBlockEntity workbench) || !(taker.level() instanceof ServerLevel level)) {
            return;
        }

        CraftingInput.Positioned positioned = workbench.input();
        CraftingInput input = positioned.input();
        Map.Entry<Identifier, HexCraftingRecipe> found = HexCraftingRecipe.find(input, false);

        if (found == null) {
            // No hex recipe: fall back to the vanilla crafting recipe, if there is one.
            RecipeHolder<CraftingRecipe> plain = plainRecipe(level, input);

            if (plain != null) {
                // Remainders are computed from the input before any item is removed.
                craftPlain(taker, workbench, positioned, plain.value().getRemainingItems(input));
                workbench.crafted(level);
                // Forces the broadcast below to recompute the output for what is left in the grid.
                seenRevision = -1;
                broadcastChanges();
            }

            return;
        }

        // Charge is spent without a fresh check against what is available; refresh only showed the
        // output if enough was available or the player has instabuild.
        if (!taker.getAbilities().instabuild) {
            workbench.spend(found.getValue().charge());
        }

        for (int row = 0; row < input.height(); row++) {
            for (int column = 0; column < input.width(); column++) {
                // Maps the trimmed recipe area back to bench slots: a 2×2 recipe at left 1, top 1
                // reads row 0, column 0 from slot 0 + 1 + (0 + 1) × 3 = 4.
                int slot = column + positioned.left() + (row + positioned.top()) * 3;
                ItemStack stack = workbench.getItem(slot);

                if (stack.isEmpty()) {
                    continue;
                }

                // Taken before the shrink, while the stack is still whole.
                ItemStackTemplate remainder = stack.getCraftingRemainder();

                workbench.removeItem(slot, 1);

                // A remainder refills the cell if the last item was used, otherwise goes to the
                // inventory, and if that is full, to placeItemBackInInventory.
                if (remainder != null) {
                    ItemStack give = remainder.create();

                    if (workbench.getItem(slot).isEmpty()) {
                        workbench.setItem(slot, give);
                    } else if (!taker.getInventory().add(give)) {
                        taker.getInventory().placeItemBackInInventory(give, Prediction.SERVER_ONLY);
                    }
                }
            }
        }

        workbench.crafted(level);
        seenRevision = -1;
        broadcastChanges();
    }

    /** The vanilla crafting recipe this grid makes, if any. */
    private static @Nullable RecipeHolder<CraftingRecipe> plainRecipe(ServerLevel level, CraftingInput input) {
        // An empty grid skips the recipe lookup and counts as no recipe.
        return input.isEmpty() ? null : level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
    }

    /** Consume one of each grid item for a vanilla recipe and put the recipe's remainders back. */
    private static void craftPlain(Player taker, HexWorkbenchBlockEntity workbench, CraftingInput.Positioned positioned, List<ItemStack> remaining) {
        CraftingInput input = positioned.input();

        for (int row = 0; row < input.height(); row++) {
            for (int column = 0; column < input.width(); column++) {
                int slot = column + positioned.left() + (row + positioned.top()) * 3;

                if (!workbench.getItem(slot).isEmpty()) {
                    workbench.removeItem(slot, 1);
                }

                // The remainder list is indexed by the trimmed input's own width, not the grid's
                // width of 3.
                ItemStack give = remaining.get(column + row * input.width());

                if (give.isEmpty()) {
                    continue;
                }

                if (workbench.getItem(slot).isEmpty()) {
                    workbench.setItem(slot, give);
                } else if (!taker.getInventory().add(give)) {
                    taker.getInventory().placeItemBackInInventory(give, Prediction.SERVER_ONLY);
                }
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // index is a menu slot index: 0–8 grid, 9 crystal, 10 output, 11–46 inventory.
        Slot slot = slots.get(index);

        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index == RESULT_SLOT) {
            // The output is only taken when all of it fits in the inventory.
            if (!fits(player.getInventory(), stack)) {
                return ItemStack.EMPTY;
            }

            // true fills from the end of the range, so the hotbar is tried before the main rows.
            moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, true);
            slot.onQuickCraft(stack, original);
        } else if (index < RESULT_SLOT) {
            // Grid and crystal items go back to the inventory, hotbar first.
            if (!moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (HexWorkbenchBlockEntity.chargeOf(stack) <= 0
                || !moveItemStackTo(stack, RESULT_SLOT - 1, RESULT_SLOT, false)) {
            // Charged items try the crystal slot (index 9) first; anything else, or anything the
            // crystal slot would not take, goes to the grid slots 0–8.
            if (!moveItemStackTo(stack, 0, RESULT_SLOT - 1, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // Nothing moved, so the slot is left as it was and EMPTY is returned.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }

        // On the output slot this calls craft, so a quick move pays for and consumes the inputs
        // like a click.
        slot.onTake(player, stack);
        return original;
    }

    /**
     * Adds room slot by slot and stops once it covers the stack: for 4 items, a matching stack at
     * 62 of 64 gives 2 and the next empty slot 64, so 66 ≥ 4 is true.
     */
    private static boolean fits(Inventory inventory, ItemStack stack) {
        int room = 0;

        for (int i = 0; i < 36; i++) {
            ItemStack in = inventory.getItem(i);

            if (in.isEmpty()) {
                room += stack.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(in, stack)) {
                room += in.getMaxStackSize() - in.getCount();
            }

            if (room >= stack.getCount()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        // Double-click gathering never pulls from the output, so it cannot take a result without
        // its crafting step.
        return slot.container != result && super.canTakeItemForPickAll(carried, slot);
    }

    @Override
    public boolean stillValid(Player player) {
        return bench.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Pairs with startOpen in the constructor.
        bench.stopOpen(player);
    }

    /**
     * The line to overlay when {@code why} is not {@code NONE} — a lock needs the topic to name it.
     */
    public static @Nullable Component whyText(Why why, @Nullable ResearchTopic topic) {
        return switch (why) {
            case NONE -> null;
            // Without a topic there is nothing to name, so a lock produces no line.
            case LOCKED -> topic == null ? null
                    : Component.translatable("research.hextale.locked", Component.translatable(topic.translationKey()).withColor(topic.color()));
            case NO_CHARGE -> Component.translatable("gui.hextale.hex_workbench.no_charge");
        };
    }
}
