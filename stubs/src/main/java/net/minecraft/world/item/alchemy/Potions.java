// Stand-in for Minecraft's vanilla potions (host class): only those the mod names, which it only compares, plain, for building and running the mod.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public final class Potions {
    public static final Holder<Potion> WATER = potion();
    public static final Holder<Potion> MUNDANE = potion();
    public static final Holder<Potion> THICK = potion();
    public static final Holder<Potion> AWKWARD = potion();
    public static final Holder<Potion> HEALING = potion();
    public static final Holder<Potion> STRONG_HEALING = potion();
    public static final Holder<Potion> HARMING = potion();

    private Potions() {
    }

    /**
     * Effectless here, unlike Minecraft's healing and harming.
     */
    private static Holder<Potion> potion() {
        return Holder.direct(new Potion());
    }
}
