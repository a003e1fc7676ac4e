/*
 * A stationary, invulnerable minion that fades in and scatters particles on the client, and on the
 * server keeps applying the effect looked up as "dimensional_tear" to nearby players. Each tick it
 * runs the superclass tick and then zeroes its motion. On the client it raises alpha, maybe spawns
 * one particle and returns early, so only the server reaches the effect code.
 */
package xol.lostinfinity.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyWorldContent;

public class LegacyCthulhuRiftEntity extends LegacyCthulhuMinionEntity {
    /**
     * Client-side fade value that starts at 0 and gains 0.025 per client tick while below 0.85,
     * which takes about 34 ticks; it is neither synced nor saved.
     */
    private float alpha;

    public LegacyCthulhuRiftEntity(EntityType<? extends LegacyCthulhuRiftEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMinionAttributes(100.0D, 0.0D, 0.0D);
    }

    /**
     * This override and the two that follow make the rift non-collidable, non-pickable and
     * non-pushable. Raycasts and projectile hit checks that require isPickable therefore pass
     * through it.
     */
    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * With no goals registered, no AI ever moves or targets this entity.
     */
    @Override
    protected void registerGoals() {
    }

    @Override
    public void tick() {
        super.tick();
        // Motion is cleared after the superclass tick, so any velocity set elsewhere never carries
        // over to the next tick.
        this.setDeltaMovement(Vec3.ZERO);
        if (this.level().isClientSide) {
            if (this.alpha < 0.85F) {
                this.alpha += 0.025F;
            }
            // Roughly half of client ticks spawn one particle, picked evenly between two names; a
            // name that resolves to null spawns nothing.
            if (this.random.nextBoolean()) {
                SimpleParticleType particle = LegacyWorldContent.particle(this.random.nextBoolean() ? "plasma" : "gloom_spell");
                if (particle != null) {
                    // randomOffset(8) spreads the particle within ±4 blocks on X and Z, at a fixed
                    // 2 blocks above the feet, with no velocity.
                    this.level().addParticle(particle, this.getX() + this.randomOffset(8.0D), this.getY() + 2.0D,
                            this.getZ() + this.randomOffset(8.0D), 0.0D, 0.0D, 0.0D);
                }
            }
            return;
        }

        Holder<MobEffect> effect = LegacyWorldContent.effectHolder("dimensional_tear");
        // Every 10 ticks, alive non-spectator players in the box grown by 20 blocks get a 40-tick
        // effect at amplifier 2. Because 40 ticks outlasts the 10-tick interval, the effect stays
        // unbroken while a player remains in range.
        if (effect != null && this.tickCount % 10 == 0) {
            for (Player player : this.level().getEntitiesOfClass(Player.class,
                    this.getBoundingBox().inflate(20.0D),
                    candidate -> candidate.isAlive() && !candidate.isSpectator())) {
                player.addEffect(new MobEffectInstance(effect,
                        40,
                        2));
            }
        }
    }

    public float getAlpha() {
        return this.alpha;
    }

    /**
     * nextDouble in [0,1) is shifted to [-0.5,0.5) and scaled, so a multiplier of 8 gives an
     * offset in [-4,4).
     */
    private double randomOffset(double multiplier) {
        return (-0.5D + this.random.nextDouble()) * multiplier;
    }
}
