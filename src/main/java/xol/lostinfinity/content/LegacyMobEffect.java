/*
 * Exposes MobEffect's constructor to this package, so effects can be built from a category and
 * colour with no extra behaviour.
 */
package xol.lostinfinity.content;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class LegacyMobEffect extends MobEffect {
    LegacyMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
