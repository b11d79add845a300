package com.galtaria.hextale.client.screen.machine;

import com.galtaria.hextale.block.PortMode;
import com.galtaria.hextale.block.SeparatorBlock;
import com.galtaria.hextale.block.SeparatorBlockEntity;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.client.screen.HexPlate;
import com.galtaria.hextale.essence.EssenceMix;
import com.galtaria.hextale.menu.SeparatorMenu;
import com.galtaria.hextale.research.ResearchText;
import com.galtaria.hextale.rune.Essence;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

import org.jspecify.annotations.Nullable;

/**
 * The separator's face: the mix tank, the extract and rest tanks, the element chooser with its picker
 * overlay, and the port panel beside the main plate.
 */
public class SeparatorScreen extends MachineScreen<SeparatorMenu> {

    /** Tank positions, measured from the screen's left and top edges. */
    public static final int MIX_X = 36;
    public static final int MIX_Y = 24;
    public static final int OUT_TANK_X = 106;
    public static final int EXTRACT_Y = 24;
    public static final int REST_Y = 54;
    /** An output tank's height in pixels. */
    public static final int OUT_TANK_H = 24;

    // The port panel to the right of the main plate.
    private static final int PANEL_X = 180;
    private static final int PANEL_Y = 0;
    private static final int PANEL_W = 44;
    private static final int PANEL_H = 54;
    /** A port cell's edge in pixels. */
    private static final int CELL = 10;
    /** The picker's cell edge, its columns, the gap between groups and the plate's padding. */
    private static final int PICK_CELL = 11;
    private static final int PICK_COLUMNS = 12;
    private static final int PICK_GAP = 4;
    private static final int PICK_PAD = 8;

    /** Whether the element picker is open. */
    private boolean picking;

    public SeparatorScreen(SeparatorMenu menu, Inventory inventory, Component title) {
        // 224 equals PANEL_X + PANEL_W, the port panel's right edge.
        super(menu, inventory, title, 224);
    }

    /** Each port's cell on the panel, placed around the vent. */
    private int[] cell(SeparatorBlock.Side side) {
        return switch (side) {
            // The vent sits at (17, 19) inside the panel. Each port is CELL + 1 = 11 pixels off
            // it, leaving a 1 pixel gap: front below, back above, left and right beside it.
            case FRONT -> new int[]{leftPos + PANEL_X + 17, topPos + PANEL_Y + 19 + CELL + 1};
            case RIGHT -> new int[]{leftPos + PANEL_X + 17 + CELL + 1, topPos + PANEL_Y + 19};
            case LEFT -> new int[]{leftPos + PANEL_X + 17 - CELL - 1, topPos + PANEL_Y + 19};
            case BACK -> new int[]{leftPos + PANEL_X + 17, topPos + PANEL_Y + 19 - CELL - 1};
        };
    }

    /**
     * The port panel: four port cells in a plus around the vent, with an intake chute below the
     * front port.
     */
    private void renderPorts(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = leftPos + PANEL_X, y = topPos + PANEL_Y;
        HexPlate.plate(graphics, x, y, PANEL_W, PANEL_H);
        PixelArt.flush(graphics);
        if (isOver(mouseX, mouseY, x, y, PANEL_W, PANEL_H)) {
            tooltip(java.util.List.of(
                    Component.translatable("gui.hextale.separator.ports"),
                    Component.translatable("gui.hextale.separator.ports.hint")
                            .withStyle(net.minecraft.ChatFormatting.GRAY)));
        }

        // The intake: a chute below the front port.
        int[] front = cell(SeparatorBlock.Side.FRONT);
        for (int k = 0; k < 3; k++) {
            // Each row is 2 + 2k pixels wide, so the three rows measure 2, 4 and 6. The chute
            // starts 2 pixels below the front cell and widens downward.
            graphics.fill(front[0] + CELL / 2 - 1 - k, front[1] + CELL + 2 + k,
                    front[0] + CELL / 2 + 1 + k, front[1] + CELL + 3 + k, 0xFF8A7A60);
        }

        for (SeparatorBlock.Side side : SeparatorBlock.Side.values()) {
            int[] at = cell(side);
            PortMode mode = menu.mode(side);
            boolean over = isOver(mouseX, mouseY, at[0], at[1], CELL, CELL);
            // The rim colours are plain RGB, so the alpha byte is ORed in.
            int rim = 0xFF000000 | (over ? 0xF8E3A0 : 0xC29445);
            graphics.fill(at[0], at[1], at[0] + CELL, at[1] + CELL, rim);
            graphics.fill(at[0] + 1, at[1] + 1, at[0] + CELL - 1, at[1] + CELL - 1, colour(mode));
            switch (mode) {
                case INLET -> graphics.fill(at[0] + 3, at[1] + 3, at[0] + CELL - 3, at[1] + CELL - 3,
                        0xFF15121A);
                case PRODUCT -> {
                    // A ring with a dark core.
                    graphics.fill(at[0] + 3, at[1] + 3, at[0] + CELL - 3, at[1] + CELL - 3,
                            0xFF98E3FB);
                    graphics.fill(at[0] + 4, at[1] + 4, at[0] + CELL - 4, at[1] + CELL - 4,
                            0xFF15121A);
                }
                case WASTE -> graphics.fill(at[0] + 2, at[1] + 4, at[0] + CELL - 2, at[1] + 6,
                        0xFFE9C66D);
                default -> {
                    // The closed port crosses out.
                    for (int k = 2; k < CELL - 2; k++) {
                        graphics.fill(at[0] + k, at[1] + k, at[0] + k + 1, at[1] + k + 1, 0xFF8A7A60);
                        graphics.fill(at[0] + CELL - 1 - k, at[1] + k, at[0] + CELL - k, at[1] + k + 1,
                                0xFF8A7A60);
                    }
                }
            }
            if (over) {
                tooltip(java.util.List.of(
                        Component.translatable("gui.hextale.separator.side." + side.name().toLowerCase(java.util.Locale.ROOT))
                                .append(": ")
                                .append(Component.translatable("gui.hextale.port." + mode.getSerializedName())),
                        Component.translatable("gui.hextale.port." + mode.getSerializedName() + ".hint")
                                .withStyle(net.minecraft.ChatFormatting.GRAY),
                        Component.translatable("gui.hextale.port.click")
                                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)));
            }
        }

        // The vent: a socket at the centre of the ports.
        int vx = leftPos + PANEL_X + 17, vy = topPos + PANEL_Y + 19;
        graphics.fill(vx, vy, vx + CELL, vy + CELL, 0xFF4A3312);
        graphics.fill(vx + 2, vy + 2, vx + CELL - 2, vy + CELL - 2, 0xFF8A9A7A);
        graphics.fill(vx + 4, vy + 4, vx + CELL - 4, vy + CELL - 4, 0xFF15121A);
        if (isOver(mouseX, mouseY, vx, vy, CELL, CELL)) {
            tooltip(java.util.List.of(
                    Component.translatable("gui.hextale.separator.vent"),
                    Component.translatable("gui.hextale.separator.vent.hint")
                            .withStyle(net.minecraft.ChatFormatting.GRAY)));
        }
    }

    private static int colour(PortMode mode) {
        return switch (mode) {
            case INLET -> 0xFF3E8A4E;
            case PRODUCT -> 0xFF1A557F;
            case WASTE -> 0xFF9A4A22;
            default -> 0xFF2A1B0C;
        };
    }

    /** Whether the cursor is on the element plate. */
    private boolean overChooser(double mouseX, double mouseY) {
        // This area must match the plate drawn in renderMachine: 16 by 13 pixels at (68, 28) from
        // the screen's corner.
        return isOver(mouseX, mouseY, leftPos + 68, topPos + 43 - 15, 16, 13);
    }

    // ------------------------------------------------ the element picker --

    /** One row for the primal elements, then the tier-one rows, then the deeper rows. */
    private static int pickRows() {
        int pairs = 0, deep = 0;
        for (Essence essence : Essence.values()) {
            if (essence.tier() == 1) pairs++;
            else if (essence.tier() > 1) deep++;
        }
        // Primal elements get one row. For example, 13 tier-one elements with 12 columns take 2
        // rows, and no deeper elements take 0.
        return 1 + ceil(pairs) + ceil(deep);
    }

    private static int ceil(int count) {
        // This is integer ceiling division: 13 gives (13 + 11) / 12 = 2, and 0 gives 0.
        return (count + PICK_COLUMNS - 1) / PICK_COLUMNS;
    }

    private int pickWidth() {
        // 8 * 2 + 12 * 11 = 148 pixels wide.
        return PICK_PAD * 2 + PICK_COLUMNS * PICK_CELL;
    }

    private int pickHeight() {
        // The extra row is the unknown key's row beneath the element rows.
        return (pickRows() + 1) * PICK_CELL + PICK_PAD + PICK_GAP + 16 + pickTitleHeight();
    }

    /** The picker's prompt, wrapped to the plate's inset. */
    private java.util.List<FormattedCharSequence> pickTitle() {
        return HexPlate.wrap(font, Component.translatable("gui.hextale.separator.choose"),
                pickWidth() - PICK_PAD * 2, 2);
    }

    private int pickTitleHeight() {
        // Each wrapped title line takes 10 pixels, matching the step in renderPicker, plus 2
        // pixels below.
        return pickTitle().size() * 10 + 2;
    }

    /** The unknown key's cell, on its own row below the element rows, so it never shifts them. */
    private int[] unknownCell() {
        return new int[]{pickLeft() + PICK_PAD,
                pickTop() + PICK_PAD + pickTitleHeight() + pickRows() * PICK_CELL + PICK_PAD + PICK_GAP};
    }

    private boolean overUnknown(double mouseX, double mouseY) {
        int[] at = unknownCell();
        return isOver(mouseX, mouseY, at[0], at[1], PICK_CELL, PICK_CELL);
    }

    /** The unknown sign: a question mark on a dark rounded square. */
    private void unknownSign(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x + 1, y, x + 8, y + 9, 0xFF2A2433);
        graphics.fill(x, y + 1, x + 9, y + 8, 0xFF2A2433);
        graphics.centeredText(font, "?", x + CELL / 2, y + 1, 0xFFB8A8D0);
    }

    private int pickLeft() {
        // The picker is centred on x = 88 of the screen; with width 148 its left edge is leftPos +
        // 14.
        return leftPos + 88 - pickWidth() / 2;
    }

    private int pickTop() {
        return topPos + 4;
    }

    /** An element's cell on the plate, grouped into primal, tier-one and deeper rows with a gap between groups. */
    private int[] pickCell(Essence essence) {
        int group = essence.isPrimal() ? 0 : essence.tier() == 1 ? 1 : 2;
        // The index counts earlier elements of the same group, so cells follow the enum's
        // declaration order within each group.
        int index = 0;
        for (Essence other : Essence.values()) {
            if (other == essence) break;
            int otherGroup = other.isPrimal() ? 0 : other.tier() == 1 ? 1 : 2;
            if (otherGroup == group) index++;
        }
        int pairs = (int) java.util.Arrays.stream(Essence.values())
                .filter(e -> !e.isPrimal() && e.tier() == 1).count();
        // Primal elements start on row 0 and tier-one on row 1. Deeper elements start after all
        // the tier-one rows, e.g. on row 3 when there are 13 tier-one elements.
        int row = group == 0 ? 0 : group == 1 ? 1 : 1 + ceil(pairs);
        row += index / PICK_COLUMNS;
        int x = pickLeft() + PICK_PAD + (index % PICK_COLUMNS) * PICK_CELL;
        // group * PICK_GAP adds 0, 4 or 8 pixels, the gap between groups.
        int y = pickTop() + PICK_PAD + pickTitleHeight() + row * PICK_CELL + group * PICK_GAP;
        return new int[]{x, y};
    }

    /** The element whose cell is under the cursor, or {@code null} for none. */
    private @Nullable Essence pickedAt(double mouseX, double mouseY) {
        // The first element in enum order whose cell holds the cursor wins.
        for (Essence essence : Essence.values()) {
            int[] at = pickCell(essence);
            if (isOver(mouseX, mouseY, at[0], at[1], PICK_CELL, PICK_CELL)) return essence;
        }
        return null;
    }

    private void choose(int button) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
        }
    }

    /** The picker overlay: elements present in the mix are lit, the rest drawn faint. */
    private void renderPicker(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.nextStratum();
        int x = pickLeft(), y = pickTop(), w = pickWidth(), h = pickHeight();
        HexPlate.plate(graphics, x, y, w, h);
        PixelArt.flush(graphics);
        int ty = y + PICK_PAD;
        for (FormattedCharSequence line : pickTitle()) {
            graphics.centeredText(font, line, x + w / 2, ty, 0xFFF8E3A0);
            ty += 10;
        }

        Essence chosen = menu.chosen();
        Essence over = pickedAt(mouseX, mouseY);
        SeparatorBlockEntity separator = blockEntity(SeparatorBlockEntity.class);
        // With no block entity the mix reads as empty, so every element draws faint.
        EssenceMix inside = separator == null ? EssenceMix.EMPTY : separator.mix().contents();
        for (Essence essence : Essence.values()) {
            int[] at = pickCell(essence);
            boolean held = inside.get(essence) > 0;
            if (held) lit(graphics, at[0], at[1], essence.color());
            HexPlate.cell(graphics, at[0], at[1], PICK_CELL, essence == chosen, essence == over);
            // Elements not in the mix paint in their colour toned down, so they read faint.
            int colour = held ? essence.color()
                    : PixelArt.mix(essence.color(), 0x1A1426, 0.6f);
            PixelArt.essence(graphics, essence, at[0] + 1, at[1] + 1, 9,
                    PixelArt.argb(colour, held ? 1.0f : 0.55f));
        }

        // The unknown key, lit when the mix holds any unknown essence.
        int[] unknown = unknownCell();
        boolean overDark = overUnknown(mouseX, mouseY);
        if (inside.unknown() > 0) lit(graphics, unknown[0], unknown[1], 0x8A78B0);
        HexPlate.cell(graphics, unknown[0], unknown[1], PICK_CELL, menu.chosenUnknown(), overDark);
        PixelArt.flush(graphics);
        unknownSign(graphics, unknown[0] + 1, unknown[1] + 1);

        // A hovered element's tooltip takes precedence; the unknown key's tooltip shows only when
        // no element is hovered.
        if (over != null) {
            int held = inside.get(over);
            graphics.setComponentTooltipForNextFrame(font, java.util.List.of(
                    ResearchText.essence(over),
                    held > 0
                            ? Component.translatable("gui.hextale.separator.held", held)
                                    .withStyle(net.minecraft.ChatFormatting.GRAY)
                            : Component.translatable("gui.hextale.separator.missing")
                                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)),
                    mouseX, mouseY);
        } else if (overDark) {
            graphics.setComponentTooltipForNextFrame(font, java.util.List.of(
                    Component.translatable("essence.hextale.unknown"),
                    Component.translatable("gui.hextale.separator.unknown.hint")
                            .withStyle(net.minecraft.ChatFormatting.GRAY)),
                    mouseX, mouseY);
        }
    }

    /** A lit cell: a rim in the element's colour around a darkened fill of it. */
    private static void lit(GuiGraphicsExtractor graphics, int x, int y, int color) {
        PixelArt.fill(graphics, x, y, x + PICK_CELL, y + PICK_CELL, PixelArt.argb(color, 0.55f));
        PixelArt.fill(graphics, x + 1, y + 1, x + PICK_CELL - 1, y + PICK_CELL - 1,
                PixelArt.argb(PixelArt.mix(color, 0x120E1C, 0.72f), 1.0f));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // While the picker is open the base screen gets -1 for both mouse coordinates, so nothing
        // under the overlay shows a hover or a tooltip; the picker itself still gets the real
        // position.
        super.extractRenderState(graphics, picking ? -1 : mouseX, picking ? -1 : mouseY, partialTick);
        if (picking) renderPicker(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling over the chooser steps through the elements, wrapping around; from no choice it
        // starts at the first element scrolling down and the last scrolling up.
        if (!picking && overChooser(mouseX, mouseY) && scrollY != 0) {
            Essence chosen = menu.chosen();
            int next;
            if (chosen == null) {
                next = scrollY < 0 ? 0 : Essence.COUNT - 1;
            } else {
                // Scrolling down (negative scrollY) steps forward. floorMod wraps both ends: from
                // ordinal 0, scrolling up gives -1, which becomes COUNT - 1.
                next = Math.floorMod(chosen.ordinal() + (scrollY < 0 ? 1 : -1), Essence.COUNT);
            }
            choose(100 + next);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (picking) {
            Essence essence = pickedAt(event.x(), event.y());
            boolean dark = overUnknown(event.x(), event.y());
            if (essence != null || dark) {
                // The button id is 100 plus the element's ordinal, or 100 plus UNKNOWN_CHOICE for
                // the unknown key. The ordinal is only read when dark is false, and then essence
                // is non-null.
                choose(100 + (dark ? SeparatorBlockEntity.UNKNOWN_CHOICE : essence.ordinal()));
                if (minecraft != null) {
                    minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                            .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
                }
            }
            // Any press while picking is consumed, so a click that misses the grid cannot also
            // reach a slot or a port.
            picking = false; // a press off the grid or the key closes the plate with the old choice
            return true;
        }
        if (overChooser(event.x(), event.y())) {
            if (event.button() == 3) {
                // Id 99 clears the choice. It sits just below the picker's range, which starts at
                // 100.
                choose(99); // button 3 clears the choice
            } else {
                picking = true; // any other button opens the picker
            }
            if (minecraft != null) {
                minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                        .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
            }
            return true;
        }
        // a port cycles its mode when clicked; its button id is the side's ordinal, below the
        // chooser's 99 and the picker's 100 and above
        for (SeparatorBlock.Side side : SeparatorBlock.Side.values()) {
            int[] at = cell(side);
            if (isOver(event.x(), event.y(), at[0], at[1], CELL, CELL) && minecraft != null && minecraft.gameMode != null) {
                // A port's id is its side's ordinal, so the sides must keep fewer constants than
                // 99 to stay clear of the chooser ids.
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, side.ordinal());
                minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                        .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    protected void renderMachine(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        SeparatorBlockEntity separator = blockEntity(SeparatorBlockEntity.class);
        int x = leftPos, y = topPos;
        // A null from blocked() means nothing blocks. A missing block entity maps to "empty", so
        // the intake arrow stays dark.
        String blocked = separator == null ? "empty" : separator.blocked();

        if (separator != null) {
            tank(graphics, x + MIX_X, y + MIX_Y, 54, separator.mix(), mouseX, mouseY,
                    Component.translatable("gui.hextale.separator.mix"));
            tank(graphics, x + OUT_TANK_X, y + EXTRACT_Y, OUT_TANK_H, separator.extract(),
                    mouseX, mouseY, Component.translatable("gui.hextale.separator.extract"));
            tank(graphics, x + OUT_TANK_X, y + REST_Y, OUT_TANK_H, separator.rest(),
                    mouseX, mouseY, Component.translatable("gui.hextale.separator.rest"));
            if ("extract_full".equals(blocked)) {
                warn(graphics, x + OUT_TANK_X, y + EXTRACT_Y, 16, OUT_TANK_H);
            } else if ("rest_full".equals(blocked)) {
                warn(graphics, x + OUT_TANK_X, y + REST_Y, 16, OUT_TANK_H);
            }
        }

        // The chosen element's plate, with the charge bar below in the element's colour.
        Essence element = menu.chosen();
        int rx = x + 68, ry = y + 43;
        // The plate shows no hover while the picker is open.
        boolean overPlate = overChooser(mouseX, mouseY) && !picking;
        graphics.fill(rx, ry - 15, rx + 16, ry - 2, 0xFF000000 | (overPlate ? 0xF8E3A0 : 0xC29445));
        graphics.fill(rx + 1, ry - 14, rx + 15, ry - 3, 0xFF0A0810);
        if (element != null) {
            PixelArt.essence(graphics, element, rx + 3, ry - 13, 9,
                    PixelArt.argb(element.color(), 1.0f));
        } else if (menu.chosenUnknown()) {
            PixelArt.flush(graphics);
            unknownSign(graphics, rx + 3, ry - 13);
        } else {
            PixelArt.flush(graphics);
            graphics.centeredText(font, "?", rx + 8, ry - 13, 0xFF8A7A60);
        }
        // Warn on the plate when no element is chosen or the mix lacks it.
        if ("no_essence".equals(blocked) || "missing".equals(blocked)) {
            warn(graphics, rx, ry - 15, 16, 13);
        }
        if (overPlate) {
            java.util.List<Component> lines = new java.util.ArrayList<>();
            lines.add(menu.chosenUnknown()
                    ? Component.translatable("gui.hextale.separator.binds",
                            Component.translatable("essence.hextale.unknown"))
                    : element == null
                            ? Component.translatable("gui.hextale.separator.no_essence")
                            : Component.translatable("gui.hextale.separator.binds",
                                    ResearchText.essence(element)));
            if ("missing".equals(blocked)) {
                lines.add(Component.translatable("gui.hextale.separator.missing")
                        .withStyle(net.minecraft.ChatFormatting.RED));
            }
            lines.add(Component.translatable("gui.hextale.separator.choose.hint")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            tooltip(lines);
        }

        // No fuel: warn over the fuel slot below the plate.
        if ("no_fuel".equals(blocked)) {
            warn(graphics, rx, ry, 16, 16);
            // Here separator is non-null, because blocked reads "empty" when there is no block
            // entity and so can only be "no_fuel" when one exists. Slot 1 is the fuel slot.
            if (isOver(mouseX, mouseY, rx, ry, 16, 16) && separator.getItem(1).isEmpty()) {
                tooltip(java.util.List.of(
                        Component.translatable("gui.hextale.separator.no_fuel"),
                        Component.translatable("gui.hextale.separator.no_fuel.hint")
                                .withStyle(net.minecraft.ChatFormatting.GRAY)));
            }
        }

        // The element's charge, the bar full at 32.
        int charge = Math.round(16 * Math.min(menu.charge(), 32) / 32.0f);
        graphics.fill(rx, ry + 18, rx + 16, ry + 20, 0xFF2A1B0C);
        graphics.fill(rx, ry + 18, rx + charge, ry + 20,
                menu.chosenUnknown() ? 0xFF6A5A7A : (element == null ? 0xFF8A7A60 : 0xFF000000 | element.color()));

        // The intake arrow lights when nothing blocks; the output arrows follow the step progress.
        float progress = menu.step() / 10f;
        arrow(graphics, x + 55, y + 47, 6, blocked == null ? 1f : 0f);
        arrow(graphics, x + 88, y + 31, 8, progress);
        arrow(graphics, x + 88, y + 61, 8, progress);

        renderPorts(graphics, mouseX, mouseY);
        PixelArt.flush(graphics);
    }

    @Override
    protected boolean isOutput(int slot) {
        // Slot 4 holds the extract and slot 3 the rest. Both are outputs.
        return slot == 4 || slot == 3;
    }

    @Override
    protected String slotHint(int slot) {
        return switch (slot) {
            case 0 -> "separator.pour";
            case 1 -> "separator.fuel";
            case 2 -> "bottles";
            case 4 -> "separator.extract";
            // This covers slot 3, the rest tank's output, and any other slot.
            default -> "separator.rest";
        };
    }
}
