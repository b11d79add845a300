// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * The server's level. {@link #tick} is one server tick of it: LevelTickEvent.Pre, game time + 1,
 * the scheduled block ticks that are due, random ticks, the natural spawner's tries, queued block
 * events, every entity's tick, every block entity's ticker, LevelTickEvent.Post.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;

    public ServerLevel(MinecraftServer server) {
        super(OVERWORLD, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    /** The level itself (spawn checks may see a region of it during generation; here it is always the level). */
    public ServerLevel getLevel() {
        return this;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Where players come into the level and respawn: one spot beside the game tests' row. */
    public BlockPos spawnPos() {
        return new BlockPos(0, 0, -GameTestRunner.SPACING);
    }

    /** The stand-in generates no terrain, so its one world has a fixed seed. */
    @Override
    public long getSeed() {
        return 0L;
    }

    public void tick(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        gameTime++;
        runScheduledTicks(this);
        runRandomTicks(this);
        NaturalSpawner.spawnForPlayers(this, random);
        runBlockEvents();
        tickEntities();
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        }
        return players;
    }

    /** Particles are not sent to anyone. */
    public void sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
    }

    /**
     * A blast that breaks no blocks: the entities within twice the power are gathered, NeoForge's
     * ExplosionEvent.Detonate may take some off the list, and the rest are hurt and pushed away,
     * the harder the nearer.
     */
    public void explode(@Nullable Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        Vec3 centre = new Vec3(x, y, z);
        double reach = power * 2.0;
        List<Entity> affected = new ArrayList<>(getEntitiesOfClass(Entity.class, new AABB(centre, centre).inflate(reach),
                entity -> entity != source && entity.position().distanceTo(centre) <= reach));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, affected));
        DamageSource damage = damageSources().explosion(source, source);
        for (Entity entity : affected) {
            Vec3 away = entity.position().subtract(centre);
            double impact = 1.0 - away.length() / reach;
            if (impact <= 0.0) continue;
            entity.hurtServer(this, damage, (float) (impact * (power * 7.0 + 1.0)));
            Vec3 push = away.normalize().scale(impact);
            entity.push(push.x, push.y, push.z);
        }
    }
}
