// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A page of the creative inventory: a title, an icon and the items its generator lists. */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final boolean searchBar;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator generator, boolean searchBar) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = generator;
        this.searchBar = searchBar;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasSearchBar() {
        return searchBar;
    }

    /** Runs the generator; {@code extra} (the NeoForge contents event) may add more. */
    public void buildContents(ItemDisplayParameters parameters, java.util.function.Consumer<Output> extra) {
        List<ItemStack> items = new ArrayList<>();
        Output output = new Output() {
            @Override
            public void accept(ItemStack stack) {
                // Every stack is kept here, duplicates too, while Minecraft's tab builder throws
                // on a stack added twice or on a count other than 1.
                items.add(stack);
            }
        };
        displayItemsGenerator.accept(parameters, output);
        extra.accept(output);
        displayItems = List.copyOf(items);
    }

    public Collection<ItemStack> getDisplayItems() {
        return Collections.unmodifiableList(displayItems);
    }

    public record ItemDisplayParameters(boolean hasPermissions, HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** Where a generator puts the tab's items. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };
        private boolean searchBar;

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public Builder withSearchBar() {
            this.searchBar = true;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator, searchBar);
        }
    }
}
