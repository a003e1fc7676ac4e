// Stand-in for Minecraft's damage source factory (host class): plain, for building and running the mod.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Sources here wrap plain name strings, unlike Minecraft, where each holds a registered damage
 * type.
 */
public class DamageSources {
    public DamageSource generic() {
        return new DamageSource("generic", null, null);
    }

    public DamageSource magic() {
        return new DamageSource("magic", null, null);
    }

    public DamageSource genericKill() {
        return new DamageSource("generic_kill", null, null);
    }

    public DamageSource fellOutOfWorld() {
        return new DamageSource("out_of_world", null, null);
    }

    public DamageSource indirectMagic(Entity source, @Nullable Entity causing) {
        return new DamageSource("indirect_magic", source, causing);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player_attack", player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob_attack", mob, mob);
    }
}
