/*
 * Runs NeoForge game tests on the contest/holodeckpiece structure that check crafting machine
 * results, block random-tick and interaction behavior, and a challenge block's teleport and spawn
 * against fixed expected values. Each test builds item stacks and block states with the helpers at
 * the bottom, which fetch items and blocks by string id through LegacyContent and set or read
 * block properties by name. The tests then call the machine, interaction and harvest entry points
 * directly instead of simulating player input. Any failed assertTrue throws and ends the test with
 * its message, and each test calls succeed only after every check has passed.
 */
package xol.lostinfinity.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.item.LegacyAugmenticonBoxItem;

/**
 * Registers the tests under the lostinfinity namespace, and PrefixGameTestTemplate(false) makes
 * each template string be used as written instead of being prefixed with the class name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class LegacyRecoveredParityTests {
    /**
     * Only the static test methods are used, so the class is never instantiated.
     */
    private LegacyRecoveredParityTests() {}

    /**
     * Every check here runs synchronously, so the test either succeeds in its first run or throws
     * before the 100-tick timeout matters.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredCraftingContractsMatchSource(GameTestHelper h) {
        // Seven positional slots; stacks turns each empty string into ItemStack.EMPTY, so slots 3,
        // 5 and 6 are empty in the matching layout.
        ItemStack[] fabrication = stacks(
                "incadium_condensed", "incadium_condensed", "emberium_condensed",
                "", "emberium_condensed", "", "");
        h.assertTrue(is(LegacyRecoveredCraftingRecipes.fabrication(fabrication), "vampyreon_helmet"),
                "fabrication station did not recover the source armor recipe");
        // Filling slot 3, which is empty in the matching layout, must make the result empty, so
        // the recipe needs its empty slots to stay empty and not just its filled ones to match.
        fabrication[3] = stack("emberium_condensed");
        h.assertTrue(LegacyRecoveredCraftingRecipes.fabrication(fabrication).isEmpty(),
                "fabrication station accepted an occupied source-empty slot");

        // moduleCreator takes three inputs and modulator takes six; both are checked in one
        // assertion, so its message covers a failure in either.
        h.assertTrue(is(LegacyRecoveredCraftingRecipes.moduleCreator(
                stack("supermutated_batwing"), stack("supermutated_wing"), stack("superstimulant")),
                "module_acceleration") && is(LegacyRecoveredCraftingRecipes.modulator(
                stack("module_range"), stack("module_power"), stack("vampyreon_helmet"),
                stack("malicium_condensed"), stack("malicium_condensed"), stack("malicium_condensed")),
                "vampyreon_prime_helmet"), "module creator or modulator source contract drifted");

        // A new array holds nulls, so all 15 slots are set to EMPTY before the pieces go in at
        // indices 5 to 10 and 14, leaving 0 to 4 and 11 to 13 empty.
        ItemStack[] fossil = new ItemStack[15];
        for (int i = 0; i < fossil.length; i++) fossil[i] = ItemStack.EMPTY;
        fossil[5] = stack("fossil_ribbed_tail");
        fossil[6] = stack("fossil_small_ribs"); fossil[7] = stack("fossil_small_ribs");
        fossil[8] = stack("fossil_small_ribs"); fossil[9] = stack("fossil_eel_topjaw");
        fossil[10] = stack("fossil_ribbed_tail"); fossil[14] = stack("fossil_eel_botjaw");
        h.assertTrue(is(LegacyRecoveredCraftingRecipes.fossilCombiner(fossil),
                "remains_pelican_eel"), "fossil combiner positional recipe drifted");

        // The deconstructor result must have exactly four stacks, and the order of the list is
        // checked as well as what it contains.
        List<ItemStack> outputs = LegacyRecoveredCraftingRecipes.deconstruct(stack("arc_of_the_forbidden"));
        h.assertTrue(outputs.size() == 4 && is(outputs.get(0), "gem_resolve")
                && is(outputs.get(1), "gem_vengeance") && is(outputs.get(2), "gem_duality")
                && is(outputs.get(3), "gem_misdirection"), "deconstructor output order drifted");

        // With a stack of two crystals, the expected charge consumes both (cost 2) and writes 50
        // to the emberium int in the output stack's data.
        LegacyRecoveredCraftingRecipes.ChargeResult charged = LegacyRecoveredCraftingRecipes.charge(
                stack("forgefirepickaxe"), new ItemStack(LegacyContent.item("reactive_crystal_emberium"), 2));
        h.assertTrue(charged.cost() == 2 && LegacyItemStackData.getOrCreate(charged.output()).getInt("emberium") == 50,
                "pick charging amount/cost drifted");

        // The first augment applied must appear as 0 at index 0 of the box's augment list, and
        // applying the same augment again to the result must give an empty stack.
        ItemStack box = stack("augmenticon_box");
        ItemStack augmented = LegacyRecoveredCraftingRecipes.augmentor(box, stack("augment_slide_dash"));
        h.assertTrue(!augmented.isEmpty() && LegacyAugmenticonBoxItem.getAugmentList(augmented).getInt(0) == 0
                && LegacyRecoveredCraftingRecipes.augmentor(augmented, stack("augment_slide_dash")).isEmpty(),
                "augmentor ordinal/duplicate contract drifted");

        // The 7 inputs match the seven-element fabrication array above, and the 4 outputs match
        // the four deconstructor results checked earlier.
        h.assertTrue(LegacyRecoveredMachineMenu.inputCount("fabrication_table") == 7
                && LegacyRecoveredMachineMenu.outputCount("deconstructor") == 4,
                "recovered machine menu slot contract drifted");
        h.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredStatefulBlocksRestoreAndPreserveState(GameTestHelper h) {
        // The structure-relative (1, 2, 1) is turned into a world position, which every block
        // placed in this test is offset from.
        ServerLevel level = h.getLevel();
        BlockPos pos = h.absolutePos(new BlockPos(1, 2, 1));
        // A fixed seed makes the random ticks below repeat the same way on every run.
        RandomSource random = RandomSource.create(42L);

        Block lucient = LegacyContent.block("lucient_ore");
        // If the block has no property named active, withBoolean returns the state unchanged and
        // booleanValue later reads false, so the assertion fails instead of throwing.
        BlockState inactive = withBoolean(lucient.defaultBlockState(), "active", false);
        level.setBlockAndUpdate(pos, inactive);
        // randomTick is called once, directly on the state, instead of waiting for the level's own
        // random ticks, so one call must be enough to restore the block.
        inactive.randomTick(level, pos, random);
        h.assertTrue(booleanValue(level.getBlockState(pos), "active"), "lucient ore did not respawn its active state");

        // The empty sap is placed with axis x one block east, and after a tick it must be the full
        // block with the same axis.
        Block sap = LegacyContent.block("sunderwood_sap_empty");
        BlockPos sapPos = pos.east();
        BlockState sourceState = withAxis(sap.defaultBlockState(), "x");
        level.setBlockAndUpdate(sapPos, sourceState);
        sourceState.randomTick(level, sapPos, random);
        h.assertTrue(level.getBlockState(sapPos).is(LegacyContent.block("sunderwood_sap"))
                && "x".equals(axisName(level.getBlockState(sapPos))),
                "sunderwood sap did not regrow with its pillar axis");

        // Same check as the sap but with axis z, two blocks east, so an axis that resets to the
        // default y would fail.
        Block eye = LegacyContent.block("tentacle_eye_empty_blue");
        BlockPos eyePos = pos.east(2);
        BlockState eyeState = withAxis(eye.defaultBlockState(), "z");
        level.setBlockAndUpdate(eyePos, eyeState);
        eyeState.randomTick(level, eyePos, random);
        h.assertTrue(level.getBlockState(eyePos).is(LegacyContent.block("tentacle_blue_eye"))
                && "z".equals(axisName(level.getBlockState(eyePos))),
                "tentacle eye did not regrow with its pillar axis");

        // Honey gel has no axis, so only the block type is checked after the tick.
        Block honey = LegacyContent.block("honey_gel_empty");
        BlockPos honeyPos = pos.east(3);
        BlockState honeyState = honey.defaultBlockState();
        level.setBlockAndUpdate(honeyPos, honeyState);
        honeyState.randomTick(level, honeyPos, random);
        h.assertTrue(level.getBlockState(honeyPos).is(LegacyContent.block("honey_gel")),
                "empty honey gel did not restore");

        // The power check runs before any battery is placed, so a block that always reports
        // powered fails here.
        h.assertTrue(!LegacyRecoveredGuiBlocks.isPowered(level, pos, "fabrication_battery"),
                "fabrication table power gate started powered");
        Block battery = LegacyContent.block("fabrication_battery");
        // The four batteries sit on the horizontal neighbours of the block under pos, one level
        // below it.
        for (BlockPos neighbor : new BlockPos[]{pos.below().north(), pos.below().west(),
                pos.below().east(), pos.below().south()}) {
            level.setBlockAndUpdate(neighbor, battery.defaultBlockState());
        }
        h.assertTrue(LegacyRecoveredGuiBlocks.isPowered(level, pos, "fabrication_battery"),
                "fabrication table did not recognize all four batteries");

        Block slippery = LegacyContent.block("parkour_platform_slippery");
        // The null check comes first so that a missing block fails the assertion instead of
        // throwing, and friction is compared within 0.0001 because it is a float.
        h.assertTrue(slippery != null && Math.abs(slippery.getFriction() - 0.98F) < 0.0001F,
                "slippery parkour platform lost its source friction");
        h.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void galaxyChallengeStartsLocalShockArena(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos pos = h.absolutePos(new BlockPos(1, 2, 1));
        Block block = LegacyContent.block("galactic_challenge");
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // Load the chunk where the terror is expected to spawn.
        level.getChunkAt(new BlockPos(673, 23, 369));
        // The mock player stands on top of the block at its horizontal center, facing yaw 0 and
        // pitch 0.
        player.moveTo(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D, 0.0F, 0.0F);
        // The player must be in the level for the teleport and the spawn lookup to act on it.
        h.assertTrue(level.addFreshEntity(player), "unable to add the Galaxy challenge player fixture");
        player.setItemInHand(InteractionHand.MAIN_HAND, stack("galactic_challenge_emblem"));

        // The hit result targets the block center on its top face, and use is called directly as
        // if the player had right-clicked.
        LegacyBlockInteraction.use(block.defaultBlockState(), level, pos, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // The expected entry point (622, 22, 318) is an absolute world position, not one relative
        // to the test structure.
        h.assertTrue(player.blockPosition().equals(new BlockPos(622, 22, 318)),
                "galactic challenge did not use the source Shock Arena entry");
        h.assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(),
                "galactic challenge emblem was not consumed");
        // The spawn check runs one tick after use. It scans every entity in the level for a
        // LegacyMob with id galacticterror within 2 blocks (squared distance under 4) of (673, 23,
        // 369).
        h.runAfterDelay(1, () -> {
            boolean terrorSpawned = false;
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof LegacyMob mob && "galacticterror".equals(mob.getRecoveredId())
                        && mob.distanceToSqr(673.0D, 23.0D, 369.0D) < 4.0D) {
                    terrorSpawned = true;
                    break;
                }
            }
            h.assertTrue(terrorSpawned, "galactic challenge did not spawn the source terror");
            // succeed is called inside the delayed callback, so the test completes only after the
            // spawn check has run.
            h.succeed();
        });
    }

    /**
     * Uses a 120-tick timeout and a base position of (2, 2, 2) inside the structure.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 120)
    public static void recoveredSpecialBlocksMatchSourceContracts(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos pos = h.absolutePos(new BlockPos(2, 2, 2));

        Block viral = LegacyContent.block("viral_growth");
        Block fossil = LegacyContent.block("fossil_track");
        Block cosmic = LegacyContent.block("cosmic_fracture");
        // Shapes are queried with an empty collision context; viral growth must have no outline
        // shape and no collision shape.
        h.assertTrue(viral != null && viral.defaultBlockState().getShape(level, pos, CollisionContext.empty()).isEmpty()
                && viral.defaultBlockState().getCollisionShape(level, pos, CollisionContext.empty()).isEmpty(),
                "viral growth retained collision/selection geometry");
        // The fossil track outline must top out at 0.0625 (one sixteenth of a block) with no
        // collision.
        h.assertTrue(fossil != null && fossil.defaultBlockState().getShape(level, pos, CollisionContext.empty())
                .bounds().maxY == 0.0625D && fossil.defaultBlockState().getCollisionShape(level, pos,
                CollisionContext.empty()).isEmpty(), "fossil track did not retain its one-pixel non-collision shape");
        // A stone block is set under pos before the cosmic fracture shape is queried; the viral
        // and fossil checks above run without it.
        level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        h.assertTrue(cosmic != null && cosmic.defaultBlockState().getShape(level, pos, CollisionContext.empty())
                .bounds().maxY == 0.0625D && cosmic.defaultBlockState().getCollisionShape(level, pos,
                CollisionContext.empty()).isEmpty(), "cosmic fracture did not retain its source carpet geometry");

        // The mock player is not added to the level here, and tickCount is set before each call
        // because the assertions expect a health drop at exactly these counts: 5 for viral growth
        // and 2 for cosmic fracture.
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.tickCount = 5;
        float before = player.getHealth();
        LegacyBlockInteraction.entityInside(viral.defaultBlockState(), level, pos, player);
        h.assertTrue(player.getHealth() < before, "viral growth did not apply the source periodic health loss");
        player.tickCount = 2;
        before = player.getHealth();
        LegacyBlockInteraction.entityInside(cosmic.defaultBlockState(), level, pos, player);
        h.assertTrue(player.getHealth() < before, "cosmic fracture did not apply its true damage pulse");

        // Each of the six ores must implement LegacySpecialHarvest, and its required tool must be
        // the same registered crystal_pickaxe item, compared by identity.
        for (String id : new String[]{"lumio_ore", "gloominessence_ore", "phototenzyte_ore",
                "prismosis_ore", "serpentine_ore", "myrite_ore"}) {
            Block ore = LegacyContent.block(id);
            h.assertTrue(ore instanceof LegacySpecialHarvest special
                    && special.requiredTool() == LegacyContent.item("crystal_pickaxe"),
                    id + " lost its source special-harvest tool contract");
        }

        // The default phototenzyte state must refuse harvesting while active=true allows it, using
        // the same player as above.
        Block phototenzyte = LegacyContent.block("phototenzyte_ore");
        BlockState inactiveLight = phototenzyte.defaultBlockState();
        BlockState activeLight = withBoolean(inactiveLight, "active", true);
        h.assertTrue(!((LegacySpecialHarvest) phototenzyte).isHarvestable(level, pos, inactiveLight, player)
                && ((LegacySpecialHarvest) phototenzyte).isHarvestable(level, pos, activeLight, player),
                "phototenzyte did not gate harvesting on its active state");

        Block serpentine = LegacyContent.block("serpentine_ore");
        BlockPos orePos = pos.east();
        // Serpentine starts at amount 0, one block east of the base position.
        BlockState empty = withInteger(serpentine.defaultBlockState(), "amount", 0);
        level.setBlockAndUpdate(orePos, empty);
        // The first solution use must raise amount from 0 to 1 and use up the single-item stack,
        // leaving the hand empty.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack("ultraviolet_solution"));
        LegacyBlockInteraction.use(empty, level, orePos, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(orePos), Direction.UP, orePos, false));
        h.assertTrue(intValue(level.getBlockState(orePos), "amount") == 1
                && player.getMainHandItem().isEmpty(), "serpentine solution did not seed a source decoy");
        // A fresh solution replaces the consumed one, and use reads the current level state so
        // that amount goes from 1 to 2.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack("ultraviolet_solution"));
        LegacyBlockInteraction.use(level.getBlockState(orePos), level, orePos, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(orePos), Direction.UP, orePos, false));
        h.assertTrue(intValue(level.getBlockState(orePos), "amount") == 2,
                "serpentine solution did not reveal the source ore");
        // Harvesting with the crystal pickaxe must bring amount back from 2 to 1.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack("crystal_pickaxe"));
        LegacyDimensionalEvents.harvest(level, orePos, level.getBlockState(orePos), player);
        h.assertTrue(intValue(level.getBlockState(orePos), "amount") == 1,
                "serpentine harvest did not reset its connected decoy network");

        // The player still holds the crystal pickaxe, and harvesting the myrite block one step
        // south must replace it with myrite_ore_dark.
        Block myrite = LegacyContent.block("myrite_ore");
        BlockPos myritePos = pos.south();
        level.setBlockAndUpdate(myritePos, myrite.defaultBlockState());
        LegacyDimensionalEvents.harvest(level, myritePos, level.getBlockState(myritePos), player);
        h.assertTrue(level.getBlockState(myritePos).is(LegacyContent.block("myrite_ore_dark")),
                "myrite harvest did not darken the source ore");
        h.succeed();
    }

    /**
     * Maps each id to a one-item stack and each empty string to ItemStack.EMPTY, so ("a", "")
     * gives [stack of a, EMPTY].
     */
    private static ItemStack[] stacks(String... ids) {
        ItemStack[] result = new ItemStack[ids.length];
        for (int i = 0; i < ids.length; i++) result[i] = ids[i].isEmpty() ? ItemStack.EMPTY : stack(ids[i]);
        return result;
    }

    /**
     * Creates a stack with a count of one.
     */
    private static ItemStack stack(String id) { return new ItemStack(LegacyContent.item(id)); }
    /**
     * An empty stack never matches, whatever id is given.
     */
    private static boolean is(ItemStack stack, String id) {
        return !stack.isEmpty() && stack.is(LegacyContent.item(id));
    }
    /**
     * Uses a raw Property so that setValue accepts the value without a matching generic type; a
     * missing property returns the state unchanged.
     */
    private static BlockState withBoolean(BlockState state, String name, boolean value) {
        Property property = property(state, name);
        return property == null ? state : (BlockState) state.setValue(property, value);
    }
    private static BlockState withAxis(BlockState state, String axis) {
        Property property = property(state, "axis");
        // Only "x" and "z" are mapped, and any other string gives Y.
        Direction.Axis value = switch (axis) {
            case "x" -> Direction.Axis.X;
            case "z" -> Direction.Axis.Z;
            default -> Direction.Axis.Y;
        };
        return property == null ? state : (BlockState) state.setValue(property, value);
    }
    /**
     * Reads false both when the property is missing and when its value is false.
     */
    private static boolean booleanValue(BlockState state, String name) {
        Property<?> property = property(state, name);
        return property != null && Boolean.TRUE.equals(state.getValue(property));
    }
    private static BlockState withInteger(BlockState state, String name, int value) {
        Property property = property(state, name);
        return property == null ? state : (BlockState) state.setValue(property, value);
    }
    /**
     * Returns -1 when the property is missing or its value is not an Integer; the tests expect 1
     * or 2, so -1 always fails them.
     */
    private static int intValue(BlockState state, String name) {
        Property<?> property = property(state, name);
        Object value = property == null ? null : state.getValue(property);
        return value instanceof Integer integer ? integer : -1;
    }
    /**
     * Returns an empty string when there is no axis property; otherwise it returns the value's
     * string form, which the comparisons above expect to be the lower-case name such as "x".
     */
    private static String axisName(BlockState state) {
        Property<?> property = property(state, "axis");
        return property == null ? "" : String.valueOf(state.getValue(property));
    }
    /**
     * Scans the state's properties in order and returns the first one whose name matches, or null
     * when none does.
     */
    private static Property<?> property(BlockState state, String name) {
        return state.getProperties().stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
    }
}
