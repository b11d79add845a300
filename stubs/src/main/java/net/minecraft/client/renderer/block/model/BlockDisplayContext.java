// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.block.model;

/** Where a block model is shown on its own (in a GUI, held, ...). */
public final class BlockDisplayContext {
    private BlockDisplayContext() {
    }

    public static BlockDisplayContext create() {
        return new BlockDisplayContext();
    }
}
