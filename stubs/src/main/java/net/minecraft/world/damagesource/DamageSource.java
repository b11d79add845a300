// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

/**
 * One instance of damage: its type, the entity that dealt it directly (a projectile, say) and the
 * entity behind it (the thrower).
 */
public class DamageSource {
    private final Holder<DamageType> type;
    private final @Nullable Entity directEntity;
    private final @Nullable Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    /** The entity responsible: the attacker, or the owner of a projectile. */
    public @Nullable Entity getEntity() { return causingEntity; }

    /** The entity that touched the victim. */
    public @Nullable Entity getDirectEntity() { return directEntity; }

    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }

    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }

    @Override
    public String toString() { return "DamageSource (" + type.value().msgId() + ")"; }
}
