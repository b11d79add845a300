// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/**
 * A recipe of some type. In data, {@code "type"} names the {@link RecipeSerializer} that reads the
 * other fields.
 */
public interface Recipe<T extends RecipeInput> {
    Codec<Recipe<?>> CODEC = Codec.lazyInitialized(() -> RecipeSerializer.CODEC.dispatch("type", Recipe::getSerializer, RecipeSerializer::codec));

    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();

    PlacementInfo placementInfo();

    default List<RecipeDisplay> display() {
        return List.of();
    }
}
