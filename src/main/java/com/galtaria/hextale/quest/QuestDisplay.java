/*
 * Describes the diagram a quest draws, as a record that can chain to one further display through
 * then, forming a linked sequence of diagrams.
 */
package com.galtaria.hextale.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

import org.jspecify.annotations.Nullable;

/** The diagram a quest shows on its page, optionally followed by another. */
public record QuestDisplay(Kind kind, List<String> ingredients, String result, int count, @Nullable QuestDisplay then) {
    /**
     * Codec.recursive lets then reuse this same codec, so displays can nest to any depth. A
     * missing then decodes to null, and a null then is written as absent. Missing ingredients,
     * result and count become an empty list, an empty string and 1.
     */
    public static final Codec<QuestDisplay> CODEC = Codec.recursive("QuestDisplay", self -> RecordCodecBuilder.create(i -> i.group(
            Kind.CODEC.fieldOf("kind").forGetter(QuestDisplay::kind),
            Codec.STRING.listOf().optionalFieldOf("ingredients", List.of()).forGetter(QuestDisplay::ingredients),
            Codec.STRING.optionalFieldOf("result", "").forGetter(QuestDisplay::result),
            Codec.INT.optionalFieldOf("count", 1).forGetter(QuestDisplay::count),
            self.optionalFieldOf("then").forGetter(d -> Optional.ofNullable(d.then()))
    ).apply(i, (kind, ingredients, result, count, then) -> new QuestDisplay(kind, ingredients, result, count, then.orElse(null)))));

    /** Which diagram this quest draws, one layout each. */
    public enum Kind implements StringRepresentable {
        SHAPED, SHAPELESS, SCHEME, ESSENCES, REAGENTS, INFUSION, PICKAXE_RUNES, PYLON_RUNES, RUNES, MULTIBLOCK, HEX_CRAFTING, ALLOY;

        static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        /**
         * In data each kind appears as its lower-case name, so PICKAXE_RUNES is written
         * "pickaxe_runes".
         */
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    /**
     * Only SHAPED and SHAPELESS count as recipes; every other kind returns false.
     */
    public boolean isRecipe() {
        return kind == Kind.SHAPED || kind == Kind.SHAPELESS;
    }
}
