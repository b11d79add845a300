// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

/**
 * One item cooked into another:
 * {@code {"ingredient": ..., "result": ..., "experience": x, "cookingtime": ticks}}.
 */
public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private final String group;
    private final Ingredient input;
    private final ItemStackTemplate result;
    private final float experience;
    private final int cookingTime;

    protected AbstractCookingRecipe(String group, Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        this.group = group;
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public interface Factory<T extends AbstractCookingRecipe> {
        T create(String group, Ingredient input, ItemStackTemplate result, float experience, int cookingTime);
    }

    static <T extends AbstractCookingRecipe> MapCodec<T> mapCodec(Factory<T> factory, int defaultCookingTime) {
        // This stub does not read a "category" field from the data, while Minecraft's cooking
        // codec reads it and defaults it to misc.
        return RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(AbstractCookingRecipe::group),
                Ingredient.CODEC.fieldOf("ingredient").forGetter(AbstractCookingRecipe::input),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(AbstractCookingRecipe::result),
                Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(AbstractCookingRecipe::experience),
                Codec.INT.optionalFieldOf("cookingtime", defaultCookingTime).forGetter(AbstractCookingRecipe::cookingTime)
        ).apply(i, factory::create));
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return this.input.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return result.create();
    }

    public String group() {
        return group;
    }

    public ItemStackTemplate result() {
        return result;
    }

    public Ingredient input() {
        return input;
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(input);
    }

    @Override
    public List<RecipeDisplay> display() {
        // This stub's display has no fuel slot and no crafting-station icon, both of which
        // Minecraft's furnace recipe display carries.
        return List.of(new FurnaceRecipeDisplay(SlotDisplay.of(input), new SlotDisplay.ItemStackSlotDisplay(result), cookingTime, experience));
    }
}
