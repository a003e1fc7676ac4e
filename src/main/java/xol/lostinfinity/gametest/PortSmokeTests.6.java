package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyArmorEvents;
import xol.lostinfinity.item.LegacyArmorItem;
import xol.lostinfinity.item.LegacyGalaxyWeaponItem;

/**
 * GameTest holder for the port; with the template prefix turned off, each test names its structure
 * directly, such as "contest/contest_bombers1".
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {

    /**
     * Checks the armor set behaviour: tooltips, set bonuses, Max HP reduction, damage reflection,
     * stored damage and the Pickle Man summon.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredArmorPipelinesBehave(GameTestHelper helper) {
        for (var set : LegacyArmorItem.SET_IDS) {
            var helmet = LegacyContent.item(set + "_helmet");
            List<Component> tooltip = new ArrayList<>();
            helmet.appendHoverText(
                    new ItemStack(helmet),
                    Item.TooltipContext.of(helper.getLevel()),
                    tooltip,
                    TooltipFlag.Default.NORMAL);

            helper.assertTrue(
                    tooltip.stream().map(Component::getString).toList().equals(expectedArmorTooltip(set)),
                    set + " armor tooltip does not match the original");
            // List equality above compares only plain strings, so the blank lines and the bold and
            // italic styling of this set are checked separately.
            if ("vitraliton_prime".equals(set)) {
                helper.assertTrue(
                        tooltip.size() == 10
                                && tooltip.get(2).getString().isEmpty()
                                && tooltip.get(7).getString().isEmpty()
                                && tooltip.get(3).getStyle().isBold()
                                && tooltip.get(8).getStyle().isItalic(),
                        "Vitraliton Prime tooltip lost its exact blank lines or emphasis");
            }
        }

        var armorMath = helper.makeMockPlayer(GameType.SURVIVAL);
        armorMath.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item("celestialheadguard")));
        LegacyArmorEvents.applyPlayerTick(armorMath);
        // A celestial helmet on its own must behave like plain gear: no Armored effect and 20
        // damage passed through unchanged.
        helper.assertTrue(
                !armorMath.hasEffect(LegacyWorldContent.effectHolder("armored"))
                        && Math.abs(LegacyArmorEvents.applyMaxHealthReduction(armorMath, 20.0F) - 20.0F) < 0.001F,
                "Standalone celestial helmets incorrectly gained Lost armor mechanics");
        armorMath.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item("vampyreon_helmet")));
        LegacyArmorEvents.applyPlayerTick(armorMath);
        // One piece grants Armored, but full-set bonuses such as flight and a step height above
        // 0.6 must stay off.
        helper.assertTrue(
                armorMath.hasEffect(LegacyWorldContent.effectHolder("armored"))
                        && !armorMath.getAbilities().mayfly
                        && armorMath.maxUpStep() == 0.6F,
                "A partial Lost armor set lost its source Armored effect without incorrectly "
                        + "granting the full-set bonus");
        // 2% per piece: 20 × 0.98 = 19.6.
        helper.assertTrue(
                Math.abs(LegacyArmorEvents.applyMaxHealthReduction(armorMath, 20.0F) - 19.6F) < 0.001F,
                "A single Lost armor piece did not reduce Max HP damage by exactly 2%");
        equipSet(armorMath, "vampyreon");
        armorMath.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("nullified"), 200));
        // A normal full set cuts 15% (20 → 17), and Nullified must not change that.
        helper.assertTrue(
                Math.abs(LegacyArmorEvents.applyMaxHealthReduction(armorMath, 20.0F) - 17.0F) < 0.001F,
                "Normal full-set Max HP reduction changed under Nullified");
        equipSet(armorMath, "vampyreon_prime");
        // A Prime full set cuts 30%: 20 × 0.7 = 14.
        helper.assertTrue(
                Math.abs(LegacyArmorEvents.applyMaxHealthReduction(armorMath, 20.0F) - 14.0F) < 0.001F,
                "Prime full-set Max HP reduction is not exactly 30%");
        var wrongSlotSet = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(wrongSlotSet, "vampyreon");
        // Boots in the head slot must break set detection even though they belong to the same set.
        wrongSlotSet.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item("vampyreon_boots")));
        helper.assertTrue(
                LegacyArmorItem.equippedFullSet(wrongSlotSet) == null,
                "Lost armor accepted the right set's wrong piece in a slot");

        var toggleUser = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(toggleUser, "spectros");
        var toggleHelmet = toggleUser.getItemBySlot(EquipmentSlot.HEAD);
        LegacyArmorEvents.toggleSetBonus(toggleUser);
        // The first toggle writes "setBonus" as false, so an untagged helmet counts as enabled
        // before the first press.
        helper.assertTrue(
                LegacyItemStackData.getOrCreate(toggleHelmet).contains("setBonus")
                        && !LegacyItemStackData.get(toggleHelmet).getBoolean("setBonus"),
                "First V-key armor toggle did not preserve the original default-to-disabled quirk");
        LegacyArmorEvents.toggleSetBonus(toggleUser);
        helper.assertTrue(
                LegacyItemStackData.get(toggleHelmet).getBoolean("setBonus"),
                "Second V-key armor toggle did not re-enable the set");

        var activeTagUser = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(activeTagUser, "blightcyst_prime");
        var activeTagHelmet = activeTagUser.getItemBySlot(EquipmentSlot.HEAD);
        helper.assertTrue(
                !LegacyItemStackData.has(activeTagHelmet),
                "Fresh Blightcyst Prime helmet unexpectedly had NBT");
        // Ticking an active set creates helmet data but must not add "DamageStored" yet.
        LegacyArmorEvents.applyPlayerTick(activeTagUser);
        helper.assertTrue(
                LegacyItemStackData.has(activeTagHelmet)
                        && !LegacyItemStackData.get(activeTagHelmet).contains("DamageStored"),
                "Active Lost armor did not reproduce ItemLostArmor's helmet-NBT creation quirk");

        var cooldownUser = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(cooldownUser, "vitraliton_prime");
        // The player is at a quarter of max health when the tick runs.
        cooldownUser.setHealth(cooldownUser.getMaxHealth() / 4.0F);
        var wallClockCooldown = new ItemStack(LegacyContent.item("cluster_knives"));
        var cooldownStarted = System.currentTimeMillis();
        LegacyItemStackData.getOrCreate(wallClockCooldown).putLong("lastUse", cooldownStarted);
        cooldownUser.getInventory().setItem(0, wallClockCooldown);
        LegacyArmorEvents.applyPlayerTick(cooldownUser);
        // Only the item in inventory slot 0 is checked; its stored timestamp must move back by
        // exactly 50 ms.
        helper.assertTrue(
                LegacyItemStackData.get(wallClockCooldown).getLong("lastUse") == cooldownStarted - 50L,
                "Vitraliton Prime did not reduce the leftmost legacy ICooldown wall-clock item by exactly 10%");

        // Targets are spread 2 or more blocks apart along x from one point in the template, and
        // are placed by moveTo, so each interaction involves only the intended entities.
        var lane = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, 481, 16)));
        var damageSource = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        damageSource.setPos(lane);
        helper.getLevel().addFreshEntity(damageSource);
        var trueTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        trueTarget.moveTo(lane.add(2.0, 0.0, 0.0));
        equipSet(trueTarget, "vitraliton");
        LegacyEffectEvents.dealTrueDamage(damageSource, trueTarget, 5.0F);
        // True damage skips the set's reduction: 20 − 5 = 15 even with a full Vitraliton set.
        helper.assertTrue(
                Math.abs(trueTarget.getHealth() - 15.0F) < 0.01F,
                "True damage incorrectly received Lost armor's Max HP reductions; actual health="
                        + trueTarget.getHealth());

        var maximumTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        maximumTarget.moveTo(lane.add(4.0, 0.0, 0.0));
        equipSet(maximumTarget, "vitraliton");
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(damageSource, maximumTarget, 4, 1.0F);
        helper.assertTrue(
                Math.abs(maximumTarget.getHealth() - 15.75F) < 0.01F,
                "Maximum-health damage did not use the exact 15% normal-set reduction");

        // Fresh zombies are used wherever the source's own health is asserted, so it starts at
        // full.
        var maxReflectSource = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        maxReflectSource.setPos(lane.add(6.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(maxReflectSource);
        var maxReflectTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        maxReflectTarget.moveTo(lane.add(7.0, 0.0, 0.0));
        equipSet(maxReflectTarget, "plasmythic");
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(maxReflectSource, maxReflectTarget, 4, 1.0F);
        // Reflection is 35% of the reduced hit: 4.25 × 0.35 = 1.4875, and 20 − 1.4875 = 18.5125.
        helper.assertTrue(
                Math.abs(maxReflectTarget.getHealth() - 15.75F) < 0.01F
                        && Math.abs(maxReflectSource.getHealth() - 18.5125F) < 0.01F,
                "Plasmythic did not return exactly 35% of post-reduction Max HP damage");
        var trueReflectSource = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        trueReflectSource.setPos(lane.add(9.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(trueReflectSource);
        var trueReflectTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        trueReflectTarget.moveTo(lane.add(10.0, 0.0, 0.0));
        equipSet(trueReflectTarget, "plasmythic");
        LegacyEffectEvents.dealTrueDamage(trueReflectSource, trueReflectTarget, 5.0F);
        // The source staying at max health shows nothing was reflected.
        helper.assertTrue(
                Math.abs(trueReflectTarget.getHealth() - 15.0F) < 0.01F
                        && trueReflectSource.getHealth() == trueReflectSource.getMaxHealth(),
                "Plasmythic incorrectly reflected standalone True Damage");

        var blightTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        blightTarget.moveTo(lane.add(12.0, 0.0, 0.0));
        equipSet(blightTarget, "blightcyst");
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(damageSource, blightTarget, 4, 1.0F);
        var blightHelmet = blightTarget.getItemBySlot(EquipmentSlot.HEAD);
        var storedAfterMax = LegacyItemStackData.getOrCreate(blightHelmet).getFloat("DamageStored");
        // 25% of the reduced 4.25 hit is 1.0625.
        helper.assertTrue(
                Math.abs(storedAfterMax - 1.0625F) < 0.01F,
                "Blightcyst did not store 25% of post-reduction Max HP damage");
        // The stored amount must stay the same after True Damage.
        LegacyEffectEvents.dealTrueDamage(damageSource, blightTarget, 2.0F);
        helper.assertTrue(
                Math.abs(LegacyItemStackData.get(blightHelmet).getFloat("DamageStored") - storedAfterMax)
                        < 0.001F,
                "Blightcyst incorrectly stored standalone True Damage");
        var storedVictim = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        storedVictim.setPos(lane.add(14.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(storedVictim);
        // The whole stored amount hits the victim as True Damage, and the store is then reset to
        // exactly 0.
        LegacyArmorEvents.applyMaxHealthAttackerReactions(blightTarget, storedVictim, 1.0F);
        helper.assertTrue(
                Math.abs(storedVictim.getHealth() - (storedVictim.getMaxHealth() - storedAfterMax)) < 0.01F
                        && LegacyItemStackData.get(blightHelmet).getFloat("DamageStored") == 0.0F,
                "Blightcyst did not release all stored damage as True Damage");
        var emptyBlight = helper.makeMockPlayer(GameType.SURVIVAL);
        emptyBlight.moveTo(lane.add(16.0, 0.0, 0.0));
        equipSet(emptyBlight, "blightcyst");
        // With nothing stored, the wearer takes 30% of 20 = 6, reduced to 5.1 (health 14.9), and
        // stores a quarter of that: 1.275.
        LegacyArmorEvents.applyMaxHealthAttackerReactions(emptyBlight, storedVictim, 1.0F);
        helper.assertTrue(
                Math.abs(emptyBlight.getHealth() - 14.9F) < 0.01F
                        && Math.abs(LegacyItemStackData.get(emptyBlight.getItemBySlot(EquipmentSlot.HEAD))
                        .getFloat("DamageStored") - 1.275F) < 0.01F,
                "Empty Blightcyst did not self-deal 30% Max HP and store one quarter of the reduced hit");

        var bionicUser = helper.makeMockPlayer(GameType.SURVIVAL);
        bionicUser.moveTo(lane.add(18.0, 0.0, 0.0));
        equipSet(bionicUser, "bionic_veggitron");
        // The set bonus is switched off and Nullified is applied, so the summon must not depend on
        // either.
        LegacyItemStackData.getOrCreate(bionicUser.getItemBySlot(EquipmentSlot.HEAD))
                .putBoolean("setBonus", false);
        bionicUser.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("nullified"), 200));
        var bionicKill = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        bionicKill.setPos(lane.add(19.0, 0.0, 0.0));
        helper.getLevel().addFreshEntity(bionicKill);
        // Float.MAX_VALUE makes sure the zombie dies and triggers the kill.
        LegacyEffectEvents.dealTrueDamage(bionicUser, bionicKill, Float.MAX_VALUE);
        // Only Pickle Men within 18 blocks that carry this player's UUID under "LostInfinityOwner"
        // count as owned.
        var ownedPickles = helper.getLevel().getEntitiesOfClass(
                LegacyMob.class,
                bionicUser.getBoundingBox().inflate(18.0),
                mob -> mob.getType() == LegacyWorldContent.mobType("pickleman")
                        && mob.getPersistentData().hasUUID("LostInfinityOwner")
                        && bionicUser.getUUID().equals(
                                mob.getPersistentData().getUUID("LostInfinityOwner")));
        helper.assertTrue(
                ownedPickles.size() == 1,
                "Bionic Veggitron kill did not summon a Pickle Man while Nullified/set-disabled");
        var protectedBionicHealth = bionicUser.getHealth();
        // The owned Pickle Man absorbs the hit by removing itself, so health must be exactly
        // unchanged.
        LegacyEffectEvents.dealTrueDamage(damageSource, bionicUser, 5.0F);
        helper.assertTrue(
                bionicUser.getHealth() == protectedBionicHealth && ownedPickles.get(0).isRemoved(),
                "Owned Pickle Man did not sacrifice itself to block True Damage");
        // Every entity spawned or mocked here is discarded before succeed, so none is left in the
        // level after the test.
        damageSource.discard();
        maxReflectSource.discard();
        trueReflectSource.discard();
        storedVictim.discard();
        bionicKill.discard();
        armorMath.discard();
        wrongSlotSet.discard();
        toggleUser.discard();
        activeTagUser.discard();
        cooldownUser.discard();
        trueTarget.discard();
        maximumTarget.discard();
        maxReflectTarget.discard();
        trueReflectTarget.discard();
        blightTarget.discard();
        emptyBlight.discard();
        bionicUser.discard();

        helper.succeed();
    }
}
