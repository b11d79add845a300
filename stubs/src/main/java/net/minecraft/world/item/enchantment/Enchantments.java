// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla enchantments Hextale names; each registers into the enchantment registry when this class initialises. */
public final class Enchantments {
    public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", 5);
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune", 3);
    public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch", 1);

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> register(String name, int maxLevel) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.ENCHANTMENT, key, new Enchantment(maxLevel));
        return key;
    }
}
