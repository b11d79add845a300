// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.registration;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Adds stacks to JEI's ingredient list beyond each item's default stack. */
public interface IExtraIngredientRegistration {
    void addExtraItemStacks(List<ItemStack> stacks);
}
