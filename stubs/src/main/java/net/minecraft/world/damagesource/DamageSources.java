// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.jspecify.annotations.Nullable;

/** The damage sources a level hands out, built on its damage-type registry. */
public class DamageSources {
    private final HolderLookup.RegistryLookup<DamageType> types;

    public DamageSources(RegistryAccess registries) {
        this.types = registries.lookupOrThrow(Registries.DAMAGE_TYPE);
    }

    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        return types.getOrThrow(key);
    }

    /**
     * Builds a new source on every call, unlike Minecraft, which builds the sources that have no
     * entity once and hands out the same instance each time.
     */
    private DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(type(key)); }

    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(type(key), direct, causing);
    }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }

    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }

    public DamageSource magic() { return source(DamageTypes.MAGIC); }

    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }

    public DamageSource hotFloor() { return source(DamageTypes.HOT_FLOOR); }

    public DamageSource fall() { return source(DamageTypes.FALL); }

    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }

    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }

    public DamageSource thorns(Entity entity) { return source(DamageTypes.THORNS, entity, entity); }

    /** A blast; a player behind it makes it a player explosion. */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
