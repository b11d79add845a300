package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Particle render state that draws straight into the batch buffer. */
public record QuadParticleRenderState(VertexConsumer buffer) {
}
