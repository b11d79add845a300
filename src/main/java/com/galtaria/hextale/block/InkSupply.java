/*
 * Gathers the essence tanks near a table once, sorting them into per-element lists with running
 * totals, and then spends from them. around builds the supply, and available, capacity and
 * sections read the totals. spend and spendSections drain the tanks and lower available, so later
 * reads match what was taken without a rescan.
 */
package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** The essence a table can draw from the tanks within reach of its bounds, grouped by pure element. */
public final class InkSupply {
    /** Tank amount that makes up one essence section. */
    public static final int MB_PER_SECTION = 1;
    private final List<List<EssenceTankBlockEntity>> tanks = new ArrayList<>();
    private final int[] available = new int[Essence.values().length];
    private final int[] capacity = new int[Essence.values().length];

    private InkSupply() {
        for (int i = 0; i < Essence.values().length; i++) tanks.add(new ArrayList<>());
    }

    public static InkSupply around(Level level, BlockPos main, Direction facing) {
        // The box spans the main block and its partner beside it, at the main block's height only.
        BlockPos side = main.relative(TablePart.MAIN.toOther(facing));
        BlockPos min = new BlockPos(Math.min(main.getX(), side.getX()), main.getY(), Math.min(main.getZ(), side.getZ()));
        BlockPos max = new BlockPos(Math.max(main.getX(), side.getX()), main.getY(), Math.max(main.getZ(), side.getZ()));
        return around(level, min, max);
    }

    public static InkSupply around(Level level, BlockPos min, BlockPos max) {
        InkSupply supply = new InkSupply();
        for (EssenceTankBlockEntity tank : JarReach.around(level, min, max)) {
            // A creative tank counts under every element, adding 256 to each element's available
            // and capacity whatever it holds.
            if (tank.isCreative()) {
                for (Essence essence : Essence.values()) {
                    supply.tanks.get(essence.ordinal()).add(tank);
                    supply.available[essence.ordinal()] += 256;
                    supply.capacity[essence.ordinal()] += 256;
                }
                continue;
            }
            Essence element = tank.tank().contents().pureEssence();
            // Tanks without a single pure element are left out.
            if (element == null) continue;
            supply.tanks.get(element.ordinal()).add(tank);
            supply.available[element.ordinal()] += tank.tank().amount();
            supply.capacity[element.ordinal()] += tank.tank().capacity();
        }
        return supply;
    }

    public List<EssenceTankBlockEntity> tanks(Essence essence) {
        return Collections.unmodifiableList(tanks.get(essence.ordinal()));
    }

    /**
     * This is the live array, not a copy: spends show up in it, and a change made by a caller
     * changes the supply.
     */
    public int[] available() {
        return available;
    }

    public int[] capacity() {
        return capacity;
    }

    /** Whole sections available per essence. */
    public int[] sections() {
        int[] out = new int[available.length];
        // With one unit per section, this equals available.
        for (int i = 0; i < out.length; i++) out[i] = available[i] / MB_PER_SECTION;
        return out;
    }

    /** Draws whole sections as pure essence out of the tanks, reporting each tank touched and its element. */
    public Map<EssenceTankBlockEntity, Essence> spendSections(int[] sections) {
        int[] ink = new int[sections.length];
        for (int i = 0; i < ink.length; i++) ink[i] = sections[i] * MB_PER_SECTION;
        return spend(ink);
    }

    public Map<EssenceTankBlockEntity, Essence> spend(int[] ink) {
        Map<EssenceTankBlockEntity, Essence> drawn = new LinkedHashMap<>();
        for (int e = 0; e < ink.length; e++) {
            int left = ink[e];
            for (EssenceTankBlockEntity tank : tanks.get(e)) {
                if (left <= 0) break;
                // Tanks drain in list order: 300 wanted from tanks of 200 and 150 takes 200, then
                // 100.
                int taken = Math.min(left, tank.tank().amount());
                tank.tank().remove(EssenceMix.pure(Essence.values()[e], taken));
                tank.setChanged();
                // A tank drawn for two elements keeps a single map entry, holding the later
                // element.
                if (taken > 0) drawn.put(tank, Essence.values()[e]);
                left -= taken;
            }
            // Only what was actually taken is removed: 300 wanted with just 120 in the tanks
            // lowers available by 120.
            available[e] -= ink[e] - Math.max(0, left);
        }
        return drawn;
    }
}
