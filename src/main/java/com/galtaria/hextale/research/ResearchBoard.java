package com.galtaria.hextale.research;

import com.galtaria.hextale.rune.Essence;

import java.util.List;

/**
 * The board of one research topic: the essences of its openings, stone walls, dark and cursed
 * cells, the essence points to reach and the star thresholds.
 */
public record ResearchBoard(
        ResearchTopic topic,
        List<Essence> essences,
        boolean[] walls,
        boolean[] dark,
        boolean[] cursed,
        List<Point> points,
        Par par
) {

    /** An essence point on the grid. */
    public record Point(Essence element, int cell) {}

    /** Maximum solution lengths for three and two stars, and the length of the plain solution. */
    public record Par(int three, int two, int plain) {}

    /** The distinct elements of this board, in order of first appearance. */
    public List<Essence> inks() {
        // Keeps first-appearance order, so a board whose essences are listed twice yields each
        // element once.
        return essences.stream().distinct().toList();
    }

    /** The element of the given opening. */
    public Essence essence(int direction) {
        return essences.get(direction);
    }

    /** The tier of the topic. */
    public int tier() {
        return topic.tier();
    }

    /** Cells that cannot be drawn on - stone and the corner cells. */
    public boolean wall(int cell) {
        // Corner cells block drawing even where the walls array holds false for them.
        return walls[cell] || HexGrid.isCorner(cell);
    }

    /** Stone only, without the corner cells. */
    public boolean stone(int cell) {
        return walls[cell];
    }

    public boolean dark(int cell) {
        return dark[cell];
    }

    public boolean cursed(int cell) {
        return cursed[cell];
    }

    /** Whether any neighbour of the cell is dark. */
    public boolean nearDark(int cell) {
        for (int n : HexGrid.neighbours(cell)) if (dark[n]) return true;
        return false;
    }

    /** How many neighbours of the cell are cursed. */
    public int danger(int cell) {
        int n = 0;
        for (int other : HexGrid.neighbours(cell)) if (cursed[other]) n++;
        return n;
    }

    /** Index of the point on a cell, or -1. */
    public int pointAt(int cell) {
        // A linear scan; if two points shared a cell, the first index would be returned.
        for (int i = 0; i < points.size(); i++) if (points.get(i).cell() == cell) return i;
        return -1;
    }

    /** Stars granted for a solution of the given length. */
    public int stars(int length) {
        // Par is null on boards built during generation, so this must not be called on them. For
        // example, with three = 20 and two = 25, lengths up to 20 give 3 stars, 21 to 25 give 2,
        // and longer give 1.
        return length <= par.three ? 3 : length <= par.two ? 2 : 1;
    }
}
