/*
 * Game tests for the mod's held defense items, all run in one test method. The method checks
 * registration and stack limits first, then damage multipliers at full, half and quarter health.
 * It then runs one verify helper per item group against the same mock player, reading results from
 * return values, stack data tags, effects and nearby projectiles. Health, held items, effects and
 * spawned projectiles carry over from one helper to the next, so the order of calls matters. The
 * last step checks one exact tooltip line per item.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyHeldDefense;
import xol.lostinfinity.item.LegacyHeldDefenseHooks;
import xol.lostinfinity.item.LegacyHeldDefenseItem;
import xol.lostinfinity.item.LegacyWallClockCooldown;

/**
 * The class registers its tests under the "lostinfinity" namespace. With prefixing turned off, the
 * template name in each test is used exactly as written and is not combined with the class name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class HeldDefenseItemTests {
    /**
     * Every item id the test covers. Each one must resolve to a LegacyHeldDefense whose recovered
     * defense id matches the id itself.
     */
    private static final Set<String> IDS = Set.of(
            "arc_of_the_forbidden", "dual_defender", "gigacron", "hypercron", "iron_tower", "quantum_shield",
            "sonic_shield", "sword_of_reverberance", "astral_bastion", "the_black_hole", "dawn_of_eternity",
            "dusk_of_eternity", "rift_maker", "serpentine_shield");
    /**
     * Ids from IDS that must have a default max stack size of 1. Every other id in IDS must stack
     * to 64.
     */
    private static final Set<String> SINGLE_STACK = Set.of("arc_of_the_forbidden", "the_black_hole", "sword_of_reverberance", "dawn_of_eternity", "dusk_of_eternity", "rift_maker", "serpentine_shield");

    private HeldDefenseItemTests() {}

    /**
     * All checks run synchronously in one call, and it ends with succeed(). The 100-tick timeout
     * only matters if an assertion leaves the test unfinished.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredHeldDefensesBehave(GameTestHelper helper) {
        for (String id : IDS) {
            var item = LegacyContent.item(id);
            // The pattern match fails for any item that is not a LegacyHeldDefense, so the id
            // check only runs for real defenses.
            helper.assertTrue(item instanceof LegacyHeldDefense defense && defense.recoveredDefenseId().equals(id),
                            id + " did not register its recovered held-defense contract");
            helper.assertTrue(item.getDefaultMaxStackSize() == (SINGLE_STACK.contains(id) ? 1 : 64),
                            id + " has the wrong original stack limit");
        }
        // A survival mock player is shared by every later check. Its health and held items change
        // as the test goes on.
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setHealth(player.getMaxHealth());

        // Each reduction call passes 2 damage and a starting multiplier of 1, so the returned
        // value is the multiplier the item applies. Dual Defender must return the 1 unchanged.
        assertClose(helper, reduction("dual_defender", player, 2F), 1F, "Dual Defender's untouched-multiplier bug was not preserved");
        assertClose(helper, reduction("gigacron", player, 2F), 0.9F, "Gigacron full-life reduction is wrong");
        assertClose(helper, reduction("hypercron", player, 2F), 0.8F, "Hypercron reduction is wrong");
        assertClose(helper, reduction("iron_tower", player, 2F), 0.7F, "Iron Tower reduction is wrong");
        assertClose(helper, reduction("quantum_shield", player, 2F), 0.8F, "Quantum Shield full-life branch is wrong");
        assertClose(helper, reduction("sonic_shield", player, 2F), 0.9F, "Sonic Shield full-life branch is wrong");
        // At half health Gigacron must return 1.1, which is above 1, while Quantum Shield drops to
        // 0.5.
        player.setHealth(player.getMaxHealth() / 2F);
        assertClose(helper, reduction("gigacron", player, 2F), 1.1F, "Gigacron's original missing-health arithmetic changed");
        assertClose(helper, reduction("quantum_shield", player, 2F), 0.5F, "Quantum Shield half-life boundary is wrong");
        // Quarter health is below one-third of max, so Sonic Shield takes its low-life branch and
        // Gigacron fully cancels 8 damage. The player is still at quarter health when the verify
        // helpers start.
        player.setHealth(player.getMaxHealth() / 4F);
        assertClose(helper, reduction("sonic_shield", player, 2F), 0.5F, "Sonic Shield low-life branch is wrong");
        helper.assertTrue(nullable("gigacron", player, 8F, 8F) == 0F,
                "Gigacron did not nullify damage below one-third life");

        // verifyCooldownBlocks must run before verifyDuskTwinReactions. The sixteen arc blasts it
        // spawns are what Dusk's projectile clearing is later expected to remove.
        verifyCooldownBlocks(helper, player);
        verifyDuskTwinReactions(helper, player);
        verifyAstralBastion(helper, player);
        verifyIronTower(helper, player);
        verifyBlackHole(helper, player);
        verifyQuantumAndRift(helper, player);
        verifyReverberanceAndSonic(helper, player);
        verifyTooltips(helper);
        helper.succeed();
    }

    /**
     * Dawn sits in the main hand and Dusk in the off hand. A poison effect already on the player
     * must be removed when a wither effect is reported as being added.
     */
    private static void verifyDuskTwinReactions(GameTestHelper helper, Player player) {
        var dawn = new ItemStack(LegacyContent.item("dawn_of_eternity"));
        var dusk = new ItemStack(LegacyContent.item("dusk_of_eternity"));
        player.setItemInHand(InteractionHand.MAIN_HAND, dawn);
        player.setItemInHand(InteractionHand.OFF_HAND, dusk);
        var poison = new MobEffectInstance(MobEffects.POISON, 200, 0);
        player.addEffect(poison);
        var incomingWither = new MobEffectInstance(MobEffects.WITHER, 200, 0);
        LegacyHeldDefenseHooks.applyPotionAddedReactions(player, incomingWither, null);
        helper.assertTrue(!player.hasEffect(MobEffects.POISON),
                "Hexcorum Dusk did not cleanse an existing harmful effect when a new one was added");

        // Setting mode_data to 1 switches Dusk into the mode where a hit clears projectiles. After
        // the hit, no arcblast may remain within 8 blocks of the player.
        LegacyItemStackData.getOrCreate(dusk).putInt("mode_data", 1);
        ((LegacyHeldDefense) dusk.getItem()).hitReaction(player, false, null, 1F, dusk);
        helper.assertTrue(countArcBlasts(player) == 0, "Sentinum Dusk did not destroy nearby projectiles");
    }

    /**
     * Checks the Arc's ready and cooling states in order on one stack. The first block starts the
     * cooldown that the following calls observe.
     */
    private static void verifyCooldownBlocks(GameTestHelper helper, Player player) {
        var arc = new ItemStack(LegacyContent.item("arc_of_the_forbidden"));
        var defense = (LegacyHeldDefense) arc.getItem();
        // While ready, Arc leaves the multiplier at 1 and blocks through nullableReaction instead.
        assertClose(helper, defense.reduceMaxDamage(player, true, 4F, 1F, arc), 1F,
                        "Ready Arc incorrectly reduced damage");
        int before = countArcBlasts(player);
        helper.assertTrue(defense.nullableReaction(player, true, 4F, 4F, arc) == 0F, "Ready Arc did not block the hit");
        // The block must spawn exactly 16 arcblast projectiles, counted as the difference from
        // before the call.
        helper.assertTrue(countArcBlasts(player) - before == 16,
                        "Arc block did not fire the exact sixteen-projectile float loop");
        // Once cooling, Arc returns 0.75 for an input multiplier of 1, and the same 4-damage hit
        // passes through unchanged.
        assertClose(helper, defense.reduceMaxDamage(player, true, 4F, 1F, arc), 0.75F,
                        "Arc cooldown reduction diverged from the source's 25% code");
        helper.assertTrue(defense.nullableReaction(player, true, 4F, 4F, arc) == 4F, "Cooling Arc blocked a second hit");

        var forgedTimestamp = new ItemStack(LegacyContent.item("arc_of_the_forbidden"));
        // A lastUse of Long.MAX_VALUE lies in the future. It must not count as an active cooldown,
        // so the stack still blocks, returning 0.
        LegacyItemStackData.getOrCreate(forgedTimestamp).putLong("lastUse", Long.MAX_VALUE);
        var forgedCooldown = (LegacyWallClockCooldown) forgedTimestamp.getItem();
        helper.assertTrue(!forgedCooldown.recoveredCooldownActive(forgedTimestamp, System.currentTimeMillis())
                        && ((LegacyHeldDefense) forgedTimestamp.getItem())
                        .nullableReaction(player, true, 4F, 4F, forgedTimestamp) == 0F,
                        "A future lastUse timestamp incorrectly disabled a ready defense");
        // A lastUse of Long.MIN_VALUE makes the elapsed time overflow when subtracted. The bar
        // must still show the full width of 13 and not wrap around.
        LegacyItemStackData.getOrCreate(forgedTimestamp).putLong("lastUse", Long.MIN_VALUE);
        helper.assertTrue(((LegacyHeldDefenseItem) forgedTimestamp.getItem()).getBarWidth(forgedTimestamp) == 13,
                        "An ancient lastUse timestamp wrapped the cooldown bar");

        var serpentine = new ItemStack(LegacyContent.item("serpentine_shield"));
        var serpentineDefense = (LegacyHeldDefense) serpentine.getItem();
        // Two calls in a row on the same stack: the first blocks all 7 damage and the second, now
        // cooling, returns all 7.
        helper.assertTrue(serpentineDefense.nullableReaction(player, false, 7F, 7F, serpentine) == 0F
                        && serpentineDefense.nullableReaction(player, false, 7F, 7F, serpentine) == 7F,
                        "Serpentine Shield did not block exactly one hit per cooldown");
    }

    /**
     * The steps are order-dependent on one stack. A 0.5 heal is doubled to 1 and stored. A 0.5 hit
     * then uses 0.5 of that storage and returns 0. A 1 hit meets only the remaining 0.5 of storage
     * and returns 0.5.
     */
    private static void verifyAstralBastion(GameTestHelper helper, Player player) {
        var astral = new ItemStack(LegacyContent.item("astral_bastion"));
        var defense = (LegacyHeldDefense) astral.getItem();
        assertClose(helper, defense.itemHealReaction(player, 0.5F, astral), 1F, "Astral Bastion did not double healing");
        assertClose(helper, LegacyItemStackData.getOrCreate(astral).getFloat("stored_damage"), 1F,
                        "Astral Bastion stored the wrong doubled heal");
        assertClose(helper, defense.nullableReaction(player, true, 0.5F, 0.5F, astral), 0F,
                        "Astral Bastion did not consume storage before damage");
        assertClose(helper, defense.nullableReaction(player, true, 1F, 1F, astral), 0.5F,
                        "Astral Bastion's partial block arithmetic is wrong");

        // cycleMode must report success and move shield_mode from its default to 1.
        helper.assertTrue(defense.cycleMode(astral, player)
                        && LegacyItemStackData.getOrCreate(astral).getInt("shield_mode") == 1,
                        "Astral Bastion monitoring mode did not advance");
    }

    private static void verifyIronTower(GameTestHelper helper, Player player) {
        // A stack of another mod item gets a fresh lastUse in hotbar slot 0, so its cooldown is
        // active when Iron Tower reacts.
        var cooldown = new ItemStack(LegacyContent.item("cluster_knives"));
        long lastUse = System.currentTimeMillis();
        LegacyItemStackData.getOrCreate(cooldown).putLong("lastUse", lastUse);
        player.getInventory().setItem(0, cooldown);

        var tower = new ItemStack(LegacyContent.item("iron_tower"));
        ((LegacyHeldDefense) tower.getItem()).hitReaction(player, true, null, 2F, tower);
        // The test expects lastUse to move exactly 150 ms earlier. An earlier lastUse means more
        // of the cooldown counts as already elapsed.
        helper.assertTrue(LegacyItemStackData.getOrCreate(cooldown).getLong("lastUse") == lastUse - 150L,
                        "Iron Tower did not advance every active hotbar cooldown by 30%");
    }

    private static void verifyBlackHole(GameTestHelper helper, Player player) {
        var blackHole = new ItemStack(LegacyContent.item("the_black_hole"));
        var defense = (LegacyHeldDefense) blackHole.getItem();
        // cycleMode must set usetype_data to 1 before use, because the expected 100-tick charging
        // effect and 9000 ComplexCooldown apply to that mode.
        helper.assertTrue(defense.cycleMode(blackHole, player)
                        && LegacyItemStackData.getOrCreate(blackHole).getInt("usetype_data") == 1,
                        "Black Hole did not enter its short/full-storage mode");
        player.setItemInHand(InteractionHand.MAIN_HAND, blackHole);
        blackHole.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        var charging = LegacyWorldContent.effectHolder("charging");
        // effectHolder may return null, so it is checked before getEffect is called.
        helper.assertTrue(charging != null && player.getEffect(charging) != null
                        && player.getEffect(charging).getDuration() == 100 && LegacyItemStackData.getOrCreate(blackHole).getInt("ComplexCooldown") == 9000,
                        "Black Hole short-mode activation is wrong");
        // Damage of 5.6 is fully blocked and stored rounded as 6.
        helper.assertTrue(defense.nullableReaction(player, true, 5.6F, 5.6F, blackHole) == 0F
                        && LegacyItemStackData.getOrCreate(blackHole).getInt("StoredDamage") == 6,
                        "Black Hole did not round and store prevented damage");
        // With StoredDamage at Integer.MAX_VALUE, adding 1 must stay at MAX_VALUE instead of
        // overflowing to a negative value.
        LegacyItemStackData.getOrCreate(blackHole).putInt("StoredDamage", Integer.MAX_VALUE);
        helper.assertTrue(defense.nullableReaction(player, true, 1F, 1F, blackHole) == 0F
                        && LegacyItemStackData.getOrCreate(blackHole).getInt("StoredDamage") == Integer.MAX_VALUE,
                        "Black Hole stored damage overflowed instead of saturating");
        // A stored value of -1 followed by 1 blocked damage must give 1, so a negative value is
        // treated as empty before the new damage is added.
        LegacyItemStackData.getOrCreate(blackHole).putInt("StoredDamage", -1);
        helper.assertTrue(defense.nullableReaction(player, true, 1F, 1F, blackHole) == 0F
                        && LegacyItemStackData.getOrCreate(blackHole).getInt("StoredDamage") == 1,
                        "Black Hole accepted negative forged stored damage");
        // The charging effect is removed so it does not carry into the later checks on the shared
        // player.
        player.removeEffect(charging);
    }

    private static void verifyQuantumAndRift(GameTestHelper helper, Player player) {
        // The zombie is spawned two blocks along x and then moved to exactly player x + 2. This
        // places it inside Quantum Shield's echo radius.
        var target = (LivingEntity) helper.spawn(EntityType.ZOMBIE,
                        helper.relativePos(player.blockPosition()).offset(2, 0, 0));
        target.moveTo(player.getX() + 2D, player.getY(), player.getZ());
        target.setHealth(target.getMaxHealth());
        var quantum = new ItemStack(LegacyContent.item("quantum_shield"));
        // Original damage is 10 and reduced damage is 8. The call returns the 8 unchanged, and the
        // zombie must lose exactly the 2 that was mitigated.
        float returned = ((LegacyHeldDefense) quantum.getItem())
                        .nullableReaction(player, true, 10F, 8F, quantum);
        helper.assertTrue(returned == 8F
                        && Math.abs(target.getHealth() - (target.getMaxHealth() - 2F)) < 0.001F,
                        "Quantum Shield did not echo exactly the mitigated damage");

        var rift = new ItemStack(LegacyContent.item("rift_maker"));
        var riftDefense = (LegacyHeldDefense) rift.getItem();
        // The first call on the fresh Rift Maker blocks and starts its cooldown. The second call
        // therefore takes the cooling branch.
        helper.assertTrue(riftDefense.nullableReaction(player, true, 4F, 4F, rift) == 0F,
                        "Ready Rift Maker did not block");
        float targetBefore = target.getHealth();
        // Player health is dropped to 5 so that healing from lifesteal can be seen. The cooling
        // hit passes all 4 damage through, yet the zombie must lose health and the player must
        // gain it.
        player.setHealth(5F);
        helper.assertTrue(riftDefense.nullableReaction(player, true, 4F, 4F, rift) == 4F
                        && target.getHealth() < targetBefore && player.getHealth() > 5F,
                        "Cooling Rift Maker did not perform its area lifesteal");
    }

    private static void verifyReverberanceAndSonic(GameTestHelper helper, Player player) {
        var sword = new ItemStack(LegacyContent.item("sword_of_reverberance"));
        player.setHealth(player.getMaxHealth());
        ((LegacyHeldDefense) sword.getItem()).reduceMaxDamage(player, true, player.getMaxHealth() * 0.10F, 1F, sword);
        helper.assertTrue(LegacyItemStackData.getOrCreate(sword).getInt("sword_charge") == 10,
                        "Sword of Reverberance did not gain one charge per 1% life");
        // Starting at 130 charges, Sonic Attack doubles to 260, and the total is then capped at
        // 250.
        LegacyItemStackData.getOrCreate(sword).putInt("sword_charge", 130);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        helper.assertTrue(LegacyHeldDefenseHooks.protectsFromSonicAttack(player),
                        "Sword of Reverberance was not recognized by Sonic Attack");
        LegacyHeldDefenseHooks.applySonicChargeReaction(player);
        helper.assertTrue(LegacyItemStackData.getOrCreate(sword).getInt("sword_charge") == 250,
                        "Sonic Attack did not double and cap Reverberance charge");
    }

    private static void verifyTooltips(GameTestHelper helper) {
        var requiredExactLine = Map.ofEntries(
                Map.entry("arc_of_the_forbidden", "Ocasionally Blocks a Full Max Health Hit"),
                Map.entry("dual_defender", "Reflect 125% of Max Health Damage"),
                Map.entry("gigacron", "Provides immunity to sonic attacks."),
                Map.entry("hypercron", "Immune to max health damage while below 33% life."),
                Map.entry("iron_tower", "When reducing damage, advance ALL cooldowns in your hotbar by 30%."),
                Map.entry("quantum_shield", "Mitigated damage is dealt to all creatures in a 30 block radius."),
                Map.entry("sonic_shield", "When held in your mainhand, reduces max health damage taken by 10%."),
                Map.entry("sword_of_reverberance", "Damage is dealt in 10% increments. Deals 33% damage to non-players."),
                Map.entry("astral_bastion", "When you take max health damage, you block damage equal to your stored damage."),
                Map.entry("the_black_hole", "Purple: Long Duration, 25% Of Damage Stored"),
                Map.entry("dawn_of_eternity", "Off hand: 50% chance dodging (infinity) damage dealt by airborne enemies."),
                Map.entry("dusk_of_eternity", "Off hand: When receiving a negative effect, cleanse a random negative effect you have."),
                Map.entry("rift_maker", "While on cooldown, taking a hit causes you to lifesteal 10% max health from everything nearby."),
                Map.entry("serpentine_shield", "Upon blocking, this goes on a short cooldown."));
        // Each item must produce at least one tooltip line whose text exactly equals the expected
        // string. Other lines may also be present.
        for (var entry : requiredExactLine.entrySet()) {
            var stack = new ItemStack(LegacyContent.item(entry.getKey()));
            var tooltip = new ArrayList<Component>();
            // A null context is passed, so appendHoverText must build these lines without needing
            // one.
            stack.getItem().appendHoverText(stack, null, tooltip, TooltipFlag.Default.NORMAL);
            helper.assertTrue(tooltip.stream().anyMatch(line -> line.getString().equals(entry.getValue())),
                            entry.getKey() + " lost an exact source tooltip line");
        }
    }

    /**
     * Builds a fresh stack for each call, so no cooldown or stored data carries over between
     * calls. It passes isMax true and a starting multiplier of 1.
     */
    private static float reduction(String id, Player player, float damage) {
        var stack = new ItemStack(LegacyContent.item(id));
        return ((LegacyHeldDefense) stack.getItem()).reduceMaxDamage(player, true, damage, 1F, stack);
    }

    /**
     * Also builds a fresh stack, so the reaction is always tested from a ready, empty state.
     */
    private static float nullable(String id, Player player, float original, float reduced) {
        var stack = new ItemStack(LegacyContent.item(id));
        return ((LegacyHeldDefense) stack.getItem()).nullableReaction(player, true, original, reduced, stack);
    }

    /**
     * Counts only mod projectiles whose registry key is lostinfinity:arcblast within the player's
     * box grown by 8 blocks. A projectile with no registry key is skipped.
     */
    private static int countArcBlasts(Player player) {
        return player.level().getEntitiesOfClass(LegacyProjectile.class, player.getBoundingBox().inflate(8D),
                projectile -> {
                    var key = BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType());
                    return key != null && "lostinfinity".equals(key.getNamespace())
                                    && "arcblast".equals(key.getPath());
                }).size();
    }

    /**
     * Uses an absolute tolerance of 0.0001 so that float rounding, for example in 0.9 or 1.1, does
     * not fail exact comparisons. The failure message includes both values.
     */
    private static void assertClose(GameTestHelper helper, float actual, float expected, String message) {
        helper.assertTrue(Math.abs(actual - expected) < 0.0001F,
                        message + ": expected " + expected + ", found " + actual);
    }
}
