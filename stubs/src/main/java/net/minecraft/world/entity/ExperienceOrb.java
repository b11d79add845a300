// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

/**
 * A ball of experience points. It falls, a player who touches it takes its points, and it
 * despawns after 6000 ticks. It does not drift towards players here.
 */
public class ExperienceOrb extends Entity {
    private static final int LIFETIME = 6000;

    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() { return value; }

    /**
     * Adds {@code amount} points at {@code pos} as orbs of the usual sizes, largest first, each
     * joining the level through {@code addFreshEntity}.
     */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int value = orbSize(amount);
            amount -= value;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, value));
        }
    }

    private static int orbSize(int amount) {
        for (int size : new int[] {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3}) {
            if (amount >= size) return size;
        }
        return 1;
    }

    /**
     * A player touching the orb takes it once its pickup delay has passed: NeoForge's
     * {@code PickupXp}, whose cancel leaves the orb, then the points, and the orb is gone.
     */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || player.takeXpDelay != 0) return;
        if (NeoForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this)).isCanceled()) return;
        player.takeXpDelay = 2;
        player.giveExperiencePoints(value);
        discard();
    }

    @Override
    protected double getDefaultGravity() { return 0.03; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public void tick() {
        super.tick();
        fallAndSlide(0.98);
        if (++age >= LIFETIME) discard();
    }
}
