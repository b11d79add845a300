// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.rendertype;

/** A named render setup that geometry is submitted under. */
public final class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }
}
