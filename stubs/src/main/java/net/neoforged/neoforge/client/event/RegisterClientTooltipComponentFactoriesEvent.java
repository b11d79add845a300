// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import org.jspecify.annotations.Nullable;

/** Posted on the mod bus at client start: pairs each kind of tooltip data with its client component. */
public class RegisterClientTooltipComponentFactoriesEvent extends Event {
    private static final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> FACTORIES = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        if (FACTORIES.putIfAbsent(type, data -> factory.apply((T) data)) != null) {
            throw new IllegalStateException("Duplicate tooltip component factory for " + type.getName());
        }
    }

    /** The factory registered for the class, if any. */
    public static @Nullable Function<TooltipComponent, ClientTooltipComponent> factory(Class<? extends TooltipComponent> type) {
        return FACTORIES.get(type);
    }
}
