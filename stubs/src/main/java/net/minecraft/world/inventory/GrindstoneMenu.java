// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GrindstoneEvent;

/**
 * The grindstone's menu: the top and bottom inputs, the output, then the player's inventory. Each
 * change of the inputs posts NeoForge's {@code GrindstoneEvent.OnPlaceItem}: the output and the
 * experience a listener sets are what the grindstone gives, a cancel gives nothing. The host's own
 * grinding (enchantments off, two worn tools joined) is not rebuilt. Taking the output uses up the
 * inputs and drops its experience at the grindstone.
 */
public class GrindstoneMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT = 0;
    public static final int ADDITIONAL_SLOT = 1;
    public static final int RESULT_SLOT = 2;
    private static final int INVENTORY_START = 3;
    private static final int INVENTORY_END = INVENTORY_START + 36;

    private final Container repairSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    };
    private final ResultContainer resultSlots = new ResultContainer();
    private final Level level;
    private final BlockPos pos;
    /** The experience the output gives, as the event's listeners left it. */
    private int xp;

    public GrindstoneMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        super(null, containerId);
        this.level = level;
        this.pos = pos;
        addSlot(new Slot(repairSlots, INPUT_SLOT, 49, 19));
        addSlot(new Slot(repairSlots, ADDITIONAL_SLOT, 49, 40));
        addSlot(new Slot(resultSlots, 0, 129, 34) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                if (level instanceof ServerLevel server && xp > 0) ExperienceOrb.award(server, Vec3.atCenterOf(pos), xp);
                repairSlots.setItem(INPUT_SLOT, ItemStack.EMPTY);
                repairSlots.setItem(ADDITIONAL_SLOT, ItemStack.EMPTY);
                super.onTake(player, stack);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 8 + column * 18, 142));
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == repairSlots) createResult();
        super.slotsChanged(container);
    }

    /** The output for the inputs now in: the event's, or nothing. */
    private void createResult() {
        ItemStack top = repairSlots.getItem(INPUT_SLOT);
        ItemStack bottom = repairSlots.getItem(ADDITIONAL_SLOT);
        ItemStack output = ItemStack.EMPTY;
        xp = 0;
        if (!top.isEmpty() || !bottom.isEmpty()) {
            GrindstoneEvent.OnPlaceItem event = NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnPlaceItem(top, bottom, 0));
            if (!event.isCanceled()) {
                output = event.getOutput();
                xp = event.getXp();
            }
        }
        resultSlots.setItem(0, output);
    }

    /** Out of the grindstone into the inventory; out of the inventory into the inputs. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < INVENTORY_START
                ? moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, true)
                : moveItemStackTo(stack, INPUT_SLOT, RESULT_SLOT, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        if (index == RESULT_SLOT) slot.onTake(player, original);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return level.getBlockState(pos).is(Blocks.GRINDSTONE);
    }

    /** Closing gives the inputs back to the player. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int i = INPUT_SLOT; i <= ADDITIONAL_SLOT; i++) {
            ItemStack left = repairSlots.removeItemNoUpdate(i);
            if (!left.isEmpty() && !player.getInventory().add(left)) player.drop(left, false);
        }
    }
}
