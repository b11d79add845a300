/*
 * Shows each registered multiblock in JEI as a recipe: an interactive structure preview across the
 * top SCENE pixels, a grid of material slots below it, and the activator slot at the right of the
 * first row. setRecipe fills the slots from the pattern's materials, while createRecipeExtras
 * wraps a fresh MultiblockPreview in Model, which serves both as the drawn widget and as the
 * handler for clicks, drags and scrolling. The preview animates from the time elapsed since this
 * class was loaded.
 */
package com.galtaria.hextale.compat.jei;

import com.mojang.blaze3d.platform.InputConstants;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.client.screen.MultiblockPreview;
import com.galtaria.hextale.multiblock.Multiblock;
import com.galtaria.hextale.multiblock.MultiblockPattern;
import com.galtaria.hextale.multiblock.Multiblocks;
import com.galtaria.hextale.registry.ModItems;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import mezz.jei.api.gui.inputs.IJeiUserInput;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.IRecipeWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Multiblocks as JEI recipes: structure preview on top, materials grid below, activator
 * to the side. The preview takes clicks, drags and the mouse wheel.
 */
public class MultiblockCategory extends AbstractRecipeCategory<Multiblock> {

    /**
     * Recipes of this type are Multiblock objects themselves, with ids built in getIdentifier.
     */
    public static final IRecipeType<Multiblock> TYPE = IRecipeType.create("hextale", "multiblock", Multiblock.class);

    private static final int WIDTH = 160;
    /**
     * Height of the preview area; the slot grid starts 4 px below it.
     */
    private static final int SCENE = 124;
    private static final int PITCH = 18;
    private static final int PER_ROW = 8;
    private static final int MAX_ROWS = 2;
    /**
     * Taken once at class load; every preview's animation clock counts from here.
     */
    private static final long START = System.currentTimeMillis();

    public MultiblockCategory(IGuiHelper guiHelper) {
        // Total height 124 + 2 × 18 + 16 = 176 px.
        super(TYPE, Component.translatable("jei.hextale.multiblock"),
                guiHelper.createDrawableItemLike(ModItems.HEXTECH_DUST.get()), WIDTH, SCENE + MAX_ROWS * PITCH + 16);
    }

    /** Every registered multiblock. */
    public static List<Multiblock> all() {
        return Multiblocks.all();
    }

    @Override
    public Identifier getIdentifier(Multiblock recipe) {
        // Recipe ids are the multiblock id under a "multiblock/" path in this mod's namespace.
        return Hextale.id("multiblock/" + recipe.id());
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Multiblock multiblock, IFocusGroup focuses) {
        List<MultiblockPattern.Material> materials = multiblock.pattern().materials(-1);
        int top = SCENE + 4;
        // At most 15 materials get slots (8 × 2 cells minus the activator's); any beyond that have
        // no slot here.
        for (int i = 0; i < materials.size() && i < PER_ROW * MAX_ROWS - 1; i++) {
            // Every variant of the key, carrying the pattern's count.
            MultiblockPattern.Material material = materials.get(i);
            List<ItemStack> stacks = material.key().shown().get().stream()
                    .map(stack -> stack.copyWithCount(material.count())).toList();
            // Material i takes grid cell i, or i + 1 from the eighth on so the top-right cell stays
            // free for the activator; cells run 8 per row at an 18 px pitch, starting at y 128.
            int slot = i < PER_ROW - 1 ? i : i + 1;
            // Example: the eighth material (i = 7) maps to slot 8, drawn at (1, 146), the start of
            // the second row.
            builder.addInputSlot(1 + slot % PER_ROW * PITCH, top + slot / PER_ROW * PITCH)
                    .setStandardSlotBackground()
                    .addItemStacks(stacks);
        }
        // The activator slot at x 143, y 128 lists every accepted activator item.
        builder.addInputSlot(WIDTH - 17, top).setStandardSlotBackground()
                .addItemStacks(multiblock.activators())
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.hextale.multiblock.wake")));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, Multiblock multiblock, IFocusGroup focuses) {
        // Each call gets its own preview, so view state is not shared between displayed recipes.
        Model model = new Model(new MultiblockPreview(multiblock));
        builder.addWidget(model);
        builder.addInputHandler(model);
    }

    /** The structure preview as a JEI widget and input handler. */
    private record Model(MultiblockPreview preview) implements IRecipeWidget, IJeiInputHandler {

        @Override
        public ScreenPosition getPosition() {
            return new ScreenPosition(0, 0);
        }

        @Override
        public ScreenRectangle getArea() {
            // Input and drawing cover the scene area only, not the slot grid below.
            return new ScreenRectangle(0, 0, WIDTH, SCENE);
        }

        @Override
        public void drawWidget(GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
            // Elapsed milliseconds over 50 give game ticks, used as the animation time.
            preview.render(graphics, 0, 0, WIDTH, SCENE, (int) mouseX, (int) mouseY,
                    (System.currentTimeMillis() - START) / 50F);
        }

        @Override
        public void getTooltip(ITooltipBuilder tooltip, double mouseX, double mouseY) {
            List<Component> lines = preview.tooltip(mouseX, mouseY);
            // A null list from the preview means no tooltip at that point.
            if (lines != null) {
                tooltip.addAll(lines);
            }
        }

        @Override
        public boolean handleInput(double mouseX, double mouseY, IJeiUserInput input) {
            // Only mouse input goes to the preview; keys stay with JEI.
            if (input.getKey().getType() != InputConstants.Type.MOUSE) {
                return false;
            }
            // During JEI's simulate pass the handler only reports whether it would take the click;
            // the real pass goes to click().
            if (input.isSimulate()) {
                // Claim the scene and the strip along its bottom edge.
                return preview.overScene(mouseX, mouseY) || (mouseY >= SCENE - 14 && mouseY < SCENE);
            }
            return preview.click(mouseX, mouseY);
        }

        @Override
        public boolean handleMouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
            // Only vertical scroll reaches the preview; horizontal delta is ignored.
            return preview.scroll(mouseX, mouseY, scrollDeltaY);
        }

        @Override
        public boolean handleMouseDragged(double mouseX, double mouseY, InputConstants.Key mouseKey, double dragX, double dragY) {
            if (!preview.overScene(mouseX, mouseY)) {
                return false;
            }
            // Only the horizontal drag distance goes to the preview; dragY is not used.
            preview.drag(dragX);
            return true;
        }
    }
}
