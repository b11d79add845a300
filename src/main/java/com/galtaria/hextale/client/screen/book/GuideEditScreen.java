/*
 * An in-game form for one guide step, opened over a parent screen and returning to it on close.
 * init builds the widgets and records each field's starting text, and apply later compares against
 * these so that only edited values are written through GuideEditor. Save, add-child and remove all
 * go through GuideEditor's saveSteps and saveTexts, then report the combined success flag. Any
 * refused action leaves the screen open with a message in problem, which extractRenderState draws
 * at the bottom.
 */
package com.galtaria.hextale.client.screen.book;

import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.quest.QuestDefinition;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Edits one guide step: its name, goal and description, its icon, its
 * parents, aura and workstation flag. It can also add a step after it or
 * remove it.
 */
final class GuideEditScreen extends Screen {

    private static final int TEXT = 0xFFE0E0E0;
    private static final int MUTED = 0xFF9A9AA8;
    /**
     * Width of the centred form column; every widget's x and width below are derived from it.
     */
    private static final int WIDTH = 320;

    private final Quest quest;
    private final @Nullable Screen parent;

    /**
     * Text widgets are created in init, so they are null until the screen is first shown.
     */
    private EditBox name;
    /**
     * Stays null for steps that are not ITEM kind, so every use is guarded.
     */
    private @Nullable EditBox goal;
    private MultiLineEditBox description;
    private EditBox icon;
    private EditBox parents;
    /**
     * Copied from the quest in the constructor and changed only by the toggle buttons, so a later
     * init keeps the player's choice.
     */
    private Quest.Aura aura;
    private boolean station;

    /** Message shown at the bottom when the last action was refused. */
    private String problem = "";

    /**
     * Starting values captured in init; apply treats a field as edited only when it differs from
     * these.
     */
    private String initialName;
    private String initialGoal;
    private String initialDescription;
    private String initialIcon;
    private String initialParents;

    GuideEditScreen(Quest quest, @Nullable Screen parent) {
        super(Component.literal("Guide step " + quest.id()));
        this.quest = quest;
        // A container screen is not kept as the parent, so closing then passes null to setScreen
        // instead of returning to it.
        this.parent = parent instanceof AbstractContainerScreen<?> ? null : parent;
        this.aura = quest.aura();
        this.station = quest.station();
    }

    @Override
    protected void init() {
        // Centres the column: at a screen width of 400 the form starts at x = 40.
        int x = (this.width - WIDTH) / 2;
        int y = 30;
        this.initialName = GuideEditor.text(this.quest.translationKey());
        this.name = this.addRenderableWidget(new EditBox(this.font, x, y, WIDTH, 18, Component.literal("Name")));
        this.name.setMaxLength(200);
        this.name.setValue(this.initialName);
        y += 32;

        // Only item steps have a goal line.
        this.initialGoal = GuideEditor.text(this.quest.translationKey() + ".goal");
        if (this.quest.kind() == Quest.Kind.ITEM) {
            this.goal = this.addRenderableWidget(new EditBox(this.font, x, y, WIDTH, 18, Component.literal("Goal")));
            this.goal.setMaxLength(300);
            this.goal.setValue(this.initialGoal);
            y += 32;
        }

        this.initialDescription = GuideEditor.text(this.quest.translationKey() + ".desc");
        this.description = this.addRenderableWidget(MultiLineEditBox.builder().setX(x).setY(y)
                .setShowDecorations(false).build(this.font, WIDTH, 64, Component.literal("Description")));
        this.description.setCharacterLimit(2000);
        this.description.setValue(this.initialDescription, true);
        y += 78;

        this.initialIcon = BuiltInRegistries.ITEM.getKey(this.quest.icon().getItem()).toString();
        // Half-width fields are (320 - 8) / 2 = 156 wide; the right one starts at x + 164, leaving
        // an 8 px gap and ending exactly at x + 320.
        this.icon = this.addRenderableWidget(new EditBox(this.font, x, y, (WIDTH - 8) / 2, 18, Component.literal("Icon")));
        this.icon.setMaxLength(200);
        this.icon.setValue(this.initialIcon);
        this.initialParents = String.join(", ", this.quest.parents().stream().map(Quest::id).toList());
        this.parents = this.addRenderableWidget(new EditBox(this.font, x + WIDTH / 2 + 4, y, (WIDTH - 8) / 2, 18, Component.literal("Parents")));
        this.parents.setMaxLength(500);
        this.parents.setValue(this.initialParents);
        y += 26;

        this.addRenderableWidget(Button.builder(auraLabel(), button -> {
            // Advances to the next aura constant and wraps from the last back to the first.
            this.aura = Quest.Aura.values()[(this.aura.ordinal() + 1) % Quest.Aura.values().length];
            button.setMessage(auraLabel());
        }).bounds(x, y, (WIDTH - 8) / 2, 20).build());
        this.addRenderableWidget(Button.builder(stationLabel(), button -> {
            this.station = !this.station;
            button.setMessage(stationLabel());
        }).bounds(x + WIDTH / 2 + 4, y, (WIDTH - 8) / 2, 20).build());
        y += 26;

        // Three buttons of 104 px with two 4 px gaps fill the 320 px row.
        int short_ = (WIDTH - 8) / 3;
        this.addRenderableWidget(Button.builder(Component.literal("+ device after it"), button -> addChild(Quest.Kind.WIP))
                .bounds(x, y, short_, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("+ item step after it"), button -> addChild(Quest.Kind.ITEM))
                .bounds(x + short_ + 4, y, short_, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Remove"), button -> remove())
                .bounds(x + 2 * (short_ + 4), y, short_, 20).build());
        y += 26;

        this.addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
                .bounds(x, y, (WIDTH - 8) / 2, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(x + WIDTH / 2 + 4, y, (WIDTH - 8) / 2, 20).build());
        this.setInitialFocus(this.name);
    }

    private Component auraLabel() {
        return Component.literal("Aura: " + this.aura.name().toLowerCase(Locale.ROOT));
    }

    private Component stationLabel() {
        return Component.literal("Workstation: " + (this.station ? "yes" : "no"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        int x = (this.width - WIDTH) / 2;
        // Header shows the step's id, kind, region and the data path named after its id.
        g.text(this.font, Component.literal(this.quest.id() + "  ("
                        + this.quest.kind().name().toLowerCase(Locale.ROOT) + ", "
                        + this.quest.region().name().toLowerCase(Locale.ROOT) + ")  -  data/hextale/hextale_guide/"
                        + this.quest.id() + ".json"),
                x, 8, TEXT, true);
        // Each label sits 10 px above its widget, so it follows the widget if the layout above
        // changes.
        g.text(this.font, Component.literal("Name"), x, this.name.getY() - 10, MUTED, false);
        if (this.goal != null) {
            g.text(this.font, Component.literal("Goal (\"Goal: ...\" under the name)"), x, this.goal.getY() - 10, MUTED, false);
        }
        g.text(this.font, Component.literal("Description"), x, this.description.getY() - 10, MUTED, false);
        g.text(this.font, Component.literal("Icon (item id)"), x, this.icon.getY() - 10, MUTED, false);
        g.text(this.font, Component.literal("Parents (ids; the first draws the link)"), this.parents.getX(), this.parents.getY() - 10, MUTED, false);
        if (!this.problem.isEmpty()) {
            // The refusal message is drawn 16 px above the bottom edge in red.
            g.text(this.font, Component.literal(this.problem), x, this.height - 16, 0xFFFF7060, true);
        }
    }

    /** Applies the changes and closes the screen unless something was refused. */
    private void save() {
        // A refused change keeps the screen open so the player can correct it.
        if (!apply()) {
            return;
        }
        onClose();
    }

    /** Saves every changed field; false when anything is refused (the message to the player is already set). */
    private boolean apply() {
        // Starts from the current definition and layers on only the changes that pass validation.
        QuestDefinition next = this.quest.definition();
        // The icon is compared after trimming, so added spaces alone do not count as an edit.
        String iconText = this.icon.getValue().trim();
        if (!iconText.equals(this.initialIcon)) {
            Identifier id = Identifier.tryParse(iconText);
            // An id that does not parse, or names no registered item, is refused before anything
            // is saved.
            if (id == null || BuiltInRegistries.ITEM.getOptional(id).isEmpty()) {
                this.problem = "No item " + iconText;
                return false;
            }
            next = next.withIcon(new ItemStackTemplate(BuiltInRegistries.ITEM.getValue(id)));
        }
        if (!this.parents.getValue().trim().equals(this.initialParents)) {
            // Splits on commas, trims, and drops empty entries: "a, ,b" becomes [a, b].
            List<String> ids = Arrays.stream(this.parents.getValue().split(","))
                    .map(String::trim).filter(id -> !id.isEmpty()).toList();
            String wrong = checkParents(ids);
            if (wrong != null) {
                this.problem = wrong;
                return false;
            }
            next = next.withParents(ids);
        }
        // Aura and workstation are always applied; the equals check below decides whether anything
        // actually changed.
        next = next.withAura(this.aura).withStation(this.station);
        boolean saved = true;
        if (!next.equals(this.quest.definition())) {
            // A single-entry map keyed by this step's id carries the new definition.
            Map<String, @Nullable QuestDefinition> changed = new LinkedHashMap<>();
            changed.put(this.quest.id(), next);
            saved = GuideEditor.saveSteps(changed);
        }
        Map<String, @Nullable String> texts = new LinkedHashMap<>();
        // Text fields are compared untrimmed, unlike icon and parents, so whitespace edits are
        // saved.
        if (!this.name.getValue().equals(this.initialName)) {
            texts.put(this.quest.translationKey(), this.name.getValue());
        }
        if (this.goal != null && !this.goal.getValue().equals(this.initialGoal)) {
            texts.put(this.quest.translationKey() + ".goal", this.goal.getValue());
        }
        if (!this.description.getValue().equals(this.initialDescription)) {
            texts.put(this.quest.translationKey() + ".desc", this.description.getValue());
        }
        if (!texts.isEmpty()) {
            // Combines both results so one failed save marks the whole edit as failed in the
            // report.
            saved &= GuideEditor.saveTexts(texts);
        }
        GuideEditor.report(this.quest.id() + " edited", saved);
        // Returns true even when saving failed; false is only for validation refusals, which is
        // what keeps the screen open.
        return true;
    }

    /** What is wrong with this list of parents, or null when everything holds. */
    private @Nullable String checkParents(List<String> ids) {
        Guide guide = Guide.client();
        // An empty list is refused only when the step already has parents, so a step without
        // parents may stay that way.
        if (ids.isEmpty() && !this.quest.parents().isEmpty()) {
            return "A step needs at least one parent";
        }
        // Descendants are fetched once and reused for every id in the loop.
        Set<Quest> after = guide.descendants(this.quest);
        for (String id : ids) {
            Quest parent = guide.byId(id);
            if (parent == null) {
                return "No step " + id;
            }
            // A step cannot be its own parent or wait on one of its descendants, which would form
            // a cycle.
            if (parent == this.quest || after.contains(parent)) {
                return id + " waits for " + this.quest.id() + " - it cannot come first";
            }
            // The same rule is enforced in addChild, from the other side.
            if (this.quest.kind() == Quest.Kind.ITEM && parent.kind() == Quest.Kind.WIP) {
                return "An item step cannot wait for a device still being worked out";
            }
        }
        // The first broken rule is returned; later ids are not checked.
        return null;
    }

    private void addChild(Quest.Kind kind) {
        if (kind == Quest.Kind.ITEM && this.quest.kind() == Quest.Kind.WIP) {
            this.problem = "An item step cannot wait for a device still being worked out";
            return;
        }
        // Pending edits are applied first; if they are refused, no child is added.
        if (!apply()) {
            return;
        }
        Guide guide = Guide.client();
        String base = kind == Quest.Kind.WIP ? "wip_custom_" : "custom_";
        String id;
        int n = 1;
        // Picks the lowest unused number: with custom_1 and custom_2 taken, the new id is
        // custom_3.
        while (guide.byId(id = base + n) != null) {
            n++;
        }
        // Looks up the current Quest for this id, falling back to the held instance when the guide
        // has none.
        Quest at = guide.byId(this.quest.id());
        // The new step shares this step's region and stage, uses a book icon, lists only this step
        // as parent, has no aura and is placed by freeSpot.
        QuestDefinition step = new QuestDefinition(kind, this.quest.region(), this.quest.stage(),
                new ItemStackTemplate(Items.BOOK), List.of(this.quest.id()), Optional.empty(),
                Optional.empty(), Optional.empty(), Quest.Aura.NONE, false, false, Optional.empty(),
                Optional.of(freeSpot(guide, at != null ? at : this.quest)));
        Map<String, @Nullable QuestDefinition> changed = new LinkedHashMap<>();
        changed.put(id, step);
        boolean saved = GuideEditor.saveSteps(changed);
        // Read back from the guide after saving; null means the step did not appear and no texts
        // are written.
        Quest child = Guide.client().byId(id);
        if (child == null) {
            this.problem = "The new step could not be built";
            return;
        }
        // The placeholder texts are chosen by whether the selected language is ru_ru.
        boolean russian = this.minecraft.getLanguageManager().getSelected().equals("ru_ru");
        Map<String, @Nullable String> texts = new LinkedHashMap<>();
        texts.put(child.translationKey(), kind == Quest.Kind.WIP
                ? (russian ? "Новое устройство" : "New device")
                : (russian ? "Новый шаг" : "New step"));
        texts.put(child.translationKey() + ".desc", "");
        if (kind == Quest.Kind.ITEM) {
            // Only item steps get a goal text, matching the goal field shown in init.
            texts.put(child.translationKey() + ".goal", russian ? "получить предмет" : "obtain it");
        }
        saved &= GuideEditor.saveTexts(texts);
        GuideEditor.report(id + " added", saved);
        // Opens the editor on the new step with the same parent, so closing it returns where this
        // screen would.
        this.minecraft.gui.setScreen(new GuideEditScreen(child, this.parent));
    }

    /** A free spot on the map for a new step near {@code near}. */
    private static QuestDefinition.Pos freeSpot(Guide guide, Quest near) {
        // Searches outward in up to 20 rings with radius 60 + 12 × ring (60 to 288), each tried in
        // 12 directions 30° apart.
        for (int ring = 0; ring < 20; ring++) {
            for (int turn = 0; turn < 12; turn++) {
                double angle = turn * Math.PI / 6;
                // For a step at (100, 0), ring 0 and turn 0 give (160, 0).
                int x = (int) Math.round(near.x() + Math.cos(angle) * (60 + ring * 12));
                int y = (int) Math.round(near.y() + Math.sin(angle) * (60 + ring * 12));
                // A point counts as free when every existing step, including near itself, is at
                // least 50 away.
                boolean free = guide.all().stream()
                        .allMatch(other -> Math.hypot(other.x() - x, other.y() - y) >= 50);
                if (free) {
                    return new QuestDefinition.Pos(x, y);
                }
            }
        }
        // If no ring has room, falls back to 60 to the right even if that spot is occupied.
        return new QuestDefinition.Pos(near.x() + 60, near.y());
    }

    private void remove() {
        // Steps that still have children cannot be removed, so no step is left with a missing
        // parent.
        if (!this.quest.children().isEmpty()) {
            this.problem = "Remove or move the steps after it first";
            return;
        }
        Map<String, @Nullable QuestDefinition> changed = new LinkedHashMap<>();
        // Sends null as the definition for this id and null for all three text keys, including
        // goal even on non-item steps.
        changed.put(this.quest.id(), null);
        boolean saved = GuideEditor.saveSteps(changed);
        Map<String, @Nullable String> texts = new LinkedHashMap<>();
        texts.put(this.quest.translationKey(), null);
        texts.put(this.quest.translationKey() + ".desc", null);
        texts.put(this.quest.translationKey() + ".goal", null);
        saved &= GuideEditor.saveTexts(texts);
        GuideEditor.report(this.quest.id() + " removed", saved);
        onClose();
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while the editor is open.
        return false;
    }
}
