// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
