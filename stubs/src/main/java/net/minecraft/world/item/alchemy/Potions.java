// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;

/** The vanilla potions Hextale names. The stand-in keeps them in a plain table by id. */
public final class Potions {
    private static final Map<String, Holder<Potion>> BY_ID = new LinkedHashMap<>();

    public static final Holder<Potion> WATER = register("water");

    /** A potion by its id ({@code minecraft:water} or {@code water}). */
    public static final Codec<Holder<Potion>> CODEC = Codec.STRING.comapFlatMap(id -> {
        Holder<Potion> potion = BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id);
        return potion != null ? DataResult.success(potion) : DataResult.error(() -> "Unknown potion: " + id);
    }, potion -> "minecraft:" + potion.value().name());

    private Potions() {
    }

    private static Holder<Potion> register(String name) {
        Holder<Potion> potion = Holder.direct(new Potion(name, List.of()));
        BY_ID.put(name, potion);
        return potion;
    }
}
