// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla creative tabs Hextale names; each registers when this class initialises. */
public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = register("building_blocks", false);
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = register("natural_blocks", false);
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = register("functional_blocks", false);
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = register("tools_and_utilities", false);
    public static final ResourceKey<CreativeModeTab> COMBAT = register("combat", false);
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = register("ingredients", false);
    /** Lists every registered item. */
    public static final ResourceKey<CreativeModeTab> SEARCH = register("search", true);

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> register(String name, boolean search) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(name));
        // The key suffix is the raw tab id, which differs from Minecraft's keys for several tabs.
        CreativeModeTab.Builder builder = CreativeModeTab.builder().title(Component.translatable("itemGroup." + name));
        if (search) {
            builder.withSearchBar().displayItems((parameters, output) -> {
                // Every registered item except air goes in, in registry order, while Minecraft
                // fills its search tab from the other tabs' contents.
                for (Item item : BuiltInRegistries.ITEM) {
                    if (item != Items.AIR) output.accept(item);
                }
            });
        }
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, builder.build());
        return key;
    }

    public static CreativeModeTab searchTab() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.getValue(SEARCH.identifier());
    }

    public static List<CreativeModeTab> allTabs() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.stream().toList();
    }
}
