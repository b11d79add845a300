package com.galtaria.hextale.client.screen.book;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.mojang.serialization.JsonOps;
import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.client.ClientKnowledge;
import com.galtaria.hextale.client.render.PixelArt;
import com.galtaria.hextale.quest.Guide;
import com.galtaria.hextale.quest.Quest;
import com.galtaria.hextale.quest.QuestDefinition;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.RegistryOps;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;

/**
 * The guide master's tools, alive only in development builds: drag a sign to move it, click a sign without
 * moving it to open the guide edit screen, toggle the reveal of every step past the fog, and click the switch
 * in the corner to show or hide every WIP step. Moves and field edits are rewritten into the source resources
 * as formatted JSON, and the result is reported on the overlay bar.
 */
final class GuideEditor {

    private static final int HINT = 0xFFB8B0D0;
    /** Drag distance in screen pixels before a grab becomes a move instead of a click. */
    private static final int CLICK = 3;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /** Every text the editor saved this run: {@link #keepTexts} puts them back over every reload. */
    private static final Map<String, String> TEXTS = new HashMap<>();

    private final StarBook book;
    private final GuidePage guide;

    /**
     * Set only between a press on a sign and its release; drag and release do nothing while it is
     * null.
     */
    private @Nullable Quest dragged;
    private double pressX, pressY;
    private boolean moved;
    /**
     * The cursor's offset from the sign's origin in map units, so the sign keeps its place under
     * the cursor instead of jumping its origin to it.
     */
    private float grabX, grabY;
    /** The WIP switch's box on the sky, remembered by the hint so a click on it can find it. */
    private int wipLeft = Integer.MIN_VALUE, wipTop, wipRight, wipBottom;

    GuideEditor(StarBook book, GuidePage guide) {
        this.book = book;
        this.guide = guide;
    }

    /** Development sessions only. */
    static boolean enabled() {
        return !FMLEnvironment.isProduction();
    }

    /** Takes a press on a sign; {@code false} when no sign is under the cursor. */
    boolean press(double mouseX, double mouseY) {
        if (!enabled()) return false;
        dragged = guide.questAt(mouseX, mouseY, ClientKnowledge.get());
        if (dragged != null) {
            pressX = mouseX;
            pressY = mouseY;
            moved = false;
            grabX = book.mapX(mouseX) - dragged.x();
            grabY = book.mapY(mouseY) - dragged.y();
        }
        return dragged != null;
    }

    boolean drag(double mouseX, double mouseY) {
        if (dragged == null) return false;
        // Sticky: once the cursor has travelled 3 pixels (Manhattan distance, e.g. 2 right and 1
        // down), returning to the press point still counts as a move, not a click.
        moved |= Math.abs(mouseX - pressX) + Math.abs(mouseY - pressY) >= CLICK;
        if (moved) Guide.client().preview(dragged, Math.round(book.mapX(mouseX) - grabX),
                Math.round(book.mapY(mouseY) - grabY));
        return true;
    }

    boolean release(double mouseX, double mouseY) {
        if (dragged == null) return false;
        // Cleared before the screen opens or the save runs, so a stray drag or release afterwards
        // finds no sign.
        Quest quest = dragged;
        dragged = null;
        if (!moved) {
            Minecraft minecraft = Minecraft.getInstance();
            // The current screen is handed over as the one to return to.
            minecraft.gui.setScreen(new GuideEditScreen(quest, minecraft.gui.screen()));
            return true;
        }
        QuestDefinition.Pos pos = new QuestDefinition.Pos(
                Math.round(book.mapX(mouseX) - grabX), Math.round(book.mapY(mouseY) - grabY));
        // Null values mark deletions in saveSteps, so the map type must allow them.
        Map<String, @Nullable QuestDefinition> changed = new LinkedHashMap<>();
        changed.put(quest.id(), quest.definition().withPos(Optional.of(pos)));
        report(quest.id() + " -> " + pos.x() + ", " + pos.y(), saveSteps(changed));
        return true;
    }

    boolean keyPressed(KeyEvent event) {
        if (!enabled() || event.key() != 11) return false;
        guide.revealAll = !guide.revealAll;
        return true;
    }

    void renderHint(GuiGraphicsExtractor graphics, int right, int bottom, int mouseX, int mouseY) {
        if (!enabled()) return;
        // Runs every frame, so a reload that dropped the text overlay is undone by the next draw.
        keepTexts();
        Font font = Minecraft.getInstance().font;
        Component text = Component.literal("DEV: right-drag moves, right-click edits, H "
                + (guide.revealAll ? "brings the fog back" : "shows every step"));
        int w = font.width(text);
        PixelArt.fill(graphics, right - w - 6, bottom - 13, right, bottom, PixelArt.argb(0x120C08, 0.82f));
        Component label = Component.literal(GuidePage.hideWip ? "WIP steps: hidden" : "WIP steps: shown");
        // The switch is laid out on every draw, 16 pixels above the bottom edge and clear of the
        // 13-pixel hint strip; its box is 14 high and 10 wider than its label.
        wipRight = right;
        wipBottom = bottom - 16;
        wipLeft = wipRight - font.width(label) - 10;
        wipTop = wipBottom - 14;
        boolean hovered = overWipSwitch(mouseX, mouseY);
        int rim = PixelArt.argb(GuidePage.hideWip ? 0xF0C860 : hovered ? 0xB8A880 : 0x6A5A38, 1f);
        PixelArt.fill(graphics, wipLeft, wipTop, wipRight, wipBottom,
                PixelArt.argb(GuidePage.hideWip ? 0x3A2C10 : hovered ? 0x2A2214 : 0x120C08, 0.9f));
        PixelArt.fill(graphics, wipLeft, wipTop, wipRight, wipTop + 1, rim);
        PixelArt.fill(graphics, wipLeft, wipBottom - 1, wipRight, wipBottom, rim);
        PixelArt.fill(graphics, wipLeft, wipTop, wipLeft + 1, wipBottom, rim);
        PixelArt.fill(graphics, wipRight - 1, wipTop, wipRight, wipBottom, rim);
        PixelArt.flush(graphics);
        graphics.text(font, text, right - w - 3, bottom - 11, HINT, false);
        graphics.text(font, label, wipLeft + 5, wipTop + 3,
                GuidePage.hideWip ? 0xFFF0D890 : HINT, false);
    }

    private boolean overWipSwitch(double mouseX, double mouseY) {
        // Half-open bounds, matching the filled box: the right and bottom edges are outside.
        return enabled() && wipLeft != Integer.MIN_VALUE
                && mouseX >= wipLeft && mouseX < wipRight && mouseY >= wipTop && mouseY < wipBottom;
    }

    /** A click on the switch flips the flag; everything else on the sky is the guide's own. */
    boolean clickWipSwitch(double mouseX, double mouseY) {
        if (!overWipSwitch(mouseX, mouseY)) return false;
        GuidePage.hideWip = !GuidePage.hideWip;
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
        return true;
    }

    /** One line on the overlay bar: saved or not, plus the number of link crossings. */
    static void report(String what, boolean saved) {
        int crossings = Guide.client().crossings();
        String text = what + (saved ? "  saved" : "  NOT saved")
                + (crossings > 0 ? "  -  " + crossings + " link crossing(s)!" : "");
        LocalPlayer player = Minecraft.getInstance().player;
        // Green only when the save succeeded and no link crosses another; any failure or crossing
        // shows red.
        if (player != null) player.sendOverlayMessage(Component.literal(text)
                .withColor(crossings <= 0 && saved ? 0x8FE07A : 0xFF7060));
    }

    /**
     * Writes changed steps into the source resources (a {@code null} value deletes the file) and hands the
     * updated set to the client and, in singleplayer, the integrated server.
     */
    static boolean saveSteps(Map<String, @Nullable QuestDefinition> changed) {
        // A copy: the changes are applied to it and then handed over as a whole, so the live set
        // is never edited in place.
        Map<String, QuestDefinition> steps = new LinkedHashMap<>(Guide.client().definitions());
        boolean saved = true;
        for (Map.Entry<String, QuestDefinition> entry : changed.entrySet()) {
            Path file = stepFile(entry.getKey());
            try {
                if (entry.getValue() == null) {
                    steps.remove(entry.getKey());
                    Files.deleteIfExists(file);
                } else {
                    steps.put(entry.getKey(), entry.getValue());
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, format(QuestDefinition.CODEC.encodeStart(
                            RegistryOps.create(JsonOps.INSTANCE, Minecraft.getInstance().level.registryAccess()),
                            entry.getValue()).getOrThrow()), StandardCharsets.UTF_8);
                }
            } catch (IOException | RuntimeException e) {
                Hextale.LOGGER.warn("Could not save the guide step {}", file, e);
                saved = false;
            }
        }
        Guide.setClient(steps);
        // In multiplayer only the client copy changes.
        if (Minecraft.getInstance().hasSingleplayerServer()) Guide.setServer(steps);
        return saved;
    }

    private static Path stepFile(String id) {
        int colon = id.indexOf(':');
        // An id without a colon belongs to hextale and its path is the whole id, since
        // substring(0) keeps it all: "hextale:a/b" and "a/b" both map to
        // data/hextale/hextale_guide/a/b.json.
        String namespace = colon < 0 ? "hextale" : id.substring(0, colon);
        return sources().resolve("data/" + namespace + "/hextale_guide/" + id.substring(colon + 1) + ".json");
    }

    /** Pretty-printed JSON with {@code "icon": "id"} on one line and short lists flat. */
    private static String format(JsonElement json) {
        String text = GSON.toJson(json);
        Matcher lists = SHORT_LIST.matcher(text);
        StringBuilder out = new StringBuilder();
        // Flattens lists with no nested brackets or braces, e.g. "pos": [ newline 3, newline 4
        // newline ] becomes "pos": [3, 4].
        while (lists.find()) {
            String items = String.join(", ", Arrays.stream(lists.group(2).split(",")).map(String::trim).toList());
            lists.appendReplacement(out, Matcher.quoteReplacement(
                    "\"" + lists.group(1) + "\": [" + items + "]"));
        }
        lists.appendTail(out);
        // An icon object whose only field is id collapses to its string, e.g. {"id": "x"} becomes
        // "x"; an icon with more fields is left as an object.
        return ICON.matcher(out).replaceAll("\"icon\": $1") + "\n";
    }

    private static final Pattern ICON = Pattern.compile("\"icon\": \\{\\s*\"id\": (\"[^\"]+\")\\s*}");
    private static final Pattern SHORT_LIST = Pattern.compile(
            "\"(pos|parents|ingredients)\": \\[\\s*([^\\]\\[{}]*?)\\s*]");

    /**
     * Saves field texts live: into the selected language's file (overwriting its entries) and into the other
     * language's file only where it has no entry yet. A {@code null} text removes the key from both.
     */
    static boolean saveTexts(Map<String, @Nullable String> texts) {
        // Any language other than ru_ru is treated as en_us.
        String own = Minecraft.getInstance().getLanguageManager().getSelected().equals("ru_ru") ? "ru_ru" : "en_us";
        String other = own.equals("ru_ru") ? "en_us" : "ru_ru";
        // The non-short-circuit & makes the second file get written even when the first fails.
        boolean saved = writeLang(own, texts, true) & writeLang(other, texts, false);
        // A removed key is kept as an empty string, which the layer reads as "no text of my own".
        texts.forEach((key, text) -> TEXTS.put(key, text == null ? "" : text));
        Language current = Language.getInstance();
        // Always layers over the underlying language, never over a previous layer, so saves never
        // stack wrappers.
        Language.inject(new Layered(current instanceof Layered layered ? layered.base : current));
        return saved;
    }

    /** The visible text behind a key: overlay first, then the loaded language, then nothing. */
    static String text(String key) {
        return Language.getInstance().getOrDefault(key, "");
    }

    private static boolean writeLang(String code, Map<String, @Nullable String> texts, boolean overwrite) {
        Path file = sources().resolve("assets/hextale/lang/" + code + ".json");
        try {
            // LinkedHashMap keeps the file's key order, so existing entries stay put and new keys
            // go to the end. A missing or unreadable file lands in the catch and returns false.
            Map<String, String> lang = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, String>>() {}.getType());
            texts.forEach((key, text) -> {
                if (text == null) lang.remove(key);
                else if (overwrite || !lang.containsKey(key)) lang.put(key, text);
            });
            // The whole file is rewritten, reformatted by the shared Gson settings.
            Files.writeString(file, GSON.toJson(lang) + "\n", StandardCharsets.UTF_8);
            return true;
        } catch (IOException | RuntimeException e) {
            Hextale.LOGGER.warn("Could not save texts to {}", file, e);
            return false;
        }
    }

    /** A pack or resource reload rebuilds the language and drops the overlay: put it back, quietly. */
    private static void keepTexts() {
        // The instanceof check makes this a no-op on frames where the layer is still in place.
        if (!TEXTS.isEmpty() && !(Language.getInstance() instanceof Layered)) {
            Language.inject(new Layered(Language.getInstance()));
        }
    }

    private static Path sources() {
        // Walks up from the game directory; at each level the project root (holding the Java
        // sources) is tried before a workspace holding the mod under mods/hextale.
        for (Path dir = FMLPaths.GAMEDIR.get().toAbsolutePath(); dir != null; dir = dir.getParent()) {
            if (Files.isDirectory(dir.resolve("src/main/java/com/galtaria/hextale"))) {
                return dir.resolve("src/main/resources");
            }
            Path workspace = dir.resolve("mods/hextale/src/main/resources");
            if (Files.isDirectory(workspace)) return workspace;
        }
        // With neither found, the files go under the game directory itself.
        return FMLPaths.GAMEDIR.get();
    }

    /** An in-memory language layer over the loaded one: a translation made this run, before the files know. */
    private static final class Layered extends Language {
        private final Language base;

        Layered(Language base) {
            this.base = base;
        }

        @Override
        public String getOrDefault(String key, String fallback) {
            String text = TEXTS.get(key);
            // An empty overlay entry falls through to the loaded language.
            return text != null && !text.isEmpty() ? text : base.getOrDefault(key, fallback);
        }

        @Override
        public boolean has(String key) {
            String text = TEXTS.get(key);
            // An empty overlay entry reports the key as absent, even if the loaded language has
            // it.
            return text != null ? !text.isEmpty() : base.has(key);
        }

        @Override public boolean isDefaultRightToLeft() { return base.isDefaultRightToLeft(); }
        @Override public FormattedCharSequence getVisualOrder(FormattedText text) { return base.getVisualOrder(text); }
        @Override public Map<String, String> getLanguageData() { return base.getLanguageData(); }
        @Override public @Nullable Component getComponent(String key) {
            // Every key the editor touched gives no component from the loaded language, so the
            // overlay text is not bypassed.
            return TEXTS.containsKey(key) ? null : base.getComponent(key);
        }
    }
}
