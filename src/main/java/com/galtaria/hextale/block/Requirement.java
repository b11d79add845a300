package com.galtaria.hextale.block;

import com.galtaria.hextale.item.ResearchersDiaryItem;
import com.galtaria.hextale.registry.ModItems;

import java.util.Locale;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * One thing the research table needs before it can start. DIARY means
 * no diary is in its slot, OWN_DIARY that the diary there may not be
 * used by this player.
 */
public enum Requirement {
    DIARY,
    OWN_DIARY,
    HEXTECH,
    PAPER;

    /** Checks the diary in slot 0. */
    @Nullable
    public static Requirement diary(Container slots, Player player) {
        ItemStack diary = slots.getItem(0);
        if (!diary.is(ModItems.RESEARCHERS_DIARY.get())) {
            // An empty slot or any other item both count as no diary.
            return DIARY;
        }
        return ResearchersDiaryItem.canResearchWith(diary, player) ? null : OWN_DIARY;
    }

    /** The translation key naming what is still missing. */
    public String translationKey() {
        // A locale-independent lower case keeps keys stable: OWN_DIARY becomes
        // "gui.hextale.research_table.need.own_diary". Renaming a constant changes its key.
        return "gui.hextale.research_table.need." + name().toLowerCase(Locale.ROOT);
    }

    /** The first missing requirement, or null when all are met. */
    @Nullable
    public static Requirement firstMissing(Container slots, Player player) {
        return firstMissing(slots, player, false);
    }

    /**
     * The same check, skipping the paper once the research is paid. The
     * diary and the HexTech are asked either way.
     */
    @Nullable
    public static Requirement firstMissing(Container slots, Player player, boolean paid) {
        // The checks run diary, HexTech, paper, and only the first failure is reported.
        Requirement diary = diary(slots, player);
        if (diary != null) {
            return diary;
        }
        // Any non-empty item in slot 1 satisfies this; only emptiness is checked.
        if (slots.getItem(1).isEmpty()) {
            return HEXTECH;
        }
        // Once paid, the paper is never asked for, so a table with no paper passes.
        return paid ? null : paper(slots, player);
    }

    /** Slot 3 must hold paper. */
    @Nullable
    public static Requirement paper(Container slots, Player player) {
        return slots.getItem(3).is(Items.PAPER) ? null : PAPER;
    }
}
