package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.AlembicBlock;
import com.galtaria.hextale.block.AlembicBlockEntity;
import com.galtaria.hextale.essence.EssenceTank;
import com.galtaria.hextale.research.ItemEssences;
import com.galtaria.hextale.research.ResearchItems;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The input item turns slowly above the crucible, and the liquid inside rises
 * with the water and takes on the colour of the tank's essence. While the
 * alembic works, the surface sways and bubbles rise through it.
 */
public class AlembicRenderer implements BlockEntityRenderer<AlembicBlockEntity, AlembicRenderer.State> {
  /**
   * Block-space bounds. MIN and MAX frame the liquid's footprint, BOTTOM and TOP bound its surface
   * height, and CUT trims the corners.
   */
  private static final float MIN = 0.2875F;
  private static final float MAX = 0.7125F;
  private static final float BOTTOM = 0.275F;
  private static final float TOP = 0.6625F;
  private static final float CUT = 0.0625F;
  private static final int WATER_COLOR = 4159204;
  private static final int BUBBLES = 7;

  private final ItemModelResolver itemModelResolver;

  public AlembicRenderer(BlockEntityRendererProvider.Context context) {
    itemModelResolver = context.itemModelResolver();
  }

  public static final class State extends BlockEntityRenderState {
    final ItemStackRenderState item = new ItemStackRenderState();

    /** How full the crucible is, 0..1. */
    float level;

    int color;

    float time;
    boolean working;
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public void extractRenderState(AlembicBlockEntity alembic, State state, float partialTick, Vec3 camera,
      ModelFeatureRenderer.@Nullable CrumblingOverlay overlay) {
    BlockEntityRenderer.super.extractRenderState(alembic, state, partialTick, camera, overlay);
    Level level = alembic.getLevel();
    state.time = level == null ? 0 : level.getGameTime() + partialTick;

    // Working only while lit, with a researchable input and enough water.
    ItemEssences masks = ResearchItems.of(alembic.input());
    // masks is checked first, so it is non-null wherever working is true. This includes the colour
    // blend below.
    state.working = masks != null && alembic.getBlockState().getValue(AlembicBlock.LIT)
        && alembic.water() >= 250;

    EssenceTank tank = alembic.tank();
    // A half-full tank already counts as full: a quarter gives 0.5. The essence weight over water
    // then runs from 0.35 up to 1.
    float used = Math.min(1, tank.amount() / (float) tank.capacity() * 2);

    // Water is nearly colourless, so the first drops must already be visible.
    int gouache = tank.isEmpty() ? AlembicRenderer.WATER_COLOR
        : RuneDrawing.mix(AlembicRenderer.WATER_COLOR, tank.contents().color(), 0.35F + 0.65F * used);
    // While working, the colour leans toward the input's main essence, at half the weight of
    // clientProgress.
    state.color = state.working ? RuneDrawing.mix(gouache, masks.main().color(), alembic.clientProgress * 0.5F) : gouache;

    float water = alembic.water() / 2000F;
    // Level is water out of 2000. Any essence lifts it to at least 0.12, so a dry crucible holding
    // essence still shows liquid.
    state.level = Math.max(water, tank.isEmpty() ? 0 : 0.12F);

    itemModelResolver.updateForTopItem(state.item, alembic.input(), ItemDisplayContext.FIXED,
        level, null, (int) alembic.getBlockPos().asLong());
  }

  @Override
  public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState renderState) {
    // Level 0 puts the surface at 0.275 and level 1 at 0.6625. More than 2000 water is held at the
    // top.
    float surface = AlembicRenderer.BOTTOM + (AlembicRenderer.TOP - AlembicRenderer.BOTTOM) * Math.min(1, state.level);

    // The input floats above, turning slowly.
    if (!state.item.isEmpty()) {
      poses.pushPose();
      poses.translate(0.5F, 0.375F, 0.5F);
      poses.rotate(Axis.YP.rotationDegrees(state.time * 0.6F));
      poses.scale(0.28F, 0.28F, 0.28F);
      state.item.submit(poses, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
      poses.popPose();
    }

    // This comes after the item, so the input still shows in an empty crucible.
    if (state.level <= 0.01F) {
      // Too little to show; draw nothing rather than a hairline.
      return;
    }

    // The surface sways, only while working.
    float swell = state.working ? Mth.sin(state.time * 0.3F) * 0.15F / 16F : 0;
    LiquidBox.submitCutCorners(poses, collector,
        AlembicRenderer.MIN, AlembicRenderer.MIN, AlembicRenderer.MAX, AlembicRenderer.MAX,
        AlembicRenderer.CUT, AlembicRenderer.BOTTOM, surface + swell,
        RuneDrawing.argb(state.color, 0.75F), 0, 0, 0);

    // While working, bubbles rise from the bottom on seeded, staggered paths
    // and fade as they near the surface.
    if (state.working) {
      float mote = 0.028125F;

      for (int i = 0; i < AlembicRenderer.BUBBLES; i++) {
        // Each bubble loops every 40 ticks, offset by 0.37 of a loop from the last. The second
        // modulo keeps the result in [0, 1) even for negative input.
        float fall = ((state.time * 0.025F + i * 0.37F) % 1F + 1F) % 1F;
        // The climb spans the liquid depth less 0.0375, so a bubble tops out just under the
        // surface.
        float y = AlembicRenderer.BOTTOM + (surface - AlembicRenderer.BOTTOM - 0.0375F) * fall;
        // Multiples of 0.618 modulo 1 give 0, 0.618, 0.236, 0.854, 0.472, 0.09 and 0.708. The
        // seven bubbles spread across the width without sharing a column.
        float x = 0.3375F + (((i * 0.618F) % 1) * 0.325F) + Mth.sin(state.time * 0.2F + i) * 0.2F / 16F;
        float z = 0.3375F + ((((i * 0.381F) + 0.5F) % 1) * 0.325F);

        // Opacity falls from 0.75 at the bottom to 0.375 at the top.
        int light = RuneDrawing.argb(0xFFFFFF, 0.75F * (1 - fall * 0.5F));
        LiquidBox.submit(poses, collector, x, z, x + mote, z + mote, y, y + mote, light);
      }
    }
  }
}
