/*
 * Runs one of several arena minigames as an invisible, immobile mob in the "grandmasteroutpost"
 * dimension, picking the game from getRecoveredId. initializeContest fills the contender and spawn
 * lists, seeds counters in the persistent data tag and runs a per-game setup. After that, tick
 * sends each server tick to the matching per-game method. Outside callers feed events in through
 * scoreTarget, inkBlock, inkPlayer, hitDuelPlayer, eliminateDodgeballPlayer, registerContestTouch
 * and removePlayer. Every game ends through eliminate, finishWithWinner, reward and
 * cleanupAndDiscard, which move players to a lobby, hand out zirconia items and discard the
 * controller.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;

public final class LegacyContestControllerEntity extends LegacyMob {
    private static final String PLAYERS_TAG = "ContestPlayers";
    private static final String SPAWNS_TAG = "ContestSpawns";
    private static final String INITIALIZED_TAG = "ContestInitialized";
    /**
     * Length of one targets round in ticks: the stage timer counts down from this value, and every
     * target window is placed inside it.
     */
    private static final int TARGET_STAGE_LENGTH = 400;
    private static final int TARGET_BETWEEN_LENGTH = 80;
    /**
     * These caps bound the lists both when filled from initializeContest arguments and when
     * rebuilt from a saved tag.
     */
    private static final int MAX_CONTEST_PLAYERS = 49;
    private static final int MAX_CONTEST_SPAWNS = 49;
    private static final int MAX_CONTEST_TOUCHES = 49;

    /**
     * Contenders still in play, in join order. Index 0 is the only player the single-player games
     * (parkour, targets) consult. Together with spawnPositions it is the only collection written
     * to save data; the other collections start empty after a load.
     */
    private final List<UUID> playerList = new ArrayList<>();
    /**
     * Matched to contenders by index. When there are fewer spawns than players, the extra players
     * share the last spawn through Math.min(index, size - 1).
     */
    private final List<BlockPos> spawnPositions = new ArrayList<>();
    private final List<BlockPos> targetPositions = new ArrayList<>();
    /**
     * Keyed by position, so a block drawn twice in setupTargetRound keeps only its last window.
     */
    private final Map<BlockPos, TargetWindow> roundTargets = new HashMap<>();
    /**
     * Targets currently lit and not yet hit; scoreTarget and toggleTargets both remove from it, so
     * a target scores or times out once.
     */
    private final Set<BlockPos> activeTargets = new HashSet<>();
    /**
     * Colour 1..6 per contender, mirrored under InkColor_<uuid> in persistent data so lookups can
     * fall back to it when this map is empty.
     */
    private final Map<UUID, Integer> inkColors = new HashMap<>();
    /**
     * Hit totals capped at 30, mirrored under DuelHits_<uuid>; reaching 30 eliminates the player
     * in tickDuel.
     */
    private final Map<UUID, Integer> duelHits = new HashMap<>();
    private final Set<BlockPos> heatTraps = new HashSet<>();
    private final Set<BlockPos> fountainTraps = new HashSet<>();
    /**
     * Each light-bridge contender's start block, used to return them after a fall.
     */
    private final Map<UUID, BlockPos> bridgeRespawns = new HashMap<>();
    private final Set<BlockPos> litBridge = new HashSet<>();
    /**
     * Block position of each player at the last red-light sample; cleared on green so the first
     * red sample only records a baseline.
     */
    private final Map<UUID, BlockPos> redLightPositions = new HashMap<>();
    /**
     * Dodgeball round wins per contender; the third win ends the game.
     */
    private final Map<UUID, Integer> dodgeScores = new HashMap<>();
    /**
     * Contenders still standing in the current dodgeball round, a subset of playerList that is
     * refilled at the start of each round.
     */
    private final Set<UUID> dodgePlayersInRound = new HashSet<>();

    /**
     * Gravity, AI and physics are off so the entity stays where tick snaps it.
     */
    public LegacyContestControllerEntity(EntityType<? extends LegacyMob> type, Level level) {
        super(type, level);
        setNoGravity(true);
        setNoAi(true);
        noPhysics = true;
    }

    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    /**
     * Drops null and repeated UUIDs and keeps at most 49 contenders and 49 spawns, both in the
     * order given. It then resets the stored counters and runs the setup step of the current game.
     */
    public void initializeContest(List<UUID> players, List<BlockPos> spawns) {
        playerList.clear();
        for (UUID player : players) {
            if (playerList.size() >= MAX_CONTEST_PLAYERS) {
                break;
            }
            if (player != null && !playerList.contains(player)) {
                playerList.add(player);
            }
        }
        spawnPositions.clear();
        for (BlockPos spawn : spawns) {
            if (spawnPositions.size() >= MAX_CONTEST_SPAWNS) {
                break;
            }
            if (spawn != null) {
                spawnPositions.add(spawn.immutable());
            }
        }
        // The starting head count is stored so contenderCount, and with it reward placements,
        // stays correct as playerList shrinks.
        CompoundTag data = getPersistentData();
        data.putBoolean(INITIALIZED_TAG, true);
        data.putInt("ContestPlayerCount", playerList.size());
        data.putInt("ContestStage", 0);
        // Per-game start value from initialStageTimer, e.g. 400 for bombers and 0 for games that
        // set their own timer.
        data.putInt("ContestStageTimer", initialStageTimer());
        data.putInt("ContestBetweenTimer", TARGET_BETWEEN_LENGTH);
        // Parkour is the only game flagged active here; tickParkour and the parkour touch handling
        // do nothing without this flag.
        data.putBoolean("ContestGameActive", is("controller_parkour"));
        data.putInt("ContestScore", 0);
        data.putInt("NextInkColor", 0);
        // Clears any earlier sensor check-in list so removeFailedCheckIn does not see stale
        // touches.
        data.remove("ContestTouched");
        saveControllerLists(data);
        // Hunters, bombers, holodeck, redlight and treadmill have no case here, because the
        // counters set above are all they need.
        switch (getRecoveredId()) {
            case "controller_targets" -> initializeTargets();
            case "controller_duel_arena" -> initializeDuel();
            case "controller_ink_battle" -> initializeInkBattle();
            case "controller_lightbridge" -> initializeLightBridge();
            case "controller_trampoline_dodgeball" -> initializeDodgeball();
            case "controller_parkour" -> announce("Stage 1 begins! Leap across to the other side to prove your agility!", ChatFormatting.GREEN, "generic_ui_1");
        }
    }

    /**
     * The dodgeball step comes before eliminate because eliminateDodgeballPlayer only acts while
     * the player is still in the round set, and it may end the round. The status check afterwards
     * can finish or discard the game, so it is skipped once the entity has been removed.
     */
    public void removePlayer(Player player) {
        if (player == null || !playerList.contains(player.getUUID())) return;
        if (is("controller_trampoline_dodgeball")) eliminateDodgeballPlayer(player);
        eliminate(player.getUUID());
        dodgePlayersInRound.remove(player.getUUID());
        if (!isRemoved()) playerStatusCheck();
    }

    @Override
    public void tick() {
        super.tick();
        // Game logic runs only on the server, while the entity is alive, and only inside the
        // outpost dimension.
        if (level().isClientSide || isRemoved() || !isOutpost()) return;
        // A controller whose data lacks the initialized flag gets five ticks of grace, then is
        // discarded.
        if (!getPersistentData().getBoolean(INITIALIZED_TAG)) {
            if (tickCount > 5) discard();
            return;
        }
        // Every five ticks the controller is moved back to its fixed spot for this game; unknown
        // games snap to their own position.
        if (tickCount % 5 == 0) {
            Vec3 snap = controllerPosition();
            moveTo(snap.x, snap.y, snap.z, getYRot(), getXRot());
        }
        // With no contenders left the game is cleaned up, again after a five-tick grace.
        if (playerList.isEmpty()) {
            if (tickCount > 5) cleanupAndDiscard();
            return;
        }
        String id = getRecoveredId();
        // Once a second, games that do not track contenders themselves drop anyone offline or
        // outside the arena.
        if (tickCount % 20 == 0 && usesBaseStatusCheck(id)) {
            playerStatusCheck();
            // The status check may have finished the game and discarded this entity, so no game
            // tick follows.
            if (isRemoved()) return;
        }
        switch (id) {
            case "controller_hunters" -> tickHunters();
            case "controller_bombers" -> tickBombers();
            case "controller_holodeck" -> tickHolodeck();
            case "controller_targets" -> tickTargets();
            case "controller_parkour" -> tickParkour();
            case "controller_duel_arena" -> tickDuel();
            case "controller_trampoline_dodgeball" -> tickDodgeball();
            case "controller_redlight" -> tickRedLight();
            case "controller_ink_battle" -> tickInkBattle();
            case "controller_lightbridge" -> tickLightBridge();
            case "controller_treadmill" -> tickTreadmill();
        }
    }

    /**
     * Points depend on how early in a target's lit window it is hit. Example: a window with timing
     * 300 and duration 100, hit at remaining 280, gives difference 20 and ratio 0.2, so 3 points.
     * A hit at remaining 230 gives ratio 0.7, so 1 point. Unlit or unknown targets score nothing
     * but are still switched off.
     */
    public void scoreTarget(BlockPos position) {
        if (!is("controller_targets") || getPersistentData().getInt("ContestStageTimer") <= 0) return;
        TargetWindow target = roundTargets.get(position);
        int remaining = getPersistentData().getInt("ContestStageTimer");
        int points = 0;
        if (target != null && activeTargets.contains(position)) {
            // The timer counts down, so timing minus remaining is the number of ticks since the
            // target lit. A hit on the very tick it lit gives 0 and scores nothing.
            int difference = target.timing() - remaining;
            if (difference > 0) {
                double ratio = (double) difference / target.duration();
                points = ratio < 0.4 ? 3 : ratio < 0.7 ? 2 : 1;
                activeTargets.remove(position);
            }
        }
        setTargetState(position, false);
        if (points > 0) {
            getPersistentData().putInt("ContestScore", getPersistentData().getInt("ContestScore") + points);
            SoundEvent scoreSound = LegacyContent.sound("minigame_score");
            if (scoreSound != null) level().playSound(null, position, scoreSound, SoundSource.MASTER, 1.0F, 0.8F + random.nextFloat() * 0.4F);
            announce("SCORE : " + getPersistentData().getInt("ContestScore"), ChatFormatting.GREEN, null);
        }
    }

    /**
     * The owner's colour comes from the map or else the mirrored persistent value. Only
     * LegacyInkableBlock blocks whose centre lies inside the ink arena are recoloured, and an
     * owner with no colour inks nothing.
     */
    public void inkBlock(UUID owner, BlockPos position) {
        if (!is("controller_ink_battle")) return;
        Integer color = inkColors.containsKey(owner) ? inkColors.get(owner) : getPersistentData().contains("InkColor_" + owner, Tag.TAG_INT) ? getPersistentData().getInt("InkColor_" + owner) : null;
        if (color == null || !inkArena().contains(position.getX() + .5, position.getY() + .5, position.getZ() + .5)) return;
        BlockState state = level().getBlockState(position);
        if (state.getBlock() instanceof LegacyInkableBlock) {
            level().setBlockAndUpdate(position, LegacyInkableBlock.withAmount(state, color));
        }
    }

    /**
     * Being inked does not eliminate; the target is moved to a random spawn, which may be any
     * contender's.
     */
    public void inkPlayer(Player target) {
        if (!is("controller_ink_battle") || spawnPositions.isEmpty()) return;
        BlockPos spawn = spawnPositions.get(random.nextInt(spawnPositions.size()));
        target.teleportTo(spawn.getX(), spawn.getY(), spawn.getZ());
    }

    /**
     * Adds hits for a contender only, capped at 30, and mirrors the total to persistent data. The
     * elimination at 30 happens later in tickDuel.
     */
    public void hitDuelPlayer(Player target, int hits) {
        if (!is("controller_duel_arena") || !playerList.contains(target.getUUID())) return;
        int value = Math.min(30, duelHits.getOrDefault(target.getUUID(), 0) + hits);
        duelHits.put(target.getUUID(), value);
        getPersistentData().putInt("DuelHits_" + target.getUUID(), value);
        announce(target.getName().getString() + " is at " + value + " hits", ChatFormatting.RED, null);
    }

    /**
     * The remove call both checks and clears round membership, so a player is processed once per
     * round. When one contender is left, they gain a round win. The third win ends the game;
     * otherwise every contender re-enters the round and is sent to their spawn by index.
     */
    public void eliminateDodgeballPlayer(Player player) {
        if (!is("controller_trampoline_dodgeball") || !dodgePlayersInRound.remove(player.getUUID())) return;
        announce("A contender was eliminated!", ChatFormatting.RED, "game_buzzer");
        teleport(player, new BlockPos(235, 55, -48));
        if (dodgePlayersInRound.size() == 1) {
            UUID winner = dodgePlayersInRound.iterator().next();
            int oldScore = dodgeScores.getOrDefault(winner, 0);
            dodgeScores.put(winner, oldScore + 1);
            // oldScore is the count before this win, so 2 means this is the third round won.
            if (oldScore >= 2) {
                finishDodgeball(winner);
            } else {
                dodgePlayersInRound.clear();
                dodgePlayersInRound.addAll(playerList);
                for (int index = 0; index < playerList.size(); index++) {
                    Player contender = findPlayer(playerList.get(index));
                    if (contender != null && !spawnPositions.isEmpty()) {
                        BlockPos spawn = spawnPositions.get(Math.min(index, spawnPositions.size() - 1));
                        teleport(contender, spawn);
                    }
                }
                announce("Next round, begin!", ChatFormatting.GREEN, "minigame_powerup");
            }
        }
    }

    @Override
    public void registerContestTouch(Player player) {
        if (level().isClientSide || !isOutpost()) return;
        if (is("controller_lightbridge")) {
            // A contender's touch on the light bridge ends the game at once: everyone else is eliminated
            // before the toucher is declared winner.
            if (!playerList.contains(player.getUUID())) return;
            // Iterates over a copy because eliminate removes from playerList.
            for (UUID contender : List.copyOf(playerList)) if (!contender.equals(player.getUUID())) eliminate(contender);
            if (playerList.contains(player.getUUID())) finishWithWinner(player.getUUID());
            return;
        }
        // Each touch by the contender moves parkour to the next stage and sends them back to the
        // start block. With the counter starting at 0, five touches reach stage 5 and the sixth
        // declares the winner.
        if (is("controller_parkour")) {
            if (!getPersistentData().getBoolean("ContestGameActive") || !playerList.contains(player.getUUID())) return;
            int stage = getPersistentData().getInt("ContestStage");
            if (stage < 5) {
                getPersistentData().putInt("ContestStage", stage + 1);
                teleport(player, new BlockPos(187, 46, 254));
                announce("Stage " + (stage + 1) + " begins!", ChatFormatting.GREEN, "generic_ui_1");
            } else {
                finishWithWinner(player.getUUID());
            }
            return;
        }
        // Other games pass the touch to the parent class.
        super.registerContestTouch(player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Besides the parent's data, only the contender and spawn lists are written.
        saveControllerLists(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        loadControllerLists(tag);
        // If the saved tag carries the initialized flag, it is copied into persistent data so tick
        // does not discard the reloaded controller.
        if (tag.getBoolean(INITIALIZED_TAG)) getPersistentData().putBoolean(INITIALIZED_TAG, true);
    }

    /**
     * Removes any contender who is offline, in another level or outside the arena box. Afterwards
     * a single survivor wins and an empty list ends the game.
     */
    private void playerStatusCheck() {
        AABB arena = arena();
        for (UUID player : List.copyOf(playerList)) {
            Player entity = findPlayer(player);
            if (entity == null || !arena.contains(entity.position())) eliminate(player);
        }
        if (playerList.size() == 1) finishWithWinner(playerList.get(0));
        else if (playerList.isEmpty()) cleanupAndDiscard();
    }

    /**
     * Counts down the stage timer. When it reaches 0 the stage advances: stages 1 and 5 always
     * release a hunter (ranged from stage 5 on) for 400 ticks. Other stages flip a coin between
     * another hunter and a 300-tick sensor check-in.
     */
    private void tickHunters() {
        CompoundTag data = getPersistentData();
        int timer = data.getInt("ContestStageTimer");
        // Five ticks before a check-in ends, anyone absent from the ContestTouched list is
        // eliminated.
        if (timer == 5 && data.getBoolean("ContestTouchInProgress")) removeFailedCheckIn();
        if (timer > 0) {
            data.putInt("ContestStageTimer", timer - 1);
            return;
        }
        int stage = data.getInt("ContestStage") + 1;
        data.putInt("ContestStage", stage);
        boolean summon = stage == 1 || stage == 5 || random.nextBoolean();
        if (summon) {
            spawnBloodhunter(stage >= 5);
            data.putInt("ContestStageTimer", 400);
            announce("A new hunter has been released!", ChatFormatting.GOLD, null);
        } else {
            data.putInt("ContestStageTimer", 300);
            data.putBoolean("ContestTouchInProgress", true);
            data.remove("ContestTouched");
            announce("Time to come out of hiding! You have 15 seconds to touch a sensor block.", ChatFormatting.DARK_AQUA, null);
        }
    }

    /**
     * Every 400 ticks it opens six powerups, provided at least six closed powerup blocks exist in
     * the arena. Each opening picks a random closed spot and one of four types.
     */
    private void tickBombers() {
        CompoundTag data = getPersistentData();
        int timer = data.getInt("ContestStageTimer");
        if (timer <= 0) {
            List<BlockPos> locations = findBlocks("bombers_powerup_closed", arena());
            if (locations.size() >= 6) {
                for (int index = 0; index < 6; index++) {
                    // Picks are drawn with replacement, so fewer than six distinct blocks may open
                    // and a block may change type twice.
                    BlockPos position = locations.get(random.nextInt(locations.size()));
                    String blockId = switch (random.nextInt(4)) {
                        case 0 -> "bombers_powerup_speed";
                        case 1 -> "bombers_powerup_size";
                        case 2 -> "bombers_powerup_cooldown";
                        default -> "bombers_powerup_shield";
                    };
                    Block block = LegacyContent.block(blockId);
                    if (block != null) level().setBlockAndUpdate(position, block.defaultBlockState());
                }
                announce("Powerups have been opened in the arena! Claim them before your foes do.", ChatFormatting.GOLD, "minigame_announcement");
            }
            data.putInt("ContestStage", data.getInt("ContestStage") + 1);
            data.putInt("ContestStageTimer", 400);
        } else {
            data.putInt("ContestStageTimer", timer - 1);
        }
    }

    /**
     * Every 120 ticks the stage advances and cycles through three steps. Stage % 3 == 1 spawns a
     * skeleton or husk on a random tile, 2 does nothing and 0 removes a whole 5 by 5 tile.
     * Example: stage 1 spawns, stage 2 rests, stage 3 drops a tile.
     */
    private void tickHolodeck() {
        CompoundTag data = getPersistentData();
        int timer = data.getInt("ContestStageTimer");
        if (timer > 0) {
            data.putInt("ContestStageTimer", timer - 1);
            return;
        }
        int stage = data.getInt("ContestStage") + 1;
        data.putInt("ContestStage", stage);
        data.putInt("ContestStageTimer", 120);
        if (stage % 3 == 0) {
            BlockPos tile = randomHolodeckTile();
            if (tile != null) {
                for (int x = 0; x < 5; x++) for (int z = 0; z < 5; z++) level().removeBlock(tile.offset(x, 0, z), false);
                announce("Who's ready to fall into the void?", ChatFormatting.GOLD, "spire_target");
            }
        } else if (stage % 3 == 1) {
            BlockPos tile = randomHolodeckTile();
            if (tile != null && level() instanceof ServerLevel server) {
                Entity spawned = random.nextBoolean() ? EntityType.SKELETON.create(server) : EntityType.HUSK.create(server);
                if (spawned != null) {
                    // The tile position is a corner, so +2.5 places the mob at the centre of the 5
                    // by 5 tile.
                    spawned.moveTo(tile.getX() + 2.5, tile.getY() + 1, tile.getZ() + 2.5, 0, 0);
                    server.addFreshEntity(spawned);
                }
            }
        }
    }

    /**
     * Five rounds run, stages 0 to 4. Stage 0 with no targets sets up the first round. After that
     * the timer counts down while targets toggle, and at 0 the next round starts; reaching stage 5
     * scores and ends the game.
     */
    private void tickTargets() {
        CompoundTag data = getPersistentData();
        if (data.getBoolean("ContestTargetsFinished")) return;
        int timer = data.getInt("ContestStageTimer");
        if (data.getInt("ContestStage") == 0 && roundTargets.isEmpty()) {
            setupTargetRound();
            timer = TARGET_STAGE_LENGTH;
            data.putInt("ContestStageTimer", timer);
        } else if (timer <= 0) {
            int stage = data.getInt("ContestStage") + 1;
            data.putInt("ContestStage", stage);
            if (stage >= 5) {
                finishTargets();
                return;
            }
            data.putInt("ContestBetweenTimer", TARGET_BETWEEN_LENGTH);
            data.putInt("ContestStageTimer", TARGET_STAGE_LENGTH);
            setupTargetRound();
        } else {
            data.putInt("ContestStageTimer", timer - 1);
            toggleTargets(timer);
        }
    }

    /**
     * Follows only the first contender. Leaving the arena sends them back to the start and adds a
     * fail, which lowers the parkour reward. Platforms with amount 0 act as springs.
     */
    private void tickParkour() {
        if (!getPersistentData().getBoolean("ContestGameActive")) return;
        Player player = playerList.isEmpty() ? null : findPlayer(playerList.get(0));
        if (player == null) {
            cleanupAndDiscard();
            return;
        }
        if (!arena().contains(player.position())) {
            teleport(player, new BlockPos(187, 46, 254));
            getPersistentData().putInt("ContestFails", getPersistentData().getInt("ContestFails") + 1);
            announce("Stage failed! Try again.", ChatFormatting.GREEN, null);
        }
        BlockState below = level().getBlockState(player.blockPosition().below());
        if (isBlock(below, "parkour_platform") && getAmount(below) == 0) {
            // Adds 0.6 upward to the player's current velocity for as long as they stand on a
            // spring platform.
            player.setDeltaMovement(player.getDeltaMovement().add(0, .6, 0));
            player.hasImpulse = true;
        }
        // Every 40 ticks, offset by 10, platforms in the course grid swap amount 1 and 2; amount 0
        // springs and any other values stay as they are.
        if (tickCount % 40 == 10) {
            AABB grid = new AABB(189, 39, 246, 233, 58, 265);
            for (BlockPos position : positions(grid)) {
                BlockState state = level().getBlockState(position);
                if (!isBlock(state, "parkour_platform")) continue;
                int amount = getAmount(state);
                if (amount == 1 || amount == 2) level().setBlockAndUpdate(position, setAmount(state, amount == 1 ? 2 : 1));
            }
        }
    }

    private void tickDuel() {
        // The stronger swords appear once, when the entity's tick count reaches 1200 and then
        // 2400.
        if (tickCount == 1200) {
            spawnItem(new BlockPos(99, 33, 256), "dueling_sword_sharp");
            announce("A more powerful sword awaits at your spawn point!", ChatFormatting.RED, null);
        }
        if (tickCount == 2400) {
            spawnItem(new BlockPos(155, 33, 256), "dueling_sword_razor_edged");
            announce("THE MOST POWERFUL DUELING WEAPONS HAVE ARRIVED AT YOUR SPAWNS!", ChatFormatting.DARK_RED, null);
        }
        for (UUID id : List.copyOf(playerList)) {
            // Uses the in-memory count when present, otherwise the mirrored DuelHits value.
            int hits = duelHits.getOrDefault(id, getPersistentData().getInt("DuelHits_" + id));
            if (hits >= 30) eliminate(id);
        }
        // Applies to every player inside the arena box, contenders or not: fall damage is
        // cancelled and 2 health is restored per tick. Flying eliminates, though eliminate ignores
        // anyone not in playerList.
        for (Player player : level().getEntitiesOfClass(Player.class, arena())) {
            player.fallDistance = -1;
            player.heal(2);
            if (player.getAbilities().flying) {
                eliminate(player.getUUID());
                continue;
            }
            BlockState below = level().getBlockState(player.blockPosition().below());
            // An active heat trap under a player adds 2 hits once a second.
            if (isBlock(below, "champion_heat_trap") && getBoolean(below, false) && tickCount % 20 == 0) hitDuelPlayer(player, 2);
        }
        // A 200-tick cycle: in the second half fountains fire every 3 ticks, and in the first half
        // heat traps re-randomize once a second. Example: tickCount 150 fires fountains, tickCount
        // 40 reshuffles traps.
        if (tickCount % 200 >= 100 && tickCount % 3 == 0) {
            for (BlockPos trap : fountainTraps) spawnFountainPellet(trap);
        }
        if (tickCount % 200 < 100 && tickCount % 20 == 0) {
            for (BlockPos trap : heatTraps) {
                BlockState state = level().getBlockState(trap);
                level().setBlockAndUpdate(trap, setBoolean(state, random.nextBoolean()));
            }
        }
    }

    /**
     * Ends the game when fewer than two contenders remain after tick 2. Every 500 ticks it drops 1
     * to 3 special balls, each tagged type 1 or 2, on random blocks inset 5 from the arena walls
     * and 6 above its floor.
     */
    private void tickDodgeball() {
        if (tickCount > 2 && playerList.size() < 2) {
            cleanupAndDiscard();
            return;
        }
        if (tickCount % 500 == 0 && level() instanceof ServerLevel server) {
            AABB arena = arena();
            int count = 1 + random.nextInt(3);
            int minX = (int) arena.minX + 5;
            int maxX = (int) arena.maxX - 5;
            int y = (int) arena.minY + 6;
            int minZ = (int) arena.minZ + 5;
            int maxZ = (int) arena.maxZ - 5;
            Item specialBall = LegacyContent.item("champion_dodgeball");
            if (specialBall != null) {
                for (int index = 0; index < count; index++) {
                    ItemStack stack = new ItemStack(specialBall);
                    LegacyItemStackData.getOrCreate(stack).putInt("balltype_data", random.nextBoolean() ? 1 : 2);
                    // Math.max(1, ...) keeps the random bound positive if the inset range were
                    // empty.
                    ItemEntity item = new ItemEntity(server, minX + random.nextInt(Math.max(1, maxX - minX + 1)) + .5, y,
                            minZ + random.nextInt(Math.max(1, maxZ - minZ + 1)) + .5, stack);
                    item.setDeltaMovement(Vec3.ZERO);
                    server.addFreshEntity(item);
                }
                announce("Some special dodgeballs have been added to the arena!", ChatFormatting.GREEN, "game_ding");
            }
        }
        for (Player player : level().getEntitiesOfClass(Player.class, arena())) {
            player.fallDistance = -1;
            // eliminateDodgeballPlayer runs first so a round can still be settled. The player is
            // then fully removed and their score and round entry are scrubbed.
            if (player.getAbilities().flying) {
                UUID id = player.getUUID();
                eliminateDodgeballPlayer(player);
                eliminate(id);
                dodgeScores.remove(id);
                dodgePlayersInRound.remove(id);
                announce(player.getName().getString() + " was removed for trying to fly away", ChatFormatting.DARK_RED, null);
                continue;
            }
            BlockPos below = player.blockPosition().below();
            BlockState state = level().getBlockState(below);
            if (isBlock(state, "parkour_platform") && getAmount(state) == 0) {
                player.setDeltaMovement(player.getDeltaMovement().add(0, .6, 0));
                player.hasImpulse = true;
            } else if (isBlock(state, "champion_launcher")) {
                // Launchers push toward the axis point (208, -49), checking z before x. Example: a
                // launcher at z = -62 gives zDifference 13 > 10, so the impulse is (0, .5, 2).
                // Within 10 blocks on both axes the push is straight up.
                int xDifference = 208 - below.getX();
                int zDifference = -49 - below.getZ();
                Vec3 impulse = zDifference > 10 ? new Vec3(0, .5, 2) : zDifference < -10 ? new Vec3(0, .5, -2) : xDifference > 10 ? new Vec3(2, .5, 0) : xDifference < -10 ? new Vec3(-2, .5, 0) : new Vec3(0, .5, 0);
                player.setDeltaMovement(player.getDeltaMovement().add(impulse));
                player.hasImpulse = true;
            }
        }
        // Covers contenders removed by flying or by outside callers, so the game still ends with
        // one left.
        if (playerList.size() == 1) finishDodgeball(playerList.get(0));
    }

    /**
     * Odd stages are red lights and even stages green. Green lasts 100 to 199 ticks, or 60 to 119
     * after stage 14. Red lasts 140 ticks and starts with a 15-tick grace. On red stages 9, 17, 25
     * and so on, contenders who did not check in are eliminated and the pillars go dark.
     */
    private void tickRedLight() {
        CompoundTag data = getPersistentData();
        int timer = data.getInt("ContestStageTimer");
        int grace = data.getInt("RedLightGrace");
        if (timer <= 0) {
            int stage = data.getInt("ContestStage") + 1;
            data.putInt("ContestStage", stage);
            if (stage % 2 == 0) {
                setSignalBlocks(true);
                data.putInt("ContestStageTimer", stage > 14 ? 60 + random.nextInt(60) : 100 + random.nextInt(100));
                redLightPositions.clear();
                announce("Green Light", ChatFormatting.GREEN, "game_ding");
            } else {
                setSignalBlocks(false);
                cycleDoors();
                data.putInt("ContestStageTimer", 140);
                data.putInt("RedLightGrace", 15);
                announce("RED LIGHT", ChatFormatting.RED, "game_buzzer");
                if (stage > 1 && stage % 8 == 1) {
                    removeFailedCheckIn();
                    darkenPillars();
                }
            }
            return;
        }
        // After the grace, during red, positions are sampled every other tick. Moving to another
        // block since the last sample eliminates the player, and a player's first sample only
        // records a baseline.
        if (grace > 0) data.putInt("RedLightGrace", grace - 1);
        else if (getPersistentData().getInt("ContestStage") % 2 == 1 && tickCount % 2 == 0) {
            for (Player player : level().getEntitiesOfClass(Player.class, arena())) {
                UUID id = player.getUUID();
                BlockPos current = player.blockPosition();
                BlockPos previous = redLightPositions.put(id, current);
                if (previous != null && !previous.equals(current)) eliminate(id);
            }
        }
        data.putInt("ContestStageTimer", timer - 1);
    }

    /**
     * Every 400 ticks each of seven fixed spots has a 1 in 4 chance of an ink bomb or shotgun.
     * ContestInkTime counts ticks, and at 5000 each contender is scored by how many inkable blocks
     * carry their colour. The lowest scorer is then eliminated repeatedly until one remains.
     */
    private void tickInkBattle() {
        if (tickCount % 400 == 0) {
            for (BlockPos position : List.of(new BlockPos(203, 36, -135), new BlockPos(186, 36, -135), new BlockPos(178, 39, -126), new BlockPos(176, 35, -110), new BlockPos(194, 35, -134), new BlockPos(203, 36, -117), new BlockPos(186, 36, -118))) {
                if (random.nextInt(4) == 0) {
                    spawnItem(position, random.nextBoolean() ? "ink_bomb" : "ink_shotgun");
                }
            }
            announce("Powerful Items Have Spawned Around The Arena!", ChatFormatting.GREEN, null);
        }
        int time = getPersistentData().getInt("ContestInkTime") + 1;
        getPersistentData().putInt("ContestInkTime", time);
        if (time < 5000) return;
        Map<UUID, Integer> scores = new HashMap<>();
        for (UUID player : playerList) {
            // Falls back to the mirrored InkColor value; colours repeat after six contenders, so
            // two contenders can share a colour and a score.
            int color = inkColors.getOrDefault(player, getPersistentData().getInt("InkColor_" + player));
            int score = 0;
            for (BlockPos position : targetInkBlocks()) {
                if (LegacyInkableBlock.amount(level().getBlockState(position)) == color) score++;
            }
            scores.put(player, score);
        }
        // Removing lowest scores first gives them the smaller placements in eliminate. On a tie
        // the stream's min returns the contender earliest in playerList.
        while (playerList.size() > 1) {
            UUID lowest = playerList.stream().min(Comparator.comparingInt(id -> scores.getOrDefault(id, 0))).orElse(null);
            if (lowest == null) break;
            eliminate(lowest);
            scores.remove(lowest);
        }
        if (playerList.size() == 1) finishWithWinner(playerList.get(0));
    }

    /**
     * Only the lit path of the bridge holds a player, so a contender who falls below the bridge is
     * sent back to their own start.
     */
    private void tickLightBridge() {
        // Only a contender with a recorded start is returned, once they drop below y 44.
        for (UUID id : List.copyOf(playerList)) {
            Player player = findPlayer(id);
            BlockPos start = bridgeRespawns.get(id);
            if (player != null && start != null && player.getY() < 44) teleport(player, start);
        }
    }

    /**
     * Every 40 ticks it walks lanes z 4 to 19, each with a 1 in 3 chance, and spawns up to six
     * obstacles at x 299.5. Each obstacle gets a speed of 0.2 to 0.3 and a visual style 1 to 5.
     * Every tick, any contender offline, flying or outside the play grid is eliminated.
     */
    private void tickTreadmill() {
        if (tickCount % 40 == 0 && level() instanceof ServerLevel server) {
            AABB fieldOfPlay = new AABB(263, 43, 3, 300, 50, 20);
            int count = 0;
            for (int z = 4; z < 20 && count < 6; z++) {
                if (random.nextInt(3) != 0) continue;
                String id = random.nextBoolean() ? "treadmillobstacle" : "treadmillobstaclejumpable";
                EntityType<LegacyMob> type = LegacyWorldContent.mobType(id);
                LegacyMob obstacle = type == null ? null : type.create(server);
                if (obstacle == null) continue;
                obstacle.moveTo(299.5, 46, z + .5, 0, 0);
                obstacle.getPersistentData().putFloat("SourceFlySpeed", .2F + random.nextFloat() * .1F);
                int visual = 1 + random.nextInt(5);
                obstacle.setSourceVisualStyle(visual);
                obstacle.getPersistentData().putInt("ObstacleVisual", visual);
                server.addFreshEntity(obstacle);
                count++;
            }
        }
        AABB grid = new AABB(263, 43, 3, 300, 50, 20);
        for (UUID id : List.copyOf(playerList)) {
            Player player = findPlayer(id);
            if (player == null || player.getAbilities().flying || !grid.contains(player.position())) eliminate(id);
        }
    }

    /**
     * Turns every target off, then draws 40 windows with replacement, so up to 40 distinct targets
     * light this round.
     */
    private void setupTargetRound() {
        if (targetPositions.isEmpty()) initializeTargets();
        roundTargets.clear();
        activeTargets.clear();
        for (BlockPos position : targetPositions) setTargetState(position, false);
        for (int index = 0; index < 40 && !targetPositions.isEmpty(); index++) {
            BlockPos position = targetPositions.get(random.nextInt(targetPositions.size()));
            int duration = 45 + random.nextInt(56);
            // Duration is 45 to 100 ticks and timing is at least the duration and at most 399.
            // Example: duration 45 gives timing 45 to 399, so the window closes at remaining 0 or
            // later and fits inside the round.
            int timing = duration + random.nextInt(Math.max(1, TARGET_STAGE_LENGTH - duration));
            roundTargets.put(position, new TargetWindow(timing, duration));
        }
    }

    /**
     * A target lights on the exact tick the timer equals its timing. It turns off once the timer
     * reaches timing minus duration, but only if it was not already hit.
     */
    private void toggleTargets(int remaining) {
        for (Map.Entry<BlockPos, TargetWindow> entry : roundTargets.entrySet()) {
            TargetWindow target = entry.getValue();
            if (remaining == target.timing()) {
                activeTargets.add(entry.getKey());
                setTargetState(entry.getKey(), true);
            }
            if (remaining <= target.timing() - target.duration() && activeTargets.remove(entry.getKey())) setTargetState(entry.getKey(), false);
        }
    }

    /**
     * A score above 90 gives placement (score*10 - 900)/100 + 1, which reward multiplies by 10
     * zirconia. Example: score 100 gives placement 2, so 20 zirconia; score 91 gives 1, so 10. A
     * score of 90 or less gives placement 0 and no zirconia.
     */
    private void finishTargets() {
        getPersistentData().putBoolean("ContestTargetsFinished", true);
        for (BlockPos position : targetPositions) setTargetState(position, false);
        Player player = playerList.isEmpty() ? null : findPlayer(playerList.get(0));
        int score = getPersistentData().getInt("ContestScore");
        if (player != null) {
            if (score > 90) {
                int placement = (score * 10 - 900) / 100 + 1;
                reward(player, placement);
                announce("You have reached a high enough score!", ChatFormatting.GREEN, null);
            } else {
                reward(player, 0);
                announce("You have failed to reach a high enough score.", ChatFormatting.GREEN, null);
            }
        }
        cleanupAndDiscard();
    }

    /**
     * Zeroes every contender's hits, then scans the arena once to collect heat and fountain trap
     * positions for tickDuel.
     */
    private void initializeDuel() { duelHits.clear(); heatTraps.clear(); fountainTraps.clear(); for (UUID player : playerList) { duelHits.put(player, 0); getPersistentData().putInt("DuelHits_" + player, 0); } for (BlockPos p : positions(arena())) { BlockState s = level().getBlockState(p); if (isBlock(s, "champion_heat_trap")) heatTraps.add(p.immutable()); else if (isBlock(s, "champion_fountain_trap")) fountainTraps.add(p.immutable()); } }
    /**
     * Colours go 1..6 by join order, and every inkable block in the ink arena is reset to amount
     * 0.
     */
    private void initializeInkBattle() { inkColors.clear(); for (UUID p : playerList) { int c = inkColors.size() % 6 + 1; inkColors.put(p, c); getPersistentData().putInt("InkColor_" + p, c); } for (BlockPos pos : positions(inkArena())) { BlockState state = level().getBlockState(pos); if (state.getBlock() instanceof LegacyInkableBlock) level().setBlockAndUpdate(pos, LegacyInkableBlock.withAmount(state, 0)); } }
    /**
     * Records every target block in the arena and switches each one off.
     */
    private void initializeTargets() { targetPositions.clear(); for (BlockPos p : positions(arena())) if (isBlock(level().getBlockState(p), "target")) { targetPositions.add(p.immutable()); setTargetState(p, false); } }
    /**
     * Assigns start blocks by index, then builds a 39 by 17 grid of light bridge blocks lit only
     * along a path. Row r lights column min(16, r/3 + 1 if r % 4 == 0). Example: row 0 lights
     * column 1, row 3 column 1, row 4 column 2, row 5 column 1.
     */
    private void initializeLightBridge() { bridgeRespawns.clear(); litBridge.clear(); for (int i=0;i<playerList.size();i++) if (!spawnPositions.isEmpty()) bridgeRespawns.put(playerList.get(i), spawnPositions.get(Math.min(i, spawnPositions.size()-1))); BlockPos ref = new BlockPos(98,45,-237); for (int r=0;r<39;r++) for (int c=0;c<17;c++) if (c == Math.min(16, Math.max(0, r/3 + (r%4==0?1:0)))) litBridge.add(ref.offset(r,0,c)); for (int r=0;r<39;r++) for (int c=0;c<17;c++){ BlockPos p=ref.offset(r,0,c); Block b=LegacyContent.block("light_bridge"); if(b!=null) level().setBlockAndUpdate(p, setBoolean(b.defaultBlockState(), litBridge.contains(p))); } }
    /**
     * Every contender starts the first round standing, with zero wins.
     */
    private void initializeDodgeball() { dodgeScores.clear(); dodgePlayersInRound.clear(); dodgePlayersInRound.addAll(playerList); for(UUID p:playerList) dodgeScores.put(p,0); }

    /**
     * Spawns one bloodhunter at the hunters' release point; the flag makes it ranged.
     */
    private void spawnBloodhunter(boolean ranged) {
        if (!(level() instanceof ServerLevel server)) return;
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("bloodhunter");
        LegacyMob hunter = type == null ? null : type.create(server);
        if (hunter == null) return;
        hunter.moveTo(111, 26, 191, 0, 0);
        hunter.setBloodhunterRanged(ranged);
        server.addFreshEntity(hunter);
    }
    /**
     * The pellet is thrown upward with vertical speed 2 to 3 and a horizontal spread of ±0.15 on
     * each axis.
     */
    private void spawnFountainPellet(BlockPos position) {
        if (!(level() instanceof ServerLevel server)) return;
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("fountainpellet");
        LegacyProjectile pellet = type == null ? null : type.create(server);
        if (pellet == null) return;
        pellet.setThrower(this);
        pellet.setPos(position.getX() + .5, position.getY(), position.getZ() + .5);
        pellet.shootLegacyThrowable(-.15 + random.nextDouble() * .3, 2. + random.nextDouble(), -.15 + random.nextDouble() * .3, 1.5F, 2F);
        server.addFreshEntity(pellet);
    }
    /**
     * Eliminates the other contenders in list order, which sets their placements, then rewards the
     * winner or ends the game if the winner already left.
     */
    private void finishDodgeball(UUID winnerId) { for (UUID id : List.copyOf(playerList)) if (!id.equals(winnerId)) eliminate(id); if (playerList.contains(winnerId)) finishWithWinner(winnerId); else cleanupAndDiscard(); }
    /**
     * Reads up to 49 check-in entries, eliminates every contender not among them and resets the
     * check-in state.
     */
    private void removeFailedCheckIn() {
        ListTag touched = getPersistentData().getList("ContestTouched", Tag.TAG_COMPOUND);
        Set<UUID> checked = new HashSet<>();
        for (int index = 0; index < Math.min(touched.size(), MAX_CONTEST_TOUCHES); index++) {
            Tag entry = touched.get(index);
            UUID id = uuidFromTag(entry);
            if (id != null) checked.add(id);
        }
        for (UUID player : List.copyOf(playerList)) if (!checked.contains(player)) eliminate(player);
        getPersistentData().remove("ContestTouched");
        getPersistentData().putBoolean("ContestTouchInProgress", false);
    }

    /**
     * Does nothing for a UUID not in playerList. The placement is the number of contenders already
     * gone before this one. Example with 4 contenders: the first out gets 4-3-1 = 0, the next 1,
     * then 2, and the winner gets 3 from finishWithWinner.
     */
    private void eliminate(UUID id) {
        if (!playerList.remove(id)) return;
        Player player = findPlayer(id);
        if (player != null) {
            announce(player.getName().getString() + " Eliminated!", ChatFormatting.GREEN, null);
            reward(player, Math.max(0, contenderCount() - playerList.size() - 1));
        }
        saveControllerLists(getPersistentData());
    }
    /**
     * The winner's placement is contenderCount - 1. The list is cleared and saved before cleanup
     * so no later elimination can reward anyone again.
     */
    private void finishWithWinner(UUID id) { if (!playerList.contains(id)) { cleanupAndDiscard(); return; } Player winner = findPlayer(id); if (winner != null) reward(winner, Math.max(0, contenderCount() - 1)); playerList.clear(); saveControllerLists(getPersistentData()); cleanupAndDiscard(); }
    /**
     * Takes away the game's items, sends the player to the lobby and pays zirconia by game and
     * placement. Example: an ink battle winner among 4 gets 10 + 60 + 40 = 110, capped at 50.
     */
    private void reward(Player player, int placement) {
        String id = getRecoveredId();
        String game = switch (id) {
            case "controller_ink_battle" -> "ink_gun"; case "controller_duel_arena" -> null; case "controller_bombers" -> "bomb_deployer"; case "controller_laser_tag" -> "laser_zapper"; case "controller_targets" -> "space_zapper"; case "controller_trampoline_dodgeball" -> "champion_dodgeball"; default -> null;
        };
        removeGameItems(player, game); BlockPos lobby = lobbyPosition(); if (lobby != null) teleport(player, lobby);
        int zirconia = switch (id) {
            case "controller_ink_battle", "controller_trampoline_dodgeball" -> Math.min(10 + 20 * placement + (placement == contenderCount() - 1 ? contenderCount() * 10 : 0), 50);
            case "controller_bombers" -> Math.min(1 + 4 * placement + (placement == contenderCount() - 1 ? contenderCount() * 2 : 0), 50);
            // Parkour pays only at placement 2: 150 minus the fail count, never below 30. Example:
            // 20 fails gives 130.
            case "controller_parkour" -> placement == 2 ? Math.max(150 - getPersistentData().getInt("ContestFails"), 30) : 0;
            case "controller_targets" -> placement * 10;
            case "controller_holodeck" -> Math.min(1 + placement * Math.floorDiv(getPersistentData().getInt("ContestStage"), 4) + (placement == contenderCount() - 1 ? contenderCount() * 2 : 0), 50);
            case "controller_redlight" -> Math.min(1 + placement * Math.floorDiv(getPersistentData().getInt("ContestStage"), 3) + (placement == contenderCount() - 1 ? contenderCount() * 2 : 0), 50);
            case "controller_hunters" -> Math.min(1 + placement * getPersistentData().getInt("ContestStage") + (placement == contenderCount() - 1 ? contenderCount() * 2 : 0), 50);
            case "controller_treadmill" -> 10 + 20 * placement + (placement == contenderCount() - 1 ? contenderCount() * 10 : 0);
            // The light bridge pays only its winner, 20 per starting contender.
            case "controller_lightbridge" -> placement == contenderCount() - 1 ? 20 * contenderCount() : 0;
            default -> 0;
        };
        String rewardId = switch (id) {
            case "controller_bombers" -> "zirconia_citrine";
            case "controller_holodeck" -> "zirconia_cerulean";
            case "controller_hunters" -> "zirconia_crimson";
            case "controller_lightbridge" -> "zirconia_oyster";
            case "controller_ink_battle" -> "zirconia_ivory";
            case "controller_trampoline_dodgeball" -> "zirconia_aubergine";
            case "controller_redlight" -> "zirconia_malachite";
            case "controller_treadmill" -> "zirconia_mythic";
            case "controller_parkour" -> "zirconia_musky";
            case "controller_targets" -> "zirconia_rosewood";
            default -> null;
        };
        Item reward = rewardId == null ? null : LegacyContent.item(rewardId);
        // A zero count or unknown reward item gives nothing.
        if (reward != null && zirconia > 0) player.getInventory().add(new ItemStack(reward, zirconia));
    }
    private void removeGameItems(Player player, @Nullable String id) {
        // A null id removes nothing, except in the duel arena, where all three sword grades are
        // taken.
        if (id == null) { if (is("controller_duel_arena")) { removeGameItems(player, "dueling_sword_dull"); removeGameItems(player, "dueling_sword_sharp"); removeGameItems(player, "dueling_sword_razor_edged"); } return; }
        Item item = LegacyContent.item(id);
        if (item == null) return;
        // Clears every inventory slot holding the item, whatever the stack size.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) if (player.getInventory().getItem(slot).is(item)) player.getInventory().setItem(slot, ItemStack.EMPTY);
    }

    private void cleanupAndDiscard() {
        // Hunters are discarded along with the game, and red light leaves its signals green and
        // pillars dark.
        if (is("controller_hunters") && level() instanceof ServerLevel server) {
            for (LegacyMob hunter : server.getEntitiesOfClass(LegacyMob.class, arena(), mob -> "bloodhunter".equals(mob.getRecoveredId()))) hunter.discard();
        }
        if (is("controller_redlight")) { setSignalBlocks(true); darkenPillars(); }
        discard();
    }

    /**
     * UUIDs are stored as compounds of their two longs; spawns as packed BlockPos longs.
     */
    private void saveControllerLists(CompoundTag data) { ListTag players=new ListTag(); for(UUID id:playerList) players.add(uuidTag(id)); data.put(PLAYERS_TAG, players); ListTag spawns=new ListTag(); for(BlockPos p:spawnPositions){CompoundTag t=new CompoundTag(); t.putLong("Pos",p.asLong()); spawns.add(t);} data.put(SPAWNS_TAG, spawns); }
    /**
     * Rebuilds the lists with the same caps and duplicate check as initializeContest, skipping
     * malformed entries.
     */
    private void loadControllerLists(CompoundTag data) {
        playerList.clear();
        ListTag players=data.getList(PLAYERS_TAG, Tag.TAG_COMPOUND);
        for(int i=0;i<Math.min(players.size(),MAX_CONTEST_PLAYERS);i++){
            Tag entry=players.get(i);
            UUID id=uuidFromTag(entry);
            if(id!=null && !playerList.contains(id)) playerList.add(id);
        }
        spawnPositions.clear();
        ListTag spawns=data.getList(SPAWNS_TAG,Tag.TAG_COMPOUND);
        for(int i=0;i<Math.min(spawns.size(),MAX_CONTEST_SPAWNS);i++){
            Tag tag=spawns.get(i);
            if(tag instanceof CompoundTag compound&&compound.contains("Pos",Tag.TAG_LONG)) spawnPositions.add(BlockPos.of(compound.getLong("Pos")));
        }
    }
    private int initialStageTimer() { return switch(getRecoveredId()) { case "controller_bombers"->400; case "controller_hunters","controller_redlight"->200; case "controller_holodeck"->100; default->0; }; }
    /**
     * These four games check their contenders in their own tick methods.
     */
    private boolean usesBaseStatusCheck(String id) { return !Set.of("controller_parkour","controller_targets","controller_trampoline_dodgeball","controller_lightbridge").contains(id); }
    /**
     * The larger of the current count and the stored starting count, so placements are still
     * measured against the full field after eliminations.
     */
    private int contenderCount() { return Math.max(playerList.size(), getPersistentData().getInt("ContestPlayerCount")); }
    private boolean isOutpost() { return "grandmasteroutpost".equals(level().dimension().location().getPath()); }
    private boolean is(String id) { return id.equals(getRecoveredId()); }

    /**
     * Fixed arena box per game; an unknown game uses the entity's own box grown by 8.
     */
    private AABB arena() { return switch(getRecoveredId()) { case "controller_holodeck"->new AABB(106,24,63,148,37,104); case "controller_hunters"->new AABB(80,20,160,142,42,222); case "controller_duel_arena"->new AABB(97,31,242,160,50,280); case "controller_ink_battle"->new AABB(170,31,-150,218,51,-102); case "controller_bombers"->new AABB(91,34,-149,137,36,-102); case "controller_redlight"->new AABB(86,10,-73,138,41,-22); case "controller_trampoline_dodgeball"->new AABB(183,28,-73,233,62,-23); case "controller_lightbridge"->new AABB(94,37,-237,140,60,-219); case "controller_parkour"->new AABB(186,30,243,237,58,269); case "controller_targets"->new AABB(70,32,320,108,42,359); case "controller_treadmill"->new AABB(262,35,1,300,53,22); default->getBoundingBox().inflate(8); }; }
    private AABB inkArena() { return new AABB(170,31,-150,218,51,-102); }
    @Nullable private Vec3 controllerPosition() { return switch(getRecoveredId()) { case "controller_holodeck"->new Vec3(127.5,42,84.5); case "controller_hunters"->new Vec3(112.5,29.5,192.5); case "controller_duel_arena"->new Vec3(123,38,270); case "controller_ink_battle"->new Vec3(195,31,-126); case "controller_bombers"->new Vec3(112.5,37,-128.5); case "controller_redlight"->new Vec3(112.5,32,-73); case "controller_trampoline_dodgeball"->new Vec3(208,42,-48); case "controller_lightbridge"->new Vec3(116,49,-223); case "controller_parkour"->new Vec3(201,39,243); case "controller_targets"->new Vec3(106,39,344); case "controller_treadmill"->new Vec3(286,25,10); default->position(); }; }
    /**
     * A null lobby means reward skips the teleport.
     */
    @Nullable private BlockPos lobbyPosition() { return switch(getRecoveredId()) { case "controller_holodeck"->new BlockPos(94,35,98); case "controller_hunters"->new BlockPos(70,32,165); case "controller_duel_arena"->new BlockPos(85,43,255); case "controller_ink_battle"->new BlockPos(166,40,-152); case "controller_bombers"->new BlockPos(88,39,-153); case "controller_redlight"->new BlockPos(65,37,-54); case "controller_trampoline_dodgeball"->new BlockPos(180,55,-75); case "controller_lightbridge"->new BlockPos(137,51,-213); case "controller_parkour"->new BlockPos(181,52,267); case "controller_targets"->new BlockPos(84,38,326); case "controller_treadmill"->new BlockPos(298,52,26); default->null; }; }
    /**
     * A player counts as present only if online, in this same level and not removed.
     */
    @Nullable private Player findPlayer(UUID id) { if(getServer()==null) return null; Player p=getServer().getPlayerList().getPlayer(id); return p==null||p.level()!=level()||p.isRemoved()?null:p; }
    private void teleport(Player player, BlockPos position) { player.teleportTo(position.getX(), position.getY(), position.getZ()); }
    private void spawnItem(BlockPos position,String id){Item item=LegacyContent.item(id);if(item==null||!(level() instanceof ServerLevel server))return;ItemEntity entity=new ItemEntity(server,position.getX()+.5,position.getY()+.4,position.getZ()+.5,new ItemStack(item));entity.setDeltaMovement(Vec3.ZERO);server.addFreshEntity(entity);}
    /**
     * Only players inside the arena box receive the message and sound.
     */
    private void announce(String message, ChatFormatting color, @Nullable String sound) {
        for (Player player : level().getEntitiesOfClass(Player.class, arena())) {
            player.sendSystemMessage(Component.literal("Grandmaster: " + message).withStyle(color));
            if (sound != null) SoundEventHolder.play(level(), player.blockPosition(), sound);
        }
    }
    private List<BlockPos> findBlocks(String id, AABB bounds) { Block block=LegacyContent.block(id); if(block==null) return List.of(); List<BlockPos> result=new ArrayList<>(); for(BlockPos p:positions(bounds)) if(level().getBlockState(p).is(block)) result.add(p); return result; }
    private List<BlockPos> targetInkBlocks() {
        List<BlockPos> result=new ArrayList<>();
        for(BlockPos p:positions(inkArena())) if(level().getBlockState(p).getBlock() instanceof LegacyInkableBlock) result.add(p);
        return result;
    }
    /**
     * Both corners are floored and the range is inclusive, so blocks on the max edge are included.
     * Each position is copied with immutable because betweenClosed reuses one mutable instance.
     */
    private List<BlockPos> positions(AABB bounds) { List<BlockPos> result=new ArrayList<>(); for(BlockPos p:BlockPos.betweenClosed((int)Math.floor(bounds.minX),(int)Math.floor(bounds.minY),(int)Math.floor(bounds.minZ),(int)Math.floor(bounds.maxX),(int)Math.floor(bounds.maxY),(int)Math.floor(bounds.maxZ))) result.add(p.immutable()); return result; }
    /**
     * Picks one of a 7 by 7 grid of tiles spaced 6 apart: x 109 to 145, z 66 to 102, y 28.
     */
    @Nullable private BlockPos randomHolodeckTile() { int x=109+random.nextInt(7)*6, z=66+random.nextInt(7)*6; return new BlockPos(x,28,z); }
    /**
     * Only target blocks change, so stale positions are ignored.
     */
    private void setTargetState(BlockPos position, boolean active) { BlockState state=level().getBlockState(position); if(isBlock(state,"target")) level().setBlockAndUpdate(position, setBoolean(state,active)); }
    /**
     * Turns every signal block of either colour in the arena into the chosen colour.
     */
    private void setSignalBlocks(boolean green) { Block selected=LegacyContent.block(green?"champion_signal_green":"champion_signal_red"), other=LegacyContent.block(green?"champion_signal_red":"champion_signal_green"); if(selected==null||other==null) return; for(BlockPos p:positions(arena())){BlockState s=level().getBlockState(p); if(s.is(selected)||s.is(other)) level().setBlockAndUpdate(p,selected.defaultBlockState());} }
    /**
     * Advances each door one step: closed to ajar, ajar to open, open to closed.
     */
    private void cycleDoors() { Block closed=LegacyContent.block("champion_door_closed"), ajar=LegacyContent.block("champion_door_ajar"), open=LegacyContent.block("champion_door_open"); if(closed==null||ajar==null||open==null)return; for(BlockPos p:positions(arena())){BlockState s=level().getBlockState(p);Block next=s.is(closed)?ajar:s.is(ajar)?open:s.is(open)?closed:null;if(next!=null)level().setBlockAndUpdate(p,next.defaultBlockState());} }
    private void darkenPillars() { Block selector=LegacyContent.block("champion_dungeon_selector"), dark=LegacyContent.block("champion_dungeon_box"); if(dark==null)return; for(BlockPos p:positions(new AABB(86,24,-73,138,29,-22))) if(selector!=null&&level().getBlockState(p).is(selector)) level().setBlockAndUpdate(p,dark.defaultBlockState()); }
    private boolean isBlock(BlockState state,String id){Block block=LegacyContent.block(id);return block!=null&&state.is(block);}
    /**
     * Returns the state unchanged when its block has no property of that name.
     */
    @SuppressWarnings({"unchecked","rawtypes"}) private static BlockState setProperty(BlockState state,String name,Object value){Property property=state.getBlock().getStateDefinition().getProperty(name);return property==null?state:state.setValue(property,(Comparable)value);}
    private static BlockState setBoolean(BlockState state,boolean value){return setProperty(state,"active",value);}
    /**
     * The fallback applies only when the block lacks an active property.
     */
    private static boolean getBoolean(BlockState state,boolean fallback){Property<?> property=state.getBlock().getStateDefinition().getProperty("active");if(property==null)return fallback;Object value=state.getValue(property);return value instanceof Boolean b&&b;}
    private static BlockState setAmount(BlockState state,int amount){return setProperty(state,"amount",amount);} private static int getAmount(BlockState state){Property<?> property=state.getBlock().getStateDefinition().getProperty("amount");if(property==null)return 0;Object value=state.getValue(property);return value instanceof Integer i?i:0;}
    private static CompoundTag uuidTag(UUID id) { CompoundTag tag=new CompoundTag(); tag.putLong("M",id.getMostSignificantBits()); tag.putLong("L",id.getLeastSignificantBits()); return tag; }
    @Nullable private static UUID uuidFromTag(Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return null;
        if (!compound.contains("M", Tag.TAG_LONG) || !compound.contains("L", Tag.TAG_LONG)) return null;
        return new UUID(compound.getLong("M"), compound.getLong("L"));
    }
    /**
     * timing is the stage timer value at which the target lights, and duration is how many ticks
     * it stays lit.
     */
    private record TargetWindow(int timing, int duration) {}
    private static final class SoundEventHolder { private static void play(Level level, BlockPos position, String id) { SoundEvent sound=LegacyContent.sound(id); if(sound!=null) level.playSound(null,position,sound,SoundSource.MASTER,1,1); } }
}
