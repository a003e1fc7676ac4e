/*
 * Runs one in-world game test that checks the outcome flags returned by the LegacyEffectEvents
 * true-damage and max-health damage calls. It covers blocking effects, an immaterial mob, a
 * multi-life mob, kill credit and dimension-based classification gates. Attackers and victims are
 * mostly AI-less zombies from the zombie helper. Each scenario calls a damage method, then asserts
 * on the returned RecoveredDamageResult together with the target's live health. The main test runs
 * its own scenarios, then the two helper checks in order, discards what it spawned and calls
 * succeed; any failed assertion ends the test with its message.
 */
package xol.lostinfinity.gametest;

import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.RecoveredDamageResult;

/**
 * Registers the class under the lostinfinity namespace; with template prefixing turned off, the
 * template name is used exactly as written instead of being prefixed with the class name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class RecoveredDamageTests {
    /**
     * The class only holds static test methods, so it is never instantiated.
     */
    private RecoveredDamageTests() {
    }

    /**
     * Every scenario runs synchronously inside this one call, so the tick timeout only bounds how
     * long the framework waits for succeed.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredDamageContextBehaves(GameTestHelper helper) {
        // Origin is the bottom centre of relative block (8, 2, 8); later targets sit at 2-block
        // steps along x so their scenarios do not share an entity.
        Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 2, 8)));
        Zombie attacker = zombie(helper.getLevel(), origin);
        Zombie protectedTarget = zombie(helper.getLevel(), origin.add(2.0, 0.0, 0.0));
        // 200 ticks outlasts the 100-tick timeout, so the effect cannot expire mid-test.
        protectedTarget.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("protected"), 200));

        RecoveredDamageResult blocked = LegacyEffectEvents.dealTrueDamageResult(
                attacker,
                protectedTarget,
                5.0f,
                Set.of());
        // A blocked hit must still count as valid, and the target's real health must stay at max,
        // not just the result flag.
        helper.assertTrue(blocked.wasHitValid()
                        && blocked.hitBlockedOrDodged()
                        && !blocked.targetHealthChanged()
                        && protectedTarget.getHealth() == protectedTarget.getMaxHealth(),
                "Protected did not produce a valid-but-missed true hit");

        // With the effect removed, a 0-damage hit must count as successful even though health does
        // not move, and the reported end health must match the entity's current health.
        protectedTarget.removeEffect(LegacyWorldContent.effectHolder("protected"));
        RecoveredDamageResult successfulZero = LegacyEffectEvents.dealTrueDamageResult(
                attacker,
                protectedTarget,
                0.0f,
                Set.of());
        helper.assertTrue(successfulZero.didSuccessfulHit()
                        && !successfulZero.targetHealthChanged()
                        && successfulZero.targetEndHealth() == protectedTarget.getHealth(),
                "An ordinary zero-damage true hit lost its successful result");

        // The assertion message calls this mob EntityImmaterial; a hit on it must be reported
        // invalid and unsuccessful. create may return null, hence requireNonNull.
        LegacyMob immaterial = Objects.requireNonNull(
                LegacyWorldContent.mobType("andromeda").create(helper.getLevel()));
        // Positioned before addFreshEntity so it spawns at its offset.
        immaterial.moveTo(origin.add(4.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(immaterial);
        RecoveredDamageResult invalid = LegacyEffectEvents.dealTrueDamageResult(
                attacker,
                immaterial,
                5.0f,
                Set.of());
        helper.assertTrue(!invalid.wasHitValid()
                        && !invalid.didSuccessfulHit()
                        && !invalid.targetHealthChanged(),
                "EntityImmaterial did not produce an invalid true hit");

        Zombie ironheartTarget = zombie(helper.getLevel(), origin.add(6.0, 0.0, 0.0));
        ironheartTarget.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("ironheart"), 200));
        // Ironheart case: the result must claim a health change with end health 0.0 while the
        // entity actually stays at max health. The message calls this an intended
        // unfinalized-result quirk, so the result and entity are expected to disagree.
        RecoveredDamageResult ironheart = LegacyEffectEvents.dealMaxHealthResult(
                attacker,
                ironheartTarget,
                4,
                1.0f,
                Set.of());
        helper.assertTrue(ironheart.didSuccessfulHit()
                        && ironheart.targetHealthChanged()
                        && ironheart.targetEndHealth() == 0.0f
                        && ironheartTarget.getHealth() == ironheartTarget.getMaxHealth(),
                "Ironheart lost the legacy unfinalized result-health quirk");

        LegacyMob multiLife = Objects.requireNonNull(
                LegacyWorldContent.mobType("pickleman").create(helper.getLevel()));
        multiLife.moveTo(origin.add(8.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(multiLife);
        // Captured first so the next assertion can check that exactly one life was consumed.
        int originalRemainingLives = multiLife.getRecoveredRemainingLives();
        helper.assertTrue(originalRemainingLives > 0,
                "Pickle Man lost its recovered multiple-life contract");
        // Float.MAX_VALUE makes every hit lethal. A non-final life loss must report life lost but
        // not killed, keep the mob alive and restore full health.
        RecoveredDamageResult lostLife = LegacyEffectEvents.dealTrueDamageResult(
                attacker,
                multiLife,
                Float.MAX_VALUE,
                Set.of());
        helper.assertTrue(lostLife.didTargetLoseLife()
                        && !lostLife.wasTargetKilled()
                        && multiLife.isAlive()
                        && multiLife.getHealth() == multiLife.getMaxHealth()
                        && multiLife.getRecoveredRemainingLives() == originalRemainingLives - 1,
                "A non-final custom kill did not consume exactly one life");

        // Drains the remaining lives; the loop ends only because each lethal hit lowers the
        // counter by one, as the first hit just showed.
        while (multiLife.getRecoveredRemainingLives() > 0) {
            RecoveredDamageResult anotherLife = LegacyEffectEvents.dealTrueDamageResult(
                    attacker,
                    multiLife,
                    Float.MAX_VALUE,
                    Set.of());
            helper.assertTrue(anotherLife.didTargetLoseLife()
                            && !anotherLife.wasTargetKilled()
                            && multiLife.isAlive(),
                    "A remaining recovered life was treated as a final kill");
        }
        // With the counter at 0, this lethal hit must be the real kill. For example, with 2
        // starting lives the mob takes 3 hits: 2→1, then 1→0 in the loop, then this kill.
        RecoveredDamageResult finalLife = LegacyEffectEvents.dealTrueDamageResult(
                attacker,
                multiLife,
                Float.MAX_VALUE,
                Set.of());
        helper.assertTrue(finalLife.didTargetLoseLife()
                        && finalLife.wasTargetKilled()
                        && !multiLife.isAlive(),
                "Final-life result did not report the actual custom kill");

        // Offset 10 keeps the kill-credit entities clear of all earlier targets.
        verifyExplicitKillCredit(helper, origin.add(10.0, 0.0, 0.0));
        verifyDamageClassifications(helper);

        // The multi-life mob is already dead here; discard is still called so every spawned entity
        // is removed the same way.
        attacker.discard();
        protectedTarget.discard();
        immaterial.discard();
        ironheartTarget.discard();
        multiLife.discard();
        helper.succeed();
    }

    /**
     * A mock survival player carries an empty collection container. A kill made through a
     * projectile must leave the container without data, while a direct player kill must run the
     * collection hook once.
     */
    private static void verifyExplicitKillCredit(GameTestHelper helper, Vec3 origin) {
        Player collector = helper.makeMockPlayer(GameType.SURVIVAL);
        collector.moveTo(origin);
        var container = new ItemStack(
                LegacyContent.item("container_of_collection_empty"));
        // Assertions inspect this same stack instance rather than re-reading the slot.
        collector.getInventory().setItem(0, container);

        LegacyProjectile projectile = Objects.requireNonNull(
                LegacyWorldContent.projectileType("recursor")
                        .create(helper.getLevel()));
        // No owner is assigned here; the result's attacker must still be the projectile itself.
        projectile.setPos(origin.add(1.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(projectile);
        Zombie projectileVictim = zombie(
                helper.getLevel(),
                origin.add(2.0, 0.0, 0.0));
        RecoveredDamageResult projectileKill = LegacyEffectEvents.dealTrueDamageResult(
                projectile,
                projectileVictim,
                Float.MAX_VALUE,
                Set.of("Darkborn"));
        // Attacker identity is compared by reference. An absent stack entry shows the collection
        // hook did not fire for this kill.
        helper.assertTrue(projectileKill.attacker() == projectile
                        && projectileKill.wasTargetKilled()
                        && !LegacyItemStackData.has(container),
                "Projectile true damage was incorrectly credited to its owner");

        Zombie playerVictim = zombie(helper.getLevel(), origin.add(3.0, 0.0, 0.0));
        RecoveredDamageResult playerKill = LegacyEffectEvents.dealTrueDamageResult(
                collector,
                playerVictim,
                Float.MAX_VALUE,
                Set.of());
        // Starting from an empty container, one direct kill must leave charge at exactly 1.
        helper.assertTrue(playerKill.wasTargetKilled()
                        && LegacyItemStackData.has(container)
                        && LegacyItemStackData.get(container).getInt("charge") == 1,
                "Direct player true kill did not run the exact collection hook");

        projectile.discard();
        projectileVictim.discard();
        playerVictim.discard();
        collector.discard();
    }

    /**
     * Looks up the lostinfinity shadowsea dimension on the running server. There, unclassified
     * true damage must be blocked, while Aquatic-classified damage passes; the same rule applies
     * to max-health damage.
     */
    private static void verifyDamageClassifications(GameTestHelper helper) {
        ResourceKey<Level> shadowSeaKey = ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("lostinfinity", "shadowsea"));
        // Fails with a readable message if the server has no such dimension loaded.
        ServerLevel shadowSea = Objects.requireNonNull(
                helper.getLevel().getServer().getLevel(shadowSeaKey),
                "Shadow Sea dimension missing during damage test");
        // Fixed absolute coordinates are used because these zombies live outside the test
        // structure; they stand 2 blocks apart.
        Zombie aquaticAttacker = zombie(shadowSea, new Vec3(0.5, 80.0, 0.5));
        Zombie aquaticTarget = zombie(shadowSea, new Vec3(2.5, 80.0, 0.5));
        RecoveredDamageResult restricted = LegacyEffectEvents.dealTrueDamageResult(
                aquaticAttacker,
                aquaticTarget,
                5.0f,
                Set.of());
        helper.assertTrue(restricted.hitBlockedOrDodged()
                        && aquaticTarget.getHealth() == aquaticTarget.getMaxHealth(),
                "Unclassified true damage bypassed Shadow Sea restriction");
        RecoveredDamageResult aquatic = LegacyEffectEvents.dealTrueDamageResult(
                aquaticAttacker,
                aquaticTarget,
                5.0f,
                Set.of("Aquatic"));
        // A vanilla zombie has 20 max health, so a 5-point hit must leave 20 − 5 = 15; the 0.01
        // tolerance absorbs float error.
        helper.assertTrue(aquatic.didSuccessfulHit()
                        && aquatic.targetHealthChanged()
                        && Math.abs(aquaticTarget.getHealth() - 15.0f) < 0.01f,
                "Aquatic true damage did not pass Shadow Sea restriction");

        // Refilled because the Aquatic hit left the target at 15, and the next assertion compares
        // health against max.
        aquaticTarget.setHealth(aquaticTarget.getMaxHealth());
        RecoveredDamageResult maxRestricted = LegacyEffectEvents.dealMaxHealthResult(
                aquaticAttacker,
                aquaticTarget,
                4,
                1.0f,
                Set.of());
        // Even when blocked, the result keeps the Ironheart-style quirk: a health change reported
        // with end health 0.0, while real health stays at max.
        helper.assertTrue(maxRestricted.hitBlockedOrDodged()
                        && maxRestricted.targetHealthChanged()
                        && maxRestricted.targetEndHealth() == 0.0f
                        && aquaticTarget.getHealth() == aquaticTarget.getMaxHealth(),
                "Restricted max damage lost its legacy unfinalized result quirk");
        RecoveredDamageResult maxAquatic = LegacyEffectEvents.dealMaxHealthResult(
                aquaticAttacker,
                aquaticTarget,
                4,
                1.0f,
                Set.of("Aquatic"));
        helper.assertTrue(maxAquatic.didSuccessfulHit()
                        && maxAquatic.targetHealthChanged(),
                "Aquatic max damage did not pass the attacker's biome gate");

        // This target stands in the test level at relative (24, 2, 8), while the attacker is still
        // in the Shadow Sea.
        Zombie darkbornTarget = zombie(
                helper.getLevel(),
                Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(24, 2, 8))));
        darkbornTarget.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("otherworldly"), 200));
        // Both hits run before the single assertion: the unclassified one must be blocked by
        // Otherworldly, and the Darkborn one must land and change health.
        RecoveredDamageResult otherworldlyBlocked = LegacyEffectEvents.dealTrueDamageResult(
                aquaticAttacker,
                darkbornTarget,
                5.0f,
                Set.of());
        RecoveredDamageResult darkborn = LegacyEffectEvents.dealTrueDamageResult(
                aquaticAttacker,
                darkbornTarget,
                5.0f,
                Set.of("Darkborn"));
        helper.assertTrue(otherworldlyBlocked.hitBlockedOrDodged()
                        && darkborn.didSuccessfulHit()
                        && darkborn.targetHealthChanged(),
                "Darkborn classification did not pierce Otherworldly");

        aquaticAttacker.discard();
        aquaticTarget.discard();
        darkbornTarget.discard();
    }

    /**
     * Spawns an AI-less zombie facing yaw and pitch 0, so it neither moves nor attacks during the
     * test. create may return null, hence requireNonNull.
     */
    private static Zombie zombie(ServerLevel level, Vec3 position) {
        Zombie zombie = Objects.requireNonNull(EntityType.ZOMBIE.create(level));
        zombie.setNoAi(true);
        zombie.moveTo(position.x, position.y, position.z, 0.0f, 0.0f);
        level.addFreshEntity(zombie);
        return zombie;
    }
}
