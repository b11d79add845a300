package com.galtaria.hextale.registry;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The creative tab in the style the author's Pocky mods share: one tab per mod, named after it,
 * with the icon and the entries the mod hands over.
 */
public final class PockyModsTab {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "hextale");

    private PockyModsTab() {}

    /**
     * Registers the tab "hextale:hextale". {@code entries} fills it each time the tab is built,
     * in the order it accepts items.
     */
    public static void register(IEventBus modBus, Supplier<ItemStack> icon, Consumer<CreativeModeTab.Output> entries) {
        TABS.register("hextale", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.hextale"))
                .icon(icon)
                .displayItems((parameters, output) -> entries.accept(output))
                .build());
        TABS.register(modBus);
    }
}
