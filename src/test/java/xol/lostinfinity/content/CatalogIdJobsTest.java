/*
 * Runs server-side jobs in the started loader's world and checks that each one takes effect:
 * handing recipes to JEI, ore drops in the nonexistence dimension, the rainfall generator, the
 * relocator's deployer and the blaze titan's fireballs. Each job is named by a catalog id, and the
 * projectiles it spawns are found by their recovered id near where the job ran. The tests use
 * separate x positions (5000 and 5100 in nonexistence; 520, 5200 and 5300 in the overworld) so
 * their blocks and entities do not fall inside each other's search boxes.
 */
package xol.lostinfinity.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import example.ExampleLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs that rest on ids the code names in its tables: each does its work once the id is in its catalog. */
class CatalogIdJobsTest {
    private static ExampleLoader loader;

    @BeforeAll
    static void start() throws Exception {
        loader = ExampleLoader.started();
    }

    /**
     * Builds a dimension key in the mod namespace from the given path and asks the running server
     * for that level.
     */
    private static ServerLevel level(String dimension) {
        return loader.server().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("lostinfinity", dimension)));
    }

    private static List<LegacyProjectile> shots(ServerLevel level, String id, AABB area) {
        // Counts only LegacyProjectile entities whose recovered id matches, so other entities in
        // the box are ignored.
        return level.getEntitiesOfClass(LegacyProjectile.class, area, shot -> id.equals(shot.getRecoveredId()));
    }

    @Test
    void jeiIsHandedEveryRecoveredMachineAndTradeRecipe() {
        // An exact count, so it changes whenever a recovered machine or trade recipe is added or
        // removed.
        assertEquals(229, LegacyRecoveredCraftingRecipes.jeiRecipes().size());
    }

    @Test
    void specialOresBrokenWithTheirToolInNonexistenceDropTheirResult() {
        ServerLevel nonexistence = level("nonexistence");
        ServerPlayer player = FakePlayerFactory.getMinecraft(nonexistence);
        // Each row holds an ore block id, the tool held while breaking it, and the item id
        // expected to drop.
        String[][] ores = {{"sunstone_ore", "thermosaw", "sunstone"}, {"clovinite_ore", "forgefire_axe", "clovinite"}};
        for (int index = 0; index < ores.length; index++) {
            // Ores are placed 100 blocks apart, so each row's drop check looks at its own ore
            // only.
            BlockPos pos = new BlockPos(5000 + 100 * index, 64, 0);
            nonexistence.setBlockAndUpdate(pos, LegacyContent.block(ores[index][0]).defaultBlockState());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item(ores[index][1])));
            // The break event comes back cancelled: the mod takes over the break. The next check
            // then expects exactly one dropped stack of the result within one block of the ore.
            assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(nonexistence, pos, nonexistence.getBlockState(pos), player)).isCanceled());
            String result = ores[index][2];
            assertEquals(1, nonexistence.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1),
                    drop -> drop.getItem().is(LegacyContent.item(result))).size(), result);
        }
    }

    @Test
    void aFuelledRainfallGeneratorSendsRaindropsDown() {
        ServerLevel overworld = loader.server().overworld();
        BlockPos pos = new BlockPos(5200, 64, 0);
        overworld.setBlockAndUpdate(pos, LegacyContent.block("rainfall_generator").defaultBlockState());
        // Fuel goes into slot 0 through the block's item handler capability with simulate set to
        // false, so it is really inserted.
        Capabilities.ItemHandler.BLOCK.getCapability(overworld, pos, null, overworld.getBlockEntity(pos), null)
                .insertItem(0, new ItemStack(LegacyContent.item("bag_of_magic_crystals")), false);
        // Twenty block-entity ticks give the generator time to use the fuel and spawn drops.
        for (int tick = 0; tick < 20; tick++) {
            overworld.tickBlockEntities();
        }
        // A box 24 blocks wide, reaching from the generator's height to 101 blocks above it, where
        // the drops are looked for.
        AABB sky = new AABB(pos.getX() - 12, pos.getY(), pos.getZ() - 12, pos.getX() + 12, pos.getY() + 101, pos.getZ() + 12);
        // Passes if at least one raindrop of either kind, plain or acid, is found.
        assertFalse(shots(overworld, "raindrop", sky).isEmpty() && shots(overworld, "acidraindrop", sky).isEmpty());
    }

    @Test
    void theRelocatorsSneakUseFiresItsDeployer() {
        ServerLevel overworld = loader.server().overworld();
        ServerPlayer player = FakePlayerFactory.getMinecraft(overworld);
        player.moveTo(5300, 64, 0);
        // Sneaking must already be set when use is called, since the deployer fires on a
        // sneak-use. It is cleared afterwards so the player is not left sneaking.
        player.setShiftKeyDown(true);
        ItemStack relocator = new ItemStack(LegacyContent.item("deviantrelocator"));
        player.setItemInHand(InteractionHand.MAIN_HAND, relocator);
        // use is called on the item directly, skipping the usual interaction path.
        relocator.getItem().use(overworld, player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        // Exactly one deployer shot is expected within 4 blocks of the player.
        assertEquals(1, shots(overworld, "deviantdeployer", player.getBoundingBox().inflate(4)).size());
    }

    @Test
    void aBlazeTitanWithATargetInItsArenaFires() {
        ServerLevel overworld = loader.server().overworld();
        // A real ServerPlayer with a random UUID is added to the overworld so the titan has a live
        // target.
        ServerPlayer target = new ServerPlayer(loader.server(), overworld, new GameProfile(UUID.randomUUID(), "arena"),
                ClientInformation.createDefault());
        // The target stands 10 blocks along x from where the titan is placed, at the same height
        // and z.
        target.moveTo(530, 70, 440);
        overworld.addNewPlayer(target);
        LegacyMob titan = LegacyWorldContent.mobType("titanblaze").create(overworld);
        titan.moveTo(520, 70, 440, 0, 0);
        overworld.addFreshEntity(titan);
        titan.setTarget(target);
        // Only the titan is ticked, four times, which is enough for it to fire at a target it
        // already has.
        for (int tick = 0; tick < 4; tick++) {
            overworld.tickNonPassenger(titan);
        }
        assertFalse(shots(overworld, "deviantfireball", titan.getBoundingBox().inflate(8)).isEmpty());
        // Both entities are removed so they do not remain in the shared overworld for other tests.
        titan.discard();
        target.discard();
    }
}
