/*
 * Shared pipeline tokens; RenderPipeline overrides no equals, so two tokens with the same name are
 * still distinct objects.
 */
package com.galtaria.hextale.port.client;

/** The named render pipelines. */
public final class RenderPipelines {
    public static final RenderPipeline GUI = new RenderPipeline("gui");
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
    public static final RenderPipeline VIGNETTE = new RenderPipeline("vignette");

    private RenderPipelines() {
    }
}
