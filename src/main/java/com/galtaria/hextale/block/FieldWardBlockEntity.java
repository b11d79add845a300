package com.galtaria.hextale.block;

import com.galtaria.hextale.farm.ReachIndex;
import com.galtaria.hextale.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A ward watching a cylinder of {@link #RADIUS} blocks around itself.
 *
 * Registered with a {@link ReachIndex}, so lookups find it in the cells around a position
 * instead of scanning the whole area.
 */
public class FieldWardBlockEntity extends BlockEntity {
    /**
     * The horizontal radius and also the vertical half-height.
     */
    public static final int RADIUS = 16;

    public FieldWardBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FIELD_WARD.get(), pos, state);
    }

    /** Does the ward centred here reach {@code at}? The spatial index asks exactly this. */
    public boolean watches(Vec3 at) {
        // Horizontal distance is measured from the block centre.
        double dx = at.x - (worldPosition.getX() + 0.5);
        double dz = at.z - (worldPosition.getZ() + 0.5);
        // Vertically it is measured from the block's base y, so a ward at y 64 covers y 48 to 80.
        return dx * dx + dz * dz <= (double) RADIUS * RADIUS
                && Math.abs(at.y - worldPosition.getY()) <= RADIUS;
    }

    /**
     * The index gets the same radius and test, so its cells and watches() agree.
     */
    public static final ReachIndex<FieldWardBlockEntity> INDEX =
            new ReachIndex<>(FieldWardBlockEntity.class, RADIUS, FieldWardBlockEntity::watches);

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server levels are indexed.
        if (level != null && !level.isClientSide()) INDEX.add(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        // setRemoved also fires when the chunk unloads; the next load adds it again.
        if (level != null && !level.isClientSide()) INDEX.remove(level, worldPosition);
        // Removed from the index before the entity is torn down.
        super.setRemoved();
    }
}
