package com.galtaria.hextale.transport;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * Where an output pylon's items go in a target container.
 * <p>
 * Furnaces are fed through the face that fits the item: the top for something this furnace kind
 * can cook, a side for fuel, and nothing otherwise. Every other block is fed through the linked face.
 */
public final class PylonInsert {
    private PylonInsert() {}

    /**
     * The handler an output pylon moves items into — chosen by item for furnaces, the linked face
     * elsewhere. Null when the block exposes nothing there, or when a furnace takes the item on no face.
     */
    @Nullable
    public static ResourceHandler<ItemResource> handler(ServerLevel level, BlockPos pos, Direction face, ItemResource resource) {
        // A furnace ignores the linked face; the face is chosen by item.
        if (level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace) {
            var side = furnaceSide(level, furnace, resource.toStack(1));
            // No handler when the furnace takes the item neither as input nor as fuel.
            return side == null ? null : level.getCapability(Capabilities.Item.BLOCK, pos, side);
        }
        return level.getCapability(Capabilities.Item.BLOCK, pos, face);
    }

    /**
     * Moves up to {@code amount} into the target as {@code owner} ({@link Deliverer}) and returns
     * how much went in; 0 when there is no handler.
     */
    public static int insert(ServerLevel level, BlockPos pos, Direction face, ItemResource resource, int amount,
                             @Nullable TransactionContext transaction, @Nullable UUID owner) {
        var handler = handler(level, pos, face, resource);
        if (handler == null) return 0;
        // The insertion runs inside the Deliverer scope, so checks in the handler see the owner.
        return Deliverer.as(owner, () -> ResourceHandlerUtil.insertStacking(handler, resource, amount, transaction));
    }

    /**
     * Is {@code pos} a furnace that would take this resource through its top to cook it?
     */
    public static boolean cooks(ServerLevel level, BlockPos pos, ItemResource resource) {
        return level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace
                && furnaceSide(level, furnace, resource.toStack(1)) == Direction.UP;
    }

    /** Is {@code pos} any kind of furnace? */
    public static boolean isFurnace(ServerLevel level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity;
    }

    /**
     * The face a furnace takes this stack on: the top when this furnace kind has a recipe for it,
     * a side when it is fuel, null when neither.
     */
    @Nullable
    static Direction furnaceSide(ServerLevel level, AbstractFurnaceBlockEntity furnace, ItemStack stack) {
        // Blast furnace and smoker are tested before smelting, which is the default for any other
        // furnace.
        RecipeType<? extends AbstractCookingRecipe> type = furnace instanceof BlastFurnaceBlockEntity ? RecipeType.BLASTING
                : furnace instanceof SmokerBlockEntity ? RecipeType.SMOKING
                : RecipeType.SMELTING;
        // Recipe lookup comes first, so an item that is both cookable and fuel goes to the top.
        if (level.recipeAccess().getRecipeFor(type, new SingleRecipeInput(stack), level).isPresent()) {
            return Direction.UP;
        }
        // A side face reaches the fuel slot, and NORTH stands for the sides.
        return stack.has(DataComponents.COOKING_FUEL) ? Direction.NORTH : null;
    }
}
