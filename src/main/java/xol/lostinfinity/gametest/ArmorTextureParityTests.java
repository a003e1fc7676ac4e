/*
 * A single game test resolves the armor texture for each piece of the normal and prime sets and
 * for two standalone pieces. It compares each result with an expected path in the lostinfinity
 * namespace. Normal sets share one texture per set, while prime sets resolve to a numbered frame
 * under textures/armor/prime, checked at three wearer tick counts. The items are never equipped;
 * each texture is asked of the item directly, with the mock player passed as wearer.
 */
package xol.lostinfinity.gametest;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.item.LegacyArmorItem;

/**
 * Proves that every recovered set, prime, and standalone armor piece reports
 * the exact expected recovered texture path.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class ArmorTextureParityTests {
    /**
     * Sets whose pieces must all resolve to textures/armor/<set>_armor.png.
     */
    private static final List<String> NORMAL_SETS = List.of(
            "vampyreon", "graviterium", "plasmythic", "spectros",
            "vitraliton", "blightcyst", "bionic_veggitron");
    /**
     * Sets whose pieces must resolve to a frame file textures/armor/prime/<set>_armor_<frame>.png.
     */
    private static final List<String> PRIME_SETS = List.of(
            "vampyreon_prime", "spectros_prime", "vitraliton_prime", "blightcyst_prime");
    private static final List<String> PIECES = List.of("helmet", "chestplate", "leggings", "boots");

    private ArmorTextureParityTests() {}

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredArmorUsesExactLegacyTexturePaths(GameTestHelper helper) {
        // A fresh mock player has tickCount 0, at which every prime set is expected on frame 4;
        // tickCount 3 later expects frame 3 and 40 expects frame 0.
        Player wearer = helper.makeMockPlayer(GameType.SURVIVAL);
        for (String set : NORMAL_SETS) {
            assertSetTextures(helper, wearer, set, false, 0);
        }
        for (String set : PRIME_SETS) {
            assertSetTextures(helper, wearer, set, true, 4);
        }

        wearer.tickCount = 3;
        assertSetTextures(helper, wearer, "vampyreon_prime", true, 3);
        wearer.tickCount = 40;
        assertSetTextures(helper, wearer, "spectros_prime", true, 0);

        assertStandaloneTexture(helper, wearer, "celestialheadguard",
                "textures/armor/celestial_headguard.png");
        assertStandaloneTexture(helper, wearer, "filtrationmask",
                "textures/armor/filtration_mask.png");
        helper.succeed();
    }

    /**
     * Every piece is queried with the HEAD slot and a null fourth argument, so the expected path
     * depends only on the set, prime flag and frame.
     */
    private static void assertSetTextures(GameTestHelper helper, Player wearer, String set,
            boolean prime, int expectedFrame) {
        for (String piece : PIECES) {
            String id = set + "_" + piece;
            Item registered = LegacyContent.item(id);
            helper.assertTrue(registered instanceof LegacyArmorItem,
                    id + " is not registered as recovered armor");
            // The pattern match gives a typed binding; assertTrue above throws on failure, so this
            // branch runs only for registered armor.
            if (registered instanceof LegacyArmorItem armor) {
                String path = prime
                        ? "textures/armor/prime/" + set + "_armor_" + expectedFrame + ".png"
                        : "textures/armor/" + set + "_armor.png";
                assertTexture(helper, armor.getArmorTexture(new ItemStack(registered), wearer,
                        EquipmentSlot.HEAD, null, false), path, id);
            }
        }
    }

    private static void assertStandaloneTexture(GameTestHelper helper, Player wearer,
            String id, String path) {
        Item registered = LegacyContent.item(id);
        helper.assertTrue(registered instanceof LegacyArmorItem,
                id + " is not registered as standalone recovered armor");
        if (registered instanceof LegacyArmorItem armor) {
            assertTexture(helper, armor.getArmorTexture(new ItemStack(registered), wearer,
                    EquipmentSlot.HEAD, null, false), path, id);
        }
    }

    /**
     * Builds the expected location in the lostinfinity namespace; a mismatch message shows both
     * the resolved and the expected location.
     */
    private static void assertTexture(GameTestHelper helper, ResourceLocation actual,
            String path, String id) {
        var expected = ResourceLocation.fromNamespaceAndPath(
                "lostinfinity", path);
        helper.assertTrue(expected.equals(actual),
                id + " resolved to " + actual + " instead of " + expected);
    }
}
