/*
 * NeoForge game tests that spawn the mod's projectiles and mobs with no owner, forged saved data
 * or non-finite numbers, then assert that impacts deal no damage and that one tick leaves
 * position, motion and angles finite. The `projectile` and `mob` helpers create an entity at a
 * position without adding it, while `addProjectile` and `addMob` add it to the level and fail the
 * test if the level refuses. `zombie` spawns a plain target whose health shows whether an impact
 * dealt damage. Persistent data and fields are always written before the entity is added and
 * before the impact or tick, so the code under test reads the malformed state.
 */
package xol.lostinfinity.gametest;

import java.util.List;
import java.util.Objects;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Tests are registered under the "lostinfinity" namespace, and with prefixing disabled the
 * template path "contest/holodeckpiece" is used as written rather than prefixed with the class
 * name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class ProjectileOwnershipTests {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private ProjectileOwnershipTests() {
    }

    /**
     * Each ownerless or forged projectile must leave its target at full health. The owned Laser
     * Blast and Tek Bullet cases must still deal damage, so the ownerless checks cannot pass
     * merely because the damage path is broken for every shot.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void malformedOwnerlessProjectilesCannotDamage(GameTestHelper helper) {
        var level = helper.getLevel();
        // The origin is the centre of template-relative block (8, 3, 8), converted to world
        // coordinates; atCenterOf adds 0.5 on each axis.
        var origin = net.minecraft.world.phys.Vec3.atCenterOf(helper.absolutePos(new net.minecraft.core.BlockPos(8, 3, 8)));
        // A mock survival player acts as the thrower and must be in the level before projectiles
        // reference it.
        var owner = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        owner.moveTo(origin);
        helper.assertTrue(level.addFreshEntity(owner), "Could not add owner");

        // The impact is triggered directly through impactRecoveredForTest with an EntityHitResult
        // naming this zombie, so the result does not depend on the projectile flying into it.
        var validLaserTarget = zombie(level, origin.add(1, 0, 0));
        var validLaser = projectile(helper, "laserblast", origin.add(1, 0, 0));
        validLaser.setThrower(owner);
        addProjectile(helper, validLaser);
        validLaser.impactRecoveredForTest(new net.minecraft.world.phys.EntityHitResult(validLaserTarget));
        helper.assertTrue(validLaserTarget.getHealth() < validLaserTarget.getMaxHealth(),
                "Owned Laser Blast stopped applying its source damage");

        // No setThrower call, so this laser has no owner; it and its target sit 10 blocks out on
        // x, apart from the first pair.
        var ownerlessLaserTarget = zombie(level, origin.add(10, 0, 0));
        var ownerlessLaser = projectile(helper, "laserblast", origin.add(10, 0, 0));
        addProjectile(helper, ownerlessLaser);
        ownerlessLaser.impactRecoveredForTest(new net.minecraft.world.phys.EntityHitResult(ownerlessLaserTarget));
        helper.assertTrue(ownerlessLaserTarget.getHealth() == ownerlessLaserTarget.getMaxHealth(),
                "Ownerless Laser Blast damaged a target");

        // These targets reuse the +1 x offset while earlier zombies are still alive; the hit
        // result names the intended target explicitly.
        var validTekTarget = zombie(level, origin.add(1, 0, 0));
        var validTek = projectile(helper, "tekbullet", origin.add(1, 0, 0));
        validTek.setThrower(owner);
        addProjectile(helper, validTek);
        validTek.impactRecoveredForTest(new net.minecraft.world.phys.EntityHitResult(validTekTarget));
        helper.assertTrue(validTekTarget.getHealth() < validTekTarget.getMaxHealth(),
                "Owned Tek Bullet stopped applying its source damage");

        // Same setup as the owned Tek Bullet above, minus setThrower.
        var ownerlessTekTarget = zombie(level, origin.add(1, 0, 0));
        var ownerlessTek = projectile(helper, "tekbullet", origin.add(1, 0, 0));
        addProjectile(helper, ownerlessTek);
        ownerlessTek.impactRecoveredForTest(new net.minecraft.world.phys.EntityHitResult(ownerlessTekTarget));
        helper.assertTrue(ownerlessTekTarget.getHealth() == ownerlessTekTarget.getMaxHealth(),
                "Ownerless Tek Bullet damaged a target");

        // The ownerless Death Shot carries a "DeathMarks" list with one compound whose "Id" is the
        // target's UUID. The assertion requires the impact to ignore that saved mark, since no
        // owner produced it.
        var forgedDeathTarget = zombie(level, origin.add(1, 0, 0));
        var forgedDeath = projectile(helper, "death_shot", origin.add(1, 0, 0));
        var forgedMarks = new net.minecraft.nbt.ListTag();
        var forgedMark = new net.minecraft.nbt.CompoundTag();
        forgedMark.putUUID("Id", forgedDeathTarget.getUUID());
        forgedMarks.add(forgedMark);
        forgedDeath.getPersistentData().put("DeathMarks", forgedMarks);
        addProjectile(helper, forgedDeath);
        forgedDeath.impactRecoveredForTest(new net.minecraft.world.phys.EntityHitResult(forgedDeathTarget));
        helper.assertTrue(forgedDeathTarget.getHealth() == forgedDeathTarget.getMaxHealth(),
                "Ownerless Death Shot trusted forged saved marks");

        // The owner and all five zombies are discarded before succeed so they do not linger in the
        // shared test level.
        owner.discard();
        validLaserTarget.discard();
        ownerlessLaserTarget.discard();
        validTekTarget.discard();
        ownerlessTekTarget.discard();
        forgedDeathTarget.discard();
        helper.succeed();
    }

    /**
     * Runs the same ownerless-impact check over six more projectile ids, each fresh projectile
     * hitting its own zombie.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void ownerlessImpactBranchesCannotDamage(GameTestHelper helper) {
        var level = helper.getLevel();
        var origin = net.minecraft.world.phys.Vec3.atCenterOf(helper.absolutePos(new net.minecraft.core.BlockPos(8, 3, 8)));
        var targets = new java.util.ArrayList<Zombie>();
        for (String id : List.of(
                "astralshot",
                "genericbomb",
                "launchedknife",
                "micro_rocket",
                "puzzle_arrow",
                "x_sonicattack")) {
            // targets.size() is read before this iteration's add, so it acts as the loop index:
            // offsets run 0, 4, 8, 12, 16, 20 blocks on x.
            var position = origin.add(targets.size() * 4.0, 0, 0);
            var target = zombie(level, position);
            targets.add(target);
            var projectile = projectile(helper, id, position);
            addProjectile(helper, projectile);
            projectile.impactRecoveredForTest(new net.minecraft.world.phys.EntityHitResult(target));
            helper.assertTrue(target.getHealth() == target.getMaxHealth(),
                    "Ownerless " + id + " damaged a target");
        }
        // Targets are collected during the loop so a failing assertion ends the test before
        // cleanup, and a passing run removes all six here.
        for (var target : targets) {
            target.discard();
        }
        helper.succeed();
    }

    /**
     * Feeds non-finite or extreme numbers into three projectile kinds and requires that a single
     * tick never leaves NaN or infinity in their state.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void malformedProjectileNumbersCannotPoisonTick(GameTestHelper helper) {
        var level = helper.getLevel();
        var origin = net.minecraft.world.phys.Vec3.atCenterOf(helper.absolutePos(new net.minecraft.core.BlockPos(8, 3, 8)));
        var projectile = projectile(helper, "velomagic", origin);
        // Motion gets NaN and positive infinity, and the stored "ProjectileGravity" is NaN.
        projectile.setDeltaMovement(new net.minecraft.world.phys.Vec3(Double.NaN, Double.POSITIVE_INFINITY, Double.NaN));
        projectile.getPersistentData().putDouble("ProjectileGravity", Double.NaN);
        // Float.MAX_VALUE is finite, so these extreme previous rotations test that tick arithmetic
        // does not overflow them into infinity.
        projectile.xRotO = Float.MAX_VALUE;
        projectile.yRotO = -Float.MAX_VALUE;
        addProjectile(helper, projectile);
        // tick is called directly, so the assertions below see the state after exactly one tick.
        projectile.tick();
        var motion = projectile.getDeltaMovement();
        helper.assertTrue(Double.isFinite(projectile.getX()) && Double.isFinite(projectile.getY())
                && Double.isFinite(projectile.getZ()),
                "Malformed projectile coordinates escaped the tick guard");
        helper.assertTrue(Double.isFinite(motion.x) && Double.isFinite(motion.y) && Double.isFinite(motion.z),
                "Malformed projectile motion escaped the tick guard");
        // Both the previous (xRotO/yRotO) and current rotations must be finite after the tick.
        helper.assertTrue(Float.isFinite(projectile.xRotO) && Float.isFinite(projectile.yRotO)
                && Float.isFinite(projectile.getXRot()) && Float.isFinite(projectile.getYRot()),
                "Malformed projectile angles escaped the tick guard");
        projectile.discard();

        // The vine pod's stored start point and direction are all NaN or infinite before its first
        // tick.
        var malformedPod = projectile(helper, "creeping_vine_pod", origin.add(2, 0, 0));
        var podData = malformedPod.getPersistentData();
        podData.putDouble("PodInitX", Double.NaN);
        podData.putDouble("PodInitY", Double.POSITIVE_INFINITY);
        podData.putDouble("PodInitZ", Double.NEGATIVE_INFINITY);
        podData.putDouble("PodDirectionX", Double.NaN);
        podData.putDouble("PodDirectionY", Double.POSITIVE_INFINITY);
        podData.putDouble("PodDirectionZ", Double.NEGATIVE_INFINITY);
        addProjectile(helper, malformedPod);
        malformedPod.tick();
        var podMotion = malformedPod.getDeltaMovement();
        helper.assertTrue(Double.isFinite(malformedPod.getX()) && Double.isFinite(malformedPod.getY())
                && Double.isFinite(malformedPod.getZ()) && Double.isFinite(podMotion.x)
                && Double.isFinite(podMotion.y) && Double.isFinite(podMotion.z),
                "Malformed vine-pod direction escaped the tick guard");
        malformedPod.discard();

        // The fracture bomb is flagged as a cosmic bomb with timer 0 and one repeat, and its
        // stored direction is non-finite. The test expects this tick to spawn at least one child.
        var malformedCosmic = projectile(helper, "fracturebomb", origin.add(3, 0, 0));
        var cosmicData = malformedCosmic.getPersistentData();
        cosmicData.putBoolean("CosmicBomb", true);
        cosmicData.putInt("CosmicTimer", 0);
        cosmicData.putInt("CosmicRepeats", 1);
        cosmicData.putDouble("CosmicDirX", Double.NaN);
        cosmicData.putDouble("CosmicDirY", Double.POSITIVE_INFINITY);
        cosmicData.putDouble("CosmicDirZ", Double.NEGATIVE_INFINITY);
        addProjectile(helper, malformedCosmic);
        malformedCosmic.tick();
        // Children are found within 256 blocks of the parent's bounding box as LegacyProjectiles
        // whose recovered id is "fracturebomb", excluding the parent itself.
        java.util.List<xol.lostinfinity.content.LegacyProjectile> cosmicChildren = level.getEntitiesOfClass(
                xol.lostinfinity.content.LegacyProjectile.class,
                malformedCosmic.getBoundingBox().inflate(256),
                child -> child != malformedCosmic && "fracturebomb".equals(child.getRecoveredId()));
        // An empty result fails the test, so a tick that silently skips spawning does not pass as
        // finite.
        helper.assertTrue(!cosmicChildren.isEmpty(),
                "Malformed cosmic bomb did not recover its child state");
        for (var child : cosmicChildren) {
            helper.assertTrue(Double.isFinite(child.getX()) && Double.isFinite(child.getY())
                    && Double.isFinite(child.getZ()),
                    "Malformed cosmic direction spawned a non-finite child");
            child.discard();
        }
        malformedCosmic.discard();
        helper.succeed();
    }

    /**
     * Gives three mob kinds non-finite motion or stored movement data and requires each to survive
     * one tick with finite position and motion.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void malformedMobNumbersCannotPoisonTick(GameTestHelper helper) {
        var level = helper.getLevel();
        var origin = net.minecraft.world.phys.Vec3.atCenterOf(helper.absolutePos(new net.minecraft.core.BlockPos(8, 3, 8)));
        // The ghost gets non-finite values both in its live motion and in the "GhostMotion"
        // persistent keys.
        var ghost = mob(helper, "multiverseghost", origin);
        ghost.setDeltaMovement(new net.minecraft.world.phys.Vec3(
                Double.NaN,
                Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY));
        var ghostData = ghost.getPersistentData();
        ghostData.putDouble("GhostMotionX", Double.NaN);
        ghostData.putDouble("GhostMotionY", Double.POSITIVE_INFINITY);
        ghostData.putDouble("GhostMotionZ", Double.NEGATIVE_INFINITY);
        addMob(helper, ghost);
        ghost.tick();
        assertFiniteMob(helper, ghost, "Malformed ghost state");
        ghost.discard();

        var wisp = mob(helper, "wisp", origin.add(2, 0, 0));
        var wispData = wisp.getPersistentData();
        wispData.putDouble("WispMoveX", Double.NaN);
        wispData.putDouble("WispMoveY", Double.POSITIVE_INFINITY);
        wispData.putDouble("WispMoveZ", Double.NEGATIVE_INFINITY);
        addMob(helper, wisp);
        wisp.tick();
        assertFiniteMob(helper, wisp, "Malformed wisp state");
        wisp.discard();

        var ozor = mob(helper, "ozor", origin.add(4, 0, 0));
        var ozorData = ozor.getPersistentData();
        // "OzorHasHover" is set true alongside the non-finite hover coordinates.
        ozorData.putBoolean("OzorHasHover", true);
        ozorData.putDouble("OzorHoverX", Double.NaN);
        ozorData.putDouble("OzorHoverY", Double.POSITIVE_INFINITY);
        ozorData.putDouble("OzorHoverZ", Double.NEGATIVE_INFINITY);
        addMob(helper, ozor);
        ozor.tick();
        assertFiniteMob(helper, ozor, "Malformed Ozor hover state");
        ozor.discard();
        // The check looks only at the one-block box from origin to origin + (1, 1, 1). Any
        // LegacyMob there that is not removed fails the test.
        helper.assertTrue(level.getEntitiesOfClass(
                        xol.lostinfinity.content.LegacyMob.class,
                        new net.minecraft.world.phys.AABB(origin, origin.add(1, 1, 1)),
                        recovered -> !recovered.isRemoved()).isEmpty(),
                "Malformed mob regression entities were not cleaned up");
        helper.succeed();
    }

    /**
     * Places the plasma receiver 1000 blocks from the emitter and requires the slicer to survive
     * one tick with a finite "StableDistance".
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void plasmaSlicerRejectsImpossibleLongLinks(GameTestHelper helper) {
        var level = helper.getLevel();
        var origin = net.minecraft.world.phys.Vec3.atCenterOf(helper.absolutePos(new net.minecraft.core.BlockPos(8, 3, 8)));
        var emitter = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        var receiver = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        emitter.moveTo(origin);
        // The players sit 1000 blocks apart on x, each holding the matching plasma item in the
        // main hand.
        receiver.moveTo(origin.add(1000, 0, 0));
        emitter.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.item.ItemStack(LegacyContent.item("plasma_emitter")));
        receiver.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.item.ItemStack(LegacyContent.item("plasma_receiver")));
        helper.assertTrue(level.addFreshEntity(emitter) && level.addFreshEntity(receiver),
                "Could not add plasma link players");

        var slicer = projectile(helper, "plasmaslicer", origin);
        // The slicer is linked to both players by UUID in persistent data before it is added.
        slicer.getPersistentData().putUUID("PlasmaEmitter", emitter.getUUID());
        slicer.getPersistentData().putUUID("PlasmaReceiver", receiver.getUUID());
        // StableDistance is 1000, CollapseTimer is 60 and tickCount is 79, all set before the tick
        // so it starts from this state.
        slicer.getPersistentData().putFloat("StableDistance", 1000.0F);
        slicer.getPersistentData().putInt("CollapseTimer", 60);
        slicer.tickCount = 79;
        addProjectile(helper, slicer);
        slicer.tick();
        // Passing requires the slicer not to be removed and the saved distance to stay finite
        // after the tick.
        helper.assertTrue(!slicer.isRemoved()
                        && Float.isFinite(slicer.getPersistentData().getFloat("StableDistance")),
                "An impossible plasma link did not exit its stabilization tick");
        slicer.discard();
        emitter.discard();
        receiver.discard();
        helper.succeed();
    }

    /**
     * Looks up the projectile type by id and creates it at the position without adding it to the
     * level, so callers can set data first. A null type fails the assertion, which throws before
     * create runs; a null from create throws a NullPointerException.
     */
    private static xol.lostinfinity.content.LegacyProjectile projectile(
            GameTestHelper helper,
            String id,
            net.minecraft.world.phys.Vec3 position) {
        var type = LegacyWorldContent.projectileType(id);
        helper.assertTrue(type != null, "Missing projectile type " + id);
        var projectile = Objects.requireNonNull(type.create(helper.getLevel()));
        projectile.setPos(position);
        return projectile;
    }

    /**
     * addFreshEntity returns false when the level refuses the entity, which fails the test with
     * the projectile's recovered id.
     */
    private static void addProjectile(
            GameTestHelper helper,
            xol.lostinfinity.content.LegacyProjectile projectile) {
        helper.assertTrue(helper.getLevel().addFreshEntity(projectile),
                "Could not add " + projectile.getRecoveredId() + " projectile");
    }

    /**
     * Same as `projectile` but for mob types: the entity is created and positioned but not yet in
     * the level.
     */
    private static xol.lostinfinity.content.LegacyMob mob(
            GameTestHelper helper,
            String id,
            net.minecraft.world.phys.Vec3 position) {
        var type = LegacyWorldContent.mobType(id);
        helper.assertTrue(type != null, "Missing mob type " + id);
        var mob = Objects.requireNonNull(type.create(helper.getLevel()));
        mob.setPos(position);
        return mob;
    }

    /**
     * Fails the test, naming the mob's recovered id, if the level refuses to add it.
     */
    private static void addMob(GameTestHelper helper, xol.lostinfinity.content.LegacyMob mob) {
        helper.assertTrue(helper.getLevel().addFreshEntity(mob),
                "Could not add " + mob.getRecoveredId() + " mob");
    }

    /**
     * Requires the mob to still be present and its position and motion to be finite on all three
     * axes; the caller's message is prefixed to the failure text.
     */
    private static void assertFiniteMob(
            GameTestHelper helper,
            xol.lostinfinity.content.LegacyMob mob,
            String message) {
        var motion = mob.getDeltaMovement();
        helper.assertTrue(!mob.isRemoved() && Double.isFinite(mob.getX()) && Double.isFinite(mob.getY())
                && Double.isFinite(mob.getZ()) && Double.isFinite(motion.x)
                && Double.isFinite(motion.y) && Double.isFinite(motion.z),
                message + " escaped the tick guard");
    }

    /**
     * Spawns a vanilla zombie as a damage target. Unlike the mod entity helpers, it ignores
     * addFreshEntity's result.
     */
    private static net.minecraft.world.entity.monster.Zombie zombie(
            net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.phys.Vec3 position) {
        var zombie = new net.minecraft.world.entity.monster.Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, level);
        zombie.moveTo(position);
        level.addFreshEntity(zombie);
        return zombie;
    }
}
