// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An axolotl; the mod keeps only its colour variant, on an item. */
public class Axolotl extends AgeableMob {
    public Axolotl(EntityType<? extends Axolotl> type, Level level) {
        super(type, level);
    }

    /** The colour variants, by texture name. */
    public enum Variant {
        LUCY("lucy"), WILD("wild"), GOLD("gold"), CYAN("cyan"), BLUE("blue");

        public static final Variant DEFAULT = LUCY;

        private final String name;

        Variant(String name) {
            this.name = name;
        }

        public String getName() { return name; }
    }
}
