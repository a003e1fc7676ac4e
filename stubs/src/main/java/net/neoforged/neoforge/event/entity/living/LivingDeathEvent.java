// Stand-in for NeoForge's death event (host class): posted before a living entity dies; cancelling keeps it alive, for building and running the mod.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDeathEvent extends LivingEvent implements ICancellableEvent {
    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        // Drops the source; NeoForge keeps it.
        super(entity);
    }
}
