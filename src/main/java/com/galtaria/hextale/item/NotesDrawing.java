package com.galtaria.hextale.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galtaria.hextale.research.HexGrid;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A drawn Research Notes attempt: the attempt number and the pen path,
 *  stored as a flat list of hex grid cell pairs. */
public record NotesDrawing(int attempt, List<Integer> steps) {
    public static final Codec<NotesDrawing> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("attempt").forGetter(NotesDrawing::attempt),
            Codec.INT.listOf().fieldOf("steps").forGetter(NotesDrawing::steps)
    ).apply(i, NotesDrawing::new));

    public static final StreamCodec<ByteBuf, NotesDrawing> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, NotesDrawing::attempt,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(HexGrid.COUNT * 2)), NotesDrawing::steps,
            NotesDrawing::new);

    /**
     * A defensive, immutable copy. List.copyOf rejects null elements.
     */
    public NotesDrawing { steps = List.copyOf(steps); }

    /**
     * The tree is taken as a flat array of cell pairs, stored as is without checks.
     */
    public static NotesDrawing of(int attempt, int[] tree) {
        return new NotesDrawing(attempt, Arrays.stream(tree).boxed().toList());
    }

    /** The tree this drawing encodes, or an empty array if the steps
     *  aren't whole pairs of valid cells. */
    public int[] tree() {
        // The saved codec doesn't bound values, so they are checked here instead.
        int[] tree = steps.stream().mapToInt(Integer::intValue).toArray();
        // An odd length or any cell outside 0..COUNT-1 yields an empty array. For example, [3, 5,
        // 7] gives [].
        return tree.length % 2 != 0 || Arrays.stream(tree).anyMatch(c -> c < 0 || c >= HexGrid.COUNT)
                ? new int[0] : tree;
    }
}
