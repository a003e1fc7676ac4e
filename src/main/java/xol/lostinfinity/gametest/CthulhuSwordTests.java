/*
 * Game tests that pin down how four code swords and the Cthulhu boss are expected to behave:
 * barrier, lives and phases, statues, healing orb, animations and the multipart hitbox. Each test
 * builds its fixtures synchronously in a single call, drives the boss through setters, manual
 * ticks, entity events and posted bus events, asserts, and calls succeed. Bosses come from cthulhu
 * with AI off at integer coordinates, and players come from networklessPlayer, whose outgoing
 * packets are dropped. Distances are set with moveToSourceDistance and NBT is rewritten with
 * loadState. Barrier timers reached through the static LegacyCthulhuBarrierState methods persist
 * between calls, so several tests clear them before and after use, and most tests discard their
 * fixtures at the end.
 */
package xol.lostinfinity.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.entity.LegacyCthulhuEntity;
import xol.lostinfinity.entity.LegacyCthulhuPartEntity;
import xol.lostinfinity.item.LegacyCthulhuBarrierState;
import xol.lostinfinity.item.LegacyCthulhuSwordItem;
import xol.lostinfinity.item.LegacyCustomHoldPose;
import xol.lostinfinity.item.LegacyMaximumAttack;
import xol.lostinfinity.item.LegacyModeSelectable;
import xol.lostinfinity.item.LegacyWallClockCooldown;
import xol.lostinfinity.network.LegacyCthulhuSwordNetwork;

/**
 * The tests register under the lostinfinity namespace, and with template prefixing turned off,
 * each test's contest/holodeckpiece template name is looked up exactly as written.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class CthulhuSwordTests {

    /**
     * Only static game-test methods live here, so no instance is ever created.
     */
    private CthulhuSwordTests() {}

    /**
     * Checks the four sword items together: registry identity and kind, the vanilla diamond-sword
     * surface, no tooltip or marker interfaces, the wear from a plain hit, and the presence of the
     * model, texture, sound and recipe resources. Everything runs inside this one call, so the
     * timeout only bounds a hang.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void routesArePlainDiamondSwords(GameTestHelper helper) {
        // Index-aligned with kinds and flags: entry i in each of the three arrays describes the
        // same sword, so reordering only one array breaks the loop.
        String[] ids = {
                "cthulhu_sword_of_balance",
                "cthulhu_sword_of_war",
                "cthulhu_sword_of_peace",
                "cthulhu_sword_of_uncertainty"
        };
        LegacyCthulhuSwordItem.Kind[] kinds = {
                LegacyCthulhuSwordItem.Kind.BALANCE, LegacyCthulhuSwordItem.Kind.WAR,
                LegacyCthulhuSwordItem.Kind.PEACE, LegacyCthulhuSwordItem.Kind.UNCERTAINTY
        };
        // Expected packet flags, 1 through 4. The barrier packet test relies on the same
        // numbering, for example flag 1 for the balance sword.
        int[] flags = {1, 2, 3, 4};
        for (int index = 0; index < ids.length; index++) {
            // item throws with the id as its message when the registry has no entry, so a missing
            // registration fails here instead of surfacing later as a null.
            Item item = item(ids[index]);
            // A single expression checks the type, the kind, the packet flag, and that the kind's
            // id matches the registry id. A failed assertTrue throws, so the explicit cast below
            // only runs after this check has passed.
            helper.assertTrue(item instanceof LegacyCthulhuSwordItem weapon
                    && weapon.kind() == kinds[index]
                    && weapon.kind().packetFlag() == flags[index]
                    && weapon.kind().id().equals(ids[index]),
                    ids[index] + " is still a generic or wrongly coded item");
            LegacyCthulhuSwordItem weapon = (LegacyCthulhuSwordItem) item;
            ItemStack stack = new ItemStack(weapon);
            // A fresh stack must look like an unmodified diamond sword: durability 1561, stack
            // size 1, damage 0, and a LegacyItemStackData tag with exactly one key, Damage,
            // holding 0. The failure message prints tier, durability, stack size and tag so the
            // value that moved is visible.
            helper.assertTrue(weapon instanceof SwordItem
                            && weapon.getTier() == Tiers.DIAMOND
                            && stack.getMaxDamage() == 1561
                            && stack.getMaxStackSize() == 1
                            && stack.getDamageValue() == 0
                            && LegacyItemStackData.get(stack) != null
                            && LegacyItemStackData.get(stack).size() == 1
                            && LegacyItemStackData.get(stack).contains("Damage")
                            && LegacyItemStackData.get(stack).getInt("Damage") == 0,
                    ids[index] + " lost the vanilla diamond-sword surface [tier=" + weapon.getTier()
                            + ", maxDamage=" + stack.getMaxDamage() + ", maxStack="
                            + stack.getMaxStackSize() + ", tag=" + LegacyItemStackData.get(stack) + "]");
            // These are summed main-hand modifier amounts, so the expected 6.0 damage and -2.4
            // speed are added on top of the player's base attribute values, not totals.
            double damage = attributeAmount(weapon, Attributes.ATTACK_DAMAGE);
            double speed = attributeAmount(weapon, Attributes.ATTACK_SPEED);
            // The sword must add no hover text at all; any line appended under the normal flag
            // makes the list non-empty and fails the check below.
            List<Component> tooltip = new ArrayList<>();
            weapon.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip,
                    TooltipFlag.Default.NORMAL);
            // close allows 0.0001 of drift in the attribute sums. The sword must also implement
            // none of the four Legacy interfaces listed.
            helper.assertTrue(close(damage, 6.0)
                            && close(speed, -2.4)
                            && tooltip.isEmpty()
                            && !(item instanceof LegacyMaximumAttack)
                            && !(item instanceof LegacyWallClockCooldown)
                            && !(item instanceof LegacyCustomHoldPose)
                            && !(item instanceof LegacyModeSelectable),
                    ids[index] + " gained attributes, tooltip, or interfaces");
        }

        ServerLevel level = helper.getLevel();
        // networklessPlayer supplies a real ServerPlayer whose packets are dropped, so hurtEnemy
        // can run without a client.
        ServerPlayer wielder = networklessPlayer(helper, "cthulhu-vanilla");
        Zombie target = Objects.requireNonNull(EntityType.ZOMBIE.create(level));
        // With AI off the zombie stays where it is placed, at the middle of relative block (8, 3,
        // 8), for the direct hit below.
        target.setNoAi(true);
        target.moveTo(Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 3, 8))));
        // addFreshEntity returns false when the level refuses the entity, which would leave the
        // hit below meaningless.
        helper.assertTrue(level.addFreshEntity(target), "Unable to add target");
        LegacyCthulhuSwordItem balance = sword("cthulhu_sword_of_balance");
        ItemStack balanceStack = new ItemStack(balance);
        // One plain hit is expected to return true, add exactly one point of wear (damage 0 to 1),
        // keep the tag at a single key, and leave the item off the wielder's cooldown list.
        boolean hitResult = balance.hurtEnemy(balanceStack, target, wielder);
        helper.assertTrue(hitResult
                        && balanceStack.getDamageValue() == 1
                        && LegacyItemStackData.get(balanceStack) != null
                        && LegacyItemStackData.get(balanceStack).size() == 1
                        && LegacyItemStackData.get(balanceStack).contains("Damage")
                        && !wielder.getCooldowns().isOnCooldown(balance),
                "Cthulhu sword changed vanilla hit wear/NBT/cooldown behavior");
        // Each path begins with a slash, so Class.getResource resolves it from the classpath root.
        // A packaging change that drops any of these files fails the loop.
        for (String resource : List.of(
                "/assets/lostinfinity/models/item/cthulhu_sword_of_balance.json",
                "/assets/lostinfinity/models/item/cthulhu_sword_of_war.json",
                "/assets/lostinfinity/models/item/cthulhu_sword_of_peace.json",
                "/assets/lostinfinity/models/item/cthulhu_sword_of_uncertainty.json",
                "/assets/lostinfinity/textures/item/cthulhu/sword_of_balance.png",
                "/assets/lostinfinity/textures/item/cthulhu/sword_of_war.png",
                "/assets/lostinfinity/textures/item/cthulhu/sword_of_peace.png",
                "/assets/lostinfinity/textures/item/cthulhu/sword_of_uncertainty.png",
                "/assets/lostinfinity/sounds/forcefield_hit.ogg",
                "/data/lostinfinity/recipes/reccthulhusword1.json",
                "/data/lostinfinity/recipes/reccthulhusword2.json",
                "/data/lostinfinity/recipes/reccthulhusword3.json",
                "/data/lostinfinity/recipes/reccthulhusword4.json")) {
            helper.assertTrue(CthulhuSwordTests.class.getResource(resource) != null,
                    "Missing Cthulhu sword resource: " + resource);
        }
        // The ogg file being present is not enough; the sound must also be registered under
        // forcefield_hit.
        helper.assertTrue(LegacyContent.sound("forcefield_hit") != null,
                "forcefield_hit sound registration is missing");
        // Both fixtures are removed before succeed so they do not linger in the level that later
        // tests use.
        target.discard();
        wielder.discard();
        helper.succeed();
    }

    /**
     * Covers which boss the barrier check consults, the sword identity check, the horizontal
     * block-distance band, and the phase requirement.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void firstLoadedBossAndMixedDistanceMatchSource(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Clears barrier tracking for the whole level first, so a boss left over from another test
        // cannot become the first loaded match.
        LegacyCthulhuBarrierState.clearLevelForTest(level);
        BlockPos center = helper.absolutePos(new BlockPos(8, 4, 8));
        // first is 20 blocks along +Z from center and is added before second. The two bosses
        // differ only in load order, position and barrier state.
        LegacyMob first = cthulhu(level, center.offset(0, 0, 20));
        first.setCthulhuPhase(3);
        first.setCthulhuBarrierActive(false);
        LegacyMob second = cthulhu(level, center);
        second.setCthulhuPhase(3);
        second.setCthulhuBarrierActive(true);
        ServerPlayer player = networklessPlayer(helper, "cthulhu-distance");

        // The player is 50 blocks from second with a large vertical offset. What follows only
        // concerns which boss is picked, not distance.
        moveToSourceDistance(player, second, 50, 500.75D);
        // The first loaded Cthulhu is the match, even when its barrier is not active.
        helper.assertTrue(LegacyCthulhuBarrierState.firstLoadedCthulhu(level) == first
                        && !LegacyCthulhuBarrierState.isHittingBarrier(player),
                "The first loaded nonqualifying Cthulhu did not block later bosses");
        // Once first is removed, second is the first loaded Cthulhu. With phase 3, an active
        // barrier and a 50-block distance, the same player must now hit the barrier.
        first.discard();
        helper.assertTrue(LegacyCthulhuBarrierState.firstLoadedCthulhu(level) == second
                        && LegacyCthulhuBarrierState.isHittingBarrier(player),
                "The second Cthulhu did not become the source first match");

        // A war sword in the main hand must fail the balance sword's identity check, while the
        // balance sword itself passes.
        LegacyCthulhuSwordItem balance = sword("cthulhu_sword_of_balance");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("cthulhu_sword_of_war")));
        helper.assertTrue(!balance.hasCorrectMainHandAndBarrier(player),
                "A different Cthulhu code sword passed the identity check");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(balance));
        // With the correct sword, onEntitySwing must return false. In the item contract, true
        // would cancel the swing.
        helper.assertTrue(balance.hasCorrectMainHandAndBarrier(player)
                        && !balance.onEntitySwing(player.getMainHandItem(), player),
                "Correct main-hand identity or false swing return changed");

        // Traced through moveToSourceDistance with the boss on integer X: blockDistance 48 puts
        // the player at bossX - 47.75, whose block column is exactly 48 west. 48 and 52 must pass
        // while 47 and 53 fail, giving an inclusive 48..52 band. The ±8000-block vertical offsets
        // must not change any result.
        moveToSourceDistance(player, second, 48, 8000.75D);
        boolean at48 = LegacyCthulhuBarrierState.isHittingBarrier(player);
        moveToSourceDistance(player, second, 52, -8000.25D);
        boolean at52 = LegacyCthulhuBarrierState.isHittingBarrier(player);
        moveToSourceDistance(player, second, 47, 8000.75D);
        boolean at47 = LegacyCthulhuBarrierState.isHittingBarrier(player);
        moveToSourceDistance(player, second, 53, -8000.25D);
        boolean at53 = LegacyCthulhuBarrierState.isHittingBarrier(player);
        helper.assertTrue(at48 && at52 && !at47 && !at53,
                "Mixed-coordinate barrier distance or inclusive 48..52 gate changed");

        // Dropping second to phase 2 must make the same in-band player miss, since only phase 3
        // qualifies.
        second.setCthulhuPhase(2);
        helper.assertTrue(!LegacyCthulhuBarrierState.isHittingBarrier(player),
                "Phase two incorrectly passed the phase == 3 sword gate");

        second.discard();
        player.discard();
        // Clears level-wide tracking again so the discarded bosses cannot affect later tests.
        LegacyCthulhuBarrierState.clearLevelForTest(level);
        helper.succeed();
    }

    /**
     * Exercises the lives counter against phase and barrier, clamping of LivesUsed on load, which
     * keys get saved, and that phase storage stays off other mob types.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void phaseThresholdPersistenceAndBarrierSkipMatchSource(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LegacyMob boss = cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 8)));
        // A freshly spawned boss is expected to have 15000 lives, phase 1 and no barrier.
        helper.assertTrue(boss.getRecoveredNumberOfLives() == 15000
                        && boss.getCthulhuPhase() == 1
                        && !boss.isCthulhuBarrierActive(),
                "New Cthulhu phase/life/barrier defaults changed");

        // LivesUsed must be written even when it is zero, so a later load always finds an explicit
        // count.
        CompoundTag zeroLives = new CompoundTag();
        boss.addAdditionalSaveData(zeroLives);
        helper.assertTrue(zeroLives.contains("LivesUsed")
                        && zeroLives.getInt("LivesUsed") == 0,
                "EntityMultipleLives no longer always writes zero LivesUsed");

        // Worked threshold: at 5001 used, the remaining fraction is 9999/15000 = 0.6666. Consuming
        // one life gives 5002 used and 9998/15000 ≈ 0.66653, which must enter phase 2 and raise
        // the barrier in the same step.
        loadState(boss, 5001, 1, false);
        helper.assertTrue(boss.consumeRecoveredLife()
                        && boss.getRecoveredLivesUsed() == 5002
                        && boss.getCthulhuPhase() == 2
                        && boss.isCthulhuBarrierActive(),
                "The source 0.6666 threshold did not activate phase two");

        // From 10000 used, takeAwayRecoveredLives still counts the life (10001), but the active
        // barrier must hold the phase at 2.
        loadState(boss, 10000, 2, true);
        LegacyProjectile.takeAwayRecoveredLives(boss, 1);
        helper.assertTrue(boss.getRecoveredLivesUsed() == 10001
                        && boss.getCthulhuPhase() == 2
                        && boss.isCthulhuBarrierActive(),
                "Multi-life removal advanced phase through an active barrier");
        // With the barrier down, the very next life (10002 used) must advance to phase 3 and raise
        // the barrier again.
        boss.setCthulhuBarrierActive(false);
        LegacyProjectile.takeAwayRecoveredLives(boss, 1);
        helper.assertTrue(boss.getRecoveredLivesUsed() == 10002
                        && boss.getCthulhuPhase() == 3
                        && boss.isCthulhuBarrierActive(),
                "The next post-barrier life did not activate phase three");

        // Phase 3 is loaded with only 10000 used. One consumed life must keep the stored phase
        // rather than recompute it from LivesUsed, and must not raise a barrier.
        loadState(boss, 10000, 3, false);
        boss.consumeRecoveredLife();
        helper.assertTrue(boss.getCthulhuPhase() == 3 && !boss.isCthulhuBarrierActive(),
                "A raw out-of-sync phase value was inferred from LivesUsed");

        // Out-of-range counts clamp on load: -7 becomes 0 used with all 15000 remaining, and the
        // clamped value is what gets saved.
        loadState(boss, -7, 3, false);
        CompoundTag negativeLives = new CompoundTag();
        boss.addAdditionalSaveData(negativeLives);
        helper.assertTrue(boss.getRecoveredLivesUsed() == 0
                        && boss.getRecoveredRemainingLives() == 15000
                        && negativeLives.getInt("LivesUsed") == 0,
                "Negative LivesUsed was not rejected during load/save");

        // 15001 clamps the other way, to 15000 used and 0 remaining.
        loadState(boss, 15001, 3, false);
        CompoundTag aboveMaximumLives = new CompoundTag();
        boss.addAdditionalSaveData(aboveMaximumLives);
        helper.assertTrue(boss.getRecoveredLivesUsed() == 15000
                        && boss.getRecoveredRemainingLives() == 0
                        && aboveMaximumLives.getInt("LivesUsed") == 15000,
                "Above-maximum LivesUsed was not rejected during load/save");

        // Timer 1 is set to 20 before saving so the saved tag can be checked for leaking it.
        loadState(boss, 10001, 3, false);
        boss.setCthulhuBarrierActive(true);
        LegacyCthulhuBarrierState.setBarrierCooldown(boss, 1, 20);
        CompoundTag saved = new CompoundTag();
        boss.addAdditionalSaveData(saved);
        // Only the lowercase phase and barrier keys are expected. The barrier cooldown must not be
        // written under any of the names checked.
        helper.assertTrue(saved.contains("phase") && saved.getInt("phase") == 3
                        && saved.contains("barrier") && saved.getBoolean("barrier")
                        && !saved.contains("CthulhuBarrier")
                        && !saved.contains("barrierCd1")
                        && !saved.contains("barrierCd2")
                        && !saved.contains("barrierCd3")
                        && !saved.contains("barrierCd4"),
                "Cthulhu phase/barrier keys or unsaved cooldown contract changed");
        // A separately created boss, never added to the level, reads the tag. Its timer 1 must be
        // 0, so the cooldown does not survive a save and load.
        LegacyMob copy = Objects.requireNonNull(LegacyWorldContent.mobType("cthulhu").create(level));
        copy.readAdditionalSaveData(saved);
        helper.assertTrue(copy.getCthulhuPhase() == 3
                        && copy.isCthulhuBarrierActive()
                        && LegacyCthulhuBarrierState.getBarrierCooldown(copy, 1) == 0,
                "Saved phase/barrier or deliberately unsaved cooldown diverged");
        // Without a phase key, the read must yield phase 0 rather than keeping 3 or falling back
        // to 1. This tag copy also carries barrier false.
        CompoundTag missingPhase = saved.copy();
        missingPhase.remove("phase");
        missingPhase.putBoolean("barrier", false);
        copy.readAdditionalSaveData(missingPhase);
        helper.assertTrue(copy.getCthulhuPhase() == 0,
                "Missing lowercase phase no longer loads as raw zero");

        // acidback comes from the same mobType lookup. Setting phase 9 on it must be ignored (the
        // getter returns 1), and none of the Cthulhu keys may appear in its save.
        LegacyMob nonCthulhu = Objects.requireNonNull(
                LegacyWorldContent.mobType("acidback").create(level));
        nonCthulhu.setCthulhuPhase(9);
        CompoundTag neutralSave = new CompoundTag();
        nonCthulhu.addAdditionalSaveData(neutralSave);
        helper.assertTrue(nonCthulhu.getCthulhuPhase() == 1
                        && !neutralSave.contains("phase")
                        && !neutralSave.contains("barrier")
                        && !neutralSave.contains("LivesUsed"),
                "Cthulhu phase storage leaked onto another relay entity");

        // Drops the timers recorded for this boss so later tests start from zero.
        LegacyCthulhuBarrierState.clearForTest(boss);
        boss.discard();
        copy.discard();
        nonCthulhu.discard();
        helper.succeed();
    }

    /**
     * Checks server-side validation of the barrier packet, per-sword timers, and the tick order
     * that disables the barrier.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void serverAuthorizesBarrierPacketAndTimerOrder(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LegacyMob boss = cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 8)));
        ServerPlayer sender = networklessPlayer(helper, "cthulhu-packet");
        boss.setCthulhuPhase(3);
        boss.setCthulhuBarrierActive(true);
        // Phase 3, active barrier, 50 blocks out with a 0.75 vertical offset, and the balance
        // sword in the main hand: every condition the packet needs is met.
        moveToSourceDistance(sender, boss, 50, 0.75D);
        sender.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(sword("cthulhu_sword_of_balance")));

        // The arguments are sender, sword flag, cooldown and target entity id. A valid flag-1
        // packet must store 20 on timer 1.
        LegacyCthulhuSwordNetwork.handleBarrierPacket(sender, 1, 20, boss.getId());
        helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, 1) == 20,
                "A valid barrier swing was rejected");

        // Flag 2 names the war sword while the player holds balance, so timer 2 must stay 0.
        LegacyCthulhuSwordNetwork.handleBarrierPacket(sender, 2, 20, boss.getId());
        helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, 2) == 0,
                "A sword packet changed a different sword's timer");
        // A negative cooldown must be rejected and leave the stored 20 on timer 1.
        LegacyCthulhuSwordNetwork.handleBarrierPacket(sender, 1, -7, boss.getId());
        helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, 1) == 20,
                "A forged negative cooldown was accepted");
        // A flag-5 packet from a client must not touch timers 2 through 4. Timer 1 is not checked
        // after this packet.
        LegacyCthulhuSwordNetwork.handleBarrierPacket(sender, 5, 100, boss.getId());
        for (int flag = 2; flag <= 4; flag++) {
            helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, flag) == 0,
                    "The client-only all-timer packet changed timer " + flag);
        }

        // Each rejection case first resets timer 1 to 0, so a nonzero value afterwards can only
        // come from the packet being tested.
        LegacyCthulhuBarrierState.setBarrierCooldown(boss, 1, 0);
        sender.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        LegacyCthulhuSwordNetwork.handleBarrierPacket(sender, 1, 20, boss.getId());
        helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, 1) == 0,
                "An empty-handed client changed a barrier timer");
        sender.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(sword("cthulhu_sword_of_balance")));
        LegacyCthulhuBarrierState.setBarrierCooldown(boss, 1, 0);
        // 53 blocks is one column past the band's upper edge.
        moveToSourceDistance(sender, boss, 53, 0.75D);
        LegacyCthulhuSwordNetwork.handleBarrierPacket(sender, 1, 20, boss.getId());
        helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, 1) == 0,
                "A distant client changed a barrier timer");

        // With the barrier inactive, a tick only counts the timers down: 20 becomes 19.
        boss.setCthulhuBarrierActive(false);
        LegacyCthulhuBarrierState.setBarrierCooldown(boss, 1, 20);
        LegacyCthulhuBarrierState.tickBarrierState(boss);
        helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, 1) == 19,
                "Inactive-barrier timer did not decrement");

        // With all four timers nonzero and the barrier active, one tick must drop the barrier and
        // then zero every timer.
        for (int flag = 1; flag <= 4; flag++) {
            LegacyCthulhuBarrierState.setBarrierCooldown(boss, flag, 20);
        }
        boss.setCthulhuBarrierActive(true);
        LegacyCthulhuBarrierState.tickBarrierState(boss);
        helper.assertTrue(!boss.isCthulhuBarrierActive(),
                "All four nonzero timers did not disable the barrier first");
        for (int flag = 1; flag <= 4; flag++) {
            helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, flag) == 0,
                    "Barrier disable did not reset timer " + flag);
        }

        // Timer 1 holds 7 as a marker. An unknown flag 99, and an entity id that names the sender
        // instead of a boss, must both leave it at 7.
        LegacyCthulhuBarrierState.setBarrierCooldown(boss, 1, 7);
        LegacyCthulhuSwordNetwork.handleBarrierPacket(sender, 99, 123, boss.getId());
        helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, 1) == 7,
                "Unknown packet flag changed a source timer");
        LegacyCthulhuSwordNetwork.handleBarrierPacket(sender, 1, 99, sender.getId());
        helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, 1) == 7,
                "A non-Cthulhu entity id changed the boss timer");

        LegacyCthulhuBarrierState.clearForTest(boss);
        boss.discard();
        sender.discard();
        helper.succeed();
    }

    /**
     * The spear ray is driven by ticking the spawned projectile by hand. After exactly 40 of its
     * ticks, all four barrier timers must read 100.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 150)
    public static void cthulhuSpearRayIsServerAuthoritative(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LegacyMob boss = cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 8)));
        boss.setNoAi(true);
        boss.setCthulhuPhase(2);
        boss.setCthulhuBarrierActive(true);
        ServerPlayer player = networklessPlayer(helper, "cthulhu-spear-ray");
        // The player is 50 blocks toward -Z from the boss, 0.25 off on X and Z, with yaw 0. In
        // Minecraft yaw 0 faces +Z, so the player looks straight at the boss.
        player.moveTo(boss.getX() + 0.25D, boss.getY(), boss.getZ() - 50.0 + 0.25D, 0.0F, 0.0F);

        Item spearItem = item("cthulhu_spear");
        ItemStack spearStack = new ItemStack(spearItem);
        player.setItemInHand(InteractionHand.MAIN_HAND, spearStack);
        // use is called directly with the spear in the main hand. The spawned projectile is then
        // found by its recovered id and the player's UUID within 4 blocks of the player.
        spearItem.use(level, player, InteractionHand.MAIN_HAND);
        LegacyProjectile spear = level
                .getEntitiesOfClass(LegacyProjectile.class,
                        player.getBoundingBox().inflate(4.0D),
                        projectile -> "cthulhu_spear".equals(projectile.getRecoveredId())
                                && player.getUUID().equals(projectile.getOwnerId()))
                .stream().findFirst().orElse(null);
        // Every later step dereferences spear, so this assertion must pass before the ticking loop
        // runs.
        helper.assertTrue(spear != null, "Cthulhu Spear did not create the authoritative server entity");

        // Timers are cleared after use so any charge seen below comes only from the spear's ticks.
        LegacyCthulhuBarrierState.clearForTest(boss);
        // 39 manual ticks must leave timer 1 at 0. The fortieth tick, on the next line, must set
        // all four timers to 100.
        for (int tick = 0; tick < 39; tick++) {
            spear.tick();
        }
        helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, 1) == 0,
                "Cthulhu Spear charged the barrier before forty ticks");
        spear.tick();
        for (int flag = 1; flag <= 4; flag++) {
            helper.assertTrue(LegacyCthulhuBarrierState.getBarrierCooldown(boss, flag) == 100,
                    "Server Cthulhu Spear ray did not set timer " + flag);
        }

        spear.discard();
        LegacyCthulhuBarrierState.clearForTest(boss);
        // The barrier is lowered before discarding, the same teardown used where a boss ends a
        // test with its barrier active.
        boss.setCthulhuBarrierActive(false);
        boss.discard();
        player.discard();
        helper.succeed();
    }

    /**
     * Walks one boss through barrier on and off: on-added protection, the activation push, statues
     * and their NBT, minion order, repeated setter calls, sounds, and animation event ids.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void barrierLifecycleStatuesAndSoundsMatchSource(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LegacyMob boss = cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 8)));
        ServerPlayer player = networklessPlayer(helper, "cthulhu-lifecycle");
        // Other test players near the boss are discarded so the in-range player count is exactly
        // this one player. Connected players from the server's player list are left in place.
        for (Player existing : level.getEntitiesOfClass(Player.class,
                boss.getBoundingBox().inflate(100.0D),
                p -> !p.getUUID().equals(player.getUUID())
                        && !level.getServer().getPlayerList().getPlayers().contains(p))) {
            existing.discard();
        }

        // requireNonNull fails with the name protected if the effect holder is not registered.
        Holder<MobEffect> protectedEffect = Objects.requireNonNull(
                LegacyWorldContent.effectHolder("protected"), "protected");
        // The boss must arrive with a hidden, non-ambient 320-tick protected effect at amplifier
        // 0, and with firstSpawn false and unsaved. Removing the effect afterwards lets the
        // barrier's own protection be seen below.
        MobEffectInstance initialProtection = boss.getEffect(protectedEffect);
        CompoundTag initialState = new CompoundTag();
        boss.addAdditionalSaveData(initialState);
        helper.assertTrue(initialProtection != null
                        && initialProtection.getDuration() == 320
                        && initialProtection.getAmplifier() == 0
                        && !initialProtection.isAmbient()
                        && !initialProtection.isVisible()
                        && !initialProtection.showIcon()
                        && !boss.isCthulhuFirstSpawn()
                        && !initialState.contains("firstSpawn")
                        && !initialState.contains("FIRST_SPAWN"),
                "Cthulhu on-added protection or transient first-spawn state changed");
        boss.removeEffect(protectedEffect);

        // A persistent tentacle owned by the boss, 8 blocks along +Z, is registered as a minion
        // before the barrier goes up, so it is first in the saved minions list.
        LegacyMob tentacle = Objects.requireNonNull(
                LegacyWorldContent.mobType("cthulhu_tentacle_persist").create(level),
                "cthulhu_tentacle_persist");
        tentacle.setNoAi(true);
        tentacle.setRecoveredOwner(boss);
        tentacle.moveTo(boss.getX(), boss.getY(), boss.getZ() + 8.0D, 0.0F, 0.0F);
        helper.assertTrue(level.addFreshEntity(tentacle), "Unable to add persistent Cthulhu tentacle fixture");
        boss.registerCthulhuMinion(tentacle);

        // The player is 3 along X and 4 up, a straight-line distance of 5. Motion and hurtMarked
        // are cleared so the activation push is the only change, and the in-range set is refreshed
        // before activation so the count can be 1.
        player.moveTo(boss.getX() + 3.0D, boss.getY() + 4.0D, boss.getZ(), 0.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = false;
        boss.refreshCthulhuInRangePlayers();
        boss.setCthulhuPhase(2);
        boss.setCthulhuActivated(true);
        // Attack 7 and timer 1 are set so the plain-state keys can be checked in the save below.
        boss.setCthulhuCurrentAttack(7);
        boss.setCthulhuAttackTimer(1);

        // Collects only magic_weapon_12 and magic_weapon_14 sounds played in this level, in the
        // order they fire.
        List<PlayLevelSoundEvent.AtPosition> barrierSounds = new ArrayList<>();
        Consumer<PlayLevelSoundEvent.AtPosition> soundListener = event -> {
            if (event.getLevel() == level && event.getSound() != null) {
                if (event.getSound().value() == LegacyContent.sound("magic_weapon_12")
                        || event.getSound().value() == LegacyContent.sound("magic_weapon_14")) {
                    barrierSounds.add(event);
                }
            }
        };
        // The listener goes on the global NeoForge bus, so it is removed in finally even when an
        // assertion throws.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayLevelSoundEvent.AtPosition.class, soundListener);
        try {
            // On activation, protection must become Integer.MAX_VALUE ticks at amplifier 0 and
            // hidden, exactly one player must be in range, and that player must be pushed to (240,
            // 9, 0) with hurtMarked set so the motion is sent to the client.
            boss.setCthulhuBarrierActive(true);
            MobEffectInstance activeProtection = boss.getEffect(protectedEffect);
            Vec3 wave = player.getDeltaMovement();
            helper.assertTrue(boss.isCthulhuBarrierActive()
                            && activeProtection != null
                            && activeProtection.getDuration() == Integer.MAX_VALUE
                            && activeProtection.getAmplifier() == 0
                            && !activeProtection.isAmbient()
                            && !activeProtection.isVisible()
                            && !activeProtection.showIcon()
                            && boss.getCthulhuInRangePlayerCount() == 1
                            && close(wave.x, 240.0D)
                            && close(wave.y, 9.0D)
                            && close(wave.z, 0.0D)
                            && player.hurtMarked,
                    "Protected or tentacle-buffed activation wave diverged");

            // Phase 2 appends two statues. Index 0 is type 0, 80 blocks along +X, rotation 90,
            // beam offset (-8, 25.5, 0); index 1 is type 1 at -80 with the mirrored rotation and
            // offset.
            List<LegacyMob> phaseTwoStatues = boss.getCthulhuStatues();
            helper.assertTrue(phaseTwoStatues.size() == 2,
                    "Phase-two barrier did not append exactly two statues");
            LegacyMob right = phaseTwoStatues.get(0);
            LegacyMob left = phaseTwoStatues.get(1);
            helper.assertTrue(right.getCelestialStatueType() == 0
                            && left.getCelestialStatueType() == 1
                            && right.getRecoveredOwner() == boss
                            && left.getRecoveredOwner() == boss
                            && close(right.getX(), boss.getX() + 80.0D)
                            && close(left.getX(), boss.getX() - 80.0D)
                            && close(right.getY(), boss.getY())
                            && close(left.getY(), boss.getY())
                            && close(right.getZ(), boss.getZ())
                            && close(left.getZ(), boss.getZ())
                            && close(right.getCelestialStatueRotation(), 90.0D)
                            && close(left.getCelestialStatueRotation(), -90.0D)
                            && right.getCelestialStatueBeamOriginOffset().equals(new Vec3(-8.0D, 25.5D, 0.0D))
                            && left.getCelestialStatueBeamOriginOffset().equals(new Vec3(8.0D, 25.5D, 0.0D)),
                    "Celestial statue order, type, owner, placement, rotation, or beam offset changed");
            // The owner is stored as two long tags (type id 4 is TAG_LONG) named ownerMost and
            // ownerLeast. The statue type is not saved at all.
            CompoundTag statueState = new CompoundTag();
            right.addAdditionalSaveData(statueState);
            helper.assertTrue(statueState.contains("ownerMost", 4)
                            && statueState.contains("ownerLeast", 4)
                            && statueState.getLong("ownerMost") == boss.getUUID().getMostSignificantBits()
                            && statueState.getLong("ownerLeast") == boss.getUUID().getLeastSignificantBits()
                            && !statueState.contains("LostInfinityOwner")
                            && !statueState.contains("type")
                            && !statueState.contains("TYPE"),
                    "Statue owner UUID or deliberately unsaved type NBT changed");
            // minions holds three entries in registration order, tentacle then right then left,
            // each a two-long M/L compound as legacyUuidMatches checks.
            CompoundTag bossState = new CompoundTag();
            boss.addAdditionalSaveData(bossState);
            ListTag minions = bossState.getList("minions", Tag.TAG_COMPOUND);
            helper.assertTrue(bossState.getBoolean("activated")
                            && bossState.getInt("currentAttack") == 7
                            && bossState.getInt("attackTimer") == 1
                            && minions.size() == 3
                            && legacyUuidMatches(minions.getCompound(0), tentacle.getUUID())
                            && legacyUuidMatches(minions.getCompound(1), right.getUUID())
                            && legacyUuidMatches(minions.getCompound(2), left.getUUID()),
                    "Cthulhu plain-state NBT or persist-before-statue order changed");

            // Entity event 105 on the tentacle must start its cast animation at speed 1.0.
            tentacle.handleEntityEvent((byte) 105);
            helper.assertTrue(tentacle.isRecoveredAnimationPlaying("cast")
                            && close(tentacle.getRecoveredAnimationSpeed("cast"), 1.0D),
                    "Persistent tentacle cast animation command changed");
            // Calling the setter with true while already active, now at phase 3, must run
            // activation again: statues of types 2 and 3 are appended after the first two, and the
            // same 240/9 push is applied.
            boss.setCthulhuPhase(3);
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = false;
            boss.setCthulhuBarrierActive(true);
            List<LegacyMob> allStatues = boss.getCthulhuStatues();
            helper.assertTrue(allStatues.size() == 4
                            && allStatues.get(2).getCelestialStatueType() == 2
                            && allStatues.get(3).getCelestialStatueType() == 3
                            && close(player.getDeltaMovement().x, 240.0D)
                            && close(player.getDeltaMovement().y, 9.0D)
                            && player.hurtMarked,
                    "Repeated active setter stopped replaying phase-three effects");
            // Deactivation must remove protection, empty the statue list, and remove every statue
            // entity captured in allStatues.
            boss.setCthulhuBarrierActive(false);
            helper.assertTrue(!boss.isCthulhuBarrierActive()
                            && boss.getEffect(protectedEffect) == null
                            && boss.getCthulhuStatues().isEmpty()
                            && allStatues.stream().allMatch(Entity::isRemoved),
                    "Barrier deactivation did not remove protection/statues");

            // A second false call on an already inactive barrier must still play its sound. The
            // four sounds are two magic_weapon_12 from the two activations and two magic_weapon_14
            // from the two deactivations, all HOSTILE, volume and pitch 1, centred on the player's
            // block.
            boss.setCthulhuBarrierActive(false);
            Vec3 soundPosition = Vec3.atCenterOf(player.blockPosition());
            helper.assertTrue(barrierSounds.size() == 4
                            && barrierSounds.get(0).getSound().value() == LegacyContent.sound("magic_weapon_12")
                            && barrierSounds.get(1).getSound().value() == LegacyContent.sound("magic_weapon_12")
                            && barrierSounds.get(2).getSound().value() == LegacyContent.sound("magic_weapon_14")
                            && barrierSounds.get(3).getSound().value() == LegacyContent.sound("magic_weapon_14")
                            && barrierSounds.stream().allMatch(event ->
                            event.getSource() == SoundSource.HOSTILE
                                    && close(event.getOriginalVolume(), 1.0F)
                                    && close(event.getOriginalPitch(), 1.0F)
                                    && event.getPosition().equals(soundPosition)),
                    "Barrier sound identity/category/position/order or unguarded replay changed");
        } finally {
            NeoForge.EVENT_BUS.unregister(soundListener);
        }

        // Events 100 and 101 must start break at speed 0.33 and break_idle at 1.0. Events 102
        // through 104 must stop both and leave recover playing at 1.0.
        boss.handleEntityEvent((byte) 100);
        boss.handleEntityEvent((byte) 101);
        helper.assertTrue(boss.isRecoveredAnimationPlaying("break")
                        && close(boss.getRecoveredAnimationSpeed("break"), 0.33D)
                        && boss.isRecoveredAnimationPlaying("break_idle")
                        && close(boss.getRecoveredAnimationSpeed("break_idle"), 1.0D),
                "Barrier activation animation event mapping changed");
        boss.handleEntityEvent((byte) 102);
        boss.handleEntityEvent((byte) 103);
        boss.handleEntityEvent((byte) 104);
        helper.assertTrue(!boss.isRecoveredAnimationPlaying("break")
                        && !boss.isRecoveredAnimationPlaying("break_idle")
                        && boss.isRecoveredAnimationPlaying("recover")
                        && close(boss.getRecoveredAnimationSpeed("recover"), 1.0D),
                "Barrier deactivation animation event mapping changed");
        // The barrier sound files must also be on the classpath, including electric_woosh, which
        // none of the events above plays.
        for (String resource : List.of(
                "/assets/lostinfinity/sounds/magic_weapon_12.ogg",
                "/assets/lostinfinity/sounds/magic_weapon_14.ogg",
                "/assets/lostinfinity/sounds/electric_woosh.ogg")) {
            helper.assertTrue(CthulhuSwordTests.class.getResource(resource) != null,
                    "Missing Cthulhu barrier sound asset: " + resource);
        }
        tentacle.discard();
        boss.discard();
        player.discard();
        helper.succeed();
    }

    /**
     * Checks the active-barrier push gate and its math, and that a four-code disable runs before
     * the push in the same tick.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void activeBarrierPushAndDisableOrderMatchSource(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LegacyMob boss = cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 8)));
        ServerPlayer near = networklessPlayer(helper, "cthulhu-push-near");
        ServerPlayer outside = networklessPlayer(helper, "cthulhu-push-outside");
        // near is 10 blocks out on X but 1000 up; outside is exactly 48 out on X at the boss's
        // height. Both are passed explicitly to tickBarrierStateForTest.
        near.moveTo(boss.getX() + 10.0D, boss.getY() + 1000.0D, boss.getZ(), 0.0F, 0.0F);
        outside.moveTo(boss.getX() + 48.0D, boss.getY(), boss.getZ(), 0.0F, 0.0F);
        boss.setCthulhuAttackTimer(0);
        boss.setCthulhuBarrierActive(true);
        near.setDeltaMovement(Vec3.ZERO);
        outside.setDeltaMovement(Vec3.ZERO);
        near.hurtMarked = false;
        outside.hurtMarked = false;

        // Worked impulse: the full 3D distance to near is sqrt(10² + 1000²) = sqrt(1000100) ≈
        // 1000.05, so the expected X push is 10 × 1000.05 × 2 ≈ 20001, with Y 1.5 and Z 0. The
        // 1000-block height does not exclude near, while outside at 48 gets no push and no
        // hurtMarked.
        LegacyCthulhuBarrierState.tickBarrierStateForTest(boss, List.of(near, outside));
        // At about 1000, float rounding shifts the distance by up to roughly 6e-5, and times 20
        // that exceeds close's 0.0001 tolerance, so the expected value uses the float-rounded
        // distance.
        double fullDistance = (float) Math.sqrt(1.0001E6D);
        helper.assertTrue(close(near.getDeltaMovement().x, 10.0D * fullDistance * 2.0D)
                        && close(near.getDeltaMovement().y, 1.5D)
                        && close(near.getDeltaMovement().z, 0.0D)
                        && near.hurtMarked
                        && outside.getDeltaMovement().equals(Vec3.ZERO)
                        && !outside.hurtMarked,
                "Active barrier mixed-Y gate or full-3D impulse math changed");

        // A flag-5 cooldown of 1 must make the next tick disable the barrier before any push.
        // Neither player moves, the statues are gone, and all four timers read 0.
        LegacyCthulhuBarrierState.setBarrierCooldown(boss, 5, 1);
        near.setDeltaMovement(Vec3.ZERO);
        outside.setDeltaMovement(Vec3.ZERO);
        near.hurtMarked = false;
        outside.hurtMarked = false;
        LegacyCthulhuBarrierState.tickBarrierStateForTest(boss, List.of(near, outside));
        helper.assertTrue(!boss.isCthulhuBarrierActive()
                        && near.getDeltaMovement().equals(Vec3.ZERO)
                        && outside.getDeltaMovement().equals(Vec3.ZERO)
                        && !near.hurtMarked
                        && !outside.hurtMarked
                        && boss.getCthulhuStatues().isEmpty(),
                "Four-code deactivation did not happen before same-tick push");
        for (int flag = 1; flag <= 4; flag++) {
            helper.assertTrue(boss.getCthulhuBarrierCooldown(flag) == 0,
                    "Barrier disable did not zero timer " + flag);
        }
        boss.discard();
        near.discard();
        outside.discard();
        helper.succeed();
    }

    /**
     * Checks that loading an active-barrier tag replays the activation setter before the saved
     * minion UUIDs are registered, and that unloading leaves the statues alive.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void activeBarrierLoadReplaysBeforeSavedMinions(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LegacyMob original = cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 8)));
        original.setCthulhuPhase(2);
        original.setCthulhuActivated(true);
        // Attack -4 and timer 37 are non-default values, so a key lost in the round trip shows up
        // in the assertion.
        original.setCthulhuCurrentAttack(-4);
        original.setCthulhuAttackTimer(37);
        original.setCthulhuBarrierActive(true);
        List<LegacyMob> savedStatues = original.getCthulhuStatues();

        CompoundTag saved = new CompoundTag();
        original.addAdditionalSaveData(saved);
        LegacyMob copy = Objects.requireNonNull(LegacyWorldContent.mobType("cthulhu").create(level),
                "cthulhu");
        // copy is never added to the level. Its statue list must hold two new statues owned by
        // copy (types 0 and 1) from the replayed setter, followed by the very same two statue
        // instances saved by the entity named original. firstSpawn must read true after the load.
        copy.readAdditionalSaveData(saved);
        List<LegacyMob> loadedStatues = copy.getCthulhuStatues();
        helper.assertTrue(copy.getCthulhuPhase() == 2
                        && copy.isCthulhuBarrierActive()
                        && copy.isCthulhuActivated()
                        && copy.getCthulhuCurrentAttack() == -4
                        && copy.getCthulhuAttackTimer() == 37
                        && copy.isCthulhuFirstSpawn()
                        && loadedStatues.size() == 4
                        && loadedStatues.get(0).getRecoveredOwner() == copy
                        && loadedStatues.get(1).getRecoveredOwner() == copy
                        && loadedStatues.get(0).getCelestialStatueType() == 0
                        && loadedStatues.get(1).getCelestialStatueType() == 1
                        && loadedStatues.get(2) == savedStatues.get(0)
                        && loadedStatues.get(3) == savedStatues.get(1),
                "Active NBT load stopped replaying setter before saved UUID registration [phase="
                        + copy.getCthulhuPhase() + ", barrier=" + copy.isCthulhuBarrierActive()
                        + ", activated=" + copy.isCthulhuActivated()
                        + ", attack=" + copy.getCthulhuCurrentAttack()
                        + ", timer=" + copy.getCthulhuAttackTimer()
                        + ", firstSpawn=" + copy.isCthulhuFirstSpawn()
                        + ", saved=" + savedStatues.size()
                        + ", loaded=" + loadedStatues.size() + "]");

        // Removal with UNLOADED_TO_CHUNK must skip the destructive cleanup: the saved statues stay
        // alive and original still lists both.
        original.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        helper.assertTrue(savedStatues.stream().noneMatch(Entity::isRemoved)
                        && original.getCthulhuStatues().size() == 2,
                "Cthulhu unload incorrectly ran its destructive setDead cleanup");
        // Both barriers are lowered before discard so their statues go through deactivation, which
        // removes them as the lifecycle test asserts.
        copy.setCthulhuBarrierActive(false);
        original.setCthulhuBarrierActive(false);
        copy.discard();
        original.discard();
        helper.succeed();
    }

    /**
     * Checks the final-life guard on LivingDeathEvent, and that the essenceKill charge flag is
     * never saved.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void finalLifeEqualityAndTransientChargeMatchSource(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LegacyMob boss = cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 8)));
        // At 15000 used no lives remain. Posting a death event directly must cancel it, restore
        // full health, and keep 15000 used and phase 3 while the boss is not essence-charged.
        loadState(boss, 15000, 3, false);
        boss.setHealth(0.0F);
        LivingDeathEvent finalLife = new LivingDeathEvent(boss, boss.damageSources().fellOutOfWorld());
        NeoForge.EVENT_BUS.post(finalLife);
        helper.assertTrue(finalLife.isCanceled()
                        && boss.getHealth() == boss.getMaxHealth()
                        && boss.getRecoveredLivesUsed() == 15000
                        && boss.getCthulhuPhase() == 3
                        && !boss.isCthulhuEssenceCharged(),
                "Uncharged final-life Cthulhu did not restore exact health/lives");

        // 15001 clamps to 15000 on load, so the same final-life guard must apply.
        loadState(boss, 15001, 3, false);
        boss.setHealth(0.0F);
        LivingDeathEvent aboveMaximum = new LivingDeathEvent(boss, boss.damageSources().fellOutOfWorld());
        NeoForge.EVENT_BUS.post(aboveMaximum);
        helper.assertTrue(aboveMaximum.isCanceled()
                        && boss.getHealth() == boss.getMaxHealth()
                        && boss.getRecoveredLivesUsed() == 15000,
                "Above-maximum count bypassed the final-life guard");

        // A second boss 4 blocks further along +Z is killed through essenceKill. It must report
        // charged and removed, yet its saved tag has no charge key and a copy read from that tag
        // is uncharged.
        LegacyMob charged = cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 12)));
        charged.essenceKill();
        CompoundTag chargedState = new CompoundTag();
        charged.addAdditionalSaveData(chargedState);
        LegacyMob chargedCopy = Objects.requireNonNull(
                LegacyWorldContent.mobType("cthulhu").create(level));
        chargedCopy.readAdditionalSaveData(chargedState);
        helper.assertTrue(charged.isCthulhuEssenceCharged()
                        && charged.isRemoved()
                        && !chargedState.contains("essenceCharged")
                        && !chargedState.contains("CthulhuEssenceCharged")
                        && !chargedCopy.isCthulhuEssenceCharged(),
                "essenceKill charge flag stopped being transient and unsaved");
        boss.discard();
        chargedCopy.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void healingOrbThresholdAndVfxRouteMatchSource(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LegacyCthulhuEntity boss = (LegacyCthulhuEntity) cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 8)));
        // maximum is read before any change and must be 15000, the base for the life counts below.
        int maximum = boss.getRecoveredNumberOfLives();
        boss.setPhase(2);
        boss.setRecoveredLivesUsed(5000);
        boss.setHealth(boss.getMaxHealth() / 2.0F);
        // Phase 2, 5000 used, half health, and an orb 36 blocks along +X: the call must heal to
        // full but return false and leave 5000 used.
        boolean rejected = boss.healFromCthulhuOrb(boss.position().add(36.0D, 0.0D, 0.0D));
        helper.assertTrue(!rejected
                        && boss.getHealth() == boss.getMaxHealth()
                        && boss.getRecoveredLivesUsed() == 5000,
                "Phase-two healing orb gate did not heal health before rejecting already-full legacy lives");
        boss.setRecoveredLivesUsed(6000);
        boss.setHealth(1.0F);
        // At 6000 used and 1 health, the same orb must return true, heal to full, and give back
        // 300 lives (6000 becomes 5700).
        boolean accepted = boss.healFromCthulhuOrb(boss.position().add(36.0D, 0.0D, 0.0D));
        helper.assertTrue(accepted
                        && boss.getHealth() == boss.getMaxHealth()
                        && boss.getRecoveredLivesUsed() == 5700
                        && maximum == 15000
                        && LegacyContent.sound("lifevessel_heal") != null,
                "Healing orb did not apply the source phase threshold/life amount or lost its heal sound route");
        boss.discard();
        helper.succeed();
    }

    /**
     * Checks that cast_2 replaces cast_1, that essenceKill spawns a cthulhu_death_fx mob near the
     * boss, and that tt_death and lightning_indicator are registered.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void cthulhuCastAndDeathFxRoutesAreLive(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LegacyCthulhuEntity boss = (LegacyCthulhuEntity) cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 12)));
        boss.triggerAnim("cast_1");
        helper.assertTrue(boss.isRecoveredAnimationPlaying("cast_1")
                        && !boss.isRecoveredAnimationPlaying("cast_2"),
                "Cthulhu attack transition did not start cast_1");
        boss.triggerAnim("cast_2");
        helper.assertTrue(boss.isRecoveredAnimationPlaying("cast_2")
                        && !boss.isRecoveredAnimationPlaying("cast_1"),
                "Cthulhu attack transition did not replace cast_1 with cast_2");
        boss.essenceKill();
        // The search box is the boss's bounding box grown by 2, and at least one death-effect mob
        // must be inside it.
        int deathFxCount = level.getEntitiesOfClass(LegacyMob.class, boss.getBoundingBox().inflate(2.0D),
                entity -> "cthulhu_death_fx".equals(entity.getRecoveredId())).size();
        helper.assertTrue(deathFxCount >= 1
                        && LegacyContent.sound("tt_death") != null
                        && LegacyWorldContent.particle("lightning_indicator") != null,
                "Cthulhu cast/death/strike-warning resource routes are not live");
        helper.succeed();
    }

    /**
     * Checks the five-part hitbox: part sizes and stacking, following the boss after a move and a
     * tick, damage relay to the parent, and removal with it.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void multipartBossHitboxesMatchSource(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LegacyCthulhuEntity boss = (LegacyCthulhuEntity) cthulhu(level, helper.absolutePos(new BlockPos(8, 4, 8)));
        PartEntity<?>[] parts = boss.getParts();
        helper.assertTrue(boss.isMultipartEntity() && parts.length == 5,
                "Cthulhu did not expose the source five-part hitbox array");
        // Parts stack upward: part i sits at bossY + 15 + 5i, so part 0 is at +15 and part 4 at
        // +35. Each is 24 wide and 5 tall, so together they cover +15 to +40.
        for (int index = 0; index < parts.length; index++) {
            PartEntity<?> entity = parts[index];
            helper.assertTrue(entity instanceof LegacyCthulhuPartEntity part
                            && part.getParent() == boss
                            && part.getDimensions(null).width() == 24.0F
                            && part.getDimensions(null).height() == 5.0F
                            && close(part.getY(), boss.getY() + index * 5.0D + 15.0D),
                    "Cthulhu part " + index + " lost its source 24x5 vertical relay position");
        }

        // After a move of 3 on X, 2 up and -4 on Z with yaw 37 and pitch 11, one tick must bring
        // the top part to the boss's X and Z, 35 blocks above, with matching yaw and pitch.
        boss.moveTo(boss.getX() + 3.0D, boss.getY() + 2.0D, boss.getZ() - 4.0D, 37.0F, 11.0F);
        boss.tick();
        helper.assertTrue(close(parts[4].getX(), boss.getX())
                        && close(parts[4].getY(), boss.getY() + 35.0D)
                        && close(parts[4].getZ(), boss.getZ())
                        && close(parts[4].getYRot(), boss.getYRot())
                        && close(parts[4].getXRot(), boss.getXRot()),
                "Cthulhu part positions did not follow the stationary source boss");

        // A generic 1-point hit on part 0 must be accepted and lower the boss's health.
        float before = boss.getHealth();
        helper.assertTrue(parts[0].hurt(level.damageSources().generic(), 1.0F)
                        && boss.getHealth() < before,
                "Damage to a Cthulhu relay part did not reach the parent");
        // Discarding the boss must also leave every part marked removed.
        boss.discard();
        helper.assertTrue(Arrays.stream(boss.getParts()).allMatch(Entity::isRemoved),
                "Cthulhu relay parts survived parent destruction");
        helper.succeed();
    }

    /**
     * Looks up a registered item and fails with the id as message if it is absent.
     */
    private static Item item(String id) {
        return Objects.requireNonNull(LegacyContent.item(id), id);
    }

    /**
     * Unchecked cast, used here only with the balance sword id. A non-sword id would throw
     * ClassCastException.
     */
    private static LegacyCthulhuSwordItem sword(String id) {
        return (LegacyCthulhuSwordItem) item(id);
    }

    /**
     * Creates a Cthulhu with AI off at the block's corner (integer X, Y, Z), yaw and pitch 0, then
     * adds it to the level. The integer coordinates are what let moveToSourceDistance place
     * players an exact number of block columns away. Throws IllegalStateException if the level
     * refuses the entity.
     */
    private static LegacyMob cthulhu(ServerLevel level, BlockPos position) {
        LegacyMob boss = Objects.requireNonNull(LegacyWorldContent.mobType("cthulhu").create(level));
        boss.setNoAi(true);
        boss.moveTo(position.getX(), position.getY(), position.getZ(), 0.0F, 0.0F);
        if (!level.addFreshEntity(boss)) {
            throw new IllegalStateException("Unable to add Cthulhu fixture");
        }
        return boss;
    }

    /**
     * Places the player blockDistance blocks toward -X plus 0.25, and 0.25 along +Z, at any
     * vertical offset. With the boss on integer X, blockDistance 50 gives bossX - 49.75, which is
     * inside the block column exactly 50 west rather than on its edge.
     */
    private static void moveToSourceDistance(
            ServerPlayer player, LegacyMob boss, int blockDistance, double yOffset) {
        player.moveTo(boss.getX() - blockDistance + 0.25D, boss.getY() + yOffset,
                boss.getZ() + 0.25D, 0.0F, 0.0F);
    }

    /**
     * Rewrites three keys in the boss's full saved tag and loads it back through Entity.load. The
     * values therefore pass through readAdditionalSaveData and any clamping applies, while every
     * other field keeps its current value.
     */
    private static void loadState(LegacyMob boss, int livesUsed, int phase, boolean barrier) {
        CompoundTag state = new CompoundTag();
        boss.saveWithoutId(state);
        state.putInt("LivesUsed", livesUsed);
        state.putInt("phase", phase);
        state.putBoolean("barrier", barrier);
        boss.load(state);
    }

    /**
     * Builds a ServerPlayer with no network. The anonymous subclass pins spectator and creative to
     * false whatever the game mode, and a serverbound Connection with a listener whose send does
     * nothing lets server code send to this player without a channel.
     */
    private static ServerPlayer networklessPlayer(GameTestHelper helper, String name) {
        ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                new GameProfile(UUID.randomUUID(), name), ClientInformation.createDefault()) {
            @Override
            public boolean isSpectator() {
                return false;
            }

            @Override
            public boolean isCreative() {
                return false;
            }
        };
        // Constructing ServerGamePacketListenerImpl attaches it to the player as its connection,
        // so the instance needs no variable.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new ServerGamePacketListenerImpl(helper.getLevel().getServer(), connection, player,
                CommonListenerCookie.createInitial(player.getGameProfile(), false)) {
            @Override
            public void send(Packet<?> packet, PacketSendListener listener) {
            }
        };
        // The player is added to the level only, not to the server player list. The lifecycle test
        // uses that difference to find other test players.
        helper.getLevel().addNewPlayer(player);
        return player;
    }

    /**
     * True only for a compound with exactly two entries, long tags M and L, equal to the UUID's
     * most and least significant halves.
     */
    private static boolean legacyUuidMatches(CompoundTag tag, UUID uuid) {
        return tag.size() == 2
                && tag.contains("M", Tag.TAG_LONG)
                && tag.contains("L", Tag.TAG_LONG)
                && tag.getLong("M") == uuid.getMostSignificantBits()
                && tag.getLong("L") == uuid.getLeastSignificantBits();
    }

    /**
     * Sums every main-hand default modifier for the attribute, returning 0 when none match. A
     * one-element array serves as the accumulator the lambda can write to.
     */
    private static double attributeAmount(Item item, Holder<Attribute> attribute) {
        double[] amount = {0.0D};
        item.getDefaultAttributeModifiers().forEach(EquipmentSlot.MAINHAND, (candidate, modifier) -> {
            if (candidate.equals(attribute)) {
                amount[0] += modifier.amount();
            }
        });
        return amount[0];
    }

    /**
     * Uses an absolute tolerance of 0.0001; float arguments widen to double before the
     * subtraction.
     */
    private static boolean close(double actual, double expected) {
        return Math.abs(actual - expected) < 0.0001D;
    }
}
