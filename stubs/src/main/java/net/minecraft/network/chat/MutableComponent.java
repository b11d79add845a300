// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/** The one component implementation: literal text or a key with arguments, plus style and siblings. */
public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent create(String text, String key, Object[] args) {
        return new MutableComponent(text, key, args);
    }

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    /** The translation arguments (empty for literal text). */
    public Object[] getArgs() {
        return args.clone();
    }

    @Override
    public String ownText() {
        if (key == null) return text;
        // This stub lists the arguments after a key no language file knows; Minecraft shows only
        // the key itself.
        if (Language.getInstance().has(key) || args.length == 0) return format(Language.getInstance().getOrDefault(key, key), args);
        // No language file knows the key: it reads as itself, with its arguments after it.
        StringBuilder out = new StringBuilder(key).append('[');
        for (int i = 0; i < args.length; i++) out.append(i == 0 ? "" : ", ").append(argText(args, i));
        return out.append(']').toString();
    }

    /** Puts the arguments in for {@code %s}, {@code %n$s} and {@code %%}. */
    private static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%' && i + 1 < pattern.length()) {
                char n = pattern.charAt(i + 1);
                if (n == '%') {
                    out.append('%');
                    i++;
                    continue;
                }
                if (n == 's') {
                    out.append(argText(args, next++));
                    i++;
                    continue;
                }
                int end = i + 1;
                while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) end++;
                if (end > i + 1 && pattern.startsWith("$s", end)) {
                    out.append(argText(args, Integer.parseInt(pattern.substring(i + 1, end)) - 1));
                    i = end + 1;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * A component argument becomes its plain string here and loses its style, and an index outside
     * the arguments gives an empty string; Minecraft keeps the argument's styled text and treats a
     * bad index as a format error.
     */
    private static String argText(Object[] args, int index) {
        if (index < 0 || index >= args.length) return "";
        return args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
    }
    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, args);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    /**
     * Gives only the plain text, where Minecraft's toString prints the component's contents, style
     * and siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
