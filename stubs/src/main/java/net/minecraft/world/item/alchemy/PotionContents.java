// Stand-in for Minecraft's potion contents component (host class): a potion and extra effects, plain, for building and running the mod.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), List.of());

    /** The potion's effects followed by the custom ones. */
    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> effects = new ArrayList<>();
        potion.ifPresent(holder -> effects.addAll(holder.value().getEffects()));
        effects.addAll(customEffects);
        return effects;
    }
}
