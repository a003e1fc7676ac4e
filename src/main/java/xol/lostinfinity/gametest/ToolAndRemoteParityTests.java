/*
 * Game tests in the "tool_remote_parity" batch that set up blocks, mock players, machines and mobs
 * in the holodeck template and then call the mod's tool, remote and block-entity methods directly.
 * They assert on the resulting world state and saved NBT. The harvest test runs every tool table
 * through a shared helper that compares destroy speed and drop eligibility with a diamond-tier
 * baseline. The other tests call held-tick, use, load and server-tick methods in a set order and
 * inspect what changed. Mock players are discarded before a test reports success.
 */
package xol.lostinfinity.gametest;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMachineBlockEntity;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyRecoveredAbilityItem;
import xol.lostinfinity.item.LegacyToolEvents;
import xol.lostinfinity.item.LegacyToolItem;

/**
 * GameTestHolder registers these tests under the "lostinfinity" namespace, and
 * PrefixGameTestTemplate(false) makes the template name "contest/holodeckpiece" resolve as
 * written, without the class name as a prefix.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class ToolAndRemoteParityTests {
    /**
     * Maps each recovered tool id to the block ids it must mine at full speed and drop from. Ids
     * without a colon are looked up in mod content first and then under "minecraft", so
     * "diamond_ore" resolves to minecraft:diamond_ore unless the mod registers its own. Map.of has
     * no fixed iteration order, which is fine because each entry is checked on its own.
     */
    private static final Map<String, List<String>> PICKAXE_TARGETS = Map.of(
            "celestialminerspickaxe", List.of("diamond_ore", "emerald_ore", "redstone_ore", "nether_quartz_ore", "iron_ore"),
            "crystal_pickaxe", List.of("synchronite_ore", "serpentine_ore", "prismosis_ore", "phototenzyte_ore", "myrite_ore", "lumio_ore", "ionite_ore", "incandescite_ore", "hivenite_ore", "gloominessence_ore", "cellular_ore", "auradine_ore", "catatonite_ore"),
            "forgefirepickaxe", List.of("separated_matter", "exothermite_ore", "emberslag"),
            "nightmare_pickaxe", List.of("multiversite_murk", "atomite_ore"),
            "thermosaw", List.of("sunstone_ore", "darksteel_ore"));
    /**
     * Blocks that forgefire_axe must mine at the plain diamond-tier speed. Only forgefirepickaxe
     * gets the 1.1 multiplier.
     */
    private static final List<String> AXE_TARGETS = List.of(
            "sunderwood", "sunderwood_sap", "logs_murk", "logs_metalloid", "clovinite_ore",
            "logs_celestial", "logs_celestial_red", "leaves_celestial_purple");

    /**
     * Static test holder only, never instantiated.
     */
    private ToolAndRemoteParityTests() {
    }

    /**
     * Checks the harvest tables, then checks that breaking ore in creative mode spawns no extra
     * item entities.
     */
    @GameTest(template = "contest/holodeckpiece", batch = "tool_remote_parity", timeoutTicks = 100)
    public static void recoveredToolsKeepTheirHarvestContracts(GameTestHelper helper) {
        // Each pickaxe entry is checked independently. A failed assertion throws and ends the test
        // at the first broken tool.
        for (Map.Entry<String, List<String>> entry : PICKAXE_TARGETS.entrySet()) assertToolTargets(helper, entry.getKey(), entry.getValue());
        assertToolTargets(helper, "forgefire_axe", AXE_TARGETS);

        // The break event is aimed at an absolute position inside the template. The world block
        // there is not changed, so only the state carried by the event says diamond ore.
        ServerLevel level = helper.getLevel();
        BlockPos position = helper.absolutePos(new BlockPos(3, 2, 3));
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        creative.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(LegacyContent.item("celestialminerspickaxe")));
        // The event is built by hand and passed straight to the handler rather than posted on the
        // event bus, so only LegacyToolEvents.onBlockBroken is exercised.
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(
                level, position, Blocks.DIAMOND_ORE.defaultBlockState(), creative);
        // Item entities are counted in the block's box grown by 1 on every side, a 3x3x3 region.
        // Equal counts before and after mean the handler dropped nothing for the creative player.
        int before = level.getEntitiesOfClass(ItemEntity.class, new AABB(position).inflate(1.0)).size();
        LegacyToolEvents.onBlockBroken(event);
        int after = level.getEntitiesOfClass(ItemEntity.class, new AABB(position).inflate(1.0)).size();
        helper.assertTrue(before == after,
                "Celestial Miner's Pickaxe produced creative-only bonus loot");
        creative.discard();
        helper.succeed();
    }

    /**
     * Verifies that the Clay Terraformer's held tick places its preview one cell short of the
     * first solid block along the player's view.
     */
    @GameTest(template = "contest/holodeckpiece", batch = "tool_remote_parity", timeoutTicks = 100)
    public static void clayTerraformerUsesLegacyTraceOutsideShadowSea(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos base = helper.absolutePos(new BlockPos(8, 2, 8));
        BlockPos target = base.offset(3, 1, 0);
        BlockPos expectedPreview = base.offset(2, 1, 0);
        level.setBlockAndUpdate(target, Blocks.STONE.defaultBlockState());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Yaw -90 faces +X and pitch 0 is level, so the look ray runs along +X at eye height. That
        // ray passes base+(2,1,0) and then hits the stone at base+(3,1,0), which is why the
        // preview is expected at the cell just before the stone.
        player.moveTo(base.getX() + 0.5, base.getY(), base.getZ() + 0.5, -90.0F, 0.0F);
        level.addFreshEntity(player);
        Item item = LegacyContent.item("clay_terraformer");
        helper.assertTrue(item instanceof LegacyRecoveredAbilityItem,
                "Clay Terraformer was not registered as a recovered ability");
        // assertTrue has already thrown if the item is not an ability. This branch mainly binds
        // the narrowed variable and releases the player.
        if (!(item instanceof LegacyRecoveredAbilityItem ability)) {
            player.discard();
            return;
        }
        ItemStack stack = new ItemStack(item);
        // Mode 1 is written into the stack's custom data before the stack is put in hand, so
        // heldTick reads it on its first call.
        LegacyItemStackData.getOrCreate(stack).putInt("mode", 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.tickCount = 5;
        // heldTick is called synchronously instead of waiting for real ticks, so the preview block
        // can be read on the next line.
        ability.heldTick(player, InteractionHand.MAIN_HAND, stack);
        Block preview = LegacyContent.block("selection_preview");
        helper.assertTrue(preview != null && level.getBlockState(expectedPreview).is(preview),
                "Clay Terraformer did not use the source integer-step preview outside Shadow Sea");
        player.discard();
        helper.succeed();
    }

    /**
     * Walks the Darkworld Converter through bind, activate, save, forced resume, deactivate,
     * reload and queued reactivation. The longer timeout leaves room for the restoration loop.
     */
    @GameTest(template = "contest/holodeckpiece", batch = "tool_remote_parity", timeoutTicks = 160)
    public static void darkworldRemoteConversionIsBoundedAndSaveable(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos machinePos = helper.absolutePos(new BlockPos(14, 2, 14));
        Block converter = LegacyContent.block("darkworld_converter");
        helper.assertTrue(converter != null, "Darkworld Converter is missing");
        if (converter == null) {
            helper.succeed();
            return;
        }
        // Clearing the block and its block entity first makes placing the converter create a fresh
        // machine entity with no leftover remote state.
        level.setBlockAndUpdate(machinePos, Blocks.AIR.defaultBlockState());
        level.removeBlockEntity(machinePos);
        level.setBlockAndUpdate(machinePos, converter.defaultBlockState());
        helper.assertTrue(level.getBlockEntity(machinePos) instanceof LegacyMachineBlockEntity,
                "Darkworld Converter did not create its machine entity");
        if (!(level.getBlockEntity(machinePos) instanceof LegacyMachineBlockEntity machine)) {
            helper.succeed();
            return;
        }

        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        owner.moveTo(machinePos.getX() + 0.5, machinePos.getY() + 1.0, machinePos.getZ() + 0.5);
        level.addFreshEntity(owner);
        // Binding must come before activation. Activation is expected to leave a pending
        // conversion task rather than convert everything in that call.
        helper.assertTrue(machine.bindRemote(owner), "Darkworld Converter did not bind its owner");
        helper.assertTrue(machine.setRemoteActive(level, owner, true), "Darkworld Converter did not activate");
        helper.assertTrue(machine.isRemoteActive() && machine.remoteConversionPending(),
                "Darkworld activation did not become a resumable server task");
        // These saved keys are what lets a conversion resume after reload.
        CompoundTag activationSave = machine.saveWithoutMetadata(level.registryAccess());
        helper.assertTrue(activationSave.getBoolean("RemoteActive")
                        && activationSave.getBoolean("RemoteConversionPending")
                        && activationSave.contains("RemoteConversionX"),
                "Darkworld conversion cursor was not saved");

        // The cursor is rewritten to (1,0,0) and the saved state reloaded. The test expects that
        // cursor to address the stone block one step +X from the machine, and a single serverTick
        // to turn it into murkstone.
        BlockPos target = machinePos.offset(1, 0, 0);
        level.setBlockAndUpdate(target, Blocks.STONE.defaultBlockState());
        level.removeBlockEntity(target);
        activationSave.putInt("RemoteConversionX", 1);
        activationSave.putInt("RemoteConversionZ", 0);
        activationSave.putInt("RemoteConversionY", 0);
        machine.load(activationSave);
        machine.serverTick(level);
        Block murkstone = LegacyContent.block("murkstone");
        helper.assertTrue(murkstone != null && level.getBlockState(target).is(murkstone),
                "Resumed Darkworld conversion did not convert the target block");

        // Deactivation must save a pending restoration plus the RemoteBlocks record used to put
        // converted blocks back.
        helper.assertTrue(machine.setRemoteActive(level, owner, false), "Darkworld Converter did not deactivate");
        CompoundTag restorationSave = machine.saveWithoutMetadata(level.registryAccess());
        helper.assertTrue(!restorationSave.getBoolean("RemoteActive")
                        && restorationSave.getBoolean("RemoteRestorationPending")
                        && restorationSave.contains("RemoteBlocks"),
                "Darkworld restoration state was not saved");
        // Reloading the restoration save and then reactivating must queue the activation behind
        // the restore, not skip it.
        machine.load(restorationSave);
        helper.assertTrue(machine.setRemoteActive(level, owner, true),
                "Darkworld Converter did not queue reactivation during restore");
        helper.assertTrue(machine.isRemoteActive() && machine.remoteRestorationPending(),
                "Darkworld reactivation bypassed the saved restore queue");
        // At most 128 ticks are run, and the loop stops as soon as restoration is no longer
        // pending. The final assertions then catch a restore that never finished.
        for (int tick = 0; tick < 128 && machine.remoteRestorationPending(); tick++) {
            machine.serverTick(level);
        }
        helper.assertTrue(!machine.remoteRestorationPending() && machine.remoteConversionPending(),
                "Darkworld reactivation did not begin conversion after restore");
        // Stone here proves the restore put back the converted block and the queued conversion has
        // not yet reached it again.
        helper.assertTrue(level.getBlockState(target).is(Blocks.STONE),
                "Queued Darkworld reactivation converted before restoration completed");
        owner.discard();
        helper.succeed();
    }

    /**
     * Feeds forged or non-finite saved coordinates to two remotes, the geocorrelator and a cluster
     * cannon, and expects each to reject or repair them.
     */
    @GameTest(template = "contest/holodeckpiece", batch = "tool_remote_parity", timeoutTicks = 100)
    public static void malformedSavedCoordinatesAreIgnored(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos origin = helper.absolutePos(new BlockPos(5, 2, 5));
        player.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
        level.addFreshEntity(player);
        // 30,000,001 lies just past the vanilla ±30,000,000 horizontal world limit, so a marker
        // there is outside the world.
        int outsideWorld = 30_000_001;
        BlockPos forged = new BlockPos(outsideWorld, 90, outsideWorld);
        for (String id : List.of("micro_remote", "darkworld_remote")) {
            Item item = LegacyContent.item(id);
            helper.assertTrue(item instanceof LegacyRecoveredAbilityItem, id + " is not a recovered ability");
            // A non-null item that is not an ability has already failed the assertion above. This
            // skip only guards against an id that is not registered.
            if (item == null) continue;
            ItemStack stack = new ItemStack(item);
            CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
            tag.putInt("BlockStoredX", outsideWorld);
            tag.putInt("BlockStoredY", forged.getY());
            tag.putInt("BlockStoredZ", outsideWorld);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            item.use(level, player, InteractionHand.MAIN_HAND);
            // hasChunkAt reports whether the chunk is loaded, so this fails if using the remote
            // pulled in the far chunk.
            helper.assertTrue(!level.hasChunkAt(forged),
                    id + " loaded a chunk for an out-of-world saved marker");
        }

        Item correlator = LegacyContent.item("geocorrelator");
        helper.assertTrue(correlator instanceof LegacyRecoveredAbilityItem,
                "Geocorrelator is not a recovered ability");
        if (correlator != null) {
            ItemStack stack = new ItemStack(correlator);
            CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
            tag.putInt("GameState", 1);
            tag.putDouble("FindX", Double.NaN);
            tag.putDouble("FindY", 90.0);
            tag.putDouble("FindZ", 4.0);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            correlator.use(level, player, InteractionHand.MAIN_HAND);
            // The check reads the tag taken before use, so it passes only if use removed the three
            // keys from that same instance.
            helper.assertTrue(!tag.contains("FindX") && !tag.contains("FindY") && !tag.contains("FindZ"),
                    "Geocorrelator kept malformed saved coordinates");
        }

        EntityType<LegacyMob> cannonType = LegacyWorldContent.mobType("clustercannon");
        helper.assertTrue(cannonType != null, "Cluster Cannon entity type is missing");
        if (cannonType == null) {
            player.discard();
            helper.succeed();
            return;
        }
        LegacyMob cannon = cannonType.create(level);
        helper.assertTrue(cannon != null, "Cluster Cannon entity could not be created");
        if (cannon == null) {
            player.discard();
            helper.succeed();
            return;
        }
        cannon.moveTo(origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5);
        // Only X is NaN, which checks that the repair triggers when a single home coordinate is
        // malformed.
        cannon.getPersistentData().putDouble("CannonHomeX", Double.NaN);
        cannon.getPersistentData().putDouble("CannonHomeY", 90.0);
        cannon.getPersistentData().putDouble("CannonHomeZ", 4.0);
        // The cannon's chunk is force-loaded and given a player ticket before spawning, so
        // addFreshEntity succeeds and the entity actually ticks during the delay.
        ChunkPos cannonChunk = new ChunkPos(BlockPos.containing(cannon.position()));
        level.setChunkForced(cannonChunk.x, cannonChunk.z, true);
        level.getChunkSource().addRegionTicket(TicketType.PLAYER, cannonChunk, 0, cannonChunk);
        level.getChunkAt(BlockPos.containing(cannon.position()));
        boolean cannonAdded = level.addFreshEntity(cannon);
        helper.assertTrue(cannonAdded, "Cluster Cannon could not be added to its loaded test chunk");
        // After two ticks the cannon must still be alive with all three home values finite. The
        // failure message records class, tick count, removal flag and data to help diagnose a
        // failure.
        helper.runAfterDelay(2L, () -> {
            CompoundTag data = cannon.getPersistentData();
            helper.assertTrue(cannon.isAlive()
                            && Double.isFinite(data.getDouble("CannonHomeX"))
                            && Double.isFinite(data.getDouble("CannonHomeY"))
                            && Double.isFinite(data.getDouble("CannonHomeZ")),
                    "Cluster Cannon did not repair malformed saved home data"
                            + " [class=" + cannon.getClass().getSimpleName()
                            + ", tick=" + cannon.tickCount
                            + ", removed=" + cannon.isRemoved()
                            + ", data=" + data + "]");
            cannon.discard();
            player.discard();
            helper.succeed();
        });
    }

    /**
     * Asserts that a tool is registered, is flagged as a recovered tool, and on every listed
     * target matches the expected speed and is allowed to drop.
     */
    private static void assertToolTargets(GameTestHelper helper, String toolId, List<String> targetIds) {
        Item tool = LegacyContent.item(toolId);
        helper.assertTrue(tool != null, "Missing recovered tool " + toolId);
        helper.assertTrue(tool != null && LegacyToolItem.isRecoveredTool(tool),
                toolId + " is not a recovered mining tool");
        if (tool == null) return;
        // Diamond tier speed is 8.0, so forgefirepickaxe expects 8.8 and every other tool 8.0.
        float expectedSpeed = "forgefirepickaxe".equals(toolId)
                ? Tiers.DIAMOND.getSpeed() * 1.1F
                : Tiers.DIAMOND.getSpeed();
        ItemStack stack = new ItemStack(tool);
        for (String targetId : targetIds) {
            // A colon means a full resource location. Otherwise mod content is tried first, then
            // the "minecraft" namespace.
            Block block = targetId.contains(":")
                    ? BuiltInRegistries.BLOCK.get(ResourceLocation.parse(targetId))
                    : LegacyContent.block(targetId);
            if (block == null && !targetId.contains(":")) {
                block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("minecraft", targetId));
            }
            helper.assertTrue(block != null, "Missing tool target block " + targetId);
            if (block == null) continue;
            BlockState state = block.defaultBlockState();
            // Float speeds are compared within 0.001 to absorb rounding from the 1.1
            // multiplication.
            helper.assertTrue(Math.abs(tool.getDestroySpeed(stack, state) - expectedSpeed) < 0.001F,
                    toolId + " lost source destroy speed on " + targetId);
            // Speed alone is not enough: the tool must also count as correct for drops on each
            // target.
            helper.assertTrue(tool.isCorrectToolForDrops(stack, state),
                    toolId + " lost source drop eligibility on " + targetId);
        }
    }
}
