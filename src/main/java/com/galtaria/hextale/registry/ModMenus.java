/*
 * Registers nine menu types under "hextale" through a deferred register that is bound to the mod
 * event bus by register. Every entry is built with IMenuTypeExtension.create, whose factory also
 * receives the extra data buffer written when the menu is opened. Each menu class therefore needs
 * a constructor that takes a window id, the player inventory and a RegistryFriendlyByteBuf, so
 * that the constructor reference fits that factory.
 */
package com.galtaria.hextale.registry;

import com.galtaria.hextale.menu.AlembicMenu;
import com.galtaria.hextale.menu.HexFoundryMenu;
import com.galtaria.hextale.menu.HexFurnaceMenu;
import com.galtaria.hextale.menu.HexWorkbenchMenu;
import com.galtaria.hextale.menu.ItemFilterMenu;
import com.galtaria.hextale.menu.LabBenchMenu;
import com.galtaria.hextale.menu.LapidaryMenu;
import com.galtaria.hextale.menu.ResearchTableMenu;
import com.galtaria.hextale.menu.SeparatorMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Menu types. */
public final class ModMenus {

    /**
     * Holds every menu type below; ids are "hextale:" plus the string given to register.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "hextale");

    /**
     * Each supplier runs at registration time, so the MenuType is created once per game session
     * and shared by every opened research table screen.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ResearchTableMenu>> RESEARCH_TABLE =
            MENUS.register("research_table",
                    () -> IMenuTypeExtension.create(ResearchTableMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<AlembicMenu>> ALEMBIC =
            MENUS.register("alembic",
                    () -> IMenuTypeExtension.create(AlembicMenu::new));

    /**
     * Same id string as the ITEM_FILTER data component, but in the menu registry; the two
     * registries are separate, so the ids do not clash.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ItemFilterMenu>> ITEM_FILTER =
            MENUS.register("item_filter",
                    () -> IMenuTypeExtension.create(ItemFilterMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<HexWorkbenchMenu>> HEX_WORKBENCH =
            MENUS.register("hex_workbench",
                    () -> IMenuTypeExtension.create(HexWorkbenchMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<LabBenchMenu>> LAB_BENCH =
            MENUS.register("lab_bench",
                    () -> IMenuTypeExtension.create(LabBenchMenu::new));

    /**
     * The registry id is "hex_lapidary" while the field is LAPIDARY, so anything that looks the
     * menu up by id must use the prefixed name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<LapidaryMenu>> LAPIDARY =
            MENUS.register("hex_lapidary",
                    () -> IMenuTypeExtension.create(LapidaryMenu::new));

    /**
     * The client screen for this menu is paired with it by this holder's MenuType, so both sides
     * need the same registered instance.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<HexFurnaceMenu>> HEX_FURNACE =
            MENUS.register("hex_furnace",
                    () -> IMenuTypeExtension.create(HexFurnaceMenu::new));

    /**
     * The buffer-reading constructor of HexFoundryMenu must read exactly what the opening side
     * writes, or the client menu is built from misaligned data.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<HexFoundryMenu>> HEX_FOUNDRY =
            MENUS.register("hex_foundry",
                    () -> IMenuTypeExtension.create(HexFoundryMenu::new));

    /** The Separator's screen. */
    public static final DeferredHolder<MenuType<?>, MenuType<SeparatorMenu>> SEPARATOR =
            MENUS.register("separator",
                    () -> IMenuTypeExtension.create(SeparatorMenu::new));

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModMenus() {}

    /**
     * Call this once, with the mod event bus, during mod construction.
     */
    public static void register(IEventBus modBus) {
        // The menu types become available only after this subscription has let the registry event
        // run.
        MENUS.register(modBus);
    }
}
