package xol.lostinfinity.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import xol.lostinfinity.content.LegacyBlockEntities;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMenus;
import xol.lostinfinity.content.LegacyNicroniumInfuserBlockEntity;
import xol.lostinfinity.content.LegacyWorldContent;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {
    /**
     * The test drives thousands of machine ticks by direct calls within one game tick, so the
     * 100-tick timeout only has to cover the one-tick wait for drops at the end.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredNicroniumInfuserBehaves(GameTestHelper helper) {
        // Clear the area first so that leftover blocks or item entities do not distort the later
        // drop count.
        clearNicroniumInfuserTestArea(helper);
        var infuserBlock = LegacyContent.block("nicronium_infuser");
        var infuserPos = new net.minecraft.core.BlockPos(10, 301, 10);
        helper.setBlock(infuserPos, infuserBlock);
        var infuser = (LegacyNicroniumInfuserBlockEntity) helper.getBlockEntity(infuserPos);
        helper.assertTrue(infuser != null
            && infuserBlock instanceof xol.lostinfinity.content.LegacyNicroniumInfuserBlock
            && infuser.inventorySize() == 3
            && helper.getBlockState(infuserPos).hasProperty(xol.lostinfinity.content.LegacyNicroniumInfuserBlock.BURNING)
            && !helper.getBlockState(infuserPos).getValue(xol.lostinfinity.content.LegacyNicroniumInfuserBlock.BURNING),
            "Nicronium Infuser remained a generic storage block");

        var infuserOwner = helper.makeMockPlayer(GameType.SURVIVAL);
        var infuserViewer = helper.makeMockPlayer(GameType.SURVIVAL);
        var infuserWorldPos = helper.absolutePos(infuserPos);
        var infuserFloor = Vec3.atBottomCenterOf(infuserWorldPos);
        infuserOwner.moveTo(infuserFloor.x + 2.0, infuserFloor.y, infuserFloor.z, 0.0F, 0.0F);
        // The viewer stands 4 blocks away and must still get the aura, while the owner at 2 blocks
        // must not.
        infuserViewer.moveTo(infuserFloor.x + 4.0, infuserFloor.y, infuserFloor.z, 0.0F, 0.0F);
        helper.assertTrue(helper.getLevel().addFreshEntity(infuserOwner)
            && helper.getLevel().addFreshEntity(infuserViewer),
            "Unable to add Nicronium Infuser test players");
        // helper.setBlock does not run placement logic, so the placer is recorded by calling
        // setPlacedBy directly.
        infuserBlock.setPlacedBy(helper.getLevel(), infuserWorldPos, helper.getBlockState(infuserPos), infuserOwner, new ItemStack(infuserBlock));
        helper.assertTrue(infuserOwner.getUUID().equals(infuser.placerId()),
            "Nicronium Infuser did not record its placer");
        var tooltip = new java.util.ArrayList<net.minecraft.network.chat.Component>();
        infuserBlock.appendHoverText(new ItemStack(infuserBlock), net.minecraft.world.item.Item.TooltipContext.of(helper.getLevel()), tooltip,
            net.minecraft.world.item.TooltipFlag.Default.NORMAL);
        helper.assertTrue(tooltip.stream().map(net.minecraft.network.chat.Component::getString)
            .anyMatch(line -> line.equals("Infuses Nicronium with energy from Polarcronite.")),
            "Nicronium Infuser lost its recovered tooltip");

        var infuserItems = infuser.itemHandler();
        infuserItems.setStackInSlot(0, new ItemStack(LegacyContent.item("nicronium")));
        infuserItems.setStackInSlot(1, new ItemStack(LegacyContent.item("powerful_polarcronite")));
        tickNicroniumInfuser(helper, infuserPos, infuser);
        // With a single fuel item, the first tick consumes it and lights the infuser at 1000 but
        // does not advance the cook timer.
        helper.assertTrue(infuser.burnTime() == 1000 && infuser.currentBurnTime() == 1000
            && infuser.cookTime() == 0
            && infuserItems.getStackInSlot(1).isEmpty()
            && helper.getBlockState(infuserPos).getValue(xol.lostinfinity.content.LegacyNicroniumInfuserBlock.BURNING),
            "Nicronium Infuser lost the one-fuel reserve quirk");
        infuserItems.setStackInSlot(1, new ItemStack(LegacyContent.item("powerful_polarcronite"), 2));
        tickNicroniumInfuser(helper, infuserPos, infuser);
        // With reserve fuel present, the next tick starts cooking and applies the aura to every
        // player except the placer.
        helper.assertTrue(infuser.cookTime() == 1
            && infuserViewer.hasEffect(LegacyWorldContent.effectHolder("intangible"))
            && !infuserOwner.hasEffect(LegacyWorldContent.effectHolder("intangible")),
            "Nicronium Infuser did not resume with reserve fuel or apply its non-owner aura");

        // This loop runs 1498 ticks, taking cookTime from 1 to 1499, so the recipe must not have
        // finished yet.
        for (int tick = 1; tick < 1499; tick++) {
            tickNicroniumInfuser(helper, infuserPos, infuser);
        }
        helper.assertTrue(infuser.cookTime() == 1499 && infuserItems.getStackInSlot(2).isEmpty(),
            "Nicronium Infuser completed before recovered tick 1500");
        tickNicroniumInfuser(helper, infuserPos, infuser);
        // The 1500th tick finishes the recipe. Two fuels of 1000 cover the 1500 cook ticks and
        // leave 500 burn time, with one of the two refilled fuels still in the slot.
        helper.assertTrue(infuser.cookTime() == 0 && infuser.burnTime() == 500
            && infuserItems.getStackInSlot(0).isEmpty()
            && infuserItems.getStackInSlot(1).getCount() == 1
            && infuserItems.getStackInSlot(2).is(LegacyContent.item("infused_nicronium")),
            "Nicronium Infuser failed its exact 1500-tick recipe");
        // The input slot is now empty, so the remaining fuel must not relight. The 500 ticks only
        // drain the burn timer to 0.
        for (int tick = 0; tick < 500; tick++) {
            tickNicroniumInfuser(helper, infuserPos, infuser);
        }
        helper.assertTrue(infuser.burnTime() == 0
            && !helper.getBlockState(infuserPos).getValue(xol.lostinfinity.content.LegacyNicroniumInfuserBlock.BURNING),
            "Nicronium Infuser active model did not turn off at zero burn time");

        var nbtPos = new net.minecraft.core.BlockPos(20, 301, 10);
        helper.setBlock(nbtPos, infuserBlock);
        var nbtInfuser = (LegacyNicroniumInfuserBlockEntity) helper.getBlockEntity(nbtPos);
        helper.assertTrue(nbtInfuser != null, "Missing persistence-test Nicronium Infuser");
        nbtInfuser.setPlacer(infuserOwner);
        nbtInfuser.itemHandler().setStackInSlot(0, new ItemStack(LegacyContent.item("nicronium")));
        nbtInfuser.itemHandler().setStackInSlot(1, new ItemStack(LegacyContent.item("powerful_polarcronite"), 3));
        // With spare fuel, the first tick both lights and cooks, so 1499 ticks reach cookTime
        // 1499, one tick short of completion. Of the 3 fuels, 2 are used.
        for (int tick = 0; tick < 1499; tick++) {
            tickNicroniumInfuser(helper, nbtPos, nbtInfuser);
        }
        var nbtData = nbtInfuser.saveWithFullMetadata(helper.getLevel().registryAccess());
        // The placer must be saved as two long halves (1.12 layout), not as the modern int-array
        // UUID tag.
        helper.assertTrue(nbtData.contains("PlacerMost", Tag.TAG_LONG)
            && nbtData.contains("PlacerLeast", Tag.TAG_LONG)
            && !nbtData.hasUUID("Placer")
            && nbtData.getInt("CookTime") == 1499,
            "Nicronium Infuser did not preserve 1.12 timer/UUID NBT");
        // Build the entity through the registered type so the check covers the factory returning
        // the specialised class.
        var reloadedInfuser = LegacyBlockEntities.type("nicronium_infuser")
            .create(helper.absolutePos(nbtPos), helper.getBlockState(nbtPos));
        helper.assertTrue(reloadedInfuser instanceof LegacyNicroniumInfuserBlockEntity,
            "Nicronium Infuser type factory reloaded a generic entity");
        var tickingInfuser = (LegacyNicroniumInfuserBlockEntity) reloadedInfuser;
        tickingInfuser.load(nbtData);
        helper.assertTrue(tickingInfuser.cookTime() == 1499 && tickingInfuser.totalCookTime() == 1500
            && tickingInfuser.currentBurnTime() == 1000
            && infuserOwner.getUUID().equals(tickingInfuser.placerId())
            && tickingInfuser.getItem(1).getCount() == 1,
            "Nicronium Infuser lost items, timers, or placer on reload");
        // A single tick after reload must complete the recipe, which shows cookTime survived the
        // save exactly.
        tickingInfuser.serverTick(helper.getLevel(), helper.getBlockState(nbtPos));
        helper.assertTrue(tickingInfuser.getItem(2).is(LegacyContent.item("infused_nicronium"))
            && tickingInfuser.getItem(0).isEmpty(),
            "Reloaded Nicronium Infuser did not finish at tick 1500");

        var blockedPos = new net.minecraft.core.BlockPos(26, 301, 10);
        helper.setBlock(blockedPos, infuserBlock);
        var blockedInfuser = (LegacyNicroniumInfuserBlockEntity) helper.getBlockEntity(blockedPos);
        helper.assertTrue(blockedInfuser != null, "Missing blocked-output Nicronium Infuser");
        var blockedItems = blockedInfuser.itemHandler();
        // An invalid input must leave the fuel unburnt.
        blockedItems.setStackInSlot(0, new ItemStack(Items.DIRT));
        blockedItems.setStackInSlot(1, new ItemStack(LegacyContent.item("powerful_polarcronite")));
        tickNicroniumInfuser(helper, blockedPos, blockedInfuser);
        helper.assertTrue(blockedInfuser.burnTime() == 0
            && blockedItems.getStackInSlot(1).getCount() == 1,
            "Nicronium Infuser consumed fuel for an invalid input");
        blockedItems.setStackInSlot(0, new ItemStack(LegacyContent.item("nicronium")));
        // A valid input with a non-fuel item must not ignite.
        blockedItems.setStackInSlot(1, new ItemStack(Items.DIRT));
        tickNicroniumInfuser(helper, blockedPos, blockedInfuser);
        helper.assertTrue(blockedInfuser.burnTime() == 0
            && blockedItems.getStackInSlot(1).is(Items.DIRT),
            "Nicronium Infuser accepted invalid ignition fuel");
        blockedItems.setStackInSlot(1, new ItemStack(LegacyContent.item("powerful_polarcronite")));
        // A full output stack (64) must block ignition, and the output slot must refuse insertion.
        blockedItems.setStackInSlot(2, new ItemStack(LegacyContent.item("infused_nicronium"), 64));
        tickNicroniumInfuser(helper, blockedPos, blockedInfuser);
        helper.assertTrue(blockedInfuser.burnTime() == 0
            && blockedItems.getStackInSlot(0).is(LegacyContent.item("nicronium"))
            && blockedItems.getStackInSlot(1).getCount() == 1
            && !blockedItems.isItemValid(2, new ItemStack(LegacyContent.item("infused_nicronium"))),
            "Nicronium Infuser ignored a blocked output or exposed output insertion");

        // The first infuser is reused for the menu and drop checks, so empty it first.
        infuserItems.setStackInSlot(0, ItemStack.EMPTY);
        infuserItems.setStackInSlot(1, ItemStack.EMPTY);
        infuserItems.setStackInSlot(2, ItemStack.EMPTY);
        infuserOwner.getInventory().setItem(9, new ItemStack(LegacyContent.item("nicronium")));
        infuserOwner.getInventory().setItem(10, new ItemStack(LegacyContent.item("powerful_polarcronite")));
        var infuserMenu = new xol.lostinfinity.content.LegacyNicroniumInfuserMenu(
            0, infuserOwner.getInventory(), infuser, infuser.dataAccess());
        // Menu index 3 is player inventory slot 9 and index 4 is slot 10. The layout is 3 machine
        // slots, then 27 main-inventory slots, then 9 hotbar slots, which gives 3 + 27 + 9 = 39.
        var shiftedInput = infuserMenu.quickMoveStack(infuserOwner, 3);
        var shiftedFuel = infuserMenu.quickMoveStack(infuserOwner, 4);
        helper.assertTrue(id("nicronium_infuser").equals(
            net.minecraft.core.registries.BuiltInRegistries.MENU.getKey(LegacyMenus.nicroniumInfuser()))
            && infuserMenu.slots.size() == 39
            && !shiftedInput.isEmpty() && !shiftedFuel.isEmpty()
            && infuserItems.getStackInSlot(0).is(LegacyContent.item("nicronium"))
            && infuserItems.getStackInSlot(1).is(LegacyContent.item("powerful_polarcronite"))
            && infuserMenu.getSlot(1).mayPlace(new ItemStack(LegacyContent.item("powerful_polarcronite")))
            && !infuserMenu.getSlot(1).mayPlace(new ItemStack(Items.DIRT))
            && !infuserMenu.getSlot(2).mayPlace(new ItemStack(LegacyContent.item("infused_nicronium"))),
            "Nicronium Infuser menu registration, slots, or shift-click routing diverged");

        var dropBox = new net.minecraft.world.phys.AABB(helper.absolutePos(infuserPos)).inflate(2.0);
        // Count matching items already present so that only the drops from removal are measured.
        int beforeDropCount = helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, dropBox).stream()
            .filter(entity -> entity.getItem().is(LegacyContent.item("nicronium"))
                || entity.getItem().is(LegacyContent.item("powerful_polarcronite")))
            .mapToInt(entity -> entity.getItem().getCount()).sum();
        helper.assertTrue(infuserItems.getStackInSlot(0).getCount() == 1
            && infuserItems.getStackInSlot(1).getCount() == 1,
            "Nicronium Infuser removal fixture did not contain exactly one input and one fuel");
        // Removal empties the handler at once, but the dropped entities are only checked one tick
        // later.
        helper.setBlock(infuserPos, Blocks.AIR);
        helper.assertTrue(infuserItems.getStackInSlot(0).isEmpty()
            && infuserItems.getStackInSlot(1).isEmpty(),
            "Nicronium Infuser did not empty its inventory on removal");
        helper.runAfterDelay(1, () -> {
            int afterDropCount = helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, dropBox).stream()
                .filter(entity -> entity.getItem().is(LegacyContent.item("nicronium"))
                    || entity.getItem().is(LegacyContent.item("powerful_polarcronite")))
                .mapToInt(entity -> entity.getItem().getCount()).sum();
            // Exactly one nicronium and one polarcronite must drop.
            helper.assertTrue(afterDropCount - beforeDropCount == 2,
                "Nicronium Infuser did not drop its input and fuel "
                    + "(before=" + beforeDropCount + ", after=" + afterDropCount + ")");
            // Discard the mock players so they do not outlive the test.
            infuserOwner.discard();
            infuserViewer.discard();
            helper.succeed();
        });
    }
}
