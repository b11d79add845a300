// Plain stand-in of the host (JEI), written from Hextale's calls.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.network.chat.Component;

/** Collects tooltip lines. */
public interface ITooltipBuilder {
    void add(Component line);

    void addAll(List<Component> lines);
}
