// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;

/**
 * The vanilla entity types the mod, its tests and the stand-in name. Each registers itself into
 * {@link BuiltInRegistries#ENTITY_TYPE} when this class initialises. Monsters the mod only compares
 * against (for their heads) are plain monsters.
 */
public final class EntityTypes {
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand",
            EntityType.Builder.of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
    public static final EntityType<Cow> COW = register("cow",
            EntityType.Builder.of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<Sheep> SHEEP = register("sheep",
            EntityType.Builder.of(Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<Spider> SPIDER = register("spider",
            EntityType.Builder.of(Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", zombie());
    /**
     * Husk, drowned and zombie villager are all made as plain Zombie here, unlike Minecraft, where
     * each has its own class and behaviour.
     */
    public static final EntityType<Zombie> HUSK = register("husk", zombie());
    public static final EntityType<Zombie> DROWNED = register("drowned", zombie());
    public static final EntityType<Zombie> ZOMBIE_VILLAGER = register("zombie_villager", zombie());
    /**
     * The skeletons, creeper and piglins here are bare anonymous monsters with no behaviour of
     * their own, unlike Minecraft's Skeleton, Creeper and Piglin classes.
     */
    public static final EntityType<Monster> SKELETON = register("skeleton", monster(0.6F, 1.99F));
    public static final EntityType<Monster> STRAY = register("stray", monster(0.6F, 1.99F));
    public static final EntityType<Monster> BOGGED = register("bogged", monster(0.6F, 1.99F));
    /**
     * The builder's fireImmune stores nothing in this stub, so this type is not fire immune,
     * unlike Minecraft's wither skeleton.
     */
    public static final EntityType<Monster> WITHER_SKELETON = register("wither_skeleton", monster(0.7F, 2.4F).fireImmune());
    public static final EntityType<Monster> CREEPER = register("creeper", monster(0.6F, 1.7F));
    public static final EntityType<Monster> PIGLIN = register("piglin", monster(0.6F, 1.95F));
    public static final EntityType<Monster> PIGLIN_BRUTE = register("piglin_brute", monster(0.6F, 1.95F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            EntityType.Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            EntityType.Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    /** Players are made by the server, not from their type, so its factory makes nothing. */
    public static final EntityType<Player> PLAYER = register("player",
            EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));

    private EntityTypes() {}

    private static EntityType.Builder<Zombie> zombie() {
        return EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F);
    }

    private static EntityType.Builder<Monster> monster(float width, float height) {
        return EntityType.Builder.<Monster>of((type, level) -> new Monster(type, level) {}, MobCategory.MONSTER)
                .sized(width, height);
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
