/*
 * Runs one NeoForge game test that spawns fixture entities in a structure template and checks the
 * damage-gating, reflection, knockback, owner-protection and damage-routing answers that
 * LegacyEntityDamageContracts gives for them. The test method first checks three ledger counts and
 * spawns two mock players. It then calls six verify helpers in a fixed order; they share those
 * players and a single cleanup list, and every entity they spawn or copy goes onto that list.
 * Water-dependent checks come last, in a callback that runs two ticks after the water is placed;
 * that callback discards the listed entities and passes the test.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyAuraOfAllegianceEntity;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEntityDamageContracts;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.RecoveredDamageResult;

/**
 * Registers the static test methods under the lostinfinity namespace. Because of
 * PrefixGameTestTemplate(false), the template name is used as written rather than being prefixed
 * with the class name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class EntityDamageContractTests {
    /**
     * Only holds static test methods, so it is never instantiated.
     */
    private EntityDamageContractTests() {}

    /**
     * Runs on the contest/holodeckpiece structure and fails if it has not succeeded within 100
     * ticks. Success is signalled only inside the delayed water callback, so that callback must
     * stay within the timeout.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void entityDamageContractsMatchOriginal(GameTestHelper helper) {
        // Collects every fixture so the final callback can discard them all together. The verify
        // helpers also read its size to spread spawn positions.
        List<Entity> cleanup = new ArrayList<>();
        // The fourteen conditional checks in this class cover fourteen distinct mob ids: three
        // owned mounts, eight state-dependent mobs, Cthulhu, the Deviant Guardian and Kalikos. The
        // knockback loop uses exactly three ids, matching the second count.
        helper.assertTrue(
                LegacyEntityDamageContracts.recoveredConditionalDefinitionCount() == 14
                        && LegacyEntityDamageContracts.recoveredKnockbackImmunityDefinitionCount() == 3
                        && LegacyEntityDamageContracts.recoveredMultipleLivesMountDefinitionCount() == 4,
                "Recovered entity contract ledgers do not match the legacy implementer counts");
        // The owner and the stranger are reused by every helper below. The owner is moved, mounted
        // and has its inventory changed along the way, so the order of the calls matters.
        Player owner = player(helper, new BlockPos(4, 2, 4), cleanup);
        Player stranger = player(helper, new BlockPos(7, 2, 4), cleanup);

        verifyOwnerConditions(helper, owner, stranger, cleanup);
        verifyStateConditions(helper, owner, cleanup);
        verifyCthulhuCondition(helper, owner, cleanup);
        verifyZenonAndKnockback(helper, owner, cleanup);
        verifyAuraAndEssence(helper, owner, cleanup);
        verifyRelayAndMountRouting(helper, owner, cleanup);

        // These three fixtures are spawned dry first, so the dry results can be checked before
        // fillWater changes their surroundings.
        LegacyMob guardian = mob(helper, "deviantguardian", new BlockPos(11, 2, 16), cleanup);
        Player wetAttacker = player(helper, new BlockPos(14, 2, 16), cleanup);
        LegacyMob kalikos = mob(helper, "kalikos", new BlockPos(18, 2, 16), cleanup);
        // In the dry case the guardian refuses the stranger while Kalikos accepts the stranger.
        helper.assertTrue(
                !LegacyEntityDamageContracts.canBeDamaged(guardian, stranger)
                        && LegacyEntityDamageContracts.canBeDamaged(kalikos, stranger),
                "Dry Deviant Guardian/Kalikos predicates were inverted");
        // Water goes in around each fixture's block column. The stranger's column is left dry, so
        // the stranger remains a dry attacker for the comparison below.
        fillWater(helper.getLevel(), guardian.blockPosition());
        fillWater(helper.getLevel(), wetAttacker.blockPosition());
        fillWater(helper.getLevel(), kalikos.blockPosition());
        // The two-tick wait lets the placed water settle. Each entity is then ticked by hand so
        // that it re-checks the fluid around it, because isInWater reports the state recorded by
        // the entity's tick.
        helper.runAfterDelay(2L, () -> {
            guardian.tick();
            wetAttacker.tick();
            kalikos.tick();
            // If a fixture is not in water, the message reports its position, block, fluid and
            // water height, so a misplaced fixture can be told apart from a wrong predicate.
            helper.assertTrue(guardian.isInWater() && wetAttacker.isInWater() && kalikos.isInWater(),
                    "Water predicate fixtures did not enter water [guardian=" + guardian.position()
                            + ", guardianBlock=" + helper.getLevel().getBlockState(guardian.blockPosition())
                            + ", guardianFluid=" + helper.getLevel().getFluidState(guardian.blockPosition())
                            + ", guardianWaterHeight=" + guardian.getFluidHeight(net.minecraft.tags.FluidTags.WATER)
                            + ", attacker=" + wetAttacker.position()
                            + ", attackerBlock=" + helper.getLevel().getBlockState(wetAttacker.blockPosition())
                            + ", attackerFluid=" + helper.getLevel().getFluidState(wetAttacker.blockPosition())
                            + ", attackerWaterHeight=" + wetAttacker.getFluidHeight(net.minecraft.tags.FluidTags.WATER)
                            + ", kalikos=" + kalikos.position()
                            + ", kalikosBlock=" + helper.getLevel().getBlockState(kalikos.blockPosition())
                            + ", kalikosFluid=" + helper.getLevel().getFluidState(kalikos.blockPosition())
                            + ", kalikosWaterHeight=" + kalikos.getFluidHeight(net.minecraft.tags.FluidTags.WATER) + "]");
            // The wet guardian accepts the wet attacker but still refuses the dry stranger, so the
            // attacker's own wetness decides the result. Kalikos now refuses the wet attacker,
            // which is the reverse of its dry answer.
            helper.assertTrue(
                    LegacyEntityDamageContracts.canBeDamaged(guardian, wetAttacker)
                            && !LegacyEntityDamageContracts.canBeDamaged(guardian, stranger)
                            && !LegacyEntityDamageContracts.canBeDamaged(kalikos, wetAttacker),
                    "Water-dependent conditional damage contracts diverged");
            // Discarding happens before succeed, so no fixture outlives a passing run.
            cleanup.forEach(Entity::discard);
            helper.succeed();
        });
    }

    /**
     * Each mount is given the owner as its owner. It must refuse damage from that owner and accept
     * damage from the stranger.
     */
    private static void verifyOwnerConditions(
            GameTestHelper helper, Player owner, Player stranger, List<Entity> cleanup) {
        for (String id : List.of("x_screacher", "bomb_drone", "galaxy_dragon")) {
            // The z coordinate cycles with the list size. With the two players already listed, the
            // three mounts get z of 7+2%3=9, then 7, then 8.
            LegacyMob mount = mob(helper, id, new BlockPos(4, 2, 7 + cleanup.size() % 3), cleanup);
            mount.setRecoveredOwner(owner);
            helper.assertTrue(
                    !LegacyEntityDamageContracts.canBeDamaged(mount, owner)
                            && LegacyEntityDamageContracts.canBeDamaged(mount, stranger),
                    id + " did not preserve attacker != owner");
        }
    }

    /**
     * Walks each state-dependent mob through both sides of its condition, toggling the state with
     * the mob's setter between the two checks. It ends by confirming that the pig's mutation level
     * survives a save and load round trip.
     */
    private static void verifyStateConditions(GameTestHelper helper, Player attacker, List<Entity> cleanup) {
        LegacyMob statue = mob(helper, "celestial_statue", new BlockPos(2, 2, 10), cleanup);
        helper.assertTrue(!LegacyEntityDamageContracts.canBeDamaged(statue, attacker),
                "Celestial Statue was not unconditionally immune");

        LegacyMob grubber = mob(helper, "grubber", new BlockPos(5, 2, 10), cleanup);
        helper.assertTrue(!LegacyEntityDamageContracts.canBeDamaged(grubber, attacker),
                "Sleeping Grubber accepted custom damage");
        grubber.setGrubberAwake(true);
        helper.assertTrue(LegacyEntityDamageContracts.canBeDamaged(grubber, attacker),
                "Awake Grubber rejected custom damage");

        LegacyMob leer = mob(helper, "leer", new BlockPos(7, 2, 10), cleanup);
        helper.assertTrue(!LegacyEntityDamageContracts.canBeDamaged(leer, attacker),
                "Hidden Leer accepted custom damage");
        leer.setLeerRevealed(true);
        helper.assertTrue(LegacyEntityDamageContracts.canBeDamaged(leer, attacker),
                "Revealed Leer rejected custom damage");

        LegacyMob rockworm = mob(helper, "rockworm", new BlockPos(9, 2, 10), cleanup);
        rockworm.setRockwormAwake(true);
        helper.assertTrue(LegacyEntityDamageContracts.canBeDamaged(rockworm, attacker),
                "Awake Rockworm rejected custom damage");

        LegacyMob squid = mob(helper, "deviantsquid", new BlockPos(12, 2, 10), cleanup);
        helper.assertTrue(!LegacyEntityDamageContracts.canBeDamaged(squid, attacker),
                "Unfed Deviant Squid accepted custom damage");
        // Setting the eat timer to 100 is treated as fed; any positive eat timer counts.
        squid.setDeviantSquidEatTimer(100);
        helper.assertTrue(LegacyEntityDamageContracts.canBeDamaged(squid, attacker),
                "Fed Deviant Squid rejected custom damage");

        // The Screamer reverses the usual pattern: it is damageable by default and becomes immune
        // once its portal is active.
        LegacyMob screamer = mob(helper, "screamer", new BlockPos(16, 2, 10), cleanup);
        helper.assertTrue(LegacyEntityDamageContracts.canBeDamaged(screamer, attacker),
                "Portal-less Screamer rejected custom damage");
        screamer.setScreamerPortalActive(true);
        helper.assertTrue(!LegacyEntityDamageContracts.canBeDamaged(screamer, attacker),
                "Escaping Screamer accepted custom damage");

        // With mutation 2, Plague amplifier 1 is refused and amplifier 2 is accepted. The effect
        // is removed before being re-added, so only the higher amplifier is present for the second
        // check.
        LegacyMob pig = mob(helper, "deviantpig", new BlockPos(20, 2, 10), cleanup);
        pig.setRecoveredMutation(2);
        attacker.addEffect(new MobEffectInstance(
                LegacyWorldContent.effectHolder("plague"), 200, 1));
        helper.assertTrue(!LegacyEntityDamageContracts.canBeDamaged(pig, attacker),
                "Deviant Pig accepted insufficient Plague");
        attacker.removeEffect(LegacyWorldContent.effectHolder("plague"));
        attacker.addEffect(new MobEffectInstance(
                LegacyWorldContent.effectHolder("plague"), 200, 2));
        helper.assertTrue(LegacyEntityDamageContracts.canBeDamaged(pig, attacker),
                "Deviant Pig rejected equal-amplifier Plague");

        LegacyMob witherSkeleton = mob(helper, "deviantwitherskeleton", new BlockPos(23, 2, 10), cleanup);
        // A horizontal offset of 2.99 blocks passes and exactly 3.0 fails, which pins the range to
        // strictly less than three. The attacker is left standing beside the skeleton afterwards.
        attacker.moveTo(witherSkeleton.position().add(2.99, 0.0, 0.0));
        helper.assertTrue(LegacyEntityDamageContracts.canBeDamaged(witherSkeleton, attacker),
                "Nearby player could not damage Deviant Wither Skeleton");
        attacker.moveTo(witherSkeleton.position().add(3.0, 0.0, 0.0));
        helper.assertTrue(!LegacyEntityDamageContracts.canBeDamaged(witherSkeleton, attacker),
                "Deviant Wither Skeleton lost its strict three-block limit");

        // Only the entity's additional save data is written and read back. The copy is never added
        // to the level; it is listed so it still gets discarded.
        CompoundTag saved = new CompoundTag();
        pig.addAdditionalSaveData(saved);
        LegacyMob pigCopy = Objects.requireNonNull(LegacyWorldContent.mobType("deviantpig").create(helper.getLevel()));
        pigCopy.readAdditionalSaveData(saved);
        cleanup.add(pigCopy);
        helper.assertTrue(pigCopy.getRecoveredMutation() == 2,
                "Conditional entity mutation state did not persist");
    }

    /**
     * Distances are measured from the outer edge of Cthulhu's bounding box, at the box's vertical
     * and depth centre.
     */
    private static void verifyCthulhuCondition(GameTestHelper helper, Player owner, List<Entity> cleanup) {
        LegacyMob cthulhu = mob(helper, "cthulhu", new BlockPos(8, 2, 22), cleanup);
        AABB bounds = cthulhu.getBoundingBox();
        Zombie near = Objects.requireNonNull(EntityType.ZOMBIE.create(helper.getLevel()));
        Zombie boundary = Objects.requireNonNull(EntityType.ZOMBIE.create(helper.getLevel()));
        // A gap of 63.999 squares to about 4095.87, which is below 4096 and so allowed. The
        // boundary zombie's gap of 64.0 squares to exactly 4096 and is refused, so the comparison
        // is strict.
        near.moveTo(bounds.maxX + 63.999, (bounds.minY + bounds.maxY) / 2.0,
                (bounds.minZ + bounds.maxZ) / 2.0, 0.0F, 0.0F);
        boundary.moveTo(bounds.maxX + 64.0, (bounds.minY + bounds.maxY) / 2.0,
                (bounds.minZ + bounds.maxZ) / 2.0, 0.0F, 0.0F);
        cleanup.add(near);
        cleanup.add(boundary);
        helper.assertTrue(LegacyEntityDamageContracts.canBeDamaged(cthulhu, near)
                        && !LegacyEntityDamageContracts.canBeDamaged(cthulhu, boundary),
                "Cthulhu lost its strict 4096 squared AABB range gate");
        // With the barrier active, even the in-range zombie is refused. The barrier is turned off
        // again before the projectile checks.
        cthulhu.setCthulhuBarrierActive(true);
        helper.assertTrue(!LegacyEntityDamageContracts.canBeDamaged(cthulhu, near),
                "Cthulhu barrier did not override its range gate");
        cthulhu.setCthulhuBarrierActive(false);
        // The thrower stands at Cthulhu while the recursor sits at the out-of-range boundary spot.
        // The check can only pass if the thrower's position is used instead of the projectile's.
        owner.moveTo(cthulhu.position());
        LegacyProjectile projectile = Objects.requireNonNull(
                LegacyWorldContent.projectileType("recursor").create(helper.getLevel()));
        projectile.setThrower(owner);
        projectile.setPos(boundary.position());
        helper.assertTrue(helper.getLevel().addFreshEntity(projectile),
                "Unable to add Cthulhu throwable fixture");
        cleanup.add(projectile);
        helper.assertTrue(LegacyEntityDamageContracts.canBeDamaged(cthulhu, projectile),
                "Cthulhu range did not use a throwable's living thrower");

        // The wand attack has the same thrower and the same position, yet it must be refused. For
        // this projectile type the projectile's own out-of-range position decides.
        LegacyProjectile nonThrowable = Objects.requireNonNull(
                LegacyWorldContent.projectileType("wandattack").create(helper.getLevel()));
        nonThrowable.setThrower(owner);
        nonThrowable.setPos(boundary.position());
        helper.assertTrue(helper.getLevel().addFreshEntity(nonThrowable),
                "Unable to add Cthulhu non-throwable fixture");
        cleanup.add(nonThrowable);
        helper.assertTrue(!LegacyEntityDamageContracts.canBeDamaged(cthulhu, nonThrowable),
                "Cthulhu incorrectly used the owner of a non-throwable effect");
    }

    /**
     * Checks Zenon's damage reflection, full knockback immunity for three mobs, and that a
     * segment's knockback flag persists through save data.
     */
    private static void verifyZenonAndKnockback(
            GameTestHelper helper, Player attacker, List<Entity> cleanup) {
        LegacyMob zenon = mob(helper, "zenon", new BlockPos(2, 2, 25), cleanup);
        zenon.setZenonReflecting(true);
        // While reflecting, a 37.5 hit leaves 0 remaining damage and sends 37.5 × 0.1 = 3.75 back
        // to the attacker. A float tolerance is used for the reflected amount.
        var reflection = LegacyEntityDamageContracts.entityReaction(zenon, attacker, 37.5F);
        helper.assertTrue(
                reflection.remainingDamage() == 0.0F
                        && reflection.reflectedTarget() == attacker
                        && Math.abs(reflection.reflectedDamage() - 3.75F) < 0.0001F,
                "Zenon did not reflect exactly ten percent");
        zenon.setZenonReflecting(false);
        helper.assertTrue(
                LegacyEntityDamageContracts.entityReaction(zenon, attacker, 37.5F).remainingDamage() == 37.5F,
                "Inactive Zenon reflection changed incoming damage");

        // Immunity means a resistance of exactly 1.0 and a knockback scale of 0.0. With twenty
        // entities listed by then, the x positions work out to 5, 6 and 7.
        for (String id : List.of("leviathan", "sea_serpent", "andromeda")) {
            LegacyMob immune = mob(helper, id, new BlockPos(5 + cleanup.size() % 5, 2, 25), cleanup);
            RecoveredDamageResult result = new RecoveredDamageResult(attacker, immune);
            helper.assertTrue(
                    LegacyEntityDamageContracts.getKnockbackResistance(immune, result) == 1.0F
                            && LegacyEntityDamageContracts.getKnockbackScale(immune, result) == 0.0F,
                    id + " lost complete custom-damage knockback immunity");
        }
        // The flag is set on one entity and checked only on a freshly created copy that read the
        // saved tag. This proves the flag travels through save data and is not just present on the
        // default type.
        LegacyMob segmentShell = mob(helper, "player_limb", new BlockPos(10, 2, 25), cleanup);
        segmentShell.setRecoveredPartKnockbackImmune(true);
        CompoundTag segmentState = new CompoundTag();
        segmentShell.addAdditionalSaveData(segmentState);
        LegacyMob segmentCopy = Objects.requireNonNull(
                LegacyWorldContent.mobType("player_limb").create(helper.getLevel()));
        segmentCopy.readAdditionalSaveData(segmentState);
        cleanup.add(segmentCopy);
        helper.assertTrue(
                LegacyEntityDamageContracts.getKnockbackResistance(
                        segmentCopy, new RecoveredDamageResult(attacker, segmentCopy)) == 1.0F
                        && segmentCopy.isRecoveredPartKnockbackImmune(),
                "Internal Andromeda segment knockback state did not persist");
    }

    /**
     * First tests that the aura's lives and owner are left out of save data. Then it tests that
     * the aura spends lives to cancel hits on its owner, and finally the Essence Possessor's bind
     * window, both unbound and bound.
     */
    private static void verifyAuraAndEssence(
            GameTestHelper helper, Player owner, List<Entity> cleanup) {
        LegacyMob createdAura = mob(helper, "aura_of_allegiance", new BlockPos(14, 2, 25), cleanup);
        helper.assertTrue(createdAura instanceof LegacyAuraOfAllegianceEntity,
                "Aura registry type did not use its recovered minion class");
        LegacyAuraOfAllegianceEntity aura = (LegacyAuraOfAllegianceEntity) createdAura;
        ItemStack auraStack = new ItemStack(LegacyContent.item("aura_of_allegiance"));
        // The aura item is placed in the selected hotbar slot 0 before the aura is told to track
        // the main hand, slot 0 and that stack, so the tracked item is actually held.
        owner.getInventory().selected = 0;
        owner.getInventory().setItem(0, auraStack);
        aura.setAuraOwner(owner);
        aura.setTrackedHand(InteractionHand.MAIN_HAND);
        aura.setLastSeenSlot(0);
        aura.setTrackedItemStack(auraStack);
        // Lives are set to 2 on the live aura. The loaded copy must read back only 1 because the
        // save data carries neither an AuraLives key nor an owner UUID.
        aura.setLives(2);
        CompoundTag auraState = new CompoundTag();
        aura.addAdditionalSaveData(auraState);
        LegacyMob createdAuraCopy = Objects.requireNonNull(
                LegacyWorldContent.mobType("aura_of_allegiance")
                        .create(helper.getLevel()));
        LegacyAuraOfAllegianceEntity auraCopy =
                (LegacyAuraOfAllegianceEntity) createdAuraCopy;
        auraCopy.readAdditionalSaveData(auraState);
        cleanup.add(auraCopy);
        helper.assertTrue(auraCopy.getLives() == 1
                        && auraCopy.getRecoveredOwnerId().isEmpty()
                        && !auraState.contains("AuraLives")
                        && !auraState.hasUUID("LostInfinityOwner"),
                "Aura incorrectly persisted its transient lives/owner state");
        // The owner is both attacker and target. Each call returns 1 and costs one life: the first
        // marks the hit as blocked or dodged and drops lives from 2 to 1, and the second spends
        // the last life and leaves the aura removed.
        RecoveredDamageResult first = new RecoveredDamageResult(owner, owner);
        helper.assertTrue(LegacyEntityDamageContracts.applyOwnerReactiveTrueDamage(
                        owner, owner, first) == 1
                        && first.hitBlockedOrDodged()
                        && aura.getLives() == 1,
                "Aura of Allegiance did not cancel a hit for one life");
        RecoveredDamageResult second = new RecoveredDamageResult(owner, owner);
        helper.assertTrue(LegacyEntityDamageContracts.applyOwnerReactiveTrueDamage(
                        owner, owner, second) == 1
                        && aura.isRemoved(),
                "Aura of Allegiance did not discard itself at zero lives");

        // A possessor without any binding data must neither block nor throw.
        LegacyMob boundAttacker = mob(helper, "rockpest", new BlockPos(17, 2, 25), cleanup);
        // Replacing slot 0 also removes the aura's tracked item from the owner's hand. The
        // possessor item has no binding tag at all.
        ItemStack untaggedPossessor = new ItemStack(LegacyContent.item("essence_possessor"));
        owner.getInventory().setItem(0, untaggedPossessor);
        // A runtime exception from the check is caught and reported through the separate assertion
        // below rather than ending the test directly.
        boolean untaggedThrew = false;
        try {
            helper.assertTrue(!LegacyEntityDamageContracts.isBlockedByEssencePossessor(
                            owner, boundAttacker, 9_000_000L),
                    "An untouched Essence Possessor incorrectly blocked a hit");
        } catch (RuntimeException unexpected) {
            untaggedThrew = true;
        }
        helper.assertTrue(!untaggedThrew,
                "An untouched Essence Possessor crashed the incoming-damage path");
        // Binds the rockpest by storing its entity id under id1 and the bind time under time1 in
        // the stack's tag.
        ItemStack possessor = new ItemStack(LegacyContent.item("essence_possessor"));
        CompoundTag bindings = LegacyItemStackData.getOrCreate(possessor);
        long boundAt = 9_000_000L;
        bindings.putInt("id1", boundAttacker.getId());
        bindings.putLong("time1", boundAt);
        owner.getInventory().setItem(0, possessor);
        // An elapsed 29,999 still blocks and 30,000 does not, so the window is strictly under
        // 30,000 units. The assertion message calls this a 30-second bind.
        helper.assertTrue(
                LegacyEntityDamageContracts.isBlockedByEssencePossessor(
                        owner, boundAttacker, boundAt + 29_999L)
                        && !LegacyEntityDamageContracts.isBlockedByEssencePossessor(
                        owner, boundAttacker, boundAt + 30_000L),
                "Essence Possessor did not preserve its strict 30-second bind");
    }

    /**
     * Checks that true damage on a relay part is routed to its controller, that the relay link is
     * left out of save data, and that damage on a mounted player is routed to the mount.
     */
    private static void verifyRelayAndMountRouting(
            GameTestHelper helper, Player rider, List<Entity> cleanup) {
        LegacyMob controller = mob(helper, "cthulhu", new BlockPos(20, 2, 25), cleanup);
        LegacyMob part = mob(helper, "cthulhu_turret", new BlockPos(21, 2, 25), cleanup);
        // After the link is set, routing damage aimed at the turret part must return the Cthulhu
        // controller.
        part.setRecoveredMultipleLivesRelay(controller);
        RecoveredDamageResult relayResult = new RecoveredDamageResult(rider, part);
        helper.assertTrue(LegacyEntityDamageContracts.routeTrueDamageTarget(part, relayResult) == controller,
                "Multiple-life relay did not preserve the original result target while routing local damage");
        CompoundTag relayState = new CompoundTag();
        part.addAdditionalSaveData(relayState);
        LegacyMob partCopy = Objects.requireNonNull(LegacyWorldContent.mobType("cthulhu_turret").create(helper.getLevel()));
        partCopy.readAdditionalSaveData(relayState);
        cleanup.add(partCopy);
        // The saved tag must hold neither relay key, and the reloaded copy must have no relay flag
        // and a null relay, so links exist only at runtime.
        helper.assertTrue(!relayState.contains("LostInfinityRelay")
                        && !relayState.contains("LostInfinityMultipleLivesRelay")
                        && !partCopy.isRecoveredMultipleLivesRelay()
                        && partCopy.getRecoveredRelay() == null,
                "Multiple-life relay lost its source-empty NBT contract");

        LegacyMob mount = mob(helper, "jet_mount", new BlockPos(24, 2, 25), cleanup);
        // The rider is dismounted first so that any earlier vehicle cannot interfere. The true
        // argument forces the mount, and the rider is dismounted again at the end so no mount
        // remains.
        rider.stopRiding();
        helper.assertTrue(rider.startRiding(mount, true),
                "Unable to create mounted-player routing fixture");
        RecoveredDamageResult mountResult = new RecoveredDamageResult(controller, rider);
        // The result targets the rider, yet routing returns the jet mount under them.
        helper.assertTrue(LegacyEntityDamageContracts.routeTrueDamageTarget(rider, mountResult) == mount,
                "Mount routing did not preserve the rider as the result target");
        rider.stopRiding();
    }

    /**
     * Creates the mob by registry id, disables its AI so it stays where placed, and puts it at the
     * bottom centre of the template-relative block. It fails the test if creation or adding to the
     * level fails, and lists the mob only after it has been added.
     */
    private static LegacyMob mob(
            GameTestHelper helper, String id, BlockPos relativePosition, List<Entity> cleanup) {
        LegacyMob mob = Objects.requireNonNull(
                LegacyWorldContent.mobType(id).create(helper.getLevel()),
                "Unable to create " + id);
        mob.setNoAi(true);
        Vec3 position = Vec3.atBottomCenterOf(helper.absolutePos(relativePosition));
        mob.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        helper.assertTrue(helper.getLevel().addFreshEntity(mob), "Unable to add " + id);
        cleanup.add(mob);
        return mob;
    }

    /**
     * Spawns a survival-mode mock player at the bottom centre of the template-relative block and
     * lists it for discarding.
     */
    private static Player player(GameTestHelper helper, BlockPos relativePosition, List<Entity> cleanup) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(Vec3.atBottomCenterOf(helper.absolutePos(relativePosition)));
        helper.assertTrue(helper.getLevel().addFreshEntity(player), "Unable to add mock player");
        cleanup.add(player);
        return player;
    }

    /**
     * Covers the entity's feet block and the block above it. The surrounding ring also turns water
     * around the column, so the centre blocks stay full sources.
     */
    private static void fillWater(ServerLevel level, BlockPos center) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // Fills a 3x3 area, two blocks high, with water source blocks.
                level.setBlockAndUpdate(center.offset(x, 0, z), Blocks.WATER.defaultBlockState());
                level.setBlockAndUpdate(center.offset(x, 1, z), Blocks.WATER.defaultBlockState());
            }
        }
    }
}
