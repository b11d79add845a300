/*
 * Holds a block state and draws it with the client's block renderer into the collector's buffer
 * source, passing empty model data. The block state is package-private, starts as air, and is set
 * by BlockModelResolver.update before a submit is expected to draw anything.
 */
package com.galtaria.hextale.port.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/// Renders the wrapped block state through the vanilla block renderer.
public class BlockModelRenderState {
    BlockState blockState = Blocks.AIR.defaultBlockState();

    public void submitMultiLayer(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        Minecraft.getInstance().getBlockRenderer()
                .renderSingleBlock(blockState, poseStack, collector.buffers(), light, overlay, ModelData.EMPTY, null);
    }

    /**
     * Delegates to submitMultiLayer, so both entry points render the block the same way.
     */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        submitMultiLayer(poseStack, collector, light, overlay, outlineColor);
    }
}
