/*
 * A pipeline identified only by its name, which toString returns; only this package can construct
 * one.
 */
package com.galtaria.hextale.port.client;

/**
 * An opaque, named render-pipeline token.
 */
public final class RenderPipeline {
    private final String name;

    RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
