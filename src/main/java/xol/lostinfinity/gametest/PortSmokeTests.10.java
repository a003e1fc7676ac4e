package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import xol.lostinfinity.content.LegacyBlockEntities;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMenus;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacySapEvaporatorBlock;
import xol.lostinfinity.content.LegacySapEvaporatorBlockEntity;
import xol.lostinfinity.content.LegacySapEvaporatorMenu;
import xol.lostinfinity.content.LegacyWorldContent;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredSapEvaporatorBehaves(GameTestHelper helper) {
        clearSapEvaporatorTestArea(helper);
        var block = LegacyContent.block("sap_evaporator");
        var position = new BlockPos(10, 341, 10);
        helper.setBlock(position, block);
        var evaporator = (LegacySapEvaporatorBlockEntity) helper.getBlockEntity(position);
        helper.assertTrue(evaporator != null
                        && block instanceof LegacySapEvaporatorBlock
                        && evaporator.inventorySize() == 3
                        && helper.getBlockState(position).hasProperty(LegacySapEvaporatorBlock.BURNING)
                        && !helper.getBlockState(position).getValue(LegacySapEvaporatorBlock.BURNING),
                "Sap Evaporator remained a generic storage block");
        var tooltip = new ArrayList<Component>();
        block.appendHoverText(new ItemStack(block), Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.Default.NORMAL);
        helper.assertTrue(tooltip.stream().map(Component::getString).anyMatch("Boils sap down into syrup."::equals),
                "Sap Evaporator lost its recovered tooltip");

        // EntityType.create may return null.
        var grubber = Objects.requireNonNull((LegacyMob) LegacyWorldContent.mobType("grubber").create(helper.getLevel()));
        // With no AI the Grubber stays 4 blocks away, inside range of the evaporator's wake pulse.
        // It must start asleep and unable to take the damage it gets once awake.
        grubber.setNoAi(true);
        var local = Vec3.atBottomCenterOf(helper.absolutePos(position));
        grubber.moveTo(local.x + 4, local.y, local.z, 0, 0);
        helper.assertTrue(helper.getLevel().addFreshEntity(grubber)
                        && !grubber.isGrubberAwake()
                        && !grubber.canReceiveRecoveredMaxHealthDamage(grubber),
                "Unable to add a sleeping Sap Evaporator test Grubber");

        var stacks = evaporator.itemHandler();
        stacks.setStackInSlot(0, new ItemStack(LegacyContent.item("jar_of_sap")));
        stacks.setStackInSlot(1, new ItemStack(LegacyContent.item("pyre_log")));
        // One tick with valid input and one log lights the log: burn time is set to 500, the fuel
        // slot empties, and cooking does not advance on this tick.
        tickSapEvaporator(helper, position, evaporator);
        helper.assertTrue(evaporator.burnTime() == 500
                        && evaporator.currentBurnTime() == 500
                        && evaporator.cookTime() == 0
                        && stacks.getStackInSlot(1).isEmpty()
                        && helper.getBlockState(position).getValue(LegacySapEvaporatorBlock.BURNING),
                "Sap Evaporator lost the one-fuel reserve quirk");
        stacks.setStackInSlot(1, new ItemStack(LegacyContent.item("pyre_log"), 2));

        // Each tick now burns 1 and cooks 1, so after 4 ticks burn time is 500 - 4 = 496 and cook
        // time is 4. The Grubber must already be awake at this point.
        for (int i = 0; i < 4; i++) tickSapEvaporator(helper, position, evaporator);
        helper.assertTrue(evaporator.burnTime() == 496
                        && evaporator.cookTime() == 4
                        && grubber.isGrubberAwake()
                        && grubber.canReceiveRecoveredMaxHealthDamage(grubber),
                "Sap Evaporator did not resume or wake nearby Grubbers on its recovered four-tick pulse");

        for (int i = 4; i < 99; i++) tickSapEvaporator(helper, position, evaporator);
        helper.assertTrue(evaporator.cookTime() == 99 && stacks.getStackInSlot(2).isEmpty(),
                "Sap Evaporator completed before recovered tick 100");
        // The 100th cooking tick finishes the recipe: 500 - 100 = 400 burn remains. The two spare
        // logs stay untouched because the burn is still running.
        tickSapEvaporator(helper, position, evaporator);
        helper.assertTrue(evaporator.cookTime() == 0
                        && evaporator.burnTime() == 400
                        && stacks.getStackInSlot(0).isEmpty()
                        && stacks.getStackInSlot(1).getCount() == 2
                        && stacks.getStackInSlot(2).is(LegacyContent.item("jar_of_syrup")),
                "Sap Evaporator failed its exact 100-tick recipe");
        // With the input slot empty, the remaining 400 ticks drain the burn to 0 and the logs are
        // not lit, so BURNING must switch off.
        for (int i = 0; i < 400; i++) tickSapEvaporator(helper, position, evaporator);
        helper.assertTrue(evaporator.burnTime() == 0
                        && !helper.getBlockState(position).getValue(LegacySapEvaporatorBlock.BURNING),
                "Sap Evaporator active model did not turn off at zero burn time");

        var persistence = new BlockPos(20, 341, 10);
        helper.setBlock(persistence, block);
        var persisted = (LegacySapEvaporatorBlockEntity) helper.getBlockEntity(persistence);
        helper.assertTrue(persisted != null, "Missing persistence-test Sap Evaporator");
        persisted.itemHandler().setStackInSlot(0, new ItemStack(LegacyContent.item("jar_of_sap")));
        persisted.itemHandler().setStackInSlot(1, new ItemStack(LegacyContent.item("pyre_log"), 2));
        for (int i = 0; i < 99; i++) tickSapEvaporator(helper, persistence, persisted);
        var detectedPersistence = persisted.saveWithFullMetadata(helper.getLevel().registryAccess());
        // NBT tag type 9 is a list, so "Items" must be saved as a list tag. Counting the ignition,
        // 99 ticks leave BurnTime at 402 and CookTime one short of TotalCookTime.
        helper.assertTrue(detectedPersistence.getInt("BurnTime") == 402
                        && detectedPersistence.getInt("CookTime") == 99
                        && detectedPersistence.getInt("TotalCookTime") == 100
                        && detectedPersistence.contains("Items", 9),
                "Sap Evaporator did not preserve its 1.12 timers/items NBT");

        // Rebuilding through the registered type factory and loading the saved tag acts like a
        // chunk reload. A fuel count of 1 shows that one of the two logs was consumed.
        var restored = LegacyBlockEntities.type("sap_evaporator").create(helper.absolutePos(persistence), helper.getBlockState(persistence));
        helper.assertTrue(restored instanceof LegacySapEvaporatorBlockEntity,
                "Sap Evaporator type factory reloaded a generic entity");
        var reloadedEvaporator = (LegacySapEvaporatorBlockEntity) restored;
        reloadedEvaporator.load(detectedPersistence);
        helper.assertTrue(reloadedEvaporator.burnTime() == 402
                        && reloadedEvaporator.cookTime() == 99
                        && reloadedEvaporator.totalCookTime() == 100
                        && reloadedEvaporator.currentBurnTime() == 500
                        && reloadedEvaporator.getItem(1).getCount() == 1,
                "Sap Evaporator lost items or timers on reload");
        // One tick after reload must complete the cook from CookTime 99.
        reloadedEvaporator.serverTick(helper.getLevel(), helper.getBlockState(persistence));
        helper.assertTrue(reloadedEvaporator.getItem(2).is(LegacyContent.item("jar_of_syrup"))
                        && reloadedEvaporator.getItem(0).isEmpty(),
                "Reloaded Sap Evaporator did not finish at tick 100");

        var blocked = new BlockPos(26, 341, 10);
        helper.setBlock(blocked, block);
        var blockedEvaporator = (LegacySapEvaporatorBlockEntity) helper.getBlockEntity(blocked);
        helper.assertTrue(blockedEvaporator != null, "Missing blocked-output Sap Evaporator");
        var blockedStacks = blockedEvaporator.itemHandler();
        // Every case below must leave burn time at 0 and must not spend the log. The cases are
        // invalid input, invalid fuel, and a full output stack of 64.
        blockedStacks.setStackInSlot(0, new ItemStack(Items.DIRT));
        blockedStacks.setStackInSlot(1, new ItemStack(LegacyContent.item("pyre_log")));
        tickSapEvaporator(helper, blocked, blockedEvaporator);
        helper.assertTrue(blockedEvaporator.burnTime() == 0
                        && blockedStacks.getStackInSlot(1).getCount() == 1,
                "Sap Evaporator consumed fuel for invalid input");
        blockedStacks.setStackInSlot(0, new ItemStack(LegacyContent.item("jar_of_sap")));
        blockedStacks.setStackInSlot(1, new ItemStack(Items.DIRT));
        tickSapEvaporator(helper, blocked, blockedEvaporator);
        helper.assertTrue(blockedEvaporator.burnTime() == 0
                        && blockedStacks.getStackInSlot(1).is(Items.DIRT),
                "Sap Evaporator accepted invalid ignition fuel");
        blockedStacks.setStackInSlot(1, new ItemStack(LegacyContent.item("pyre_log")));
        blockedStacks.setStackInSlot(2, new ItemStack(LegacyContent.item("jar_of_syrup"), 64));
        tickSapEvaporator(helper, blocked, blockedEvaporator);
        // The raw item handler accepts dirt in slots 0 and 1 and only refuses inserts into output
        // slot 2. The menu's slot rules at line 164 are stricter than this.
        helper.assertTrue(blockedEvaporator.burnTime() == 0
                        && blockedStacks.getStackInSlot(0).is(LegacyContent.item("jar_of_sap"))
                        && blockedStacks.getStackInSlot(1).getCount() == 1
                        && blockedStacks.isItemValid(0, new ItemStack(Items.DIRT))
                        && blockedStacks.isItemValid(1, new ItemStack(Items.DIRT))
                        && !blockedStacks.isItemValid(2, new ItemStack(LegacyContent.item("jar_of_syrup"))),
                "Sap Evaporator output blocking or raw automation rules diverged");
        // Emptying the first evaporator means the shift-clicks land in empty slots. It also means
        // the drop count after removal only sees what the menu moved.
        stacks.setStackInSlot(0, ItemStack.EMPTY);
        stacks.setStackInSlot(1, ItemStack.EMPTY);
        stacks.setStackInSlot(2, ItemStack.EMPTY);

        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(local.x + 2, local.y, local.z, 0, 0);
        helper.assertTrue(helper.getLevel().addFreshEntity(player), "Unable to add Sap Evaporator menu player");
        player.getInventory().setItem(9, new ItemStack(LegacyContent.item("jar_of_sap")));
        player.getInventory().setItem(10, new ItemStack(LegacyContent.item("pyre_log")));
        var sapEvaporatorMenu = new LegacySapEvaporatorMenu(0, player.getInventory(), evaporator, evaporator.dataAccess());
        // The assertions expect menu indices 3 and 4 to be player inventory slots 9 and 10. There
        // are 3 machine slots plus 36 player slots, which gives 39.
        var movedInput = sapEvaporatorMenu.quickMoveStack(player, 3);
        var movedFuel = sapEvaporatorMenu.quickMoveStack(player, 4);
        helper.assertTrue(id("sap_evaporator").equals(BuiltInRegistries.MENU.getKey(LegacyMenus.sapEvaporator()))
                        && sapEvaporatorMenu.slots.size() == 39
                        && !movedInput.isEmpty()
                        && !movedFuel.isEmpty()
                        && stacks.getStackInSlot(0).is(LegacyContent.item("jar_of_sap"))
                        && stacks.getStackInSlot(1).is(LegacyContent.item("pyre_log"))
                        && sapEvaporatorMenu.getSlot(1).mayPlace(new ItemStack(LegacyContent.item("pyre_log")))
                        && !sapEvaporatorMenu.getSlot(1).mayPlace(new ItemStack(Items.DIRT))
                        && !sapEvaporatorMenu.getSlot(2).mayPlace(new ItemStack(LegacyContent.item("jar_of_syrup"))),
                "Sap Evaporator menu registration, slots, or shift-click routing diverged");

        helper.setBlock(position, Blocks.AIR);
        // The box reaches 2 blocks around the removed evaporator, enough to catch the dropped
        // stacks.
        var itemArea = new AABB(helper.absolutePos(position)).inflate(2);
        helper.assertTrue(stacks.getStackInSlot(0).isEmpty()
                        && stacks.getStackInSlot(1).isEmpty(),
                "Sap Evaporator did not empty its inventory on removal");
        // Dropped item entities are counted one tick later. The expected total is 2: the jar and
        // the log moved in by the menu.
        helper.runAfterDelay(1, () -> {
            int dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class, itemArea)
                    .stream()
                    .mapToInt(item -> item.getItem().getCount())
                    .sum();
            helper.assertTrue(dropped == 2,
                    "Sap Evaporator did not drop its input and fuel (dropped=" + dropped + ")");
            // Removes the mock player and Grubber so they do not stay in the level after the test.
            player.discard();
            grubber.discard();
            helper.succeed();
        });
    }

}
