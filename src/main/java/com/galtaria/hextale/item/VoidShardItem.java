package com.galtaria.hextale.item;

import com.galtaria.hextale.registry.ModDataComponents;
import com.galtaria.hextale.registry.ModSounds;
import com.galtaria.hextale.thevoid.TheVoid;
import com.galtaria.hextale.thevoid.VoidLayout;
import com.galtaria.hextale.thevoid.VoidShape;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Opens {@link TheVoid}, a {@linkplain VoidShape shape} placed at the aimed spot. <b>Creative-only</b>.
 *
 * <p><em>Sneak</em>-use closes the space being aimed at, or otherwise cycles the chosen shape. An unchosen shard
 * opens a <em>random</em> shape, each at its own random size.
 */
public class VoidShardItem extends Item {

    private static final double REACH = 32;

    public VoidShardItem(Properties properties) {
        super(properties);
    }

    /** The shape this shard has been locked to, or null for "open whatever shape the random gives". */
    public static VoidShape chosen(ItemStack stack) {
        // Stored value 0, the default, means no shape is chosen; any other value is the shape's
        // ordinal plus one, so 1 gives byOrdinal(0).
        int ordinal = stack.getOrDefault(ModDataComponents.VOID_SHAPE.get(), 0);
        return ordinal <= 0 ? null : VoidShape.byOrdinal(ordinal - 1);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server acts; on the client this returns SUCCESS without opening, closing or
        // cycling anything.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.SUCCESS;

        // Sneak-use closes the space being aimed at.
        if (player.isShiftKeyDown()) {
            // Closing looks up to 64 blocks out, twice the REACH used when placing a new space.
            TheVoid nearest = TheVoid.aimedAt(player, 64.0);
            if (nearest != null) {
                nearest.close();
                return InteractionResult.SUCCESS;
            }

            // Otherwise sneak-use cycles the shape this shard will open.
            int next = (stack.getOrDefault(ModDataComponents.VOID_SHAPE.get(), 0) + 1) % (VoidShape.values().length + 1);
            // The stored value runs from 0 to the number of shapes and wraps back to 0, the
            // unchosen state; with four shapes, 4 steps to 0.
            stack.set(ModDataComponents.VOID_SHAPE.get(), next);
            serverPlayer.sendOverlayMessage(Component.translatable("item.hextale.void_shard.shape", shapeName(chosen(stack)))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            return InteractionResult.SUCCESS;
        }

        RandomSource random = level.getRandom();
        VoidShape shape = chosen(stack);
        if (shape == null) shape = VoidShape.byOrdinal(random.nextInt(VoidShape.values().length));
        float size = shape.randomSize(random);
        int seed = random.nextInt();
        // Built only to read size and half-thickness for placement; the same shape, size and seed
        // are then passed to TheVoid.open.
        VoidLayout probe = VoidLayout.of(shape, size, seed);

        Vec3 centre = place(serverLevel, player, probe);

        // Lying shapes get a random yaw; others face roughly where the player looks.
        TheVoid space = TheVoid.open(level, centre, shape.lying() ? random.nextFloat() * 360f : player.getYRot() + (random.nextFloat() - 0.5f) * 10f,
                shape, size, seed);
        level.addFreshEntity(space);

        // Bigger spaces sound louder and lower: size 5 gives volume 1.4 and pitch 0.85, and pitch
        // stops falling at 0.7 from size 8 up.
        level.playSound(null, centre.x, centre.y, centre.z, ModSounds.THE_VOID_OPEN.get(),
                SoundSource.AMBIENT, 0.8f + size * 0.12f, 1.1f - Math.min(size, 8f) * 0.05f);
        // Ten ticks before this shard can be used again.
        player.getCooldowns().addCooldown(stack, 10);
        return InteractionResult.SUCCESS;
    }

    /**
     * Where the centre sits. A lying space is laid on the ground under the aimed point; any other is held ahead of
     * the eye and lifted clear of the ground beneath it.
     */
    private static Vec3 place(ServerLevel level, Player player, VoidLayout shape) {
        float size = shape.size;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();

        // How far ahead to hold it: short of the first face hit, between 2 and REACH blocks.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a miss the full REACH counts as free space.
        double face = hit.getType() == HitResult.Type.MISS ? REACH : hit.getLocation().distanceTo(eye);

        if (shape.shape.lying()) {
            // Lie it on the ground under the aimed point, just off it.
            Vec3 point = hit.getType() == HitResult.Type.MISS ? eye.add(look.scale(6 + size)) : hit.getLocation();
            double floor = groundBelow(level, point, 12);
            // With no ground within 12 blocks it stays at the aimed height; the half-thickness
            // plus 0.03 keeps the underside just above the face.
            double y = (Double.isNaN(floor) ? point.y : floor) + shape.halfThickness() + 0.03;
            return new Vec3(point.x, y, point.z);
        }

        // Size 4 with a face 10 blocks off gives min(9, 6.6) = 6.6; a face 2 blocks off gives 1,
        // raised to the floor of 2 even though that is past the face.
        double distance = Mth.clamp(Math.min(face - 1, 3 + size * 0.9), 2, REACH);
        Vec3 centre = eye.add(look.scale(distance));

        // Keep it above the ground it hangs over, higher the bigger it is.
        double floor = groundBelow(level, centre, size + 2);
        // Size 4 keeps the centre at least 2.3 above the ground found.
        if (!Double.isNaN(floor)) centre = new Vec3(centre.x, Math.max(centre.y, floor + size * 0.5 + 0.3), centre.z);
        return centre;
    }

    /** The y of the first solid face under a point, within {@code depth} blocks; NaN when there is none. */
    private static double groundBelow(Level level, Vec3 point, double depth) {
        // Starts in the block holding y + 0.5 and checks depth + 1 blocks in all; depth 6.5 checks
        // 7. The result is the top face, one above the solid block's y.
        BlockPos.MutableBlockPos pos = BlockPos.containing(point.x, point.y + 0.5, point.z).mutable();
        for (int i = 0; i <= depth; i++) {
            if (level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP)) return pos.getY() + 1;
            pos.move(Direction.DOWN);
        }
        return Double.NaN;
    }

    private static net.minecraft.network.chat.Component shapeName(VoidShape shape) {
        // An unchosen shard shows the "any" name.
        return net.minecraft.network.chat.Component.translatable(shape == null ? "void_shape.hextale.any" : shape.translationKey());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.hextale.void_shard.shape", shapeName(chosen(stack))).withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.accept(Component.translatable("item.hextale.void_shard.controls").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.accept(Component.translatable("item.hextale.creative_only")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
