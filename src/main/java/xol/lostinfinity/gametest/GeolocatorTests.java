/*
 * Runs two game tests on the geolocator blocks, each driving the shared `use` helper with a mock
 * survival player at the same spot in the structure. The first places the core block and checks
 * that one click uses up exactly one deviant globe from a stack of two. It also checks that the
 * click drops a motionless geolocation orb tagged with geocount 3 and a geolocator type from 0 to
 * 3. The second walks a pre-tagged orb through two colored locators, checking that the count goes
 * down, the type changes, the orb is swapped for a reward, and an untagged orb is smashed.
 */
package xol.lostinfinity.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyBlockInteraction;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyGeolocatorBlock;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class GeolocatorTests {
    /**
     * Indexed by an orb's "geolocator" value, so 0 is blue and 3 is yellow; the progression test
     * relies on this order to pick the next block.
     */
    private static final String[] TYPE_IDS = {
        "labyrinth_geolocator_blue",
        "labyrinth_geolocator_green",
        "labyrinth_geolocator_red",
        "labyrinth_geolocator_yellow"
    };

    private GeolocatorTests() {
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void coreConsumesGlobeAndDropsInitializedSoulboundOrb(GameTestHelper helper) {
        var core = LegacyContent.block("labyrinth_geolocator_core");
        // The pattern binds `block` only for a LegacyGeolocatorBlock, and it checks for type 4,
        // which lies outside the 0..3 range that TYPE_IDS covers.
        helper.assertTrue(core instanceof LegacyGeolocatorBlock block && block.locatorType() == 4,
            "Geolocator Core is not routed with recovered type 4");
        BlockPos position = helper.absolutePos(new BlockPos(8, 2, 8));
        // Flag 3 combines block-update (1) and client-notify (2) in Minecraft's setBlock flags.
        helper.getLevel().setBlock(position, core.defaultBlockState(), 3);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(Vec3.atBottomCenterOf(position));
        ItemStack globes = new ItemStack(LegacyContent.item("deviant_globe"), 2);
        // Selecting slot 0 makes the globe stack the main-hand item that the interaction reads.
        player.getInventory().selected = 0;
        player.getInventory().setItem(0, globes);

        use(core, helper, position, player);

        // Only orb items within 2 blocks of the player count; the result is null when none is
        // found, so the assertion fails instead of throwing.
        ItemEntity dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
            player.getBoundingBox().inflate(2.0),
            entity -> entity.getItem().is(LegacyContent.item("geolocation_orb"))).stream().findFirst().orElse(null);
        // `globes` is the very stack in slot 0, so a count going from 2 to 1 proves exactly one
        // globe was taken in place.
        helper.assertTrue(globes.getCount() == 1 && dropped != null
                && dropped.getDeltaMovement().equals(Vec3.ZERO)
                && LegacyItemStackData.getOrCreate(dropped.getItem()).getInt("geocount") == 3
                && LegacyItemStackData.getOrCreate(dropped.getItem()).getInt("geolocator") >= 0
                && LegacyItemStackData.getOrCreate(dropped.getItem()).getInt("geolocator") < 4,
            "Geolocator Core lost exact globe consumption/orb initialization");
        // Removes the drop and the player so they do not linger in the structure after the test.
        if (dropped != null) {
            dropped.discard();
        }
        player.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void locatorProgressesChangesTypeCompletesAndSmashes(GameTestHelper helper) {
        BlockPos position = helper.absolutePos(new BlockPos(8, 2, 8));
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(Vec3.atBottomCenterOf(position));
        player.getInventory().selected = 0;
        ItemStack orb = new ItemStack(LegacyContent.item("geolocation_orb"));
        // Starting at 2 means one correct use leaves 1, and the next correct use completes the
        // orb.
        LegacyItemStackData.getOrCreate(orb).putInt("geocount", 2);
        LegacyItemStackData.getOrCreate(orb).putInt("geolocator", 0);
        player.getInventory().setItem(0, orb);
        var blue = LegacyContent.block(TYPE_IDS[0]);
        helper.getLevel().setBlock(position, blue.defaultBlockState(), 3);

        use(blue, helper, position, player);
        // Read back from the same orb stack, because the interaction changes its tags in place.
        int nextType = LegacyItemStackData.getOrCreate(orb).getInt("geolocator");
        helper.assertTrue(LegacyItemStackData.getOrCreate(orb).getInt("geocount") == 1
                && nextType >= 0
                && nextType < 4
                && nextType != 0,
            "Correct Geolocator did not decrement and choose another type");

        // For example, a nextType of 2 selects the red locator from TYPE_IDS.
        var finalLocator = LegacyContent.block(TYPE_IDS[nextType]);
        helper.getLevel().setBlock(position, finalLocator.defaultBlockState(), 3);
        use(finalLocator, helper, position, player);
        // The reward is read from the hand rather than from `orb`, because completion swaps the
        // held item for a new stack.
        ItemStack reward = player.getMainHandItem();
        helper.assertTrue(reward.is(LegacyContent.item("geocoordinated_orb")) && reward.getCount() == 2,
            "Final correct Geolocator did not replace the orb with two rewards");

        // Carries no geocount or geolocator tags.
        ItemStack malformed = new ItemStack(LegacyContent.item("geolocation_orb"));
        player.setItemInHand(InteractionHand.MAIN_HAND, malformed);
        // The world still holds finalLocator here, but `use` takes its state from the block
        // argument, so this click acts as blue.
        use(blue, helper, position, player);
        helper.assertTrue(player.getMainHandItem().isEmpty(),
            "Untagged Geolocation Orb did not smash on a colored locator");
        player.discard();
        helper.succeed();
    }

    /**
     * Clicks the top face at the block centre, using the block's default state rather than
     * whatever state the world holds at `position`.
     */
    private static void use(Block block, GameTestHelper helper, BlockPos position, Player player) {
        LegacyBlockInteraction.use(block.defaultBlockState(), helper.getLevel(), position, player,
            InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(position), Direction.UP, position, false));
    }
}
