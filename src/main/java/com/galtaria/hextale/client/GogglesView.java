/*
 * Draws a panel of readouts beside the crosshair for the block the player looks at while wearing
 * the goggles, and spawns ink-flow particles when that block is a research table. The registered
 * layer calls render each frame. render asks read to turn the looked-at block into a title plus
 * rows, then sizes and draws the panel from them. The static fields shown and shownSince are
 * shared across frames to drive the slide-in animation. The tick handler works on its own, and
 * only for research tables.
 */
package com.galtaria.hextale.client;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.block.AlembicBlockEntity;
import com.galtaria.hextale.block.AxolotlTankBlockEntity;
import com.galtaria.hextale.block.BrassPipeBlock;
import com.galtaria.hextale.block.ChemBurnerBlockEntity;
import com.galtaria.hextale.block.ChemStillBlockEntity;
import com.galtaria.hextale.block.CrucibleBlockEntity;
import com.galtaria.hextale.block.DrainValveBlockEntity;
import com.galtaria.hextale.block.EssenceTankBlockEntity;
import com.galtaria.hextale.block.HexPylonBlockEntity;
import com.galtaria.hextale.block.InkSupply;
import com.galtaria.hextale.block.PinkBrazierBlockEntity;
import com.galtaria.hextale.block.PipeSide;
import com.galtaria.hextale.block.ResearchTableBlock;
import com.galtaria.hextale.block.ResearchTableBlockEntity;
import com.galtaria.hextale.block.SeparatorBlockEntity;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.essence.EssenceNetwork;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.multiblock.MultiblockPartBlockEntity;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.registry.ModParticles;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jspecify.annotations.Nullable;

/**
 * Researcher's Goggles: while worn, the block looked at gets a small panel of readouts. Looking at a
 * research table also sends flow particles from its orb toward each jar supplying it.
 */
public final class GogglesView {

    /** Gold of the panel rim. */
    private static final int GOLD = 0xE0B85A;
    /**
     * Unlike GOLD and PIPE_COLOURS, these already carry full alpha and are passed to text
     * unchanged.
     */
    private static final int TEXT = 0xFFE8E0F0;
    private static final int DIM = 0xFF9A90B8;
    /** Height of one row. */
    private static final int LINE = 11;
    /** Row colour for each pipe side mode, by ordinal. */
    private static final int[] PIPE_COLOURS = {0x9A90B8, 0xE8E0F0, 0x7FD38E, 0x98E3FB, 0xE07A6A};
    /**
     * Prefix joined with a suffix to form most readout translation keys, e.g. KEY + "ink" gives
     * "goggles.hextale.ink".
     */
    private static final String KEY = "goggles.hextale.";
    /** How long the panel takes to slide in on a new target. */
    private static final long SLIDE_MILLIS = 160;

    /** Whether the player wears the goggles on the head. */
    public static boolean wearing(@Nullable Player player) {
        // A null player, such as before joining a world, counts as not wearing.
        return player != null && player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.RESEARCHERS_GOGGLES.get());
    }

    /**
     * When essence is non-null, render draws that essence's icon and shifts the text 12 px right.
     * colour is a full ARGB value. heading makes a dim row with no icon.
     */
    private record Row(@Nullable Essence essence, Component text, int colour) {
        static Row heading(Component text) { return new Row(null, text, DIM); }
    }

    /**
     * One panel's content; render sizes the panel from the widest of title and rows.
     */
    private record Reading(Component title, List<Row> rows) {}

    /**
     * Last position that produced a panel, and when it first did. A new position restarts the
     * slide. Setting shown to null when nothing is readable means looking back at the same block
     * slides again.
     */
    private static @Nullable BlockPos shown;
    private static long shownSince;

    private GogglesView() {}

    public static void registerLayer(RegisterGuiLayersEvent event) {
        // Drawn above the crosshair layer so the panel sits over it.
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, Hextale.id("researchers_goggles"),
                GogglesView::render);
    }

    /**
     * The type check is needed because a miss also arrives as a BlockHitResult, with type MISS;
     * entity hits and misses give null.
     */
    private static @Nullable BlockPos lookedAt(Minecraft mc) {
        HitResult hit = mc.hitResult;
        return hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK
                ? block.getBlockPos() : null;
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!GogglesView.wearing(mc.player) || mc.level == null) return;
        BlockPos pos = GogglesView.lookedAt(mc);
        // Nothing to read: forget the target so the next panel slides in again.
        var reading = pos == null ? null : GogglesView.read(mc.level, pos);
        if (reading == null) { GogglesView.shown = null; return; }

        long now = Util.getMillis();
        // A new target resets the animation clock. The immutable copy keeps the stored target from
        // changing if the hit position is a mutable one.
        if (!pos.equals(GogglesView.shown)) {
            GogglesView.shown = pos.immutable();
            GogglesView.shownSince = now;
        }
        // Linear progress t from 0 to 1 over SLIDE_MILLIS, then eased as 1 - (1 - t)². At 80 ms, t
        // is 0.5 and slide is 0.75.
        float slide = Math.min(1f, (now - GogglesView.shownSince) / (float) GogglesView.SLIDE_MILLIS);
        slide = 1f - (1f - slide) * (1f - slide);
        Font font = mc.font;
        // Width is the widest of the title and rows, counting 12 px for a row's icon, plus 12 for
        // the 6 px margins on each side. Example: a 60 px title and an icon row with 50 px text
        // give 62 + 12 = 74.
        int width = font.width(reading.title());
        for (var row : reading.rows()) {
            width = Math.max(width, (row.essence() != null ? 12 : 0) + font.width(row.text()));
        }
        width += 12;
        // 18 px covers the title band, since rows start at y + 17, then LINE per row. Three rows
        // give 18 + 33 = 51.
        int height = 18 + reading.rows().size() * LINE;
        // Rests 14 px right of screen centre and starts 10 px further left. At slide 0.75 it is
        // still round(2.5) = 3 px short of its final spot.
        int x = g.guiWidth() / 2 + 14 - Math.round((1f - slide) * 10);
        int y = g.guiHeight() / 2 - height / 2;
        // Translucent dark backdrop, then a 1 px gold rim drawn as four edge strips at 0.8 alpha.
        PixelArt.fill(g, x, y, x + width, y + height, 0xD0080614);
        int rim = PixelArt.argb(GOLD, 0.8f);
        PixelArt.fill(g, x, y, x + width, y + 1, rim);
        PixelArt.fill(g, x, y + height - 1, x + width, y + height, rim);
        PixelArt.fill(g, x, y, x + 1, y + height, rim);
        PixelArt.fill(g, x + width - 1, y, x + width, y + height, rim);
        PixelArt.flush(g);

        // GOLD has no alpha byte, so it is made opaque here.
        g.text(font, reading.title(), x + 6, y + 5, 0xFF000000 | GOLD, true);
        int ry = y + 17;
        for (var row : reading.rows()) {
            int tx = x + 6;
            if (row.essence() != null) {
                // 9 px icon raised 1 px to line up with the text baseline row.
                PixelArt.essence(g, row.essence(), tx, ry - 1, 9, PixelArt.argb(row.essence().color(), 1f));
                tx += 12;
            }
            g.text(font, row.text(), tx, ry, row.colour(), true);
            ry += LINE;
        }
        PixelArt.flush(g);
    }

    /**
     * Returns null when the block has nothing to show, which makes render hide the panel. A
     * multiblock part is redirected to its controller, so every part of a structure reads the same
     * and the title is the controller's block name.
     */
    private static @Nullable Reading read(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof MultiblockPartBlockEntity part) pos = part.controller();
        BlockState state = level.getBlockState(pos);
        Component title = state.getBlock().getName();
        var be = level.getBlockEntity(pos);
        List<Row> rows = new ArrayList<>();

        // Checked by block rather than block entity, and before the entity checks; mainPos maps
        // whichever half was hit to the table's main position.
        if (state.getBlock() instanceof ResearchTableBlock) {
            BlockPos main = ResearchTableBlock.mainPos(state, pos);
            var supply = InkSupply.around(level, main, state.getValue(ResearchTableBlock.FACING));
            rows.add(Row.heading(Component.translatable(KEY + "ink")));
            boolean any = false;
            // Only essences with at least one supplying vial get a row, showing reach, capacity
            // and vial count. If none do, a single "none" row follows the heading.
            for (var essence : Essence.values()) {
                int reach = supply.available()[essence.ordinal()];
                int vials = supply.tanks(essence).size();
                if (vials > 0) any = true;
                else continue;
                rows.add(new Row(essence, Component.translatable(KEY + "ink.line",
                        Component.translatable(essence.translationKey()), reach,
                        supply.capacity()[essence.ordinal()], vials), 0xFF000000 | essence.color()));
            }
            if (!any) rows.add(Row.heading(Component.translatable(KEY + "ink.none")));
        } else if (be instanceof EssenceTankBlockEntity tank && tank.isCreative()) {
            rows.add(new Row(null, Component.translatable("block.hextale.creative_essence_tank.all"), 0xFFE8D0FF));
        } else if (be instanceof EssenceTankBlockEntity tank) {
            if (tank.sticker() != null) rows.add(new Row(tank.sticker(),
                    Component.translatable(KEY + "jar.sticker", Component.translatable(tank.sticker().translationKey())),
                    0xFF000000 | tank.sticker().color()));
            contents(rows, tank.tank().contents());
            // The fill line follows the contents rows, as amount over the tank's own capacity.
            rows.add(Row.heading(Component.translatable(KEY + "filled",
                    tank.tank().amount(), tank.tank().capacity())));
        } else if (be instanceof CrucibleBlockEntity crucible) {
            // Temperature is rounded to a whole number. Volume and water are shown against a fixed
            // 1500.
            rows.add(Row.heading(Component.translatable(KEY + "crucible",
                    crucible.phase().describe(), Math.round(crucible.temperature()))));
            rows.add(Row.heading(Component.translatable(KEY + "filled",
                    crucible.volume(), 1500)));
            rows.add(Row.heading(Component.translatable(KEY + "water",
                    crucible.water(), 1500)));
            if (crucible.brew() != null) rows.add(new Row(null, Component.translatable(
                    KEY + "brew", Component.translatable(crucible.brew().translationKey()),
                    crucible.doses()), 0xFF000000 | crucible.brew().color()));
            contents(rows, crucible.essence());
        } else if (be instanceof AxolotlTankBlockEntity tank) {
            rows.add(Row.heading(tank.status()));
            // Pending meals plus the item count in slot 0 give the meal total shown.
            rows.add(Row.heading(Component.translatable(KEY + "tank.meals",
                    tank.meals() + tank.getItem(0).getCount())));
            if (!tank.output().isEmpty()) rows.add(
                    Row.heading(Component.translatable(KEY + "tank.slime", tank.output().getCount())));
        } else if (be instanceof ChemStillBlockEntity still) {
            rows.add(Row.heading(still.status()));
            rows.add(Row.heading(Component.translatable(KEY + "still.raw", still.input().getCount())));
            rows.add(Row.heading(Component.translatable(KEY + "still.refined", still.output().getCount())));
        } else if (be instanceof PinkBrazierBlockEntity brazier) {
            rows.add(Row.heading(brazier.status()));
            if (!brazier.fuel().isEmpty()) rows.add(
                    Row.heading(Component.translatable(KEY + "brazier.vials", brazier.fuel().getCount())));
        } else if (be instanceof ChemBurnerBlockEntity burner) {
            rows.add(Row.heading(burner.status()));
            if (!burner.fuel().isEmpty()) rows.add(
                    Row.heading(Component.translatable(KEY + "burner.vials", burner.fuel().getCount())));
            contents(rows, burner.tank());
        } else if (be instanceof AlembicBlockEntity alembic) {
            contents(rows, alembic.tank().contents());
            // Alembic water is shown against a fixed 2000.
            rows.add(Row.heading(Component.translatable(KEY + "water", alembic.water(), 2000)));
        } else if (be instanceof SeparatorBlockEntity separator) {
            // Each of the three separator stores gets its own heading followed by its contents.
            section(rows, KEY + "mix", separator.mix().contents());
            section(rows, KEY + "concentrate", separator.extract().contents());
            section(rows, KEY + "rest", separator.rest().contents());
        } else if (state.getBlock() instanceof BrassPipeBlock || be instanceof DrainValveBlockEntity) {
            // Pipes and drain valves show the summed contents of storage bordering their whole
            // pipe network.
            rows.add(Row.heading(Component.translatable(KEY + "network")));
            contents(rows, network(level, pos));
            // The pipe side aimed at shows its mode.
            if (state.getBlock() instanceof BrassPipeBlock
                    && Minecraft.getInstance().hitResult instanceof BlockHitResult hit) {
                Direction side = BrassPipeBlock.aimedSide(state, pos, hit);
                var mode = BrassPipeBlock.side(state, side);
                if (mode != PipeSide.NONE) rows.add(new Row(null,
                        Component.translatable(KEY + "pipe_side",
                                Component.translatable(KEY + "pipe_side." + mode.getSerializedName())),
                        0xFF000000 | PIPE_COLOURS[mode.ordinal()]));
                rows.add(Row.heading(Component.translatable("block.hextale.brass_pipe.hint")));
            }
        } else if (be instanceof HexPylonBlockEntity pylon) {
            pylon(level, pylon, rows);
        } else {
            // Any other block shows only when pylons link to it, with each sender's distance taken
            // from its gem to this block's centre. With no senders there is no panel.
            List<HexPylonBlockEntity> senders = ClientPylons.linkingTo(level, pos);
            if (!senders.isEmpty()) {
                rows.add(Row.heading(Component.translatable(KEY + "pylon.senders")));
                for (var sender : senders) rows.add(new Row(null, Component.translatable(
                        KEY + "pylon.from", sender.getBlockState().getBlock().getName(),
                        distance(sender.gem(), Vec3.atCenterOf(pos))), 0xFF000000 | GOLD));
                rows.add(Row.heading(Component.translatable(KEY + "pylon.untie")));
            } else return null;
        }
        return new Reading(title, rows);
    }

    /** Pylon settings, links, filter, sticker and runes, with link distances measured from the gem. */
    private static void pylon(Level level, HexPylonBlockEntity pylon, List<Row> rows) {
        // The interval is in ticks at 20 per second, formatted with one decimal. Locale.ROOT keeps
        // the dot separator, so 30 ticks gives "1.5".
        String seconds = String.format(Locale.ROOT, "%.1f", pylon.interval() / 20f);
        switch (pylon.kind()) {
            case GATHERING -> {
                rows.add(new Row(null, Component.translatable(KEY + "pylon.radius", pylon.radius()), TEXT));
                rows.add(new Row(null, Component.translatable(KEY + "pylon.pace", seconds, pylon.amount()), TEXT));
            }
            case SENDING -> rows.add(new Row(null, Component.translatable(KEY + "pylon.pace", seconds,
                    pylon.amount()), TEXT));
            case SIPHON -> rows.add(new Row(null, Component.translatable(KEY + "pylon.pace_mb", seconds,
                    pylon.essenceAmount()), TEXT));
            case SORTING -> {
                // The sorting pace line passes a fixed 8 as its third argument.
                rows.add(new Row(null, Component.translatable(KEY + "pylon.pace_kinds", seconds,
                        pylon.amount(), 8), TEXT));
                // Counts the storages that sortingStorages finds within the pylon's radius, every
                // time the panel is read.
                rows.add(new Row(null, Component.translatable(KEY + "pylon.storages", pylon.radius(),
                        HexPylonBlockEntity.sortingStorages(level, pylon.getBlockPos(), pylon.radius()).size()),
                        TEXT));
            }
        }
        rows.add(new Row(null, Component.translatable(KEY + "pylon.range", pylon.range()), TEXT));
        if (!pylon.ownerName().isEmpty()) rows.add(new Row(null, Component.translatable(
                KEY + "pylon.owner", pylon.ownerName()), TEXT));
        rows.add(Row.heading(Component.translatable(KEY + "pylon.links", pylon.links().size(), pylon.maxLinks())));
        for (var link : pylon.links()) {
            var there = level.getBlockState(link.pos());
            // A linked pylon is measured to its gem rather than the block centre.
            Vec3 far = level.getBlockEntity(link.pos()) instanceof HexPylonBlockEntity relay
                    ? relay.gem() : Vec3.atCenterOf(link.pos());
            // A link whose position is now air is drawn in red; other links are drawn in gold.
            boolean gone = there.isAir();
            rows.add(new Row(null, Component.translatable(KEY + "pylon.to",
                    there.getBlock().getName(), distance(pylon.gem(), far)), gone ? 0xFFE05A4A : 0xFF000000 | GOLD));
        }
        var filter = pylon.filter();
        if (filter != null) {
            // An empty entry list wins over everything, then a blacklist, and only a non-empty
            // whitelist names its rule.
            Component what = Component.translatable(filter.entries().isEmpty()
                    ? "gui.hextale.pylon_filter.summary.empty"
                    : !filter.whitelist() ? "gui.hextale.pylon_filter.summary.blacklist"
                    : "gui.hextale.pylon_filter.summary." + filter.rule().getSerializedName());
            rows.add(new Row(null, Component.translatable(KEY + "pylon.filter", what), 0xFF000000 | GOLD));
        }
        if (pylon.sticker() != null) rows.add(new Row(pylon.sticker(), Component.translatable(
                KEY + "pylon.sticker", Component.translatable(pylon.sticker().translationKey())),
                0xFF000000 | pylon.sticker().color()));
        // Each rune row is the rune's name followed by one star per star level.
        for (var entry : pylon.runes().entries()) rows.add(new Row(null,
                Component.translatable(entry.rune().translationKey()).append(" " + "\u2605".repeat(entry.stars())),
                0xFF000000 | entry.rune().color()));
        rows.add(Row.heading(Component.translatable("block.hextale.hex_pylon.hint.link")));
        rows.add(Row.heading(Component.translatable("block.hextale.hex_pylon.hint.clear")));
    }

    /**
     * Straight-line distance in blocks, rounded to the nearest whole block.
     */
    private static int distance(Vec3 a, Vec3 b) {
        return (int) Math.round(a.distanceTo(b));
    }

    private static void section(List<Row> rows, String key, EssenceMix mix) {
        rows.add(Row.heading(Component.translatable(key)));
        contents(rows, mix);
    }

    /**
     * An empty mix yields one dim "empty" row. Otherwise it adds one coloured row per essence in
     * asMap order, plus a grey row when the unknown amount is positive.
     */
    private static void contents(List<Row> rows, EssenceMix mix) {
        if (mix.isEmpty()) {
            rows.add(new Row(null, Component.translatable("block.hextale.essence.empty"), DIM));
            return;
        }
        mix.asMap().forEach((essence, amount) -> rows.add(new Row(essence,
                Component.translatable("goggles.hextale.amount", Component.translatable(essence.translationKey()), amount),
                0xFF000000 | essence.color())));
        if (mix.unknown() > 0) rows.add(new Row(null,
                Component.translatable("goggles.hextale.unknown", mix.unknown()), 0xFF8A80A0));
    }

    /**
     * Sums the contents of tanks, alembics and separators bordering any pipe of the network. Pipes
     * in the network are skipped as neighbours, and seen keeps a block touching several pipes from
     * being added more than once.
     */
    private static EssenceMix network(Level level, BlockPos pipe) {
        var pipes = EssenceNetwork.network(level, pipe);
        EssenceMix total = EssenceMix.EMPTY;
        Set<BlockPos> seen = new HashSet<>();
        for (BlockPos connected : pipes) for (Direction side : Direction.values()) {
            BlockPos neighbor = connected.relative(side);
            if (pipes.contains(neighbor) || !seen.add(neighbor)) continue;
            var be = level.getBlockEntity(neighbor);
            if (be instanceof EssenceTankBlockEntity tank) total = total.plus(tank.tank().contents());
            else if (be instanceof AlembicBlockEntity alembic) total = total.plus(alembic.tank().contents());
            else if (be instanceof SeparatorBlockEntity separator) total = total.plus(separator.mix().contents())
                    .plus(separator.extract().contents()).plus(separator.rest().contents());
        }
        return total;
    }

    /** A flow particle per jar every fourth tick, sent from the orb toward the jar's mouth. */
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        // Nothing spawns while paused, without the goggles, or with no world.
        if (level == null || mc.isPaused() || !GogglesView.wearing(mc.player)) return;
        BlockPos pos = GogglesView.lookedAt(mc);
        if (pos == null) return;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ResearchTableBlock)) return;
        BlockPos main = ResearchTableBlock.mainPos(state, pos);
        // The block entity lives at the main position, not necessarily the half that was hit.
        if (!(level.getBlockEntity(main) instanceof ResearchTableBlockEntity table)) return;
        Vec3 orb = table.orbPosition();
        var supply = InkSupply.around(level, main, state.getValue(ResearchTableBlock.FACING));
        var time = level.getGameTime();
        for (var essence : Essence.values()) for (var tank : supply.tanks(essence)) {
            // The position hash staggers jars so they do not all fire on the same tick, while each
            // still fires once every four ticks. With hash 3, time 101 gives 104 % 4 = 0 and
            // spawns; time 100 gives 3 and skips.
            if ((time + tank.getBlockPos().hashCode()) % 4 != 0) continue;
            Vec3 mouth = JarReach.mouth(tank.getBlockPos());
            // The full orb-to-mouth offset is passed as the particle's velocity arguments.
            Vec3 step = mouth.subtract(orb);
            level.addParticle(ModParticles.flow(essence.color()), orb.x, orb.y, orb.z, step.x, step.y, step.z);
        }
    }
}
