package xol.lostinfinity.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyCatatoniteOreBlock;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;

/**
 * Floating hunter with four lives. Every 120 ticks, when it has a target, it starts a 50-tick dash
 * along the heading to the target at that moment: each dash tick it flies one block, knocks
 * bumblefruit within a block of it loose as one bumble blossom and charges catatonite there by
 * one, and a hit it lands meanwhile takes the target's whole max health.
 */
public class LegacyOrbiterEntity extends LegacyMob {
    /**
     * Fixed when a dash starts, and of unit length, so each dash tick moves at most one block.
     */
    private Vec3 dashHeading = Vec3.ZERO;

    public LegacyOrbiterEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
    }

    /** It keeps the floating base whatever the catalog says: floating move control, goals, no gravity. */
    @Override
    public boolean hasRecoveredFloatingAi() {
        return true;
    }

    @Override
    public int getRecoveredNumberOfLives() {
        return 4;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        int dash = getOrbiterRecentDash();
        LivingEntity target = getTarget();
        // Driven from tick itself, so the dash runs even without AI goals.
        if (dash > 0) {
            // Decremented before the step, so on the 50th step doHurtTarget sees zero and a hit
            // there is an ordinary attack.
            setOrbiterRecentDash(dash - 1);
            dashStep(target);
        } else if (target != null && target.isAlive() && tickCount % 120 == 0) {
            dashHeading = target.position().subtract(position()).normalize();
            setOrbiterRecentDash(50);
        }
    }

    private void dashStep(LivingEntity target) {
        move(MoverType.SELF, dashHeading);
        AABB reach = getBoundingBox().inflate(1.0D);
        Block fruit = LegacyContent.block("bumblefruit");
        Block ore = LegacyContent.block("catatonite_ore");
        Item blossom = LegacyContent.item("bumble_blossom");
        // Covers every block the reach box touches, flooring both corners.
        for (BlockPos mutable : BlockPos.betweenClosed(new BlockPos(Mth.floor(reach.minX), Mth.floor(reach.minY), Mth.floor(reach.minZ)),
                new BlockPos(Mth.floor(reach.maxX), Mth.floor(reach.maxY), Mth.floor(reach.maxZ)))) {
            BlockPos pos = mutable.immutable();
            BlockState state = level().getBlockState(pos);
            if (fruit != null && state.is(fruit)) {
                // removeBlock drops nothing, so the single blossom is spawned by hand.
                level().removeBlock(pos, false);
                if (blossom != null) {
                    level().addFreshEntity(new ItemEntity(level(), pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, new ItemStack(blossom)));
                }
            } else if (ore != null && state.is(ore) && state.getValue(LegacyCatatoniteOreBlock.AMOUNT) < 3) {
                level().setBlockAndUpdate(pos, state.setValue(LegacyCatatoniteOreBlock.AMOUNT, state.getValue(LegacyCatatoniteOreBlock.AMOUNT) + 1));
            }
        }
        if (target != null && target.isAlive() && reach.intersects(target.getBoundingBox())) doHurtTarget(target);
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        if (getOrbiterRecentDash() > 0 && entity instanceof LivingEntity target) {
            // The full max-health hit applies only while the dash counter is above zero; otherwise
            // the normal melee runs.
            return LegacyEffectEvents.dealMaxHealthResult(this, target, 1, 1.0F, Set.of()).didSuccessfulHit();
        }
        return super.doHurtTarget(entity);
    }
}
