package com.galtaria.hextale.quest;

import com.mojang.serialization.Codec;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.research.ResearchTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** One quest: a data node with its computed layout. */
public final class Quest {
    /**
     * ITEM is the only kind that can complete: isMet and answers both return false for any other
     * kind. Names are written in lower case, so renaming a constant breaks existing datapacks.
     */
    public enum Kind implements StringRepresentable {
        ITEM, WIP;

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    /** The tier a quest sits in. */
    public enum Stage implements StringRepresentable {
        EARLY, MID, LATE;

        public static final Codec<Stage> CODEC = StringRepresentable.fromEnum(Stage::values);

        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    /** The setting a quest is shown in. */
    public enum Scene implements StringRepresentable {
        ALTAR, PEDESTAL, STELE;

        public static final Codec<Scene> CODEC = StringRepresentable.fromEnum(Scene::values);

        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    /** The glow a quest carries. */
    public enum Aura implements StringRepresentable {
        NONE, GOLD, STORM, HEXTECH;

        public static final Codec<Aura> CODEC = StringRepresentable.fromEnum(Aura::values);

        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    private final String id;
    private final QuestDefinition definition;

    float bow;

    /** Resolved parents; the first is the tree parent. */
    final List<Quest> parents = new ArrayList<>();
    /**
     * Read through children(), which wraps this list without copying, so later additions show
     * through.
     */
    final List<Quest> children = new ArrayList<>();

    /** Grid coordinates, filled in by layout. */
    int x, y;

    int index;

    private @Nullable ItemStack icon;

    Quest(String id, QuestDefinition definition) {
        this.id = id;
        this.definition = definition;
    }

    public String id() { return id; }

    public QuestDefinition definition() { return definition; }

    public Kind kind() { return definition.kind(); }

    /** All parents; only the first is the tree parent. */
    public List<Quest> parents() { return Collections.unmodifiableList(parents); }

    /** This quest's tree parent, or null for a root. */
    public @Nullable Quest parent() { return parents.isEmpty() ? null : parents.getFirst(); }

    public List<Quest> children() { return Collections.unmodifiableList(children); }

    /** The item that stands for this quest, created once on first use. */
    public ItemStack icon() {
        // Built once. Later calls return the same stack, so any change made to it is seen by every
        // caller.
        if (icon == null)
            icon = definition.icon().create();
        return icon;
    }

    /**
     * A quest that stands for its research topic is met once the topic is researched;
     * otherwise by its goal, or, without one, by holding the icon item.
     */
    public boolean isMet(ServerPlayer player, Guide guide) {
        // Non-ITEM quests are never met, whatever their goal says.
        if (kind() != Kind.ITEM) return false;
        ResearchTopic topic = topic();
        // Only the quest the guide maps to this topic follows research. Any other quest naming the
        // same topic falls through to its goal or its icon.
        if (topic != null && guide.forTopic(topic) == this)
            return Research.of(player).researched(topic);
        // Without a goal, any stack of the icon's item counts, whatever its count or components.
        return definition.goal().map(g -> g.isMet(player))
                .orElseGet(() -> player.getInventory().contains(s -> s.is(icon().getItem())));
    }

    /** Whether a reported event completes this quest. */
    public boolean answers(String event) {
        // False for non-ITEM quests and for quests without a goal, so only goals that listen for
        // events can be completed by Quests.fire.
        return kind() == Kind.ITEM && definition.goal().map(g -> g.answers(event)).orElse(false);
    }

    public @Nullable QuestDisplay display() { return definition.display().orElse(null); }

    /** The research topic this quest stands for, if any. */
    public @Nullable ResearchTopic topic() { return definition.research().orElse(null); }

    public Aura aura() { return definition.aura(); }

    public Region region() { return definition.region(); }

    public Stage stage() { return definition.stage(); }

    /**
     * Only GOLD marks a quest as important.
     */
    public boolean important() { return aura() == Aura.GOLD; }

    public boolean landmark() { return definition.landmark(); }

    public boolean station() { return definition.station(); }

    public @Nullable Scene scene() { return definition.scene().orElse(null); }

    public int index() { return index; }

    public int x() { return x; }

    public int y() { return y; }

    public float bow() { return bow; }

    /**
     * Splits at the first colon only: "hextale:altar" gives "quest.hextale.altar", a bare "altar"
     * gives the same, and "a:b:c" gives "quest.a.b:c".
     */
    public String translationKey() {
        int colon = id.indexOf(':');
        return colon < 0 ? "quest.hextale." + id : "quest." + id.substring(0, colon) + "." + id.substring(colon + 1);
    }

    @Override
    public String toString() { return id; }
}
