// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server;

import net.minecraft.core.HolderLookup;

/** What one data load works with: the registries the data may refer to. */
public class ReloadableServerResources {
    private final HolderLookup.Provider registryLookup;

    public ReloadableServerResources(HolderLookup.Provider registryLookup) {
        this.registryLookup = registryLookup;
    }

    public HolderLookup.Provider getRegistryLookup() {
        return registryLookup;
    }
}
