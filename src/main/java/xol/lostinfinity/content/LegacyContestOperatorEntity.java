/*
 * A hovering host mob that runs pass-based arena matches; which arena depends on its recovered id,
 * looked up in the nested Definition table. On the server, right-clicking with the right pass arms
 * a start countdown, and right-clicking empty-handed cycles the arena style. tick counts the
 * countdown down. At zero, canStartGame takes one pass from each living player in the lobby box
 * and records them as contenders. Then either startGame teleports and equips them and spawns the
 * arena's controller mob, or notEnoughPlayers refunds the passes. The style is saved with the
 * entity and copied into persistent data as ContestStyle for controllers to read.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LegacyContestOperatorEntity extends LegacyMob {
    /**
     * Arena layout index, kept in 0..4 by the modulo in mobInteract and by floorMod on load;
     * spawnPosition uses it to choose holodeck floor heights.
     */
    private int style;
    /**
     * Cooldown in ticks after a style change: it is set to 120 and tick lowers it by one, so
     * another switch is refused for 6 seconds (120 / 20).
     */
    private int timeSinceSwitch;
    /**
     * -1 means idle, and any value of 0 or more means a start is pending, which blocks new
     * interactions until tick drops it back to -1.
     */
    private int gameStartCountdown = -1;
    /**
     * UUIDs of players whose pass canStartGame took, in collection order; notEnoughPlayers empties
     * it, and so does startGame once it has added any players.
     */
    private final List<UUID> contenders = new ArrayList<>();

    public LegacyContestOperatorEntity(EntityType<? extends LegacyMob> entityType, Level level) {
        super(entityType, level);
        // The operator floats in place at its spawn point.
        this.setNoGravity(true);
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // All countdown and cooldown logic runs on the server only; the client just runs the base
        // tick.
        if (this.level().isClientSide) {
            return;
        }

        if (this.timeSinceSwitch > 0) {
            this.timeSinceSwitch--;
        }

        // Trace for a 200-tick start: messages go out at 200, 180, ... 20 showing 10 down to 1,
        // and at 0 the match starts or is refused. For single-player arenas the value is 1: 1 % 20
        // is not 0, so no message is sent, and the match starts on the next tick.
        if (this.gameStartCountdown >= 0) {
            if (this.gameStartCountdown == 0) {
                if (this.canStartGame()) {
                    this.startGame();
                } else {
                    this.notEnoughPlayers();
                }
            } else if (this.gameStartCountdown % 20 == 0) {
                // The lobby is widened 5 blocks on X and Z, so players standing just outside it
                // also hear the count.
                for (Player player : this.level().getEntitiesOfClass(Player.class, this.definition().lobby().inflate(5.0, 0.0, 5.0), LivingEntity::isAlive)) {
                    player.sendSystemMessage(Component.literal("A match will begin in: " + Math.floorDiv(this.gameStartCountdown, 20)));
                }
            }
            // After the zero case runs, this decrement lands on -1, which stops the countdown.
            this.gameStartCountdown--;
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (this.level().isClientSide) {
            // The client reports SUCCESS so the hand swings; server paths below return CONSUME
            // through sidedSuccess(false).
            return InteractionResult.sidedSuccess(true);
        }

        Definition definition = this.definition();
        // Input is refused while a controller for this arena still exists or a countdown is
        // already running.
        if (this.isGameInProgress() || this.gameStartCountdown >= 0) {
            player.sendSystemMessage(Component.literal("A match is currently in progress."));
            return InteractionResult.sidedSuccess(false);
        }

        ItemStack used = player.getItemInHand(hand);
        ItemStack requiredPass = stack("contenderpass");
        ItemStack entryPass = stack("elite_contender_pass");
        // Either pass type counts as a start attempt, but the two checks below only accept the one
        // named by passId. A mismatched pass is consumed silently, with no countdown. No pass is
        // taken here; canStartGame takes it later.
        boolean usedPass = used.is(requiredPass.getItem()) || used.is(entryPass.getItem());
        if (usedPass) {
            if ("elite_contender_pass".equals(definition.passId()) && !used.is(entryPass.getItem())) {
                return InteractionResult.sidedSuccess(false);
            }
            if (!"elite_contender_pass".equals(definition.passId()) && !used.is(requiredPass.getItem())) {
                return InteractionResult.sidedSuccess(false);
            }
            // Single-player arenas start almost at once; others wait 200 ticks (10 seconds) so
            // more players can gather in the lobby.
            this.gameStartCountdown = definition.singlePlayer() ? 1 : 200;
            this.clearArenaControllers();
            this.prepareArena();
            return InteractionResult.sidedSuccess(false);
        }

        // Only an empty hand cycles the style; any other held item does nothing.
        if (used.isEmpty()) {
            if (this.timeSinceSwitch != 0) {
                player.sendSystemMessage(Component.literal("Operator: The arena was just changed. Be patient mortal."));
                return InteractionResult.sidedSuccess(false);
            }
            // Cycles 0, 1, 2, 3, 4, then back to 0.
            this.style = (this.style + 1) % 5;
            this.prepareArena();
            this.timeSinceSwitch = 120;
            player.sendSystemMessage(Component.literal("Arena Randomized"));
            return InteractionResult.sidedSuccess(false);
        }

        return InteractionResult.sidedSuccess(false);
    }

    /**
     * This runs for its side effects even when it returns false. Every living player inside the
     * lobby box (not widened) who holds the required pass loses one and is added to contenders.
     * notEnoughPlayers gives the passes back. With exactPlayerCount the count must match, so the
     * duel needs exactly 2. Otherwise it is a minimum: 3 holodeck passes satisfy 3 >= 2.
     */
    private boolean canStartGame() {
        Definition definition = this.definition();
        ItemStack requiredPass = stack(definition.passId());
        int passes = 0;
        for (Player player : this.level().getEntitiesOfClass(Player.class, definition.lobby(), LivingEntity::isAlive)) {
            // Only one pass is taken from the first matching slot and the loop breaks, so a player carrying
            // several passes pays one per match.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (player.getInventory().getItem(i).is(requiredPass.getItem())) {
                    passes++;
                    this.contenders.add(player.getUUID());
                    player.getInventory().removeItem(i, 1);
                    break;
                }
            }
        }
        return definition.exactPlayerCount() ? passes == definition.requiredPlayers() : passes >= definition.requiredPlayers();
    }

    /**
     * Each contender still reachable through findPlayer gets one pass back. Players who left or
     * changed level are skipped, and the list is cleared either way.
     */
    private void notEnoughPlayers() {
        // The loop walks a snapshot of the list, which is cleared afterwards.
        for (UUID contender : List.copyOf(this.contenders)) {
            Player player = this.findPlayer(contender);
            if (player != null) {
                player.getInventory().add(stack(this.definition().passId()));
            }
        }
        this.contenders.clear();
        Definition definition = this.definition();
        for (Player player : this.level().getEntitiesOfClass(Player.class, definition.lobby(), LivingEntity::isAlive)) {
            player.sendSystemMessage(Component.literal("Not enough players."));
        }
    }

    private void startGame() {
        Definition definition = this.definition();
        // With no contenders nothing is spawned and no one is moved.
        if (this.contenders.isEmpty()) {
            return;
        }

        List<UUID> activeContenders = new ArrayList<>(this.contenders);
        // Only the first maxPlayers contenders, in the order they were collected, take part. For
        // example, 51 holodeck contenders against a maximum of 49 leaves the last 2 refunded and
        // told to wait.
        if (activeContenders.size() > definition.maxPlayers()) {
            List<UUID> extra = new ArrayList<>(activeContenders.subList(definition.maxPlayers(), activeContenders.size()));
            activeContenders = new ArrayList<>(activeContenders.subList(0, definition.maxPlayers()));
            for (UUID overflow : extra) {
                Player player = this.findPlayer(overflow);
                if (player != null) {
                    player.getInventory().add(stack(definition.passId()));
                    player.sendSystemMessage(Component.literal("Too many players, please join the next game."));
                }
            }
        }

        List<BlockPos> gameSpawns = this.gameSpawnPositions(definition);
        EntityType<LegacyMob> controllerType = LegacyWorldContent.mobType(definition.controllerId());
        // If the controller id does not resolve to a mob type, players are still cleared,
        // teleported and equipped, but no controller is spawned.
        LegacyMob controller = controllerType == null ? null : controllerType.create((ServerLevel) this.level());
        if (controller != null) {
            Vec3 controllerPosition = definition.controllerPosition();
            controller.moveTo(controllerPosition.x, controllerPosition.y, controllerPosition.z, 0.0F, 0.0F);
            controller.setNoGravity(true);
            controller.setNoAi(true);
            // The controller is tagged with the operator's id, the arena style and the number of
            // active players, for it to read from its persistent data.
            controller.getPersistentData().putString("ContestOperator", this.getRecoveredId());
            controller.getPersistentData().putInt("ContestStyle", this.style);
            controller.getPersistentData().putInt("ContestPlayerCount", activeContenders.size());
        }

        // spawnIndex advances only for players who were found, so a missing contender leaves no
        // gap in the spawn list.
        int spawnIndex = 0;
        for (UUID contender : activeContenders) {
            Player player = this.findPlayer(contender);
            if (player == null) {
                continue;
            }
            // The inventory is wiped before the teleport and the game item, so each contender
            // starts with only that item.
            player.getInventory().clearContent();
            BlockPos spawn = this.spawnPosition(definition, spawnIndex++, gameSpawns);
            player.teleportTo(spawn.getX(), spawn.getY(), spawn.getZ());
            grantGameItem(player, definition.gameItemId());
            player.sendSystemMessage(Component.literal(definition.message()));
            // Laser tag controllers get each player registered one by one, before initLaserTag
            // runs below.
            if (controller instanceof LegacyLaserTagControllerEntity) {
                ((LegacyLaserTagControllerEntity) controller).addPlayerToList(player);
            }
        }

        // Contest and laser-tag controllers are initialised before addFreshEntity puts them in the
        // world, while battle snakes are set up only after it.
        if (controller != null) {
            if (controller instanceof LegacyContestControllerEntity) {
                ((LegacyContestControllerEntity) controller).initializeContest(activeContenders, gameSpawns);
            }
            if (controller instanceof LegacyLaserTagControllerEntity) {
                ((LegacyLaserTagControllerEntity) controller).initLaserTag(gameSpawns);
            }
            ((ServerLevel) this.level()).addFreshEntity(controller);
            if (controller instanceof LegacyBattleSnakeControllerEntity) {
                ((LegacyBattleSnakeControllerEntity) controller).initBattleSnakes(activeContenders);
            }
        }
        this.contenders.clear();
    }

    /**
     * Removes any leftover controllers and stores the current style in this mob's persistent data.
     */
    private void prepareArena() {
        this.clearArenaControllers();
        this.getPersistentData().putInt("ContestStyle", this.style);
    }

    /**
     * Every mob whose recovered id matches this arena's controller is discarded, searching the
     * arena box widened by 2 blocks. isGameInProgress searches the box without that margin.
     */
    private void clearArenaControllers() {
        Definition definition = this.definition();
        for (LegacyMob controller : this.level().getEntitiesOfClass(LegacyMob.class, definition.arena().inflate(2.0), entity -> definition.controllerId().equals(entity.getRecoveredId()))) {
            controller.discard();
        }
    }

    /**
     * A match counts as running for as long as a matching controller entity exists inside the
     * arena box.
     */
    private boolean isGameInProgress() {
        Definition definition = this.definition();
        return !this.level().getEntitiesOfClass(LegacyMob.class, definition.arena(), entity -> definition.controllerId().equals(entity.getRecoveredId())).isEmpty();
    }

    /**
     * Returns a player only if they are online, in this same level and not removed; otherwise it
     * returns null, and callers skip them.
     */
    private @Nullable Player findPlayer(UUID uuid) {
        if (this.level() instanceof ServerLevel server) {
            Player player = server.getServer().getPlayerList().getPlayer(uuid);
            return player != null && player.level() == server && !player.isRemoved() ? player : null;
        }
        return null;
    }

    /**
     * A null id, or one that resolves to no item, grants nothing.
     */
    private void grantGameItem(Player player, String itemId) {
        if (itemId == null) {
            return;
        }
        ItemStack stack = stack(itemId);
        if (!stack.isEmpty()) {
            player.getInventory().add(stack);
        }
    }

    /**
     * Unknown ids give ItemStack.EMPTY rather than null, so callers can test isEmpty.
     */
    private static ItemStack stack(String id) {
        Item item = LegacyContent.item(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * A fixed spawn list wins when there is one. The index is clamped to the last entry, so extra
     * players share it: with the duel's 2 entries, index 2 maps to entry 1. Without a list, the
     * position is chosen at random by operator id, and the arena box is the final fallback.
     */
    private BlockPos spawnPosition(Definition definition, int index, List<BlockPos> gameSpawns) {
        if (!gameSpawns.isEmpty()) {
            return gameSpawns.get(Math.min(index, gameSpawns.size() - 1));
        }
        if ("operator_holodeck".equals(this.getRecoveredId())) {
            // Pick a random cell of the 7x7 grid; the floor height depends on the arena style.
            int cellX = this.random.nextInt(7);
            int cellZ = this.random.nextInt(7);
            int floor = 29;
            // Style 1 raises the floor to 30 unless both cell coordinates are odd. Styles 2 and 3
            // use the cell's ring distance from the centre, 0 to 3. Style 2 gives 28 + d, so the
            // centre is 28 and the edge 31, and style 3 gives 31 - d. Style 4 slopes the floor as
            // 29 + cellX. For example, style 2 at cell (0, 5): d = 3, floor 31, giving spawn (109,
            // 32, 96).
            if (this.style == 1 && (cellX % 2 != 1 || cellZ % 2 != 1)) {
                floor++;
            } else if (this.style == 2 || this.style == 3) {
                int compressed = Math.max(Math.abs(3 - cellX), Math.abs(3 - cellZ));
                floor = this.style == 2 ? 28 + compressed : 31 - compressed;
            } else if (this.style == 4) {
                floor += cellX;
            }
            return new BlockPos(109 + cellX * 6, floor + 1, 66 + cellZ * 6);
        }
        if ("operator_hunters".equals(this.getRecoveredId())) {
            // Random point within 2 blocks of (111, 191) on X and Z.
            return new BlockPos(111 + this.random.nextInt(5) - 2, 25, 191 + this.random.nextInt(5) - 2);
        }
        if ("operator_redlight".equals(this.getRecoveredId())) {
            // One of two points: (110, 25, -50) or (113, 25, -47).
            int x = this.random.nextBoolean() ? -1 : 2;
            return new BlockPos(111 + x, 25, -49 + x);
        }
        if ("operator_bombers".equals(this.getRecoveredId())) {
            // Anywhere in x 92..136 and z -148..-104, at height 34.
            return new BlockPos(92 + this.random.nextInt(45), 34, -148 + this.random.nextInt(45));
        }
        // A random point inside the arena with a 2-block margin, one block above its floor. The
        // max(1, ...) keeps nextInt's bound positive for boxes 4 blocks wide or less.
        return new BlockPos(
                (int) definition.arena().minX + 2 + this.random.nextInt(Math.max(1, (int) definition.arena().getXsize() - 4)),
                (int) definition.arena().minY + 1,
                (int) definition.arena().minZ + 2 + this.random.nextInt(Math.max(1, (int) definition.arena().getZsize() - 4))
        );
    }

    /**
     * Only laser tag builds its spawns at run time; every other operator uses its fixed list,
     * which may be empty. The scan covers the arena's inner area, which for the laser tag box
     * (163..199) means x and z 167..195. It keeps positions at minY + 2 (34) that are air above a
     * non-air block.
     */
    private List<BlockPos> gameSpawnPositions(Definition definition) {
        if (!"operator_laser_tag".equals(this.getRecoveredId())) {
            return definition.spawnPositions();
        }

        List<BlockPos> spawns = new ArrayList<>();
        AABB arena = definition.arena();
        for (int x = (int) arena.minX + 4; x < (int) arena.maxX - 3; x++) {
            for (int z = (int) arena.minZ + 4; z < (int) arena.maxZ - 3; z++) {
                BlockPos position = new BlockPos(x, (int) arena.minY + 2, z);
                if (this.level().getBlockState(position).isAir() && !this.level().getBlockState(position.below()).isAir()) {
                    spawns.add(position);
                }
            }
        }
        // Shuffle the candidate positions.
        for (int i = spawns.size() - 1; i > 0; i--) {
            int swap = this.random.nextInt(i + 1);
            BlockPos value = spawns.get(i);
            spawns.set(i, spawns.get(swap));
            spawns.set(swap, value);
        }
        // If the scan finds no open floor, four fixed positions are used instead.
        if (spawns.isEmpty()) {
            spawns.add(new BlockPos(168, 34, 168));
            spawns.add(new BlockPos(194, 34, 168));
            spawns.add(new BlockPos(168, 34, 194));
            spawns.add(new BlockPos(194, 34, 194));
        }
        // Capped at 11 positions, which matches laser tag's maxPlayers.
        return spawns.subList(0, Math.min(11, spawns.size()));
    }

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("ArenaStyle", this.style);
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // floorMod keeps a loaded value in 0..4 even if it is negative or too large; a missing tag
        // reads as 0.
        this.style = Math.floorMod(tag.getInt("ArenaStyle"), 5);
    }

    /**
     * Re-resolved on every call from the recovered id. An id with no case throws
     * IllegalStateException.
     */
    private Definition definition() {
        return Definition.forId(this.getRecoveredId());
    }

    /**
     * Per-arena settings: the arena and lobby boxes, controller spawn point and id, pass and
     * starting item ids, start message, player limits, and fixed spawn points. An empty spawn list
     * leaves the choice to spawnPosition.
     */
    private record Definition(AABB arena, AABB lobby, Vec3 controllerPosition, String controllerId, String passId,
                              String gameItemId, String message, int requiredPlayers, int maxPlayers,
                              boolean exactPlayerCount, boolean singlePlayer, List<BlockPos> spawnPositions) {
        /**
         * The targets and parkour arenas are the only single-player ones; they need exactly one
         * elite pass. The duel needs exactly two players, and every other arena needs at least
         * two.
         */
        private static Definition forId(String id) {
            return switch (id) {
                case "operator_holodeck" -> new Definition(
                        box(106, 24, 63, 148, 43, 104), box(88, 34, 81, 101, 39, 89), new Vec3(127.5, 42.0, 84.5),
                        "controller_holodeck", "contenderpass", null,
                        "Grandmaster: Last one standing wins.", 2, 49, false, false, List.of());
                case "operator_hunters" -> new Definition(
                        box(80, 20, 160, 142, 42, 222), box(68, 30, 180, 77, 36, 190), new Vec3(112.5, 29.5, 192.5),
                        "controller_hunters", "contenderpass", null,
                        "Grandmaster: Okay contenders, scurry quickly! A bloodhunter will be released in 10 seconds.", 2, 49, false, false, List.of());
                case "operator_lightbridge" -> new Definition(
                        box(94, 37, -237, 140, 60, -219), box(83, 51, -235, 90, 54, -222), new Vec3(116.0, 49.0, -223.0),
                        "controller_lightbridge", "contenderpass", null,
                        "Grandmaster: Alright contenders, lets see who can cross to the other side first!", 2, 17, false, false, lineSpawns(97, 46, -237, 17));
                case "operator_duelarena" -> new Definition(
                        box(97, 31, 242, 160, 50, 280), box(81, 33, 245, 90, 38, 251), new Vec3(123.0, 38.0, 270.0),
                        "controller_duel_arena", "contenderpass", "dueling_sword_dull",
                        "Grandmaster: Alright contenders, last one standing wins!", 2, 2, true, false,
                        List.of(new BlockPos(99, 33, 256), new BlockPos(155, 33, 256)));
                case "operator_targets" -> new Definition(
                        box(70, 32, 320, 108, 42, 359), box(103, 36, 323, 111, 40, 328), new Vec3(106.0, 39.0, 344.0),
                        "controller_targets", "elite_contender_pass", "space_zapper", "", 1, 1, true, true,
                        List.of(new BlockPos(106, 34, 335)));
                case "operator_parkour" -> new Definition(
                        box(186, 30, 243, 237, 58, 269), box(177, 45, 247, 182, 49, 256), new Vec3(201.0, 39.0, 243.0),
                        "controller_parkour", "elite_contender_pass", null, "", 1, 1, true, true,
                        List.of(new BlockPos(187, 46, 254)));
                case "operator_trampoline_dodgeball" -> new Definition(
                        box(183, 28, -73, 233, 62, -23), box(177, 52, -28, 187, 61, -18), new Vec3(208.0, 42.0, -48.0),
                        "controller_trampoline_dodgeball", "contenderpass", "champion_dodgeball",
                        "Grandmaster: Alright contenders, eliminate the other players, and dodge their shots to win!", 2, 10, false, false,
                        List.of(new BlockPos(189, 35, -57), new BlockPos(201, 35, -25), new BlockPos(229, 35, -44), new BlockPos(226, 35, -66), new BlockPos(191, 35, -39), new BlockPos(221, 35, -27), new BlockPos(212, 35, -69), new BlockPos(199, 35, -56), new BlockPos(187, 35, -37), new BlockPos(208, 37, -49)));
                case "operator_redlight" -> new Definition(
                        box(86, 10, -73, 138, 41, -22), box(71, 37, -50, 77, 41, -39), new Vec3(112.5, 32.0, -73.0),
                        "controller_redlight", "contenderpass", null,
                        "Grandmaster: Okay contenders, don't let me catch you moving during a red light!", 2, 49, false, false, List.of());
                case "operator_bombers" -> new Definition(
                        box(91, 34, -149, 137, 38, -102), box(85, 32, -138, 90, 36, -124), new Vec3(112.5, 37.0, -128.5),
                        "controller_bombers", "contenderpass", "bomb_deployer",
                        "Grandmaster: Alright contenders, time to blow eachother up for our entertainment!", 2, 10, false, false, List.of());
                case "operator_battle_snakes" -> new Definition(
                        box(162, 40, 2, 221, 60, 62), box(162, 32, 2, 173, 37, 13), new Vec3(192.0, 51.0, 31.0),
                        "controller_battle_snakes", "contenderpass", null,
                        "Grandmaster: Alright contenders, guide your snakes to victory!", 2, 4, false, false,
                        List.of(new BlockPos(163, 57, 32), new BlockPos(191, 57, 3), new BlockPos(220, 57, 32), new BlockPos(192, 57, 60)));
                case "operator_laser_tag" -> new Definition(
                        box(163, 32, 163, 199, 43, 199), box(170, 41, 170, 177, 46, 177), new Vec3(190.0, 42.0, 189.0),
                        "controller_laser_tag", "contenderpass", "laser_zapper",
                        "Grandmaster: Alright contenders, zap the other players to get the highest score!", 2, 11, false, false,
                        List.of(new BlockPos(99, 33, 256), new BlockPos(122, 33, 244), new BlockPos(155, 33, 256), new BlockPos(126, 33, 267)));
                case "operator_ink_battle" -> new Definition(
                        box(170, 31, -150, 218, 51, -102), box(165, 31, -150, 170, 35, -125), new Vec3(195.0, 31.0, -126.0),
                        "controller_ink_battle", "contenderpass", "ink_gun",
                        "Grandmaster: Alright contenders, try to ink the most blocks to your colour!", 2, 7, false, false,
                        List.of(new BlockPos(181, 42, -139), new BlockPos(181, 42, -113), new BlockPos(198, 42, -113), new BlockPos(208, 42, -113), new BlockPos(208, 42, -130), new BlockPos(208, 42, -140)));
                case "operator_treadmill" -> new Definition(
                        box(262, 24, 1, 300, 53, 22), box(241, 49, 3, 252, 57, 20), new Vec3(286.0, 25.0, 10.0),
                        "controller_treadmill", "contenderpass", null,
                        "Grandmaster: Alright contenders, avoid the obstacles to survive!", 2, 6, false, false,
                        List.of(new BlockPos(266, 46, 6), new BlockPos(266, 46, 8), new BlockPos(266, 46, 10), new BlockPos(266, 46, 12), new BlockPos(266, 46, 14), new BlockPos(266, 46, 16)));
                default -> throw new IllegalStateException("Unknown contest operator: " + id);
            };
        }

        private static AABB box(int x1, int y1, int z1, int x2, int y2, int z2) {
            return new AABB(x1, y1, z1, x2, y2, z2);
        }

        /**
         * Returns count positions stepping one block along +Z. The light bridge's 17 spawns run
         * from z -237 to -221, one per allowed player.
         */
        private static List<BlockPos> lineSpawns(int x, int y, int z, int count) {
            List<BlockPos> result = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                result.add(new BlockPos(x, y, z + index));
            }
            return List.copyOf(result);
        }
    }
}
