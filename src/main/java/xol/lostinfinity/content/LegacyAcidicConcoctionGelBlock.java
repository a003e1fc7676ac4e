/*
 * Acidic gel left by the concoction flask. It hurts living entities inside it, and on each random
 * tick it either dissolves or makes nearby gel of exactly this kind release poisonous bubbles.
 * Contact damage uses the shared dealLegacyPotionDamage, and bubble spawning scans a cube around
 * the ticking block.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class LegacyAcidicConcoctionGelBlock extends LegacyAbstractAcidicGelBlock {
    public static final int POISON_RADIUS = 2;
    public static final int BUBBLES_PER_SELECTED_GEL = 2;
    public static final float BUBBLE_LAUNCH_VELOCITY = 0.2F;
    public static final float BUBBLE_LAUNCH_INACCURACY = 3.0F;

    LegacyAcidicConcoctionGelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public void entityInside(BlockState state, Level level, BlockPos position, Entity entity) {
        // Damage only lands when the entity's own tickCount mod 4 is 2, which is once every four
        // ticks. Mobs flagged as recovered-immaterial are skipped.
        if (level.isClientSide || !(entity instanceof LivingEntity living)
                || isRecoveredImmaterial(living)
                || living.tickCount % 4 != 2) {
            return;
        }
        // Only players with the acidic effect are spared; other living entities are hurt either
        // way.
        if (living instanceof Player && living.hasEffect(LegacyWorldContent.effectHolder("acidic"))) return;
        dealLegacyPotionDamage(living);
    }

    @Override
    void randomTickExact(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        // Even odds between removing this gel and releasing poison.
        if (random.nextBoolean()) level.setBlockAndUpdate(position, Blocks.AIR.defaultBlockState());
        else releasePoison(level, position, random);
    }

    public static void releasePoisonForTest(ServerLevel level, BlockPos position, RandomSource random) {
        releasePoison(level, position, random);
    }

    private static void releasePoison(ServerLevel level, BlockPos position, RandomSource random) {
        BlockState exactGelState = LegacyContent.block("acidic_concoction_gel").defaultBlockState();
        // Covers a 5 by 5 by 5 cube, 125 positions, centred on and including this block.
        for (BlockPos poisonPosition : BlockPos.betweenClosed(position.offset(-POISON_RADIUS, -POISON_RADIUS, -POISON_RADIUS),
                position.offset(POISON_RADIUS, POISON_RADIUS, POISON_RADIUS))) {
            // A position qualifies only if it holds exactly the gel's default state. It then has a
            // 1 in 3 chance, and the roll is only drawn for matching positions.
            if (!level.getBlockState(poisonPosition).equals(exactGelState) || random.nextInt(3) != 0) continue;
            for (int index = 0; index < BUBBLES_PER_SELECTED_GEL; ++index) {
                EntityType<LegacyPoisonousBubbleEntity> bubbleType = LegacyWorldContent.poisonousBubbleType();
                // A missing bubble type or a failed create ends the whole scan, not just this
                // position.
                if (bubbleType == null) return;
                LegacyPoisonousBubbleEntity bubble = bubbleType.create(level);
                if (bubble == null) return;
                // Each bubble starts within 0.25 of the block's minimum corner on X and Z and 0.2
                // above it, then is launched upward at 0.2 with inaccuracy 3.
                bubble.setPos(poisonPosition.getX() + random.nextDouble() * 0.5 - 0.25,
                        poisonPosition.getY() + 0.2F,
                        poisonPosition.getZ() + random.nextDouble() * 0.5 - 0.25);
                bubble.shootLegacy(0.0, 1.0, 0.0, BUBBLE_LAUNCH_VELOCITY, BUBBLE_LAUNCH_INACCURACY);
                level.addFreshEntity(bubble);
            }
        }
    }

    private static boolean isRecoveredImmaterial(LivingEntity living) {
        return living instanceof LegacyMob mob && mob.isRecoveredImmaterial();
    }
}
