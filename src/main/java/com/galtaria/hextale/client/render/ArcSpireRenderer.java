package com.galtaria.hextale.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.galtaria.hextale.block.ArcSpireBlockEntity;
import com.galtaria.hextale.essence.JarReach;
import com.galtaria.hextale.registry.ModItems;
import com.galtaria.hextale.rune.Essence;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * The arc spire's floating crystal, the afterglow on its coils, the stream it
 * draws from a jar, and the forked bolts it throws at what it strikes.
 */
public class ArcSpireRenderer implements BlockEntityRenderer<ArcSpireBlockEntity, ArcSpireRenderer.State> {
  /** The bolt's glow colour. */
  private static final int BOLT_COLOR = 0x8FD8FF;

  /**
   * Heights of the three coils, in block units.
   */
  private static final float[] COILS = { 5.5F / 16F, 8.5F / 16F, 11.5F / 16F };

  private final ItemModelResolver itemModelResolver;

  public ArcSpireRenderer(BlockEntityRendererProvider.Context context) {
    itemModelResolver = context.itemModelResolver();
  }

  /** The remembered bolts, as render state, each with its age as a fraction of its hold. */
  record ArcState(Vec3 to, float age, int seed) {
  }

  public static final class State extends BlockEntityRenderState {
    final ItemStackRenderState crystal = new ItemStackRenderState();

    final List<ArcState> arcs = new ArrayList<>();
    float time;
    float afterglow;
    boolean uncharged;
    int color;

    Vec3 crystalAt = Vec3.ZERO;

    /** The essence drawn from a jar into the crystal, while it is drawing. */
    JarStreamFx.@Nullable Stream stream;

    Vec3 eye = Vec3.ZERO;
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public void extractRenderState(ArcSpireBlockEntity spire, State state, float partialTick, Vec3 camera,
      ModelFeatureRenderer.@Nullable CrumblingOverlay overlay) {
    BlockEntityRenderer.super.extractRenderState(spire, state, partialTick, camera, overlay);
    Level level = spire.getLevel();
    BlockPos pos = spire.getBlockPos();
    Vec3 origin = Vec3.atLowerCornerOf(pos);
    int seed = (int) pos.asLong();

    // Up to 127 ticks of offset per position, so neighbouring spires do not bob and turn in step.
    state.time = HexFx.time(level, partialTick) + (seed & 0x7F);
    state.uncharged = spire.uncharged();

    // The crystal takes its tint from the spire's runes
    state.color = PickaxeRuneTint.blend(spire.runes());

    // Stored relative to the block corner, since submit() draws in block-local space.
    state.crystalAt = ArcSpireBlockEntity.crystal(pos).subtract(origin);
    state.eye = camera.subtract(origin);

    itemModelResolver.updateForTopItem(state.crystal, new ItemStack(ModItems.HEXTECH_CRYSTAL.get()),
        ItemDisplayContext.GROUND, level, null, seed);

    float now = level == null ? 0 : level.getGameTime() + partialTick;
    // 1 at the strike, 0.5 six ticks later, gone after twelve.
    state.afterglow = Mth.clamp(1 - (now - spire.struckAt) / 12F, 0, 1);

    // The render state is reused between frames, so a stream from a finished draw must be cleared.
    state.stream = null;
    var drawing = spire.drawing();

    if (drawing != null) {
      float fill = now - spire.drewAt();

      // The first ramp reaches 1 twelve ticks into the draw. The second only starts climbing from
      // 0 at 36 ticks.
      state.stream = new JarStreamFx.Stream(
          JarReach.mouth(drawing).subtract(origin), state.crystalAt,
          Essence.SPARK.color(), fill / 12F, (fill - 36F) / 12F,
          seed);
    }

    // Cleared for the same reason, since the list is reused.
    state.arcs.clear();

    for (ArcSpireBlockEntity.Shown arc : spire.shown) {
      // A bolt is shown for 8 ticks. Ones not yet started or already over fall outside [0, 1] and
      // are dropped.
      float age = (now - arc.start()) / 8F;

      if (age >= 0 && age <= 1) {
        state.arcs.add(new ArcState(arc.to().subtract(origin), age, arc.seed()));
      }
    }
  }

  @Override
  public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
    float time = state.time;
    Vec3 crystal = state.crystalAt;
    // An uncharged crystal's halo drops to 30%.
    float charge = state.uncharged ? 0.3F : 1;

    // The coils keep glowing for a while after a strike
    if (state.afterglow > 0) {
      for (float height : ArcSpireRenderer.COILS) {
        poses.pushPose();
        poses.translate(0.5D, height, 0.5D);
        HexFx.sprite(poses, collector, camera.orientation, HexFx.HALO, 0.7F, ArcSpireRenderer.BOLT_COLOR, 0.45F * state.afterglow);
        poses.popPose();
      }
    }

    poses.pushPose();
    poses.translate(crystal.x, crystal.y + Mth.sin(time * 0.08F) * 0.015F, crystal.z);

    HexFx.sprite(poses, collector, camera.orientation, HexFx.HALO, 0.45F + 0.3F * state.afterglow,
        state.color, (0.35F + 0.5F * state.afterglow) * charge);

    poses.rotate(Axis.YP.rotationDegrees(time * 1.5F));
    poses.scale(0.34F, 0.34F, 0.34F);
    // This comes after the scale, so it lowers the model by 0.068 of a block.
    poses.translate(0, -0.2D, 0);
    // Full bright while charged
    state.crystal.submit(poses, collector, state.uncharged ? state.lightCoords : 15728880,
        OverlayTexture.NO_OVERLAY, 0);
    poses.popPose();

    Vec3 camera3d = camera.pos.subtract(Vec3.atLowerCornerOf(state.blockPos));

    // The stream from the jar being drawn from, drawn apart from the bolts.
    if (state.stream != null) {
      JarStreamFx.submit(poses, collector, camera.orientation, camera3d, state.stream, time);
    }

    Vector3f eye = new Vector3f((float) state.eye.x, (float) state.eye.y, (float) state.eye.z);

    for (ArcState arc : state.arcs) {
      ArcSpireRenderer.bolt(poses, collector, crystal, arc, eye, time);

      // The struck point keeps a flash of its own for a breath, so what was hit
      // is seen
      poses.pushPose();
      poses.translate(arc.to.x, arc.to.y, arc.to.z);
      // The flash shrinks from 1.1 to 0.55 and fades to nothing over the bolt's life.
      HexFx.sprite(poses, collector, camera.orientation, HexFx.HALO,
          1.1F * (1 - arc.age * 0.5F), ArcSpireRenderer.BOLT_COLOR, 0.7F * (1 - arc.age));
      poses.popPose();
    }
  }

  /** A forked bolt from the crystal to the struck point, re-jagged four times over its life. */
  private static void bolt(PoseStack poses, SubmitNodeCollector collector, Vec3 from, ArcState arc, Vector3f eye, float time) {
    // A target closer than 0.01 has no direction to jag along, so nothing is drawn.
    if (arc.to.subtract(from).lengthSqr() < 1.0E-4D) {
      return;
    }

    // Strobing, and fading out as it ages
    float flicker = ((int) (arc.age * 12) % 4 < 3) ? 1 : 0.4F;
    // Squared age keeps a bolt bright early and drops it fast near the end. At age 0.5 it is at
    // 0.75.
    float fade = (1 - arc.age * arc.age) * flicker;
    int seed = arc.seed;

    // A different jolt each flicker, as a lightning bolt does — and not for
    // the whole charge, which would read as one stuck zigzag instead.
    int frame = (int) (arc.age * 4);
    // The frame runs 0 to 3, or 4 at exactly age 1 when the fade is already zero. Each frame gives
    // a new shape, but the same shape on every render within a frame.
    Vec3[] main = ArcSpireRenderer.jagged(from, arc.to, seed * 131 + frame, 0.18F);

    // The fork leaves the main bolt halfway along, and heads off on its own account
    Vec3 fork = main[main.length / 2];
    // The fork aims 30% of the bolt's span beyond the midpoint, pushed up to 0.5 aside on each
    // axis.
    Vec3 forkAt = fork.add(arc.to.subtract(from).scale(0.3D))
        .add(ArcSpireRenderer.noise(seed + 7, frame).scale(0.5D));
    Vec3[] branch = ArcSpireRenderer.jagged(fork, forkAt, seed * 17 + frame, 0.1F);

    collector.submitCustomGeometry(poses, HexGlow.TYPE, (pose, consumer) -> {
      // Main and fork both: a wide glow, then a hot white core
      JarStreamFx.strip(consumer, pose, main, ArcSpireRenderer.ends(main.length), eye, 0.22F, ArcSpireRenderer.BOLT_COLOR, 0.35F * fade);
      JarStreamFx.strip(consumer, pose, main, ArcSpireRenderer.ends(main.length), eye, 0.05F, 0xF4FCFF, 0.95F * fade);

      JarStreamFx.strip(consumer, pose, branch, ArcSpireRenderer.ends(branch.length), eye, 0.13F, ArcSpireRenderer.BOLT_COLOR, 0.25F * fade);
      JarStreamFx.strip(consumer, pose, branch, ArcSpireRenderer.ends(branch.length), eye, 0.03F, 0xF4FCFF, 0.7F * fade);
    });
  }

  /** From one point to the other, jolting sideways — the seed IS the bolt, so it does not jump. */
  private static Vec3[] jagged(Vec3 from, Vec3 to, int seed, float wander) {
    double length = to.subtract(from).length();
    // At least 5 segments, about four per block: a 3-block bolt has 12. So main has at least 6
    // points and main.length / 2 is never an end point.
    int segments = Math.max(5, (int) Math.round(length * 4));
    Vec3[] points = new Vec3[segments + 1];

    for (int i = 0; i <= segments; i++) {
      float progress = i / (float) segments;
      Vec3 point = from.lerp(to, progress);

      // Both ends stay planted while the middle reaches for something
      if (i > 0 && i < segments) {
        // The sway is zero at both ends and peaks mid-bolt. For a 4-block bolt with wander 0.18,
        // each axis reaches up to ±0.36.
        point = point.add(ArcSpireRenderer.noise(seed, i).scale(wander * Math.sqrt(length) * Mth.sin(progress * Mth.PI)));
      }

      points[i] = point;
    }

    return points;
  }

  /** Stable offset in [-1, 1]³ for a seed and an index. */
  private static Vec3 noise(int seed, int index) {
    // Integer overflow wraps in Java, so the mixing stays deterministic for any seed.
    int h = seed * 0x9E3779B1 + index * 0x85EBCA6B;
    h ^= h >>> 15;
    h *= 0x2C1B3C6D;
    h ^= h >>> 12;
    // Each byte maps to [-0.5, 0.5] and is doubled to [-1, 1].
    return new Vec3((h & 0xFF) / 255D - 0.5D, ((h >>> 8) & 0xFF) / 255D - 0.5D, ((h >>> 16) & 0xFF) / 255D - 0.5D).scale(2D);
  }

  /** Brightness per point: half at each end of a bolt, full in between. */
  private static float[] ends(int count) {
    float[] shade = new float[count];

    for (int i = 0; i < count; i++) {
      // A single point gets 0.5, since it is both ends.
      shade[i] = i == 0 || i == count - 1 ? 0.5F : 1;
    }

    return shade;
  }

  @Override
  public AABB getRenderBoundingBox(ArcSpireBlockEntity spire) {
    BlockPos pos = spire.getBlockPos();
    // Covers the block, its halos and the crystal above it.
    AABB box = new AABB(pos).inflate(0.6D).expandTowards(0, 0.8D, 0);

    // Every remembered bolt reaches for somewhere else
    for (ArcSpireBlockEntity.Shown arc : spire.shown) {
      // Without this, a bolt reaching beyond the spire's box would be culled once the spire itself
      // went off screen.
      box = box.minmax(AABB.ofSize(arc.to(), 2D, 2D, 2D));
    }

    // And while it is drawing, the stream runs the whole way down to the jar
    var drawing = spire.drawing();

    if (drawing != null) {
      // The box stretches to the jar and one block around it, so the stream stays drawn while the
      // jar is in view.
      box = box.minmax(new AABB(drawing).inflate(1D));
    }

    return box;
  }
}
