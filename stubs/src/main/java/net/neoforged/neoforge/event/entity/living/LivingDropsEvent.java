// Stand-in for NeoForge's drops event (host class): posted when a dead entity would drop its loot; cancelling drops nothing, for building and running the mod.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDropsEvent extends LivingEvent implements ICancellableEvent {
    public LivingDropsEvent(LivingEntity entity) {
        super(entity);
    }
}
