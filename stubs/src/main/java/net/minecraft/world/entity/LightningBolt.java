// Stand-in for Minecraft's lightning bolt (host class): plain, for building and running the mod.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /**
     * Stored only; this bolt never burns or hurts, unlike Minecraft's.
     */
    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }
}
