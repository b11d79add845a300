// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.packs.resources;

/** Something that reloads from data. In the stand-in a reload runs at once, on the calling thread. */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
