// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;

/**
 * Posted on the mod bus once, after the registries are filled. Making the event registers
 * NeoForge's own providers for the vanilla containers first: chests and barrels as plain
 * containers, furnaces side by side.
 */
public class RegisterCapabilitiesEvent extends Event {
    public RegisterCapabilitiesEvent() {
        registerBlockEntity(Capabilities.Item.BLOCK, BlockEntityType.CHEST, (be, side) -> VanillaContainerWrapper.of(be));
        registerBlockEntity(Capabilities.Item.BLOCK, BlockEntityType.BARREL, (be, side) -> VanillaContainerWrapper.of(be));
        registerBlockEntity(Capabilities.Item.BLOCK, BlockEntityType.FURNACE, (be, side) -> new WorldlyContainerWrapper(be, side));
        registerBlockEntity(Capabilities.Item.BLOCK, BlockEntityType.BLAST_FURNACE, (be, side) -> new WorldlyContainerWrapper(be, side));
        registerBlockEntity(Capabilities.Item.BLOCK, BlockEntityType.SMOKER, (be, side) -> new WorldlyContainerWrapper(be, side));
    }

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        capability.register(type, provider);
    }
}
