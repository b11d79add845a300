// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.effect;

/** A status effect kind. What it does is read by the code that checks for it. */
public class MobEffect {
    private final MobEffectCategory category;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }
}
