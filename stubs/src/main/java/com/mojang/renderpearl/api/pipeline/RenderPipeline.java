// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/**
 * A render pipeline: a name and the fixed state a draw runs with. Nothing is drawn here, so a
 * pipeline is only the description it was built from.
 */
public final class RenderPipeline {
    private final Identifier location;
    private final @Nullable Identifier vertexShader;
    private final @Nullable Identifier fragmentShader;
    private final @Nullable ColorTargetState colorTargetState;
    private final @Nullable DepthStencilState depthStencilState;
    private final boolean cull;

    private RenderPipeline(Builder builder, Identifier location) {
        this.location = location;
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.colorTargetState = builder.colorTargetState;
        this.depthStencilState = builder.depthStencilState;
        this.cull = builder.cull;
    }

    /** A builder starting from the settings of the snippets, later ones overriding earlier ones. */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) snippet.applyTo(builder);
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    /** A shared set of settings pipelines start from. */
    public record Snippet(@Nullable ColorTargetState colorTargetState, @Nullable DepthStencilState depthStencilState) {
        void applyTo(Builder builder) {
            if (colorTargetState != null) builder.withColorTargetState(colorTargetState);
            if (depthStencilState != null) builder.withDepthStencilState(depthStencilState);
        }
    }

    public static final class Builder {
        private @Nullable Identifier location;
        private @Nullable Identifier vertexShader;
        private @Nullable Identifier fragmentShader;
        private @Nullable ColorTargetState colorTargetState;
        private @Nullable DepthStencilState depthStencilState;
        private boolean cull = true;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(colorTargetState, depthStencilState);
        }

        public RenderPipeline build() {
            // Only a missing location fails the build in this stub, unlike Minecraft, whose
            // builder also throws when a shader is missing.
            if (location == null) throw new IllegalStateException("A pipeline needs a location");
            return new RenderPipeline(this, location);
        }
    }
}
