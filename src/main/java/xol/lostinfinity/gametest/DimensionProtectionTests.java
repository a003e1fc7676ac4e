/*
 * Game test of the dimension rules in LegacyDimensionProtectionEvents, run against mock players.
 * It checks helmet-based arena authorization and Nonexistence protection, the full-armor-set rule,
 * and the Celestial Void arena boundary on the x axis. It also checks the eight arena map
 * definitions with their biome gates and tooltip, the hidden Saturation atmosphere and its cleanup
 * on exit, the flight and Night Vision health hazards with the creative exemption, and the lethal
 * fumes. The first player is reused and its equipment swapped between checks, so those steps
 * depend on their order. Every hazard check uses a fresh mock player so that no health or effect
 * state carries over.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyDimensionProtectionEvents;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class DimensionProtectionTests {
    private DimensionProtectionTests() {
    }

    /**
     * Checks the unarmored baseline, per-helmet authorization, full and partial
     * armor sets, the strict Celestial Void boundary, every arena map contract,
     * the adjacent dimension hazards, and the lethal unprotected Nonexistence fumes.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredDimensionHeadgearBehaves(GameTestHelper helper) {
        // This one survival player goes through every equipment check below. Each setItemSlot
        // replaces what was worn before.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.assertTrue(!LegacyDimensionProtectionEvents.isCelestialArenaAuthorized(player),
                "An unarmored player received Celestial Arena authorization");
        helper.assertTrue(!LegacyDimensionProtectionEvents.isProtectedFromNonexistence(player),
                "An unarmored player received Nonexistence protection");

        // The Celestial Headguard must grant arena access only and must not count as a fumes
        // filter.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item("celestialheadguard")));
        helper.assertTrue(LegacyDimensionProtectionEvents.isCelestialArenaAuthorized(player),
                "Celestial Headguard did not authorize arena access");
        helper.assertTrue(!LegacyDimensionProtectionEvents.isProtectedFromNonexistence(player),
                "Celestial Headguard incorrectly filtered Nonexistence fumes");

        // Swapping the head slot to the Filtration Mask reverses the result. It must protect from
        // fumes but not authorize the arena, so each helmet grants exactly one protection.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item("filtrationmask")));
        helper.assertTrue(!LegacyDimensionProtectionEvents.isCelestialArenaAuthorized(player),
                "Filtration Mask incorrectly authorized arena access");
        helper.assertTrue(LegacyDimensionProtectionEvents.isProtectedFromNonexistence(player),
                "Filtration Mask did not protect from Nonexistence fumes");

        // equipFullSet overwrites all four slots, head included, so the mask is gone. The complete
        // vampyreon set alone must grant both protections.
        equipFullSet(player, "vampyreon");
        helper.assertTrue(LegacyDimensionProtectionEvents.isCelestialArenaAuthorized(player)
                        && LegacyDimensionProtectionEvents.isProtectedFromNonexistence(player),
                "A complete Lost set did not grant both dimension protections");

        // Emptying only the boots leaves three of the four pieces. Both protections must then be
        // lost, so each one requires the whole set.
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        helper.assertTrue(!LegacyDimensionProtectionEvents.isCelestialArenaAuthorized(player)
                        && !LegacyDimensionProtectionEvents.isProtectedFromNonexistence(player),
                "A partial Lost set incorrectly granted dimension protection");

        // Armor is cleared so the boundary checks run on an unprotected player.
        clearArmor(player);
        // moveTo keeps the current height and only changes x and z. x = 0 is expected inside the
        // arena, and the player must be sent back from there.
        player.moveTo(0.0D, player.getY(), 0.0D);
        helper.assertTrue(LegacyDimensionProtectionEvents.shouldForceCelestialVoidReturn(player),
                "Unprotected player inside the arena boundary was not rejected");
        // x = -50 and x = 700 must both return false. The assertions treat these exact values as
        // outside the arena, so both bounds are exclusive.
        player.moveTo(-50.0D, player.getY(), 0.0D);
        helper.assertTrue(!LegacyDimensionProtectionEvents.shouldForceCelestialVoidReturn(player),
                "Celestial Void lower boundary was not strict");
        player.moveTo(700.0D, player.getY(), 0.0D);
        helper.assertTrue(!LegacyDimensionProtectionEvents.shouldForceCelestialVoidReturn(player),
                "Celestial Void upper boundary was not strict");

        verifyArenaMapContracts(helper);
        verifyAdjacentDimensionHazards(helper);

        // A new player at full health is used here, so earlier equipment or damage cannot affect
        // whether the fumes kill.
        Player fumesVictim = helper.makeMockPlayer(GameType.SURVIVAL);
        fumesVictim.setHealth(fumesVictim.getMaxHealth());
        helper.assertTrue(LegacyDimensionProtectionEvents.applyNonexistenceToxicFumes(fumesVictim)
                        && fumesVictim.getHealth() == 0.0F,
                "Unprotected Nonexistence fumes were not immediately lethal");
        helper.succeed();
    }

    private static void verifyAdjacentDimensionHazards(GameTestHelper helper) {
        Player atmosphere = helper.makeMockPlayer(GameType.SURVIVAL);
        // The atmosphere must add Saturation for 601 ticks at amplifier 0, ambient, with particles
        // and icon both hidden.
        LegacyDimensionProtectionEvents.applyCelestialVoidAtmosphere(atmosphere);
        MobEffectInstance saturation = atmosphere.getEffect(MobEffects.SATURATION);
        helper.assertTrue(saturation != null && saturation.getDuration() == 601
                        && saturation.getAmplifier() == 0 && saturation.isAmbient()
                        && !saturation.isVisible() && !saturation.showIcon(),
                "Celestial Void's hidden ambient Saturation effect is wrong");
        // The expected effect is swapped for a shorter one of 123 ticks.
        // ensureCelestialVoidSaturation must return false and keep the 123, so any Saturation
        // already present is left alone rather than refreshed.
        atmosphere.removeEffect(MobEffects.SATURATION);
        atmosphere.addEffect(new MobEffectInstance(MobEffects.SATURATION, 123, 0));
        helper.assertTrue(!LegacyDimensionProtectionEvents.ensureCelestialVoidSaturation(atmosphere)
                        && atmosphere.getEffect(MobEffects.SATURATION).getDuration() == 123,
                "Celestial Void incorrectly refreshed an existing Saturation effect");
        // The player gets 601 ticks of Saturation again. Exiting Celestial Void must return true
        // and remove it.
        atmosphere.addEffect(new MobEffectInstance(MobEffects.SATURATION, 601, 0));
        helper.assertTrue(LegacyDimensionProtectionEvents.clearDimensionExitEffects(atmosphere,
                          LegacyDimensionProtectionEvents.CELESTIAL_VOID)
                        && !atmosphere.hasEffect(MobEffects.SATURATION),
                "Leaving Celestial Void did not clear its hidden atmosphere effect");
        // Grandmaster Outpost shares the same exit cleanup. Leaving it must also remove
        // Saturation.
        atmosphere.addEffect(new MobEffectInstance(MobEffects.SATURATION, 601, 0));
        helper.assertTrue(LegacyDimensionProtectionEvents.clearDimensionExitEffects(atmosphere,
                          LegacyDimensionProtectionEvents.GRANDMASTER_OUTPOST)
                        && !atmosphere.hasEffect(MobEffects.SATURATION),
                "Leaving Grandmaster Outpost did not clear its hidden atmosphere effect");
        // For an unlisted dimension such as the Overworld, cleanup must return false and leave the
        // effect in place.
        atmosphere.addEffect(new MobEffectInstance(MobEffects.SATURATION, 123, 0));
        helper.assertTrue(!LegacyDimensionProtectionEvents.clearDimensionExitEffects(atmosphere,
                          Level.OVERWORLD)
                        && atmosphere.hasEffect(MobEffects.SATURATION),
                "Dimension exit cleanup affected unrelated dimensions");

        // A survival player flying at full health must be set to exactly 0.5 health by the flight
        // hazard.
        Player flying = helper.makeMockPlayer(GameType.SURVIVAL);
        flying.getAbilities().flying = true;
        flying.setHealth(flying.getMaxHealth());
        helper.assertTrue(LegacyDimensionProtectionEvents.applyCelestialVoidFlightHazard(flying)
                        && flying.getHealth() == 0.5F,
                "Noncreative Celestial Void flight did not force 0.5 health");
        // The same setup in creative mode must return false and leave health at maximum.
        Player creativeFlying = helper.makeMockPlayer(GameType.CREATIVE);
        creativeFlying.getAbilities().flying = true;
        creativeFlying.setHealth(creativeFlying.getMaxHealth());
        helper.assertTrue(!LegacyDimensionProtectionEvents.applyCelestialVoidFlightHazard(creativeFlying)
                        && creativeFlying.getHealth() == creativeFlying.getMaxHealth(),
                "Creative flight incorrectly triggered the atmosphere hazard");

        // The Filtration Mask must not stop the Night Vision hazard, which still sets health to
        // 0.5. It must still block the fumes, whose call returns false. The fumes call only runs
        // if the first two conditions held.
        Player filteredNightVision = helper.makeMockPlayer(GameType.SURVIVAL);
        filteredNightVision.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item("filtrationmask")));
        filteredNightVision.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 200, 0));
        filteredNightVision.setHealth(filteredNightVision.getMaxHealth());
        helper.assertTrue(LegacyDimensionProtectionEvents.applyNonexistenceNightVision(filteredNightVision)
                        && filteredNightVision.getHealth() == 0.5F
                        && !LegacyDimensionProtectionEvents.applyNonexistenceToxicFumes(filteredNightVision),
                "Filtration Mask incorrectly blocked the Night Vision hazard or failed to block lethal fumes");
        // A creative player with Night Vision must be exempt from both Nonexistence hazards and
        // keep full health.
        Player creativeNightVision = helper.makeMockPlayer(GameType.CREATIVE);
        creativeNightVision.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 200, 0));
        creativeNightVision.setHealth(creativeNightVision.getMaxHealth());
        helper.assertTrue(!LegacyDimensionProtectionEvents.applyNonexistenceNightVision(creativeNightVision)
                        && !LegacyDimensionProtectionEvents.applyNonexistenceToxicFumes(creativeNightVision)
                        && creativeNightVision.getHealth() == creativeNightVision.getMaxHealth(),
                "Creative player was not exempt from Nonexistence hazards");
    }

    private static void verifyArenaMapContracts(GameTestHelper helper) {
        // Exactly eight definitions are expected, one for each verifyMap call below.
        helper.assertTrue(LegacyDimensionProtectionEvents.arenaMapCount() == 8,
                "Expected all eight ItemLostMap arena contracts");
        verifyMap(helper, "map_corruption", Biomes.BADLANDS, "jeweledskulltrophy", "token_urogo");
        verifyMap(helper, "map_ingenuity", Biomes.THE_VOID, "makeshifttrinket", "token_velo");
        verifyMap(helper, "map_misdirection", Biomes.MUSHROOM_FIELDS, "etherealmirror", "token_rikarus");
        verifyMap(helper, "map_vengeance", Biomes.END_HIGHLANDS, "twinned_jewel", "token_nuxuro");
        verifyMap(helper, "map_dread", Biomes.DESERT, "engulfed_eye", "token_dario");
        verifyMap(helper, "map_imposition", Biomes.SWAMP, "mounted_crystal", "token_atlasspire");
        verifyMap(helper, "map_retrospection", Biomes.SAVANNA, "mix_of_dominance", "token_arash");
        verifyMap(helper, "map_anxiety", Biomes.SNOWY_PLAINS, "frosted_star", "token_alestria");

        // The tooltip for map_corruption must be recognised and must produce exactly two lines.
        // Each line is compared as plain text against fixed strings: the map's description first,
        // then the opponent line.
        ItemStack corruptionMap = new ItemStack(LegacyContent.item("map_corruption"));
        List<Component> tooltip = new ArrayList<>();
        helper.assertTrue(LegacyDimensionProtectionEvents.appendArenaMapTooltip(corruptionMap, tooltip),
                "ItemLostMap tooltip bridge did not recognize map_corruption");
        helper.assertTrue(tooltip.size() == 2
                        && tooltip.get(0).getString().equals("A map to a land devoid of passive life and colorful foliage. In the center, Elara's Necklace is seen.")
                        && tooltip.get(1).getString().equals("You will challenge Urogo, the Destructor"),
                "ItemLostMap tooltip text diverged from the original");
    }

    private static void verifyMap(
            GameTestHelper helper,
            String mapId,
            ResourceKey<Biome> matchingBiome,
            String encounterItem,
            String tokenItem) {
        // The definition is looked up by map id. The null check comes first and short-circuits, so
        // a missing map fails with the message below and not with an exception.
        LegacyDimensionProtectionEvents.ArenaMapDefinition definition =
                LegacyDimensionProtectionEvents.arenaMapDefinition(mapId);
        helper.assertTrue(definition != null
                        && definition.encounterItemId().equals(encounterItem)
                        && definition.tokenItemId().equals(tokenItem),
                "Recovered arena exchange is wrong for " + mapId);
        // The biome holder is taken from the running level's registry. getHolderOrThrow throws if
        // the key is not registered.
        Holder<Biome> biome = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.BIOME)
                .getHolderOrThrow(matchingBiome);
        // The biome gate is only checked in one direction: the expected biome must match. Other
        // biomes are not tested.
        helper.assertTrue(LegacyDimensionProtectionEvents.biomeMatchesArenaMap(mapId, biome),
                "Recovered biome gate is wrong for " + mapId);
    }

    /**
     * Item ids are built from the set id plus a fixed suffix, for example "vampyreon" becomes
     * "vampyreon_helmet" through "vampyreon_boots".
     */
    private static void equipFullSet(Player player, String setId) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item(setId + "_helmet")));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(LegacyContent.item(setId + "_chestplate")));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(LegacyContent.item(setId + "_leggings")));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(LegacyContent.item(setId + "_boots")));
    }

    /**
     * Each of the four armor slots is set to ItemStack.EMPTY, removing every piece.
     */
    private static void clearArmor(Player player) {
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        player.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
    }
}
