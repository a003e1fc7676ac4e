/*
 * Drives the mod's start-time jobs against the one server the example loader starts: creative
 * tabs, the compression table and machine block entities, the kingslayer's hit, mobs with lives,
 * the item-mode payload and data generation. The static loader and overworld are set once before
 * all tests, so blocks placed by one test stay in the world, and each test that places blocks uses
 * its own coordinates around x 4000 to 4400. Block entities advance by ticking every block entity
 * in the overworld at once. Payloads go through receive(), which runs them through their codec and
 * handler; WorldJobsTest calls it too.
 */
package xol.lostinfinity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import example.ExampleLoader;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyCompressionTableBlockEntity;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMachineBlockEntity;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.datagen.ModDatagen;

/** The jobs that run from the mod's start, reached through the example loader's one start. */
class StartJobsTest {
    /**
     * Set once in start(); every test here works in this loader's server overworld.
     */
    private static ExampleLoader loader;
    private static ServerLevel overworld;

    @BeforeAll
    static void start() throws Exception {
        loader = ExampleLoader.started();
        overworld = loader.server().overworld();
    }

    private static Item item(String id) {
        return LegacyContent.item(id);
    }

    /**
     * Reduces stacks to their items so tab contents compare regardless of counts or stack data.
     */
    private static List<Item> items(List<ItemStack> stacks) {
        return stacks.stream().map(ItemStack::getItem).toList();
    }

    @Test
    void creativeTabsListTheirEntriesAndTheFirstFeedsTheSearchTab() {
        CreativeModeTab infinity = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("lostinfinity", "tab_infinity"));
        // A tab's items are only filled by buildContents, so each tab is built before it is read.
        infinity.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        // The infinity tab lists exactly these two items in this order, while its icon is a third
        // item.
        assertEquals(List.of(item("life_reconfigurator"), item("cthulhu_sword_of_balance")), items(infinity.getDisplayItems()));
        assertEquals(item("bladesofduality"), infinity.getIconItem().getItem());

        CreativeModeTab stones = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("lostinfinity", "tab_stones"));
        stones.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        // The stones tab shows nothing on its own page but still gives the search tab its items.
        assertTrue(stones.getDisplayItems().isEmpty());
        List<Item> search = items(stones.getSearchTabDisplayItems());
        // Ten search entries in all; only four are checked by name.
        assertEquals(10, search.size());
        assertTrue(search.containsAll(List.of(item("tentacle_remote"), item("dev_nadir"), item("fabrication_table"), item("lostinfinity_guide"))));
    }

    /**
     * Places a fresh compression table at pos and inserts input into its input slot through the
     * block item-handler capability; the assert fails the test if any remainder comes back, so
     * input must fit in one slot.
     */
    private static LegacyCompressionTableBlockEntity table(BlockPos pos, ItemStack input) {
        overworld.setBlockAndUpdate(pos, LegacyContent.block("compressiontable").defaultBlockState());
        LegacyCompressionTableBlockEntity table = (LegacyCompressionTableBlockEntity) overworld.getBlockEntity(pos);
        // Both side and context are null, so the handler is asked for without a face.
        IItemHandler handler = Capabilities.ItemHandler.BLOCK.getCapability(overworld, pos, null, table, null);
        assertTrue(handler.insertItem(LegacyCompressionTableBlockEntity.INPUT_SLOT, input, false).isEmpty());
        return table;
    }

    @Test
    void compressionTableTurnsTwentyFiveIngotsIntoOneCondensedOverFiveHundredTicks() {
        // Thirty ingots in: one batch of 25 is used, leaving 5.
        LegacyCompressionTableBlockEntity table = table(new BlockPos(4000, 64, 0), new ItemStack(item("emberium_ingot"), 30));
        // Starting at 1 runs PROGRESS_TICKS - 1 ticks, one short of a finished job, so the output
        // must still be empty; the single tick after the loop completes it.
        for (int tick = 1; tick < LegacyCompressionTableBlockEntity.PROGRESS_TICKS; tick++) {
            overworld.tickBlockEntities();
        }
        assertTrue(table.getItem(LegacyCompressionTableBlockEntity.OUTPUT_SLOT).isEmpty());
        overworld.tickBlockEntities();
        ItemStack output = table.getItem(LegacyCompressionTableBlockEntity.OUTPUT_SLOT);
        assertEquals(item("emberium_condensed"), output.getItem());
        assertEquals(1, output.getCount());
        assertEquals(5, table.getItem(LegacyCompressionTableBlockEntity.INPUT_SLOT).getCount());
        // Minus one marks an idle table; the 5 ingots left are below the 25 a batch needs, so no
        // new job starts.
        assertEquals(-1, table.progress());
    }

    @Test
    void compressionTableNeedsTwentyFiveAndKeepsInputWhenTheOutputIsBlocked() {
        // Twenty-four is one short of a batch; the second table has exactly one batch.
        LegacyCompressionTableBlockEntity few = table(new BlockPos(4100, 64, 0), new ItemStack(item("emberium_ingot"), 24));
        LegacyCompressionTableBlockEntity blocked = table(new BlockPos(4200, 64, 0), new ItemStack(item("emberium_ingot"), 25));
        // A different condensed item already sits in the output, so the emberium result has
        // nowhere to go.
        blocked.itemHandler().setStackInSlot(LegacyCompressionTableBlockEntity.OUTPUT_SLOT, new ItemStack(item("noxerium_condensed")));
        // A full PROGRESS_TICKS run, enough to finish a job had one started.
        for (int tick = 0; tick < LegacyCompressionTableBlockEntity.PROGRESS_TICKS; tick++) {
            overworld.tickBlockEntities();
        }
        assertEquals(-1, few.progress());
        assertTrue(few.getItem(LegacyCompressionTableBlockEntity.OUTPUT_SLOT).isEmpty());
        // The blocked table used none of its 25 ingots and left the single foreign output as it
        // was.
        assertEquals(25, blocked.getItem(LegacyCompressionTableBlockEntity.INPUT_SLOT).getCount());
        assertEquals(1, blocked.getItem(LegacyCompressionTableBlockEntity.OUTPUT_SLOT).getCount());
        assertEquals(-1, blocked.progress());
        // A condensed item has no compression result of its own.
        assertTrue(LegacyCompressionTableBlockEntity.resultFor(new ItemStack(item("emberium_condensed"))).isEmpty());
    }

    /**
     * Both blocks hold items when replaced, yet only the infuser spills them.
     */
    @Test
    void breakingAMachineDropsItsInventoryOnlyWhereTheMachineIsListed() {
        BlockPos infuserPos = new BlockPos(4300, 64, 0);
        overworld.setBlockAndUpdate(infuserPos, LegacyContent.block("nicronium_infuser").defaultBlockState());
        ((LegacyMachineBlockEntity) overworld.getBlockEntity(infuserPos)).itemHandler()
                .setStackInSlot(0, new ItemStack(item("nicronium"), 3));
        LegacyCompressionTableBlockEntity kept = table(new BlockPos(4400, 64, 0), new ItemStack(item("emberium_ingot"), 7));
        // Replacing the block with air is the removal here; no player breaks it.
        overworld.setBlockAndUpdate(infuserPos, Blocks.AIR.defaultBlockState());
        overworld.setBlockAndUpdate(kept.getBlockPos(), Blocks.AIR.defaultBlockState());
        assertEquals(3, dropped(infuserPos, item("nicronium")));
        assertEquals(0, dropped(kept.getBlockPos(), item("emberium_ingot")));
    }

    /**
     * Sums the counts of that item's entities within 2 blocks of pos, so a drop split over several
     * entities still counts in full.
     */
    private static int dropped(BlockPos pos, Item item) {
        return overworld.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), entity -> entity.getItem().is(item))
                .stream().mapToInt(entity -> entity.getItem().getCount()).sum();
    }

    @Test
    void kingslayerHitTakesHalfTheTargetsHealthAtEqualHealthAndExecutesWhenAhead() {
        Player attacker = FakePlayerFactory.getMinecraft(overworld);
        Item kingslayer = item("kingslayer");
        Zombie equal = EntityType.ZOMBIE.create(overworld);
        overworld.addFreshEntity(equal);
        // At equal health the hit leaves the target at half its max health, so a zombie with 20
        // max ends at 10.
        kingslayer.hurtEnemy(new ItemStack(kingslayer), equal, attacker);
        assertEquals(equal.getMaxHealth() / 2.0F, equal.getHealth(), 1.0E-4F);
        Zombie behind = EntityType.ZOMBIE.create(overworld);
        overworld.addFreshEntity(behind);
        // One point below max puts the attacker ahead, and the same hit then kills outright.
        behind.setHealth(behind.getMaxHealth() - 1.0F);
        kingslayer.hurtEnemy(new ItemStack(kingslayer), behind, attacker);
        assertFalse(behind.isAlive());
    }

    @Test
    void aMobWithLivesRevivesAtFullHealthUntilItsLastLife() {
        LegacyMob rockworm = LegacyWorldContent.mobType("rockworm").create(overworld);
        overworld.addFreshEntity(rockworm);
        // The hit reports damage taken, yet the mob revives at full health with one life counted
        // as used.
        assertTrue(rockworm.hurt(overworld.damageSources().generic(), 1.0E6F));
        assertTrue(rockworm.isAlive());
        assertEquals(rockworm.getMaxHealth(), rockworm.getHealth());
        assertEquals(1, rockworm.getRecoveredLivesUsed());

        // From one life before the last, the next lethal hit is still survived and leaves the mob
        // on its final life; the hit after that kills it and runs its true-death action.
        rockworm.setRecoveredLivesUsed(rockworm.getRecoveredNumberOfLives() - 1);
        rockworm.hurt(overworld.damageSources().generic(), 2.0E6F);
        assertTrue(rockworm.isAlive());
        assertTrue(rockworm.onFinalLife());
        rockworm.hurt(overworld.damageSources().generic(), 3.0E6F);
        assertFalse(rockworm.isAlive());
        assertTrue(rockworm.didRecoveredTrueDeathAction());
    }

    @Test
    void livesClampAndSaveUnderLivesUsedOnlyForMobsWithLives() {
        LegacyMob rockworm = LegacyWorldContent.mobType("rockworm").create(overworld);
        // The setter clamps for the rockworm: -3 reads back 0 and 99 reads back 10.
        rockworm.setRecoveredLivesUsed(-3);
        assertEquals(0, rockworm.getRecoveredLivesUsed());
        rockworm.setRecoveredLivesUsed(99);
        assertEquals(10, rockworm.getRecoveredLivesUsed());
        rockworm.setRecoveredLivesUsed(4);
        CompoundTag saved = new CompoundTag();
        rockworm.addAdditionalSaveData(saved);
        // Lives used are written under LivesUsed and restored by a fresh rockworm reading the same
        // tag.
        assertEquals(4, saved.getInt("LivesUsed"));
        LegacyMob reloaded = LegacyWorldContent.mobType("rockworm").create(overworld);
        reloaded.readAdditionalSaveData(saved);
        assertEquals(4, reloaded.getRecoveredLivesUsed());

        CompoundTag dusker = new CompoundTag();
        LegacyWorldContent.mobType("dusker").create(overworld).addAdditionalSaveData(dusker);
        // A dusker writes no LivesUsed key at all, rather than a zero.
        assertFalse(dusker.contains("LivesUsed"));
    }

    @Test
    void itemModePayloadCyclesTheHeldItemsMode() {
        ServerPlayer player = FakePlayerFactory.getMinecraft(overworld);
        ItemStack cane = new ItemStack(item("cane_of_venoms"));
        player.setItemInHand(InteractionHand.MAIN_HAND, cane);
        // Finds the item-mode payload by its id among the registrations the loader recorded;
        // orElseThrow fails the test if it was never registered.
        PayloadRegistrar.Registration<?> itemMode = loader.payloads().payloads().stream()
                .filter(payload -> payload.type().id().toString().equals("lostinfinity:main/item_mode")).findFirst().orElseThrow();
        // Each receipt flips bane_mode on the held cane: the first sets it, the second clears it.
        receive(itemMode, player);
        assertTrue(LegacyItemStackData.get(cane).getBoolean("bane_mode"));
        receive(itemMode, player);
        assertFalse(LegacyItemStackData.get(cane).getBoolean("bane_mode"));
    }

    /** The payload as the host hands it to its handler: through its codec, with the player as the receiver. */
    static <T extends CustomPacketPayload> void receive(PayloadRegistrar.Registration<T> registration, Player player) {
        // A payload is first decoded from an empty buffer, then encoded into this one and decoded
        // again, so the handler gets a value that went through the codec both ways.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, registration.codec().decode(new RegistryFriendlyByteBuf(Unpooled.buffer())));
        // The context runs queued work at once, so the handler's effects are in place when receive
        // returns.
        registration.handler().handle(registration.codec().decode(buffer), new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                work.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    @Test
    void dataGenerationReachesModDatagenOnTheModBus() {
        // ModDatagen must be among the classes the loader subscribed.
        assertTrue(loader.subscribers().contains(ModDatagen.class));
        boolean[] asked = new boolean[1];
        // The override records whether a listener asked the event for its generator; a one-element
        // array lets the anonymous class set the flag.
        loader.modBus().post(new GatherDataEvent() {
            @Override
            public Object getGenerator() {
                asked[0] = true;
                return super.getGenerator();
            }
        });
        // True only if some GatherDataEvent listener on the mod bus called getGenerator.
        assertTrue(asked[0]);
    }
}
