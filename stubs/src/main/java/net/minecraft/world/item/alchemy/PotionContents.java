// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.Holder;

/** The potion a bottle holds; saved as {@code {"potion": "minecraft:water"}}. */
public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());
    public static final Codec<PotionContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            Potions.CODEC.optionalFieldOf("potion").forGetter(PotionContents::potion)
    ).apply(i, PotionContents::new));

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().value() == other.value();
    }
}
