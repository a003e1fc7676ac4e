/*
 * Game tests that place one machine block in a shared template, drive it the way a player would,
 * and check how it reacts. Each test puts its block at its own relative position, turns that into
 * a world position, and gives a mock survival player a specific item to hold. It then calls the
 * private use helper and sometimes writes values into the machine's legacy data and calls
 * serverTick directly to reach a late stage without waiting. Results are read from the held item,
 * block-state properties, legacy data keys, inventory slots or nearby item entities. A failed
 * assertTrue throws and fails the test, and a test passes only when it reaches succeed before its
 * timeout.
 */
package xol.lostinfinity.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyBlockInteraction;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMachineBlockEntity;

/**
 * Template names are used exactly as written, because prefixing them with the class name is turned
 * off, so every test loads contest/holodeckpiece directly.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class RecoveredMachineTests {
    /**
     * Only static test methods live here, so the class is never instantiated.
     */
    private RecoveredMachineTests() {}

    /**
     * The test fails if succeed is not reached within 120 ticks, which includes the three-tick
     * delay below.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 120)
    public static void rainfallGeneratorConsumesFuelAndBurns(GameTestHelper helper) {
        // absolutePos maps template-relative coordinates to world coordinates, and every later
        // block and entity call uses this world position.
        BlockPos position = helper.absolutePos(new BlockPos(3, 2, 3));
        Block block = LegacyContent.block("rainfall_generator");
        // assertTrue throws on a null lookup, so the placement below always gets a real block.
        helper.assertTrue(block != null, "Missing rainfall generator block");
        helper.getLevel().setBlockAndUpdate(position, block.defaultBlockState());

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The player is added to the level and moved to the centre of the block's top face, one
        // block up, so the interaction comes from a standing position at the machine.
        helper.getLevel().addFreshEntity(player);
        player.moveTo(position.getX() + 0.5, position.getY() + 1.0, position.getZ() + 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("bag_of_magic_crystals")));
        use(helper, position, player);
        // The stack holds one bag, so an empty hand means the single use took the whole fuel item.
        helper.assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(), "Rainfall generator did not accept its source fuel");

        // Waiting three ticks lets the block's normal ticking run. succeed must be called inside
        // this callback, because an early return would leave the test to time out.
        helper.runAfterDelay(3, () -> {
            BlockState state = helper.getLevel().getBlockState(position);
            // Passes if the state has a property equal to a new boolean property named burning, or
            // if the state's text shows burning=true.
            helper.assertTrue(state.hasProperty(BooleanProperty.create("burning")) || state.toString().contains("burning=true"), "Rainfall generator lost its burning state");
            BlockEntity blockEntity = helper.getLevel().getBlockEntity(position);
            // The pattern variable machine is bound only when the entity is a
            // LegacyMachineBlockEntity. A missing BurnTime key reads as 0 and fails the check.
            helper.assertTrue(blockEntity instanceof LegacyMachineBlockEntity machine && machine.legacyData().getInt("BurnTime") > 0, "Rainfall generator did not start its source burn timer");
            helper.succeed();
        });
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 120)
    public static void polymerizationDeviceStartsSourceSequence(GameTestHelper helper) {
        BlockPos position = helper.absolutePos(new BlockPos(5, 2, 5));
        Block block = LegacyContent.block("polymerization_device");
        helper.assertTrue(block != null, "Missing polymerization device block");
        helper.getLevel().setBlockAndUpdate(position, block.defaultBlockState());

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.getLevel().addFreshEntity(player);
        player.moveTo(position.getX() + 0.5, position.getY() + 1.0, position.getZ() + 0.5);
        // One full rainfall collector is the trigger, so there is no fuel count to check here.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("rainfall_collector_full")));
        use(helper, position, player);

        BlockEntity blockEntity = helper.getLevel().getBlockEntity(position);
        // PolymerActive reads false when the key is absent, so the machine has to have written it
        // during the use call.
        helper.assertTrue(blockEntity instanceof LegacyMachineBlockEntity machine && machine.legacyData().getBoolean("PolymerActive"), "Polymerization device did not enter the source sequence");
        // Searches the player's main inventory list for a monomer_collector, which passes only if
        // the use call handed one to the player.
        helper.assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(LegacyContent.item("monomer_collector"))), "Polymerization device did not distribute a timed collector");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 120)
    public static void cthulhuSpawnerPreservesDirectionalContract(GameTestHelper helper) {
        BlockPos position = helper.absolutePos(new BlockPos(7, 2, 7));
        Block block = LegacyContent.block("cthulhu_spawner");
        helper.assertTrue(block != null, "Missing Cthulhu spawner block");
        BlockState state = block.defaultBlockState();
        helper.getLevel().setBlockAndUpdate(position, state);
        // Checks the default state used for placement rather than the state read back from the
        // level, and expects it to carry a horizontal facing of north.
        helper.assertTrue(state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && state.getValue(BlockStateProperties.HORIZONTAL_FACING) == Direction.NORTH, "Cthulhu spawner lost its source horizontal facing state");

        // This player is neither added to the level nor moved, so the interaction depends only on
        // the held stack and the block state.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Two cells are held, so the empty-hand check below requires one use to take both.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("eterno_cell"), 2));
        use(helper, position, player);
        helper.assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(), "Cthulhu spawner did not accept Eterno Cell fuel");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 120)
    public static void chemistryTableCompletesSourceRecipe(GameTestHelper helper) {
        BlockPos position = helper.absolutePos(new BlockPos(9, 2, 3));
        Block block = LegacyContent.block("chemistry_table");
        helper.assertTrue(block != null, "Missing chemistry table block");
        helper.getLevel().setBlockAndUpdate(position, block.defaultBlockState());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.getLevel().addFreshEntity(player);
        player.moveTo(position.getX() + 0.5, position.getY() + 1.0, position.getZ() + 0.5);
        // Nine reagent steps in a fixed order. Each step puts a fresh stack of three in the hand,
        // so leftovers from one step never carry into the next.
        String[] sequence = {"radioactive_isotopes", "polyamplification_solution", "radioactive_isotopes", "polyamplification_solution", "solarum_vial", "solarum_vial", "solarum_vial", "radioactive_isotopes", "polyamplification_solution"};
        for (String itemId : sequence) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item(itemId), 3));
            use(helper, position, player);
        }
        // Output is expected in slot 3 once the last polyamplification_solution is used.
        helper.assertTrue(helper.getLevel().getBlockEntity(position) instanceof LegacyMachineBlockEntity machine && machine.getItem(3).is(LegacyContent.item("radiochronic_isotope")), "Chemistry table did not complete the source reagent order");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 120)
    public static void weldingChamberUsesSourceHeatAndOutput(GameTestHelper helper) {
        BlockPos position = helper.absolutePos(new BlockPos(9, 2, 5));
        Block block = LegacyContent.block("welding_chamber");
        helper.assertTrue(block != null, "Missing welding chamber block");
        helper.getLevel().setBlockAndUpdate(position, block.defaultBlockState());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.getLevel().addFreshEntity(player);
        player.moveTo(position.getX() + 0.5, position.getY() + 1.0, position.getZ() + 0.5);
        // Five fragments go in with one use, and the assertion below expects all five to be gone
        // from slot 0.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("atomite_fragments"), 5));
        use(helper, position, player);
        helper.assertTrue(helper.getLevel().getBlockEntity(position) instanceof LegacyMachineBlockEntity machine, "Welding chamber did not create its source machine entity");
        // A pattern variable from the assertion is out of scope here, so the entity is cast again.
        // The cast cannot fail, because a failed assertion would already have thrown.
        LegacyMachineBlockEntity machine = (LegacyMachineBlockEntity) helper.getLevel().getBlockEntity(position);
        // WeldTime is set one below 300, with heat and acetylene present, so the single tick below
        // is expected to finish the weld rather than run the full timer.
        machine.legacyData().putInt("WeldTime", 299);
        machine.legacyData().putInt("WeldHeat", 3000);
        machine.legacyData().putInt("WeldAcetylene", 2);
        machine.serverTick(helper.getLevel());
        // Slot 0 is the input and slot 1 the output, so both must change on the same tick.
        helper.assertTrue(machine.getItem(1).is(LegacyContent.item("welded_atomite")) && machine.getItem(0).isEmpty(), "Welding chamber did not fuse five Atomite Fragments");
        BlockState weldingState = helper.getLevel().getBlockState(position);
        // Finds the burning property by name among the state's own properties and requires its
        // value to be TRUE, so a property that is present but false does not pass.
        boolean burning = weldingState.getProperties().stream().anyMatch(property -> "burning".equals(property.getName()) && property instanceof BooleanProperty && Boolean.TRUE.equals(weldingState.getValue(property)));
        helper.assertTrue(burning, "Welding chamber did not expose its active source model");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 120)
    public static void shipmentFillerWritesSourceBoxData(GameTestHelper helper) {
        BlockPos position = helper.absolutePos(new BlockPos(11, 2, 3));
        Block block = LegacyContent.block("shipment_filler");
        helper.assertTrue(block != null, "Missing shipment filler block");
        // Clearing the position to air first means the filler is placed into an empty spot,
        // whatever an earlier run left there.
        helper.getLevel().setBlockAndUpdate(position, Blocks.AIR.defaultBlockState());
        helper.getLevel().setBlockAndUpdate(position, block.defaultBlockState());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.getLevel().addFreshEntity(player);
        player.moveTo(position.getX() + 0.5, position.getY() + 1.0, position.getZ() + 0.5);

        // The box is inserted before the leaf, so the leaf has a box to be recorded into.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("shipment_box")));
        use(helper, position, player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("azure_leaf")));
        use(helper, position, player);
        LegacyMachineBlockEntity machine = (LegacyMachineBlockEntity) helper.getLevel().getBlockEntity(position);
        // One tick lets the machine write the box data and fill the display slot.
        machine.serverTick(helper.getLevel());
        // With one azure leaf, the box tag should show weight 3 and one entry in itemids, and slot
        // 2 should show the leaf. The failure message prints -1 for weight and ids when the box
        // has no tag, so get is never called on missing data.
        helper.assertTrue(
                LegacyItemStackData.has(machine.getItem(1))
                        && LegacyItemStackData.get(machine.getItem(1)).getInt("weight") == 3
                        && LegacyItemStackData.get(machine.getItem(1)).getIntArray("itemids").length == 1
                        && machine.getItem(2).is(LegacyContent.item("azure_leaf")),
                "Shipment filler did not preserve source itemids, weight, and display slot"
                        + " (hasTag=" + LegacyItemStackData.has(machine.getItem(1))
                        + ", weight=" + (LegacyItemStackData.has(machine.getItem(1)) ? LegacyItemStackData.get(machine.getItem(1)).getInt("weight") : -1)
                        + ", ids=" + (LegacyItemStackData.has(machine.getItem(1)) ? LegacyItemStackData.get(machine.getItem(1)).getIntArray("itemids").length : -1)
                        + ", box=" + machine.getItem(1) + ", input=" + machine.getItem(0) + ", display=" + machine.getItem(2) + ")");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 120)
    public static void nebulousBeaconCompletesAstralGeneratorCycle(GameTestHelper helper) {
        BlockPos position = helper.absolutePos(new BlockPos(11, 2, 5));
        Block block = LegacyContent.block("nebulous_beacon");
        helper.assertTrue(block != null, "Missing nebulous beacon block");
        helper.getLevel().setBlockAndUpdate(position, block.defaultBlockState());
        LegacyMachineBlockEntity machine = (LegacyMachineBlockEntity) helper.getLevel().getBlockEntity(position);
        // Health is set to 100 and duration to one below 4800, so the single tick below is
        // expected to end the charge.
        machine.legacyData().putInt("BeaconHealth", 100);
        machine.legacyData().putInt("BeaconDuration", 4799);
        // Item entities within four blocks are discarded first, so the count of exactly one
        // astral_generator within two blocks can only come from this tick's drop.
        for (net.minecraft.world.entity.item.ItemEntity existing : helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(position).inflate(4), item -> true)) {
            existing.discard();
        }
        machine.serverTick(helper.getLevel());
        // The beacon is expected to replace itself with air once its charge completes.
        helper.assertTrue(helper.getLevel().getBlockState(position).isAir(), "Nebulous beacon did not remove itself after its source charge");
        helper.assertTrue(helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(position).inflate(2), item -> item.getItem().is(LegacyContent.item("astral_generator"))).size() == 1, "Nebulous beacon did not drop the source Astral Generator");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 120)
    public static void navigationDeviceRunsSourceSequence(GameTestHelper helper) {
        BlockPos devicePosition = helper.absolutePos(new BlockPos(13, 2, 3));
        Block device = LegacyContent.block("navigation_device");
        Block nodule = LegacyContent.block("navigation_nodule");
        helper.assertTrue(device != null && nodule != null, "Navigation blocks missing");
        helper.getLevel().setBlockAndUpdate(devicePosition, device.defaultBlockState());
        // Fills a 3 by 3 square of nodules on the device's level, at x offsets -3 to -1 and z
        // offsets 0 to 2, next to the device on its negative-x side.
        for (int x = -3; x <= -1; x++) for (int z = 0; z <= 2; z++) helper.getLevel().setBlockAndUpdate(devicePosition.offset(x, 0, z), nodule.defaultBlockState());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.getLevel().addFreshEntity(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("basic_sextant")));
        use(helper, devicePosition, player);
        // Requires NavActive to be set and NavSequence to be non-empty right after the sextant
        // use, before any tick has run.
        helper.assertTrue(helper.getLevel().getBlockEntity(devicePosition) instanceof LegacyMachineBlockEntity machine && machine.legacyData().getBoolean("NavActive") && machine.legacyData().getIntArray("NavSequence").length > 0, "Navigation device did not build its source sequence");
        LegacyMachineBlockEntity machine = (LegacyMachineBlockEntity) helper.getLevel().getBlockEntity(devicePosition);
        // Thirty direct ticks, with no delay in between, are expected to move NavIndex past 0.
        for (int tick = 0; tick < 30; tick++) machine.serverTick(helper.getLevel());
        // A state string containing amount= shows that the block now has a property named amount.
        helper.assertTrue(machine.legacyData().getInt("NavIndex") > 0 && helper.getLevel().getBlockState(devicePosition).toString().contains("amount="), "Navigation device did not reveal its timed source state");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 120)
    public static void voidVacuumPullsThreadTarget(GameTestHelper helper) {
        BlockPos position = helper.absolutePos(new BlockPos(13, 2, 7));
        Block vacuum = LegacyContent.block("void_vacuum");
        net.minecraft.world.item.Item thread = LegacyContent.item("elastic_thread");
        helper.assertTrue(vacuum != null && thread != null, "Vacuum contract missing");
        helper.getLevel().setBlockAndUpdate(position, vacuum.defaultBlockState());
        Player actor = helper.makeMockPlayer(GameType.SURVIVAL);
        // A second mock player is the target the thread will point to.
        Player target = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.getLevel().addFreshEntity(actor); helper.getLevel().addFreshEntity(target);
        // The target stands one block east of the vacuum at the same height.
        target.moveTo(position.getX() + 1, position.getY(), position.getZ());
        ItemStack stack = new ItemStack(thread);
        // The target's UUID is stored under PlayerID in the thread's legacy data, which is what
        // the vacuum is expected to read on use.
        net.minecraft.nbt.CompoundTag tag = LegacyItemStackData.getOrCreate(stack); tag.putUUID("PlayerID", target.getUUID());
        actor.setItemInHand(InteractionHand.MAIN_HAND, stack);
        use(helper, position, actor);
        LegacyMachineBlockEntity machine = (LegacyMachineBlockEntity) helper.getLevel().getBlockEntity(position);
        helper.assertTrue(machine.legacyData().getBoolean("VacuumActive"), "Vacuum did not bind the source PlayerID target");
        machine.serverTick(helper.getLevel());
        // After one tick the target must be dead, VacuumPulled must be set, and at least one
        // voidsplit_bone must lie within two blocks.
        helper.assertTrue(!target.isAlive() && machine.legacyData().getBoolean("VacuumPulled") && helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(position).inflate(2), item -> item.getItem().is(LegacyContent.item("voidsplit_bone"))).size() >= 1, "Vacuum did not pull, kill, and drop the source reward");
        helper.succeed();
    }

    /**
     * Allows 160 ticks instead of 120, although every step below runs within the test method's own
     * tick.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 160)
    public static void melodicSequencerStartsAndAcceptsButton(GameTestHelper helper) {
        BlockPos sequencerPosition = helper.absolutePos(new BlockPos(15, 2, 3));
        Block sequencer = LegacyContent.block("melodic_sequencer");
        Block button = LegacyContent.block("melody_button");
        helper.assertTrue(sequencer != null && button != null, "Melody blocks missing");
        helper.getLevel().setBlockAndUpdate(sequencerPosition, sequencer.defaultBlockState());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.getLevel().addFreshEntity(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("blank_optical_disc")));
        use(helper, sequencerPosition, player);
        LegacyMachineBlockEntity machine = (LegacyMachineBlockEntity) helper.getLevel().getBlockEntity(sequencerPosition);
        // Starting a game is expected to produce a three-note sequence.
        helper.assertTrue(machine.legacyData().getBoolean("MelodyGame") && machine.legacyData().getIntArray("MelodySequence").length == 3, "Melodic sequencer did not start its source round");
        // Clearing the round-start and finished flags, setting a one-note sequence of 0, and
        // resetting the player index reduce the round to a single expected press.
        machine.legacyData().putBoolean("MelodyRoundStart", false); machine.legacyData().putBoolean("MelodyFinishedRound", false);
        machine.legacyData().putIntArray("MelodySequence", new int[] {0}); machine.legacyData().putInt("MelodyPlayerIndex", 0);
        // The button goes two blocks below the sequencer, and its use is expected to update this
        // machine's legacy data, so the assertion reads the sequencer rather than the button.
        BlockPos buttonPosition = sequencerPosition.below(2);
        helper.getLevel().setBlockAndUpdate(buttonPosition, button.defaultBlockState());
        use(helper, buttonPosition, player);
        // One matching press is expected to raise MelodyRound to 1 while MelodyGame stays active.
        helper.assertTrue(machine.legacyData().getInt("MelodyRound") == 1 && machine.legacyData().getBoolean("MelodyGame"), "Melody button did not advance the source round");
        helper.succeed();
    }

    /**
     * Reads the current state each time, so later calls see changes made by earlier uses. It then
     * calls LegacyBlockInteraction.use with the main hand and a hit at the block's centre on its
     * top face, marked as outside the block.
     */
    private static void use(GameTestHelper helper, BlockPos position, Player player) {
        BlockState state = helper.getLevel().getBlockState(position);
        LegacyBlockInteraction.use(state, helper.getLevel(), position, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(position), Direction.UP, position, false));
    }
}
