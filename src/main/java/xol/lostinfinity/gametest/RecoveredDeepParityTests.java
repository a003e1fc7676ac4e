/*
 * Game tests that check the mod's recovered items, mobs and trader against fixed expected values.
 * Each static method stands alone: it builds a scene in the shared holodeckpiece structure, adds
 * mock players or mobs at positions made absolute through the helper, and looks items up by id
 * through LegacyContent. It then calls item or entity hooks directly (inventoryTick, hurtEnemy,
 * use, cycleMode, menu buttons) and asserts on the stack's custom tag from LegacyItemStackData, on
 * entity state, or on entities that appear nearby. A failed assertTrue throws, so later steps run
 * only when every earlier check held, and each test ends with succeed.
 */
package xol.lostinfinity.gametest;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyItemChargerMenu;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacySupplyTraderMenu;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.entity.LegacyMerchantEntity;
import xol.lostinfinity.entity.LegacySupplyTraderEntity;
import xol.lostinfinity.item.LegacyModeSelectable;
import xol.lostinfinity.item.LegacyRecoveredAbilityItem;
import xol.lostinfinity.item.LegacyWallClockCooldown;

/**
 * Registers the tests under the lostinfinity namespace; turning the class-name template prefix off
 * lets "contest/holodeckpiece" resolve exactly as written.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class RecoveredDeepParityTests {
    /**
     * Never instantiated; the framework only calls the static annotated methods.
     */
    private RecoveredDeepParityTests() {}

    /**
     * Every step runs in one call and ends in succeed, so the 100-tick timeout only matters if a
     * hook stalls without throwing.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void moltenExothermiteRestoresHeatBarAndCooling(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 3, 8))));
        // The mock player must be in the level before item hooks run, so inventory ticks and world
        // lookups see a live entity; addFreshEntity returns false if the level refuses it.
        helper.assertTrue(level.addFreshEntity(player), "Could not add test player");
        Item molten = LegacyContent.item("molten_exothermite");
        Item cooled = LegacyContent.item("exothermite");
        helper.assertTrue(molten != null && cooled != null, "Exothermite items missing");
        ItemStack stack = new ItemStack(molten);
        // Progress starts one short of 1000, so a single inventoryTick should land exactly on
        // 1000.
        LegacyItemStackData.getOrCreate(stack).putLong("progress", 999L);
        player.getInventory().setItem(0, stack);
        // Passing slot 0 matches setItem(0, ...), so any replacement the item makes lands in the
        // hotbar slot checked below.
        molten.inventoryTick(stack, level, player, 0, true);
        helper.assertTrue(LegacyItemStackData.getOrCreate(stack).getLong("progress") == 1000L,
                "Molten exothermite did not advance to its source duration");
        // 13 is the full width of the vanilla durability bar, so at progress 1000 the heat bar
        // should read full.
        helper.assertTrue(molten.isBarVisible(stack) && molten.getBarWidth(stack) == 13,
                "Molten exothermite durability bar does not show its heat state");
        // A tick past 1000 should swap the molten stack for the cooled item in slot 0.
        molten.inventoryTick(stack, level, player, 0, true);
        helper.assertTrue(player.getInventory().getItem(0).is(cooled),
                "Cooled exothermite did not replace the hotbar item");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void fluxLanternUsesSourceMarkAndMeleeTeleport(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player attacker = helper.makeMockPlayer(GameType.SURVIVAL);
        Player target = helper.makeMockPlayer(GameType.SURVIVAL);
        attacker.moveTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 3, 8))));
        target.moveTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(10, 3, 8))));
        helper.assertTrue(level.addFreshEntity(attacker), "Could not add attacker");
        helper.assertTrue(level.addFreshEntity(target), "Could not add target");
        Item lantern = LegacyContent.item("fluxlantern");
        helper.assertTrue(lantern != null, "Flux Lantern is missing");
        ItemStack stack = new ItemStack(lantern);
        // The mark is written straight into the stack's tag, with dimension id 0 and raw world
        // coordinates that do not pass through absolutePos.
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        tag.putInt("flux_dimension_id", 0);
        tag.putDouble("flux_pos_x", 14.5D);
        tag.putDouble("flux_pos_y", 4.0D);
        tag.putDouble("flux_pos_z", 14.5D);
        // The pattern match binds ability only when the item has that type; && then
        // short-circuits, so hurtEnemy is never called on another item type.
        helper.assertTrue(lantern instanceof LegacyRecoveredAbilityItem ability
                && ability.hurtEnemy(stack, target, attacker), "Flux Lantern did not handle a player melee hit");
        // Flooring the marked x 14.5, y 4.0 and z 14.5 gives block (14, 4, 14), so the target must
        // end up at the mark rather than near the attacker.
        helper.assertTrue(target.blockPosition().equals(new BlockPos(14, 4, 14)),
                "Flux Lantern melee hit ignored the source marked position");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void nadirUsesSourceModeAndPrismaticKill(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 3, 8))));
        helper.assertTrue(level.addFreshEntity(player), "Could not add Nadir player");
        Item nadir = LegacyContent.item("dev_nadir");
        helper.assertTrue(nadir != null, "Dev Nadir is missing");
        ItemStack stack = new ItemStack(nadir);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        ((LegacyModeSelectable) nadir).cycleMode(stack, player);
        helper.assertTrue(LegacyItemStackData.getOrCreate(stack).getInt("blade_mode") == 1,
                "Nadir did not write the source blade_mode key");
        // Resets blade_mode to 0 so use() runs the mode the later assertion calls instant.
        LegacyItemStackData.getOrCreate(stack).putInt("blade_mode", 0);
        Zombie target = EntityType.ZOMBIE.create(level);
        helper.assertTrue(target != null, "Could not create Nadir target");
        // The zombie stands six blocks down the z axis from the player.
        target.moveTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 3, 14))));
        level.addFreshEntity(target);
        // Aiming at the centre of the block one level up (y offset 4.5) hits the zombie, whose
        // feet sit at 3.5 and whose body is about 1.95 tall.
        player.lookAt(EntityAnchorArgument.Anchor.EYES,
                Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 4, 14))));
        // use() is called directly, with no click simulation; the only check is that the zombie is
        // dead afterwards.
        nadir.use(level, player, InteractionHand.MAIN_HAND);
        helper.assertTrue(!target.isAlive(),
                "Nadir instant mode did not perform the source direct kill");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void headCollectorWritesSourceHeadMetadata(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player attacker = helper.makeMockPlayer(GameType.SURVIVAL);
        Player target = helper.makeMockPlayer(GameType.SURVIVAL);
        attacker.moveTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 3, 8))));
        target.moveTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(9, 3, 8))));
        level.addFreshEntity(attacker);
        level.addFreshEntity(target);
        Item collector = LegacyContent.item("head_collector");
        helper.assertTrue(collector != null, "Head Collector is missing");
        ItemStack stack = new ItemStack(collector);
        // Gives the stack one unit of Charge before the hit.
        LegacyItemStackData.getOrCreate(stack).putInt("Charge", 1);
        collector.hurtEnemy(stack, target, attacker);
        // Searches within three blocks of the attacker, which covers the target one block away,
        // for any dropped player head.
        ItemEntity dropped = level.getEntitiesOfClass(ItemEntity.class,
                        attacker.getBoundingBox().inflate(3.0D),
                        entity -> entity.getItem().is(Items.PLAYER_HEAD))
                .stream().findFirst().orElse(null);
        helper.assertTrue(dropped != null, "Head Collector did not drop a player head");
        CompoundTag head = dropped == null ? new CompoundTag()
                : LegacyItemStackData.getOrCreate(dropped.getItem());
        // The head's tag must carry Owner equal to the target's name, Immunity 10, LastBlock 0 and
        // a SkullOwner entry.
        helper.assertTrue(target.getName().getString().equals(head.getString("Owner"))
                && head.getInt("Immunity") == 10
                && head.getLong("LastBlock") == 0L
                && head.contains("SkullOwner"),
                "Head Collector lost source Owner/Immunity/LastBlock metadata");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void headCollectorChargerUsesFourSourceInputs(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 3, 8))));
        level.addFreshEntity(player);
        Item collector = LegacyContent.item("head_collector");
        Item powerDrive = LegacyContent.item("power_drive");
        helper.assertTrue(collector != null && powerDrive != null,
                "Head Collector charger items are missing");
        ItemStack held = new ItemStack(collector);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Menu id 1 is bound to the main-hand stack, so charge is written into held, the same
        // ItemStack instance.
        LegacyItemChargerMenu menu = new LegacyItemChargerMenu(1, player.getInventory(),
                InteractionHand.MAIN_HAND);
        // Each of the four input slots gets two power drives, eight in all; the checks below
        // expect Charge 2 and every slot emptied.
        for (int index = 0; index < 4; index++) {
            menu.getSlot(index).set(new ItemStack(powerDrive, 2));
        }
        helper.assertTrue(LegacyItemStackData.getOrCreate(held).getInt("Charge") == 2,
                "Item Charger did not add the minimum four-slot input count");
        for (int index = 0; index < 4; index++) {
            helper.assertTrue(!menu.getSlot(index).hasItem(),
                    "Item Charger did not consume a complete input set");
        }
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void fluxocronAndTeslaWriteSourceKeys(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 3, 8))));
        level.addFreshEntity(player);
        Item fluxocron = LegacyContent.item("fluxocron");
        helper.assertTrue(fluxocron != null, "Fluxocron is missing");
        ItemStack fluxStack = new ItemStack(fluxocron);
        player.setItemInHand(InteractionHand.MAIN_HAND, fluxStack);
        // One use of the Fluxocron should write a stored x coordinate and a mode_style key into
        // its tag.
        fluxocron.use(level, player, InteractionHand.MAIN_HAND);
        helper.assertTrue(LegacyItemStackData.getOrCreate(fluxStack).contains("flux_pos_x")
                && LegacyItemStackData.getOrCreate(fluxStack).contains("mode_style"),
                "Fluxocron did not write source coordinate/mode keys");
        Item tesla = LegacyContent.item("tesla_towers");
        helper.assertTrue(tesla != null, "Tesla Towers is missing");
        ItemStack teslaStack = new ItemStack(tesla);
        player.setItemInHand(InteractionHand.MAIN_HAND, teslaStack);
        ((LegacyModeSelectable) tesla).cycleMode(teslaStack, player);
        helper.assertTrue(LegacyItemStackData.getOrCreate(teslaStack).contains("mode"),
                "Tesla Towers did not write the source mode key");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredProjectileLaunchesMatchSourceContracts(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos playerPos = helper.absolutePos(new BlockPos(8, 3, 8));
        // Shifting the block x and z right by 4 gives chunk coordinates (block x 37 is chunk 2);
        // forcing and loading that chunk keeps the area loaded while projectiles spawn in it.
        level.setChunkForced(playerPos.getX() >> 4, playerPos.getZ() >> 4, true);
        level.getChunkAt(playerPos);
        player.moveTo(Vec3.atCenterOf(playerPos));
        level.addFreshEntity(player);
        // Pairs each item id with the recovered id its launched projectile should report.
        record ProjectileCase(String itemId, String projectileId) {}
        ProjectileCase[] cases = {
                new ProjectileCase("ball_of_contained_gluons", "ballofgluons"),
                new ProjectileCase("ball_of_contained_quarks", "ballofquarks"),
                new ProjectileCase("crystalizedgel", "crystalgellball"),
                new ProjectileCase("spike_ball", "spikeball"),
                new ProjectileCase("ultragrowth_crystal_gel", "ultracrystalgel"),
                new ProjectileCase("unstable_balloon", "unstableballoon")
        };
        // Projectiles from earlier cases stay in the world, but the recovered-id filter keeps them
        // from satisfying a later case.
        for (ProjectileCase testCase : cases) {
            Item item = LegacyContent.item(testCase.itemId());
            helper.assertTrue(item instanceof LegacyRecoveredAbilityItem,
                    testCase.itemId() + " lost its recovered ability route");
            // A stack of two lets the count drop to 1, which shows exactly one was consumed while
            // the held stack stays non-empty.
            ItemStack stack = new ItemStack(item, 2);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            item.use(level, player, InteractionHand.MAIN_HAND);
            helper.assertTrue(stack.getCount() == 1,
                    testCase.itemId() + " did not consume its source stack");
            // Looks within four blocks of the player for a LegacyProjectile whose recovered id
            // matches this case.
            LegacyProjectile projectile = level.getEntitiesOfClass(LegacyProjectile.class,
                            player.getBoundingBox().inflate(4.0D),
                            shot -> testCase.projectileId().equals(shot.getRecoveredId()))
                    .stream().findFirst().orElse(null);
            helper.assertTrue(projectile != null,
                    testCase.itemId() + " did not create its source projectile");
            // Only the balloon gets extra checks: it must spawn above the player's head (feet y
            // plus hitbox height) with upward velocity over 0.5.
            if (projectile != null && "unstableballoon".equals(testCase.projectileId())) {
                helper.assertTrue(projectile.getY() > player.getY() + player.getBbHeight(),
                        "Unstable Balloon did not spawn above the player");
                helper.assertTrue(projectile.getDeltaMovement().y > 0.5D,
                        "Unstable Balloon did not launch upward");
            }
        }
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredChannelCooldownsMatchSourceValues(GameTestHelper helper) {
        // Parallel arrays: index i pairs an id with its cooldown in milliseconds, so laser_gun
        // 2000, plasma_materializer 100 and wormhole_rifle 500.
        String[] ids = {"laser_gun", "plasma_materializer", "wormhole_rifle"};
        long[] expected = {2000L, 100L, 500L};
        for (int index = 0; index < ids.length; index++) {
            Item item = LegacyContent.item(ids[index]);
            helper.assertTrue(item instanceof LegacyWallClockCooldown,
                    ids[index] + " is not exposing a wall-clock cooldown");
            // Repeats the type test only to bind the cooldown variable; it runs after the
            // assertion above has passed.
            if (item instanceof LegacyWallClockCooldown cooldown) {
                // Each call uses a fresh stack with no stored data.
                helper.assertTrue(cooldown.recoveredCooldownMillis(new ItemStack(item)) == expected[index],
                        ids[index] + " cooldown differs from the decompiled source");
            }
        }
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void deviantSubclassLivesAreNotFlattened(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Both mobs are created but never added to the level; only their life counts are read.
        LegacyMob amalgam = LegacyWorldContent.mobType("deviantamalgam").create(level);
        LegacyMob trader = LegacyWorldContent.mobType("deviantdimtrader").create(level);
        // Expects 8 lives for the amalgam and 15 for the dimensional trader.
        helper.assertTrue(amalgam != null && amalgam.getRecoveredNumberOfLives() == 8,
                "Deviant Amalgam lost its source eight-life metadata");
        helper.assertTrue(trader != null && trader.getRecoveredNumberOfLives() == 15,
                "Dimensional Trader lost its source fifteen-life metadata");
        helper.assertTrue(trader != null, "Dimensional Trader type is missing");
        if (trader != null) {
            // Setting mutation 1 should drop the trader's life count from 15 to 10.
            trader.setRecoveredMutation(1);
            helper.assertTrue(trader.getRecoveredNumberOfLives() == 10,
                    "Mutated Dimensional Trader did not switch to ten lives");
        }
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void supplyTraderRestoresShipmentStoreAndPersistence(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.moveTo(Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 3, 8))));
        helper.assertTrue(level.addFreshEntity(player), "Could not add supply trader test player");

        // The type is kept so the persistence check below can build a second entity of the same
        // type.
        var type = LegacyWorldContent.mobType("supply_trader");
        LegacyMob created = type.create(level);
        helper.assertTrue(created instanceof LegacySupplyTraderEntity,
                "Supply Trader registry entry is not the restored custom entity");
        // Only this branch can succeed; any other result from create falls through to fail.
        if (created instanceof LegacySupplyTraderEntity trader) {
            trader.moveTo(player.position());
            helper.assertTrue(level.addFreshEntity(trader), "Could not add supply trader");
            // The shared recipe table has four entries: recipes 0 to 3 cost 15, 10, 3 and 4, and
            // recipe 2 yields 3.
            helper.assertTrue(LegacySupplyTraderEntity.recipes().size() == 4
                            && LegacySupplyTraderEntity.recipe(0).buyAmount() == 15
                            && LegacySupplyTraderEntity.recipe(1).buyAmount() == 10
                            && LegacySupplyTraderEntity.recipe(2).buyAmount() == 3
                            && LegacySupplyTraderEntity.recipe(2).sellAmount() == 3
                            && LegacySupplyTraderEntity.recipe(3).buyAmount() == 4,
                    "Supply Trader recipe costs or output counts differ from source");
            Item shipmentBox = LegacyContent.item("shipment_box");
            Item azureLeaf = LegacyContent.item("azure_leaf");
            Item token = LegacyContent.item("amazonite_token");
            helper.assertTrue(shipmentBox != null && azureLeaf != null && token != null,
                    "Supply Trader source items are missing");

            // The true flag opens the deposit view; window id 21 keeps it apart from the store
            // menu opened later.
            LegacySupplyTraderMenu deposit =
                    new LegacySupplyTraderMenu(21, player.getInventory(), trader, true);
            ItemStack shipment = new ItemStack(shipmentBox);
            // For ids {1, 2, 2, 3, 4, 99} the expected counters are 1, 2, 1 and 1; 99 matches no
            // counter, and the shipment must still leave slot 0 empty.
            LegacyItemStackData.getOrCreate(shipment).putIntArray("itemids",
                    new int[] {1, 2, 2, 3, 4, 99});
            deposit.getSlot(0).set(shipment);
            helper.assertTrue(trader.getItem1Count() == 1
                            && trader.getItem2Count() == 2
                            && trader.getItem3Count() == 1
                            && trader.getItem4Count() == 1
                            && deposit.getSlot(0).getItem().isEmpty(),
                    "Supply Trader did not parse shipment_box itemids exactly: "
                            + trader.getItem1Count() + ","
                            + trader.getItem2Count() + ","
                            + trader.getItem3Count() + ","
                            + trader.getItem4Count() + "; slot="
                            + deposit.getSlot(0).getItem().getCount());
            // A sneaking interaction should switch trade mode to 1; sneaking is turned off again
            // so later steps are not affected.
            player.setShiftKeyDown(true);
            trader.mobInteract(player, InteractionHand.MAIN_HAND);
            helper.assertTrue(trader.getTradeMode() == 1,
                    "Supply Trader shift interaction did not enter selling mode");
            player.setShiftKeyDown(false);

            // Stock is set to exactly 15 of counter 1 and 3 of counter 3, the costs of recipes 0
            // and 2.
            trader.setItem1Count(15);
            trader.setItem3Count(3);
            // The false flag opens the store view, whose slot 0 previews the selected recipe's
            // output: one token for recipe 0.
            LegacySupplyTraderMenu store =
                    new LegacySupplyTraderMenu(22, player.getInventory(), trader, false);
            helper.assertTrue(store.getSlot(0).getItem().is(token)
                            && store.getSlot(0).getItem().getCount() == 1,
                    "Supply Trader store did not expose an affordable output");
            // Button 4 buys the shown recipe: counter 1 goes from 15 to 0 and one token is placed
            // on the cursor.
            helper.assertTrue(store.clickMenuButton(player, 4),
                    "Supply Trader store rejected an affordable purchase");
            helper.assertTrue(trader.getItem1Count() == 0
                            && store.getCarried().is(token)
                            && store.getCarried().getCount() == 1,
                    "Supply Trader purchase did not deduct stock or give the token");
            // Button 2 is expected to select the recipe that yields three tokens.
            store.clickMenuButton(player, 2);
            helper.assertTrue(store.getSlot(0).getItem().is(token)
                            && store.getSlot(0).getItem().getCount() == 3,
                    "Supply Trader page selection lost the three-token recipe");
            // The second purchase takes counter 3 from 3 to 0 and merges three tokens into the one
            // already carried, giving 4.
            helper.assertTrue(store.clickMenuButton(player, 4)
                            && trader.getItem3Count() == 0
                            && store.getCarried().getCount() == 4,
                    "Supply Trader did not merge the source three-token purchase");

            // Sets mode, counter and inventory to values different from the defaults, so the round
            // trip proves each one was saved.
            trader.setTradeMode(1);
            trader.setItem1Count(17);
            trader.setInventorySlotContents(0, new ItemStack(azureLeaf, 6));
            CompoundTag saved = new CompoundTag();
            trader.addAdditionalSaveData(saved);
            // The double cast through EntityType<?> fits the stored registry type to the
            // constructor's parameter; reading the saved tag into this fresh instance tests
            // persistence apart from the live entity.
            LegacySupplyTraderEntity restored =
                    new LegacySupplyTraderEntity((EntityType<? extends LegacyMerchantEntity>) (EntityType<?>) type, level);
            restored.readAdditionalSaveData(saved);
            // The restored trader must report mode 1, counter 17 and six azure leaves in stock.
            helper.assertTrue(restored.getTradeMode() == 1
                            && restored.getItem1Count() == 17
                            && restored.stock(azureLeaf) == 6,
                    "Supply Trader mode, counters, or inventory did not persist");
            helper.succeed();
            // Returning here keeps a passing run from reaching the fail call below.
            return;
        }
        helper.fail("Supply Trader entity could not be created");
    }

}
