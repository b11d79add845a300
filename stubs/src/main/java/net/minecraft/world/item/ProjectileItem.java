// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** An item a dispenser can throw. */
public interface ProjectileItem {
    Projectile asProjectile(Level level, Position position, ItemStack stack, Direction direction);

    default DispenseConfig createDispenseConfig() {
        return DispenseConfig.DEFAULT;
    }

    /**
     * Unlike the game's record, this one holds only uncertainty and power, with no position
     * function or dispense event override.
     */
    record DispenseConfig(float uncertainty, float power) {
        public static final DispenseConfig DEFAULT = builder().build();

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private float uncertainty = 6.0F;
            private float power = 1.1F;

            public Builder uncertainty(float uncertainty) {
                this.uncertainty = uncertainty;
                return this;
            }

            public Builder power(float power) {
                this.power = power;
                return this;
            }

            public DispenseConfig build() {
                return new DispenseConfig(uncertainty, power);
            }
        }
    }
}
