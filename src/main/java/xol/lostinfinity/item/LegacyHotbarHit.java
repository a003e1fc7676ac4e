/*
 * Callback for an item stack reacting to a hit on a player; the attacker may be null and the
 * outcome arrives as a RecoveredDamageResult.
 */
package xol.lostinfinity.item;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.content.RecoveredDamageResult;

public interface LegacyHotbarHit {
    void hitReaction(Player player, @Nullable Entity attacker, RecoveredDamageResult hitResult, ItemStack stack);
}
