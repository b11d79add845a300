/*
 * Carries one research-table action from client to server and applies it to the table the sender
 * has open. Every action shares one shape: position, action, an int value and a cell list. of and
 * thread build the two common forms. handle looks the table up through ResearchTableMenu.openTable
 * and stops on null. It then routes value to topic selection, loupe or study, and routes the cell
 * list to THREAD.
 */
package com.galtaria.hextale.network;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.ResearchTableBlockEntity;
import com.galtaria.hextale.menu.ResearchTableMenu;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: one action on the player's open research table at {@code pos}. */
public record ResearchActionPayload(BlockPos pos, Action action, int value, List<Integer> cells) implements CustomPacketPayload {
    public static final Type<ResearchActionPayload> TYPE = new Type<>(Hextale.id("research_action"));

    public enum Action { SELECT, THREAD, BURN, LOUPE, STUDY }
    /**
     * This caps the cell list on the wire; a list with more than 1024 entries fails to encode or
     * decode.
     */
    private static final int MAX_CELLS = 1024;

    /**
     * The action number is reduced with floorMod over the five actions, so an out-of-range number
     * wraps instead of throwing. For example, 7 becomes 2 (BURN) and -1 becomes 4 (STUDY).
     */
    public static final StreamCodec<ByteBuf, ResearchActionPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ResearchActionPayload::pos,
            ByteBufCodecs.VAR_INT.map(i -> Action.values()[Math.floorMod(i, Action.values().length)], Enum::ordinal), ResearchActionPayload::action,
            ByteBufCodecs.VAR_INT, ResearchActionPayload::value,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_CELLS)), ResearchActionPayload::cells,
            ResearchActionPayload::new);

    /**
     * Builds the form used by actions that need only value, with an empty cell list.
     */
    public static ResearchActionPayload of(BlockPos pos, Action action, int value) {
        return new ResearchActionPayload(pos, action, value, List.of());
    }

    /** Thread payload built from an array of cells. */
    public static ResearchActionPayload thread(BlockPos pos, int[] cells) {
        // THREAD ignores value, so it is fixed at 0. The cells are boxed so the list codec can
        // carry them, which limits them to MAX_CELLS.
        return new ResearchActionPayload(pos, Action.THREAD, 0, Arrays.stream(cells).boxed().toList());
    }

    @Override
    public Type<ResearchActionPayload> type() {
        return TYPE;
    }

    public static void handle(ResearchActionPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // openTable receives the position the client claims; a null result ends handling without
        // any action.
        ResearchTableBlockEntity table = ResearchTableMenu.openTable(player, p.pos());
        if (table == null) return;
        switch (p.action()) {
            case SELECT -> {
                // byIndex can return null for an unknown index, and in that case SELECT does
                // nothing.
                ResearchTopic topic = ResearchTopics.byIndex(p.value());
                if (topic != null) table.select(player, topic);
            }
            // The boxed cell list is turned back into an int array before it reaches the table.
            case THREAD -> table.thread(player, p.cells().stream().mapToInt(Integer::intValue).toArray());
            case BURN -> table.burn(player);
            case LOUPE -> table.loupe(player, p.value());
            case STUDY -> table.studyUnderLoupe(player, p.value());
        }
    }
}
