/*
 * GameTest checks that the mod's dimensions are registered, generated, populated and behave as
 * expected on the server. Every test runs in the "dimension_parity" batch and looks up dimensions
 * by id under the "lostinfinity" namespace. The population tests call
 * LegacyDimensionGeneration.ensureEntryArea first, then scan the surrounding chunks a few ticks
 * later. The behaviour tests build fake players with no network connection to drive break events,
 * teleport transfers, item use and projectile damage directly. Each test discards the entities it
 * creates before it succeeds so they do not leak into later tests.
 */
package xol.lostinfinity.gametest;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyDimensionEffectEvents;
import xol.lostinfinity.content.LegacyDimensionalEvents;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.LostFluids;
import xol.lostinfinity.dimension.LegacyDimensionGeneration;
import xol.lostinfinity.dimension.LegacyDimensionTeleporter;

/**
 * Registers the static test methods with the game test framework under the "lostinfinity"
 * namespace, and disables the class-name prefix so the template ids are used exactly as written.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class DimensionParityTests {
    /**
     * Paths of the eight dimensions checked by recoveredStemsMatchSource; "shadowsea" is the only
     * one expected to have flat-world layers, and every other id must have none.
     */
    private static final String[] DIMENSION_IDS = {
        "infinitemurk", "celestialvoid", "cartographerrealmtop", "cartographerrealmmid",
        "cartographerrealmbot", "grandmasteroutpost", "nonexistence", "shadowsea"
    };

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private DimensionParityTests() {
    }

    @GameTest(template = "contest/holodeckpiece", batch = "dimension_parity", timeoutTicks = 100)
    public static void recoveredStemsMatchSource(GameTestHelper helper) {
        // Reads the level stems from the server's registry, so this checks the dimensions the
        // running server actually loaded rather than building new ones.
        Registry<LevelStem> stems = helper.getLevel().registryAccess().registryOrThrow(Registries.LEVEL_STEM);
        for (String id : DIMENSION_IDS) {
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("lostinfinity", id);
            ResourceKey<LevelStem> stemKey = ResourceKey.create(Registries.LEVEL_STEM, location);
            LevelStem stem = stems.get(stemKey);
            // GameTestHelper.assertTrue throws on failure, so the null guard below only keeps the
            // dereferences that follow from running on a missing stem.
            helper.assertTrue(stem != null, "Missing recovered level stem " + location);
            if (stem == null) {
                continue;
            }
            // The generator must be a FlatLevelSource, because the cast at the settings lookup
            // depends on this check.
            helper.assertTrue(stem.generator() instanceof FlatLevelSource,
                    "Recovered dimension " + location + " is not using the source flat generator");
            // The dimension type's client effects key must equal the dimension's own id, for
            // example "lostinfinity:shadowsea" for the shadowsea stem.
            helper.assertTrue(stem.type().value().effectsLocation().equals(location),
                    "Dimension " + location + " points at the wrong client effects key: "
                            + stem.type().value().effectsLocation());
            FlatLevelGeneratorSettings settings = ((FlatLevelSource) stem.generator()).settings();
            List<FlatLayerInfo> layers = settings.getLayersInfo();
            // The Shadow Sea floor must be exactly two layers, bottom first: one block of
            // sandy_seastone and then 63 blocks of seastone, 64 blocks tall in total.
            if ("shadowsea".equals(id)) {
                Block sandySeastone = LegacyContent.block("sandy_seastone");
                Block seastone = LegacyContent.block("seastone");
                helper.assertTrue(layers.size() == 2
                                && sandySeastone != null
                                && seastone != null
                                && layers.get(0).getHeight() == 1
                                && layers.get(0).getBlockState().is(sandySeastone)
                                && layers.get(1).getHeight() == 63
                                && layers.get(1).getBlockState().is(seastone),
                        "Shadow Sea floor layers do not match the source");
            } else {
                // An empty layer list means the flat generator places no terrain, so every other
                // dimension starts empty until its entry area is placed.
                helper.assertTrue(layers.isEmpty(),
                        "Void-style dimension " + location + " unexpectedly has flat-world layers");
            }

            // A registered stem is not enough on its own; this also checks that the server created
            // a live ServerLevel for it.
            ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, location);
            helper.assertTrue(helper.getLevel().getServer().getLevel(levelKey) != null,
                    "Server did not create recovered dimension " + location);
        }
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", batch = "dimension_parity", timeoutTicks = 300)
    public static void recoveredDimensionEntryAreasArePopulated(GameTestHelper helper) {
        // Places each dimension's entry structure at a fixed position, then checks the results 20
        // ticks later so the placements have time to settle.
        MinecraftServer server = helper.getLevel().getServer();
        populateEntry(server.getLevel(dimension("infinitemurk")), new BlockPos(0, 90, 0));
        populateEntry(server.getLevel(dimension("celestialvoid")), new BlockPos(25, 31, 31));
        populateEntry(server.getLevel(dimension("cartographerrealmtop")), new BlockPos(8, 20, 8));
        populateEntry(server.getLevel(dimension("cartographerrealmmid")), new BlockPos(8, 20, 8));
        populateEntry(server.getLevel(dimension("cartographerrealmbot")), new BlockPos(8, 20, 8));
        populateEntry(server.getLevel(dimension("grandmasteroutpost")), new BlockPos(8, 90, 8));
        populateEntry(server.getLevel(dimension("nonexistence")), new BlockPos(776, 41, 348));
        populateEntry(server.getLevel(dimension("shadowsea")), new BlockPos(0, 160, 0));

        // Each check scans the chunk that holds the sample position over a Y band. The sample does
        // not always match the populate position: Celestial Void populates at (25, 31, 31) and
        // samples (0, 30, 0), and both fall in chunk (1, 1).
        helper.runAfterDelay(20L, () -> {
            assertChunkHasBlocks(helper, server.getLevel(dimension("infinitemurk")), new BlockPos(0, 90, 0), 0, 255,
                    "Infinite Murk entry chunk is empty");
            assertChunkHasBlocks(helper, server.getLevel(dimension("celestialvoid")), new BlockPos(0, 30, 0), 0, 127,
                    "Celestial Void arena chunk is empty");
            assertChunkHasBlocks(helper, server.getLevel(dimension("cartographerrealmtop")), new BlockPos(8, 20, 8),
                    0, 127, "Cartographer top entry chunk is empty");
            assertChunkHasBlocks(helper, server.getLevel(dimension("cartographerrealmmid")), new BlockPos(8, 20, 8),
                    0, 127, "Cartographer middle entry chunk is empty");
            assertChunkHasBlocks(helper, server.getLevel(dimension("cartographerrealmbot")), new BlockPos(8, 20, 8),
                    0, 127, "Cartographer bottom entry chunk is empty");
            assertChunkHasBlocks(helper, server.getLevel(dimension("grandmasteroutpost")), new BlockPos(8, 90, 8),
                    0, 127, "Grandmaster Outpost entry chunk is empty");
            assertChunkHasBlocks(helper, server.getLevel(dimension("nonexistence")), new BlockPos(776, 41, 348),
                    0, 180, "Nonexistence forge entry chunk is empty");
            // Shadow Sea is only scanned from Y 64 upward, because its flat floor already fills
            // the lower layers and would pass the check with no entry area at all.
            assertChunkHasBlocks(helper, server.getLevel(dimension("shadowsea")), new BlockPos(0, 160, 0),
                    64, 255, "Shadow Sea terrain entry chunk is empty");
            helper.succeed();
        });
    }

    @GameTest(template = "contest/holodeckpiece", batch = "dimension_parity", timeoutTicks = 500)
    public static void fixedSourceRoutesAreNotBlank(GameTestHelper helper) {
        // Populates fixed route destinations in three dimensions and, 40 ticks later, requires
        // each destination chunk to contain at least one non-air block between Y 0 and 180.
        MinecraftServer server = helper.getLevel().getServer();
        ServerLevel celestial = server.getLevel(dimension("celestialvoid"));
        ServerLevel grandmaster = server.getLevel(dimension("grandmasteroutpost"));
        ServerLevel nonexistence = server.getLevel(dimension("nonexistence"));
        // Each route sits in its own chunk, for example (521, 527, 527) is chunk (32, 32) and
        // (985, 989, 989) is chunk (61, 61), so each one is checked on its own.
        BlockPos[] celestialRoutes = {
            new BlockPos(25, 31, 31), new BlockPos(521, 527, 527),
            new BlockPos(985, 989, 989), new BlockPos(1465, 431, 431)
        };
        for (BlockPos route : celestialRoutes) {
            populateEntry(celestial, route);
        }
        BlockPos grandmasterRoute = new BlockPos(-14, 32, 14);
        populateEntry(grandmaster, grandmasterRoute);
        // Several routes have negative coordinates; the arithmetic shift in assertChunkHasBlocks
        // still finds the right chunk for these, for example z -382 maps to chunk -24.
        BlockPos[] galaxyRoutes = {
            new BlockPos(622, 318, 318), new BlockPos(763, 359, 359),
            new BlockPos(-183, 20, -382), new BlockPos(993, 43, -384),
            new BlockPos(1536, 62, -787), new BlockPos(776, 41, 348)
        };
        for (BlockPos route : galaxyRoutes) {
            populateEntry(nonexistence, route);
        }
        BlockPos forgefireRoute = new BlockPos(24, 110, 17);
        populateEntry(nonexistence, forgefireRoute);
        // Runs later than the entry-area test, at 40 ticks instead of 20, because eleven
        // destinations are populated here.
        helper.runAfterDelay(40L, () -> {
            for (BlockPos route : celestialRoutes) {
                assertChunkHasBlocks(helper, celestial, route, 0, 180, "Celestial Void route is blank at " + route);
            }
            assertChunkHasBlocks(helper, grandmaster, grandmasterRoute, 0, 180, "Grandmaster route is blank at " + grandmasterRoute);
            for (BlockPos route : galaxyRoutes) {
                assertChunkHasBlocks(helper, nonexistence, route, 0, 180, "Galaxy route is blank at " + route);
            }
            assertChunkHasBlocks(helper, nonexistence, forgefireRoute, 0, 180, "Forgefire Pickaxe route is blank at " + forgefireRoute);
            helper.succeed();
        });
    }

    /**
     * Skips a missing dimension silently; the later assertChunkHasBlocks call reports the failure
     * with a "(dimension missing)" message.
     */
    private static void populateEntry(ServerLevel level, BlockPos destination) {
        if (level == null) {
            return;
        }
        LegacyDimensionGeneration.ensureEntryArea(level, destination);
    }

    /**
     * Passes if any block in the 16x16 column of the sample's chunk is non-air within minY..maxY,
     * after the band is clamped to the level's build limits.
     */
    private static void assertChunkHasBlocks(GameTestHelper helper, ServerLevel level, BlockPos sample,
                                             int minY, int maxY, String message) {
        helper.assertTrue(level != null, message + " (dimension missing)");
        if (level == null) {
            return;
        }
        // Arithmetic shift floors toward negative infinity, so x 776 gives chunk 48 and x -183
        // gives chunk -12, which covers -192 to -177.
        int chunkX = sample.getX() >> 4;
        int chunkZ = sample.getZ() >> 4;
        // Loads or generates the chunk first, so the getBlockState calls below read real terrain.
        level.getChunk(chunkX, chunkZ);
        BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        // Clamps the band to the level: maxBuildHeight is exclusive, hence the minus one, and a
        // requested 0..255 shrinks to whatever the dimension allows.
        int fromY = Math.max(level.getMinBuildHeight(), minY);
        int toY = Math.min(level.getMaxBuildHeight() - 1, maxY);
        boolean found = false;
        // The !found checks stop the outer loops, and the break stops the Y loop, as soon as one
        // solid block is seen.
        for (int x = chunkX * 16; x < chunkX * 16 + 16 && !found; x++) {
            for (int z = chunkZ * 16; z < chunkZ * 16 + 16 && !found; z++) {
                for (int y = fromY; y <= toY; y++) {
                    position.set(x, y, z);
                    if (!level.getBlockState(position).isAir()) {
                        found = true;
                        break;
                    }
                }
            }
        }
        helper.assertTrue(found, message);
    }

    /**
     * Builds the level key for a "lostinfinity" dimension path.
     */
    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("lostinfinity", id));
    }

    @GameTest(template = "contest/holodeckpiece", batch = "dimension_parity", timeoutTicks = 100)
    public static void starforgeOreTicksAndPowerProtectionMatchSource(GameTestHelper helper) {
        // Checks that normal emberium ore does not random-tick while depleted ore does, and that
        // the break handler schedules a regrowth tick only for unpowered depleted ore and cancels
        // survival, but not creative, breaks in Infinite Murk.
        Block normal = LegacyContent.block("emberium_ore");
        Block depleted = LegacyContent.block("depleted_ore");
        helper.assertTrue(normal != null && depleted != null,
                "Starforge ore registry entries are incomplete");
        // A missing registry entry has already failed the assertion above; the early return stops
        // the test from going on with null blocks.
        if (normal == null || depleted == null) {
            helper.succeed();
            return;
        }
        helper.assertTrue(!normal.defaultBlockState().isRandomlyTicking()
                        && depleted.defaultBlockState().isRandomlyTicking(),
                "Starforge random-tick flag is reversed");

        ServerLevel murk = helper.getLevel().getServer().getLevel(ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("lostinfinity", "infinitemurk")));
        helper.assertTrue(murk != null, "Infinite Murk is unavailable");
        if (murk == null) {
            helper.succeed();
            return;
        }
        BlockPos regeneratedPosition = new BlockPos(12, 100, 12);
        murk.setBlockAndUpdate(regeneratedPosition, depleted.defaultBlockState());
        // Calls randomTick directly with a fixed seed of 1 instead of waiting for random ticks, so
        // the test is deterministic; afterwards the block must no longer be depleted ore.
        depleted.defaultBlockState().randomTick(murk, regeneratedPosition, RandomSource.create(1L));
        helper.assertTrue(!murk.getBlockState(regeneratedPosition).is(depleted),
                "Depleted Starforge ore did not regenerate on its tick");

        BlockPos poweredPosition = new BlockPos(16, 100, 12);
        murk.setBlockAndUpdate(poweredPosition, depleted.defaultBlockState());
        // The redstone block east of the ore powers that position, and the break handler must then
        // skip scheduling a tick there.
        murk.setBlockAndUpdate(poweredPosition.east(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        BlockEvent.BreakEvent poweredBreak = new BlockEvent.BreakEvent(murk, poweredPosition,
                depleted.defaultBlockState(), helper.makeMockPlayer(GameType.SURVIVAL));
        LegacyDimensionalEvents.onBreak(poweredBreak);
        helper.assertTrue(!murk.getBlockTicks().hasScheduledTick(poweredPosition, depleted),
                "Powered depleted Starforge ore was incorrectly scheduled");

        // Same setup without redstone, 4 blocks further east so the redstone placed at x 17 is not
        // adjacent; here a scheduled tick is expected.
        BlockPos unpoweredPosition = new BlockPos(20, 100, 12);
        murk.setBlockAndUpdate(unpoweredPosition, depleted.defaultBlockState());
        BlockEvent.BreakEvent unpoweredBreak = new BlockEvent.BreakEvent(murk, unpoweredPosition,
                depleted.defaultBlockState(), helper.makeMockPlayer(GameType.SURVIVAL));
        LegacyDimensionalEvents.onBreak(unpoweredBreak);
        helper.assertTrue(murk.getBlockTicks().hasScheduledTick(unpoweredPosition, depleted),
                "Unpowered depleted Starforge ore was not scheduled");

        // The same stone position is broken once by a survival mock player and once by a creative
        // one, and only the survival break may end up cancelled.
        BlockPos ordinaryPosition = new BlockPos(24, 100, 12);
        murk.setBlockAndUpdate(ordinaryPosition, Blocks.STONE.defaultBlockState());
        BlockEvent.BreakEvent survivalBreak = new BlockEvent.BreakEvent(murk, ordinaryPosition,
                Blocks.STONE.defaultBlockState(), helper.makeMockPlayer(GameType.SURVIVAL));
        LegacyDimensionalEvents.onBreak(survivalBreak);
        BlockEvent.BreakEvent creativeBreak = new BlockEvent.BreakEvent(murk, ordinaryPosition,
                Blocks.STONE.defaultBlockState(), helper.makeMockPlayer(GameType.CREATIVE));
        LegacyDimensionalEvents.onBreak(creativeBreak);
        helper.assertTrue(survivalBreak.isCanceled() && !creativeBreak.isCanceled(),
                "Protected-dimension ordinary break protection diverged");
        // The mock players are fetched back from the events so they can be discarded.
        Player survival = survivalBreak.getPlayer();
        Player creative = creativeBreak.getPlayer();
        survival.discard();
        creative.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", batch = "dimension_parity", timeoutTicks = 200)
    public static void serverDimensionTransfersKeepPlayersIsolated(GameTestHelper helper) {
        // Two independent fake players: the traveler is moved between dimensions while the
        // observer must stay in the overworld, untouched.
        ServerPlayer traveler = networklessPlayer(helper, "dimension-traveler");
        ServerPlayer observer = networklessPlayer(helper, "dimension-observer");
        ServerLevel overworld = helper.getLevel().getServer().overworld();
        ResourceKey<Level> nonexistence = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("lostinfinity", "nonexistence"));

        traveler.moveTo(4.5D, 90.0D, 4.5D, 37.0F, 71.0F);
        observer.moveTo(8.5D, 90.0D, 8.5D, 121.0F, 12.0F);
        // Sets a non-zero velocity so the later checks can prove that a strict transfer resets it
        // to zero.
        traveler.setDeltaMovement(0.25D, -0.75D, 0.5D);

        // A NaN x coordinate must make transfer return false and leave the traveler in the
        // overworld at its start position, within the 0.001 tolerance of close.
        helper.assertTrue(!LegacyDimensionTeleporter.transfer(
                        traveler, overworld, Double.NaN, 90.0D, 4.5D, true)
                        && traveler.serverLevel() == overworld
                        && close(traveler.getX(), 4.5D) && close(traveler.getY(), 90.0D)
                        && close(traveler.getZ(), 4.5D),
                "Malformed teleport coordinates were not rejected");
        // x 30,000,001 is past the vanilla world coordinate limit of 30,000,000, so this transfer
        // must also be refused.
        helper.assertTrue(!LegacyDimensionTeleporter.transfer(
                        traveler, overworld, 30_000_001.0D, 90.0D, 4.5D, true),
                "Out-of-world teleport coordinates were not rejected");

        // A strict transfer to (24, 110, 17) in Nonexistence must land exactly there with zero
        // velocity and pitch 0, even though the traveler's pitch was 71 before.
        helper.assertTrue(LegacyDimensionEffectEvents.transferPlayer(
                        traveler, nonexistence, 24.0D, 110.0D, 17.0D, true),
                "The authoritative server transfer to Nonexistence failed");
        helper.assertTrue(traveler.serverLevel().dimension().location().getPath()
                        .equals("nonexistence")
                        && close(traveler.getX(), 24.0D) && close(traveler.getY(), 110.0D)
                        && close(traveler.getZ(), 17.0D)
                        && traveler.getDeltaMovement().equals(Vec3.ZERO)
                        && close(traveler.getXRot(), 0.0D),
                "Strict dimension transfer did not preserve its exact source contract");
        // Stores a respawn point whose x is outside the world, then calls a non-strict transfer
        // with all-NaN coordinates; the traveler must still end up at finite coordinates that
        // isSafePosition accepts.
        traveler.setRespawnPosition(nonexistence, new BlockPos(30_000_001, 90, 4),
                0.0F, true, false);
        helper.assertTrue(LegacyDimensionEffectEvents.transferPlayer(
                        traveler, nonexistence, Double.NaN, Double.NaN, Double.NaN, false)
                        && traveler.serverLevel().dimension().equals(nonexistence)
                        && Double.isFinite(traveler.getX()) && Double.isFinite(traveler.getY())
                        && Double.isFinite(traveler.getZ())
                        && LegacyDimensionTeleporter.isSafePosition(
                                traveler.serverLevel(), traveler.getX(), traveler.getY(), traveler.getZ()),
                "Malformed saved respawn coordinates were not safely rejected");
        // The observer's x and z must be unchanged, so a transfer may only move the player it was
        // called for.
        helper.assertTrue(observer.serverLevel() == overworld
                        && close(observer.getX(), 8.5D) && close(observer.getZ(), 8.5D),
                "A second multiplayer player was moved by another player's transfer");

        // Gives the traveler one beneficial and one harmful effect, so the orb check can tell
        // which kind the orb removes.
        traveler.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0));
        traveler.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        observer.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(LegacyContent.item("orb_of_plagues")));
        // The observer uses the orb in the overworld while the traveler is in Nonexistence. The
        // traveler must get plague, lose Speed and keep Poison, and the user must not be affected.
        LegacyContent.item("orb_of_plagues").use(overworld, observer, InteractionHand.MAIN_HAND);
        helper.assertTrue(traveler.hasEffect(LegacyWorldContent.effectHolder("plague"))
                        && !traveler.hasEffect(MobEffects.MOVEMENT_SPEED)
                        && traveler.hasEffect(MobEffects.POISON)
                        && !observer.hasEffect(LegacyWorldContent.effectHolder("plague")),
                "Orb of Plagues did not apply globally across dimensions or removed a harmful effect");

        // A galaxy bomb created in the overworld keeps the traveler as owner after the traveler
        // has left; the damage helper must refuse to hit an overworld target in that state.
        EntityType<LegacyProjectile> galaxyBombType =
                LegacyWorldContent.projectileType("galaxybomb");
        LegacyProjectile staleBomb = galaxyBombType == null ? null
                : galaxyBombType.create(overworld);
        LivingEntity overworldTarget = EntityType.ZOMBIE.create(overworld);
        helper.assertTrue(staleBomb != null && overworldTarget != null,
                "Unable to create cross-dimension owner regression fixtures");
        // The guard stops a fixture that failed to create from being used after the failed
        // assertion above.
        if (staleBomb != null && overworldTarget != null) {
            staleBomb.setOwner(traveler);
            staleBomb.setPos(8.5D, 90.0D, 8.5D);
            overworldTarget.setPos(8.5D, 90.0D, 8.5D);
            helper.assertTrue(!staleBomb.applyGalaxyBombDamageForTest(overworldTarget),
                    "A projectile in the old dimension resolved its owner from the player's new dimension");
            staleBomb.discard();
            overworldTarget.discard();
        }
        // Returns the traveler with a strict transfer and checks the exact position and a zeroed
        // velocity.
        helper.assertTrue(LegacyDimensionEffectEvents.transferPlayer(
                        traveler, Level.OVERWORLD, 4.5D, 90.0D, 4.5D, true),
                "The authoritative server return to the Overworld failed");
        helper.assertTrue(traveler.serverLevel() == overworld
                        && close(traveler.getX(), 4.5D) && close(traveler.getY(), 90.0D)
                        && close(traveler.getZ(), 4.5D)
                        && traveler.getDeltaMovement().equals(Vec3.ZERO),
                "Dimension return did not restore the exact server-side destination");
        traveler.discard();
        observer.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", batch = "dimension_parity", timeoutTicks = 100)
    public static void catenationPouchCraftsOnlyOneServerResult(GameTestHelper helper) {
        // Builds a catenation setup in Infinite Murk: three stacks of 5 ingredients and one stack
        // of 5 sticks, each on its own acid block. One pouch use must yield exactly one colixium
        // entity, use up every ingredient and the pouch, and leave the sticks alone.
        ResourceKey<Level> murkKey = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("lostinfinity", "infinitemurk"));
        ServerLevel murk = helper.getLevel().getServer().getLevel(murkKey);
        Item pouch = LegacyContent.item("colixium_catenation_pouch");
        Item first = LegacyContent.item("darksteel_shards");
        Item second = LegacyContent.item("elastic_tissue");
        Item third = LegacyContent.item("supermutated_crystals");
        Item result = LegacyContent.item("colixium");
        net.minecraft.world.level.block.Block acid =
                LostFluids.CONCENTRATED_ACID_BLOCK.get();
        helper.assertTrue(murk != null && pouch != null && first != null && second != null
                        && third != null && result != null && acid != null,
                "Catenation pouch test registry surface is incomplete");
        // Any missing registry entry has already failed the assertion above; the return only
        // avoids null dereferences.
        if (murk == null || pouch == null || first == null || second == null
                || third == null || result == null || acid == null) {
            helper.succeed();
            return;
        }

        BlockPos base = new BlockPos(8, 100, 8);
        // The player stands at the centre of the base block, so the ingredients on base, east and
        // south are within reach of the pouch.
        ServerPlayer player = networklessPlayer(murk, "pouch-test", base);
        // Keep the base chunk loaded while the test runs.
        int baseChunkX = base.getX() >> 4;
        int baseChunkZ = base.getZ() >> 4;
        // setChunkForced keeps the chunk loaded between ticks, while getChunkAt makes sure it is
        // loaded right now before blocks and entities are added.
        murk.setChunkForced(baseChunkX, baseChunkZ, true);
        murk.getChunkAt(base);
        BlockPos[] ingredientPositions = {base, base.east(), base.south()};
        Item[] ingredients = {first, second, third};
        net.minecraft.world.entity.item.ItemEntity[] ingredientEntities =
                new net.minecraft.world.entity.item.ItemEntity[ingredients.length];
        for (int index = 0; index < ingredients.length; index++) {
            BlockPos position = ingredientPositions[index];
            murk.setBlockAndUpdate(position, acid.defaultBlockState());
            // Each item entity is placed 0.1 above the bottom of its acid block so it sits inside
            // the fluid.
            ingredientEntities[index] = new net.minecraft.world.entity.item.ItemEntity(murk,
                    position.getX() + 0.5D, position.getY() + 0.1D, position.getZ() + 0.5D,
                    new ItemStack(ingredients[index], 5));
            // A pickup delay of Short.MAX_VALUE (32767 ticks) keeps the fake player from picking
            // up the stacks, so only the pouch can consume them.
            ingredientEntities[index].setPickUpDelay(Short.MAX_VALUE);
            ingredientEntities[index].setDeltaMovement(Vec3.ZERO);
            helper.assertTrue(murk.addFreshEntity(ingredientEntities[index]),
                    "Could not add catenation ingredient entity " + index);
        }
        // The decoy stack of sticks is on acid right next to the ingredients; its count must still
        // be 5 afterwards.
        BlockPos decoyPosition = base.west();
        murk.setBlockAndUpdate(decoyPosition, acid.defaultBlockState());
        net.minecraft.world.entity.item.ItemEntity decoy = new net.minecraft.world.entity.item.ItemEntity(
                murk, decoyPosition.getX() + 0.5D, decoyPosition.getY() + 0.1D,
                decoyPosition.getZ() + 0.5D, new ItemStack(Items.STICK, 5));
        decoy.setPickUpDelay(Short.MAX_VALUE);
        decoy.setDeltaMovement(Vec3.ZERO);
        helper.assertTrue(murk.addFreshEntity(decoy), "Could not add catenation decoy entity");
        ItemStack held = new ItemStack(pouch);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);

        // The pouch is used two ticks after setup, and all cleanup is in the finally block so
        // forced chunks and entities are released even when an assertion throws.
        helper.runAfterDelay(2L, () -> {
            java.util.List<net.minecraft.world.entity.item.ItemEntity> results = new java.util.ArrayList<>();
            try {
                var useResult = pouch.use(murk, player, InteractionHand.MAIN_HAND);
                // Colixium output is counted inside a 6-block margin around the base block, which
                // covers every setup position.
                net.minecraft.world.phys.AABB resultArea = new net.minecraft.world.phys.AABB(base).inflate(6.0D);
                for (Entity entity : murk.getAllEntities()) {
                    if (entity instanceof net.minecraft.world.entity.item.ItemEntity itemEntity
                            && resultArea.intersects(itemEntity.getBoundingBox())
                            && itemEntity.getItem().is(result)) {
                        results.add(itemEntity);
                    }
                }
                // A count of exactly one rejects both missing output and duplicated output; the
                // message prints every count and the use result to help diagnose failures.
                helper.assertTrue(results.size() == 1 && held.isEmpty()
                                && ingredientEntities[0].getItem().isEmpty()
                                && ingredientEntities[1].getItem().isEmpty()
                                && ingredientEntities[2].getItem().isEmpty()
                                && decoy.getItem().getCount() == 5,
                        "Catenation pouch duplicated output or consumed unrelated items [results="
                                + results.size() + ", held=" + held.getCount()
                                + ", ingredients=" + ingredientEntities[0].getItem().getCount()
                                + "/" + ingredientEntities[1].getItem().getCount()
                                + "/" + ingredientEntities[2].getItem().getCount()
                                + ", decoy=" + decoy.getItem().getCount()
                                + ", useResult=" + useResult + "]");
                helper.succeed();
            } finally {
                player.discard();
                decoy.discard();
                for (net.minecraft.world.entity.item.ItemEntity ingredient : ingredientEntities) {
                    ingredient.discard();
                }
                for (net.minecraft.world.entity.item.ItemEntity output : results) {
                    output.discard();
                }
                // Releases the forced chunk only after all test entities are discarded.
                murk.setChunkForced(baseChunkX, baseChunkZ, false);
            }
        });
    }

    /**
     * Builds the fake player in the test's own level at BlockPos.ZERO.
     */
    private static ServerPlayer networklessPlayer(GameTestHelper helper, String name) {
        return networklessPlayer(helper.getLevel(), name);
    }

    private static ServerPlayer networklessPlayer(ServerLevel level, String name) {
        return networklessPlayer(level, name, BlockPos.ZERO);
    }

    /**
     * Creates a server player with a random UUID whose isSpectator and isCreative always return
     * false, regardless of the server's default game mode.
     */
    private static ServerPlayer networklessPlayer(ServerLevel level, String name, BlockPos position) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level,
                new GameProfile(UUID.randomUUID(), name),
                ClientInformation.createDefault()) {
            @Override
            public boolean isSpectator() {
                return false;
            }

            @Override
            public boolean isCreative() {
                return false;
            }
        };
        // EmbeddedChannel gives the serverbound Connection a live in-memory channel without
        // opening a socket.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        // Constructing the listener attaches it to the player as its connection, and the empty
        // send override drops every outgoing packet, so server code that sends to the player does
        // not fail.
        new ServerGamePacketListenerImpl(level.getServer(), connection,
                player, CommonListenerCookie.createInitial(player.getGameProfile(), false)) {
            @Override
            public void send(net.minecraft.network.protocol.Packet<?> packet,
                             net.minecraft.network.PacketSendListener listener) {
            }
        };
        // Centres the player on the block in x and z before adding it to the level, so it spawns
        // at the requested position.
        player.moveTo(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D, 0.0F, 0.0F);
        level.addNewPlayer(player);
        return player;
    }

    /**
     * Compares positions and angles with a 0.001 tolerance, so 4.5004 matches 4.5 while 4.502 does
     * not.
     */
    private static boolean close(double actual, double expected) {
        return Math.abs(actual - expected) < 0.001D;
    }
}
