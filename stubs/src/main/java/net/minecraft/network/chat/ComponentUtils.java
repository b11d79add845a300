// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.network.chat;

import java.util.Collection;

public final class ComponentUtils {
    private ComponentUtils() {
    }

    /** The components one after another with {@code separator} between them. */
    public static MutableComponent formatList(Collection<? extends Component> components, Component separator) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Component component : components) {
            if (!first) out.append(separator);
            out.append(component);
            first = false;
        }
        return out;
    }
}
