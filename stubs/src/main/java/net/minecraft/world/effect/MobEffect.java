// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.effect;

/** A status effect kind. What it does is read by the code that checks for it. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }
}
