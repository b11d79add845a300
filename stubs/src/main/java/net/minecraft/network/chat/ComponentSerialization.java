// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Components on the wire: a flag for literal/translatable, the text or key, the arguments
 * (components, or other values as their text), the style, then the siblings.
 */
public final class ComponentSerialization {
    private ComponentSerialization() {
    }

    /**
     * A wire format of this stub's own; Minecraft's stream codec writes a component as NBT through
     * its codec, so the bytes differ.
     */
    private static final StreamCodec<ByteBuf, Component> PLAIN = new StreamCodec<>() {
        @Override
        public Component decode(ByteBuf buf) {
            boolean translatable = buf.readBoolean();
            String text = ByteBufCodecs.STRING_UTF8.decode(buf);
            MutableComponent out;
            if (translatable) {
                Object[] args = new Object[ByteBufCodecs.VAR_INT.decode(buf)];
                for (int i = 0; i < args.length; i++) {
                    args[i] = buf.readBoolean() ? decode(buf) : ByteBufCodecs.STRING_UTF8.decode(buf);
                }
                out = Component.translatable(text, args);
            } else {
                out = Component.literal(text);
            }
            int flags = buf.readByte();
            Integer color = (flags & 1) != 0 ? buf.readInt() : null;
            Boolean bold = (flags & 2) != 0 ? (flags & 4) != 0 : null;
            Boolean italic = (flags & 8) != 0 ? (flags & 16) != 0 : null;
            HoverEvent hover = (flags & 32) != 0 ? new HoverEvent.ShowText(decode(buf)) : null;
            out.setStyle(Style.of(color, bold, italic, hover));
            int siblings = ByteBufCodecs.VAR_INT.decode(buf);
            for (int i = 0; i < siblings; i++) out.append(decode(buf));
            return out;
        }

        @Override
        public void encode(ByteBuf buf, Component value) {
            MutableComponent plain = value.plainCopy();
            buf.writeBoolean(plain.getKey() != null);
            if (plain.getKey() == null) {
                ByteBufCodecs.STRING_UTF8.encode(buf, plain.ownText());
            } else {
                ByteBufCodecs.STRING_UTF8.encode(buf, plain.getKey());
                Object[] args = plain.getArgs();
                ByteBufCodecs.VAR_INT.encode(buf, args.length);
                for (Object arg : args) {
                    buf.writeBoolean(arg instanceof Component);
                    if (arg instanceof Component c) encode(buf, c);
                    else ByteBufCodecs.STRING_UTF8.encode(buf, String.valueOf(arg));
                }
            }
            Style style = value.getStyle();
            HoverEvent hover = style.getHoverEvent();
            // Only colour, bold, italic and a show-text hover go on the wire; Minecraft's codec
            // also carries the rest of a style.
            int flags = (style.getColor() != null ? 1 : 0) | (style.bold() != null ? 2 : 0) | (style.isBold() ? 4 : 0)
                    | (style.italic() != null ? 8 : 0) | (style.isItalic() ? 16 : 0) | (hover instanceof HoverEvent.ShowText ? 32 : 0);
            buf.writeByte(flags);
            if (style.getColor() != null) buf.writeInt(style.getColor());
            if (hover instanceof HoverEvent.ShowText(Component text)) encode(buf, text);
            ByteBufCodecs.VAR_INT.encode(buf, value.getSiblings().size());
            for (Component sibling : value.getSiblings()) encode(buf, sibling);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = PLAIN.cast();
}
