/*
 * Holds one quest's data as an immutable record. It is read from the datapack through CODEC and
 * sent to clients through STREAM_CODEC, which wraps the same codec. Optional keys fall back to
 * defaults when decoded, so an entry needs only region and icon. Each with* method returns a copy
 * that differs in one field. Quest wraps one of these records and reads its fields through it.
 */
package com.galtaria.hextale.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;

/**
 * One node of the puzzle, as data. It is synced to players through
 * {@link #STREAM_CODEC}, so the tree can be read client-side.
 */
public record QuestDefinition(
        Quest.Kind kind,
        Region region,
        Quest.Stage stage,
        ItemStackTemplate icon,
        List<String> parents,
        Optional<QuestGoal> goal,
        Optional<QuestDisplay> display,
        Optional<ResearchTopic> research,
        Quest.Aura aura,
        boolean station,
        boolean landmark,
        Optional<Quest.Scene> scene,
        Optional<Pos> pos
) {
    /**
     * Keys missing from the data decode as kind ITEM, stage EARLY, no parents, aura NONE, and
     * station and landmark false. Goal, display, research, scene and pos decode as empty
     * Optionals. The fields in group must stay in the same order as the record components, because
     * apply hands them to QuestDefinition::new by position.
     */
    public static final Codec<QuestDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Quest.Kind.CODEC.optionalFieldOf("kind", Quest.Kind.ITEM).forGetter(QuestDefinition::kind),
            Region.CODEC.fieldOf("region").forGetter(QuestDefinition::region),
            Quest.Stage.CODEC.optionalFieldOf("stage", Quest.Stage.EARLY).forGetter(QuestDefinition::stage),
            ItemStackTemplate.CODEC.fieldOf("icon").forGetter(QuestDefinition::icon),
            Codec.STRING.listOf().optionalFieldOf("parents", List.of()).forGetter(QuestDefinition::parents),
            QuestGoal.CODEC.optionalFieldOf("goal").forGetter(QuestDefinition::goal),
            QuestDisplay.CODEC.optionalFieldOf("display").forGetter(QuestDefinition::display),
            ResearchTopics.CODEC.optionalFieldOf("research").forGetter(QuestDefinition::research),
            Quest.Aura.CODEC.optionalFieldOf("aura", Quest.Aura.NONE).forGetter(QuestDefinition::aura),
            Codec.BOOL.optionalFieldOf("station", false).forGetter(QuestDefinition::station),
            Codec.BOOL.optionalFieldOf("landmark", false).forGetter(QuestDefinition::landmark),
            Quest.Scene.CODEC.optionalFieldOf("scene").forGetter(QuestDefinition::scene),
            Pos.CODEC.optionalFieldOf("pos").forGetter(QuestDefinition::pos)
    ).apply(i, QuestDefinition::new));

    /** A hand placement: a fixed spot on the page, written as {@code [x, y]}. */
    public record Pos(int x, int y) {
        /**
         * Decoding needs a list of exactly two ints: [3, -1] gives Pos(3, -1), while [3] or [1, 2,
         * 3] fails with an error. Encoding writes x and then y.
         */
        public static final Codec<Pos> CODEC = Codec.INT.listOf().comapFlatMap(
                b -> b.size() == 2 ? DataResult.success(new Pos(b.get(0), b.get(1)))
                        : DataResult.error(() -> "pos needs [x, y]"),
                p -> List.of(p.x(), p.y()));
    }

    /**
     * The network form uses the datapack codec, so clients get the same fields with the same
     * defaults.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestDefinition> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * The list is copied with List.copyOf, so later changes to the caller's list do not reach this
     * record, and null elements are rejected.
     */
    public QuestDefinition withParents(List<String> parents) {
        return new QuestDefinition(kind, region, stage, icon, List.copyOf(parents), goal, display, research, aura, station, landmark, scene, pos);
    }

    public QuestDefinition withIcon(ItemStackTemplate icon) {
        return new QuestDefinition(kind, region, stage, icon, parents, goal, display, research, aura, station, landmark, scene, pos);
    }

    public QuestDefinition withAura(Quest.Aura aura) {
        return new QuestDefinition(kind, region, stage, icon, parents, goal, display, research, aura, station, landmark, scene, pos);
    }

    public QuestDefinition withStation(boolean station) {
        return new QuestDefinition(kind, region, stage, icon, parents, goal, display, research, aura, station, landmark, scene, pos);
    }

    /**
     * Takes an Optional, so the same method can set a hand placement or clear it with
     * Optional.empty().
     */
    public QuestDefinition withPos(Optional<Pos> pos) {
        return new QuestDefinition(kind, region, stage, icon, parents, goal, display, research, aura, station, landmark, scene, pos);
    }
}
