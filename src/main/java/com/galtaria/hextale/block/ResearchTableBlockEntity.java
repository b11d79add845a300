package com.galtaria.hextale.block;

import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.item.NotesDrawing;
import com.galtaria.hextale.item.ResearchNotesItem;
import com.galtaria.hextale.item.ResearchersDiaryItem;
import com.galtaria.hextale.knowledge.Research;
import com.galtaria.hextale.menu.ResearchTableMenu;
import com.galtaria.hextale.network.ModNetwork;
import com.galtaria.hextale.network.ResearchMessagePayload;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.registry.ModBlockEntities;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.research.HexGrid;
import com.galtaria.hextale.research.Loupe;
import com.galtaria.hextale.research.ResearchBoard;
import com.galtaria.hextale.research.ResearchBoards;
import com.galtaria.hextale.research.ResearchItems;
import com.galtaria.hextale.research.ResearchSheet;
import com.galtaria.hextale.research.ResearchText;
import com.galtaria.hextale.research.ResearchTopic;
import com.galtaria.hextale.research.ResearchTopics;
import com.galtaria.hextale.rune.Essence;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Items + the sheet minigame + effects nudged by the server's {@code blockEvent} messages. */
public class ResearchTableBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    // Slot layout: 0 diary, 1 hextech, 2 output, 3 paper.
    public static final int DIARY = 0;
    public static final int HEXTECH = 1;
    public static final int OUTPUT = 2;
    public static final int PAPER = 3;
    public static final int SLOTS = 4;
    /** Slot count of the older five-slot layout. */
    private static final int OLD_SLOTS = 5;
    /** Current slot layout version; saves without the tag are read as layout 1. */
    private static final int LAYOUT = 2;

    /** {@link #triggerEvent} ids, sent by the server, heard on every tracking client. */
    public static final int EVENT_FUSED = 1;  // completed — extra: the topic's index
    public static final int EVENT_FIZZLE = 3; // burst or fizzle

    /** How long a drawn ink stream stays visible, in game ticks. */
    public static final int INK_STREAM_TICKS = 60;
    /** Damage dealt to the player when a thread bursts. */
    private static final float BURST_DAMAGE = 4.0F;

    private static final int[] SIDE_SLOTS = { HEXTECH, PAPER }; // automation inserts through the sides
    private static final int[] BOTTOM_SLOTS = { OUTPUT };        // and extracts from the bottom

    /** How long the drawing state lasts after a stroke, in ticks. */
    private static final int DRAWING_TICKS = 30;

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    /** The paper, server-side: topic, attempt, thread and burnt state. */
    private final ResearchSheet sheet = new ResearchSheet();
    /** The player currently studying through the loupe. */
    private @Nullable UUID loupeBy;
    /** The slot being studied; changing it restarts {@link #loupeSince}. */
    private int loupeSlot = -1;
    private long loupeSince;
    /** Whether someone is using the loupe; synced to clients. */
    private boolean looking;
    /** Client-side: the game time when the looking began. */
    public long lookingSince = -(1L << 62);
    /** Item from the old layout's removed slot; dropped into the world on the next server tick. */
    private ItemStack orphan = ItemStack.EMPTY;
    private boolean drawing;
    private long drawingUntil;

    /** Client-side fuse flash: the game time when EVENT_FUSED landed, its colour, the completed topic. */
    public long flareTime = -(1L << 62);
    public int flareColor = 0x5CC8F2;
    public int flareTopic = -1;
    /** Client-side fizzle puff, same convention as {@link #flareTime}. */
    public long fizzleTime = -(1L << 62);
    /** Jars drawn from by the latest ink draw; shown for {@link #INK_STREAM_TICKS}. */
    private List<JarReach.Draw> inkDraws = List.of();
    /**
     * With -1000 the age is at least 1000 ticks, well past INK_STREAM_TICKS, so a new table shows
     * no stream.
     */
    private long stampedAt = -1000L;

    public final TableAnimation animation = new TableAnimation();

    public ResearchTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RESEARCH_TABLE.get(), pos, state);
    }

    /**
     * Drops an item left over from the old slot layout, releases the loupe when its
     * user no longer has this table open, and ends the drawing state when it runs out.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ResearchTableBlockEntity table) {
        // Dropped once, centred and 1.1 above the block's base, then cleared so it is not dropped
        // again.
        if (!table.orphan.isEmpty()) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, table.orphan);
            table.orphan = ItemStack.EMPTY;
        }
        // Checked every 10 ticks: the loupe is released when its user is gone, is not a
        // ServerPlayer, or no longer has this table open.
        if (table.looking && level.getGameTime() % 10 == 0
                && (table.loupeBy == null
                || !(level.getPlayerByUUID(table.loupeBy) instanceof ServerPlayer hoverer)
                || ResearchTableMenu.openTable(hoverer, pos) != table)) {
            // Belt and braces behind the menu's removed(): the loupe must never stick on.
            table.lookAway();
        }
        // Strictly greater: a stroke at tick t keeps the drawing state through t + 30, and it ends
        // on the first tick check after that.
        if (table.drawing && level.getGameTime() > table.drawingUntil) {
            table.drawing = false;
            table.sync();
        }
    }

    /** Ink streams from the jars, plus sparks and rune shards off the orb while hextech is loaded. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, ResearchTableBlockEntity table) {
        // Ink flowing from each drawn jar to the orb.
        float age = table.sinceInkDrawn();
        for (JarReach.Draw draw : table.inkDraws()) {
            // A draw without an essence uses the default blue.
            int color = draw.essence() == null ? 0x5CC8F2 : draw.essence().color();
            JarReach.shed(level, JarReach.mouth(draw.jar()), table.orbPosition(),
                    color, Math.min(1.0F, inkHead(age)), Math.max(0.0F, inkTail(age)));
        }
        if (table.items.get(HEXTECH).isEmpty()) {
            return;
        }
        RandomSource random = level.getRandom();
        // Everything emits from the orb, rotated with the block.
        Vec3 pos2 = table.orbPosition();
        // One tick in 4 while drawing, one in 50 otherwise, with faster sparks while drawing.
        if (random.nextInt(table.drawing ? 4 : 50) == 0) {
            double angle = random.nextDouble() * Math.PI * 2;
            double speed = table.drawing ? 0.05 : 0.015;
            // The vertical factor (random - 0.3) spans -0.3 to 0.7, so most sparks drift upward.
            level.addParticle(ModParticles.spark(0x5CC8F2), pos2.x, pos2.y, pos2.z,
                    Math.cos(angle) * speed, (random.nextDouble() - 0.3) * speed, Math.sin(angle) * speed);
        }
        if (table.drawing && random.nextInt(2) == 0) {
            // While drawing, rune shards fly from the orb toward a random spot on the parchment.
            Vec3 to = TableGeometry.toWorld(pos, table.facing(),
                    TableGeometry.PARCHMENT.add((random.nextDouble() - 0.5) * 9, 0.4,
                            (random.nextDouble() - 0.5) * 6));
            // The velocity is the whole offset to the target, a point up to 4.5 by 3 either side
            // of the parchment centre and 0.4 above it.
            level.addParticle(ModParticles.runeShard(0x5CC8F2), pos2.x, pos2.y, pos2.z,
                    to.x - pos2.x, to.y - pos2.y, to.z - pos2.z);
        }
    }

    public boolean isDrawing() { return drawing; }

    public Direction facing() {
        BlockState state = getBlockState();
        // Falls back to NORTH when the state lacks FACING.
        return state.hasProperty(ResearchTableBlock.FACING)
                ? state.getValue(ResearchTableBlock.FACING) : Direction.NORTH;
    }

    /** Where the orb hovers; particles and ink streams converge on it. */
    public Vec3 orbPosition() {
        return TableGeometry.toWorld(worldPosition, facing(), TableGeometry.ORB);
    }

    /** Plays the brush stroke and starts the drawing state. */
    private void markDrawing(ServerPlayer player) {
        if (level == null) return;
        level.playSound(null, worldPosition, ModSounds.BRUSH_STROKE.get(), SoundSource.BLOCKS,
                0.5F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        // Each stroke pushes the end out again. No sync here; the setChanged at the end of
        // thread() sends the new state.
        drawingUntil = level.getGameTime() + DRAWING_TICKS;
        drawing = true;
    }

    public ResearchSheet sheet() { return sheet; }

    public boolean isLooking() { return looking; }

    /** The board of the selected attempt, or null when no topic is selected. */
    public @Nullable ResearchBoard board() {
        ResearchTopic topic = sheet.topic();
        return topic == null ? null : ResearchBoards.get(topic, sheet.attempt());
    }

    /** Whether the player has already studied this item. */
    private static boolean studied(ServerPlayer player, Item item) {
        return Research.of(player).hasStudied(BuiltInRegistries.ITEM.getKey(item));
    }

    /** The ink jars around the table. */
    public InkSupply inkSupply() {
        return InkSupply.around(level, worldPosition, facing());
    }

    /** Spends the given ink sections from the jars and records which jars were drawn from. */
    private void drawInk(int[] sections) {
        Map<EssenceTankBlockEntity, Essence> drawn = inkSupply().spendSections(sections);
        if (drawn.isEmpty()) return;
        inkDraws = drawn.entrySet().stream()
                .map(entry -> new JarReach.Draw(entry.getKey().getBlockPos(), entry.getValue()))
                .toList();
        // Only a draw that took from at least one jar restamps; otherwise the previous draws and
        // stamp stay.
        stampedAt = level.getGameTime();
        // Reaches clients through getUpdateTag.
        level.playSound(null, worldPosition, ModSounds.ESSENCE_DRAW.get(), SoundSource.BLOCKS, 0.6F, 1.1F);
        setChanged();
    }

    public List<JarReach.Draw> inkDraws() {
        // Empty once more than 60 ticks have passed since the stamp, and always empty without a
        // level.
        return level == null || level.getGameTime() - stampedAt > INK_STREAM_TICKS ? List.of() : inkDraws;
    }

    /** Game ticks since the last ink draw. */
    public long sinceInkDrawn() {
        return level == null ? Long.MAX_VALUE : level.getGameTime() - stampedAt;
    }

    /** Stream head progress: reaches the orb after 12 ticks. */
    public static float inkHead(float age) {
        // At age 6 this is 0.5; past 12 it exceeds 1 and the caller clamps it.
        return age / 12.0F;
    }

    /** Stream tail progress: starts 18 ticks before the stream ends and takes 16 ticks. */
    public static float inkTail(float age) {
        // The tail starts at age 42 (60 - 18) and reaches 1 at 58, two ticks before the draws
        // disappear; at age 50 it is (50 - 42) / 16 = 0.5. Before 42 it is negative, which the
        // caller clamps to 0.
        return (age - (INK_STREAM_TICKS - 18.0F)) / 16.0F;
    }

    /** Selects a topic to research on the sheet. */
    public void select(ServerPlayer player, ResearchTopic topic) {
        Requirement missing = Requirement.diary(this, player);
        if (missing != null) {
            message(player, Component.translatable(missing.translationKey()),
                    ResearchMessagePayload.Tone.BAD);
            return;
        }
        // Lab topics are never selectable here, whatever the guide allows.
        if (!topic.lab() && Guide.server().canResearch(topic, Research.of(player))) {
            ResearchersDiaryItem.sign(items.get(DIARY), player);
            sheet.select(topic, Research.of(player).attempt(topic));
            setChanged();
            return;
        }
        // Lab topics and topics the player may not research yet are refused.
        message(player, Component.translatable("research.hextale.closed", name(topic)),
                ResearchMessagePayload.Tone.BAD);
    }

    /**
     * Applies a stroke from the client. A refused stroke leaves the sheet as it was
     * and syncs it back, so the client's prediction is undone.
     */
    public void thread(ServerPlayer player, int[] cells) {
        ResearchBoard board = board();
        if (board == null || Requirement.diary(this, player) != null) return;

        // A stroke on a stale attempt is discarded, not applied, once the sheet is moved on.
        int attempt = Research.of(player).attempt(board.topic());
        if (attempt != sheet.attempt()) {
            // The sheet is on a stale attempt: move it to the current one.
            sheet.select(board.topic(), attempt);
            setChanged();
            return;
        }
        if (cells.length == 0) {
            // An empty stroke clears the sheet without charging anything.
            sheet.setTree(new int[0]);
            setChanged();
            return;
        }
        ResearchSheet.Trace trace = ResearchSheet.trace(board, cells);
        // A finished or unpaid sheet needs new paper.
        boolean fresh = sheet.isDone() || !sheet.paid();
        // A missing requirement, a stroke that does not trace, or ink the jars cannot cover all
        // refuse the stroke the same way.
        if (Requirement.firstMissing(this, player, !fresh) != null
                || trace == null || !trace.affordable(inkSupply().sections())) {
            sheet.touch(); // nothing changes server-side; the sync snaps the client back
            setChanged();
            return;
        }
        // A burst cuts the stroke off at the bursting section.
        if (trace.burst() >= 0) cells = Arrays.copyOf(cells, trace.sections() * 2);
        // Compared before setTree replaces the old tree, so only a stroke that grew starts the
        // drawing state.
        boolean longer = cells.length > sheet.tree().length;
        sheet.setTree(cells);
        if (fresh) {
            // The paper is charged with the first stroke, not at select.
            items.get(PAPER).shrink(1);
            sheet.pay();
            level.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        ResearchersDiaryItem.sign(items.get(DIARY), player);
        Research.of(player).see(board.topic(), ResearchSheet.cells(cells));
        // cells now ends at the bursting cell, so the sheet burns where the thread broke. Each
        // stroke leads to at most one of burst, completion or the drawing state.
        if (trace.burst() >= 0) burst(player, board, cells[cells.length - 1], trace);
        else if (trace.complete(board)) complete(player, board, trace);
        else if (longer) markDrawing(player);
        setChanged();
    }

    /** Completion: the ink and hextech are spent and the notes go to the output. */
    private void complete(ServerPlayer player, ResearchBoard board, ResearchSheet.Trace trace) {
        ResearchTopic topic = board.topic();
        drawInk(trace.ink());
        items.get(HEXTECH).shrink(1);
        sheet.finish();
        deliver(player, ResearchNotesItem.of(topic, sheet.attempt(), sheet.tree()));
        Research.sync(player);
        message(player, Component.translatable("research.hextale.complete", name(topic)),
                ResearchMessagePayload.Tone.WIN);
        completeEffects(topic);
    }

    /** Burst: the ink and hextech are spent, the player is hurt and the sheet burns. */
    private void burst(ServerPlayer player, ResearchBoard board, int cell, ResearchSheet.Trace trace) {
        drawInk(trace.ink());
        items.get(HEXTECH).shrink(1);
        player.hurtServer((ServerLevel) level, level.damageSources().magic(), BURST_DAMAGE);
        message(player, Component.translatable("research.hextale.burst", name(board.topic())),
                ResearchMessagePayload.Tone.BAD);
        if (level instanceof ServerLevel server) {
            Vec3 pos = orbPosition();
            server.sendParticles(ModParticles.wisp(0x3A2C58), pos.x, pos.y, pos.z, 24, 0.25, 0.15, 0.25, 0.08);
            server.sendParticles(ModParticles.spark(0x5CC8F2), pos.x, pos.y, pos.z, 20, 0.2, 0.2, 0.2, 0.4);
            level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_FIZZLE, 0);
        }
        burnSheet(player, board, cell);
    }

    /** Burns the current sheet, giving up the attempt. */
    public void burn(ServerPlayer player) {
        ResearchBoard board = board();
        // A finished sheet cannot be burnt, and nothing happens without a selected topic or a
        // satisfied diary requirement.
        if (board == null || sheet.isDone() || Requirement.diary(this, player) != null) {
            return;
        }
        if (Research.of(player).attempt(board.topic()) != sheet.attempt()) {
            // The sheet is on a stale attempt: move it to the current one.
            sheet.select(board.topic(), Research.of(player).attempt(board.topic()));
            setChanged();
            return;
        }
        if (!sheet.paid()) {
            // An unpaid sheet still costs its paper to burn.
            Requirement missing = Requirement.paper(this, player);
            if (missing != null) {
                message(player, Component.translatable(missing.translationKey()),
                        ResearchMessagePayload.Tone.BAD);
                return;
            }
            // The attempt is given up either way; an unpaid sheet is charged one paper here
            // instead of at its first stroke.
            items.get(PAPER).shrink(1);
        }
        int[] tree = sheet.tree();
        // An empty tree burns from the grid centre, otherwise from the last cell drawn.
        burnSheet(player, board, tree.length == 0 ? HexGrid.CENTRE : tree[tree.length - 1]);
        message(player, Component.translatable("research.hextale.burnt", name(board.topic())),
                ResearchMessagePayload.Tone.INFO);
    }

    private void burnSheet(ServerPlayer player, ResearchBoard board, int cell) {
        sheet.burn(cell, Research.of(player).burn(board.topic()));
        Research.sync(player);
        setChanged();
        if (level instanceof ServerLevel server) {
            // Flame, smoke and ash rising from the sheet.
            Vec3 paper = TableGeometry.toWorld(worldPosition, facing(), TableGeometry.PARCHMENT.add(0, 0.6, 0));
            server.sendParticles(ModParticles.flame(0xFFA24A), paper.x, paper.y, paper.z, 18, 0.22, 0.02, 0.16, 0.01);
            server.sendParticles(ModParticles.vapour(0x3C3632), paper.x, paper.y + 0.05, paper.z, 6, 0.18, 0.02, 0.12, 0.02);
            server.sendParticles(ParticleTypes.WHITE_ASH,
                    paper.x, paper.y + 0.2, paper.z, 30, 0.3, 0.2, 0.25, 0.02);
            level.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.5F, 0.7F);
        }
    }

    /**
     * A player looks at a slot through the loupe, or stops looking (negative slot).
     * The server measures how long the same slot has been looked at.
     */
    public void loupe(ServerPlayer player, int slot) {
        if (level == null) return;
        if (slot < 0) {
            if (player.getUUID().equals(loupeBy)) {
                lookAway();
            }
            return;
        }
        // The same player on the same slot keeps the running timer; a new player or a new slot
        // restarts it.
        if (!player.getUUID().equals(loupeBy) || loupeSlot != slot) {
            loupeBy = player.getUUID();
            loupeSlot = slot;
            loupeSince = level.getGameTime();
        }
        // Sound and sync happen only on the change to looking, not on every repeated call.
        if (!looking) {
            looking = true;
            // The player passed in is left out of the broadcast, as Level.playSound does on the
            // server.
            level.playSound(player, worldPosition, ModSounds.LOUPE_LENS.get(), SoundSource.BLOCKS, 0.3F, 0.9F);
            sync();
        }
    }

    private void lookAway() {
        loupeBy = null;
        loupeSlot = -1;
        if (looking) {
            looking = false;
            sync();
        }
    }

    /**
     * Studies the item in the slot once the same player has looked at that slot
     * for at least 23 ticks and the item is studiable and not yet studied.
     */
    public void studyUnderLoupe(ServerPlayer player, int slot) {
        // A negative or released slot never passes: lookAway clears loupeBy and sets loupeSlot to
        // -1. The slot indexes the player's open menu, not this table's items.
        if (level == null || !player.getUUID().equals(loupeBy) || loupeSlot != slot
                || level.getGameTime() - loupeSince < 23L
                || slot >= player.containerMenu.slots.size()) {
            return;
        }
        ItemStack stack = player.containerMenu.slots.get(slot).getItem();
        if (!Loupe.studiable(stack) || studied(player, stack.getItem())) {
            return;
        }
        Item item = stack.getItem();
        ResearchersDiaryItem.sign(items.get(DIARY), player);
        Research.study(player, item);
        message(player, Component.translatable("research.hextale.study.complete", ResearchText.item(item)),
                ResearchMessagePayload.Tone.WIN);
        level.playSound(player, worldPosition, ModSounds.LOUPE_STUDIED.get(), SoundSource.BLOCKS, 0.5F, 1.0F);
        if (level instanceof ServerLevel server) {
            // A glint for each of the item's essences, plus a pale one.
            Vec3 paper = TableGeometry.toWorld(worldPosition, facing(), TableGeometry.LOUPE_LOOK);
            for (Essence essence : ResearchItems.of(stack).essences().keySet()) {
                server.sendParticles(ModParticles.glint(essence.color()), paper.x, paper.y, paper.z, 3, 0.08, 0.06, 0.08, 0.02);
            }
            server.sendParticles(ModParticles.glint(0xCFF3FF), paper.x, paper.y, paper.z, 4, 0.06, 0.04, 0.06, 0.015);
        }
        loupeSince = level.getGameTime(); // the next study needs another full look
    }

    private void fizzle() {
        if (level instanceof ServerLevel server) {
            Vec3 pos2 = orbPosition();
            server.sendParticles(ModParticles.vapour(0x7A7068), pos2.x, pos2.y, pos2.z, 6, 0.08, 0.05, 0.08, 0.01);
            level.playSound(null, worldPosition, ModSounds.RUNE_FAILED.get(), SoundSource.BLOCKS, 0.6F, 1.0F);
            level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_FIZZLE, 0);
        }
    }

    private static Component name(ResearchTopic topic) {
        return Component.translatable(topic.translationKey()).withColor(topic.color());
    }

    private static void message(ServerPlayer player, Component text, ResearchMessagePayload.Tone tone) {
        ModNetwork.sendToPlayer(player, new ResearchMessagePayload(text, tone));
    }

    private void deliver(ServerPlayer player, ItemStack notes) {
        ItemStack older = items.get(OUTPUT);
        // Writes the list directly instead of calling setItem, so matchNotes does not run for this
        // change and the sheet just finished by complete() is left as it is.
        items.set(OUTPUT, notes);
        if (!older.isEmpty() && !player.getInventory().add(older)) {
            player.drop(older, false, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Shows the drawing of the notes in the output on the sheet (when {@code show}
     * and no sheet is in progress), or clears a finished sheet once no notes are
     * there. Returns whether the sheet changed.
     */
    private boolean matchNotes(boolean show) {
        ItemStack output = items.get(OUTPUT);
        NotesDrawing drawing = ResearchNotesItem.drawing(output);
        ResearchTopic topic = ResearchNotesItem.topic(output);
        if (drawing != null && topic != null) {
            int[] tree = drawing.tree();
            // Only replaces the sheet when it shows something else and no sheet is in progress.
            if (show && !sheet.shows(topic, drawing.attempt(), tree) && !sheet.inProgress()) {
                sheet.show(topic, drawing.attempt(), tree);
                return true;
            }
            return false;
        }
        // No notes, or notes without a drawing, clear a finished sheet, so taking the notes out
        // wipes the drawing.
        if (sheet.isDone()) {
            sheet.clear();
            return true;
        }
        return false;
    }

    /** Whether the output slot takes this stack: notes with a drawing, while no sheet is in progress. */
    public boolean acceptsNotes(ItemStack stack) {
        return ResearchNotesItem.drawing(stack) != null && !sheet.inProgress();
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        super.setItem(slot, stack);
        // Every change to the output slot goes through matchNotes(true); the other slots do not.
        if (slot == OUTPUT && matchNotes(true)) {
            setChanged();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = super.removeItem(slot, amount);
        if (slot == OUTPUT && matchNotes(true)) {
            setChanged();
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = super.removeItemNoUpdate(slot);
        if (slot == OUTPUT && matchNotes(true)) {
            setChanged();
        }
        return taken;
    }

    /** Completion effects in the topic's colour, plus the client flash event. */
    private void completeEffects(ResearchTopic topic) {
        if (level instanceof ServerLevel server) {
            Vec3 pos2 = orbPosition();
            server.sendParticles(ModParticles.glint(topic.color()), pos2.x, pos2.y, pos2.z, 20, 0.25, 0.2, 0.25, 0.03);
            server.sendParticles(ModParticles.ring(topic.color()), pos2.x, pos2.y, pos2.z, 0, 0.9, 0, 0, 1);
            server.sendParticles(ModParticles.spark(0x5CC8F2), pos2.x, pos2.y, pos2.z, 14, 0.15, 0.15, 0.15, 0.25);
            server.sendParticles(ModParticles.glint(0xCFF3FF), pos2.x, pos2.y, pos2.z, 6, 0.1, 0.1, 0.1, 0.05);
            level.playSound(null, worldPosition, ModSounds.RUNE_FUSED.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            // The topic index travels as the event parameter and is looked up again with byIndex
            // on clients.
            level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_FUSED, topic.index());
        }
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // On the server the event is accepted with no effect; only clients record the flash times.
        if (level != null && level.isClientSide()) {
            long now = level.getGameTime();
            switch (id) {
                case EVENT_FUSED -> {
                    flareTime = now;
                    ResearchTopic topic = ResearchTopics.byIndex(param);
                    // An unknown index gives no topic, a flareTopic of -1 and the default blue.
                    flareTopic = topic == null ? -1 : param;
                    flareColor = topic == null ? 0x5CC8F2 : topic.color();
                }
                case EVENT_FIZZLE -> fizzleTime = now;
                default -> { return super.triggerEvent(id, param); }
            }
        }
        return true;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Runs on every change so the LIT state follows the hextech slot.
        updateLight();
        sync(); // container changes alone don't reach the tracking clients
    }

    private void updateLight() {
        if (level == null || level.isClientSide()) return;
        BlockState state = getBlockState();
        boolean lit = !items.get(HEXTECH).isEmpty();
        if (state.hasProperty(ResearchTableBlock.LIT) && state.getValue(ResearchTableBlock.LIT) != lit) {
            // Flag 3 notifies neighbours and clients; the block is only set when LIT actually
            // differs, which avoids needless block updates.
            level.setBlock(worldPosition, state.setValue(ResearchTableBlock.LIT, lit), 3);
        }
    }

    private void sync() {
        if (level != null && !level.isClientSide()) {
            // Flag 2 sends the block update to clients only, which makes them fetch
            // getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    // Container plumbing -----------------------------------------------------------

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.hextale.research_table");
    }

    @Override
    protected NonNullList<ItemStack> getItems() { return items; }

    @Override
    protected void setItems(NonNullList<ItemStack> items) { this.items = items; }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new ResearchTableMenu(containerId, inventory, this, worldPosition);
    }

    @Override
    public int getContainerSize() { return SLOTS; }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return accepts(slot, stack);
    }

    /** Which item each input slot takes. */
    public static boolean accepts(int slot, ItemStack stack) {
        // OUTPUT falls to the default and takes nothing through this check.
        return switch (slot) {
            case DIARY -> stack.is(ModItems.RESEARCHERS_DIARY.get());
            case HEXTECH -> stack.is(ModItems.UNSTABLE_HEXTECH.get());
            case PAPER -> stack.is(Items.PAPER);
            default -> false;
        };
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The diary slot is never reachable from any face; the output only from below.
        return side == Direction.DOWN ? BOTTOM_SLOTS : SIDE_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // accepts rejects the output slot, so automation never inserts there.
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Only the output slot can be emptied from a face, whatever the stack.
        return slot == OUTPUT;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        if (input.getIntOr("layout", 1) < LAYOUT) {
            // Old five-slot layout: slots 0-2 keep their places, old slot 4 is the paper,
            // and old slot 3 no longer exists — its item is dropped on the next server tick.
            NonNullList<ItemStack> old = NonNullList.withSize(OLD_SLOTS, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(input, old);
            // Copies old slots 0, 1 and 2 (diary, hextech, output) into the same indices.
            for (int i = 0; i < PAPER; i++) items.set(i, old.get(i));
            // Old slot 4, the last of five, becomes the new paper slot 3.
            items.set(PAPER, old.get(OLD_SLOTS - 1));
            // PAPER is 3, so this reads old slot 3, the one the new layout no longer has.
            orphan = old.get(PAPER);
        } else {
            ContainerHelper.loadAllItems(input, items);
        }
        boolean wasLooking = looking;
        // Also read from update tags on clients. lookingSince is stamped only on the change from
        // false to true, so repeated syncs while looking keep the original start; with no level
        // yet it is left as it was.
        looking = input.getBooleanOr("looking", false);
        if (looking && !wasLooking && level != null) {
            lookingSince = level.getGameTime();
        }
        drawing = input.getBooleanOr("drawing", false);
        sheet.load(input.childOrEmpty("sheet"));
        // With false the sheet is never redrawn from the notes during load; only a finished sheet
        // without drawn notes in the output is cleared. The return value is ignored, so no
        // setChanged or sync runs while loading.
        matchNotes(false);
        // An update tag without ink keys resets to no draws and a stamp of -1000, so a stream that
        // has expired on the server stops on the client too.
        inkDraws = JarReach.read(input.getIntArray("ink_draws").orElse(new int[0]));
        stampedAt = input.getLongOr("ink_drawn_at", -1000L);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt("layout", LAYOUT);
        sheet.save(output.child("sheet"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly carries the items, layout and sheet. Drawing, looking and the ink draw
        // are added for clients only; saveAdditional never writes them, so they start false and
        // empty after a world load.
        CompoundTag tag = saveCustomOnly(registries);
        tag.putBoolean("drawing", drawing);
        tag.putBoolean("looking", looking);
        // The ink draw is only sent while its stream is still visible.
        if (level != null && level.getGameTime() - stampedAt <= INK_STREAM_TICKS) {
            tag.putIntArray("ink_draws", JarReach.write(inkDraws));
            tag.putLong("ink_drawn_at", stampedAt);
        }
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
