/*
 * Game tests that fix the exact behavior of the two acidic gel blocks and the poisonous bubble
 * projectile, all fetched from the mod's registries by string id. Each test places blocks or
 * builds entities inside the shared template, then calls block and entity methods directly (shape
 * queries, randomTick, entityInside, releasePoisonForTest, impactForTest, tickNonPassenger) and
 * asserts precise numbers. Random branches are pinned by seed-search helpers that replay the draws
 * the code under test is expected to make and return a fresh RandomSource at the matching seed.
 * The tests share no state; closeness checks go through close and assertHealthLoss.
 */
package xol.lostinfinity.gametest;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyAcidicConcoctionGelBlock;
import xol.lostinfinity.content.LegacyAcidicGelBlock;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyPoisonousBubbleEntity;
import xol.lostinfinity.content.LegacyProjectileRenderMetadata;
import xol.lostinfinity.content.LegacyWorldContent;

/** Game tests for the acidic gel blocks and the poisonous bubble projectile. */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class AcidicGelTests {
    /**
     * Absolute tolerance for close, used for shape bounds, launch velocity components, entity
     * dimensions and bubble Y coordinates.
     */
    private static final double EPSILON = 1e-07;

    /**
     * Holds only static test methods and helpers, so no instance is ever made.
     */
    private AcidicGelTests() {
    }

    /**
     * Checks the plain gel's geometry and support rules, that both gels drop nothing, and the
     * random-tick removal of each gel.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void acidicGelsKeepExactCarpetSupportDropAndTickSurface(GameTestHelper helper) {
        helper.assertTrue(LegacyContent.block("acidicgel") instanceof LegacyAcidicGelBlock,
                "acidicgel is not routed to LegacyAcidicGelBlock");
        helper.assertTrue(LegacyContent.block("acidic_concoction_gel") instanceof LegacyAcidicConcoctionGelBlock,
                "acidic_concoction_gel is not routed to its exact block");
        LegacyAcidicGelBlock acidic = (LegacyAcidicGelBlock) LegacyContent.block("acidicgel");
        LegacyAcidicConcoctionGelBlock concoction =
                (LegacyAcidicConcoctionGelBlock) LegacyContent.block("acidic_concoction_gel");
        ServerLevel level = helper.getLevel();
        BlockPos position = helper.absolutePos(new BlockPos(5, 3, 5));
        BlockPos below = position.below();
        // Water has no sturdy top face, so canSurvive passing over it shows the gel only needs a
        // non-air block below.
        level.setBlock(below, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(position, acidic.defaultBlockState(), Block.UPDATE_ALL);
        VoxelShape shape = acidic.defaultBlockState().getShape(level, position, CollisionContext.empty());
        VoxelShape collision = acidic.defaultBlockState().getCollisionShape(
                level, position, CollisionContext.empty());
        AABB bounds = shape.bounds();
        // A maxY of 0.0625 is one sixteenth of a block; the collision shape must be the very same
        // shape, not just the same bounds.
        helper.assertTrue(close(bounds.minX, 0.0D) && close(bounds.minY, 0.0D)
                        && close(bounds.minZ, 0.0D) && close(bounds.maxX, 1.0D)
                        && close(bounds.maxY, 0.0625D) && close(bounds.maxZ, 1.0D)
                        && collision.equals(shape),
                "Acidic gel lost its exact one-pixel carpet shape");
        helper.assertTrue(acidic.defaultBlockState().canSurvive(level, position),
                "Acidic gel incorrectly requires sturdy support instead of non-air");
        helper.assertTrue(acidic.defaultBlockState().isFaceSturdy(level, position, Direction.DOWN)
                        && !acidic.defaultBlockState().isFaceSturdy(level, position, Direction.UP)
                        && !acidic.defaultBlockState().isFaceSturdy(level, position, Direction.NORTH),
                "Legacy DOWN-solid/other-undefined support face changed");
        // A destroy speed of -1 is how the game marks a block unbreakable.
        helper.assertTrue(acidic.defaultBlockState().getDestroySpeed(level, position) == -1.0F,
                "func_149722_s() unbreakable quirk was not retained");
        // The null argument is the block entity; neither gel state needs one to compute drops.
        helper.assertTrue(Block.getDrops(acidic.defaultBlockState(), level, position, null).isEmpty()
                        && Block.getDrops(concoction.defaultBlockState(), level, position, null).isEmpty(),
                "An acidic gel produced a drop");
        helper.assertTrue(!acidic.skipRendering(acidic.defaultBlockState(), Blocks.STONE.defaultBlockState(), Direction.UP)
                        && !acidic.skipRendering(acidic.defaultBlockState(),
                acidic.defaultBlockState(), Direction.NORTH),
                "Top/same-gel legacy face-render eligibility changed");

        // The assertion checks the state returned by calling updateShape directly with air as the
        // DOWN neighbor, not whatever the level now holds at the gel's position.
        level.setBlock(below, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        BlockState unsupported = acidic.defaultBlockState().updateShape(
                Direction.DOWN, Blocks.AIR.defaultBlockState(), level, position, below);
        helper.assertTrue(unsupported.isAir(), "Acidic gel did not disappear when support became air");

        // Stone is put back so the gel can be placed again with support before the random-tick
        // checks.
        level.setBlock(below, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(position, acidic.defaultBlockState(), Block.UPDATE_ALL);
        // Seed 1 is arbitrary; the plain gel is expected to vanish on any random tick whatever it
        // draws.
        acidic.randomTick(acidic.defaultBlockState(), level, position, RandomSource.create(1L));
        helper.assertTrue(level.getBlockState(position).isAir(),
                "Plain acidicgel random tick did not always disappear");
        level.setBlock(position, concoction.defaultBlockState(), Block.UPDATE_ALL);
        // The chosen seed's first nextBoolean is true, which the concoction gel treats as the
        // branch that removes itself.
        concoction.randomTick(concoction.defaultBlockState(), level, position,
                firstConcoctionDecision(true, false));
        helper.assertTrue(level.getBlockState(position).isAir(),
                "Concoction nextBoolean=true branch did not disappear");
        helper.succeed();
    }

    /**
     * Each case sets tickCount to 2 because the concoction's damage gate is tickCount % 4 == 2;
     * the expected loss is a tenth of max health, e.g. 20 max health gives 2.0.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void acidicGelsKeepExactTargetAndModuloQuirks(GameTestHelper helper) {
        LegacyAcidicGelBlock acidic = (LegacyAcidicGelBlock) LegacyContent.block("acidicgel");
        LegacyAcidicConcoctionGelBlock concoction =
                (LegacyAcidicConcoctionGelBlock) LegacyContent.block("acidic_concoction_gel");
        ServerLevel level = helper.getLevel();
        BlockPos position = helper.absolutePos(new BlockPos(8, 3, 8));
        Holder<MobEffect> acidicEffect = Objects.requireNonNull(LegacyWorldContent.effectHolder("acidic"));

        Player plainVictim = helper.makeMockPlayer(GameType.SURVIVAL);
        plainVictim.tickCount = 2;
        plainVictim.addEffect(new MobEffectInstance(acidicEffect, 200));
        float plainBefore = plainVictim.getHealth();
        acidic.entityInside(acidic.defaultBlockState(), level, position, plainVictim);
        assertHealthLoss(helper, plainVictim, plainBefore, plainVictim.getMaxHealth() / 10.0F,
                "Plain acidicgel incorrectly honored Acidic immunity");

        // Only the plain gel's non-player rule prevents damage here, since the zombie has no
        // Acidic effect.
        Zombie ignoredNonPlayer = zombie(level);
        ignoredNonPlayer.tickCount = 2;
        float ignoredBefore = ignoredNonPlayer.getHealth();
        acidic.entityInside(acidic.defaultBlockState(), level, position, ignoredNonPlayer);
        assertHealthLoss(helper, ignoredNonPlayer, ignoredBefore, 0.0F,
                "Plain acidicgel damaged a non-player living target");

        // With the Acidic effect, a player takes no damage from the concoction gel, while the
        // plain gel above hurt such a player.
        Player immunePlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        immunePlayer.tickCount = 2;
        immunePlayer.addEffect(new MobEffectInstance(acidicEffect, 200));
        float immuneBefore = immunePlayer.getHealth();
        concoction.entityInside(concoction.defaultBlockState(), level, position, immunePlayer);
        assertHealthLoss(helper, immunePlayer, immuneBefore, 0.0F,
                "Concoction gel ignored player Acidic immunity");

        // The same Acidic effect on a non-player gives no protection from the concoction gel.
        Zombie acidicZombie = zombie(level);
        acidicZombie.tickCount = 2;
        acidicZombie.addEffect(new MobEffectInstance(acidicEffect, 200));
        float zombieBefore = acidicZombie.getHealth();
        concoction.entityInside(concoction.defaultBlockState(), level, position, acidicZombie);
        assertHealthLoss(helper, acidicZombie, zombieBefore, acidicZombie.getMaxHealth() / 10.0F,
                "Concoction applied player-only immunity to a non-player");

        // If create returns null, the assertion fails and throws before the null entity is used.
        LegacyMob immaterial = LegacyWorldContent.mobType("contest_hologram").create(level);
        helper.assertTrue(immaterial != null && immaterial.isRecoveredImmaterial(),
                "Could not construct a recovered EntityImmaterial target");
        immaterial.tickCount = 2;
        float immaterialBefore = immaterial.getHealth();
        concoction.entityInside(concoction.defaultBlockState(), level, position, immaterial);
        assertHealthLoss(helper, immaterial, immaterialBefore, 0.0F,
                "Concoction gel damaged recovered EntityImmaterial");

        // This player has no Acidic effect, so only tickCount 1 (1 % 4 = 1) should stop the
        // damage.
        Player wrongModulo = helper.makeMockPlayer(GameType.SURVIVAL);
        wrongModulo.tickCount = 1;
        float moduloBefore = wrongModulo.getHealth();
        concoction.entityInside(concoction.defaultBlockState(), level, position, wrongModulo);
        assertHealthLoss(helper, wrongModulo, moduloBefore, 0.0F,
                "Concoction damaged outside ticksExisted % 4 == 2");

        // All six targets are discarded before the test succeeds.
        plainVictim.discard();
        ignoredNonPlayer.discard();
        immunePlayer.discard();
        acidicZombie.discard();
        immaterial.discard();
        wrongModulo.discard();
        helper.succeed();
    }

    /**
     * Checks the concoction's keep-and-release branch and its scan for gels within two blocks.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void concoctionReleaseKeepsFiveCubeCountAndSpread(GameTestHelper helper) {
        LegacyAcidicConcoctionGelBlock concoction =
                (LegacyAcidicConcoctionGelBlock) LegacyContent.block("acidic_concoction_gel");
        ServerLevel level = helper.getLevel();
        BlockPos center = helper.absolutePos(new BlockPos(5, 4, 5));

        // The seed has nextBoolean false and then nextInt(3) == 0, so the gel stays and the center
        // gel is picked to release bubbles.
        putSupported(level, center, concoction.defaultBlockState());
        concoction.randomTick(concoction.defaultBlockState(), level, center,
                firstConcoctionDecision(false, true));
        List<LegacyPoisonousBubbleEntity> branchBubbles = bubblesAround(level, center);
        helper.assertTrue(level.getBlockState(center).is(concoction) && branchBubbles.size() == 2,
                "nextBoolean=false did not retain gel and release two bubbles");
        // Discarded so the 17-block search box used below counts only bubbles from the second
        // release.
        branchBubbles.forEach(Entity::discard);

        // Offset 2 on every axis lies on the inclusive corner of the 5x5x5 cube; offset 3 on X
        // lies just outside it.
        BlockPos edge = center.offset(2, 2, 2);
        BlockPos outside = center.offset(3, 0, 0);
        putSupported(level, center, concoction.defaultBlockState());
        putSupported(level, edge, concoction.defaultBlockState());
        putSupported(level, outside, concoction.defaultBlockState());

        // The seed makes the scan pick the center and edge gels; the outside gel should not even
        // be visited.
        LegacyAcidicConcoctionGelBlock.releasePoisonForTest(level, center, twoSelectedGelRandom());
        List<LegacyPoisonousBubbleEntity> bubbles = bubblesAround(level, center);
        helper.assertTrue(bubbles.size() == 4,
                "Inclusive 5x5x5 release did not create exactly 2 bubbles per selected gel");
        // Each bubble is assigned to a source by its position window, so two per source proves
        // both the count and the spread.
        long centerCount = bubbles.stream().filter(bubble -> fromSource(bubble, center)).count();
        long edgeCount = bubbles.stream().filter(bubble -> fromSource(bubble, edge)).count();
        helper.assertTrue(centerCount == 2L && edgeCount == 2L,
                "Bubble positions lost ±0.25 X/Z and +0.2 Y source spread");
        helper.assertTrue(bubbles.stream().noneMatch(bubble -> fromSource(bubble, outside)),
                "Release scan included a gel outside radius 2");
        bubbles.forEach(Entity::discard);
        helper.succeed();
    }

    /**
     * Checks the bubble's type metadata, launch spread, impact effects, lifetime and renderer
     * data.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void poisonousBubbleKeepsThrowableImpactLifetimeAndRendererMetadata(
            GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        EntityType<LegacyPoisonousBubbleEntity> type = LegacyWorldContent.poisonousBubbleType();
        // Adding the bubble's dedicated type must keep the count of registered projectile types at
        // 161.
        helper.assertTrue(type != null && LegacyWorldContent.registeredProjectileTypeCount() == 161,
                "Dedicated bubble route changed the authoritative 161 projectile IDs");
        LegacyPoisonousBubbleEntity bubble = (LegacyPoisonousBubbleEntity) type.create(level);
        // The type must be 0.9 wide and tall, tracked within 8 chunks, updated every 20 ticks, and
        // have zero gravity.
        helper.assertTrue(bubble != null && close(type.getDimensions().width(), 0.9D)
                        && close(type.getDimensions().height(), 0.9D)
                        && type.clientTrackingRange() == 8
                        && type.updateInterval() == 20
                        && bubble.legacyGravityForTest() == 0.0F,
                "Bubble type lost 0.9 size, network metadata, or zero gravity");

        // The expected spread draws one Gaussian per axis in x, y, z order from the same seed.
        RandomSource actualSpread = RandomSource.create(44061L);
        // Arguments are direction (0, 1, 0), velocity 0.2 and inaccuracy 3.0; the direction
        // already has length 1, so the expected values hold with or without normalizing it.
        bubble.shootLegacyForTest(0.0D, 1.0D, 0.0D, 0.2F, 3.0F, actualSpread);
        RandomSource expectedSpread = RandomSource.create(44061L);
        // Each component is (direction + Gaussian * 0.0075 * inaccuracy) * velocity; a Gaussian of
        // 1.0 on X gives 1.0 * 0.0075 * 3 * 0.2 = 0.0045.
        double expectedX = expectedSpread.nextGaussian() * 0.0075D * 3.0D * 0.2D;
        double expectedY = (1.0D + expectedSpread.nextGaussian() * 0.0075D * 3.0D) * 0.2D;
        double expectedZ = expectedSpread.nextGaussian() * 0.0075D * 3.0D * 0.2D;
        Vec3 movement = bubble.getDeltaMovement();
        helper.assertTrue(close(movement.x, expectedX)
                        && close(movement.y, expectedY)
                        && close(movement.z, expectedZ),
                "Bubble launch lost Gaussian 0.0075 * inaccuracy spread");

        Zombie target = zombie(level);
        Holder<MobEffect> acidic = Objects.requireNonNull(LegacyWorldContent.effectHolder("acidic"));
        target.addEffect(new MobEffectInstance(acidic, 200));
        LegacyPoisonousBubbleEntity impacting = (LegacyPoisonousBubbleEntity) type.create(level);
        // A hit on a non-player gives Plague for 100 ticks at amplifier 2 even though the zombie
        // carries Acidic, and the bubble removes itself.
        impacting.impactForTest(new EntityHitResult(target));
        MobEffectInstance plague = target.getEffect(LegacyWorldContent.effectHolder("plague"));
        helper.assertTrue(impacting.isRemoved() && plague != null
                        && plague.getDuration() == 100 && plague.getAmplifier() == 2,
                "Bubble lost non-player plague 100/amplifier-2 impact");

        Player immunePlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        immunePlayer.addEffect(new MobEffectInstance(acidic, 200));
        LegacyPoisonousBubbleEntity immuneImpact = (LegacyPoisonousBubbleEntity) type.create(level);
        // A player with Acidic gets no Plague, but the bubble is still removed.
        immuneImpact.impactForTest(new EntityHitResult(immunePlayer));
        helper.assertTrue(immuneImpact.isRemoved()
                        && !immunePlayer.hasEffect(LegacyWorldContent.effectHolder("plague")),
                "Bubble failed to pop harmlessly on Acidic player");

        LegacyPoisonousBubbleEntity expiring = (LegacyPoisonousBubbleEntity) type.create(level);
        expiring.setPos(helper.absolutePos(new BlockPos(2, 10, 2)).getCenter());
        // Starting at 29, one tick brings tickCount to 30 and the bubble must still exist; the
        // next tick to 31 must remove it, so expiry needs tickCount above 30.
        expiring.tickCount = 29;
        level.tickNonPassenger(expiring);
        helper.assertTrue(!expiring.isRemoved() && expiring.tickCount == 30,
                "Bubble expired at tick 30 instead of strictly after 30");
        level.tickNonPassenger(expiring);
        helper.assertTrue(expiring.isRemoved() && expiring.tickCount == 31,
                "Bubble did not expire on tick 31");

        LegacyProjectileRenderMetadata.Definition renderer =
                LegacyProjectileRenderMetadata.get("poisonousbubble");
        // Scale is compared exactly as a float; both acid particle ids must be registered.
        helper.assertTrue(renderer != null && renderer.scale() == 0.1F
                        && renderer.firstTexture().equals(ResourceLocation.tryBuild(
                        "lostinfinity", "textures/projectiles/poisonous_bubble.png"))
                        && LegacyWorldContent.particle("acid") != null
                        && LegacyWorldContent.particle("acid_yellow") != null,
                "Bubble renderer metadata or alternating acid trail IDs changed");
        // The other three bubbles are already removed, as the assertions above require.
        bubble.discard();
        target.discard();
        immunePlayer.discard();
        helper.succeed();
    }

    /**
     * The zombie is built in memory and never added to the level; health is set to max so loss is
     * measured from a full bar.
     */
    private static Zombie zombie(ServerLevel level) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.setHealth(zombie.getMaxHealth());
        return zombie;
    }

    /**
     * Stone goes in first so the gel always sits on a non-air block.
     */
    private static void putSupported(ServerLevel level, BlockPos position, BlockState state) {
        level.setBlock(position.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(position, state, Block.UPDATE_ALL);
    }

    private static List<LegacyPoisonousBubbleEntity> bubblesAround(
            ServerLevel level, BlockPos center) {
        // new AABB(center) is the unit cube at that position, so inflating by 8 gives a 17-block
        // box that easily covers bubbles from a source two blocks away.
        return level.getEntitiesOfClass(
                LegacyPoisonousBubbleEntity.class, new AABB(center).inflate(8.0D));
    }

    private static boolean fromSource(LegacyPoisonousBubbleEntity bubble, BlockPos source) {
        // X and Z use half-open windows, e.g. a source at X 10 accepts X from 9.75 up to but not
        // including 10.25.
        return bubble.getX() >= source.getX() - 0.25D
                && bubble.getX() < source.getX() + 0.25D
                && close(bubble.getY(), source.getY() + 0.2F)
                && bubble.getZ() >= source.getZ() - 0.25D
                && bubble.getZ() < source.getZ() + 0.25D;
    }

    /**
     * Builds a RandomSource whose first draws give the wanted concoction branch, for use as the
     * random-tick source.
     */
    private static RandomSource firstConcoctionDecision(boolean disappear, boolean selectCenter) {
        for (long seed = 0L; seed < 10_000L; seed++) {
            RandomSource probe = RandomSource.create(seed);
            // When selectCenter is false, short-circuiting skips the nextInt(3) draw, so only the
            // first boolean is constrained.
            if (probe.nextBoolean() == disappear && (!selectCenter || probe.nextInt(3) == 0)) {
                // A fresh source at the same seed is returned because the probe has already
                // consumed its draws.
                return RandomSource.create(seed);
            }
        }
        // Reached only if none of the first 10,000 seeds gives the wanted draws.
        throw new IllegalStateException("No deterministic concoction seed");
    }

    /**
     * Finds a seed for releasePoisonForTest that selects the first gel met, then, after four
     * doubles for its bubbles, selects the second gel too.
     */
    private static RandomSource twoSelectedGelRandom() {
        for (long seed = 0L; seed < 100_000L; seed++) {
            RandomSource probe = RandomSource.create(seed);
            if (probe.nextInt(3) == 0) {
                // The probe models exactly these draws, so it relies on the release drawing
                // nextInt(3) once per gel and four doubles per selected gel, in scan order, with
                // no draws for other positions.
                for (int index = 0; index < 4; index++) {
                    probe.nextDouble();
                }
                if (probe.nextInt(3) == 0) {
                    // As in firstConcoctionDecision, the caller gets an unused source at the
                    // matching seed.
                    return RandomSource.create(seed);
                }
            }
        }
        throw new IllegalStateException("No two-gel deterministic seed");
    }

    private static void assertHealthLoss(
            GameTestHelper helper, LivingEntity entity, float before, float expectedLoss,
            String message) {
        // A positive loss means health fell; expected zero loss checks that no damage was dealt.
        float actualLoss = before - entity.getHealth();
        // The 0.001 tolerance absorbs float rounding in health, and the message reports both
        // expected and actual loss.
        helper.assertTrue(Math.abs(actualLoss - expectedLoss) < 0.001F, message
                + " (expected " + expectedLoss + ", got " + actualLoss + ")");
    }

    private static boolean close(double actual, double expected) {
        // The comparison is strict, so a difference of exactly EPSILON fails.
        return Math.abs(actual - expected) < EPSILON;
    }
}
