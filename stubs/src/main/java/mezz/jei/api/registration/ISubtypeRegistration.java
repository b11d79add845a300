// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.registration;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;

/** Tells JEI which components make two stacks of one item different ingredients. */
public interface ISubtypeRegistration {
    void registerFromDataComponentTypes(Item item, DataComponentType<?> type);
}
