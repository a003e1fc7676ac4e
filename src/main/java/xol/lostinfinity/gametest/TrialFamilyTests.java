/*
 * Game tests for the trial item family and the trial arena. The first test walks four parallel
 * arrays, one index per trial item, checking each item's registration, stack size, tooltip and
 * event type and the basic, deviant and titan ids derived from that event type, then checks the
 * seven wave contracts and the gate and observer renderer. The second test uses the trial gate
 * against a fixed region of absolute world coordinates through two nested delayed callbacks. In
 * order it checks survival, sneaking and creative activations, observer NBT, flight punishment,
 * the stage check while a mob is present, and self-removal once the trial is complete. A finally
 * block discards every spawned entity and unforces the two arena chunks.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyMobRenderMetadata;
import xol.lostinfinity.content.LegacyTrialGateBlock;
import xol.lostinfinity.content.LegacyTrialObserverEntity;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyTrialItem;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class TrialFamilyTests {
    /**
     * IDS, NAMES, EVENT_TYPES and BASIC_IDS are read with the same index and must stay aligned;
     * for example, index 3 is trialstray, named Stray, with event type 8 and basic id stray.
     */
    private static final String[] IDS = {"trialblaze", "trialskeleton", "trialspider", "trialstray", "trialenderman", "trialcreeper", "trialllama", "trialmagmacube", "trialpigman", "trialzombie", "trialvex", "trialshulker"};
    private static final String[] NAMES = {"Blaze", "Skeleton", "Spider", "Stray", "Enderman", "Creeper", "Llama", "Magma Cube", "Pigman", "Zombie", "Vex", "Shulker"};
    /**
     * The event type is not the array index: it is the byte passed to the observer's id lookups
     * and to deviantId and titanId, so trialstray at index 3 maps to type 8 and deviantId(8) gives
     * deviantstray.
     */
    private static final byte[] EVENT_TYPES = {0, 1, 2, 8, 4, 3, 5, 6, 7, 10, 9, 11};
    private static final String[] BASIC_IDS = {"blaze", "skeleton", "spider", "stray", "enderman", "creeper", "llama", "magma_cube", "zombified_piglin", "zombie", "vex", "shulker"};

    /**
     * Only static test methods; never instantiated.
     */
    private TrialFamilyTests() {
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void allTrialItemsMappingsAndWavesAreExact(GameTestHelper helper) {
        // Each assertTrue throws when its condition is false, so the cast on the next lines is
        // reached only for a LegacyTrialItem.
        for (int index = 0; index < IDS.length; index++) {
            String id = IDS[index];
            Item registered = LegacyContent.item(id);
            helper.assertTrue(registered instanceof LegacyTrialItem, id + " is still routed through the generic item placeholder");
            LegacyTrialItem trial = (LegacyTrialItem) registered;
            ItemStack stack = new ItemStack(trial);
            List<Component> tooltip = new ArrayList<>();
            // The tooltip is filled using the test level's context and the normal flag, and
            // exactly two lines are expected back.
            trial.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.Default.NORMAL);
            // Every property is folded into one condition, so any mismatch fails with the same
            // message naming the item id.
            helper.assertTrue(
                    stack.getMaxStackSize() == 64
                            && trial.mobName().equals(NAMES[index])
                            && trial.eventType() == EVENT_TYPES[index]
                            && tooltip.size() == 2
                            && tooltipLine(tooltip.get(0), "Overworld: Teleport to the Celestial Trial Arena.", ChatFormatting.GOLD)
                            && tooltipLine(tooltip.get(1), "Can be used in the Arena to begin the Trial of the " + NAMES[index] + ".", ChatFormatting.GREEN),
                    id + " lost its exact ItemTrial stack, tooltip, or event mapping");
            byte type = EVENT_TYPES[index];
            // The event byte, not the loop index, keys all three lookups, so a wrong EVENT_TYPES
            // entry fails here even if the basic id happens to match.
            helper.assertTrue(
                    LegacyTrialObserverEntity.basicId(type).equals(BASIC_IDS[index])
                            && LegacyTrialObserverEntity.deviantId(type).equals(deviantId(type))
                            && LegacyTrialObserverEntity.titanId(type).equals(titanId(type)),
                    id + " lost its basic/deviant/titan event mapping");
        }

        // Wave messages are indexed by stage minus one, so stage 1 reads the first entry.
        String[] messages = {
                "The first wave has arrived.",
                "The deviant wave has arrived.",
                "The super mutated wave has arrived.",
                "The second deviant wave has arrived.",
                "The second super mutated wave has arrived.",
                "The mixed wave has arrived.",
                "The final wave has arrived."
        };
        // Columns are basic, deviant and super mutant counts, then a titan flag where 1 means
        // true; for example, stage 7 reads {2, 2, 2, 1}: two of each kind plus a titan.
        int[][] counts = {
                {10, 0, 0, 0},
                {0, 6, 0, 0},
                {0, 0, 2, 0},
                {0, 10, 0, 0},
                {0, 0, 5, 0},
                {0, 5, 5, 0},
                {2, 2, 2, 1}
        };
        // Stages 1 through 7 are covered; stage 0 is not part of the table.
        for (byte stage = 1; stage <= 7; stage++) {
            LegacyTrialObserverEntity.WaveContract wave = LegacyTrialObserverEntity.waveContract(stage);
            int[] expected = counts[stage - 1];
            helper.assertTrue(
                    wave.message().equals(messages[stage - 1])
                            && wave.basicCount() == expected[0]
                            && wave.deviantCount() == expected[1]
                            && wave.superMutantCount() == expected[2]
                            && wave.titan() == (expected[3] == 1),
                    "Trial stage " + stage + " lost its exact wave contract");
        }

        // The && chain stops at a null renderer before any of its fields are read.
        LegacyMobRenderMetadata.RendererDefinition renderer = LegacyMobRenderMetadata.renderer("trialobserver");
        helper.assertTrue(LegacyContent.block("trialgate") instanceof LegacyTrialGateBlock
                        && renderer != null
                        && renderer.modelClass().equals("ModelTrialObserver")
                        && renderer.shadow() == 0.5F
                        && renderer.scale() == 6.0F
                        && renderer.texture().getPath().equals("textures/entity/trialobserver.png"),
                "Trial gate or Trial Observer's exact 6x renderer is missing");
        helper.succeed();
    }

    /**
     * The test works on absolute world coordinates and runs under its own batch name; the 140-tick
     * timeout covers the 10-tick and 30-tick delays below.
     */
    @GameTest(
            template = "contest/holodeckpiece",
            batch = "trial_arena_absolute",
            timeoutTicks = 140
    )
    public static void trialAbsoluteArenaBehaviorIsExactAndIsolated(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The true argument applies Normal difficulty even if the world's difficulty is locked.
        level.getServer().setDifficulty(Difficulty.NORMAL, true);

        // Discards every observer anywhere, plus any mob overlapping the arena box, so results are
        // not affected by entities left from earlier runs.
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof LegacyTrialObserverEntity
                    || (entity instanceof Mob && entity.getBoundingBox().intersects(LegacyTrialObserverEntity.ARENA_AABB))) {
                entity.discard();
            }
        }
        // Chunks (32, 27) and (32, 28) cover x 512 to 527 and z 432 to 463, which holds the
        // observer spot (522, 438) and the arena spawn (521.5, 450); the finally block unforces
        // them.
        level.setChunkForced(32, 27, true);
        level.setChunkForced(32, 28, true);
        level.getChunkAt(new BlockPos(522, 75, 438));
        level.getChunkAt(new BlockPos(521, 62, 450));
        // The same sweep is repeated after the arena chunks have been loaded by the two getChunkAt
        // calls.
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof LegacyTrialObserverEntity
                    || (entity instanceof Mob && entity.getBoundingBox().intersects(LegacyTrialObserverEntity.ARENA_AABB))) {
                entity.discard();
            }
        }

        // The gate is never placed in the world; use is called directly with its default state, so
        // the hit result only supplies a position at the block's centre.
        LegacyTrialGateBlock gate = (LegacyTrialGateBlock) LegacyContent.block("trialgate");
        BlockPos gatePosition = helper.absolutePos(new BlockPos(1, 2, 1));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(gatePosition), Direction.UP, gatePosition, false);
        // Every entity created by the test is added here so the finally block can discard it.
        List<Entity> cleanup = new ArrayList<>();

        // A zombie with no gravity and no AI stays at its spot inside the arena; activation is
        // expected to remove it.
        Mob oldArenaMob = EntityType.ZOMBIE.create(level);
        helper.assertTrue(oldArenaMob != null, "Could not create the old arena mob");
        cleanup.add(oldArenaMob);
        oldArenaMob.setPos(520.0, 63.0, 438.0);
        oldArenaMob.setNoGravity(true);
        oldArenaMob.setNoAi(true);
        helper.assertTrue(level.addFreshEntity(oldArenaMob), "Could not add the old arena mob");

        // No gravity keeps the player from falling, so its position after teleport can be compared
        // exactly.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        cleanup.add(player);
        player.setNoGravity(true);
        helper.assertTrue(level.addFreshEntity(player), "Could not add Trial Gate survival player");
        // A second survival player stands at the arena spawn, the same point the gate later
        // teleports players to.
        Player arenaLoader = helper.makeMockPlayer(GameType.SURVIVAL);
        cleanup.add(arenaLoader);
        arenaLoader.moveTo(521.5, 62.0, 450.0, 0.0F, 0.0F);
        arenaLoader.setNoGravity(true);
        helper.assertTrue(level.addFreshEntity(arenaLoader), "Could not add Trial arena loader");
        // A stack of two lets the check see exactly one item consumed, leaving a count of 1.
        ItemStack creeperTrial = new ItemStack(LegacyContent.item("trialcreeper"), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, creeperTrial);
        // After 10 ticks, observers are cleared again so the single observer found later must come
        // from this activation.
        helper.runAfterDelay(10L, () -> {
            level.getChunkAt(new BlockPos(522, 75, 438));
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof LegacyTrialObserverEntity) {
                    entity.discard();
                }
            }
            // The result is kept and checked only inside the later callback.
            InteractionResult result = gate.use(gate.defaultBlockState(), level, gatePosition, player, InteractionHand.MAIN_HAND, hit);
            // The checks run 30 ticks after activation, 40 ticks after the test starts.
            helper.runAfterDelay(30L, () -> {
                try {
                    List<LegacyTrialObserverEntity> observers = observersInArena(level);
                    cleanup.addAll(observers);
                    // Event type 3 is the one EVENT_TYPES pairs with trialcreeper.
                    helper.assertTrue(
                            result == InteractionResult.SUCCESS
                                    && oldArenaMob.isRemoved()
                                    && creeperTrial.getCount() == 1
                                    && observers.size() == 1
                                    && observers.get(0).getEventType() == 3
                                    && exactPosition(player, 521.5, 62.0, 450.0),
                            "Trial activation did not clear, spawn, teleport, map, or consume exactly");

                    // Sneaking must leave the item count, the player's position and the observer
                    // unchanged.
                    player.setShiftKeyDown(true);
                    Vec3 beforeSneak = player.position();
                    gate.use(gate.defaultBlockState(), level, gatePosition, player, InteractionHand.MAIN_HAND, hit);
                    helper.assertTrue(
                            creeperTrial.getCount() == 1
                                    && player.position().equals(beforeSneak)
                                    && !observers.get(0).isRemoved(),
                            "Sneaking at the Trial Gate was not a successful no-op");
                    player.setShiftKeyDown(false);

                    // A creative player's single blaze trial must still be consumed and teleport
                    // it to the same arena spawn, while the survival player remains.
                    Player creative = helper.makeMockPlayer(GameType.CREATIVE);
                    cleanup.add(creative);
                    helper.assertTrue(level.addFreshEntity(creative), "Could not add Trial Gate creative player");
                    ItemStack creativeTrial = new ItemStack(LegacyContent.item("trialblaze"));
                    creative.setItemInHand(InteractionHand.MAIN_HAND, creativeTrial);
                    gate.use(gate.defaultBlockState(), level, gatePosition, creative, InteractionHand.MAIN_HAND, hit);
                    helper.assertTrue(
                            creativeTrial.isEmpty()
                                    && exactPosition(creative, 521.5, 62.0, 450.0)
                                    && !player.isRemoved(),
                            "Creative Trial activation did not consume or teleport exactly");

                    // The arena card sends the player to z 464, fourteen blocks past the arena
                    // spawn at z 450.
                    ItemStack arenaCard = new ItemStack(LegacyContent.item("arenacard"));
                    creative.setItemInHand(InteractionHand.MAIN_HAND, arenaCard);
                    gate.use(gate.defaultBlockState(), level, gatePosition, creative, InteractionHand.MAIN_HAND, hit);
                    helper.assertTrue(
                            arenaCard.isEmpty()
                                    && exactPosition(creative, 521.5, 62.0, 464.0),
                            "Arena Exit Pass did not consume or teleport exactly");

                    // After both activations exactly one live observer must be inside the arena
                    // box.
                    List<LegacyTrialObserverEntity> activeObservers = observersInArena(level);
                    helper.assertTrue(activeObservers.size() == 1, "Creative Trial activation did not leave one observer");
                    LegacyTrialObserverEntity observer = activeObservers.get(0);
                    cleanup.add(observer);

                    // Negative bytes outside every mapped event and stage check that the raw bytes
                    // survive a save and reload under the EventType and EventStage keys.
                    observer.setEventType((byte) -7);
                    observer.setStage((byte) -8);
                    CompoundTag saved = new CompoundTag();
                    observer.addAdditionalSaveData(saved);
                    // The reload target is a fresh observer that is never added to the level.
                    LegacyTrialObserverEntity loaded = createObserver(helper, level);
                    loaded.readAdditionalSaveData(saved);
                    helper.assertTrue(
                            saved.getByte("EventType") == -7
                                    && saved.getByte("EventStage") == -8
                                    && loaded.getEventType() == -7
                                    && loaded.getStage() == -8,
                            "Trial Observer did not preserve raw byte EventType/EventStage NBT");
                    // An empty tag must leave both values at zero; CompoundTag.getByte returns 0
                    // for a missing key.
                    loaded.readAdditionalSaveData(new CompoundTag());
                    helper.assertTrue(
                            loaded.getEventType() == 0 && loaded.getStage() == 0,
                            "Missing Trial Observer byte tags did not restore raw zero");
                    // Both values are reset so the tick checks below start from stage 0 with a
                    // valid event type.
                    observer.setEventType((byte) 0);
                    observer.setStage((byte) 0);

                    helper.assertTrue(
                            observer.isInvulnerable() && !observer.isPersistenceRequired(),
                            "Trial Observer lost its exact invulnerable/non-persistent flags");

                    // Setting tickCount to 15 before aiStep runs the flight check directly; a
                    // flying survival player at full health must drop to a quarter of its maximum,
                    // for example 20 to 5, and the observer must sit at (522, 75, 438).
                    Player flying = helper.makeMockPlayer(GameType.SURVIVAL);
                    cleanup.add(flying);
                    flying.moveTo(521.5, 62.0, 450.0, 0.0F, 0.0F);
                    flying.setNoGravity(true);
                    helper.assertTrue(level.addFreshEntity(flying), "Could not add Trial flight-check player");
                    flying.getAbilities().flying = true;
                    flying.setHealth(flying.getMaxHealth());
                    observer.tickCount = 15;
                    observer.aiStep();
                    helper.assertTrue(
                            exactPosition(observer, 522.0, 75.0, 438.0)
                                    && flying.getHealth() == flying.getMaxHealth() * 0.25F,
                            "Every-15 Trial flight punishment or forced position changed "
                                    + "[observer=" + observer.position()
                                    + ", player=" + flying.position()
                                    + ", health=" + flying.getHealth() + "/" + flying.getMaxHealth()
                                    + ", flying=" + flying.getAbilities().flying + "]");
                    // Flight is switched off so this player is not punished again at later ticks.
                    flying.getAbilities().flying = false;

                    // tickCount 30 triggers the same flight check, and a creative flyer must keep
                    // full health.
                    Player creativeFlying = helper.makeMockPlayer(GameType.CREATIVE);
                    cleanup.add(creativeFlying);
                    creativeFlying.moveTo(521.5, 62.0, 450.0);
                    creativeFlying.getAbilities().flying = true;
                    creativeFlying.setHealth(creativeFlying.getMaxHealth());
                    helper.assertTrue(level.addFreshEntity(creativeFlying), "Could not add creative flying Trial player");
                    observer.tickCount = 30;
                    observer.aiStep();
                    helper.assertTrue(
                            creativeFlying.getHealth() == creativeFlying.getMaxHealth(),
                            "Creative flight was incorrectly punished by the Trial Observer");

                    // A zombie placed inside the arena must keep the stage at 0 when tickCount is
                    // 40.
                    Zombie blocker = EntityType.ZOMBIE.create(level);
                    helper.assertTrue(blocker != null, "Could not create Trial blocker");
                    cleanup.add(blocker);
                    blocker.setPos(522.0, 63.0, 438.0);
                    helper.assertTrue(level.addFreshEntity(blocker), "Could not add Trial blocker");
                    observer.tickCount = 40;
                    observer.aiStep();
                    helper.assertTrue(
                            observer.getStage() == 0,
                            "Every-40 stage check ignored another Mob in the absolute arena");
                    // The blocker is removed so the arena holds no mobs for the completion check.
                    blocker.discard();

                    // Stage 7 is the final wave; at tickCount 80 with no mobs in the arena the
                    // observer must remove itself.
                    observer.setStage((byte) 7);
                    observer.tickCount = 80;
                    observer.aiStep();
                    helper.assertTrue(observer.isRemoved(), "An empty completed Trial did not discard its observer");
                    helper.succeed();
                } finally {
                    for (Entity entity : cleanup) {
                        entity.discard();
                    }
                    for (LegacyTrialObserverEntity remaining : observersInArena(level)) {
                        remaining.discard();
                    }
                    level.setChunkForced(32, 27, false);
                    level.setChunkForced(32, 28, false);
                }
            });
        });
    }

    /**
     * Builds an observer through the mod's mob type registry, without adding it to the level, and
     * fails the test if that type does not produce a LegacyTrialObserverEntity.
     */
    private static LegacyTrialObserverEntity createObserver(GameTestHelper helper, ServerLevel level) {
        LegacyMob created = LegacyWorldContent.mobType("trialobserver").create(level);
        helper.assertTrue(created instanceof LegacyTrialObserverEntity,
                "trialobserver is not routed through its dedicated entity class");
        return (LegacyTrialObserverEntity) created;
    }

    /**
     * Returns a new list of live observers overlapping the arena box; removed ones are skipped
     * even if they are still listed in the level.
     */
    private static List<LegacyTrialObserverEntity> observersInArena(ServerLevel level) {
        List<LegacyTrialObserverEntity> result = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof LegacyTrialObserverEntity observer
                && !observer.isRemoved()
                && observer.getBoundingBox().intersects(LegacyTrialObserverEntity.ARENA_AABB)) {
                result.add(observer);
            }
        }
        return result;
    }

    /**
     * Ordered by event type, not by item index: type 3 gives deviantcreeper and type 8 gives
     * deviantstray; a type outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    private static String deviantId(byte type) {
        String[] ids = {"deviantblaze", "deviantskeleton", "deviantspider", "deviantcreeper", "deviantenderman", "deviantllama", "deviantmagmacube", "deviantpiglin", "deviantstray", "deviantvex", "deviantzombie", "deviantshulker"};
        return ids[type];
    }

    /**
     * Uses the same event-type order as deviantId, so type 10 gives titanzombie.
     */
    private static String titanId(byte type) {
        String[] ids = {"titanblaze", "titanskeleton", "titanspider", "titancreeper", "titanenderman", "titanllama", "titanmagmacube", "titanpiglin", "titanstray", "titanvex", "titanzombie", "titanshulker"};
        return ids[type];
    }

    /**
     * A line with no colour returns false instead of throwing, and the colour must match the
     * formatting's RGB value exactly.
     */
    private static boolean tooltipLine(Component line, String text, ChatFormatting color) {
        return line.getString().equals(text)
            && line.getStyle().getColor() != null
            && line.getStyle().getColor().getValue() == color.getColor();
    }

    /**
     * Compares coordinates with == and no tolerance, so teleports must land on exactly these
     * values.
     */
    private static boolean exactPosition(Entity entity, double x, double y, double z) {
        return entity.getX() == x
            && entity.getY() == y
            && entity.getZ() == z;
    }
}
