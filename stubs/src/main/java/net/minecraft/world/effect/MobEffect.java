// Stand-in for Minecraft's mob effect (host class): plain, for building and running the mod.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;

    /**
     * The color is dropped here, unlike Minecraft, which keeps it.
     */
    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public MobEffectCategory getCategory() {
        return category;
    }
}
