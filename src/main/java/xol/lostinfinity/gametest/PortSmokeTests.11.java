package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;
import xol.lostinfinity.content.LegacyBlockEntities;
import xol.lostinfinity.content.LegacyCompressionTableBlock;
import xol.lostinfinity.content.LegacyCompressionTableBlockEntity;
import xol.lostinfinity.content.LegacyCompressionTableMenu;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMachineBlockEntity;
import xol.lostinfinity.content.LegacyMenus;
import xol.lostinfinity.content.LegacyMob;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {
    /**
     * The test calls serverTick directly, so every 500-tick cycle below runs inside one game tick
     * and the 100-tick timeout only has to cover the one-tick wait at the end.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredCompressionTableBehaves(GameTestHelper helper) {
        clearCompressionTableTestArea(helper);

        Block tableBlock = LegacyContent.block("compressiontable");
        BlockPos position = new BlockPos(10, 361, 10);
        helper.setBlock(position, tableBlock);

        LegacyCompressionTableBlockEntity table =
                (LegacyCompressionTableBlockEntity) helper.getBlockEntity(position);
        helper.assertTrue(
                table != null && tableBlock instanceof LegacyCompressionTableBlock
                        && table.inventorySize() == 3,
                "Compression Table remained a generic storage block "
                        + "(table=" + table + ", block=" + tableBlock.getClass().getSimpleName()
                        + ", slots=" + (table == null ? -1 : table.inventorySize()) + ")"
        );

        int light = helper.getBlockState(position).getLightEmission(
                helper.getLevel(), helper.absolutePos(position)
        );
        helper.assertTrue(
                light == 15,
                "Compression Table light level diverged (actual=" + light + ")"
        );

        List<Component> tooltip = new ArrayList<>();
        tableBlock.appendHoverText(
                new ItemStack(tableBlock),
                Item.TooltipContext.of(helper.getLevel()),
                tooltip,
                TooltipFlag.Default.NORMAL
        );
        List<String> expectedTooltip = List.of(
                "Unleashes an extremely powerful shockwave when given a Celestial Emerald.",
                "Per Module Upgrades:",
                "NW: Power Modules | 22% Damage",
                "NE: Efficiency Modules | 16% Reduced Consumption",
                "SE: Depth Modules | 4 Blocks Up/Down",
                "SW: Range Modules | 8 Block Radius"
        );
        // Exact list equality, so both the wording and the line order of this text are fixed.
        helper.assertTrue(
                tooltip.stream().map(Component::getString).toList().equals(expectedTooltip),
                "Compression Table lost its misplaced legacy tooltip"
        );

        String[] generatedMaterials = {
                "astrallium", "crystonium", "detherium", "emberium", "hextorium", "incadium",
                "kylaxium", "noxerium", "olysium", "vellorium", "xerovium", "phytrosium",
                "kyvorium", "biosynthium", "malicium", "etherium", "polarium"
        };
        // Each of the 17 materials must map its "_ingot" item to its "_condensed" item.
        for (String material : generatedMaterials) {
            ItemStack result = LegacyCompressionTableBlockEntity.resultFor(
                    new ItemStack(LegacyContent.item(material + "_ingot"))
            );
            helper.assertTrue(
                    result.is(LegacyContent.item(material + "_condensed")),
                    "Compression Table recipe missing for " + material
            );
        }
        helper.assertTrue(
                LegacyCompressionTableBlockEntity.resultFor(new ItemStack(Items.DIRT)).isEmpty(),
                "Compression Table invented a condensed Dirt recipe"
        );

        ItemStackHandler automationSlots = table.itemHandler();
        // The raw handler accepts Dirt in every slot, while the menu's slot 0 rejects it further
        // down. Automation and the GUI are checked separately.
        helper.assertTrue(
                automationSlots.isItemValid(0, new ItemStack(Items.DIRT))
                        && automationSlots.isItemValid(1, new ItemStack(Items.DIRT))
                        && automationSlots.isItemValid(2, new ItemStack(Items.DIRT)),
                "Compression Table raw automation stopped accepting all three legacy slots"
        );

        automationSlots.setStackInSlot(
                0, new ItemStack(LegacyContent.item("astrallium_ingot"), 25)
        );
        // Inserting through the item handler resets progress to 0, but the preview stays empty
        // until a tick runs.
        helper.assertTrue(
                table.progress() == 0 && table.preview().isEmpty(),
                "First Compression Table insertion did not reset progress"
        );
        // 99 manual ticks must leave progress at 99 with no Dusker yet, which pins the first pulse
        // to exactly the 100th tick.
        for (int tick = 0; tick < 99; tick++) {
            table.serverTick(helper.getLevel());
        }
        helper.assertTrue(
                table.progress() == 99 && compressionDuskers(helper).isEmpty(),
                "Compression Table advanced or spawned early"
        );
        table.serverTick(helper.getLevel());
        List<LegacyMob> firstPulse = compressionDuskers(helper);
        BlockPos absoluteTable = helper.absolutePos(position);
        // The Dusker must appear at the table's absolute X and Z and 13 blocks above it, within
        // 0.001.
        helper.assertTrue(
                table.progress() == 100 && firstPulse.size() == 1
                        && Math.abs(firstPulse.get(0).getX() - absoluteTable.getX()) < 0.001
                        && Math.abs(firstPulse.get(0).getY() - (absoluteTable.getY() + 13)) < 0.001
                        && Math.abs(firstPulse.get(0).getZ() - absoluteTable.getZ()) < 0.001,
                "Compression Table lost its exact tick-100 Dusker pulse"
        );
        // 399 more ticks reach progress 499, and by then four Duskers exist in total while slot 0
        // still holds all 25 ingots, so input is only consumed on the finishing tick.
        for (int tick = 0; tick < 399; tick++) {
            table.serverTick(helper.getLevel());
        }
        helper.assertTrue(
                table.progress() == 499 && compressionDuskers(helper).size() == 4
                        && automationSlots.getStackInSlot(0).getCount() == 25
                        && automationSlots.getStackInSlot(1).isEmpty(),
                "Compression Table did not preserve its four pre-finish Dusker pulses"
        );
        // The 500th tick removes all 25 ingots, puts one condensed item in slot 1, returns
        // progress to -1 and clears the preview.
        table.serverTick(helper.getLevel());
        helper.assertTrue(
                table.progress() == -1
                        && automationSlots.getStackInSlot(0).isEmpty()
                        && automationSlots.getStackInSlot(1)
                        .is(LegacyContent.item("astrallium_condensed"))
                        && table.preview().isEmpty(),
                "Compression Table failed its exact 500-tick recipe"
        );

        // updateSlot, unlike setStackInSlot on the handler, must leave progress untouched. Only
        // the following tick restarts the run and copies the input into the preview.
        table.setProgress(-1);
        table.updateSlot(0, new ItemStack(LegacyContent.item("crystonium_ingot"), 25));
        helper.assertTrue(
                table.progress() == -1,
                "Compression Table updateSlot incorrectly reset progress"
        );
        table.serverTick(helper.getLevel());
        helper.assertTrue(
                table.progress() == 0
                        && table.preview().is(LegacyContent.item("crystonium_ingot"))
                        && table.preview().getCount() == 25,
                "Compression Table did not populate its hidden preview when restarting from -1"
        );

        BlockPos persistencePosition = new BlockPos(15, 361, 10);
        helper.setBlock(persistencePosition, tableBlock);
        LegacyCompressionTableBlockEntity persistenceTable =
                (LegacyCompressionTableBlockEntity) helper.getBlockEntity(persistencePosition);
        helper.assertTrue(persistenceTable != null, "Missing persistence-test Compression Table");
        persistenceTable.updateSlot(0, new ItemStack(LegacyContent.item("etherium_ingot"), 25));
        persistenceTable.updateSlot(2, new ItemStack(LegacyContent.item("etherium_ingot"), 25));
        persistenceTable.setProgress(123);
        // Slots 0 and 2 were filled, so the legacy "Items" list of compound tags (type 10) must
        // have exactly two entries, next to "Progress".
        CompoundTag savedState = persistenceTable.saveWithFullMetadata(helper.getLevel().registryAccess());
        helper.assertTrue(
                savedState.getInt("Progress") == 123 && savedState.getList("Items", 10).size() == 2,
                "Compression Table did not preserve its legacy Items/Progress NBT"
        );

        // The entity is built through the registered type factory rather than placed. This checks
        // that a reload yields the table class and not the generic machine entity.
        LegacyMachineBlockEntity typeLoadedTable = (LegacyMachineBlockEntity) LegacyBlockEntities.type("compression_table")
                .create(helper.absolutePos(persistencePosition), helper.getBlockState(persistencePosition));
        helper.assertTrue(
                typeLoadedTable instanceof LegacyCompressionTableBlockEntity,
                "Compression Table type factory reloaded a generic entity"
        );
        LegacyCompressionTableBlockEntity reloadedTable =
                (LegacyCompressionTableBlockEntity) typeLoadedTable;
        // After loading, the preview must report 25 items as well as slot 0, so it is restored
        // along with the inventory.
        reloadedTable.load(savedState);
        helper.assertTrue(
                reloadedTable.progress() == 123
                        && reloadedTable.getItem(0).getCount() == 25
                        && reloadedTable.preview().getCount() == 25,
                "Compression Table lost inventory or progress on reload"
        );

        BlockPos invalidPosition = new BlockPos(20, 361, 10);
        helper.setBlock(invalidPosition, tableBlock);
        LegacyCompressionTableBlockEntity invalidTable =
                (LegacyCompressionTableBlockEntity) helper.getBlockEntity(invalidPosition);
        helper.assertTrue(invalidTable != null, "Missing invalid-input Compression Table");
        invalidTable.itemHandler().setStackInSlot(0, new ItemStack(Items.DIRT, 25));
        // A Dirt input has no recipe, yet a full cycle still runs and ends with slot 0 emptied and
        // nothing in slot 1.
        for (int tick = 0; tick < 500; tick++) {
            invalidTable.serverTick(helper.getLevel());
        }
        // Eight Duskers is four from the main table's cycle plus four from this table's cycle,
        // since the earlier ones are still alive.
        helper.assertTrue(
                invalidTable.progress() == -1
                        && invalidTable.getItem(0).isEmpty()
                        && invalidTable.getItem(1).isEmpty()
                        && compressionDuskers(helper).size() == 8,
                "Compression Table no longer destroys 25 invalid items after a full cycle"
        );

        BlockPos blockedPosition = new BlockPos(25, 361, 10);
        helper.setBlock(blockedPosition, tableBlock);
        LegacyCompressionTableBlockEntity blockedTable =
                (LegacyCompressionTableBlockEntity) helper.getBlockEntity(blockedPosition);
        helper.assertTrue(blockedTable != null, "Missing blocked-output Compression Table");
        ItemStackHandler blockedSlots = blockedTable.itemHandler();
        blockedSlots.setStackInSlot(0, new ItemStack(LegacyContent.item("polarium_ingot"), 25));
        blockedSlots.setStackInSlot(1, new ItemStack(Items.DIRT));
        // Dirt in slot 1 blocks the output, so the cycle ends at -1 with the 25 ingots and the
        // Dirt left untouched.
        for (int tick = 0; tick < 500; tick++) {
            blockedTable.serverTick(helper.getLevel());
        }
        helper.assertTrue(
                blockedTable.progress() == -1
                        && blockedSlots.getStackInSlot(0).getCount() == 25
                        && blockedSlots.getStackInSlot(1).is(Items.DIRT)
                        && blockedTable.preview().isEmpty(),
                "Compression Table consumed input against an incompatible output"
        );
        // One tick after a blocked finish, the table restarts at 0 and fills the preview from the
        // input.
        blockedTable.serverTick(helper.getLevel());
        helper.assertTrue(
                blockedTable.progress() == 0
                        && blockedTable.preview().is(LegacyContent.item("polarium_ingot")),
                "Blocked Compression Table did not restart with a preview"
        );

        for (int tick = 0; tick < 17; tick++) {
            blockedTable.serverTick(helper.getLevel());
        }
        // Changing only the count of the same item must keep progress at 17.
        blockedSlots.setStackInSlot(0, new ItemStack(LegacyContent.item("polarium_ingot"), 30));
        helper.assertTrue(
                blockedTable.progress() == 17,
                "Count-only Compression Table input change reset progress"
        );
        // A different item resets progress to 0 at insertion time, before any tick runs.
        blockedSlots.setStackInSlot(0, new ItemStack(LegacyContent.item("etherium_ingot"), 25));
        helper.assertTrue(
                blockedTable.progress() == 0,
                "Different Compression Table input did not reset progress"
        );
        blockedSlots.setStackInSlot(0, new ItemStack(LegacyContent.item("etherium_ingot"), 24));
        // With 24 items, one below the 25 needed, the next tick cancels the run to -1.
        blockedTable.serverTick(helper.getLevel());
        helper.assertTrue(
                blockedTable.progress() == -1,
                "Compression Table did not cancel below 25 input"
        );

        BlockPos overflowPosition = new BlockPos(30, 361, 10);
        helper.setBlock(overflowPosition, tableBlock);
        LegacyCompressionTableBlockEntity overflowTable =
                (LegacyCompressionTableBlockEntity) helper.getBlockEntity(overflowPosition);
        helper.assertTrue(overflowTable != null, "Missing overflow-test Compression Table");
        overflowTable.itemHandler().setStackInSlot(
                0, new ItemStack(LegacyContent.item("biosynthium_ingot"), 25)
        );
        overflowTable.itemHandler().setStackInSlot(
                1, new ItemStack(LegacyContent.item("biosynthium_condensed"), 64)
        );
        for (int tick = 0; tick < 500; tick++) {
            overflowTable.serverTick(helper.getLevel());
        }
        // 64 condensed items plus one more must give 65, so the output slot has no stack-size
        // limit here.
        helper.assertTrue(
                overflowTable.getItem(1).getCount() == 65,
                "Compression Table started enforcing an output stack cap"
        );

        // The main table is emptied and set to -1 so the menu checks start from a known empty
        // state.
        automationSlots.setStackInSlot(0, ItemStack.EMPTY);
        automationSlots.setStackInSlot(1, ItemStack.EMPTY);
        automationSlots.setStackInSlot(2, ItemStack.EMPTY);
        table.setProgress(-1);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Vec3 playerPosition = Vec3.atBottomCenterOf(helper.absolutePos(position));
        // Two blocks east of the table keeps the player in range for stillValid.
        player.moveTo(playerPosition.x + 2.0D, playerPosition.y, playerPosition.z, 0.0F, 0.0F);
        helper.assertTrue(helper.getLevel().addFreshEntity(player), "Unable to add Compression Table menu player");
        LegacyCompressionTableMenu menu = new LegacyCompressionTableMenu(
                0, player.getInventory(), table, table.dataAccess()
        );

        player.getInventory().setItem(9, new ItemStack(LegacyContent.item("astrallium_ingot"), 25));
        // Index 2 must return a non-empty stack while the ingots leave player slot 9 without
        // arriving in table slot 0. This routing is kept as it stands.
        ItemStack reflectedResult = menu.quickMoveStack(player, 2);
        helper.assertTrue(
                !reflectedResult.isEmpty()
                        && automationSlots.getStackInSlot(0).isEmpty()
                        && player.getInventory().getItem(9).isEmpty(),
                "Compression Table no longer preserves the index-2 shift-click bug"
        );

        player.getInventory().setItem(10, new ItemStack(LegacyContent.item("crystonium_ingot"), 25));
        ItemStack normalResult = menu.quickMoveStack(player, 3);
        automationSlots.setStackInSlot(1, new ItemStack(LegacyContent.item("crystonium_condensed")));
        // Shift-clicking the output slot returns empty and leaves the condensed item in place.
        ItemStack brokenOutputResult = menu.quickMoveStack(player, 1);
        helper.assertTrue(
                id("compression_table").equals(BuiltInRegistries.MENU.getKey(LegacyMenus.compressionTable()))
                        && menu.slots.size() == 38
                        && menu.stillValid(player)
                        && menu.getSlot(0).mayPlace(new ItemStack(LegacyContent.item("astrallium_ingot")))
                        && !menu.getSlot(0).mayPlace(new ItemStack(Items.DIRT))
                        && !menu.getSlot(1).mayPlace(new ItemStack(LegacyContent.item("astrallium_condensed")))
                        && !normalResult.isEmpty()
                        && automationSlots.getStackInSlot(0).is(LegacyContent.item("crystonium_ingot"))
                        && brokenOutputResult.isEmpty()
                        && automationSlots.getStackInSlot(1).is(LegacyContent.item("crystonium_condensed")),
                "Compression Table menu registration, slots, or recovered shift-click routing diverged"
        );
        ItemStack moveInputResult = menu.quickMoveStack(player, 0);
        helper.assertTrue(
                !moveInputResult.isEmpty()
                        && automationSlots.getStackInSlot(0).isEmpty(),
                "Compression Table input no longer shift-clicks to player"
        );
        // Seven Dirt are left in slot 0 so the removal check has inventory that could drop.
        automationSlots.setStackInSlot(0, new ItemStack(Items.DIRT, 7));

        BlockPos[] tablePositions = {
                position, persistencePosition, invalidPosition, blockedPosition, overflowPosition
        };
        // Duskers are discarded rather than killed, so they leave no drops to confuse the item
        // check.
        compressionDuskers(helper).forEach(Entity::discard);
        for (BlockPos testPosition : tablePositions) {
            helper.setBlock(testPosition, Blocks.AIR);
        }
        // The box is centred on x=20.5 and widened by 16, covering 4.5 to 36.5, which spans all
        // five tables from x=10 to x=30.
        AABB dropArea = new AABB(Vec3.atCenterOf(helper.absolutePos(new BlockPos(20, 361, 10))),
                Vec3.atCenterOf(helper.absolutePos(new BlockPos(20, 361, 10)))).inflate(16.0D, 4.0D, 8.0D);
        // Discarding the player keeps its inventory from turning into item entities inside the
        // box.
        player.discard();
        // Waiting one tick gives any drops caused by removing the blocks time to spawn before the
        // check.
        helper.runAfterDelay(1L, () -> {
            helper.assertTrue(
                    helper.getLevel().getEntitiesOfClass(ItemEntity.class, dropArea).isEmpty(),
                    "Compression Table unexpectedly began dropping its legacy inventory on removal"
            );
            helper.succeed();
        });
    }

}
