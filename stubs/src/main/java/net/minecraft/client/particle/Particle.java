// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/**
 * A client-side particle: position, motion, age and lifetime. The stand-in's particle engine is
 * not rebuilt, so particles are never spawned by the host; their own logic stays as written.
 */
public abstract class Particle {
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    private float width = 0.2F;
    private float height = 0.2F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
    }

    /** One tick: age, gravity, the move and friction. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /** Moves by the offset; particles do not collide with blocks here. */
    public void move(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
    }

    protected void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void remove() {
        removed = true;
    }

    /** Packed block and sky light; light is not simulated, so full. */
    public int getLightCoords(float partialTick) {
        return 15728880;
    }
}
