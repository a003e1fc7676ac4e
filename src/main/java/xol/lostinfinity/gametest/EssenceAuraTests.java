/*
 * Two NeoForge game tests run in the "contest/holodeckpiece" structure, each driving one
 * registered item end to end against a mock survival player and spawned fixtures. The Essence
 * Possessor test walks tooltip-driven NBT setup, the three id/time binding slots, kill charging
 * with its 30-second expiry and ten-essence cap, melee, the Cthulhu execution gate and a
 * look-trace bind. The Aura of Allegiance test walks its cooldown boundaries, tooltip, summoning,
 * life stacking to six, following, spending lives on true damage, replacing other minions and not
 * serializing its summon state. The helper methods spawn no-AI fixtures, rewrite saved mob state
 * and backdate the cooldown timestamp. A failing assertHelper call ends a test with its message,
 * and each test discards its fixtures before calling succeed.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyAuraOfAllegianceEntity;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyLostBladeEntity;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyTrackedMinionEntity;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.RecoveredDamageResult;
import xol.lostinfinity.item.LegacyAuraOfAllegianceItem;
import xol.lostinfinity.item.LegacyEssencePossessorItem;
import xol.lostinfinity.item.LegacyHoloPointItem;
import xol.lostinfinity.item.LegacyMaximumAttack;
import xol.lostinfinity.item.LegacySummon;

/**
 * Registers these tests under the mod namespace, and turning template prefixing off makes the
 * template names resolve as written rather than under the class name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class EssenceAuraTests {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private EssenceAuraTests() {
    }

    /**
     * Every check runs synchronously inside this call, so the 100-tick timeout only comes into
     * play if succeed is never reached.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void essencePossessorMatchesOriginal(GameTestHelper helper) {
        // The lookup is by registry name, and the instanceof check covers both the concrete class
        // and the LegacyMaximumAttack marker before the cast on the next statement.
        Item registered = LegacyContent.item("essence_possessor");
        helper.assertTrue(registered instanceof LegacyEssencePossessorItem && registered instanceof LegacyMaximumAttack,
                "Essence Possessor did not preserve its item/classification route");
        LegacyEssencePossessorItem item = (LegacyEssencePossessorItem) registered;
        ItemStack stack = new ItemStack(item);
        // A fresh stack must carry no custom data, and the next assertion expects data to exist
        // after appendHoverText, so rendering the tooltip is what initializes it here.
        helper.assertTrue(stack.getMaxStackSize() == 1 && !LegacyItemStackData.has(stack),
                "Essence Possessor stack limit or initial NBT changed");
        List<Component> tooltip = new ArrayList<>();
        item.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip,
                TooltipFlag.Default.NORMAL);
        helper.assertTrue(LegacyItemStackData.get(stack) != null && tooltip.size() == 4
                        && tooltip.get(0).getString().equals("Binds up to 3 entities.")
                        && tooltip.get(1).getString().equals("You can not be damaged by bound entities. The bind lasts 30 seconds.")
                        && tooltip.get(2).getString().equals("Killing a bound unit gives you an essence charge, up to 10.")
                        && tooltip.get(3).getString().equals("0 Essence stored"),
                "Essence Possessor tooltip/NBT initialization changed");

        // Converts relative block (8,2,8) to world coordinates at its bottom centre, and every
        // fixture below is placed as an offset from it.
        Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 2, 8)));
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        owner.moveTo(origin);
        // Yaw 0 and pitch 0 aim the player horizontally along +Z, where the zombies stand five
        // blocks out, and the trace near the end depends on this heading.
        owner.setYRot(0.0F);
        owner.setXRot(0.0F);
        // Selecting slot 0 and filling it makes the stack the main-hand item that use and the aura
        // tracking read.
        owner.getInventory().selected = 0;
        owner.getInventory().setItem(0, stack);
        // Four zombies, four blocks apart, give one more target than there are binding slots.
        Zombie first = zombie(helper, origin.add(0.0D, 0.0D, 5.0D));
        Zombie second = zombie(helper, origin.add(4.0D, 0.0D, 5.0D));
        Zombie third = zombie(helper, origin.add(8.0D, 0.0D, 5.0D));
        Zombie fourth = zombie(helper, origin.add(12.0D, 0.0D, 5.0D));

        // A fixed millisecond timestamp passed explicitly keeps the expiry checks below
        // independent of the wall clock.
        long boundAt = 7_000_000L;
        // Distinct timestamps per call let the later NBT check tell slots apart, and the fourth
        // target must get FULL without displacing anyone.
        helper.assertTrue(LegacyEssencePossessorItem.updateBinding(owner, stack, first, boundAt)
                        == LegacyEssencePossessorItem.BindingAction.BOUND_1
                        && LegacyEssencePossessorItem.updateBinding(owner, stack, second, boundAt + 1L)
                        == LegacyEssencePossessorItem.BindingAction.BOUND_2
                        && LegacyEssencePossessorItem.updateBinding(owner, stack, third, boundAt + 2L)
                        == LegacyEssencePossessorItem.BindingAction.BOUND_3
                        && LegacyEssencePossessorItem.updateBinding(owner, stack, fourth, boundAt + 3L)
                        == LegacyEssencePossessorItem.BindingAction.FULL,
                "Essence Possessor did not fill exactly three runtime-ID slots");
        // The same tag instance is read again after later updateBinding calls, so those assertions
        // rely on the stack's data being changed in place.
        CompoundTag bindings = LegacyItemStackData.get(stack);
        helper.assertTrue(bindings.getInt("id1") == first.getId() && bindings.getLong("time1") == boundAt
                        && bindings.getInt("id2") == second.getId() && bindings.getLong("time2") == boundAt + 1L
                        && bindings.getInt("id3") == third.getId() && bindings.getLong("time3") == boundAt + 2L,
                "Essence binding ID/time NBT differs from the original");
        // Re-targeting an already bound entity frees its slot: id2 becomes -1 while time2 keeps
        // the old stamp, and the next bind fills that freed slot with a new time.
        helper.assertTrue(LegacyEssencePossessorItem.updateBinding(owner, stack, second, boundAt + 10L)
                        == LegacyEssencePossessorItem.BindingAction.UNBOUND_2
                        && bindings.getInt("id2") == -1
                        && bindings.getLong("time2") == boundAt + 1L
                        && LegacyEssencePossessorItem.updateBinding(owner, stack, fourth, boundAt + 11L)
                        == LegacyEssencePossessorItem.BindingAction.BOUND_2
                        && bindings.getInt("id2") == fourth.getId()
                        && bindings.getLong("time2") == boundAt + 11L,
                "Unbind/reuse did not preserve the exact slot/time mutations");

        // Hand-built data puts the same entity id in two slots to show which slot killBound
        // consults first.
        ItemStack duplicate = new ItemStack(item);
        CompoundTag duplicateTag = LegacyItemStackData.getOrCreate(duplicate);
        duplicateTag.putInt("id1", first.getId());
        duplicateTag.putLong("time1", boundAt);
        duplicateTag.putInt("id2", first.getId());
        duplicateTag.putLong("time2", boundAt + 1L);
        // Slot 1 is exactly 30,000 ms old and slot 2 is 29,999 ms old, and the assertion expects
        // no essence and both ids kept, so an expired first match ends the search.
        LegacyEssencePossessorItem.killBound(first, duplicate, owner, boundAt + 30_000L);
        helper.assertTrue(duplicateTag.getInt("essence") == 0 && duplicateTag.getInt("id1") == first.getId()
                        && duplicateTag.getInt("id2") == first.getId(),
                "Expired first duplicate incorrectly fell through to slot two");
        // With slot 1 cleared, slot 2 at 29,999 ms is strictly under the limit, so the kill is
        // expected to add one essence and clear id2.
        duplicateTag.putInt("id1", -1);
        LegacyEssencePossessorItem.killBound(first, duplicate, owner, boundAt + 30_000L);
        helper.assertTrue(duplicateTag.getInt("essence") == 1 && duplicateTag.getInt("id2") == -1,
                "Strictly active second binding did not store one essence");
        // With essence already at 10 and slot 1 only 1 ms old, the kill must change nothing, so
        // the cap is checked before the binding is cleared.
        duplicateTag.putInt("essence", 10);
        duplicateTag.putInt("id1", first.getId());
        duplicateTag.putLong("time1", boundAt + 100L);
        LegacyEssencePossessorItem.killBound(first, duplicate, owner, boundAt + 101L);
        helper.assertTrue(duplicateTag.getInt("essence") == 10 && duplicateTag.getInt("id1") == first.getId(),
                "Ten-essence cap did not short-circuit before binding mutation");

        // hurtEnemy takes no timestamp, so this binding is stamped with the current wall-clock
        // time to be active when the hit lands.
        Zombie meleeVictim = zombie(helper, origin.add(-4.0D, 0.0D, 5.0D));
        ItemStack meleeStack = new ItemStack(item);
        CompoundTag meleeTag = LegacyItemStackData.getOrCreate(meleeStack);
        meleeTag.putInt("id1", meleeVictim.getId());
        meleeTag.putLong("time1", System.currentTimeMillis());
        // The single hit is expected to kill a full-health zombie, add one essence and free slot
        // 1.
        helper.assertTrue(item.hurtEnemy(meleeStack, meleeVictim, owner) && meleeVictim.getHealth() <= 0.0F
                        && meleeTag.getInt("essence") == 1 && meleeTag.getInt("id1") == -1,
                "Melee did not deal server-only 200% true damage and charge a live binding");

        // A freshly spawned boss has used no lives, so execution must refuse and leave the stack's
        // ten essence untouched.
        LegacyMob earlyBoss = mob(helper, "cthulhu", origin.add(20.0D, 0.0D, 0.0D));
        ItemStack executeStack = new ItemStack(item);
        LegacyItemStackData.getOrCreate(executeStack).putInt("essence", 10);
        helper.assertTrue(!LegacyEssencePossessorItem.tryExecuteCthulhu(executeStack, earlyBoss)
                        && !earlyBoss.isRemoved()
                        && LegacyItemStackData.get(executeStack).getInt("essence") == 10,
                "Essence execution ignored Cthulhu's final-15-lives gate");
        LegacyMob boss = mob(helper, "cthulhu", origin.add(40.0D, 0.0D, 0.0D));
        // Marks 14,985 lives as used so this boss passes the lives gate that the fresh boss
        // failed.
        setLivesUsed(boss, 14_985);
        // Execution is aimed at a turret part relaying to the boss, and the assertion expects it
        // to resolve to the owner, remove it, set its charged flag and spend all ten essence.
        LegacyMob part = mob(helper, "cthulhu_turret", origin.add(36.0D, 0.0D, 0.0D));
        part.setRecoveredMultipleLivesRelay(boss);
        // These values are captured before execution only so the failure message can show the
        // relay and lives state at the moment of the call.
        int remainingBeforeExecution = boss.getRecoveredRemainingLives();
        boolean relayResolvedBeforeExecution = part.getRecoveredRelay() == boss;
        boolean executionResult = LegacyEssencePossessorItem.tryExecuteCthulhu(executeStack, part);
        helper.assertTrue(executionResult && boss.isRemoved() && boss.isCthulhuEssenceCharged()
                        && LegacyItemStackData.get(executeStack).getInt("essence") == 0,
                "Final-15 Cthulhu multipart execution did not kill its owner/reset essence"
                        + " [result=" + executionResult
                        + ", remainingBefore=" + remainingBeforeExecution
                        + ", relayMarked=" + part.isRecoveredMultipleLivesRelay()
                        + ", relayResolved=" + relayResolvedBeforeExecution
                        + ", bossRemoved=" + boss.isRemoved()
                        + ", charged=" + boss.isCthulhuEssenceCharged()
                        + ", essence=" + LegacyItemStackData.get(executeStack).getInt("essence") + "]");

        // An empty stack in slot 0 lets the trace-driven bind be checked from a clean state.
        ItemStack traced = new ItemStack(item);
        owner.getInventory().setItem(0, traced);
        // Puts the first zombie back on the look line, five blocks ahead of the owner.
        first.moveTo(origin.add(0.0D, 0.0D, 5.0D));
        // Clears the blocks at y+1.5 for z offsets 0 to 5 so no block stands between the player
        // and the zombie, and flag 3 notifies neighbours and sends the change to clients.
        for (int step = 0; step <= 5; step++) {
            helper.getLevel().setBlock(BlockPos.containing(origin.add(0.0D, 1.5D, step)), Blocks.AIR.defaultBlockState(), 3);
        }
        // Discards every other living entity in the box around the trace path (about 30 blocks
        // ahead), connected players aside, so the zombie is the only target.
        for (LivingEntity nearby : helper.getLevel().getEntitiesOfClass(LivingEntity.class,
                new AABB(origin.x - 4.0D, origin.y - 4.0D, origin.z - 8.0D,
                        origin.x + 4.0D, origin.y + 8.0D, origin.z + 31.0D),
                candidate -> candidate != first && !candidate.getUUID().equals(owner.getUUID())
                        && !helper.getLevel().getServer().getPlayerList().getPlayers().contains(candidate))) {
            nearby.discard();
        }
        // Running the trace directly lets the failure message tell a trace miss apart from a
        // use-side failure.
        LivingEntity directTrace = LegacyHoloPointItem.traceLivingEntity(helper.getLevel(), owner, 30, false);
        // Use is expected to return PASS yet still create data and write the traced zombie into
        // slot 1.
        helper.assertTrue(item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND).getResult()
                        == InteractionResult.PASS
                        && LegacyItemStackData.has(traced)
                        && directTrace == first
                        && LegacyItemStackData.get(traced).getInt("id1") == first.getId(),
                "Thirty-block, one-step entity trace did not bind its first target"
                        + " [direct=" + directTrace
                        + ", first=" + first
                        + ", firstAlive=" + first.isAlive()
                        + ", owner=" + owner.position()
                        + ", look=" + owner.getLookAngle()
                        + ", tracedId=" + LegacyItemStackData.getOrCreate(traced).getInt("id1") + "]");

        // The boss is not discarded here because the execution step already asserted it removed.
        first.discard();
        second.discard();
        third.discard();
        fourth.discard();
        meleeVictim.discard();
        earlyBoss.discard();
        part.discard();
        owner.discard();
        helper.succeed();
    }

    /**
     * Same structure and timeout as the first test, with all steps run in this one call.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void auraOfAllegianceMatchesOriginal(GameTestHelper helper) {
        Item registered = LegacyContent.item("aura_of_allegiance");
        // Also requires the aura entity type to update every tick, which the single tick() call
        // below relies on to move it.
        helper.assertTrue(registered instanceof LegacyAuraOfAllegianceItem && registered instanceof LegacySummon
                        && LegacyWorldContent.mobType("aura_of_allegiance").updateInterval() == 1,
                "Aura item/ISummon route or entity update cadence changed");
        LegacyAuraOfAllegianceItem item = (LegacyAuraOfAllegianceItem) registered;
        ItemStack stack = new ItemStack(item);
        // Unlike the Essence Possessor, a fresh stack here must already carry data with lastUse 0,
        // a hidden bar and a 4,000 ms cooldown.
        helper.assertTrue(stack.getMaxStackSize() == 1 && !item.isBarVisible(stack)
                        && LegacyItemStackData.has(stack)
                        && LegacyItemStackData.get(stack).getLong("lastUse") == 0L
                        && item.recoveredCooldownMillis(stack) == 4_000L,
                "Aura stack limit/initial four-second cooldown changed");
        // With lastUse set 4,000 ms before the reference, elapsed is exactly the cooldown, yet it
        // must still count as active with progress 1.0.
        long cooldownReference = 11_000_000L;
        LegacyItemStackData.get(stack).putLong("lastUse", cooldownReference - 4_000L);
        helper.assertTrue(item.cooldownActive(stack, cooldownReference)
                        && item.cooldownProgress(stack, cooldownReference) == 1.0F,
                "Aura cooldown lost its inclusive four-second boundary");
        // A lastUse 2,000 ms after the reference gives negative elapsed time, which must read as
        // inactive with progress 0.
        LegacyItemStackData.get(stack).putLong("lastUse", cooldownReference + 2_000L);
        helper.assertTrue(!item.cooldownActive(stack, cooldownReference)
                        && item.cooldownProgress(stack, cooldownReference) == 0.0F,
                "Aura cooldown did not reject a future timestamp safely");
        // Resetting lastUse to 0 puts the cooldown far in the past so the first use below
        // succeeds.
        LegacyItemStackData.get(stack).putLong("lastUse", 0L);
        List<Component> tooltip = new ArrayList<>();
        item.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip,
                TooltipFlag.Default.NORMAL);
        helper.assertTrue(tooltip.size() == 3
                        && tooltip.get(0).getString().equals("Summon the Lost Infinity Stones to protect you.")
                        && tooltip.get(1).getString().equals("Each use creates 2 more stones, up to 6 maximum.")
                        && tooltip.get(2).getString().equals("While the stones are active, you take no Max Health and True damage, at the cost of losing 1 stone."),
                "Aura tooltip differs from the original three lines");

        Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 2, 8)));
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        owner.moveTo(origin);
        owner.getInventory().selected = 0;
        owner.getInventory().setItem(0, stack);
        helper.assertTrue(item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND).getResult()
                        == InteractionResult.PASS,
                "Aura use no longer returns Item's PASS result");
        // Fails the test unless the owner has exactly one tracked minion and it is an Aura.
        LegacyAuraOfAllegianceEntity aura = onlyAura(helper, owner);
        // The aura must sit on the owner's position within 0.001, as a 0.25 cube with no gravity,
        // and must hold the very same stack object it tracks.
        helper.assertTrue(aura.getAuraOwner() == owner
                        && aura.getTrackedHand() == InteractionHand.MAIN_HAND
                        && aura.getLastSeenSlot() == 0
                        && aura.getTrackedItemStack() == stack
                        && aura.getLives() == 2
                        && aura.position().distanceTo(origin) < 0.001D
                        && aura.getBbWidth() == 0.25F
                        && aura.getBbHeight() == 0.25F
                        && aura.isNoGravity()
                        && !aura.isPickable(),
                "Aura did not spawn with exact owner/tracking/lives/size state");

        // The previous use stamped lastUse with the current time, so this call falls inside the
        // cooldown and must leave the aura as it was.
        item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
        helper.assertTrue(onlyAura(helper, owner) == aura && aura.getLives() == 2,
                "Aura use during cooldown changed its summon");
        // Each expire lets the next use through, and lives go 2 to 4 to 6, then a further use
        // would reach 8 but must clamp at 6.
        expire(stack);
        item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
        helper.assertTrue(aura.getLives() == 4, "Second use did not add two lives");
        expire(stack);
        item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
        expire(stack);
        item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
        helper.assertTrue(aura.getLives() == 6, "Aura lives did not clamp to the exact maximum of six");

        // Moving the owner diagonally and skewing all three yaw fields checks that one tick both
        // repositions the aura and resets its rotation.
        owner.moveTo(origin.add(2.0D, 0.0D, 2.0D));
        aura.setYRot(83.0F);
        aura.yBodyRot = 83.0F;
        aura.yHeadRot = 83.0F;
        aura.tick();
        helper.assertTrue(aura.position().distanceTo(owner.position().add(0.0D, 1.0D, 0.0D)) < 0.001D
                        && aura.getYRot() == 0.0F
                        && aura.yBodyRot == 0.0F
                        && aura.yHeadRot == 0.0F,
                "Aura did not follow at owner Y+1 with zero yaw");

        // One blocked hit must leave health unchanged and take lives from 6 to 5, spending a
        // single stone.
        Zombie attacker = zombie(helper, origin.add(4.0D, 0.0D, 0.0D));
        float ownerHealth = owner.getHealth();
        RecoveredDamageResult blocked = LegacyEffectEvents.dealTrueDamageResult(
                attacker, owner, 5.0F, Set.of());
        helper.assertTrue(blocked.hitBlockedOrDodged()
                        && owner.getHealth() == ownerHealth
                        && aura.getLives() == 5,
                "Aura did not spend exactly one stone to null true damage");
        // With one life left, the next hit spends it, and the aura must be removed and dropped
        // from the owner's minion set.
        aura.setLives(1);
        LegacyEffectEvents.dealTrueDamageResult(attacker, owner, 5.0F, Set.of());
        helper.assertTrue(aura.isRemoved()
                        && LegacyTrackedMinionEntity.currentMinions(owner).isEmpty(),
                "Aura did not discard/unregister when its final life was spent");

        // A new aura plus a Lost Blade sharing the same owner and stack make a mixed minion set
        // for the next use.
        expire(stack);
        item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
        LegacyAuraOfAllegianceEntity mixedAura = onlyAura(helper, owner);
        LegacyLostBladeEntity mixedBlade = blade(helper, owner, stack);
        expire(stack);
        // With two minions present, this use must remove both and summon nothing, while the
        // removed aura's life count still rises from 2 to 4.
        item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
        helper.assertTrue(mixedAura.isRemoved()
                        && mixedBlade.isRemoved()
                        && LegacyTrackedMinionEntity.currentMinions(owner).isEmpty()
                        && mixedAura.getLives() == 4,
                "Mixed-minion use did not preserve the stale removed-Aura increment quirk");

        // A blade as the only minion must be swapped for a fresh aura at the starting two lives.
        LegacyLostBladeEntity loneBlade = blade(helper, owner, stack);
        expire(stack);
        item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
        LegacyAuraOfAllegianceEntity replacement = onlyAura(helper, owner);
        helper.assertTrue(loneBlade.isRemoved() && replacement.getLives() == 2,
                "Non-Aura summon was not replaced by a fresh two-life Aura");
        // saveWithoutId must write neither the lives key nor the owner UUID, so these values are
        // not carried through a save.
        CompoundTag serialized = new CompoundTag();
        replacement.saveWithoutId(serialized);
        helper.assertTrue(!serialized.contains("AuraLives")
                        && !serialized.hasUUID("LostInfinityOwner"),
                "Aura incorrectly serialized its transient summon state");

        // Despawns the replacement aura that is still tracked for the owner.
        LegacyTrackedMinionEntity.despawnPrevious(owner);
        attacker.discard();
        owner.discard();
        helper.succeed();
    }

    /**
     * Spawns a zombie with AI off so it stays where placed, and fails the test if the level
     * refuses the entity.
     */
    private static Zombie zombie(GameTestHelper helper, Vec3 position) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        zombie.setNoAi(true);
        zombie.moveTo(position);
        helper.assertTrue(helper.getLevel().addFreshEntity(zombie), "Unable to add Zombie fixture");
        return zombie;
    }

    /**
     * Creates a mod mob by type id, with AI off, and throws at once if the type yields null.
     */
    private static LegacyMob mob(GameTestHelper helper, String id, Vec3 position) {
        LegacyMob mob = Objects.requireNonNull(LegacyWorldContent.mobType(id)
                .create(helper.getLevel()));
        mob.setNoAi(true);
        mob.moveTo(position);
        helper.assertTrue(helper.getLevel().addFreshEntity(mob), "Unable to add " + id + " fixture");
        return mob;
    }

    /**
     * Round-trips the mob's save data so only LivesUsed changes and every other saved field is
     * read back with its current value.
     */
    private static void setLivesUsed(LegacyMob mob, int used) {
        CompoundTag state = new CompoundTag();
        mob.addAdditionalSaveData(state);
        state.putInt("LivesUsed", used);
        mob.readAdditionalSaveData(state);
    }

    /**
     * Backdates lastUse to 4,001 ms before now, one millisecond past the inclusive 4,000 ms
     * boundary, so the next use is off cooldown.
     */
    private static void expire(ItemStack stack) {
        LegacyItemStackData.getOrCreate(stack)
                .putLong("lastUse", System.currentTimeMillis() - 4_000L - 1L);
    }

    /**
     * The cast follows an assertion that fails the test unless exactly one minion exists and it is
     * an Aura.
     */
    private static LegacyAuraOfAllegianceEntity onlyAura(GameTestHelper helper, Player owner) {
        Set<LegacyTrackedMinionEntity> minions = LegacyTrackedMinionEntity.currentMinions(owner);
        helper.assertTrue(minions.size() == 1
                        && minions.iterator().next() instanceof LegacyAuraOfAllegianceEntity,
                "Expected exactly one Aura minion");
        return (LegacyAuraOfAllegianceEntity) minions.iterator().next();
    }

    /**
     * Gives the blade the same owner, hand, slot, stack and position links the aura carries, so it
     * counts among the owner's minions in the uses that follow.
     */
    private static LegacyLostBladeEntity blade(GameTestHelper helper, Player owner, ItemStack trackedStack) {
        LegacyMob created = Objects.requireNonNull(LegacyWorldContent.mobType("lost_blade")
                .create(helper.getLevel()));
        helper.assertTrue(created instanceof LegacyLostBladeEntity,
                "Lost Blade registry fixture used the wrong class");
        LegacyLostBladeEntity blade = (LegacyLostBladeEntity) created;
        blade.setBladeOwner(owner);
        blade.setTrackedHand(InteractionHand.MAIN_HAND);
        blade.setLastSeenSlot(owner.getInventory().selected);
        blade.setTrackedItemStack(trackedStack);
        blade.setPos(owner.position());
        helper.assertTrue(helper.getLevel().addFreshEntity(blade), "Unable to add Lost Blade fixture");
        return blade;
    }
}
