/*
 * Attaches item handler capabilities to the mod's block entity types when NeoForge fires its
 * capability registration event. register only adds the listener, so it must be given the mod bus
 * during setup. Most types get a side-aware WorldlyContainerWrapper around the block entity
 * itself, three get one plain VanillaContainerWrapper shared by all sides, and multiblock parts
 * are wrapped around the shared container they report.
 */
package com.galtaria.hextale.registry;

import net.minecraft.world.WorldlyContainer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;

/** Exposes the mod's block entities as item handlers for automation. */
public final class ModCapabilities {
    private ModCapabilities() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(ModCapabilities::onRegister);
    }

    /**
     * Runs after the registries are filled, so each ModBlockEntities holder's get() is usable
     * here. Each provider lambda runs when a capability is looked up and builds a fresh wrapper
     * over the block entity it is given.
     */
    private static void onRegister(RegisterCapabilitiesEvent event) {
        // WorldlyContainer block entities: wrap with side-aware access.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.ALEMBIC.get(), (be, side) -> new WorldlyContainerWrapper(be, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.SEPARATOR.get(), (be, side) -> new WorldlyContainerWrapper(be, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.HEX_FURNACE.get(), (be, side) -> new WorldlyContainerWrapper(be, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.HEX_FOUNDRY.get(), (be, side) -> new WorldlyContainerWrapper(be, side));

        // Multi-block parts expose the controller's shared inventory; no shared container means no capability.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.MULTIBLOCK_PART.get(),
                (be, side) -> {
                    // A null return tells the lookup that this part has no item handler on that
                    // side. Otherwise the wrapper applies the shared container's own side rules,
                    // not the part's.
                    WorldlyContainer shared = be.sharedContainer();
                    return shared == null ? null : new WorldlyContainerWrapper(shared, side);
                });

        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.RESEARCH_TABLE.get(), (be, side) -> new WorldlyContainerWrapper(be, side));

        // Plain Container block entities: the same handler on every side.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.PEDESTAL.get(),
                (be, side) -> VanillaContainerWrapper.of(be));
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.CHEM_BURNER.get(),
                (be, side) -> VanillaContainerWrapper.of(be));

        // The axolotl tank, chem still and lab bench are side-aware too, even though they sit
        // after the plain-container group.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.AXOLOTL_TANK.get(),
                (be, side) -> new WorldlyContainerWrapper(be, side));

        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.CHEM_STILL.get(),
                (be, side) -> new WorldlyContainerWrapper(be, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.LAB_BENCH.get(),
                (be, side) -> new WorldlyContainerWrapper(be, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.PINK_BRAZIER.get(),
                (be, side) -> VanillaContainerWrapper.of(be));
    }
}
