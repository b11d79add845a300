// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** What a render type draws with: its pipeline, the pipeline for order-independent transparency, and its textures. */
public record RenderSetup(RenderPipeline pipeline, @Nullable RenderPipeline oitPipeline, Map<String, Identifier> textures) {
    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private @Nullable RenderPipeline oitPipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder setOitPipelines(RenderPipeline oitPipeline) {
            this.oitPipeline = oitPipeline;
            return this;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, oitPipeline, Map.copyOf(textures));
        }
    }
}
