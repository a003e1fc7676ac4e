package xol.lostinfinity.gametest;
import java.util.List;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyProjectile;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {

    /**
     * Verifies the returning weapons as one lifecycle.
     * <ul>
     *   <li>Internal damage bypasses Ironheart.</li>
     *   <li>Razor and Infinity Trident MKII are tracked while in flight, kill an Ironheart target,
     *       and return to the exact stack they were thrown from.</li>
     *   <li>The trident's returning state, gained essence and hit set survive an NBT round trip,
     *       and the reloaded projectile does not damage the same entity again.</li>
     *   <li>A charged MKII begins a target chain, consumes its stored essence, keeps its chain queue
     *       through NBT and chains through every nearby target.</li>
     *   <li>Ionic Chakram splits into eight mini chakrams with one master whose state survives NBT,
     *       and the master restores the inventory item.</li>
     *   <li>A returning weapon whose owner disconnected waits in place instead of being lost.</li>
     * </ul>
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredReturningWeaponsBehave(GameTestHelper helper) {
        // Leftover entities would be counted by the mini-chakram search further down, so the lane
        // must start empty.
        helper.killAllEntities();
        clearReturningTestLane(helper);

        Player razorUser = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToReturningTestLane(helper, razorUser);
        Zombie bridgeTarget = spawnReturningTarget(helper, razorUser.position().add(12, 0, 0), true);
        // The damage equals the target's max health, so the target is dead afterwards only if the
        // hit was applied in full.
        boolean internalBridgeWorks = LegacyEffectEvents.hurtInternally(
                bridgeTarget,
                bridgeTarget.damageSources().magic(),
                bridgeTarget.getMaxHealth()
        );
        helper.assertTrue(internalBridgeWorks && !bridgeTarget.isAlive(),
                "Recovered internal damage did not bypass Ironheart");
        // Removed so it cannot become a hit candidate for the razor thrown next.
        bridgeTarget.discard();

        ItemStack razor = new ItemStack(LegacyContent.item("razor_of_infinity"));
        LegacyProjectile recursor = fireReturningWeapon(helper, razorUser, razor, "recursor");
        // Firing marks the stack as empty and tags it with the projectile's flight id.
        helper.assertTrue(
                LegacyItemStackData.getOrCreate(razor).getInt("empty_data") == 1
                        && LegacyItemStackData.getOrCreate(razor).hasUUID("returning_flight")
                        && LegacyItemStackData.getOrCreate(razor).getUUID("returning_flight")
                                .equals(recursor.getFlightId()),
                "Razor did not enter its uniquely tracked in-flight state"
        );
        // The thrown stack moves to slot 9 and an identical fresh razor takes slot 0. The return
        // must therefore find its stack by flight id and not by the first matching item; the
        // untouched razor must stay at empty_data 0.
        moveToInventorySlot(razorUser, razor, 9);
        ItemStack untouchedRazor = new ItemStack(LegacyContent.item("razor_of_infinity"));
        razorUser.getInventory().setItem(0, untouchedRazor);
        Zombie razorTarget = spawnReturningTarget(helper, razorUser.position().add(6, 0, 0), true);
        driveProjectileInto(recursor, razorTarget);

        // Tick only the test-owned projectile rather than the whole level.
        recursor.tick();
        // This state is saved only to be printed in the failure message.
        CompoundTag razorCollisionState = new CompoundTag();
        recursor.saveWithoutId(razorCollisionState);
        helper.assertTrue(!razorTarget.isAlive(),
                "Razor did not deal max-health internal damage through Ironheart (health="
                        + razorTarget.getHealth()
                        + ", returning=" + recursor.isReturning()
                        + ", projectile=" + recursor.position()
                        + ", projectileBounds=" + recursor.getBoundingBox()
                        + ", target=" + razorTarget.position()
                        + ", targetUuid=" + razorTarget.getUUID()
                        + ", targetBounds=" + razorTarget.getBoundingBox()
                        + ", state=" + razorCollisionState + ")");

        catchReturningProjectile(recursor, razorUser);
        helper.assertTrue(
                LegacyItemStackData.getOrCreate(razor).getInt("empty_data") == 0
                        && !LegacyItemStackData.getOrCreate(razor).contains("returning_flight")
                        && LegacyItemStackData.getOrCreate(untouchedRazor).getInt("empty_data") == 0
                        && recursor.isRemoved(),
                "Razor did not return to its exact tracked inventory stack"
        );
        razorTarget.discard();
        razorUser.discard();

        Player mk2User = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToReturningTestLane(helper, mk2User);
        ItemStack mk2Trident = new ItemStack(LegacyContent.item("infinity_trident_mk2"));
        // Starting essence is 7. After one kill the reloaded projectile and the returned stack are
        // both expected to hold 8.
        LegacyItemStackData.getOrCreate(mk2Trident).putInt("essence", 7);
        LegacyProjectile upgradedTrident = fireReturningWeapon(helper, mk2User, mk2Trident, "trident");
        moveToInventorySlot(mk2User, mk2Trident, 10);
        Zombie tridentTarget = spawnReturningTarget(helper, mk2User.position().add(6, 0, 0), true);
        driveProjectileInto(upgradedTrident, tridentTarget);
        upgradedTrident.tick();
        helper.assertTrue(!tridentTarget.isAlive(),
                "Infinity Trident MKII did not deal its recovered true damage");

        // The reloaded copy is checked and then discarded. The original stays in the level and is
        // the one caught later.
        LegacyProjectile reloadedTrident = roundTripProjectile(helper, upgradedTrident, "trident");
        helper.assertTrue(
                reloadedTrident.isReturning()
                        && "infinity_trident_mk2".equals(reloadedTrident.getWeaponItemId())
                        && reloadedTrident.getStoredEssence() == 8
                        && reloadedTrident.isUpgradedReturningWeapon()
                        && upgradedTrident.getFlightId() != null
                        && upgradedTrident.getFlightId().equals(reloadedTrident.getFlightId())
                        && Math.abs(upgradedTrident.getReturnSpeed() - reloadedTrident.getReturnSpeed()) < 0.0001d
                        && reloadedTrident.hasHitEntity(tridentTarget.getUUID())
                        && !reloadedTrident.isReturnMaster(),
                "Complete returning-trident state did not survive NBT"
        );
        // Restore the target so that a second hit would show up as lost health.
        tridentTarget.setHealth(tridentTarget.getMaxHealth());
        // Resetting the death timer and hurt cooldown means a blocked second hit can come only
        // from the stored hit set. Otherwise the cooldown alone could keep health full.
        tridentTarget.deathTime = 0;
        tridentTarget.invulnerableTime = 0;
        driveProjectileInto(reloadedTrident, tridentTarget);
        reloadedTrident.tick();
        // Full health means the reloaded projectile skipped an entity it had already hit.
        helper.assertTrue(tridentTarget.getHealth() == tridentTarget.getMaxHealth(),
                "Reloaded trident damaged the same entity more than once");
        reloadedTrident.discard();

        catchReturningProjectile(upgradedTrident, mk2User);
        helper.assertTrue(
                LegacyItemStackData.getOrCreate(mk2Trident).getInt("empty_data") == 0
                        && !LegacyItemStackData.getOrCreate(mk2Trident).contains("returning_flight")
                        && LegacyItemStackData.getOrCreate(mk2Trident).getInt("essence") == 8,
                "Infinity Trident MKII did not write gained essence back on return"
        );
        tridentTarget.discard();

        ItemStack chargedMk2 = new ItemStack(LegacyContent.item("infinity_trident_mk2"));
        // The test expects 10 essence to start a chain, where 7 did not. Starting the chain spends
        // all of it, leaving the stack at 0.
        LegacyItemStackData.getOrCreate(chargedMk2).putInt("essence", 10);
        LegacyProjectile chainTrident = fireReturningWeapon(helper, mk2User, chargedMk2, "tridentmk2");
        moveToInventorySlot(mk2User, chargedMk2, 12);
        // Three targets at 6, 8 and 10 blocks. Killing the first should queue the other two, which
        // gives a chain count of 2 starting at index 0.
        Zombie chainInitial = spawnReturningTarget(helper, mk2User.position().add(6, 0, 0), true);
        Zombie chainSecond = spawnReturningTarget(helper, mk2User.position().add(8, 0, 0), true);
        Zombie chainThird = spawnReturningTarget(helper, mk2User.position().add(10, 0, 0), true);
        driveProjectileInto(chainTrident, chainInitial);
        chainTrident.tick();
        helper.assertTrue(
                !chainInitial.isAlive()
                        && chainTrident.getChainTargetCount() == 2
                        && chainTrident.getChainIndex() == 0
                        && !chainTrident.isUpgradedReturningWeapon()
                        && LegacyItemStackData.getOrCreate(chargedMk2).getInt("essence") == 0,
                "Charged MKII did not begin its recovered target chain (initialHealth="
                        + chainInitial.getHealth()
                        + ", targetCount=" + chainTrident.getChainTargetCount()
                        + ", chainIndex=" + chainTrident.getChainIndex()
                        + ", upgraded=" + chainTrident.isUpgradedReturningWeapon()
                        + ", itemEssence="
                        + LegacyItemStackData.getOrCreate(chargedMk2).getInt("essence")
                        + ")"
        );
        LegacyProjectile reloadedChain = roundTripProjectile(helper, chainTrident, "tridentmk2");
        helper.assertTrue(
                reloadedChain.getChainTargetCount() == 2
                        && reloadedChain.getChainIndex() == 0
                        && reloadedChain.getFlightId() != null
                        && reloadedChain.getFlightId().equals(chainTrident.getFlightId()),
                "Charged MKII chain queue did not survive NBT"
        );
        // Only the original projectile continues the chain. A second live copy could hit the
        // queued targets itself.
        reloadedChain.discard();

        // Tick the chain for at most 40 ticks, stopping early once both remaining targets are dead.
        for (int i = 0; i < 40 && !chainTrident.isRemoved()
                && (chainSecond.isAlive() || chainThird.isAlive()); i++) {
            chainTrident.tick();
        }
        helper.assertTrue(!chainSecond.isAlive() && !chainThird.isAlive(),
                "Charged MKII did not chain through every nearby target");
        // The chain may have finished and returned on its own; only a projectile still present is
        // caught by hand.
        if (!chainTrident.isRemoved()) {
            catchReturningProjectile(chainTrident, mk2User);
        }
        // The trident in slot 10 must still hold 8, proving the chain wrote only to its own stack.
        helper.assertTrue(
                LegacyItemStackData.getOrCreate(chargedMk2).getInt("empty_data") == 0
                        && LegacyItemStackData.getOrCreate(chargedMk2).getInt("essence") == 0
                        && LegacyItemStackData.getOrCreate(mk2Trident).getInt("essence") == 8,
                "Charged MKII did not restore the exact depleted stack"
        );
        chainInitial.discard();
        chainSecond.discard();
        chainThird.discard();
        mk2User.discard();

        Player chakramUser = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToReturningTestLane(helper, chakramUser);
        ItemStack ionicChakram = new ItemStack(LegacyContent.item("ionic_chakram"));
        LegacyProjectile mainChakram = fireReturningWeapon(helper, chakramUser, ionicChakram, "ionicchakram");
        moveToInventorySlot(chakramUser, ionicChakram, 11);
        Zombie chakramTarget = spawnReturningTarget(helper, chakramUser.position().add(6, 0, 0), true);
        driveProjectileInto(mainChakram, chakramTarget);
        mainChakram.tick();
        // Only mini chakrams within 5 blocks of the target are counted.
        List<LegacyProjectile> splitChakrams = helper.getLevel().getEntitiesOfClass(
                LegacyProjectile.class,
                chakramTarget.getBoundingBox().inflate(5),
                projectile -> isProjectileType(projectile, "minichakram")
        );
        // Exactly one of the eight may be the master, since the master alone restores the item.
        helper.assertTrue(mainChakram.isRemoved()
                        && splitChakrams.size() == 8
                        && splitChakrams.stream().filter(LegacyProjectile::isReturnMaster).count() == 1,
                "Ionic Chakram did not split into eight mini chakrams");
        LegacyProjectile chakramMaster = splitChakrams.stream()
                .filter(LegacyProjectile::isReturnMaster)
                .findFirst()
                .orElseThrow();

        // Puts the master into its returning state before saving, so that state is part of the
        // round trip.
        chakramMaster.beginReturnForTest();
        LegacyProjectile reloadedMaster = roundTripProjectile(helper, chakramMaster, "minichakram");
        helper.assertTrue(reloadedMaster.isReturning()
                        && reloadedMaster.isReturnMaster()
                        && "ionic_chakram".equals(reloadedMaster.getWeaponItemId())
                        && reloadedMaster.getStoredEssence() == 0,
                "Ionic Chakram master state did not survive an NBT round trip");
        // Every split chakram is caught, not only the master. The stack is still expected to be
        // restored exactly once.
        for (LegacyProjectile splitChakram : splitChakrams) {
            splitChakram.tickCount = 41;
            catchReturningProjectile(splitChakram, chakramUser);
        }
        helper.assertTrue(LegacyItemStackData.getOrCreate(ionicChakram).getInt("empty_data") == 0,
                "Ionic Chakram master did not restore its inventory item");
        chakramTarget.discard();
        chakramUser.discard();

        // A returning weapon whose owner is gone must wait in place instead of being lost.
        Player disconnectedUser = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToReturningTestLane(helper, disconnectedUser);
        ItemStack disconnectedRazor = new ItemStack(LegacyContent.item("razor_of_infinity"));
        LegacyProjectile waitingRazor = fireReturningWeapon(
                helper,
                disconnectedUser,
                disconnectedRazor,
                "recursor"
        );
        moveToInventorySlot(disconnectedUser, disconnectedRazor, 13);
        // The owner is removed before the tick, so the projectile runs with no owner to return to.
        disconnectedUser.discard();
        waitingRazor.tickCount = 1201;
        waitingRazor.tick();
        // Expected: still present, still returning, motionless, and the stack still marked empty.
        helper.assertTrue(!waitingRazor.isRemoved()
                        && waitingRazor.isReturning()
                        && waitingRazor.getDeltaMovement().lengthSqr() == 0
                        && LegacyItemStackData.getOrCreate(disconnectedRazor).getInt("empty_data") == 1,
                "Returning weapon was lost when its owner disconnected (projectileRemoved="
                        + waitingRazor.isRemoved()
                        + ", returning=" + waitingRazor.isReturning()
                        + ", velocity=" + waitingRazor.getDeltaMovement()
                        + ", tickCount=" + waitingRazor.tickCount
                        + ", itemEmpty=" + LegacyItemStackData.getOrCreate(disconnectedRazor).getInt(
                                "empty_data")
                        + ", ownerRemoved=" + disconnectedUser.isRemoved()
                        + ", ownerAlive=" + disconnectedUser.isAlive() + ")");
        waitingRazor.discard();
        // Without an explicit success the test would run until its 100-tick timeout and fail.
        helper.succeed();
    }
}
