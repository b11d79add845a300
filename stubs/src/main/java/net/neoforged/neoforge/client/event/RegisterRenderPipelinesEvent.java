// Plain stand-in of the host (NeoForge), written from Hextale's calls.
package net.neoforged.neoforge.client.event;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus at client start: pipelines to prepare (compile) before use. */
public class RegisterRenderPipelinesEvent extends Event {
    private final Map<Identifier, RenderPipeline> pipelines = new HashMap<>();

    public void registerPipeline(RenderPipeline pipeline) {
        if (pipelines.putIfAbsent(pipeline.getLocation(), pipeline) != null) {
            throw new IllegalStateException("Duplicate pipeline " + pipeline.getLocation());
        }
    }
}
