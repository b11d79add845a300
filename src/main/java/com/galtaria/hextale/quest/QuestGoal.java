package com.galtaria.hextale.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.block.ResearchTableBlockEntity;
import com.galtaria.hextale.block.SeparatorBlockEntity;
import com.galtaria.hextale.chem.Brew;
import com.galtaria.hextale.chem.ChemVialItem;
import com.galtaria.hextale.essence.EssenceFlaskItem;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.menu.ResearchTableMenu;
import com.galtaria.hextale.menu.SeparatorMenu;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.runework.HextechPickaxeItem;
import com.galtaria.hextale.runework.PickaxeRunes;
import com.galtaria.hextale.runework.RuneHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * What ticks a quest off, as data (datapack key {@code goal}). Without one the
 * rule is simply: hold the quest's {@code icon}.
 *
 * <p>Progress that does not live in the inventory is reported as an event and
 * heard by {@link #answers}.
 */
public interface QuestGoal {
    /** The built-in kinds, by key. A datapack cannot invent one. */
    Map<String, MapCodec<? extends QuestGoal>> TYPES = Map.ofEntries(
            Map.entry("has_item", HasItem.CODEC),
            Map.entry("has_brew", HasBrew.CODEC),
            Map.entry("studied", Studied.CODEC),
            Map.entry("runes_known", RunesKnown.CODEC),
            Map.entry("pickaxe", Pickaxe.CODEC),
            Map.entry("pickaxe_runes", PickaxeRunesCount.CODEC),
            Map.entry("pylon_runes", PylonRunes.CODEC),
            Map.entry("concentrate", Concentrate.CODEC),
            Map.entry("ink_at_table", InkAtTable.CODEC),
            Map.entry("event", Event.CODEC),
            Map.entry("any_of", AnyOf.CODEC));

    /**
     * An unknown type key throws instead of returning a DataResult error. A new kind needs an
     * entry in TYPES and a type() that returns the same key.
     */
    Codec<QuestGoal> CODEC = Codec.STRING.dispatch("type", QuestGoal::type, type -> {
        MapCodec<? extends QuestGoal> codec = TYPES.get(type);
        if (codec == null) throw new IllegalArgumentException("Unknown quest goal type " + type);
        return codec;
    });

    /**
     * Must equal this goal's key in TYPES, because encoding looks up the codec by this value.
     */
    String type();

    /**
     * Polled repeatedly by Quests.check, so it should only read state and never change it.
     */
    boolean isMet(ServerPlayer player);

    /** Progress delivered as an event rather than found in the inventory. */
    default boolean answers(String event) {
        return false;
    }

    /** You hold the thing. */
    record HasItem(Item item) implements QuestGoal {
        static final MapCodec<HasItem> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(HasItem::item)
        ).apply(i, HasItem::new));

        @Override public String type() { return "has_item"; }

        @Override public boolean isMet(ServerPlayer player) {
            // Any stack of the item counts, whatever its count.
            return player.getInventory().contains(s -> s.is(item));
        }
    }

    /** You hold a vial of this brew. */
    record HasBrew(Brew brew) implements QuestGoal {
        static final MapCodec<HasBrew> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Brew.CODEC.fieldOf("brew").forGetter(HasBrew::brew)
        ).apply(i, HasBrew::new));

        @Override public String type() { return "has_brew"; }

        @Override public boolean isMet(ServerPlayer player) {
            // Brews are compared by identity, not by equals.
            return player.getInventory().contains(s -> ChemVialItem.brew(s) == brew);
        }
    }

    /** You have studied at least this many items. */
    record Studied(int items) implements QuestGoal {
        /**
         * Defaults to 1. A value of 0 or less is always met, since a size is never negative.
         */
        static final MapCodec<Studied> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.optionalFieldOf("items", 1).forGetter(Studied::items)
        ).apply(i, Studied::new));

        @Override public String type() { return "studied"; }

        @Override public boolean isMet(ServerPlayer player) {
            return Research.of(player).studied().size() >= items;
        }
    }

    /** You know at least this many runes. */
    record RunesKnown(int runes) implements QuestGoal {
        static final MapCodec<RunesKnown> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.optionalFieldOf("runes", 1).forGetter(RunesKnown::runes)
        ).apply(i, RunesKnown::new));

        @Override public String type() { return "runes_known"; }

        @Override public boolean isMet(ServerPlayer player) {
            return Research.of(player).runeCount() >= runes;
        }
    }

    /** You carry a hextech pickaxe at this tier or better. */
    record Pickaxe(int tier) implements QuestGoal {
        static final MapCodec<Pickaxe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.optionalFieldOf("tier", 1).forGetter(Pickaxe::tier)
        ).apply(i, Pickaxe::new));

        @Override public String type() { return "pickaxe"; }

        @Override public boolean isMet(ServerPlayer player) {
            // Compares the tier of the pickaxe's kind, so any higher tier also counts.
            return player.getInventory().contains(
                    s -> s.getItem() instanceof HextechPickaxeItem pickaxe && pickaxe.kind().tier() >= tier);
        }
    }

    /** A hextech pickaxe with at least this many runes set. */
    record PickaxeRunesCount(int runes) implements QuestGoal {
        static final MapCodec<PickaxeRunesCount> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.optionalFieldOf("runes", 1).forGetter(PickaxeRunesCount::runes)
        ).apply(i, PickaxeRunesCount::new));

        @Override public String type() { return "pickaxe_runes"; }

        @Override public boolean isMet(ServerPlayer player) {
            return player.getInventory().contains(
                    s -> HextechPickaxeItem.is(s) && PickaxeRunes.of(s).count() >= runes);
        }
    }

    /** A pylon holding at least this many runes. */
    record PylonRunes(int runes) implements QuestGoal {
        static final MapCodec<PylonRunes> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.optionalFieldOf("runes", 1).forGetter(PylonRunes::runes)
        ).apply(i, PylonRunes::new));

        @Override public String type() { return "pylon_runes"; }

        @Override public boolean isMet(ServerPlayer player) {
            return player.getInventory().contains(
                    s -> ModItems.isPylon(s) && RuneHolder.PYLON.runes(s).count() >= runes);
        }
    }

    /** A flask of pure essence, or concentrate waiting in an open separator. */
    record Concentrate() implements QuestGoal {
        static final MapCodec<Concentrate> CODEC = MapCodec.unit(new Concentrate());

        @Override public String type() { return "concentrate"; }

        @Override public boolean isMet(ServerPlayer player) {
            // Checked first: a flask of pure essence anywhere in the inventory is enough, whatever
            // menu is open.
            if (player.getInventory().contains(s -> s.is(ModItems.ESSENCE_FLASK.get())
                    && EssenceFlaskItem.contents(s).pureEssence() != null))
                return true;
            // Otherwise the separator the player has open must have something to extract.
            return player.containerMenu instanceof SeparatorMenu menu
                    && player.level().getBlockEntity(menu.pos()) instanceof SeparatorBlockEntity separator
                    && !separator.extract().isEmpty();
        }
    }

    /** The research table the player has open has ink available. */
    record InkAtTable() implements QuestGoal {
        static final MapCodec<InkAtTable> CODEC = MapCodec.unit(new InkAtTable());

        @Override public String type() { return "ink_at_table"; }

        @Override public boolean isMet(ServerPlayer player) {
            // Ink of any type with a positive amount counts. An empty supply array never matches.
            return player.containerMenu instanceof ResearchTableMenu menu
                    && player.level().getBlockEntity(menu.pos()) instanceof ResearchTableBlockEntity table
                    && Arrays.stream(table.inkSupply().available()).anyMatch(n -> n > 0);
        }
    }

    /** Answered by name, not by inventory: progress that has no item to hold. */
    record Event(String event) implements QuestGoal {
        static final MapCodec<Event> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("event").forGetter(Event::event)
        ).apply(i, Event::new));

        @Override public String type() { return "event"; }

        @Override public boolean isMet(ServerPlayer player) {
            // Never met by polling, so Quests.check never completes it. Only a matching report
            // through Quests.fire does.
            return false;
        }

        @Override public boolean answers(String reported) {
            // An exact, case-sensitive match on the reported name.
            return event.equals(reported);
        }
    }

    /** Any one of several: a quest can name more than one way to do a thing. */
    record AnyOf(List<QuestGoal> goals) implements QuestGoal {
        static final MapCodec<AnyOf> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.lazyInitialized(() -> QuestGoal.CODEC).listOf().fieldOf("goals").forGetter(AnyOf::goals)
        ).apply(i, AnyOf::new));

        @Override public String type() { return "any_of"; }

        @Override public boolean isMet(ServerPlayer player) {
            // An empty list is never met and answers nothing.
            return goals.stream().anyMatch(g -> g.isMet(player));
        }

        @Override public boolean answers(String reported) {
            return goals.stream().anyMatch(g -> g.answers(reported));
        }
    }
}
