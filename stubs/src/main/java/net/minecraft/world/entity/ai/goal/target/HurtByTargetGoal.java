// Stand-in for Minecraft's hurt-by-target goal (host class): makes the mob's last attacker its target after each new hit, alerting mobs of its kind nearby when asked, for building and running the mod.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class HurtByTargetGoal extends Goal {
    protected final Mob mob;
    private boolean alertSameType;
    /** When the hit last taken up was dealt; a later hit makes the goal usable again. */
    private int timestamp = -1;

    public HurtByTargetGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    public HurtByTargetGoal setAlertOthers() {
        alertSameType = true;
        return this;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && mob.getLastHurtByMobTimestamp() != timestamp && canTarget(mob, attacker);
    }

    @Override
    public boolean canContinueToUse() {
        return mob.getTarget() != null && canTarget(mob, mob.getTarget());
    }

    @Override
    public void start() {
        LivingEntity attacker = mob.getLastHurtByMob();
        timestamp = mob.getLastHurtByMobTimestamp();
        mob.setTarget(attacker);
        if (alertSameType) {
            // Grows by the follow range on every axis; Minecraft's grows only 10 blocks
            // vertically.
            for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), mob.getBoundingBox().inflate(followRange(mob)),
                    other -> other != mob && other.getTarget() == null)) {
                other.setTarget(attacker);
            }
        }
    }

    @Override
    public void stop() {
        mob.setTarget(null);
    }

    static double followRange(Mob mob) {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    /** A live entity other than the mob, within its follow range, that it may attack; never a creative or spectating player. */
    static boolean canTarget(Mob mob, LivingEntity candidate) {
        double range = followRange(mob);
        return candidate != mob && candidate.isAlive() && candidate.level() == mob.level() && mob.canAttack(candidate)
                && mob.distanceToSqr(candidate) <= range * range
                && !(candidate instanceof Player player && (player.isCreative() || player.isSpectator()));
    }
}
