// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.inventory;

/** A few ints a menu keeps in step with its client copy. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
