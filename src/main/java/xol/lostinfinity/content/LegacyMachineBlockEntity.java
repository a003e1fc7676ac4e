/*
 * One block entity class drives many different machine blocks. On each call it picks its behaviour
 * by matching its current block state against blocks looked up by id, so a single serverTick
 * dispatches to the per-machine tick methods, while the use, press and activate methods take the
 * acting player. Most machine state lives in one CompoundTag payload copied from the loaded tag;
 * those methods read and write it, every save merges it back, and getUpdateTag sends it whole to
 * clients, so any key written there persists and syncs once setChanged or a block update runs. An
 * optional item handler holds machine slots with per-machine insertion rules. Remote-control
 * blocks keep dedicated fields: the first player to bind becomes owner, and the darkworld
 * converter sweeps the area around itself in fixed batches per tick, recording each block it
 * replaces so a restoration pass can put them back.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.dimension.LegacyDimensionTeleporter;
import xol.lostinfinity.item.LegacyShipmentBoxItem;

/**
 * A single block entity type serves every machine listed in serverTick and canInsertItem.
 * Behaviour is chosen at call time by the block it sits in, not by a subclass, so all machines
 * share the same payload tag and inventory fields; key names in the payload must therefore not
 * collide between machines that could occupy the same entity.
 */
public class LegacyMachineBlockEntity extends BlockEntity {
    /**
     * Save keys for the two chroma player ids; loadAdditional strips them from the preserved
     * payload, so they live only in the dedicated fields and saveAdditional writes them after the
     * payload, overriding any same-named payload entry.
     */
    public static final String CHROMA_FIRST_PLAYER_KEY = "ChromaFirstPlayer";
    public static final String CHROMA_SECOND_PLAYER_KEY = "ChromaSecondPlayer";

    /**
     * The inventory is saved as a list under this key, each entry carrying its slot index as a
     * byte under SLOT_KEY; loadAdditional reads the same layout back.
     */
    private static final String INVENTORY_KEY = "Items";
    private static final String SLOT_KEY = "Slot";
    /**
     * The darkworld sweep covers offsets x and z from -60 to 60 and y from 0 to 90 above the
     * block, keeping only columns with x*x + z*z below 3600; each tick handles at most 4096
     * in-circle positions, and restoration replays at most 4096 stored entries per tick.
     */
    private static final int DARKWORLD_RADIUS = 60;
    private static final int DARKWORLD_MAX_Y = 90;
    private static final int DARKWORLD_POSITIONS_PER_TICK = 4096;
    /**
     * These caps bound lists and arrays read back from saved data, so loops over stored entries
     * stay within fixed sizes however large a loaded tag is; some are applied only in
     * normalizeLegacyPayload.
     */
    private static final int MAX_TESLA_CONNECTIONS = 6;
    private static final int MAX_PORTAL_NODES = 4;
    private static final int MAX_ANCIENT_SYMBOLS = 1024;
    private static final int MAX_VINE_NODES = 256;
    private static final int MAX_SHIPMENT_ITEMS = 28;
    private static final int MAX_MELODY_SEQUENCE = 5;
    private static final int MAX_MELODY_NOTE_TIMER = 30;
    private static final int MAX_MELODY_ROUND_DELAY = 40;
    private static final int MAX_NAVIGATION_SEQUENCE = 8;
    private static final int MAX_NAVIGATION_POSITIONS = 9;
    private static final int MAX_NAVIGATION_OFFSET = 32;
    private static final int MAX_NAVIGATION_Y_OFFSET = 8;
    /**
     * Each axis of a stored position must lie within plus or minus this value before the position
     * is used; see isValidRecoveredBlockPosition.
     */
    private static final int MAX_RECOVERED_BLOCK_COORDINATE = 30000000;
    private static final int MAX_NEBULOUS_DURATION = 4800;
    /**
     * Equals the full cursor count of one darkworld sweep, 121 x positions times 121 z positions
     * times 91 heights, which is 14,641 * 91 = 1,332,331, so no sweep can record more entries than
     * this bound allows on load.
     */
    private static final int MAX_REMOTE_BLOCKS = 1332331;
    /**
     * Null when the subclass passes a size of zero; getItem then answers empty stacks and
     * itemHandler throws, while the machine methods that call inventory directly rely on their
     * block always having slots.
     */
    protected final @Nullable ItemStackHandler inventory;
    /**
     * Holds every key of the loaded tag except the structural and dedicated ones. Machines read
     * and write their state here through legacyData(), and the live tag is handed out, so writers
     * must call setChanged themselves for the change to be saved.
     */
    private CompoundTag preservedLegacyData = new CompoundTag();
    /**
     * Null until set; chromaRole compares against these, so an unset id never matches a player.
     */
    private @Nullable UUID chromaFirstPlayerId;
    private @Nullable UUID chromaSecondPlayerId;
    /**
     * Meaningful only for remote-control blocks; isRemoteActive masks it for any other block.
     */
    private boolean remoteActive;
    /**
     * Counts server ticks for remote blocks and drives the 10, 20 and 60 tick periods in
     * serverTick; it is saved, so the periods continue across reloads.
     */
    private long remoteAge;
    @Nullable
    private UUID remoteOwnerId;
    /**
     * Original states of converted blocks, one CompoundTag per block as written by
     * encodeBlockState, in the order they were replaced.
     */
    private ListTag remoteBlockData = new ListTag();
    /**
     * True while the sweep cursor below still has positions to visit; loadAdditional clears it
     * unless the remote was saved active.
     */
    private boolean remoteConversionPending;
    /**
     * Sweep cursor as offsets from the block: x and z in [-60, 60], y in [0, 90], advanced y first
     * by advanceDarkworldCursor.
     */
    private int remoteConversionX;
    private int remoteConversionZ;
    private int remoteConversionY;
    /**
     * Index of the next remoteBlockData entry to replay; saved only while restoration is pending
     * and clamped to the list size on load.
     */
    private int remoteRestoreIndex;
    /**
     * Set by beginRemoteRestoration only when there is something to restore, and cleared once the
     * last entry is replayed.
     */
    private boolean remoteRestorationPending;
    /**
     * Chunk coordinates last passed to getChunkAt by ensureRemoteChunk; Integer.MIN_VALUE means
     * none, so the next call always loads. Every start, finish or load of a pass resets both.
     */
    private int remoteLastChunkX = Integer.MIN_VALUE;
    private int remoteLastChunkZ = Integer.MIN_VALUE;

    /**
     * The handler is built with an anonymous subclass whose overrides ask machineId() on each
     * call, so slot limits and validity follow whatever block this entity currently sits in rather
     * than a value fixed at construction.
     */
    protected LegacyMachineBlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state, int inventorySize) {
        super(type, position, state);
        // A size of zero yields no handler at all, which getCapability, saveAdditional and
        // loadAdditional all check for.
        this.inventory = inventorySize == 0 ? null : new ItemStackHandler(inventorySize) {
            @Override
            protected void onContentsChanged(int slot) {
                // Every slot change, including setStackInSlot calls from the tick methods, reaches
                // onInventoryChanged, whose default marks the entity dirty.
                LegacyMachineBlockEntity.this.onInventoryChanged(slot);
            }

            @Override
            public int getSlotLimit(int slot) {
                // The shipment filler holds at most one item per slot, so insertIntoSlot works out
                // a capacity of 1 for an empty slot there, and tickShipmentFiller records one box
                // entry per insertion.
                return "shipment_filler".equals(machineId()) ? 1 : super.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // ItemStackHandler consults isItemValid in insertItem, so canInsertItem gates both
                // player insertion through insertIntoSlot and automation through the item handler
                // capability.
                return canInsertItem(slot, stack);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Shipment filler slots 2 and up mirror the contents of a loaded box, so nothing
                // is taken from them, nor dropped, while the box is in.
                return slot >= 2 && "shipment_filler".equals(machineId()) && getStackInSlot(1).is(LegacyContent.item("shipment_box"))
                        ? ItemStack.EMPTY : super.extractItem(slot, amount, simulate);
            }
        };
    }

    /**
     * Zero for entities built without a handler, which tickShipmentFiller uses to bound its slot
     * loops.
     */
    public int inventorySize() {
        return inventory == null ? 0 : inventory.getSlots();
    }

    /**
     * Returns the live payload, not a copy; edits take effect immediately and are saved only after
     * setChanged.
     */
    public CompoundTag legacyData() {
        return preservedLegacyData;
    }

    /**
     * Out-of-range slots and handler-less entities both yield ItemStack.EMPTY, so callers can
     * probe slot 3 on a two-slot machine without bounds checks.
     */
    public ItemStack getItem(int slot) {
        return inventory != null && slot >= 0 && slot < inventory.getSlots()
                ? inventory.getStackInSlot(slot)
                : ItemStack.EMPTY;
    }

    /**
     * Callers must only use this on entities built with slots; a zero-size entity throws here
     * instead of returning null.
     */
    public ItemStackHandler itemHandler() {
        if (inventory == null) {
            throw new IllegalStateException("Recovered block entity has no item inventory");
        }
        return inventory;
    }

    /**
     * Subclasses can override to react to slot changes; the default only marks the block entity
     * for saving.
     */
    protected void onInventoryChanged(int slot) {
        setChanged();
    }

    /**
     * Null and empty stacks always pass, so clearing a slot is never refused. Otherwise each
     * machine names its legal slots: the shipment filler takes any item with a positive shipment
     * weight in slot 0, only a shipment box in slot 1 and nothing in slots 2 and up, the chemistry
     * table accepts anything in slots 0 to 2 but refuses slot 3, and blocks not listed accept
     * everything.
     */
    protected boolean canInsertItem(int slot, ItemStack stack) {
        return stack == null || stack.isEmpty() || switch (machineId()) {
            case "cthulhu_spawner" -> slot == 0 && stack.is(LegacyContent.item("eterno_cell"));
            case "rainfall_generator" -> slot == 0 && stack.is(LegacyContent.item("bag_of_magic_crystals"));
            case "combustion_engine" -> slot == 0 && stack.is(LegacyContent.item("spark_plug"));
            case "grinder" -> slot == 0 && stack.is(LegacyContent.item("sunstone"));
            case "fusion_table" -> slot == 0 || slot == 1;
            case "welding_chamber" -> slot == 0 && stack.is(LegacyContent.item("atomite_fragments"));
            // Example: a stack whose weight from LegacyShipmentBoxItem is 0 is refused in slot 0,
            // and in slot 2 the expression evaluates slot == 1 as false, so display slots never
            // accept items.
            case "shipment_filler" -> slot == 0
                    ? LegacyShipmentBoxItem.getItemWeight(stack.getItem()) > 0
                    : slot == 1 && stack.is(LegacyContent.item("shipment_box"));
            case "chemistry_table" -> slot >= 0 && slot < 3;
            default -> true;
        };
    }

    /**
     * Stores the two chroma players on the machine and syncs them to clients.
     */
    public void setChromaPlayers(@Nullable Player first, @Nullable Player second) {
        // A null player becomes a null id, so passing two nulls clears both roles.
        setChromaPlayerIds(first == null ? null : first.getUUID(), second == null ? null : second.getUUID());
    }

    /**
     * Stores both ids, marks the entity dirty and, once the entity has a level, sends a client
     * block update so the new ids reach clients through getUpdateTag. Before a level is attached
     * only the fields change.
     */
    public void setChromaPlayerIds(@Nullable UUID firstPlayerId, @Nullable UUID secondPlayerId) {
        this.chromaFirstPlayerId = firstPlayerId;
        this.chromaSecondPlayerId = secondPlayerId;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Clearing goes through the same setter, so clients also see the roles removed.
     */
    public void clearChromaPlayers() {
        setChromaPlayerIds(null, null);
    }

    public @Nullable UUID chromaFirstPlayerId() {
        return chromaFirstPlayerId;
    }

    public @Nullable UUID chromaSecondPlayerId() {
        return chromaSecondPlayerId;
    }

    /** Returns 1 for the first player, 2 for the second player, or 0 for an unknown identity. */
    public int chromaRole(UUID playerId) {
        // The first id is checked first, so if one UUID were stored in both roles it reports 1.
        if (playerId.equals(chromaFirstPlayerId)) {
            return 1;
        }
        if (playerId.equals(chromaSecondPlayerId)) {
            return 2;
        }
        return 0;
    }

    /**
     * Only the darkworld converter runs the block sweep and restoration; the other remote blocks
     * share ownership and activation but act through the periodic checks in serverTick.
     */
    public boolean isDarkworldRemote() {
        return isBlock("darkworld_converter");
    }

    /**
     * The three remote blocks share ownership, activation and the saved remote fields;
     * saveAdditional writes those fields only when this returns true.
     */
    public boolean isRemoteControl() {
        return isDarkworldRemote() || isBlock("tentacle_synthesizer") || isBlock("micro_rocket");
    }

    /**
     * Masks a stale remoteActive on a block that is no longer a remote control.
     */
    public boolean isRemoteActive() {
        return isRemoteControl() && remoteActive;
    }

    /**
     * Reports the number of stored entries, including any already replayed by a restoration in
     * progress.
     */
    public int remoteStoredBlockCount() {
        return remoteBlockData.size();
    }

    public long remoteAge() {
        return remoteAge;
    }

    public boolean remoteConversionPending() {
        return remoteConversionPending;
    }

    public boolean remoteRestorationPending() {
        return remoteRestorationPending;
    }

    /**
     * The first player to bind while no owner is set becomes the owner and the entity is marked
     * dirty; after that only that player gets true. Nothing in this class clears the owner, apart
     * from loading a tag that lacks RemoteOwner.
     */
    public boolean bindRemote(Player player) {
        if (!isRemoteControl()) {
            return false;
        }
        if (remoteOwnerId == null) {
            remoteOwnerId = player.getUUID();
            setChanged();
        }
        // For the binding player this compares the id just stored, so a first bind always returns
        // true.
        return player.getUUID().equals(remoteOwnerId);
    }

    /**
     * Requires an owner to exist, so an unbound remote cannot be controlled by anyone.
     */
    public boolean canControlRemote(Player player) {
        return isRemoteControl() && remoteOwnerId != null && remoteOwnerId.equals(player.getUUID());
    }

    /**
     * Returns false for non-owners and for requests that would not change the state, so repeated
     * toggles cost nothing. The converter starts a fresh sweep only when nothing is stored and no
     * restoration is running; with stored blocks it first restores, and processRemoteRestoration
     * starts the sweep once the list is drained because remoteActive is already true by then.
     */
    public boolean setRemoteActive(ServerLevel level, Player player, boolean active) {
        if (!canControlRemote(player) || remoteActive == active) {
            return false;
        }
        if (isDarkworldRemote()) {
            if (active) {
                // Activating while a restoration is already pending changes only the flag; the
                // pending restoration then triggers the sweep when it finishes.
                if (!remoteRestorationPending && remoteBlockData.isEmpty()) {
                    beginDarkworldConversion();
                } else if (!remoteRestorationPending) {
                    beginRemoteRestoration();
                }
                playRemoteSound(level, player.blockPosition(), "instant_transition");
            } else {
                // The sweep is stopped before restoration starts so the two passes never run in
                // the same tick.
                remoteConversionPending = false;
                beginRemoteRestoration();
                playRemoteSound(level, player.blockPosition(), "slow_transition");
            }
        }
        // The flag is set after the begin calls, and the block update lets clients see the new
        // activity state through getUpdateTag.
        remoteActive = active;
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        return true;
    }

    /**
     * Remote logic runs first, then each machine check; every check is independent and resolves
     * its block by id on each call, so one entity normally matches only one machine branch, with
     * the rainfall generator and combustion engine sharing tickFueledMachine.
     */
    public void serverTick(ServerLevel level) {
        if (isRemoteControl()) {
            // Counts for every remote block whether active or not, so the periodic checks below
            // fall on multiples of the shared tick count.
            remoteAge++;
            // Restoration runs before the sweep so that, on the tick a restoration finishes and
            // restarts the sweep, the sweep can already begin in the same tick.
            if (isDarkworldRemote() && remoteRestorationPending) {
                processRemoteRestoration(level);
            }
            if (isDarkworldRemote() && remoteActive && remoteConversionPending) {
                processDarkworldConversion(level);
            }
            // Effects need both activity and an owner; an owner who is not in this level at all
            // gets nothing.
            if (remoteActive && remoteOwnerId != null) {
                Player owner = level.getPlayerByUUID(remoteOwnerId);
                if (owner == null) {
                    // Falls back to scanning players within 64 blocks of the block whose id
                    // matches the owner.
                    owner = level.getEntitiesOfClass(
                        Player.class,
                        new AABB(worldPosition).inflate(64.0),
                        candidate -> remoteOwnerId.equals(candidate.getUUID())
                    ).stream().findFirst().orElse(null);
                }
                // The branches form one chain, so a converter whose owner is too far away or off
                // the 10-tick beat falls through to the other checks, which fail because the block
                // does not match.
                if (owner != null) {
                    // 3,600 is 60 squared, so the owner must be within 60 blocks of the block
                    // centre; a 30-tick effect renewed every 10 ticks stays on without gaps while
                    // the owner remains near.
                    if (isDarkworldRemote()
                            && remoteAge % 10L == 0L
                            && owner.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) < 3_600.0D) {
                        Holder<MobEffect> otherworldly = LegacyWorldContent.effectHolder("otherworldly");
                        if (otherworldly != null) {
                            owner.addEffect(new MobEffectInstance(otherworldly, 30));
                        }
                    } else if (isBlock("tentacle_synthesizer") && remoteAge % 20L == 0L) {
                        // Runs every 20 ticks of remoteAge while the synthesizer is active and its
                        // owner is found.
                        tickTentacleRemote(level, owner);
                    } else if (isBlock("micro_rocket") && remoteAge % 60L == 0L) {
                        tickMicroRocketRemote(level, owner);
                    }
                }
            }
        }
        if (isBlock("circuit_calibrator")) tickCircuitCalibrator(level);
        if (isBlock("rainfall_generator") || isBlock("combustion_engine")) tickFueledMachine(level);
        if (isBlock("cthulhu_spawner")) tickCthulhuSpawner(level);
        if (isBlock("chemistry_table")) tickChemistryTable(level);
        if (isBlock("welding_chamber")) tickWeldingChamber(level);
        if (isBlock("shipment_filler")) tickShipmentFiller(level);
        if (isBlock("nebulous_beacon")) tickNebulousBeacon(level);
        if (isBlock("navigation_device")) tickNavigationDevice(level);
        if (isBlock("void_vacuum")) tickVoidVacuum(level);
        if (isBlock("melodic_sequencer")) tickMelodicSequencer(level);
        if (isBlock("fusion_table")) tickFusionTable(level);
        if (isBlock("grinder")) tickGrinder(level);
        if (isBlock("gearbox")) tickGearbox(level);
        if (isBlock("light_emitter")) tickLightEmitter(level);
        if (isBlock("eternal_beacon")) tickEternalBeacon(level);
        if (isBlock("tesla_tower")) tickTeslaTower(level);
        if (isBlock("killer_vine")) tickKillerVine(level);
        if (isBlock("portal_node")) tickPortalNode(level);
        if (isBlock("portal_nexus")) tickPortalNexus(level);
    }

    /**
     * Finds every live entity within 40 blocks other than the owner and the traps themselves,
     * skips any already held by a living trap, and spawns one owned, persistent trap on each
     * remaining victim with a hurt sound. Called every 20 ticks, so a new entity entering the area
     * is caught within one period.
     */
    private void tickTentacleRemote(ServerLevel level, Player owner) {
        AABB detectionArea = new AABB(worldPosition).inflate(40.0D);
        // Victims of existing traps whose targets are still alive are collected first, so one
        // entity never gets a second trap while its first still holds it.
        Set<UUID> alreadyTrapped = new HashSet<>();
        for (LegacyMob existingTrap : level.getEntitiesOfClass(
            LegacyMob.class,
            detectionArea,
            candidate -> "tentacletrap".equals(candidate.getRecoveredId())
        )) {
            LivingEntity captured = existingTrap.getTarget();
            if (captured != null && captured.isAlive()) {
                alreadyTrapped.add(captured.getUUID());
            }
        }
        // With the trap type missing, nothing is spawned, though the scan above has already run.
        EntityType<LegacyMob> trapType = LegacyWorldContent.mobType("tentacletrap");
        if (trapType == null) {
            return;
        }
        // The filter excludes the owner, dead entities, the traps themselves and anything already
        // trapped; players other than the owner are included.
        for (LivingEntity victim : level.getEntitiesOfClass(
            LivingEntity.class,
            detectionArea,
            candidate -> candidate != owner
                && candidate.isAlive()
                && !(candidate instanceof LegacyMob recovered && "tentacletrap".equals(recovered.getRecoveredId()))
                && !alreadyTrapped.contains(candidate.getUUID())
        )) {
            // A failed create skips only that victim; the remaining victims still get traps.
            LegacyMob trap = trapType.create(level);
            if (trap == null) {
                continue;
            }
            // The trap takes the victim's position and facing.
            trap.moveTo(victim.getX(), victim.getY(), victim.getZ(), victim.getYRot(), victim.getXRot());
            trap.setRecoveredOwner(owner);
            trap.setTentacleTarget(victim);
            // Persistence keeps the trap from despawning while it holds its target.
            trap.setPersistenceRequired();
            level.addFreshEntity(trap);
            // Adding the victim marks it as held for the rest of this pass.
            alreadyTrapped.add(victim.getUUID());
            var hurt = LegacyContent.sound("skycrab_hurt");
            if (hurt != null) {
                level.playSound(
                    null,
                    victim.blockPosition(),
                    hurt,
                    SoundSource.HOSTILE,
                    1.5F,
                    0.8F + level.random.nextFloat() * 0.4F
                );
            }
        }
    }

    /**
     * Launches every micro rocket block near the controller, but only when some living entity
     * other than the owner stands in the launch detection box. Called every 60 ticks while active
     * and the owner is found.
     */
    private void tickMicroRocketRemote(ServerLevel level, Player owner) {
        // The detection box spans 30 blocks on each horizontal side and runs from the block's own
        // height to 30 blocks above it, so entities below the controller never trigger a launch.
        AABB launchDetection = new AABB(
            worldPosition.getX() - 30.0D,
            worldPosition.getY(),
            worldPosition.getZ() - 30.0D,
            worldPosition.getX() + 30.0D,
            worldPosition.getY() + 30.0D,
            worldPosition.getZ() + 30.0D
        );
        // Any living entity counts, including the owner's pets and other players, as long as it is
        // not the owner.
        boolean externalTargetNearby = !level.getEntitiesOfClass(
            LivingEntity.class,
            launchDetection,
            candidate -> candidate != owner
        ).isEmpty();
        if (!externalTargetNearby) {
            return;
        }
        // If either the block or the projectile type is missing, nothing launches.
        var rocketBlock = LegacyContent.block("micro_rocket");
        EntityType<LegacyProjectile> rocketType = LegacyWorldContent.projectileType("micro_rocket");
        if (rocketBlock == null || rocketType == null) {
            return;
        }
        // The rocket search box is 41 by 31 by 41, which is 52,111 positions read every 60 ticks;
        // the controller is itself a micro rocket block at offset zero, so it launches a rocket
        // too.
        for (BlockPos rocketPosition : BlockPos.betweenClosed(worldPosition.offset(-20, -10, -20), worldPosition.offset(20, 20, 20))) {
            if (!level.getBlockState(rocketPosition).is(rocketBlock)) {
                continue;
            }
            LegacyProjectile rocket = rocketType.create(level);
            if (rocket == null) {
                continue;
            }
            rocket.setThrower(owner);
            // Each rocket starts half a block above the top of its block and moves straight up at
            // 0.5 blocks per tick; the thrower is the owner.
            rocket.setPos(rocketPosition.getX() + 0.5D, rocketPosition.getY() + 1.5D, rocketPosition.getZ() + 0.5D);
            rocket.setDeltaMovement(0.0D, 0.5D, 0.0D);
            // The controller's height is handed to each rocket; what the projectile does with it
            // is decided in its own class.
            rocket.configureMicroRocket(worldPosition.getY());
            level.addFreshEntity(rocket);
            var ignition = LegacyContent.sound("missile_launch");
            if (ignition != null) {
                level.playSound(null, rocketPosition, ignition, SoundSource.BLOCKS, 1.0F, 0.7F + level.random.nextFloat() * 0.6F);
            }
        }
    }

    /**
     * Uses the registry path without the namespace; an unregistered block gives "", which
     * canInsertItem treats as a machine with no slot rules.
     */
    String machineId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock());
        // An empty id matches no case in canInsertItem or sourceFuelBurnTime, so such a block
        // accepts any item but burns none.
        return id == null ? "" : id.getPath();
    }

    /**
     * Only the server side of an eternal beacon proceeds. The method resolves the placer, measures
     * range from module columns beside the beacon, protects the placer and discards entities owned
     * by anyone else inside the area, then starts a 60-tick active countdown that
     * tickEternalBeacon runs down, and finally consumes one of the held item unless the player
     * builds instantly.
     */
    void activateEternalBeacon(Player player, InteractionHand hand) {
        if (!isBlock("eternal_beacon") || level == null || level.isClientSide || !(level instanceof ServerLevel server)) {
            return;
        }
        // The payload keeps the placer under both BeaconPlacer and teplace; the newer key is
        // preferred when both exist.
        CompoundTag data = legacyData();
        UUID placerId = data.hasUUID("BeaconPlacer")
            ? data.getUUID("BeaconPlacer")
            : data.hasUUID("teplace") ? data.getUUID("teplace") : null;
        // If no placer is stored, or the stored placer is not a player in this level, the
        // activating player takes over and both keys are rewritten.
        if (placerId == null || server.getPlayerByUUID(placerId) == null) {
            placerId = player.getUUID();
            data.putUUID("BeaconPlacer", placerId);
            data.putUUID("teplace", placerId);
        }
        // Range modules are counted in the column at offset (-2, 2) and depth modules at offset
        // (2, 2), each zero to four blocks high.
        int ranger = sourceModuleCount(server, worldPosition, "range_module", -2, 2);
        int deeper = sourceModuleCount(server, worldPosition, "depth_module", 2, 2);
        // Example: two range modules and one depth module give a horizontal range of 20 + 2 * 20 =
        // 60 and a vertical range of 20 + 25 = 45; four range modules reach 100, which is
        // MAX_ETERNAL_RADIUS.
        int horizontalRange = 20 + ranger * 20;
        double verticalRange = 20.0D + deeper * 25.0D;
        // The box is shifted five blocks down, so it reaches further below the beacon than above
        // it.
        AABB affectedRegion = new AABB(worldPosition).inflate(horizontalRange, verticalRange, horizontalRange).move(0.0D, -5.0D, 0.0D);
        for (LivingEntity candidate : server.getEntitiesOfClass(LivingEntity.class, affectedRegion, LivingEntity::isAlive)) {
            // Distance is measured to the block's corner, not its centre.
            double distanceSquared = candidate.distanceToSqr(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ());
            // Entities inside the box but farther than the horizontal range in straight-line
            // distance are skipped, so a distant entity above or below is left alone even when the
            // vertical range would include it.
            if (distanceSquared > horizontalRange * horizontalRange) {
                continue;
            }
            // The placer gets 60 ticks of the protection effect, or resistance at amplifier 4 if
            // that effect is not registered.
            if (candidate.getUUID().equals(placerId)) {
                Holder<MobEffect> protection = LegacyWorldContent.effectHolder("protected");
                candidate.addEffect(protection == null
                    ? new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 4)
                    : new MobEffectInstance(protection, 60));
            } else if (isOwnedByOther(candidate, placerId)) {
                // Entities owned by anyone other than the placer are discarded outright, without
                // damage or drops, per isOwnedByOther.
                candidate.discard();
            }
        }
        // A fresh countdown of 60 ticks restarts the animation from 0, and the radius saved here
        // sets the particle ring size clients draw.
        data.putInt("EternalTickRemaining", MAX_ETERNAL_REMAINING);
        data.putInt("EternalRadius", horizontalRange);
        data.putInt("EternalActiveTick", 0);
        data.putBoolean("EternalActive", true);
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        // The held stack is shrunk even when it is not any particular item; this method does not
        // check what the player holds.
        ItemStack activationFuel = player.getItemInHand(hand);
        if (!player.getAbilities().instabuild) {
            activationFuel.shrink(1);
        }
        playMachineSound(server, "galaxyfire");
    }

    /**
     * Counts how many of the four blocks at heights 0 to 3 in the column at offset (x, z) from
     * origin are the module block, giving 0 to 4, or 0 if the module is not registered.
     */
    private static int sourceModuleCount(ServerLevel level, BlockPos origin, String moduleId, int x, int z) {
        var module = LegacyContent.block(moduleId);
        if (module == null) {
            return 0;
        }
        int count = 0;
        for (int y = 0; y < 4; y++) {
            if (level.getBlockState(origin.offset(x, y, z)).is(module)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Clamp limits for the beacon payload; the radius cap of 100 matches the largest range
     * activateEternalBeacon can compute, and the remaining and animation caps both equal the
     * 60-tick countdown.
     */
    private static final int MAX_ETERNAL_RADIUS = 100;
    private static final int MAX_ETERNAL_REMAINING = 60;
    private static final int MAX_ETERNAL_ACTIVE_TICK = 60;
    private static final int MAX_LIGHT_LINK_OFFSET = 64;

    /**
     * Called every tick for an eternal beacon. While the countdown runs it draws a rotating
     * particle ring at the stored radius every five game ticks and syncs clients; on the tick the
     * countdown ends it clears EternalActive once and syncs, after which only the clamped values
     * are rewritten.
     */
    private void tickEternalBeacon(ServerLevel level) {
        CompoundTag data = legacyData();
        // Every stored value is clamped on read, so a negative or oversized payload value cannot
        // stretch the countdown or the ring.
        int remaining = Mth.clamp(data.getInt("EternalTickRemaining"), 0, MAX_ETERNAL_REMAINING);
        // The animation counter rises by one per tick and stops at 61, because the clamp to 60 is
        // applied before the increment.
        int animation = Mth.clamp(data.getInt("EternalActiveTick"), 0, MAX_ETERNAL_ACTIVE_TICK) + 1;
        // An entity that was never activated has no EternalRadius, so the clamp stores a radius of
        // 1 on its first tick.
        int radius = Mth.clamp(data.getInt("EternalRadius"), 1, MAX_ETERNAL_RADIUS);
        data.putInt("EternalRadius", radius);
        data.putInt("EternalActiveTick", animation);
        // The countdown only falls from values set by activateEternalBeacon, so an inactive beacon
        // spends each tick in the else branch or doing nothing.
        if (remaining > 0) {
            remaining--;
            data.putInt("EternalTickRemaining", remaining);
            data.putBoolean("EternalActive", true);
            // Uses the level's game time rather than the countdown, so particles fall on global
            // five-tick boundaries.
            if (level.getGameTime() % 5L == 0L) {
                for (int point = 0; point < 12; point++) {
                    // Twelve points 30 degrees apart form a full ring, turned by one degree per
                    // tick of animation; e.g. at animation 10 the first point sits at 10 degrees
                    // and the fourth at 100.
                    double angle = (animation + point * 30.0D) * Math.PI / 180.0D;
                    level.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.END_ROD,
                        worldPosition.getX() + 0.5D + Math.cos(angle) * radius,
                        worldPosition.getY() + 0.5D,
                        worldPosition.getZ() + 0.5D + Math.sin(angle) * radius,
                        1,
                        0.0D,
                        0.02D,
                        0.0D,
                        0.0D
                    );
                }
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            }
        } else if (data.getBoolean("EternalActive")) {
            // The flag is cleared only once, so the sync below fires a single time when the
            // countdown ends.
            data.putBoolean("EternalActive", false);
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        // Marks dirty every tick, since the clamped values are written each time.
        setChanged();
    }

    /**
     * Static so the tesla wand can set up any tower at a given position. It returns without change
     * when the position is out of range, the chunk is not loaded or no machine entity is there;
     * otherwise it writes id, owner, activity and links to that tower's payload.
     */
    public static void configureTeslaTower(Level level, BlockPos position, int towerId, UUID owner, boolean active, List<BlockPos> others) {
        if (!isValidRecoveredBlockPosition(position) || !level.hasChunkAt(position)
                || !(level.getBlockEntity(position) instanceof LegacyMachineBlockEntity tower)) {
            return;
        }
        // Writes go straight into the target tower's live payload and are saved by the setChanged
        // call below.
        CompoundTag data = tower.legacyData();
        // The previous activity is read before it is overwritten, so the sound and sync below fire
        // only on a change from inactive to active.
        boolean wasActive = data.getBoolean("TeslaActive");
        data.putInt("TeslaTowerId", towerId);
        if (owner != null) {
            data.putUUID("TeslaOwner", owner);
        }
        data.putBoolean("TeslaActive", active);
        ListTag linked = new ListTag();
        // Only the first six entries of others are considered; the tower's own position and
        // invalid positions are then dropped, so a tower listed in its own group links to at most
        // five others.
        int maximumLinks = others == null ? 0 : Math.min(others.size(), MAX_TESLA_CONNECTIONS);
        for (int index = 0; index < maximumLinks; index++) {
            BlockPos other = others.get(index);
            if (isValidRecoveredBlockPosition(other) && !other.equals(position)) {
                linked.add(LongTag.valueOf(other.asLong()));
            }
        }
        data.put("TeslaOthers", linked);
        // Reconfiguring clamps but does not reset the age, so the tower keeps its original
        // 1,200-tick lifetime.
        data.putInt("TeslaAge", Mth.clamp(data.getInt("TeslaAge"), 0, 1_200));
        // TeslaBeam mirrors the link list as a long array, which reaches clients through the
        // update tag.
        data.putLongArray("TeslaBeam", linked.stream()
            .filter(LongTag.class::isInstance)
            .mapToLong(tag -> ((LongTag) tag).getAsLong())
            .toArray());
        tower.setChanged();
        // Configuring a tower that is already active changes its data without a client sync here;
        // tickTeslaTower sends one every 100 ticks.
        if (level instanceof ServerLevel server && active && !wasActive) {
            tower.playMachineSound(server, "electric_shock");
            server.sendBlockUpdated(position, tower.getBlockState(), tower.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Reads up to six tower positions stored on the wand and configures each loaded one with the
     * whole group as its links, so every tower in the group links to all the others.
     */
    public static void synchronizeTeslaTowers(Level level, Player player, ItemStack wand) {
        // The wand's custom data is obtained through LegacyItemStackData.getOrCreate.
        CompoundTag data = LegacyItemStackData.getOrCreate(wand);
        List<BlockPos> towers = new ArrayList<>();
        // Slots 0 to 5 are read in order; a missing or out-of-range slot is skipped, so later
        // towers shift down in the list.
        for (int index = 0; index < MAX_TESLA_CONNECTIONS; index++) {
            // Each axis prefers the lower-case key and falls back to the capitalised one, so one
            // position may combine keys of both styles.
            BlockPos position = readTeslaPosition(
                data,
                "tower_x_" + index,
                "tower_y_" + index,
                "tower_z_" + index,
                "TeslaTower" + index + "X",
                "TeslaTower" + index + "Y",
                "TeslaTower" + index + "Z"
            );
            if (position != null && isValidRecoveredBlockPosition(position)) {
                towers.add(position);
            }
        }
        // The mode key wins when present, even when it holds false.
        boolean active = data.contains("mode") ? data.getBoolean("mode") : data.getBoolean("TeslaActive");
        // A tower's id is its index in the filtered list, not its slot on the wand.
        for (int towerId = 0; towerId < towers.size(); towerId++) {
            // Towers in unloaded chunks are skipped but stay in the list passed to the others, so
            // loaded towers still link to them.
            if (level.hasChunkAt(towers.get(towerId))) {
                configureTeslaTower(level, towers.get(towerId), towerId, player.getUUID(), active, towers);
            }
        }
    }

    /**
     * Each tower lives 1,200 ticks, which is one minute at 20 ticks per second, counted by
     * TeslaAge; after that the block removes itself and the entity goes with it. While active it
     * zaps every five ticks, and every 100 ticks it refreshes TeslaBeam and syncs clients.
     */
    private void tickTeslaTower(ServerLevel level) {
        CompoundTag data = legacyData();
        // Clamping keeps a negative stored age from delaying removal.
        int age = Mth.clamp(data.getInt("TeslaAge"), 0, 1_200);
        if (age >= 1_200) {
            level.removeBlock(worldPosition, false);
            return;
        }
        // The checks below use the age read before this increment, so age 0 zaps and syncs on the
        // very first tick.
        data.putInt("TeslaAge", age + 1);
        // Zaps happen on ages 0, 5, 10 and so on while TeslaActive stays true.
        if (data.getBoolean("TeslaActive") && age % 5 == 0) {
            zapTeslaTower(level, data);
        }
        // The periodic sync also covers towers reconfigured while already active, which
        // configureTeslaTower does not sync.
        if (age % 100 == 0) {
            // Only long entries within the first six are kept, the same bound as the link list
            // itself.
            ListTag others = data.getList("TeslaOthers", Tag.TAG_LONG);
            data.putLongArray("TeslaBeam", others.stream()
                .limit(MAX_TESLA_CONNECTIONS)
                .filter(LongTag.class::isInstance)
                .mapToLong(tag -> ((LongTag) tag).getAsLong())
                .toArray());
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        setChanged();
    }

    /**
     * For each linked tower still in place, damages every living entity except the owner whose
     * body centre lies within one block of the straight segment between the two tower centres.
     * When two active towers list each other, both check the same segment.
     */
    private void zapTeslaTower(ServerLevel level, CompoundTag data) {
        // A missing owner leaves the attacker null; an owner not loaded in this level also
        // resolves to null and is therefore not excluded from the targets.
        UUID ownerId = data.hasUUID("TeslaOwner") ? data.getUUID("TeslaOwner") : null;
        Entity owner = ownerId == null ? null : level.getEntity(ownerId);
        ListTag others = data.getList("TeslaOthers", Tag.TAG_LONG);
        // Reads at most six links, matching the cap used when they were written and on load.
        int connectionLimit = Math.min(others.size(), MAX_TESLA_CONNECTIONS);
        for (int index = 0; index < connectionLimit; index++) {
            Tag encoded = others.get(index);
            if (!(encoded instanceof LongTag other)) {
                continue;
            }
            // Each link must still point to a loaded tesla tower, so a removed partner simply
            // drops out of the zap without being unlinked.
            BlockPos target = BlockPos.of(other.getAsLong());
            if (!isValidRecoveredBlockPosition(target)
                    || !level.hasChunkAt(target)
                    || !level.getBlockState(target).is(LegacyContent.block("tesla_tower"))) {
                continue;
            }
            // The segment runs between block centres; beam is its direction and length.
            Vec3 firstTower = Vec3.atCenterOf(worldPosition);
            Vec3 secondTower = Vec3.atCenterOf(target);
            Vec3 beam = secondTower.subtract(firstTower);
            double lengthSquared = beam.lengthSqr();
            // Coincident towers and links longer than 40 blocks (1,600 is 40 squared) are skipped,
            // which also bounds the entity search box.
            if (lengthSquared < 0.000001D || lengthSquared > 1_600.0D) {
                continue;
            }
            // The box spanned by both centres, grown by one block, catches every entity whose
            // segment distance can be within one block.
            AABB lightningArea = new AABB(firstTower, secondTower).inflate(1.0D);
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, lightningArea, LivingEntity::isAlive)) {
                if (victim == owner) {
                    continue;
                }
                // Measured from the first tower to the middle of the victim's bounding box height.
                Vec3 fromStart = victim.position().add(0.0D, victim.getBbHeight() * 0.5D, 0.0D).subtract(firstTower);
                // The projection is clamped to the segment, so entities past either tower are
                // measured to the nearer end. Example: centres at (0.5, 0.5, 0.5) and (10.5, 0.5,
                // 0.5), victim middle at (5.5, 1.3, 0.5): fromStart is (5, 0.8, 0), the projection
                // is 50 / 100 = 0.5 and the leftover is (0, 0.8, 0).
                double projection = Math.max(0.0D, Math.min(1.0D, fromStart.dot(beam) / lengthSquared));
                // The leftover squared length must be at most 1; in the example above it is 0.64,
                // so the victim is hit.
                if (fromStart.subtract(beam.scale(projection)).lengthSqr() <= 1.0D) {
                    // Each hit deals 5% of the victim's maximum health through LegacyMaxAttack,
                    // with the tower owner as attacker.
                    LegacyMaxAttack.dealTrueDamage(owner, victim, victim.getMaxHealth() * 0.05F);
                    LegacyParticleEffects.sendNamed(
                        level,
                        "zap",
                        victim.getX(),
                        victim.getY() + victim.getBbHeight() * 0.5D,
                        victim.getZ(),
                        3,
                        0.2D,
                        0.3D,
                        0.2D,
                        0.0D
                    );
                }
            }
        }
    }

    /**
     * Records the nearest player as placer, counts ticks, and every ten ticks latches VineKiller
     * once the crop reaches age 7. After that, each tick it grows a per-entity counter for every
     * living non-owned entity in the area; entities that have spent 20 consecutive ticks in range
     * are pulled toward the vine and, once within three blocks, damaged.
     */
    private void tickKillerVine(ServerLevel level) {
        CompoundTag data = legacyData();
        // Until a placer is found, every tick searches for live players within 10 blocks and
        // stores the closest; if none is ever found, no entity counts as owned by the vine.
        if (!data.hasUUID("VinePlacer")) {
            AABB placerSearch = new AABB(worldPosition).inflate(10.0D);
            level.getEntitiesOfClass(Player.class, placerSearch, LivingEntity::isAlive).stream()
                .min((first, second) -> Double.compare(
                    first.distanceToSqr(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ()),
                    second.distanceToSqr(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ())))
                .ifPresent(player -> data.putUUID("VinePlacer", player.getUUID()));
        }
        // The counter restarts from 0 when a stored value is negative or has reached
        // Integer.MAX_VALUE, so the increment never overflows.
        int rawVineTick = data.getInt("VineTicks");
        int tick = rawVineTick >= 0 && rawVineTick != Integer.MAX_VALUE ? rawVineTick + 1 : 0;
        data.putInt("VineTicks", tick);
        // The age check and client sync run on every tenth tick, counting the first tick as 0.
        if (tick % 10 == 0) {
            BlockState vineState = getBlockState();
            // VineKiller is only ever set to true here, so once the crop has matured the vine
            // stays hostile even if its age later changes.
            if (isCropMaxAge(vineState)) {
                data.putBoolean("VineKiller", true);
            }
            level.sendBlockUpdated(worldPosition, vineState, vineState, Block.UPDATE_CLIENTS);
        }
        // A vine that has not matured only keeps its counter and placer.
        if (!data.getBoolean("VineKiller")) {
            setChanged();
            return;
        }
        // The owner and anything they own are spared below.
        UUID ownerId = data.hasUUID("VinePlacer") ? data.getUUID("VinePlacer") : null;
        // The vine area reaches 15 blocks horizontally, one block below and 15 above.
        AABB vineArea = new AABB(
            worldPosition.getX() - 15.0D,
            worldPosition.getY() - 1.0D,
            worldPosition.getZ() - 15.0D,
            worldPosition.getX() + 15.0D,
            worldPosition.getY() + 15.0D,
            worldPosition.getZ() + 15.0D
        );
        // The node list is rebuilt each tick from only the entities found now, so an entity that
        // leaves the area loses all its growth.
        ListTag nodes = data.getList("VineNodes", Tag.TAG_COMPOUND);
        ListTag updatedNodes = new ListTag();
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, vineArea, LivingEntity::isAlive)) {
            // At most 256 entities are tracked per tick; any further entities are ignored that
            // tick.
            if (updatedNodes.size() >= MAX_VINE_NODES) {
                break;
            }
            // The placer and entities owned by the placer are never caught.
            if (victim.getUUID().equals(ownerId) || isOwnedBy(victim, ownerId)) {
                continue;
            }
            // A previous node is looked up in last tick's list; findVineNode returns a copy, so
            // changing it does not alter the old list.
            CompoundTag node = findVineNode(nodes, victim.getUUID());
            // Growth is clamped to 0..20, so a corrupt stored value cannot skip the wait.
            int growth = node == null ? 0 : Mth.clamp(node.getInt("Growth"), 0, 20);
            if (node == null) {
                node = new CompoundTag();
                node.putUUID("Entity", victim.getUUID());
            }
            // Growth rises by one per tick up to 20, so a new entity is first pulled on its 20th
            // consecutive tick in the area.
            if (growth < 20) {
                growth++;
            }
            node.putInt("Growth", growth);
            updatedNodes.add(node);
            // The node is saved before the check, keeping growing entities in the list even though
            // they are not yet pulled.
            if (growth < 20) {
                continue;
            }
            // The pull points from the victim toward the top centre of the block, normalised to
            // unit length.
            Vec3 pull = new Vec3(
                worldPosition.getX() + 0.5D - victim.getX(),
                worldPosition.getY() + 1.0D - victim.getY(),
                worldPosition.getZ() + 0.5D - victim.getZ()
            ).normalize();
            // Distance is measured to the block's corner, which decides both the pull strength and
            // the damage range below.
            double distance = victim.position().distanceTo(new Vec3(
                worldPosition.getX(), worldPosition.getY(), worldPosition.getZ()
            ));
            // Example: at 12 blocks the push is a third of a block per tick along the unit vector,
            // at 8 blocks it drops to 0.1; both add 0.05 upward.
            double scale = distance > 10.0D ? 1.0D / 3.0D : 0.1D;
            victim.push(pull.x * scale, pull.y * scale + 0.05D, pull.z * scale);
            victim.hasImpulse = true;
            // Within three blocks the victim loses 10% of its maximum health every tick it stays
            // there.
            if (distance < 3.0D) {
                // The owner is credited only if online in this level; otherwise the damage has no
                // attacker.
                Player attributedOwner = ownerId == null ? null : level.getPlayerByUUID(ownerId);
                var attackResult = LegacyMaxAttack.dealTrueDamage(attributedOwner, victim, victim.getMaxHealth() * 0.1F);
                // Only a killed player earns the owner an entangled heart, given to the inventory
                // or dropped at the owner when it is full.
                if (attackResult.wasTargetKilled()
                        && victim instanceof Player
                        && attributedOwner != null) {
                    var rewardItem = LegacyContent.item("entangled_heart");
                    if (rewardItem != null) {
                        ItemStack reward = new ItemStack(rewardItem);
                        if (!attributedOwner.getInventory().add(reward)) {
                            attributedOwner.spawnAtLocation(reward);
                        }
                    }
                }
            }
        }
        // Replacing the list drops nodes for entities that died or left this tick.
        data.put("VineNodes", updatedNodes);
        // Particles appear every five ticks, one per tracked entity up to eight.
        if (tick % 5 == 0) {
            LegacyParticleEffects.sendNamed(
                level,
                "light_flash",
                worldPosition.getX() + 0.5D,
                worldPosition.getY() + 0.7D,
                worldPosition.getZ() + 0.5D,
                Math.min(8, updatedNodes.size()),
                0.4D,
                0.4D,
                0.4D,
                0.02D
            );
        }
        setChanged();
    }

    /**
     * Mirrors the block's ACTIVE property into the payload every tick, then, while active and no
     * nexus is cached, scans the 31 by 31 square at the node's own height and stores the first
     * nexus found. Once cached, the position is never searched again or cleared by this method.
     */
    private void tickPortalNode(ServerLevel level) {
        CompoundTag data = legacyData();
        // The payload copy lets clients read the activity through the update tag.
        boolean active = getBlockState().getValue(LegacyGatewayBlocks.PortalNodeBlock.ACTIVE);
        data.putBoolean("PortalNodeActive", active);
        // An inactive node or one already linked returns before the scan, so the search costs
        // nothing after the link is made.
        if (!active || data.contains("PortalNexusPos", Tag.TAG_LONG)) {
            return;
        }
        var nexusBlock = LegacyContent.block("portal_nexus");
        if (nexusBlock == null) {
            return;
        }
        // Only the node's own height is searched, so a nexus one block higher or lower is never
        // found.
        for (int dx = -15; dx <= 15; dx++) {
            for (int dz = -15; dz <= 15; dz++) {
                BlockPos candidate = worldPosition.offset(dx, 0, dz);
                if (level.getBlockState(candidate).is(nexusBlock)) {
                    data.putLong("PortalNexusPos", candidate.asLong());
                    setChanged();
                    return;
                }
            }
        }
    }

    /**
     * Keeps the nexus animation values in the payload: growth rises by 0.1 per tick up to 20,
     * rotation by 0.2 per tick without bound. When inactive, both are reset every tick before the
     * increment, so an inactive nexus stores growth 0.15 and rotation 0.2.
     */
    private void tickPortalNexus(ServerLevel level) {
        CompoundTag data = legacyData();
        boolean active = getBlockState().getValue(LegacyGatewayBlocks.PortalNexusBlock.ACTIVE);
        // The reset happens before the read below, so deactivation restarts the growth animation
        // from its small starting value.
        if (!active) {
            data.putDouble("PortalGrowth", 0.05D);
            data.putFloat("PortalRotation", 0.0F);
        }
        // Non-finite or negative stored growth falls back to 0.05 before the increment.
        double growth = data.getDouble("PortalGrowth");
        if (!Double.isFinite(growth) || growth < 0.0D) {
            growth = 0.05D;
        }
        // Example: starting at 0.05, growth reaches the cap of 20 after about 200 ticks.
        data.putDouble("PortalGrowth", Math.min(20.0D, growth + 0.1D));
        float rotation = data.getFloat("PortalRotation");
        if (!Float.isFinite(rotation)) {
            rotation = 0.0F;
        }
        // Rotation is only checked for being finite, so it keeps growing as long as the nexus
        // exists.
        data.putFloat("PortalRotation", rotation + 0.2F);
        data.putBoolean("PortalNexusActive", active);
        // The entity is marked dirty only every fifth game tick, so up to four ticks of animation
        // may be missing from a save.
        if (level.getGameTime() % 5L == 0L) {
            setChanged();
        }
    }

    /**
     * Searches at most the first 256 entries for a compound with an Entity id equal to targetId
     * and returns a copy, or null when there is none.
     */
    private static CompoundTag findVineNode(ListTag nodes, UUID targetId) {
        int boundedSize = Math.min(nodes.size(), MAX_VINE_NODES);
        for (int index = 0; index < boundedSize; index++) {
            Tag encoded = nodes.get(index);
            if (encoded instanceof CompoundTag node && node.hasUUID("Entity") && targetId.equals(node.getUUID("Entity"))) {
                // Returning a copy keeps edits to the node from changing the previous tick's list.
                return node.copy();
            }
        }
        return null;
    }

    /**
     * True only when the block has a property named "age" whose current value prints as "7"; a
     * crop whose age stops at another value never counts as mature.
     */
    private static boolean isCropMaxAge(BlockState state) {
        Property<?> ageProperty = state.getBlock().getStateDefinition().getProperty("age");
        if (ageProperty == null) {
            return false;
        }
        @SuppressWarnings({"rawtypes", "unchecked"})
        Property unchecked = ageProperty;
        // The raw Property type lets the value be printed through getName without knowing the
        // property's value type.
        return "7".equals(unchecked.getName(state.getValue(unchecked)));
    }

    /**
     * An entity counts as owned by someone else when a placer exists, the entity is not the
     * placer's, and it is either a LegacyMob with any recorded owner or an ownable entity with any
     * owner. With no placer nothing is discarded.
     */
    private static boolean isOwnedByOther(LivingEntity candidate, UUID placerId) {
        if (placerId == null || isOwnedBy(candidate, placerId)) {
            return false;
        }
        // Recovered mobs are checked by their own owner record first, because they may carry an
        // owner without being OwnableEntity.
        if (candidate instanceof LegacyMob recoveredMob && recoveredMob.getRecoveredOwnerId().isPresent()) {
            return true;
        }
        // Ownable entities with no owner, such as untamed animals, are not counted.
        return candidate instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null;
    }

    /**
     * True when ownerId is set and matches either the recovered mob's owner or the ownable
     * entity's owner; a null owner id never matches.
     */
    private static boolean isOwnedBy(LivingEntity candidate, UUID ownerId) {
        if (ownerId == null) {
            return false;
        }
        // A recovered mob whose owner differs still falls through to the OwnableEntity check
        // below.
        if (candidate instanceof LegacyMob recoveredMob && recoveredMob.getRecoveredOwnerId()
                .map(ownerId::equals)
                .orElse(false)) {
            return true;
        }
        // Entities that are neither recovered mobs nor ownable are never owned.
        return candidate instanceof OwnableEntity ownable
            && ownerId.equals(ownable.getOwnerUUID());
    }

    /**
     * Moves as much of the held stack into slot 0 as fits, accepting only items that burn in this
     * machine and only when slot 0 is empty or already holds the same item and components. Returns
     * whether anything was inserted.
     */
    boolean insertFuel(Player player, InteractionHand hand) {
        if (level == null || level.isClientSide || inventory == null || inventory.getSlots() == 0) {
            return false;
        }
        ItemStack held = player.getItemInHand(hand);
        String mode = machineId();
        // Uses the same burn table as the tick, so only items the machine would actually burn are
        // accepted here.
        if (sourceFuelBurnTime(mode, held) <= 0) {
            return false;
        }
        ItemStack existing = inventory.getStackInSlot(0);
        // Mixed stacks are refused before insertion, matching the handler's own stacking rule.
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, held)) {
            return false;
        }
        // Example: slot 0 holds 60 of a fuel with the default limit of 64 and the player holds 10;
        // capacity is 4, so four are offered.
        int capacity = inventory.getSlotLimit(0) - existing.getCount();
        if (capacity <= 0) {
            return false;
        }
        // Offering a copy leaves the held stack untouched until the real count is known.
        int candidate = Math.min(capacity, held.getCount());
        ItemStack toInsert = held.copy();
        toInsert.setCount(candidate);
        // insertItem can still accept fewer, for instance when the item's own maximum stack size
        // is smaller, so the amount taken is computed from the remainder.
        ItemStack remainder = inventory.insertItem(0, toInsert, false);
        int inserted = candidate - remainder.getCount();
        // Players who build instantly keep their stack.
        if (!player.getAbilities().instabuild && inserted > 0) {
            held.shrink(inserted);
        }
        // Marks dirty even when nothing went in; onContentsChanged already marks it when something
        // did.
        setChanged();
        return inserted > 0;
    }

    /**
     * Shared by the use methods below: moves part of the held stack into one slot, refusing empty
     * hands, items canInsertItem rejects and mismatched stacks. A positive maximumAmount caps the
     * total in the slot, not the amount moved; a value of 0 or less leaves only the slot limit.
     */
    private boolean insertIntoSlot(Player player, InteractionHand hand, int slot, int maximumAmount) {
        if (level == null || level.isClientSide || inventory == null || slot < 0 || slot >= inventory.getSlots()) {
            return false;
        }
        ItemStack held = player.getItemInHand(hand);
        // Applies the machine's slot rules here as well, so the player path and the capability
        // path refuse the same items.
        if (held.isEmpty() || !canInsertItem(slot, held)) {
            return false;
        }
        ItemStack existing = inventory.getStackInSlot(slot);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, held)) {
            return false;
        }
        int capacity = inventory.getSlotLimit(slot) - existing.getCount();
        // Example: the shipment filler calls this with a maximum of 1 for slot 1, so an occupied
        // box slot gives a capacity of 0 and the call returns false.
        if (maximumAmount > 0) {
            capacity = Math.min(capacity, maximumAmount - existing.getCount());
        }
        if (capacity <= 0) {
            return false;
        }
        int candidate = Math.min(capacity, held.getCount());
        ItemStack toInsert = held.copy();
        toInsert.setCount(candidate);
        // The returned remainder gives the amount actually taken, so the held stack shrinks only
        // by that.
        ItemStack remainder = inventory.insertItem(slot, toInsert, false);
        int inserted = candidate - remainder.getCount();
        if (!player.getAbilities().instabuild && inserted > 0) {
            held.shrink(inserted);
        }
        if (inserted > 0) {
            setChanged();
        }
        return inserted > 0;
    }

    /**
     * Handles welding chamber clicks in priority order: atomite fragments load slot 0, sneaking
     * with an empty hand cycles the acetylene setting, an empty hand collects welded output from
     * slot 1, and anything else shows the requirement message.
     */
    void useWelding(Player player, InteractionHand hand) {
        if (!isBlock("welding_chamber") || level == null || level.isClientSide) {
            return;
        }
        ItemStack held = player.getItemInHand(hand);
        // Loading is capped at 64 in slot 0; the message appears only when something was inserted,
        // but the method returns either way.
        if (held.is(LegacyContent.item("atomite_fragments"))) {
            if (insertIntoSlot(player, hand, 0, 64)) {
                player.displayClientMessage(Component.literal("Atomite fragments loaded into the welding chamber."), true);
            }
            return;
        }
        if (held.isEmpty() && player.isShiftKeyDown()) {
            // Sneaking with an empty hand steps the acetylene feed up by one, from 7 back to 0.
            CompoundTag data = legacyData();
            // With no stored setting the default of 4 is assumed first, so the first press gives
            // 5; from 7 the step wraps to 0.
            int acetylene = ((data.contains("WeldAcetylene", Tag.TAG_INT) ? data.getInt("WeldAcetylene") : 4) + 1) % 8;
            data.putInt("WeldAcetylene", acetylene);
            setChanged();
            player.displayClientMessage(Component.literal("Acetylene set to " + acetylene + "."), true);
            return;
        }
        // Collecting takes the whole output stack, giving it to the inventory or dropping it at
        // the player when it does not fit.
        if (held.isEmpty() && !getItem(1).isEmpty()) {
            ItemStack produced = inventory.extractItem(1, 64, false);
            if (!player.getInventory().add(produced)) {
                player.drop(produced, false);
            }
            setChanged();
            return;
        }
        if (!level.isClientSide) {
            player.displayClientMessage(Component.literal("The chamber needs five Atomite Fragments."), true);
        }
    }

    /**
     * Loads a shipment box into slot 1, puts weighed items into slot 0 for tickShipmentFiller to
     * record in the box, and with an empty hand reports the loaded box's weight and item count.
     */
    void useShipmentFiller(Player player, InteractionHand hand) {
        if (!isBlock("shipment_filler") || level == null || level.isClientSide) {
            return;
        }
        ItemStack held = player.getItemInHand(hand);
        // A box only goes in when slot 1 is empty, because of the maximum of 1 passed here.
        if (held.is(LegacyContent.item("shipment_box"))) {
            if (insertIntoSlot(player, hand, 1, 1)) {
                player.displayClientMessage(
                    Component.literal("Shipment box loaded. Add Azure Leaves, Constricting Vines, Lucient Ingots, or Bumble Blossoms."),
                    true
                );
            }
            return;
        }
        // Weighed items go to slot 0, whose slot limit is 1 for this machine, so one item is
        // loaded per click; the next tick moves it into the box.
        if (LegacyShipmentBoxItem.getItemWeight(held.getItem()) > 0) {
            insertIntoSlot(player, hand, 0, 64);
            return;
        }
        // The report reads weight and itemids from the box's custom data, the same keys
        // tickShipmentFiller writes.
        if (held.isEmpty()) {
            ItemStack box = getItem(1);
            if (!box.isEmpty()) {
                CompoundTag boxData = LegacyItemStackData.getOrCreate(box);
                player.displayClientMessage(
                    Component.literal("Shipment box weight: " + boxData.getInt("weight") + " lbs ("
                        + boxData.getIntArray("itemids").length + " items)"),
                    true
                );
            }
        }
    }

    /**
     * Collects a finished product with an empty hand; otherwise each click with a reagent records
     * which of slots 0 to 2 holds that reagent as the next of nine mixing steps, inserting the
     * reagent into the first empty slot when none holds it yet. The ninth step triggers
     * tryCompleteChemistry.
     */
    void useChemistry(Player player, InteractionHand hand) {
        if (!isBlock("chemistry_table") || level == null || level.isClientSide) return;
        ItemStack held = player.getItemInHand(hand);
        // Output in slot 3 is collected before anything else, so an empty hand never records a
        // step while a product waits.
        if (held.isEmpty() && !getItem(3).isEmpty()) {
            ItemStack result = inventory.extractItem(3, 64, false);
            if (!player.getInventory().add(result)) {
                player.drop(result, false);
            }
            setChanged();
            return;
        }
        // An empty hand with no product only shows the instruction message and records nothing.
        if (held.isEmpty()) {
            player.displayClientMessage(Component.literal("Load three reagents, then click their ingredients in the recipe order."), true);
            return;
        }

        CompoundTag data = legacyData();
        // Steps are clamped to 0..9; ChemistryLevel counts recorded steps and ChemistryMix0 to
        // ChemistryMix8 hold the slot chosen at each step.
        int phase = Math.max(0, Math.min(9, data.getInt("ChemistryLevel")));
        // With all nine steps recorded, any further click with an item only retries completion,
        // for example after the output slot has been emptied.
        if (phase >= 9) {
            tryCompleteChemistry((ServerLevel) level);
            return;
        }
        // Matching compares item and components against slots 0 to 2 in order, so the first
        // matching slot is recorded.
        int match = -1;
        for (int slot = 0; slot < 3; slot++) {
            if (!getItem(slot).isEmpty() && ItemStack.isSameItemSameComponents(getItem(slot), held)) {
                match = slot;
                break;
            }
        }
        // A new reagent is inserted into the first empty slot; insertIntoSlot may move the whole
        // held stack up to 64.
        if (match < 0) {
            for (int slot = 0; slot < 3; slot++) {
                if (getItem(slot).isEmpty() && insertIntoSlot(player, hand, slot, 64)) {
                    match = slot;
                    break;
                }
            }
        }
        // When all three slots hold other reagents, the click records nothing.
        if (match < 0) {
            player.displayClientMessage(Component.literal("The chemistry table has no free reagent slot."), true);
            return;
        }
        // Example: at step 0 with the held reagent in slot 2, ChemistryMix0 becomes 2 and
        // ChemistryLevel 1.
        data.putInt("ChemistryMix" + phase, match);
        data.putInt("ChemistryLevel", phase + 1);
        playMachineSound((ServerLevel) level, "generic_ui_3");
        setChanged();
        // Completion is tried immediately on the ninth step; tickChemistryTable keeps retrying
        // while the level stays at 9.
        if (phase + 1 == 9) tryCompleteChemistry((ServerLevel) level);
    }

    /**
     * Only reports the beacon's clamped health and charge; nothing is changed.
     */
    void useNebulousBeacon(Player player) {
        if (!isBlock("nebulous_beacon") || level == null || level.isClientSide) {
            return;
        }
        CompoundTag data = legacyData();
        // A beacon without a stored health reports 100, matching the default used in
        // tickNebulousBeacon.
        int health = data.contains("BeaconHealth", Tag.TAG_INT) ? Mth.clamp(data.getInt("BeaconHealth"), 0, 100) : 100;
        int progress = Mth.clamp(data.getInt("BeaconDuration"), 0, MAX_NEBULOUS_DURATION);
        player.displayClientMessage(Component.literal(
            "Nebulous beacon: " + Math.max(0, health) + "/100 health, " + progress + "/" + MAX_NEBULOUS_DURATION + " charge"
        ), true);
    }

    /**
     * A basic sextant starts a navigation game and is consumed only if the grid allows one; any
     * other click checks the player's answer against the running game.
     */
    void useNavigationDevice(Player player, InteractionHand hand) {
        if (!isBlock("navigation_device") || level == null || level.isClientSide) {
            return;
        }
        ItemStack held = player.getItemInHand(hand);
        var basicSextant = LegacyContent.item("basic_sextant");
        // The sextant check is skipped when the item is not registered, so every click then goes
        // to the completion check.
        if (basicSextant != null && held.is(basicSextant)) {
            // startNavigationGame overwrites any game in progress.
            if (startNavigationGame((ServerLevel) level)) {
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                player.displayClientMessage(Component.literal("Follow the navigation sequence."), true);
            } else {
                player.displayClientMessage(Component.literal("The navigation device needs a complete nodule grid."), true);
            }
        } else {
            // checkNavigationCompletion does nothing while no game is active.
            checkNavigationCompletion((ServerLevel) level, player);
        }
    }

    /**
     * Works in two stages with an elastic thread. A thread without a PlayerID records this
     * vacuum's coordinates on the thread. A thread carrying a PlayerID makes that entity the
     * vacuum target for tickVoidVacuum, plays a sound at both ends and uses up the whole thread
     * stack.
     */
    void useVoidVacuum(Player player, InteractionHand hand) {
        if (!isBlock("void_vacuum") || level == null || level.isClientSide) {
            return;
        }
        ItemStack held = player.getItemInHand(hand);
        var elasticThread = LegacyContent.item("elastic_thread");
        if (elasticThread == null || !held.is(elasticThread)) {
            return;
        }
        // The thread's custom data holds both the vacuum coordinates and the target id read below.
        CompoundTag threadData = LegacyItemStackData.getOrCreate(held);
        // While the thread carries no PlayerID, each click rewrites the coordinates, so the last
        // vacuum clicked is the one stored.
        if (!threadData.hasUUID("PlayerID")) {
            threadData.putDouble("VacX", worldPosition.getX());
            threadData.putDouble("VacY", worldPosition.getY());
            threadData.putDouble("VacZ", worldPosition.getZ());
            player.displayClientMessage(Component.literal("You have stuck one end of the thread to the vacuum."), true);
            setChanged();
            return;
        }
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // The target is resolved by UUID in this level only; an entity that has left or been
        // unloaded produces the message below.
        Entity candidate = server.getEntity(threadData.getUUID("PlayerID"));
        if (!(candidate instanceof LivingEntity target) || !target.isAlive()) {
            player.displayClientMessage(Component.literal("The thread's target is no longer nearby."), true);
            return;
        }
        CompoundTag data = legacyData();
        // A new target replaces any previous one and clears VacuumPulled, so the same vacuum can
        // be used again after a kill.
        data.putUUID("VacuumTarget", target.getUUID());
        data.putBoolean("VacuumActive", true);
        data.putBoolean("VacuumPulled", false);
        level.playSound(null, target.blockPosition(), LegacyContent.sound("generic_boing"), SoundSource.BLOCKS, 1.5F, 1.0F);
        level.playSound(null, worldPosition, LegacyContent.sound("generic_boing"), SoundSource.BLOCKS, 1.5F, 1.0F);
        // The whole stack is emptied, not just one thread.
        held.setCount(0);
        setChanged();
    }

    /**
     * Consumes one blank optical disc to start a new melodic game, replacing any game in progress.
     */
    void useMelodicSequencer(Player player, InteractionHand hand) {
        if (!isBlock("melodic_sequencer") || level == null || level.isClientSide) {
            return;
        }
        ItemStack held = player.getItemInHand(hand);
        var blankDisc = LegacyContent.item("blank_optical_disc");
        if (blankDisc == null || !held.is(blankDisc)) {
            player.displayClientMessage(Component.literal("Insert a blank optical disc to begin."), true);
            return;
        }
        // The game starts before the disc is consumed; the tick then plays the first sequence.
        startMelodicGame((ServerLevel) level, player);
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        player.displayClientMessage(Component.literal("Repeat the sequences!"), true);
    }

    /**
     * Checks one note pressed by a player against the current sequence while the game is waiting
     * for input. Returns false when no input is accepted: no game, playback still running, an
     * empty sequence, progress out of range, or a note outside 0 to 4.
     */
    boolean pressMelodicNote(int note, Player player) {
        if (!isBlock("melodic_sequencer") || level == null || level.isClientSide) {
            return false;
        }
        CompoundTag data = legacyData();
        // MelodyRoundStart stays true until tickMelodicSequencer has played the whole sequence, so
        // presses during playback are ignored.
        if (!data.getBoolean("MelodyGame") || data.getBoolean("MelodyRoundStart")) {
            return false;
        }
        // The sequence is read with the same five-note cap used on load.
        int[] sequence = boundedIntArray(data.getIntArray("MelodySequence"), MAX_MELODY_SEQUENCE);
        int progress = data.getInt("MelodyPlayerIndex");
        if (sequence.length == 0 || progress < 0 || progress >= sequence.length || note < 0 || note >= 5) {
            return false;
        }
        // The pressed note is sounded whether or not it is correct.
        playMelodySound((ServerLevel) level, note);
        data.putUUID("MelodyPlayer", player.getUUID());
        // A correct note advances the input position; the last correct note completes the round.
        if (note == sequence[progress]) {
            progress++;
            data.putInt("MelodyPlayerIndex", progress);
            // roundUpMelodicGame writes the next round's state; the setChanged call at the end of
            // this method saves it.
            if (progress == sequence.length) {
                roundUpMelodicGame((ServerLevel) level, player);
            }
        } else if (data.getInt("MelodyRemainingFails") > 0) {
            // A wrong note with fails left costs one fail and restarts input from the first note
            // of the same sequence.
            int remainingFails = data.getInt("MelodyRemainingFails") - 1;
            data.putInt("MelodyRemainingFails", remainingFails);
            data.putInt("MelodyPlayerIndex", 0);
            // The number shown is the count before this miss; e.g. with 5 stored, a miss stores 4
            // and shows "5 fails remaining".
            player.displayClientMessage(Component.literal((remainingFails + 1) + " fails remaining. Try again!"), true);
        } else {
            // A wrong note with no fails left ends the game; no disc is returned.
            data.putBoolean("MelodyGame", false);
            player.displayClientMessage(Component.literal("Failed sequence. No attempts remaining"), true);
        }
        setChanged();
        return true;
    }

    /**
     * Runs a polymerization round in two phases. An idle device needs a full rainfall collector,
     * which it consumes to start the round and hand monomer collectors to nearby players. An
     * active device expects the requested monomer sample; each correct one places a monomer cube
     * above the device and asks for a different colour, and when the cube area is full the round
     * finishes.
     */
    void usePolymerization(Player player, InteractionHand hand) {
        if (!isBlock("polymerization_device") || level == null || level.isClientSide) return;
        CompoundTag data = legacyData();
        boolean active = data.getBoolean("PolymerActive");
        ItemStack held = player.getItemInHand(hand);

        // The idle branch always returns, so starting a round never also accepts a sample in the
        // same click.
        if (!active) {
            var fullCollector = LegacyContent.item("rainfall_collector_full");
            if (fullCollector == null || !held.is(fullCollector)) {
                player.displayClientMessage(Component.literal("The polymerization device needs a full rainfall collector."), false);
                return;
            }
            // Players who build instantly keep the collector.
            if (!player.getAbilities().instabuild) held.shrink(1);
            // Cubes left over from an earlier round are removed before the new round starts.
            clearPolymerTank((ServerLevel) level);
            data.putBoolean("PolymerActive", true);
            // Sample types are 0 to 4; messageMonomer and the switch below map them to colours.
            data.putInt("PolymerNext", level.random.nextInt(5));
            // Listeners are live players in a box 7 blocks each way horizontally and 4 vertically
            // around the device; the clicking player is added if outside it.
            AABB listeners = new AABB(worldPosition.getX() - 7, worldPosition.getY() - 4, worldPosition.getZ() - 7,
                worldPosition.getX() + 7, worldPosition.getY() + 4, worldPosition.getZ() + 7);
            List<Player> listenerPlayers = new ArrayList<>(level.getEntitiesOfClass(Player.class, listeners, LivingEntity::isAlive));
            if (!listenerPlayers.contains(player)) listenerPlayers.add(player);
            for (Player listener : listenerPlayers) {
                var collector = LegacyContent.item("monomer_collector");
                if (collector != null) {
                    ItemStack collectorItem = new ItemStack(collector);
                    // EndTime is wall-clock milliseconds, 200,000 ms or 200 seconds ahead, not
                    // game ticks, so it keeps running while the game is paused.
                    LegacyItemStackData.getOrCreate(collectorItem).putLong("EndTime", System.currentTimeMillis() + 200_000L);
                    if (!listener.getInventory().add(collectorItem)) listener.drop(collectorItem, false);
                }
                listener.sendSystemMessage(Component.literal("Collect monomer samples around the labyrinth and return them to start the polymerization process."));
                // Each listener is told the first colour needed.
                messageMonomer(listener, data.getInt("PolymerNext"));
            }
            playMachineSound((ServerLevel) level, "generic_ui_4");
            setChanged();
            return;
        }

        // Clamping keeps a corrupt stored type within the five known samples and writes the
        // clamped value back.
        int next = Mth.clamp(data.getInt("PolymerNext"), 0, 4);
        data.putInt("PolymerNext", next);
        // Type 0 and any other value map to purple, matching messageMonomer.
        var expected = LegacyContent.item(switch (next) {
            case 1 -> "blue_monomer_sample";
            case 2 -> "red_monomer_sample";
            case 3 -> "yellow_monomer_sample";
            case 4 -> "green_monomer_sample";
            default -> "purple_monomer_sample";
        });
        // A wrong item is not consumed; the player is told again which colour is needed.
        if (expected == null || !held.is(expected)) {
            player.displayClientMessage(Component.literal("That is not the correct monomer!"), false);
            messageMonomer(player, next);
            return;
        }
        // The cube's amount property carries the sample type when the block has it.
        var cubeBlock = LegacyContent.block("monomer_cube");
        BlockState cubeState = cubeBlock == null ? null : cubeBlock.defaultBlockState();
        // Without the property the cube is still placed, only without the type.
        if (cubeState != null && cubeState.hasProperty(LegacyRecoveredSourceBlocks.monomerAmountProperty())) {
            cubeState = cubeState.setValue(LegacyRecoveredSourceBlocks.monomerAmountProperty(), next);
        }
        BlockPos placed = null;
        if (cubeState != null) {
            // Cubes fill the 5 by 5 area three and four blocks above the device, the lowest layer
            // first; the placed checks stop the outer loops once one cube has gone in.
            for (int y = worldPosition.getY() + 3; y <= worldPosition.getY() + 4 && placed == null; y++) {
                for (int x = worldPosition.getX() - 2; x <= worldPosition.getX() + 2 && placed == null; x++) {
                    for (int z = worldPosition.getZ() - 2; z <= worldPosition.getZ() + 2; z++) {
                        BlockPos candidate = new BlockPos(x, y, z);
                        if (level.getBlockState(candidate).isAir()) {
                            level.setBlockAndUpdate(candidate, cubeState);
                            placed = candidate;
                            break;
                        }
                    }
                }
            }
        }
        // With all 50 positions taken, or no cube block registered, the round finishes and the
        // held sample is not consumed.
        if (placed == null) {
            finishPolymerization((ServerLevel) level);
            return;
        }
        // The sample is consumed only after its cube is placed.
        if (!player.getAbilities().instabuild) held.shrink(1);
        // The new type is redrawn until it differs from the one just delivered, so the same colour
        // is never asked for twice in a row.
        int following = level.random.nextInt(5);
        while (following == next) following = level.random.nextInt(5);
        // Only the player who delivered the sample is told the next colour.
        data.putInt("PolymerNext", following);
        messageMonomer(player, following);
        playMachineSound((ServerLevel) level, "generic_ui_3");
        setChanged();
    }

    /**
     * Shares the mapping from type to colour with the switch in usePolymerization; values other
     * than 1 to 4 read as purple.
     */
    private void messageMonomer(Player listener, int type) {
        String color = switch (type) {
            case 1 -> "Blue";
            case 2 -> "Red";
            case 3 -> "Yellow";
            case 4 -> "Green";
            default -> "Purple";
        };
        listener.sendSystemMessage(Component.literal(color + " monomer is needed next"));
    }

    /**
     * Rewards each live player currently inside the listener box, not necessarily those who
     * started the round: every monomer collector stack is removed from their inventory slots and
     * one dimensional polymer is given or dropped. The cubes are then cleared and the device
     * returns to idle.
     */
    private void finishPolymerization(ServerLevel level) {
        AABB listeners = new AABB(worldPosition.getX() - 7, worldPosition.getY() - 4, worldPosition.getZ() - 7,
            worldPosition.getX() + 7, worldPosition.getY() + 4, worldPosition.getZ() + 7);
        var collector = LegacyContent.item("monomer_collector");
        var polymer = LegacyContent.item("dimensional_polymer");
        // The box is the same 7 by 4 by 7 area used when the round started.
        for (Player listener : level.getEntitiesOfClass(Player.class, listeners, LivingEntity::isAlive)) {
            if (collector != null) {
                // Every inventory slot, armour and offhand included, is checked, so all collectors
                // are removed, not just one.
                for (int slot = 0; slot < listener.getInventory().getContainerSize(); slot++) {
                    if (listener.getInventory().getItem(slot).is(collector)) listener.getInventory().setItem(slot, ItemStack.EMPTY);
                }
            }
            if (polymer != null) {
                ItemStack reward = new ItemStack(polymer);
                if (!listener.getInventory().add(reward)) listener.drop(reward, false);
            }
            listener.sendSystemMessage(Component.literal("Successfully combined monomers into polymer!"));
        }
        // Clearing cubes before the flag change leaves the area empty for the next round.
        clearPolymerTank(level);
        legacyData().putBoolean("PolymerActive", false);
        playMachineSound(level, "chemical_mixing");
        setChanged();
    }

    /**
     * Removes every monomer cube in the same two layers, three and four blocks up, where
     * usePolymerization places them; other blocks there are left alone.
     */
    private void clearPolymerTank(ServerLevel level) {
        var cubeBlock = LegacyContent.block("monomer_cube");
        if (cubeBlock == null) return;
        for (int y = worldPosition.getY() + 3; y <= worldPosition.getY() + 4; y++) {
            for (int x = worldPosition.getX() - 2; x <= worldPosition.getX() + 2; x++) {
                for (int z = worldPosition.getZ() - 2; z <= worldPosition.getZ() + 2; z++) {
                    BlockPos candidate = new BlockPos(x, y, z);
                    if (level.getBlockState(candidate).is(cubeBlock)) level.removeBlock(candidate, false);
                }
            }
        }
    }

    /**
     * Retries completion every tick while all nine steps are recorded, so a blocked result is
     * produced as soon as slot 3 is emptied and the reagents are present.
     */
    private void tickChemistryTable(ServerLevel level) {
        CompoundTag data = legacyData();
        if (data.getInt("ChemistryLevel") == 9) {
            tryCompleteChemistry(level);
        }
    }

    /**
     * Turns nine recorded steps into a product. It waits while slot 3 holds anything or any
     * recorded slot is invalid or empty, matches the nine reagent item paths against the recipes,
     * resets the steps without consuming anything when no recipe matches, and otherwise takes one
     * item from the slot of each of the first three steps and puts the product in slot 3.
     */
    private void tryCompleteChemistry(ServerLevel level) {
        CompoundTag data = legacyData();
        // Returning while slot 3 is occupied keeps the steps, so the tick can finish later.
        if (data.getInt("ChemistryLevel") != 9 || !getItem(3).isEmpty()) return;
        String[] inputs = new String[9];
        for (int index = 0; index < inputs.length; index++) {
            int slot = data.getInt("ChemistryMix" + index);
            // A step pointing at an empty slot also returns without resetting, so the game stays
            // at nine steps until that reagent is back.
            if (slot < 0 || slot > 2 || getItem(slot).isEmpty()) return;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem(slot).getItem());
            inputs[index] = id == null ? "" : id.getPath();
        }
        // The inputs are item registry paths in step order, so the same reagents clicked in a
        // different order give a different result.
        String resultId = chemistryResult(inputs);
        var result = LegacyContent.item(resultId);
        // An unmatched sequence resets the steps but consumes no reagents.
        if (result == null) {
            resetChemistry(data);
            setChanged();
            return;
        }
        // Only the slots recorded for steps 0, 1 and 2 are drawn from; if two of them name the
        // same slot, that slot gives two items.
        inventory.extractItem(data.getInt("ChemistryMix0"), 1, false);
        inventory.extractItem(data.getInt("ChemistryMix1"), 1, false);
        inventory.extractItem(data.getInt("ChemistryMix2"), 1, false);
        // Slot 3 is known to be empty here, so the product is set directly.
        inventory.setStackInSlot(3, new ItemStack(result));
        resetChemistry(data);
        level.playSound(null, worldPosition, LegacyContent.sound("chemical_mixing"), SoundSource.BLOCKS, 1.5F, 0.7F + level.random.nextFloat() * 0.6F);
        level.sendParticles(
            net.minecraft.core.particles.ParticleTypes.END_ROD,
            worldPosition.getX() + 0.5D,
            worldPosition.getY() + 1.0D,
            worldPosition.getZ() + 0.5D,
            12,
            0.35D,
            0.35D,
            0.35D,
            0.03D
        );
        setChanged();
    }

    /**
     * Compares the nine item paths in order against two fixed sequences and returns the product id
     * for an exact match, or "" otherwise.
     */
    private static String chemistryResult(String[] inputs) {
        String[] radiochronic = {
            "radioactive_isotopes", "polyamplification_solution", "radioactive_isotopes",
            "polyamplification_solution", "solarum_vial", "solarum_vial",
            "solarum_vial", "radioactive_isotopes", "polyamplification_solution"
        };
        String[] negametric = {
            "chrome_alum_vial", "gigacharge_solutions", "gigacharge_solutions",
            "negative_magnecronite", "negative_magnecronite", "gigacharge_solutions",
            "negative_magnecronite", "gigacharge_solutions", "chrome_alum_vial"
        };
        // Arrays.equals needs every position to match, so a correct set of reagents in the wrong
        // order yields "".
        if (Arrays.equals(inputs, radiochronic)) {
            return "radiochronic_isotope";
        }
        if (Arrays.equals(inputs, negametric)) {
            return "negametric_isotope";
        }
        return "";
    }

    /**
     * Sets the step count and all nine recorded slots back to 0.
     */
    private static void resetChemistry(CompoundTag data) {
        data.putInt("ChemistryLevel", 0);
        for (int index = 0; index < 9; index++) data.putInt("ChemistryMix" + index, 0);
    }

    /**
     * False when the nodule block is not registered, which also makes startNavigationGame return
     * false.
     */
    private boolean isNavigationNodule(ServerLevel level, BlockPos position) {
        Block nodule = LegacyContent.block("navigation_nodule");
        return nodule != null && level.getBlockState(position).is(nodule);
    }

    /**
     * Builds a navigation puzzle from the nodule grid next to the device. Grid axes come from the
     * side on which a nodule touches the device; the grid is scanned, the start nodule is lit with
     * amount 1, and a random walk of up to eight steps over unvisited neighbouring nodules is
     * stored along with the grid layout for playback and checking. Returns false, changing
     * nothing, when no usable grid or step exists.
     */
    private boolean startNavigationGame(ServerLevel level) {
        int ux = 0;
        int uz = 0;
        int rx = 0;
        int rz = 0;
        // The sides are checked west, east, south, north, and the first one with a nodule fixes
        // both axes; u and r are unit vectors perpendicular to each other on the horizontal plane.
        if (isNavigationNodule(level, worldPosition.west())) {
            ux = 1;
            rz = 1;
        } else if (isNavigationNodule(level, worldPosition.east())) {
            ux = -1;
            rz = -1;
        } else if (isNavigationNodule(level, worldPosition.south())) {
            uz = -1;
            rx = 1;
        } else if (isNavigationNodule(level, worldPosition.north())) {
            uz = 1;
            rx = -1;
        } else {
            return false;
        }

        // Only the device's own height is scanned, 41 by 41 blocks around it.
        Set<BlockPos> nodules = new HashSet<>();
        int minU = Integer.MAX_VALUE;
        int maxU = Integer.MIN_VALUE;
        int minR = Integer.MAX_VALUE;
        int maxR = Integer.MIN_VALUE;
        // Each nodule is also projected onto the u and r axes to find the grid's extent in rows
        // and columns.
        for (int dx = -20; dx <= 20; dx++) {
            for (int dz = -20; dz <= 20; dz++) {
                BlockPos candidate = worldPosition.offset(dx, 0, dz);
                if (!isNavigationNodule(level, candidate)) continue;
                // u and r are the nodule's coordinates along the two axes, relative to the device.
                int u = dx * ux + dz * uz;
                int r = dx * rx + dz * rz;
                nodules.add(candidate.immutable());
                minU = Math.min(minU, u);
                maxU = Math.max(maxU, u);
                minR = Math.min(minR, r);
                maxR = Math.max(maxR, r);
            }
        }
        // An adjacent nodule found above guarantees at least one nodule, so this guard only holds
        // if the grid changed between the two reads.
        if (nodules.isEmpty()) return false;
        int rows = maxU - minU + 1;
        int columns = maxR - minR + 1;
        // Grids whose bounding rectangle exceeds 400 cells, such as 21 by 20, are refused; the
        // largest accepted square is 20 by 20.
        if (rows <= 0 || columns <= 0 || rows * columns > 400) return false;
        // The corner is the grid cell at the smallest u and r, converted back to world offsets.
        BlockPos corner = worldPosition.offset(ux * minU + rx * minR, 0, uz * minU + rz * minR);
        List<BlockPos> ordered = new ArrayList<>();
        // Nodules are listed column by column from the corner, giving a fixed order for the random
        // index instead of HashSet iteration order.
        for (int column = 0; column < columns; column++) {
            for (int row = 0; row < rows; row++) {
                BlockPos candidate = corner.offset(rx * column + ux * row, 0, rz * column + uz * row);
                if (nodules.contains(candidate)) ordered.add(candidate);
            }
        }
        if (ordered.isEmpty()) return false;
        // The start is a uniformly chosen nodule of the grid.
        BlockPos start = ordered.get(level.random.nextInt(ordered.size()));
        // Lighting the start nodule with amount 1 shows the player where the path begins;
        // checkNavigationCompletion sets it back to 0.
        setAmount(level.getBlockState(start), 1, level, start);

        List<Long> positions = new ArrayList<>();
        positions.add(start.asLong());
        List<Integer> values = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        visited.add(start);
        BlockPos current = start;
        // Up to eight steps are attempted, matching MAX_NAVIGATION_SEQUENCE; the walk ends early
        // at a dead end.
        for (int stepIndex = 0; stepIndex < 8; stepIndex++) {
            int direction = level.random.nextInt(4);
            BlockPos next = navigationStep(current, direction, ux, uz, rx, rz);
            int attempts = 0;
            // While the step leaves the grid or revisits a nodule, up to six more directions are
            // drawn, each different from the one just tried.
            while ((next == null || !nodules.contains(next) || visited.contains(next)) && attempts++ <= 5) {
                int replacement = level.random.nextInt(4);
                while (replacement == direction) replacement = level.random.nextInt(4);
                direction = replacement;
                next = navigationStep(current, direction, ux, uz, rx, rz);
            }
            // A step still invalid after the retries ends the walk, keeping any steps found so
            // far.
            if (next == null || !nodules.contains(next) || visited.contains(next)) break;
            // Example: direction 2 with amount 1 is stored as 2 + 1 * 4 + 1 = 7.
            int amount = level.random.nextInt(3);
            // Packs the step direction (0-3) and the expected nodule colour (0-2) into 1..12.
            values.add(direction + amount * 4 + 1);
            positions.add(next.asLong());
            visited.add(next);
            current = next;
        }
        // A start with no valid first step is switched off again, so a failed start leaves no lit
        // nodule.
        if (values.isEmpty()) {
            setAmount(level.getBlockState(start), 0, level, start);
            return false;
        }

        // Position 0 of NavSequencePositions is the start and each later entry is the nodule
        // reached by the step with the same index in NavSequence.
        CompoundTag data = legacyData();
        data.putBoolean("NavActive", true);
        data.putBoolean("NavFinished", false);
        data.putIntArray("NavSequence", values.stream().mapToInt(Integer::intValue).toArray());
        data.putLongArray("NavSequencePositions", positions.stream().mapToLong(Long::longValue).toArray());
        data.putLong("NavCorner", corner.asLong());
        data.putInt("NavRows", rows);
        data.putInt("NavColumns", columns);
        data.putInt("NavUpX", ux);
        data.putInt("NavUpZ", uz);
        data.putInt("NavRightX", rx);
        data.putInt("NavRightZ", rz);
        data.putInt("NavIndex", 0);
        data.putInt("NavTimer", 0);
        // The device's own display starts blank; tickNavigationDevice then shows each step in
        // turn.
        LegacyRecoveredMachineBlocks.setNavigationAmount(level, worldPosition, 0);
        setChanged();
        return true;
    }

    /**
     * Maps a direction 0 to 3 onto a one-block move: 0 along u, 1 against r, 2 against u, 3 along
     * r. Any other value returns null, which the caller treats as an invalid step.
     */
    private static @Nullable BlockPos navigationStep(BlockPos position, int pathDirection, int ux, int uz, int rx, int rz) {
        return switch (pathDirection) {
            case 0 -> position.offset(ux, 0, uz);
            case 1 -> position.offset(-rx, 0, -rz);
            case 2 -> position.offset(-ux, 0, -uz);
            case 3 -> position.offset(rx, 0, rz);
            default -> null;
        };
    }

    /**
     * Plays the stored sequence on the device's own amount property, one encoded step every 26
     * ticks with a ding, then marks the game finished. The last value shown stays on the device
     * until the game is reset.
     */
    private void tickNavigationDevice(ServerLevel level) {
        CompoundTag data = legacyData();
        if (!data.getBoolean("NavActive")) return;
        // The truncated sequence is written back, so an oversized stored array is shortened once.
        int[] sequence = boundedIntArray(data.getIntArray("NavSequence"), MAX_NAVIGATION_SEQUENCE);
        data.putIntArray("NavSequence", sequence);
        int index = Mth.clamp(data.getInt("NavIndex"), 0, MAX_NAVIGATION_SEQUENCE);
        data.putInt("NavIndex", index);
        // Index and timer are clamped and stored before use, so corrupt values cannot skip past
        // the sequence.
        if (index < sequence.length) {
            int timer = Mth.clamp(data.getInt("NavTimer"), 0, 25);
            data.putInt("NavTimer", timer);
            // The timer climbs from 0 to 25 over 25 ticks and the step is shown on the 26th, so
            // the first step appears 26 ticks after the game starts.
            if (timer == 25) {
                LegacyRecoveredMachineBlocks.setNavigationAmount(level, worldPosition, sequence[index]);
                playMachineSound(level, "game_ding");
                data.putInt("NavIndex", index + 1);
                data.putInt("NavTimer", 0);
            } else {
                data.putInt("NavTimer", timer + 1);
            }
            setChanged();
        } else {
            // NavFinished is rewritten every tick once playback ends; nothing in this class reads
            // it.
            data.putBoolean("NavFinished", true);
            setChanged();
        }
    }

    /**
     * Checks the player's answer: the start nodule is switched off, then every nodule on the path
     * must still be a nodule and show the colour encoded in its step. The game is reset either
     * way, so a failed attempt needs a new start, and a success gives a mechanical sextant.
     */
    private void checkNavigationCompletion(ServerLevel level, Player player) {
        CompoundTag data = legacyData();
        if (!data.getBoolean("NavActive")) return;
        int[] sequence = boundedIntArray(data.getIntArray("NavSequence"), MAX_NAVIGATION_SEQUENCE);
        long[] positions = boundedLongArray(data.getLongArray("NavSequencePositions"), MAX_NAVIGATION_POSITIONS);
        // Positions must number exactly one more than steps, since they include the start.
        boolean success = sequence.length > 0 && positions.length == sequence.length + 1;
        if (success) {
            BlockPos start = BlockPos.of(positions[0]);
            // Stored positions more than 32 blocks away horizontally or 8 vertically from the
            // device are rejected before any block is read or changed.
            success = isSafeNavigationPosition(start);
            if (success) {
                // The start nodule is turned off before checking, so its lit state never counts as
                // an answer.
                setAmount(level.getBlockState(start), 0, level, start);
            }
            // The loop stops at the first position that fails the range check; a wrong colour
            // marks failure and the loop condition ends it on the next pass.
            for (int index = 0; success && index < sequence.length; index++) {
                int encoded = sequence[index];
                BlockPos position = BlockPos.of(positions[index + 1]);
                // Encoded steps outside 1 to 12 cannot come from startNavigationGame and fail the
                // check.
                if (encoded < 1 || encoded > 12 || !isSafeNavigationPosition(position)) {
                    success = false;
                    break;
                }
                BlockState state = level.getBlockState(position);
                // The colour is the amount part of the encoding plus one; e.g. encoded 7 gives (7
                // - 1) / 4 + 1 = 2.
                int expectedColor = (encoded - 1) / 4 + 1;
                // A nodule removed since the start, or showing another colour, fails the whole
                // sequence.
                if (!isNavigationNodule(level, position) || amount(state) != expectedColor) {
                    success = false;
                }
            }
        }
        // Reset happens before the reward, so the grid is cleared even when the reward item is
        // missing.
        resetNavigationGame(level);
        if (success) {
            var reward = LegacyContent.item("mechanical_sextant");
            if (reward != null) {
                ItemStack item = new ItemStack(reward);
                if (!player.addItem(item)) player.drop(item, false);
            }
            player.displayClientMessage(Component.literal("Completed the navigation sequence! Here is your reward!"), true);
        } else {
            player.displayClientMessage(Component.literal("Failed to complete the sequence. Try again"), true);
        }
    }

    /**
     * Switches off every nodule in the stored grid plus a border of one cell on each side, clears
     * the device display and removes the sequence data. The grid is only touched when the stored
     * corner is within range and both stored axes are unit vectors; the corner, size and axis keys
     * are left in the payload.
     */
    private void resetNavigationGame(ServerLevel level) {
        CompoundTag data = legacyData();
        BlockPos corner = data.contains("NavCorner", Tag.TAG_LONG) ? BlockPos.of(data.getLong("NavCorner")) : worldPosition;
        // Rows and columns are clamped to 0..20, the largest grid startNavigationGame accepts, so
        // the loop covers at most 22 by 22 cells.
        int rows = Math.max(0, Math.min(20, data.getInt("NavRows")));
        int columns = Math.max(0, Math.min(20, data.getInt("NavColumns")));
        int ux = data.getInt("NavUpX");
        int uz = data.getInt("NavUpZ");
        int rx = data.getInt("NavRightX");
        int rz = data.getInt("NavRightZ");
        // Unit axes are required because zero or diagonal vectors would not walk the grid's rows
        // and columns.
        if (isSafeNavigationPosition(corner) && isNavigationDirection(ux, uz) && isNavigationDirection(rx, rz)) {
            // The extra ring of cells from -1 to the size also clears nodules just outside the
            // recorded rectangle.
            for (int column = -1; column <= columns; column++) {
                for (int row = -1; row <= rows; row++) {
                    BlockPos position = corner.offset(rx * column + ux * row, 0, rz * column + uz * row);
                    if (isNavigationNodule(level, position)) setAmount(level.getBlockState(position), 0, level, position);
                }
            }
        }
        // The device display is cleared even when the grid check above fails.
        LegacyRecoveredMachineBlocks.setNavigationAmount(level, worldPosition, 0);
        // Removing the sequence keys empties the arrays read by later checks, which then fail
        // until a new game starts.
        data.remove("NavSequence");
        data.remove("NavSequencePositions");
        data.putBoolean("NavActive", false);
        data.putBoolean("NavFinished", false);
        data.putInt("NavIndex", 0);
        data.putInt("NavTimer", 0);
        setChanged();
    }

    /**
     * Positions more than 32 blocks away on x or z, or more than 8 on y, from this device are
     * rejected.
     */
    private boolean isSafeNavigationPosition(BlockPos position) {
        // Differences are taken as longs so coordinates near the integer limits cannot overflow
        // the subtraction.
        long dx = (long) position.getX() - worldPosition.getX();
        long dy = (long) position.getY() - worldPosition.getY();
        long dz = (long) position.getZ() - worldPosition.getZ();
        return Math.abs(dx) <= MAX_NAVIGATION_OFFSET
            && Math.abs(dz) <= MAX_NAVIGATION_OFFSET
            && Math.abs(dy) <= MAX_NAVIGATION_Y_OFFSET;
    }

    /**
     * True only for (1,0), (-1,0), (0,1) and (0,-1).
     */
    private static boolean isNavigationDirection(int x, int z) {
        return Math.abs(x) <= 1 && Math.abs(z) <= 1 && Math.abs(x) + Math.abs(z) == 1;
    }

    /**
     * Starts a game whose first round is played back before any input: both round flags are set so
     * the tick plays the sequence, with 30 ticks between notes, five allowed misses and a fresh
     * three-note sequence.
     */
    private void startMelodicGame(ServerLevel level, Player player) {
        CompoundTag data = legacyData();
        data.putBoolean("MelodyGame", true);
        // MelodyRoundStart blocks presses; MelodyFinishedRound lets the tick play.
        data.putBoolean("MelodyRoundStart", true);
        data.putBoolean("MelodyFinishedRound", true);
        // Five misses are allowed over the whole game; they are not refilled between rounds.
        data.putInt("MelodyRemainingFails", 5);
        data.putInt("MelodyRound", 0);
        data.putInt("MelodyPlayerIndex", 0);
        data.putInt("MelodySequenceIndex", 0);
        // Notes start 30 ticks apart; roundUpMelodicGame shortens the gap after each round.
        data.putInt("MelodyNoteTimer", MAX_MELODY_NOTE_TIMER);
        data.putInt("MelodyTime", 0);
        data.putInt("MelodyRoundDelay", 0);
        data.putUUID("MelodyPlayer", player.getUUID());
        generateMelodySequence(level, data);
        setChanged();
    }

    /**
     * Draws a new random sequence for the current round and rewinds playback to its first note.
     */
    private void generateMelodySequence(ServerLevel level, CompoundTag data) {
        int round = Mth.clamp(data.getInt("MelodyRound"), 0, 2);
        data.putInt("MelodyRound", round);
        // The length is the round plus three, so rounds 0, 1 and 2 use 3, 4 and 5 notes, the most
        // being MAX_MELODY_SEQUENCE.
        int[] sequence = new int[round + 3];
        for (int index = 0; index < sequence.length; index++) {
            sequence[index] = level.random.nextInt(5);
        }
        data.putIntArray("MelodySequence", sequence);
        data.putInt("MelodySequenceIndex", 0);
        data.putInt("MelodyTime", 0);
    }

    /**
     * Plays the current sequence one note at a time while a round is starting: it first waits out
     * MelodyRoundDelay, then waits MelodyNoteTimer ticks before each note. After the last note it
     * clears both round flags, which opens the game to presses.
     */
    private void tickMelodicSequencer(ServerLevel level) {
        CompoundTag data = legacyData();
        // All three flags must be true; during player input MelodyRoundStart is false, so this
        // returns every tick.
        if (!data.getBoolean("MelodyGame") || !data.getBoolean("MelodyRoundStart") || !data.getBoolean("MelodyFinishedRound")) {
            return;
        }
        // The delay only exists between rounds; startMelodicGame sets it to 0.
        int roundDelay = Mth.clamp(data.getInt("MelodyRoundDelay"), 0, MAX_MELODY_ROUND_DELAY);
        data.putInt("MelodyRoundDelay", roundDelay);
        if (roundDelay > 0) {
            data.putInt("MelodyRoundDelay", roundDelay - 1);
            setChanged();
            return;
        }

        // The note timer is clamped to at least 1, so playback can never stall on a zero wait.
        int noteTimer = Mth.clamp(data.getInt("MelodyNoteTimer"), 1, MAX_MELODY_NOTE_TIMER);
        int elapsed = Mth.clamp(data.getInt("MelodyTime"), 0, noteTimer);
        data.putInt("MelodyNoteTimer", noteTimer);
        data.putInt("MelodyTime", elapsed);
        // Example: with a timer of 30 the elapsed count climbs from 0 to 30 over 30 ticks and the
        // note sounds on the 31st, after which the count restarts.
        if (elapsed < noteTimer) {
            data.putInt("MelodyTime", elapsed + 1);
            setChanged();
            return;
        }

        // Uses the same five-note cap as pressMelodicNote.
        int[] sequence = boundedIntArray(data.getIntArray("MelodySequence"), MAX_MELODY_SEQUENCE);
        int sequenceIndex = data.getInt("MelodySequenceIndex");
        // An index outside the sequence, or a missing sequence, ends the game.
        if (sequenceIndex < 0 || sequenceIndex >= sequence.length) {
            data.putBoolean("MelodyGame", false);
            data.remove("MelodySequence");
            setChanged();
            return;
        }

        // Each played note is one of the five sounds chosen by playMelodySound.
        playMelodySound(level, sequence[sequenceIndex]);
        sequenceIndex++;
        data.putInt("MelodySequenceIndex", sequenceIndex);
        data.putInt("MelodyTime", 0);
        // Playback rewinds to 0 and clears both flags, so pressMelodicNote now accepts input.
        if (sequenceIndex == sequence.length) {
            data.putInt("MelodySequenceIndex", 0);
            data.putBoolean("MelodyRoundStart", false);
            data.putBoolean("MelodyFinishedRound", false);
        }
        setChanged();
    }

    /**
     * Ends a completed round. After rounds 0 and 1 the round counter advances, a 40-tick pause
     * precedes the next playback, notes speed up by 4 ticks and a longer sequence is drawn. After
     * round 2 the game ends and the configured disc drops above the block.
     */
    private void roundUpMelodicGame(ServerLevel level, Player player) {
        CompoundTag data = legacyData();
        data.putBoolean("MelodyFinishedRound", true);
        int round = Mth.clamp(data.getInt("MelodyRound"), 0, 2);
        data.putInt("MelodyRound", round);
        // Rounds run 0 to 2, so the third completed round ends the game.
        if (round < 2) {
            data.putInt("MelodyRound", round + 1);
            data.putBoolean("MelodyRoundStart", true);
            // MelodyRoundDelay gives the player 40 ticks before the next sequence starts playing.
            data.putInt("MelodyRoundDelay", MAX_MELODY_ROUND_DELAY);
            data.putInt("MelodyPlayerIndex", 0);
            // Example: starting at 30, the gap between notes is 26 ticks in round 1 and 22 in
            // round 2.
            data.putInt("MelodyNoteTimer", Mth.clamp(data.getInt("MelodyNoteTimer") - 4, 1, MAX_MELODY_NOTE_TIMER));
            generateMelodySequence(level, data);
            player.displayClientMessage(Component.literal("Round complete! Repeat the next sequence."), true);
        } else {
            // Removing the sequence means later presses find it empty and are rejected.
            data.putBoolean("MelodyGame", false);
            data.remove("MelodySequence");
            var reward = LegacyContent.item("audio_synchronized_disc");
            if (reward != null) {
                // The disc drops at the block's corner, one block up, rather than going to the
                // player.
                Containers.dropItemStack(
                    level,
                    worldPosition.getX(),
                    worldPosition.getY() + 1.0D,
                    worldPosition.getZ(),
                    new ItemStack(reward)
                );
            }
            player.displayClientMessage(Component.literal("All sequences complete! The disc has been configured."), true);
            setChanged();
        }
    }

    /**
     * Notes 0 to 3 have their own sounds and every other value plays the fifth, so a note out of
     * range still makes a sound.
     */
    private void playMelodySound(ServerLevel level, int note) {
        String soundId = switch (note) {
            case 0 -> "note_type_1";
            case 1 -> "note_type_2";
            case 2 -> "note_type_3";
            case 3 -> "note_type_4";
            default -> "note_type_5";
        };
        var sound = LegacyContent.sound(soundId);
        if (sound != null) {
            level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
    }

    /**
     * Empty-handed use collects fused output from slot 2 first. Holding an ionite bar or inverse
     * magnecronite fills the first empty input slot; when both inputs are occupied or any other
     * item is held, the requirement message is shown.
     */
    void useFusionTable(Player player, InteractionHand hand) {
        if (!isBlock("fusion_table") || level == null || level.isClientSide) {
            return;
        }
        ItemStack held = player.getItemInHand(hand);
        var ionite = LegacyContent.item("ionite_bar");
        var inverse = LegacyContent.item("inverse_magnecronite");
        // Output is collected before loading so an empty hand never falls through to the message
        // while there is something to take.
        if (held.isEmpty() && !getItem(2).isEmpty()) {
            ItemStack produced = inventory.extractItem(2, 64, false);
            if (!player.getInventory().add(produced)) {
                player.drop(produced, false);
            }
            setChanged();
            return;
        }
        // Either ingredient may go in either slot, so two of the same item are also accepted here.
        if ((ionite != null && held.is(ionite)) || (inverse != null && held.is(inverse))) {
            // Only an empty slot is chosen, so this click never tops up a partly filled input.
            int targetSlot = getItem(0).isEmpty() ? 0 : getItem(1).isEmpty() ? 1 : -1;
            if (targetSlot >= 0) {
                insertIntoSlot(player, hand, targetSlot, 64);
                return;
            }
        }
        // Also shown when holding a valid ingredient with both input slots filled.
        player.displayClientMessage(Component.literal("The fusion table needs an Ionite Bar and Inverse Magnecronite."), true);
    }

    /**
     * Loads sunstones into slot 0, collects sunstone dust from slot 1 with an empty hand, and
     * otherwise explains what the grinder needs.
     */
    void useGrinder(Player player, InteractionHand hand) {
        if (!isBlock("grinder") || level == null || level.isClientSide) {
            return;
        }
        ItemStack held = player.getItemInHand(hand);
        var sunstone = LegacyContent.item("sunstone");
        // Sunstones are checked before the empty hand, so holding them never collects output.
        if (sunstone != null && held.is(sunstone)) {
            insertIntoSlot(player, hand, 0, 64);
            return;
        }
        // The whole output stack is taken and given to the inventory or dropped at the player.
        if (held.isEmpty() && !getItem(1).isEmpty()) {
            ItemStack dust = inventory.extractItem(1, 64, false);
            if (!player.getInventory().add(dust)) {
                player.drop(dust, false);
            }
            setChanged();
            return;
        }
        // Shown also when the grinder is merely missing a running gearbox or enough sunstones.
        player.displayClientMessage(Component.literal("The grinder needs five Sunstones and a powered gearbox."), true);
    }

    /**
     * Toggles GearboxActive, but only when a burning combustion engine sits within two blocks
     * horizontally and one vertically; a gearbox without one cannot be switched either way from
     * here.
     */
    void useGearbox(Player player) {
        if (!isBlock("gearbox") || level == null || level.isClientSide) {
            return;
        }
        // hasPoweredEngine reads neighbouring engines' payloads or burning state, so the engine
        // must be running at the moment of the click.
        if (level instanceof ServerLevel server && hasPoweredEngine(server)) {
            CompoundTag data = legacyData();
            // The flag is inverted, so each use alternates engaged and disengaged; only engaging
            // plays a sound.
            boolean enabled = !data.getBoolean("GearboxActive");
            data.putBoolean("GearboxActive", enabled);
            if (enabled) {
                server.playSound(null, worldPosition, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1.5F, 1.0F);
            }
            player.displayClientMessage(Component.literal(enabled ? "Gearbox engaged." : "Gearbox disengaged."), true);
            setChanged();
            return;
        }
        player.displayClientMessage(Component.literal("The gearbox must have a powered engine connected"), true);
    }

    /**
     * Pulls the recorded target toward the vacuum each tick until it comes within 1.5 blocks, then
     * kills it, drops a voidsplit bone and latches VacuumPulled. A target that is gone or dead
     * cancels the pull.
     */
    private void tickVoidVacuum(ServerLevel level) {
        CompoundTag data = legacyData();
        // Nothing runs without an active, unfinished pull and a stored target.
        if (!data.getBoolean("VacuumActive") || data.getBoolean("VacuumPulled") || !data.hasUUID("VacuumTarget")) {
            return;
        }
        // A target that has left this level or been unloaded resolves to null and cancels the
        // pull.
        Entity candidate = level.getEntity(data.getUUID("VacuumTarget"));
        if (!(candidate instanceof LivingEntity target) || !target.isAlive()) {
            data.putBoolean("VacuumActive", false);
            data.remove("VacuumTarget");
            setChanged();
            return;
        }
        // The pull point and distance use the block's corner, not its centre.
        Vec3 vacuum = new Vec3(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ());
        double distance = target.position().distanceTo(vacuum);
        // Killing is done by setting health to 0, which bypasses damage sources and armour.
        if (distance < 1.5D) {
            data.putBoolean("VacuumPulled", true);
            data.putBoolean("VacuumActive", false);
            target.setHealth(0.0F);
            data.remove("VacuumTarget");
            var reward = LegacyContent.item("voidsplit_bone");
            if (reward != null) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY() + 1.0D, worldPosition.getZ(), new ItemStack(reward));
            }
            LegacyParticleEffects.sendNamed(
                level,
                "corruption_magic",
                worldPosition.getX(),
                worldPosition.getY() + 1.0D,
                worldPosition.getZ(),
                10,
                4.0D,
                1.0D,
                4.0D,
                0.0D
            );
            playMachineSound(level, "electric_woosh");
        } else {
            // The velocity is replaced rather than added each tick, so the target moves at a
            // steady 0.2 blocks per tick along each unit component plus 0.1 upward, whatever it
            // did before.
            Vec3 pull = vacuum.subtract(target.position()).normalize();
            target.setDeltaMovement(pull.x / 5.0D, pull.y / 5.0D + 0.1F, pull.z / 5.0D);
            target.hasImpulse = true;
        }
        setChanged();
    }

    /**
     * Fuses one polyionite from any pair of ionite bars and inverse magnecronite in slots 0 and 1
     * while output slot 2 holds fewer than 64. Progress rises one step every 20 ticks with a sound
     * and particles, and fusion happens on the tick after six steps, about 121 ticks in all;
     * invalid inputs reset the progress.
     */
    private void tickFusionTable(ServerLevel level) {
        var ionite = LegacyContent.item("ionite_bar");
        var inverse = LegacyContent.item("inverse_magnecronite");
        ItemStack first = getItem(0);
        ItemStack second = getItem(1);
        // Either ingredient is accepted in either slot, so two of the same item also fuse.
        boolean validInputs = ionite != null && inverse != null
            && (first.is(ionite) || first.is(inverse))
            && (second.is(ionite) || second.is(inverse))
            && !first.isEmpty()
            && !second.isEmpty()
            && getItem(2).getCount() < 64;
        CompoundTag data = legacyData();
        // Stored progress is cleared once when the inputs stop being valid, and only written when
        // not already zero.
        if (!validInputs) {
            if (data.getInt("FusionProgress") != 0 || data.getInt("FusionTimer") != 0) {
                data.putInt("FusionProgress", 0);
                data.putInt("FusionTimer", 0);
                setChanged();
            }
            return;
        }
        // Progress is clamped to 0..6 so a corrupt value cannot skip or block fusion.
        int progress = Math.max(0, Math.min(6, data.getInt("FusionProgress")));
        // Fusion runs on the tick after progress reaches 6, with no timer step.
        if (progress >= 6) {
            fuseFusionTable(level);
            return;
        }
        // Example: the timer climbs 1, 2, ... 20; at 20 it resets and progress rises, so six steps
        // take 120 ticks.
        int timer = Mth.clamp(data.getInt("FusionTimer"), 0, 19) + 1;
        if (timer >= 20) {
            timer = 0;
            progress++;
            playMachineSound(level, "manufacture_machine");
            level.sendParticles(
                net.minecraft.core.particles.ParticleTypes.ENCHANT,
                worldPosition.getX() + 0.5D,
                worldPosition.getY() + 1.0D,
                worldPosition.getZ() + 0.5D,
                8,
                0.4D,
                0.4D,
                0.4D,
                0.05D
            );
        }
        data.putInt("FusionProgress", progress);
        data.putInt("FusionTimer", timer);
        setChanged();
    }

    /**
     * Adds one polyionite to slot 2 and takes one item from each input slot. If slot 2 holds some
     * other item or a full stack, nothing is produced and progress stays at 6, so the next tick
     * retries.
     */
    private void fuseFusionTable(ServerLevel level) {
        var polyionite = LegacyContent.item("polyionite");
        if (polyionite == null) return;
        ItemStack output = getItem(2);
        // An empty output slot gets a new stack.
        if (output.isEmpty()) {
            inventory.setStackInSlot(2, new ItemStack(polyionite));
        } else if (output.is(polyionite) && output.getCount() < 64) {
            // grow changes the stack in place, which does not pass through onContentsChanged, so
            // setChanged at the end is what marks the entity for saving.
            output.grow(1);
        } else {
            return;
        }
        // Both inputs lose one item only after the output was produced.
        inventory.extractItem(0, 1, false);
        inventory.extractItem(1, 1, false);
        legacyData().putInt("FusionProgress", 0);
        legacyData().putInt("FusionTimer", 0);
        playMachineSound(level, "manufacture_machine");
        setChanged();
    }

    /**
     * Grinds one sunstone into dust every 30 ticks while slot 0 holds at least five sunstones,
     * output holds fewer than 64 and an engaged gearbox is nearby. The block's burning state
     * follows readiness on every tick.
     */
    private void tickGrinder(ServerLevel level) {
        var sunstone = LegacyContent.item("sunstone");
        // Five sunstones must be present, but each grind consumes only one.
        boolean ready = sunstone != null
            && getItem(0).is(sunstone)
            && getItem(0).getCount() >= 5
            && getItem(1).getCount() < 64
            && hasActiveGearbox(level);
        // The block state is set every tick, ready or not.
        LegacyRecoveredMachineBlocks.setGrinderBurning(level, worldPosition, ready);
        CompoundTag data = legacyData();
        if (!ready) {
            if (data.getInt("GrinderTimer") != 0) {
                data.putInt("GrinderTimer", 0);
                setChanged();
            }
            return;
        }
        // Example: the timer climbs 1 to 30 and grinds on the 30th tick, then restarts at 0.
        int timer = Mth.clamp(data.getInt("GrinderTimer"), 0, 29) + 1;
        // Grinding requires the dust item to be registered; without it the timer still resets but
        // nothing is consumed.
        if (timer >= 30) {
            timer = 0;
            var dust = LegacyContent.item("sunstone_dust");
            if (dust != null) {
                ItemStack output = getItem(1);
                if (output.isEmpty()) {
                    inventory.setStackInSlot(1, new ItemStack(dust));
                } else if (output.is(dust) && output.getCount() < 64) {
                    output.grow(1);
                }
                // One sunstone is consumed per grind, after the output has been updated.
                inventory.extractItem(0, 1, false);
                level.playSound(null, worldPosition, LegacyContent.sound("welding"), SoundSource.BLOCKS, 1.0F, 3.0F);
                level.sendParticles(
                    net.minecraft.core.particles.ParticleTypes.CRIT,
                    worldPosition.getX() + 0.5D,
                    worldPosition.getY() + 0.8D,
                    worldPosition.getZ() + 0.5D,
                    8,
                    0.3D,
                    0.2D,
                    0.3D,
                    0.04D
                );
            }
        }
        data.putInt("GrinderTimer", timer);
        setChanged();
    }

    /**
     * Disengages the gearbox as soon as no powered engine is found nearby, so it never stays
     * engaged on an engine that has stopped.
     */
    private void tickGearbox(ServerLevel level) {
        CompoundTag data = legacyData();
        if (data.getBoolean("GearboxActive") && !hasPoweredEngine(level)) {
            data.putBoolean("GearboxActive", false);
            setChanged();
        }
    }

    /**
     * Looks for an engaged gearbox, other than this block, within two blocks horizontally and one
     * vertically, a 5 by 3 by 5 box.
     */
    private boolean hasActiveGearbox(ServerLevel level) {
        var gearbox = LegacyContent.block("gearbox");
        if (gearbox == null) return false;
        // The loops visit x, then y, then z, and stop at the first match.
        for (int x = -2; x <= 2; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos candidate = worldPosition.offset(x, y, z);
                    // The block must be a gearbox and its entity must carry GearboxActive; one
                    // without an entity does not count.
                    if (candidate.equals(worldPosition) || !level.getBlockState(candidate).is(gearbox)) continue;
                    if (level.getBlockEntity(candidate) instanceof LegacyMachineBlockEntity other
                        && other.legacyData().getBoolean("GearboxActive")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds a combustion engine in the same 5 by 3 by 5 box that is burning, by its payload
     * BurnTime or by a block property named "burning" printing as "true".
     */
    private boolean hasPoweredEngine(ServerLevel level) {
        var engine = LegacyContent.block("combustion_engine");
        if (engine == null) return false;
        for (int x = -2; x <= 2; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos candidate = worldPosition.offset(x, y, z);
                    if (candidate.equals(worldPosition) || !level.getBlockState(candidate).is(engine)) continue;
                    // The payload check comes first; the block state check also covers engines
                    // whose entity does not show burn time.
                    if (level.getBlockEntity(candidate) instanceof LegacyMachineBlockEntity other
                        && other.legacyData().getInt("BurnTime") > 0) {
                        return true;
                    }
                    // The property is looked up by name on the block's own definition, so engines
                    // without it simply fail this check.
                    BlockState engineState = level.getBlockState(candidate);
                    @SuppressWarnings({"rawtypes", "unchecked"})
                    Property burning = engineState.getBlock().getStateDefinition().getProperty("burning");
                    if (burning != null && "true".equals(burning.getName(engineState.getValue(burning)))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Traces a light beam from the emitter every five ticks. It keeps a linked receiver, follows
     * the beam in the emitter's facing through air and reflectors for at most 16 segments, records
     * the path in LightBeam for clients, and opens the linked receiver's gate when the beam
     * completes or closes it otherwise.
     */
    private void tickLightEmitter(ServerLevel level) {
        CompoundTag data = legacyData();
        // LightAge counts ticks and restarts at 0 on a negative or maximal stored value, so it
        // never overflows.
        long storedAge = data.getLong("LightAge");
        long age = storedAge >= 0L && storedAge != Long.MAX_VALUE ? storedAge + 1L : 0L;
        data.putLong("LightAge", age);
        // Only every fifth tick does the work below.
        if (age % 5L != 0L) return;
        // A stored receiver is reused while it stays within 64 blocks on each axis and is still a
        // loaded receiver.
        BlockPos linkedReceiver = data.contains("LightReceiver", Tag.TAG_LONG)
            ? BlockPos.of(data.getLong("LightReceiver")) : null;
        // An out-of-range stored link is dropped before any world read at that position.
        if (!isSafeLightLink(worldPosition, linkedReceiver)) linkedReceiver = null;
        // Search for a receiver nearby when the stored link is missing or no longer valid.
        if (linkedReceiver == null || !isLightReceiver(level, linkedReceiver)) {
            // The fallback search covers a 41 by 41 by 41 cube, 68,921 positions, and runs every
            // five ticks while no receiver exists.
            linkedReceiver = findLightReceiver(level, worldPosition, 20);
            if (linkedReceiver != null) data.putLong("LightReceiver", linkedReceiver.asLong());
        }

        BlockState emitterState = getBlockState();
        var facingProperty = BlockStateProperties.HORIZONTAL_FACING;
        // An emitter without a horizontal facing fires north.
        Direction direction = emitterState.hasProperty(facingProperty)
            ? emitterState.getValue(facingProperty) : Direction.NORTH;
        BlockPos cursor = worldPosition;
        List<BlockPos> points = new ArrayList<>();
        points.add(cursor);
        boolean complete = false;
        BlockPos activeReceiver = null;
        // The beam bends at most 16 times; passing that limit simply ends the trace as incomplete.
        for (int bounce = 0; bounce < 16; bounce++) {
            BlockPos next = cursor.relative(direction);
            int airDistance = 0;
            // Each segment crosses at most 30 air blocks; the airDistance++ < 30 test fails on the
            // 31st, ending the segment at the next block even if that block is also air.
            while (level.isEmptyBlock(next) && airDistance++ < 30) {
                cursor = next;
                points.add(cursor);
                next = cursor.relative(direction);
            }
            BlockState nextState = level.getBlockState(next);
            // Hitting any receiver completes the beam with that receiver, which may differ from
            // the linked one.
            if (isLightReceiver(level, next)) {
                points.add(next);
                complete = true;
                activeReceiver = next;
                break;
            }
            // Any other block, or air left after the 30-block limit, stops the beam there.
            if (!(nextState.getBlock() instanceof LegacyLightReflectorBlock reflector)) {
                points.add(next);
                break;
            }
            points.add(next);
            // The reflector reports its outgoing directions; the first one not pointing back along
            // the incoming beam is taken.
            List<Vec3> outputs = reflector.beamDirections(nextState);
            // incoming is the reverse of the current travel direction, the side from which the
            // beam enters the reflector.
            Vec3 incoming = new Vec3(-direction.getStepX(), -direction.getStepY(), -direction.getStepZ());
            Vec3 out = null;
            // A reflector whose only output points back at the beam ends the trace.
            for (Vec3 candidate : outputs) {
                if (!candidate.equals(incoming)) {
                    out = candidate;
                    break;
                }
            }
            if (out == null) break;
            // A reflector facing south completes the beam straight to the linked receiver, without
            // tracing further.
            if (nextState.hasProperty(facingProperty)
                    && nextState.getValue(facingProperty) == Direction.SOUTH
                    && linkedReceiver != null) {
                complete = true;
                activeReceiver = linkedReceiver;
                break;
            }
            // lightDirection reduces the output vector to one horizontal direction.
            direction = lightDirection(out);
            cursor = next;
        }
        // Both values reach clients through the update tag on the next block update.
        data.putBoolean("LightComplete", complete);
        data.putLongArray("LightBeam", points.stream().mapToLong(BlockPos::asLong).toArray());
        if (activeReceiver != null) data.putLong("LightReceiver", activeReceiver.asLong());
        // Only the linked receiver's gate is driven, even when the beam ended on another receiver.
        if (linkedReceiver != null
                && level.getBlockState(linkedReceiver).getBlock() instanceof LegacyLightReceiverBlock receiver) {
            if (complete) receiver.openGate(level, linkedReceiver);
            else receiver.closeGate(level, linkedReceiver);
        }
        // The fizzle plays once when a complete beam breaks; LightLastComplete stores the last
        // state so it is not repeated every cycle.
        if (complete != data.getBoolean("LightLastComplete")) {
            if (!complete) playMachineSound(level, "laser_fizzle");
            data.putBoolean("LightLastComplete", complete);
        }
        // One flash marks every third beam point, starting with the emitter itself.
        for (int index = 0; index < points.size(); index += 3) {
            BlockPos point = points.get(index);
            LegacyParticleEffects.sendNamed(
                level,
                "light_flash",
                point.getX() + 0.5D,
                point.getY() + 0.5D,
                point.getZ() + 0.5D,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
            );
        }
        setChanged();
    }

    /**
     * Maps an output vector to a horizontal direction by its dominant component; vertical or zero
     * vectors fall through to NORTH.
     */
    private static Direction lightDirection(Vec3 vector) {
        if (vector.x > 0.5D) return Direction.EAST;
        if (vector.x < -0.5D) return Direction.WEST;
        if (vector.z > 0.5D) return Direction.SOUTH;
        return Direction.NORTH;
    }

    /**
     * Requires the receiver block to be registered, the position to be within coordinate limits
     * and its chunk loaded before reading the block, so an unloaded position is never loaded by
     * this check.
     */
    private static boolean isLightReceiver(ServerLevel level, BlockPos position) {
        var receiver = LegacyContent.block("light_receiver");
        return receiver != null && isValidRecoveredBlockPosition(position) && level.hasChunkAt(position)
            && level.getBlockState(position).is(receiver);
    }

    /**
     * A link counts only if the receiver position exists, is within coordinate limits and lies
     * within 64 blocks of the emitter on every axis.
     */
    private static boolean isSafeLightLink(BlockPos emitter, BlockPos receiver) {
        if (receiver == null || !isValidRecoveredBlockPosition(receiver)) {
            return false;
        }
        // Long arithmetic keeps the subtraction from overflowing for extreme coordinates.
        long dx = Math.abs((long) receiver.getX() - emitter.getX());
        long dy = Math.abs((long) receiver.getY() - emitter.getY());
        long dz = Math.abs((long) receiver.getZ() - emitter.getZ());
        return dx <= MAX_LIGHT_LINK_OFFSET && dy <= MAX_LIGHT_LINK_OFFSET && dz <= MAX_LIGHT_LINK_OFFSET;
    }

    /**
     * Null fails; otherwise each axis must be within plus or minus 30,000,000, checked as longs.
     */
    private static boolean isValidRecoveredBlockPosition(BlockPos position) {
        return position != null
            && Math.abs((long) position.getX()) <= MAX_RECOVERED_BLOCK_COORDINATE
            && Math.abs((long) position.getY()) <= MAX_RECOVERED_BLOCK_COORDINATE
            && Math.abs((long) position.getZ()) <= MAX_RECOVERED_BLOCK_COORDINATE;
    }

    /**
     * Reads one position whose axes may each be stored under either of two key names, preferring
     * the first name when it holds an int. Returns null unless all three chosen keys hold ints.
     */
    private static @Nullable BlockPos readTeslaPosition(
        CompoundTag data,
        String firstX,
        String firstY,
        String firstZ,
        String secondX,
        String secondY,
        String secondZ
    ) {
        // Each axis chooses its key independently, so x may come from the first style while y
        // comes from the second.
        String x = data.contains(firstX, Tag.TAG_INT) ? firstX : secondX;
        String y = data.contains(firstY, Tag.TAG_INT) ? firstY : secondY;
        String z = data.contains(firstZ, Tag.TAG_INT) ? firstZ : secondZ;
        // If the fallback key is also missing for any axis, no position is returned.
        return data.contains(x, Tag.TAG_INT)
            && data.contains(y, Tag.TAG_INT)
            && data.contains(z, Tag.TAG_INT)
            ? new BlockPos(data.getInt(x), data.getInt(y), data.getInt(z))
            : null;
    }

    /**
     * Returns the first receiver block found in a cube of the given radius around origin, or null.
     */
    private static @Nullable BlockPos findLightReceiver(ServerLevel level, BlockPos origin, int radius) {
        var receiver = LegacyContent.block("light_receiver");
        if (receiver == null) {
            return null;
        }
        // BlockPos.betweenClosed reuses one mutable position while iterating, so a match must be
        // made immutable before it is stored.
        for (BlockPos candidate : BlockPos.betweenClosed(
            origin.offset(-radius, -radius, -radius),
            origin.offset(radius, radius, radius)
        )) {
            if (level.getBlockState(candidate).is(receiver)) {
                // Without immutable() the returned position would keep moving as the loop
                // continued.
                return candidate.immutable();
            }
        }
        return null;
    }

    /**
     * Runs a 300-tick welding process while slot 0 holds at least five atomite fragments and
     * output slot 1 holds fewer than 64. Each tick heat moves by the gap between the acetylene
     * setting and a target that changes every 60 ticks, plus random noise; heat at or above 6,000
     * or at or below 0 ruins the batch, and reaching tick 300 produces one welded atomite. When
     * idle, heat drifts back toward 3,000.
     */
    private void tickWeldingChamber(ServerLevel level) {
        CompoundTag data = legacyData();
        int time = data.contains("WeldTime", Tag.TAG_INT) ? data.getInt("WeldTime") : 0;
        // Heat starts at 3,000 when never stored.
        int heat = data.contains("WeldHeat", Tag.TAG_INT) ? data.getInt("WeldHeat") : 3_000;
        // The setting is clamped to 0..7 and written back each tick.
        int acetylene = data.contains("WeldAcetylene", Tag.TAG_INT)
            ? Math.max(0, Math.min(7, data.getInt("WeldAcetylene")))
            : 4;
        ItemStack input = getItem(0);
        int inputAmount = input.getCount();
        var atomite = LegacyContent.item("atomite_fragments");
        // Five fragments must be present for every weld, and five are used per success.
        boolean valid = atomite != null && input.is(atomite) && inputAmount >= 5 && getItem(1).getCount() < 64;
        if (valid) {
            LegacyRecoveredMachineBlocks.setWeldingBurning(level, worldPosition, true);
            time++;
            // The noise is between 1 and 50 in either direction each tick.
            int fluctuation = ThreadLocalRandom.current().nextBoolean()
                ? -(ThreadLocalRandom.current().nextInt(50) + 1)
                : (ThreadLocalRandom.current().nextInt(50) + 1);
            // Heat is tested before this tick's change, so a value that crossed a limit on one
            // tick ruins the batch on the next.
            if (heat >= 6_000 || heat <= 0) {
                failWelding(level, input);
                return;
            }
            int target;
            int weight;
            // The target schedule: ticks 1 to 60 aim for 1, 61 to 120 for 4, 121 to 180 for 2, 181
            // to 240 for 6 and 241 to 300 for 2.
            double progress = time / 300.0D;
            if (progress <= 0.2D) {
                target = 1;
                weight = 20;
            } else if (progress <= 0.4D) {
                target = 4;
                weight = 30;
            } else if (progress <= 0.6D) {
                target = 2;
                weight = 30;
            } else if (progress <= 0.8D) {
                target = 6;
                weight = 25;
            } else {
                target = 2;
                weight = 25;
            }
            // Example: at the default setting of 4 during the first 60 ticks, heat rises by (4 -
            // 1) * 20 = 60 plus noise each tick, so it passes 6,000 after about 50 ticks and the
            // batch fails unless the setting is lowered.
            heat += (acetylene - target) * weight + fluctuation;
            // Production happens on exactly tick 300 and the count restarts.
            if (time == 300) {
                fuseWelding(level, input);
                time = 0;
            }
        } else {
            // The burning block state is cleared every idle tick.
            LegacyRecoveredMachineBlocks.setWeldingBurning(level, worldPosition, false);
            time = 0;
            // Idle heat moves 4 per tick toward 3,000 without passing it; e.g. from 2,990 it takes
            // three ticks to settle.
            if (heat < 3_000) heat = Math.min(3_000, heat + 4);
            else if (heat > 3_000) heat = Math.max(3_000, heat - 4);
        }
        data.putInt("WeldTime", time);
        data.putInt("WeldHeat", heat);
        data.putInt("WeldAcetylene", acetylene);
        setChanged();
    }

    /**
     * Resets time and heat, consumes up to five fragments and plays a sound. The caller returns
     * right after, so these stored values are not overwritten by its locals.
     */
    private void failWelding(ServerLevel level, ItemStack input) {
        legacyData().putInt("WeldTime", 0);
        legacyData().putInt("WeldHeat", 3_000);
        // Fewer than five fragments are consumed only if fewer are present.
        inventory.extractItem(0, Math.min(5, input.getCount()), false);
        playMachineSound(level, "generic_ui_4");
        setChanged();
    }

    /**
     * Adds one welded atomite to slot 1 and consumes five fragments.
     */
    private void fuseWelding(ServerLevel level, ItemStack input) {
        var welded = LegacyContent.item("welded_atomite");
        if (welded == null) return;
        ItemStack output = getItem(1);
        // Output grows in place, without onContentsChanged, so setChanged below marks the save.
        if (output.isEmpty()) inventory.setStackInSlot(1, new ItemStack(welded));
        else output.grow(1);
        // The fragments are taken after the output exists.
        inventory.extractItem(0, 5, false);
        level.playSound(null, worldPosition, LegacyContent.sound("welding"), SoundSource.BLOCKS, 1.0F, 3.0F);
        setChanged();
    }

    /**
     * Rebuilds the filler's display every tick. Slots 2 and up are cleared, a weighed item in slot
     * 0 is appended to the loaded box's item list and weight, and slots 2 and up are refilled with
     * copies of the items listed in the box. The override on extractItem keeps players from
     * removing these copies while a box is loaded.
     */
    private void tickShipmentFiller(ServerLevel level) {
        boolean changed = false;
        // Clearing uses setStackInSlot, which the extractItem override does not affect, so the
        // display slots are emptied every tick before being refilled.
        for (int slot = 2; slot < inventorySize(); slot++) {
            if (!getItem(slot).isEmpty()) {
                inventory.setStackInSlot(slot, ItemStack.EMPTY);
                changed = true;
            }
        }
        ItemStack shipmentBox = getItem(1);
        var keyItem = LegacyContent.item("shipment_box");
        // Without a box the display stays empty and slot 0 is left alone.
        if (keyItem == null || !shipmentBox.is(keyItem)) {
            if (changed) setChanged();
            return;
        }
        CompoundTag data = LegacyItemStackData.getOrCreate(shipmentBox);
        // The box's item list is read with the same 28-entry cap as the display.
        int[] ids = boundedIntArray(data.getIntArray("itemids"), MAX_SHIPMENT_ITEMS);
        // A box records at most as many items as there are display slots, up to 28.
        int available = Math.min(MAX_SHIPMENT_ITEMS, Math.max(0, inventorySize() - 2));
        ItemStack input = getItem(0);
        if (!input.isEmpty()) {
            // The item's id is its index in LegacyShipmentBoxItem's item array, matched by item
            // and components.
            int itemId = shipmentItemId(input);
            // A known item is moved into the box only while there is room; when full it stays in
            // slot 0.
            if (itemId >= 0 && ids.length < available) {
                int[] extended = Arrays.copyOf(ids, ids.length + 1);
                extended[ids.length] = itemId;
                data.putIntArray("itemids", extended);
                // The item's weight is added to the box's running total.
                data.putInt("weight", data.getInt("weight") + LegacyShipmentBoxItem.getItemWeight(input.getItem()));
                // Setting the edited box back into slot 1 passes through onContentsChanged, so the
                // handler records the change.
                inventory.setStackInSlot(1, shipmentBox);
                inventory.setStackInSlot(0, ItemStack.EMPTY);
                changed = true;
                // The list is read again so the refill below shows the item just added.
                ids = data.getIntArray("itemids");
            } else if (itemId < 0) {
                // An item missing from the array is removed from slot 0 without being recorded, so
                // it is lost.
                inventory.setStackInSlot(0, ItemStack.EMPTY);
                changed = true;
            }
        }
        // The array maps each stored id back to the stack shown in the display.
        ItemStack[] registry = LegacyShipmentBoxItem.getItemArray();
        for (int index = 0; index < Math.min(ids.length, available); index++) {
            int itemId = ids[index];
            // Ids outside the array, empty array entries and slots already filled are skipped.
            if (itemId >= 0 && itemId < registry.length && index + 2 < inventorySize()
                    && !registry[itemId].isEmpty() && getItem(index + 2).isEmpty()) {
                inventory.setStackInSlot(index + 2, registry[itemId].copy());
                changed = true;
            }
        }
        if (changed) setChanged();
    }

    /**
     * Returns the index of the first array entry with the same item and components, or -1 when
     * none matches.
     */
    private static int shipmentItemId(ItemStack stack) {
        ItemStack[] registry = LegacyShipmentBoxItem.getItemArray();
        for (int index = 0; index < registry.length; index++) {
            if (!registry[index].isEmpty() && ItemStack.isSameItemSameComponents(stack, registry[index])) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Counts a 4,800-tick charge, four minutes at 20 ticks per second, while health stays above 0.
     * Every 40 ticks it may spawn a nebula mob and loses one health for each nebula mob within
     * three blocks. A full charge removes the beacon and drops an astral generator; health at 0
     * disables the beacon once and halts the charge.
     */
    private void tickNebulousBeacon(ServerLevel level) {
        CompoundTag data = legacyData();
        // Health defaults to 100 when never stored.
        int health = data.contains("BeaconHealth", Tag.TAG_INT) ? data.getInt("BeaconHealth") : 100;
        int duration = data.getInt("BeaconDuration");
        // A disabled beacon keeps its stored charge and does nothing more until its health is
        // raised above 0 elsewhere.
        if (health <= 0) {
            if (!data.getBoolean("BeaconDisabled")) {
                data.putBoolean("BeaconDisabled", true);
                level.playSound(null, worldPosition, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0F, 1.0F);
                level.sendParticles(
                    net.minecraft.core.particles.ParticleTypes.SMOKE,
                    worldPosition.getX() + 0.5D,
                    worldPosition.getY() + 1.0D,
                    worldPosition.getZ() + 0.5D,
                    12,
                    0.3D,
                    0.3D,
                    0.3D,
                    0.02D
                );
                setChanged();
            }
            return;
        }
        // Health above 0 clears the disabled flag, so a restored beacon resumes charging.
        if (data.getBoolean("BeaconDisabled")) {
            data.putBoolean("BeaconDisabled", false);
        }
        // The charge is capped at 4,800.
        duration = Math.min(MAX_NEBULOUS_DURATION, duration + 1);
        // Mobs spawn with a one-in-two chance on each 40-tick mark.
        if (duration % 40 == 0) {
            if (level.random.nextBoolean()) spawnNebulousMob(level, duration);
            // Example: three nebula mobs beside the beacon cost 3 health per check, so 100 health
            // lasts 34 checks, about 1,360 ticks.
            int attackers = countNebulousAttackers(level);
            if (attackers > 0) {
                // Health can go below 0; the next tick sees it as 0 or less and disables the
                // beacon.
                health -= attackers;
                level.playSound(null, worldPosition, SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 1.0F, 1.1F + level.random.nextFloat() * 0.4F);
            }
        }
        // The beacon sound repeats every 160 ticks of charge.
        if (duration % 160 == 0) playMachineSound(level, "nebulous_beacon");
        // The payload is reset before the block is removed; removing the block ends this entity.
        if (duration >= MAX_NEBULOUS_DURATION) {
            var generator = LegacyContent.item("astral_generator");
            // The reset values are written so they hold even if the block removal does not take
            // effect.
            data.putInt("BeaconDuration", 0);
            data.putInt("BeaconHealth", 100);
            data.putBoolean("BeaconDisabled", false);
            level.removeBlock(worldPosition, false);
            if (generator != null) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5D, worldPosition.getY() + 1.0D, worldPosition.getZ() + 0.5D, new ItemStack(generator));
            }
            level.playSound(null, worldPosition, LegacyContent.sound("space_victory"), SoundSource.BLOCKS, 1.5F, 1.0F);
            LegacyParticleEffects.spawnSimple(level, 61, 16, worldPosition.getX(), worldPosition.getY() + 1.0D, worldPosition.getZ());
            return;
        }
        // Health and charge are written only when the charge did not complete this tick.
        data.putInt("BeaconHealth", health);
        data.putInt("BeaconDuration", duration);
        setChanged();
    }

    /**
     * Spawns one nebula mob 25 to 39 blocks away on each horizontal axis, choosing the type by
     * charge progress, and tags it with this beacon's position as its home.
     */
    private void spawnNebulousMob(ServerLevel level, int duration) {
        // Each axis gets its own sign and distance, so the spawn lies in one of four corner areas
        // around the beacon.
        int x = worldPosition.getX() + (level.random.nextBoolean() ? -1 : 1) * (level.random.nextInt(15) + 25);
        int z = worldPosition.getZ() + (level.random.nextBoolean() ? -1 : 1) * (level.random.nextInt(15) + 25);
        int y = worldPosition.getY();
        BlockPos spawnPos = new BlockPos(x, y, z);
        // Starting at the beacon's height, the position moves up while the block beneath it is not
        // empty, stopping at the first height with an empty block below or two below the build
        // limit.
        while (spawnPos.getY() < level.getMaxBuildHeight() - 2 && !level.isEmptyBlock(spawnPos.below())) {
            spawnPos = spawnPos.above();
        }
        // Progress is the charge as a fraction of 4,800.
        double progress = duration / (double) MAX_NEBULOUS_DURATION;
        // Below a quarter only grunts spawn, then wizards, then giants, and in the last quarter a
        // random one of the three.
        String mobId = progress < 0.25D
            ? "nebula_grunt"
            : progress < 0.5D
                ? "nebula_wizard"
                : progress < 0.75D
                    ? "nebula_giant"
                    : switch (level.random.nextInt(3)) {
                        case 0 -> "nebula_grunt";
                        case 1 -> "nebula_wizard";
                        default -> "nebula_giant";
                    };
        // A missing mob type skips the spawn.
        EntityType<LegacyMob> mobType = LegacyWorldContent.typedMobType(mobId);
        LegacyMob mob = mobType == null ? null : mobType.create(level);
        if (mob == null) {
            return;
        }
        mob.moveTo(spawnPos.getX(), spawnPos.getY(), spawnPos.getZ(), 0.0F, 0.0F);
        // The home key lets the mob's own code find its beacon.
        mob.getPersistentData().putLong("NebulaBeaconHome", worldPosition.asLong());
        level.addFreshEntity(mob);
    }

    /**
     * Counts recovered mobs of the three nebula ids within three blocks of the beacon; each one
     * costs a health point per check.
     */
    private int countNebulousAttackers(ServerLevel level) {
        AABB area = new AABB(worldPosition).inflate(3.0D);
        return level.getEntitiesOfClass(LegacyMob.class, area, mob -> switch (mob.getRecoveredId()) {
            case "nebula_grunt", "nebula_giant", "nebula_wizard" -> true;
            default -> false;
        }).size();
    }

    /**
     * Runs the rainfall generator and combustion engine fuel cycle. Burn time counts down each
     * tick, the rainfall generator drops rain while burning, a new fuel item is loaded from slot 0
     * when time runs out, and the block's burning state changes only when burning starts or stops.
     */
    private void tickFueledMachine(ServerLevel level) {
        String mode = machineId();
        CompoundTag data = legacyData();
        // Stored burn time is clamped to 0..300, the longest burn in sourceFuelBurnTime.
        int time = Mth.clamp(data.getInt("BurnTime"), 0, 300);
        boolean wasBurning = time > 0;
        boolean dirty = false;
        // The countdown happens before refuelling, so a burn set to 200 lasts 200 ticks.
        if (time > 0) {
            time--;
            data.putInt("BurnTime", time);
            dirty = true;
            // Rain falls on every burning tick, with the remaining time used to pace the sound.
            if ("rainfall_generator".equals(mode)) tickRainfall(level, time);
        }
        ItemStack fuel = getItem(0);
        // Refuelling on the same tick the countdown reaches 0 keeps the block from flickering out
        // between fuel items.
        if (time <= 0) {
            int burn = sourceFuelBurnTime(mode, fuel);
            if (burn > 0) {
                time = burn;
                data.putInt("BurnTime", time);
                data.putInt("CurrentBurnTime", burn);
                consumeFuel();
                dirty = true;
            }
        }
        boolean burning = time > 0;
        // The block state is written only on transitions, avoiding a block update every tick.
        if (wasBurning != burning) {
            LegacyRecoveredMachineBlocks.setFuelBurning(level, worldPosition, burning);
            dirty = true;
        }
        if (dirty) setChanged();
    }

    /**
     * Plays the generator sound every 30 ticks of burn time and spawns one drop per tick, 100
     * blocks above a random point in a 20 by 20 area centred on the block.
     */
    private void tickRainfall(ServerLevel level, int time) {
        if (time % 30 == 0) playMachineSound(level, "rainfall_generator");
        // Two draws out of five give an acid drop, so about 40% of drops are acidic.
        String projectileId = level.random.nextInt(5) < 2 ? "acidraindrop" : "raindrop";
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(projectileId);
        if (type == null) return;
        LegacyProjectile drop = type.create(level);
        if (drop == null) return;
        // Each offset is uniform in -10 to 10 blocks around the block centre.
        double x = worldPosition.getX() + 0.5D + (-0.5D + level.random.nextDouble()) * 20.0D;
        double z = worldPosition.getZ() + 0.5D + (-0.5D + level.random.nextDouble()) * 20.0D;
        // The drop starts moving down slowly; the projectile's own class governs its fall after
        // that.
        drop.setPos(x, worldPosition.getY() + 100.0D, z);
        drop.setDeltaMovement(0.0D, -0.05D, 0.0D);
        level.addFreshEntity(drop);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.RAIN, x, worldPosition.getY() + 100.0D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Takes one item from slot 0 and, when that empties the slot, puts the item's crafting
     * remainder there if it has one.
     */
    private void consumeFuel() {
        ItemStack fuel = getItem(0);
        if (fuel.isEmpty()) return;
        Item item = fuel.getItem();
        inventory.extractItem(0, 1, false);
        // The item is read before extraction, since the slot may be empty afterward.
        if (getItem(0).isEmpty() && item.hasCraftingRemainingItem()) {
            inventory.setStackInSlot(0, new ItemStack(item.getCraftingRemainingItem()));
        }
    }

    /**
     * Returns the burn length in ticks for a fuel in the named machine: 200 for the generator and
     * engine fuels, 300 for the spawner cell, and 0 for anything else, including null and empty
     * stacks.
     */
    private static int sourceFuelBurnTime(String mode, ItemStack fuel) {
        if (fuel == null || fuel.isEmpty()) return 0;
        return switch (mode) {
            case "rainfall_generator" -> fuel.is(LegacyContent.item("bag_of_magic_crystals")) ? 200 : 0;
            case "combustion_engine" -> fuel.is(LegacyContent.item("spark_plug")) ? 200 : 0;
            case "cthulhu_spawner" -> fuel.is(LegacyContent.item("eterno_cell")) ? 300 : 0;
            default -> 0;
        };
    }

    /**
     * Counts down burn time and, on a north-facing spawner holding at least two cells, tries to
     * summon Cthulhu with the three partner spawners. Fuel is only loaded once a spawn has
     * happened, and when that burn runs out the spawned flag clears, allowing another summon.
     */
    private void tickCthulhuSpawner(ServerLevel level) {
        CompoundTag data = legacyData();
        // Burn time is clamped to 0..300, the spawner's fuel length.
        int time = Mth.clamp(data.getInt("BurnTime"), 0, 300);
        boolean wasBurning = time > 0;
        if (time > 0) {
            time--;
            data.putInt("BurnTime", time);
        }
        // The flag stops the controller from summoning again while the previous summon's burn is
        // running.
        boolean spawned = data.getBoolean("CthulhuSpawned");
        // Only a spawner facing north acts as the controller; partners face other ways and never
        // start a summon themselves.
        if (!spawned && getItem(0).getCount() >= 2
                && getBlockState().hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                && getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING) == Direction.NORTH) {
            spawned = trySpawnCthulhu(level);
            data.putBoolean("CthulhuSpawned", spawned);
        }
        // Partner spawners are flagged by trySpawnCthulhu, so they also burn a cell through this
        // branch.
        if (time <= 0 && spawned) {
            int burn = sourceFuelBurnTime("cthulhu_spawner", getItem(0));
            if (burn > 0) {
                time = burn;
                data.putInt("BurnTime", time);
                consumeFuel();
            }
        }
        // The flag clears on the tick the burn ends, not before.
        if (wasBurning && time <= 0) data.putBoolean("CthulhuSpawned", false);
        setChanged();
    }

    /**
     * Looks for the three partner spawners around a centre 30 blocks north of this controller. If
     * all are ready they are flagged and Cthulhu is spawned at the centre with a sound and portal
     * particles; otherwise nothing changes and false is returned.
     */
    private boolean trySpawnCthulhu(ServerLevel level) {
        // The centre lies 30 blocks north of the controller.
        BlockPos center = worldPosition.relative(Direction.NORTH, 30);
        BlockPos west = center.relative(Direction.WEST, 30);
        // The partner held in south lies a further 30 blocks north of the centre, so the four
        // spawners form a cross around it with the controller at the southern end.
        BlockPos south = center.relative(Direction.NORTH, 30);
        BlockPos east = center.relative(Direction.EAST, 30);
        // Each partner must be a spawner facing toward the centre, with at least two cells and no
        // summon in progress.
        if (!validCthulhuSpawner(level, west, Direction.EAST)
                || !validCthulhuSpawner(level, south, Direction.SOUTH)
                || !validCthulhuSpawner(level, east, Direction.WEST)) {
            return false;
        }
        // Partners are flagged before the mob is created.
        for (BlockPos position : new BlockPos[] {west, south, east}) {
            if (level.getBlockEntity(position) instanceof LegacyMachineBlockEntity spawner) {
                spawner.legacyData().putBoolean("CthulhuSpawned", true);
                spawner.setChanged();
            }
        }
        // The mob stands at the centre of the centre block.
        EntityType<LegacyMob> cthulhuType = LegacyWorldContent.typedMobType("cthulhu");
        LegacyMob cthulhu = cthulhuType == null ? null : cthulhuType.create(level);
        if (cthulhu == null) return false;
        cthulhu.moveTo(center.getX() + 0.5D, center.getY(), center.getZ() + 0.5D, 0.0F, 0.0F);
        level.addFreshEntity(cthulhu);
        level.playSound(null, center, LegacyContent.sound("tt_portal"), SoundSource.HOSTILE, 1.0F, 1.0F);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL, center.getX() + 0.5D, center.getY() + 0.5D, center.getZ() + 0.5D, 80, 2.0D, 2.0D, 2.0D, 0.2D);
        return true;
    }

    /**
     * A partner counts only if it is a spawner, faces the given way when it has a facing property,
     * carries a machine entity not already flagged and holds at least two cells.
     */
    private static boolean validCthulhuSpawner(ServerLevel level, BlockPos position, Direction facing) {
        if (!level.getBlockState(position).is(LegacyContent.block("cthulhu_spawner"))) return false;
        // Facing is checked only for blocks that have the property.
        if (level.getBlockState(position).hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                && level.getBlockState(position).getValue(BlockStateProperties.HORIZONTAL_FACING) != facing) {
            return false;
        }
        // A spawner without a machine entity never counts.
        return level.getBlockEntity(position) instanceof LegacyMachineBlockEntity spawner
            && !spawner.legacyData().getBoolean("CthulhuSpawned")
            && spawner.getItem(0).getCount() >= 2;
    }

    /**
     * Starts the circuit calibration game for this player if a circuit monitor lies within seven
     * blocks horizontally at the calibrator's own height. Score, timers and the chosen monitor go
     * into the payload and the monitor is reset to amount 0.
     */
    public void startCircuitGame(Player player) {
        if (!isBlock("circuit_calibrator") || level == null || level.isClientSide) return;
        var monitorBlock = LegacyContent.block("circuit_monitor");
        BlockPos monitor = null;
        if (monitorBlock != null) {
            // Only the calibrator's height is scanned, 15 by 15 positions.
            for (BlockPos candidate : BlockPos.betweenClosed(worldPosition.offset(-7, 0, -7), worldPosition.offset(7, 0, 7))) {
                if (level.getBlockState(candidate).is(monitorBlock)) {
                    // betweenClosed reuses a mutable position, so the match is copied before the
                    // loop moves on.
                    monitor = candidate.immutable();
                    break;
                }
            }
        }
        if (monitor == null) {
            player.displayClientMessage(Component.literal("The circuit monitor is not connected."), false);
            return;
        }
        // Starting again restarts the game from scratch, replacing any previous player.
        CompoundTag data = legacyData();
        data.putBoolean("CircuitGame", true);
        data.putInt("CircuitTime", 0);
        // The first switch comes after 32 to 41 ticks; each switch after that shortens the base by
        // 3.
        data.putInt("CircuitBaseTime", 32);
        data.putInt("CircuitScore", 0);
        // The switch time is the base plus a random 0 to 9.
        data.putInt("CircuitSwitchTime", level.getRandom().nextInt(10) + 32);
        data.putBoolean("CircuitPressed", false);
        data.putUUID("CircuitPlayer", player.getUUID());
        data.putLong("CircuitMonitor", monitor.asLong());
        // The monitor starts blank.
        setAmount(level.getBlockState(monitor), 0, level, monitor);
        player.displayClientMessage(Component.literal("React quickly to calibrate the circuit! Click the monitor when it is green!"), false);
        setChanged();
    }

    /**
     * Records a press on the monitor. The caller passes the monitor's amount at the moment of the
     * press; a press while it shows 1 or 2 marks the round as pressed and jumps the timer to the
     * switch time, so the next tick resolves the round immediately. A press at 0 only updates the
     * stored monitor and player.
     */
    public void pressCircuitMonitor(int sourceAmount, BlockPos monitor, Player player) {
        if (!isBlock("circuit_calibrator") || level == null || level.isClientSide) return;
        CompoundTag data = legacyData();
        if (!data.getBoolean("CircuitGame")) return;
        data.putLong("CircuitMonitor", monitor.asLong());
        data.putUUID("CircuitPlayer", player.getUUID());
        // A press during a blank phase is neither counted nor penalised.
        if (sourceAmount == 1 || sourceAmount == 2) {
            data.putBoolean("CircuitPressed", true);
            // Jumping the timer ends the current phase early, so each phase is resolved at most
            // once.
            data.putInt("CircuitTime", data.getInt("CircuitSwitchTime"));
        }
        setChanged();
    }

    /**
     * Runs the circuit calibration game. Reaching 15 points ends it with a biosynced clock;
     * falling below 0 ends it with a failure message. Otherwise, each time the switch time passes,
     * the cycle shortens and the monitor changes: a blank monitor lights with 1 or 2 at random,
     * and a lit one is scored and returns to blank.
     */
    private void tickCircuitCalibrator(ServerLevel level) {
        CompoundTag data = legacyData();
        if (!data.getBoolean("CircuitGame")) return;
        int score = data.getInt("CircuitScore");
        Player player = data.hasUUID("CircuitPlayer") ? level.getPlayerByUUID(data.getUUID("CircuitPlayer")) : null;
        BlockPos monitor = data.contains("CircuitMonitor", Tag.TAG_LONG)
            ? BlockPos.of(data.getLong("CircuitMonitor")) : null;
        // Scores are checked at the start of a tick, so the end message follows the scoring tick
        // by one.
        if (score >= 15 || score < 0) {
            data.putBoolean("CircuitGame", false);
            if (score >= 15 && player != null) {
                ItemStack reward = new ItemStack(LegacyContent.item("biosynced_clock"));
                if (!player.addItem(reward)) player.spawnAtLocation(reward);
                player.displayClientMessage(Component.literal("You have managed to fully calibrate the circuit!"), false);
                if (monitor != null) setAmount(level.getBlockState(monitor), 0, level, monitor);
            } else if (player != null) {
                player.displayClientMessage(Component.literal("You have failed to calibrate the circuit."), false);
            }
            setChanged();
            return;
        }
        // Without a monitor the timer keeps counting but the game never advances.
        int time = data.getInt("CircuitTime") + 1;
        data.putInt("CircuitTime", time);
        if (time < data.getInt("CircuitSwitchTime") || monitor == null) {
            return;
        }
        data.putInt("CircuitTime", 0);
        // Example: the base goes 32, 29, 26, ... down to its floor of 12, so phases shorten from
        // 29 to 38 ticks to 12 to 21 ticks.
        int baseTime = Math.max(12, data.getInt("CircuitBaseTime") - 3);
        data.putInt("CircuitBaseTime", baseTime);
        // Each phase lasts the new base plus a random 0 to 9 ticks.
        data.putInt("CircuitSwitchTime", level.getRandom().nextInt(10) + baseTime);
        int current = amount(level.getBlockState(monitor));
        int next = 0;
        boolean pressed = data.getBoolean("CircuitPressed");
        // A blank monitor is lit with 1 or 2 at random; the next phase decides its score.
        if (current == 0) {
            next = level.getRandom().nextBoolean() ? 1 : 2;
        } else if (current == 1) {
            // Amount 1 gains a point when pressed and loses three when not; e.g. from 0, a single
            // miss drops to -3, which ends the game on the next tick.
            data.putInt("CircuitScore", score + (pressed ? 1 : -3));
            if (player != null) player.displayClientMessage(Component.literal("Score: " + data.getInt("CircuitScore")), true);
            data.putBoolean("CircuitPressed", false);
        } else {
            // Amount 2 loses three points when pressed and costs nothing when left alone.
            if (pressed) data.putInt("CircuitScore", score - 3);
            data.putBoolean("CircuitPressed", false);
        }
        setAmount(level.getBlockState(monitor), next, level, monitor);
        if (next != 0) playMachineSound(level, "block_ding");
        setChanged();
    }

    /**
     * Places a drill head one block below the first drill beam found in a fixed rectangle of world
     * coordinates at height 43 and records it as the active drill at height 0. Nothing happens if
     * the blocks are not registered, and the player is told if no beam is found.
     */
    public void activateDrill(Player player) {
        if (!isBlock("drill_console") || level == null || level.isClientSide) return;
        var beamBlock = LegacyContent.block("drill_beam");
        var headBlock = LegacyContent.block("drill_head");
        if (beamBlock == null || headBlock == null) return;
        BlockPos active = null;
        // The scan runs over x first in the outer loop and stops at the first beam.
        for (int x = 1_075; x <= 1_109 && active == null; x++) {
            for (int z = 223; z <= 281; z++) {
                BlockPos candidate = new BlockPos(x, 43, z);
                if (level.getBlockState(candidate).is(beamBlock)) {
                    // The drill position is the block under the beam.
                    active = candidate.below();
                    break;
                }
            }
        }
        if (active == null) {
            player.displayClientMessage(Component.literal("The drill rails are not assembled."), false);
            return;
        }
        CompoundTag data = legacyData();
        data.putBoolean("DrillActive", true);
        data.putInt("DrillHeight", 0);
        data.putLong("DrillPos", active.asLong());
        // The head replaces whatever was at that position.
        level.setBlockAndUpdate(active, headBlock.defaultBlockState());
        player.displayClientMessage(Component.literal("Maneuver the drill to mine the ores!"), false);
        setChanged();
    }

    /**
     * Moves the drill by one step: direction 4 raises it, 5 lowers it, and any other value moves
     * it horizontally, but only while fully raised and only within the same fixed rectangle. The
     * old head and shaft column are then redrawn at the new position and depth.
     */
    public void moveDrill(int direction, Player player) {
        if (!isBlock("drill_console") || level == null || level.isClientSide || !legacyData().getBoolean("DrillActive")) return;
        CompoundTag data = legacyData();
        BlockPos current = BlockPos.of(data.getLong("DrillPos"));
        int height = data.getInt("DrillHeight");
        // Raising stops at height 0; lowering has no limit here.
        if (direction == 4) height = Math.max(0, height - 1);
        else if (direction == 5) height++;
        else if (height == 0) {
            // Directions 0 and 2 move along x (minus and plus); 1 and 3 move along z (minus and
            // plus). Any value other than 0 to 5 moves like 2.
            int dx = direction == 1 ? 0 : direction == 3 ? 0 : direction == 0 ? -1 : 1;
            int dz = direction == 1 ? -1 : direction == 3 ? 1 : 0;
            BlockPos moved = current.offset(dx, 0, dz);
            // A move that would leave the rectangle is dropped and the drill stays put.
            if (moved.getX() >= 1_075 && moved.getX() <= 1_109 && moved.getZ() >= 223 && moved.getZ() <= 281) {
                current = moved;
            }
        }
        var headBlock = LegacyContent.block("drill_head");
        var shaftBlock = LegacyContent.block("drill_shaft");
        if (headBlock != null && shaftBlock != null) {
            // The old head and shaft column are removed, then the shaft column is redrawn from the
            // current position down to the head.
            BlockPos previous = BlockPos.of(data.getLong("DrillPos"));
            // The stored position and height still describe the old column at this point, which is
            // why they are read before being updated below.
            for (int index = 0; index <= data.getInt("DrillHeight"); index++) {
                level.removeBlock(previous.below(index), false);
            }
            // Example: at height 3 the blocks 0 to 2 below the position are shaft and block 3 is
            // the head.
            for (int index = 0; index <= height; index++) {
                BlockPos place = current.below(index);
                level.setBlockAndUpdate(place, index == height ? headBlock.defaultBlockState() : shaftBlock.defaultBlockState());
            }
        }
        data.putLong("DrillPos", current.asLong());
        data.putInt("DrillHeight", height);
        setChanged();
    }

    /**
     * Looks up the block by id on every call; an unregistered id never matches.
     */
    private boolean isBlock(String id) {
        var block = LegacyContent.block(id);
        return block != null && getBlockState().is(block);
    }

    /**
     * Reads the "amount" property through its printed value, returning 0 when the block has no
     * such property.
     */
    private static int amount(BlockState state) {
        @SuppressWarnings({"rawtypes", "unchecked"})
        Property property = state.getBlock().getStateDefinition().getProperty("amount");
        // The printed value is parsed as an int, so this assumes "amount" is an integer property.
        return property == null ? 0 : Integer.parseInt(property.getName(state.getValue(property)));
    }

    /**
     * Sets the "amount" property of a block, when it has one, and writes the block with an update;
     * blocks without it are left unchanged.
     */
    private static void setAmount(BlockState state, int value, Level level, BlockPos position) {
        var property = state.getBlock().getStateDefinition().getProperty("amount");
        if (property == null) return;
        @SuppressWarnings({"rawtypes", "unchecked"})
        Property<Integer> amount = (Property<Integer>) property;
        // setValue only accepts values the property allows, so callers must stay within the
        // block's amount range.
        BlockState updated = state.setValue(amount, value);
        level.setBlockAndUpdate(position, updated);
    }

    /**
     * Plays a content sound at this block with volume 1.5 in the block category; a missing sound
     * is skipped.
     */
    private void playMachineSound(ServerLevel level, String id) {
        var sound = LegacyContent.sound(id);
        if (sound != null) {
            level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, 1.5F, 1.0F);
        }
    }

    /**
     * Resets the sweep cursor to offset (-60, 0, -60) and cancels any restoration, so the sweep
     * and restoration never run together. The chunk cache is cleared so the first position always
     * loads its chunk.
     */
    private void beginDarkworldConversion() {
        remoteConversionX = -DARKWORLD_RADIUS;
        remoteConversionZ = -DARKWORLD_RADIUS;
        remoteConversionY = 0;
        remoteConversionPending = true;
        remoteRestorationPending = false;
        remoteRestoreIndex = 0;
        remoteLastChunkX = Integer.MIN_VALUE;
        remoteLastChunkZ = Integer.MIN_VALUE;
    }

    /**
     * Starts replaying stored blocks from index 0, or, with nothing stored, drops the list and
     * marks nothing pending.
     */
    private void beginRemoteRestoration() {
        remoteRestoreIndex = 0;
        // An empty list never starts a restoration, so processRemoteRestoration always has work
        // when it runs.
        remoteRestorationPending = !remoteBlockData.isEmpty();
        remoteLastChunkX = Integer.MIN_VALUE;
        remoteLastChunkZ = Integer.MIN_VALUE;
        if (!remoteRestorationPending) {
            // A fresh list replaces the empty one so later additions start from a clean list.
            remoteBlockData = new ListTag();
        }
    }

    /**
     * Replays up to 4,096 stored entries per tick, starting at remoteRestoreIndex. Each entry
     * rebuilds its block from the registered block's default state plus up to 32 stored properties
     * and places it. Entries that are malformed, name an unknown block or have a position that
     * LegacyDimensionTeleporter.isSafePosition refuses are skipped. When the list is exhausted it
     * is cleared, and an active remote starts a fresh sweep.
     */
    private void processRemoteRestoration(ServerLevel level) {
        int processed = 0;
        // The processed count includes skipped entries, so malformed data cannot stretch one
        // tick's work beyond the batch size.
        while (remoteRestoreIndex < remoteBlockData.size() && processed++ < DARKWORLD_POSITIONS_PER_TICK) {
            Tag encoded = remoteBlockData.get(remoteRestoreIndex++);
            // Entries without a long Pos are skipped.
            if (!(encoded instanceof CompoundTag entry) || !entry.contains("Pos", Tag.TAG_LONG)) {
                continue;
            }
            String blockId = entry.getString("Block");
            // Block ids longer than 128 characters are skipped before parsing.
            if (blockId.length() > 128) {
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(blockId);
            Block block = id == null ? null : BuiltInRegistries.BLOCK.get(id);
            if (block == null) {
                continue;
            }
            BlockPos position = BlockPos.of(entry.getLong("Pos"));
            // Positions are checked before their chunk is loaded, so a refused position never
            // forces a chunk load.
            if (!LegacyDimensionTeleporter.isSafePosition(level, position.getX(), position.getY(), position.getZ())) {
                continue;
            }
            // The chunk is loaded here when it was not the last one used.
            ensureRemoteChunk(level, position);
            // The restored state starts from the block's defaults, so any property that fails to
            // apply keeps its default value.
            BlockState restored = block.defaultBlockState();
            ListTag properties = entry.getList("Properties", Tag.TAG_COMPOUND);
            int propertyLimit = 0;
            // At most 32 properties are applied per entry, and unknown names are skipped.
            for (Tag encodedProperty : properties) {
                if (propertyLimit++ >= 32) {
                    break;
                }
                if (encodedProperty instanceof CompoundTag propertyTag) {
                    Property<?> property = restored.getBlock().getStateDefinition().getProperty(propertyTag.getString("Name"));
                    if (property != null) {
                        restored = applyProperty(restored, property, propertyTag.getString("Value"));
                    }
                }
            }
            level.setBlockAndUpdate(position, restored);
        }
        // Finishing clears the list and cursor, so saveAdditional writes no RemoteBlocks
        // afterward.
        if (remoteRestoreIndex >= remoteBlockData.size()) {
            remoteBlockData = new ListTag();
            remoteRestoreIndex = 0;
            remoteRestorationPending = false;
            remoteLastChunkX = Integer.MIN_VALUE;
            remoteLastChunkZ = Integer.MIN_VALUE;
            // A remote reactivated while blocks were still stored restores first and then converts
            // the area again from scratch.
            if (remoteActive && !remoteConversionPending) {
                beginDarkworldConversion();
            }
        }
        setChanged();
    }

    /**
     * Converts up to 4,096 positions inside the circle per tick, saving each replaced block's
     * original state to remoteBlockData. Outside-circle positions are skipped without counting, so
     * the sweep of about 11,300 columns by 91 heights, roughly one million positions, takes about
     * 250 ticks.
     */
    private void processDarkworldConversion(ServerLevel level) {
        int processed = 0;
        // The loop stops when the cursor finishes mid-batch.
        while (remoteConversionPending && processed < DARKWORLD_POSITIONS_PER_TICK) {
            int x = remoteConversionX;
            int z = remoteConversionZ;
            int y = remoteConversionY;
            // The cursor advances before the position is handled, so an early continue below never
            // repeats a position.
            advanceDarkworldCursor();
            // Columns with x*x + z*z of 3,600 or more lie outside the circle and do not count
            // toward the batch.
            if (x * x + z * z >= DARKWORLD_RADIUS * DARKWORLD_RADIUS) {
                continue;
            }
            // Every in-circle position counts, including those skipped below.
            processed++;
            BlockPos position = worldPosition.offset(x, y, z);
            // The converter's own block is never converted.
            if (position.equals(worldPosition)) {
                continue;
            }
            ensureRemoteChunk(level, position);
            // Blocks with block entities are left unchanged, so chests, machines and other
            // converters survive the sweep.
            if (!level.hasChunkAt(position) || level.getBlockEntity(position) != null) {
                continue;
            }
            BlockState original = level.getBlockState(position);
            // Air is never recorded. About one air position in 50 that sits directly above a solid
            // block emits particles, and one in three of those also whispers.
            if (original.isAir()) {
                if (!level.isEmptyBlock(position.below()) && level.random.nextInt(50) == 0) {
                    sendDarkworldConversionParticles(level, position);
                    if (level.random.nextInt(3) == 0) {
                        playDarkworldWhisper(level, position);
                    }
                }
                continue;
            }
            // convertToMurk returns the very same state object for blocks it leaves alone, such as
            // fluids, so those are neither recorded nor rewritten.
            BlockState converted = convertToMurk(level, position, original);
            // The original is recorded before the new block goes in, so restoration always has it.
            if (converted != original) {
                remoteBlockData.add(encodeBlockState(position, original));
                level.setBlockAndUpdate(position, converted);
            }
        }
        setChanged();
    }

    /**
     * Moves the cursor one step: y first from 0 to 90, then z, then x, each from -60 to 60. Moving
     * past the last x ends the sweep and clears the chunk cache.
     */
    private void advanceDarkworldCursor() {
        remoteConversionY++;
        if (remoteConversionY <= DARKWORLD_MAX_Y) {
            return;
        }
        remoteConversionY = 0;
        remoteConversionZ++;
        if (remoteConversionZ <= DARKWORLD_RADIUS) {
            return;
        }
        remoteConversionZ = -DARKWORLD_RADIUS;
        remoteConversionX++;
        if (remoteConversionX <= DARKWORLD_RADIUS) {
            return;
        }
        remoteConversionPending = false;
        remoteLastChunkX = Integer.MIN_VALUE;
        remoteLastChunkZ = Integer.MIN_VALUE;
    }

    /**
     * Loads the chunk containing position only when it differs from the last one loaded, so a
     * column of 91 heights costs a single getChunkAt.
     */
    private void ensureRemoteChunk(ServerLevel level, BlockPos position) {
        int chunkX = position.getX() >> 4;
        int chunkZ = position.getZ() >> 4;
        if (chunkX == remoteLastChunkX && chunkZ == remoteLastChunkZ) {
            return;
        }
        // getChunkAt loads the chunk synchronously when it is not already loaded.
        level.getChunkAt(position);
        remoteLastChunkX = chunkX;
        remoteLastChunkZ = chunkZ;
    }

    /**
     * Three named effects spread over a wide area around the position.
     */
    private static void sendDarkworldConversionParticles(ServerLevel level, BlockPos position) {
        double x = position.getX();
        double y = position.getY();
        double z = position.getZ();
        LegacyParticleEffects.sendNamed(level, "explosion_blue", x, y, z, 3, 5.0D, 1.0D, 5.0D, 0.0D);
        LegacyParticleEffects.sendNamed(level, "explosion_teal", x, y, z, 3, 5.0D, 1.0D, 5.0D, 0.0D);
        LegacyParticleEffects.sendNamed(level, "murk", x, y, z, 7, 10.0D, 2.0D, 10.0D, 0.0D);
    }

    /**
     * Plays one of five whispers at the position with a random pitch between 0.7 and 1.3; a
     * missing whisper is skipped.
     */
    private static void playDarkworldWhisper(ServerLevel level, BlockPos position) {
        var whisper = LegacyContent.whisper(level.random.nextInt(5));
        if (whisper != null) {
            level.playSound(null, position, whisper, SoundSource.PLAYERS, 1.25F, 0.7F + level.random.nextFloat() * 0.6F);
        }
    }

    /**
     * Encodes a block for restoration: Pos as a packed long, Block as the full namespaced id, and
     * Properties as Name and Value strings. processRemoteRestoration reads back exactly these
     * keys.
     */
    private static CompoundTag encodeBlockState(BlockPos position, BlockState state) {
        CompoundTag entry = new CompoundTag();
        entry.putLong("Pos", position.asLong());
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (blockId != null) {
            // An unregistered block gets no Block key, and restoration skips the entry.
            entry.putString("Block", blockId.toString());
        }
        ListTag properties = new ListTag();
        // Every property is saved so the restored block keeps its facing, half and similar values.
        for (Property<?> property : state.getProperties()) {
            properties.add(encodeProperty(state, property));
        }
        entry.put("Properties", properties);
        return entry;
    }

    /**
     * Encodes one property as its name and the printed form of its current value.
     */
    private static CompoundTag encodeProperty(BlockState state, Property<?> property) {
        return encodePropertyRaw(state, property);
    }

    /**
     * The raw Property type lets the value print through getName without knowing its type.
     */
    private static CompoundTag encodePropertyRaw(BlockState state, Property<?> property) {
        @SuppressWarnings({"rawtypes", "unchecked"})
        Property typedProperty = property;
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", property.getName());
        tag.putString("Value", typedProperty.getName(state.getValue(typedProperty)));
        return tag;
    }

    /**
     * Parses the printed value with the property's own parser and applies it; a value the property
     * cannot parse leaves the state unchanged.
     */
    private static BlockState applyProperty(BlockState state, Property<?> property, String encodedValue) {
        // Parsing through the property keeps invalid stored strings from throwing in setValue.
        Optional<? extends Comparable<?>> candidate = property.getValue(encodedValue);
        if (candidate.isEmpty()) {
            return state;
        }
        @SuppressWarnings({"rawtypes", "unchecked"})
        Property typedProperty = property;
        @SuppressWarnings({"rawtypes", "unchecked"})
        Comparable value = candidate.get();
        return state.setValue(typedProperty, value);
    }

    /**
     * Chooses the replacement for one block. Blocks without a full collision shape become matching
     * stairs, slabs or glass, keep their state if they hold a fluid, turn a mature moon flower
     * into a void flower, and otherwise become air. Full blocks are matched by id path in a fixed
     * order, with a small chance of ore underground, and fall back to murkstone. Missing
     * replacement blocks become stone through murkBlock.
     */
    public static BlockState convertToMurk(ServerLevel level, BlockPos pos, BlockState existing) {
        // A fresh Random is created on each call rather than taken from the level.
        Random random = new Random();
        Block block = existing.getBlock();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String path = id == null ? "" : id.getPath();
        // Stairs, slabs, glass, fluids and plants all fall in this first branch, since none has a
        // full collision shape.
        if (!existing.isCollisionShapeFullBlock(level, pos)) {
            // Stairs and slabs copy their shared properties, so facing, half and shape survive the
            // conversion.
            if (block instanceof StairBlock) {
                String murkId = path.contains("wood") || path.contains("plank") || path.contains("log")
                    ? "murkplank_stairs"
                    : "murkbrick_stairs";
                return copyProperties(existing, murkBlock(murkId).defaultBlockState());
            } else if (block instanceof SlabBlock) {
                String murkId = path.contains("wood") || path.contains("plank") || path.contains("log")
                    ? "murkplank_half"
                    : "murkbrick_half";
                return copyProperties(existing, murkBlock(murkId).defaultBlockState());
            } else if (block instanceof TransparentBlock || path.contains("glass")) {
                // Anything with glass in its id also matches here, even if it is not a transparent
                // block.
                return murkBlock("murkglass").defaultBlockState();
            } else if (!existing.getFluidState().isEmpty()) {
                // Returning the same state for fluids makes processDarkworldConversion leave water
                // and lava untouched and unrecorded.
                return existing;
            } else if (path.contains("moon_flower") && isMaxAge(existing)) {
                // Only a moon flower at age 7 turns into a void flower; a younger one becomes air.
                return murkBlock("void_flower").defaultBlockState();
            } else {
                // All other non-full blocks, such as flowers, torches and fences, are removed.
                return Blocks.AIR.defaultBlockState();
            }
        } else if (block instanceof LegacyRiftEntangledTileBlock) {
            // The rift tile keeps its amount, mapped through murkAmount.
            return murkBlock("rift_entangled_tile").defaultBlockState().setValue(
                LegacyRiftEntangledTileBlock.AMOUNT,
                LegacyRiftEntangledTileBlock.murkAmount(existing.getValue(LegacyRiftEntangledTileBlock.AMOUNT))
            );
        } else if (path.contains("leaves")) {
            // The checks run in order, so an id containing several words takes the first match;
            // e.g. mud_bricks matches brick before the mud test, and oak_log becomes logs_murk.
            return murkBlock("leaves_murk").defaultBlockState();
        } else if (path.contains("log")) {
            return murkBlock("logs_murk").defaultBlockState();
        } else if (path.contains("plank")) {
            return murkBlock("murkplanks").defaultBlockState();
        } else if (path.contains("ice")) {
            return murkBlock("murkice").defaultBlockState();
        } else if (path.contains("brick")) {
            // Stone bricks and similar blocks end here.
            return murkBlock("murkbricks").defaultBlockState();
        } else if (path.contains("obsidian")) {
            return murkBlock("igneous_murkstone").defaultBlockState();
        } else if (path.contains("bedrock")) {
            // Below height 15 one bedrock block in 20 becomes multiversite murk; everything else
            // becomes murkcore.
            if (pos.getY() < 15) {
                return random.nextInt(20) == 0 ? murkBlock("multiversite_murk").defaultBlockState() : murkBlock("murkcore").defaultBlockState();
            }
            return murkBlock("murkcore").defaultBlockState();
        } else if (path.contains("grass") || path.contains("moss") || path.equals("podzol") || path.equals("mycelium")) {
            return murkBlock("murksoil").defaultBlockState();
        } else if (path.contains("dirt") || path.contains("farmland") || path.contains("sand") || path.contains("gravel")
                || path.contains("clay") || path.contains("terracotta") || path.equals("mud") || path.equals("packed_mud")
                || path.equals("soul_soil") || path.equals("soul_sand")) {
            // Substring matching also sends sandstone here, since its id contains sand.
            return murkBlock("murkdirt").defaultBlockState();
        } else if (pos.getY() < 25 && random.nextInt(100) == 0) {
            // Below height 25 one block in 100 becomes darksteel ore; a failed roll still gets the
            // atomite roll below.
            return murkBlock("darksteel_ore").defaultBlockState();
        } else if (pos.getY() < 65 && random.nextInt(150) == 0) {
            // Below height 65 about one block in 150 of those left becomes atomite ore.
            return murkBlock("atomite_ore").defaultBlockState();
        }
        // Every other full block, including plain stone and ores, becomes murkstone.
        return murkBlock("murkstone").defaultBlockState();
    }

    /**
     * True only when the state has a property named "age" whose value prints as "7".
     */
    private static boolean isMaxAge(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            if ("age".equals(property.getName())) {
                String value = propertyValueName(state, property);
                return "7".equals(value);
            }
        }
        return false;
    }

    /**
     * Copies every property that the target block also has, matched by the same Property object
     * and applied through its printed value.
     */
    private static BlockState copyProperties(BlockState source, BlockState target) {
        for (Property<?> property : source.getProperties()) {
            // Properties the target lacks, such as one specific to the source block, are skipped.
            if (target.hasProperty(property)) {
                target = applyProperty(target, property, propertyValueName(source, property));
            }
        }
        return target;
    }

    /**
     * Prints the current value of a property in the form used for saving and for applyProperty.
     */
    private static String propertyValueName(BlockState state, Property<?> property) {
        @SuppressWarnings({"rawtypes", "unchecked"})
        Property typedProperty = property;
        return typedProperty.getName(state.getValue(typedProperty));
    }

    /**
     * Falls back to stone when the named block is not registered, so conversion always produces
     * some block.
     */
    private static Block murkBlock(String path) {
        Block block = LegacyContent.block(path);
        return block == null ? Blocks.STONE : block;
    }

    /**
     * Plays at the given position, in the players category, so the owner hears activation wherever
     * they stand.
     */
    private void playRemoteSound(ServerLevel level, BlockPos position, String soundId) {
        var sound = LegacyContent.sound(soundId);
        if (sound != null) {
            level.playSound(null, position, sound, SoundSource.PLAYERS, 1.5F, 1.0F);
        }
    }

    /**
     * Drops every slot's contents at the block's corner. Extraction goes through extractItem, so
     * its overrides apply here too, and emptied slots stay empty.
     */
    void dropInventoryContents(Level level) {
        if (inventory == null) return;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            // Integer.MAX_VALUE asks for the whole stack; extractItem caps the amount at what the
            // slot holds.
            ItemStack stack = inventory.extractItem(slot, Integer.MAX_VALUE, false);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
            }
        }
    }

    /**
     * Writes the preserved payload first and the dedicated fields after it, so any payload key
     * sharing a dedicated name is overwritten by the live value.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The base class writes its own keys first; loadAdditional strips the position and id keys
        // from the payload again on the next load.
        super.saveAdditional(tag, registries);
        // Every payload key written by the machine methods lands at the top level of the save,
        // alongside the dedicated keys below.
        tag.merge(preservedLegacyData.copy());
        // Only the item list from the handler's output is kept, under the same key loadAdditional
        // reads.
        if (inventory != null) {
            CompoundTag serialized = inventory.serializeNBT(registries);
            // ItemStackHandler serializes its stacks under an "Items" list.
            tag.put(INVENTORY_KEY, serialized.getList(INVENTORY_KEY, Tag.TAG_COMPOUND).copy());
        }
        if (chromaFirstPlayerId != null) {
            tag.putUUID(CHROMA_FIRST_PLAYER_KEY, chromaFirstPlayerId);
        }
        if (chromaSecondPlayerId != null) {
            tag.putUUID(CHROMA_SECOND_PLAYER_KEY, chromaSecondPlayerId);
        }
        // Remote fields are saved only for remote blocks; on any other block they are dropped.
        if (isRemoteControl()) {
            tag.putBoolean("RemoteActive", remoteActive);
            tag.putLong("RemoteAge", remoteAge);
            if (remoteOwnerId != null) tag.putUUID("RemoteOwner", remoteOwnerId);
            if (!remoteBlockData.isEmpty()) tag.put("RemoteBlocks", remoteBlockData.copy());
            // Cursor and index are saved only while their pass is pending, since loadAdditional
            // clamps or discards them otherwise.
            if (isDarkworldRemote()) {
                tag.putBoolean("RemoteConversionPending", remoteConversionPending);
                if (remoteConversionPending) {
                    tag.putInt("RemoteConversionX", remoteConversionX);
                    tag.putInt("RemoteConversionZ", remoteConversionZ);
                    tag.putInt("RemoteConversionY", remoteConversionY);
                }
                tag.putBoolean("RemoteRestorationPending", remoteRestorationPending);
                if (remoteRestorationPending) {
                    tag.putInt("RemoteRestoreIndex", remoteRestoreIndex);
                }
            }
        }
    }

    /**
     * Loads a save or a client update. The whole tag minus structural and dedicated keys becomes
     * the preserved payload, bounded by normalizeLegacyPayload. The remote fields are rebuilt with
     * their cursor and index checked, and the inventory is cleared and refilled from the Items
     * list. Both handleUpdateTag and load route through here.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Without registries the base class is skipped; this happens when load is called before
        // the entity has a level.
        if (registries != null) super.loadAdditional(tag, registries);
        // Copying keeps the payload separate from the incoming tag.
        preservedLegacyData = tag.copy();
        // Structural and dedicated keys are removed so saveAdditional does not write them twice.
        preservedLegacyData.remove("id");
        preservedLegacyData.remove("x");
        preservedLegacyData.remove("y");
        preservedLegacyData.remove("z");
        preservedLegacyData.remove(INVENTORY_KEY);
        preservedLegacyData.remove(CHROMA_FIRST_PLAYER_KEY);
        preservedLegacyData.remove(CHROMA_SECOND_PLAYER_KEY);
        preservedLegacyData.remove("RemoteActive");
        preservedLegacyData.remove("RemoteAge");
        preservedLegacyData.remove("RemoteOwner");
        preservedLegacyData.remove("RemoteBlocks");
        preservedLegacyData.remove("RemoteConversionPending");
        preservedLegacyData.remove("RemoteConversionX");
        preservedLegacyData.remove("RemoteConversionZ");
        preservedLegacyData.remove("RemoteConversionY");
        preservedLegacyData.remove("RemoteRestorationPending");
        preservedLegacyData.remove("RemoteRestoreIndex");
        // Bounding happens once here, so the machine methods can rely on stored lists staying
        // within their caps after a load.
        normalizeLegacyPayload(preservedLegacyData);
        chromaFirstPlayerId = tag.hasUUID(CHROMA_FIRST_PLAYER_KEY) ? tag.getUUID(CHROMA_FIRST_PLAYER_KEY) : null;
        chromaSecondPlayerId = tag.hasUUID(CHROMA_SECOND_PLAYER_KEY) ? tag.getUUID(CHROMA_SECOND_PLAYER_KEY) : null;
        remoteActive = tag.getBoolean("RemoteActive");
        remoteAge = tag.getLong("RemoteAge");
        remoteOwnerId = tag.hasUUID("RemoteOwner") ? tag.getUUID("RemoteOwner") : null;
        // At most 1,332,331 entries are kept, one full sweep's worth.
        remoteBlockData = boundedList(tag.getList("RemoteBlocks", Tag.TAG_COMPOUND), MAX_REMOTE_BLOCKS);
        // A sweep is resumed only if the remote was saved active.
        remoteConversionPending = tag.getBoolean("RemoteConversionPending") && remoteActive;
        remoteConversionX = tag.getInt("RemoteConversionX");
        remoteConversionZ = tag.getInt("RemoteConversionZ");
        remoteConversionY = tag.getInt("RemoteConversionY");
        // A cursor outside the sweep bounds cancels the sweep and deactivates the remote rather
        // than resuming at a bad position.
        if (remoteConversionPending
            && (remoteConversionX < -DARKWORLD_RADIUS
                || remoteConversionX > DARKWORLD_RADIUS
                || remoteConversionZ < -DARKWORLD_RADIUS
                || remoteConversionZ > DARKWORLD_RADIUS
                || remoteConversionY < 0
                || remoteConversionY > DARKWORLD_MAX_Y)) {
            remoteConversionPending = false;
            remoteActive = false;
        }
        // An inactive remote with stored blocks always restores, even if it was saved without
        // RemoteRestorationPending.
        remoteRestorationPending = tag.getBoolean("RemoteRestorationPending")
            || !remoteActive && !remoteBlockData.isEmpty();
        // The index is clamped to 0..list size, so a stored index can never point past the list.
        remoteRestoreIndex = Math.max(0, Math.min(tag.getInt("RemoteRestoreIndex"), remoteBlockData.size()));
        // A restoration that had already replayed everything is finished at once, clearing the
        // list.
        if (remoteRestorationPending && remoteRestoreIndex >= remoteBlockData.size()) {
            remoteBlockData = new ListTag();
            remoteRestoreIndex = 0;
            remoteRestorationPending = false;
        }
        remoteLastChunkX = Integer.MIN_VALUE;
        remoteLastChunkZ = Integer.MIN_VALUE;
        // Entities without a handler stop here; the remote and payload state above is still
        // loaded.
        if (inventory == null) return;
        // All slots are emptied first, so slots missing from the saved list come back empty.
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            inventory.setStackInSlot(slot, ItemStack.EMPTY);
        }
        ListTag items = tag.getList(INVENTORY_KEY, Tag.TAG_COMPOUND);
        // At most as many entries as there are slots are read.
        for (int index = 0; index < Math.min(items.size(), inventory.getSlots()); index++) {
            CompoundTag itemTag = items.getCompound(index);
            // The slot byte is read unsigned, so -1 becomes 255 and is skipped on any smaller
            // inventory.
            int slot = itemTag.getByte(SLOT_KEY) & 255;
            if (slot >= inventory.getSlots()) continue;
            // Each entry is decoded through LegacyItemStackData.of with the registries in use.
            inventory.setStackInSlot(slot, LegacyItemStackData.of(itemTag, registries));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the save, including the legacy payload, so renderers can read keys
        // such as TeslaBeam, LightBeam and EternalRadius. The stored remote block list stays on
        // the server.
        CompoundTag update = saveWithoutMetadata(registries);
        // The stored block list is removed from the client copy after the full save is built.
        update.remove("RemoteBlocks");
        return update;
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet built from this entity carries getUpdateTag's content.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Applies a client update through the full loader, so the client's payload, inventory and
     * remote fields mirror the server's, except for the stored block list.
     */
    public void handleUpdateTag(CompoundTag tag) {
        // Before the entity has a level, an update is ignored.
        if (level != null) loadAdditional(tag, level.registryAccess());
    }

    /**
     * Loads without requiring a level; with no level the registries are null and loadAdditional
     * skips the base class.
     */
    public void load(CompoundTag tag) {
        loadAdditional(tag, level == null ? null : level.registryAccess());
    }

    /** Exposes the inventory through NeoForge's item handler block capability. */
    public <T> @Nullable T getCapability(BlockCapability<T, Direction> capability, @Nullable Direction side) {
        // Only the item handler capability is answered, with the same handler for every side;
        // other capabilities and handler-less entities get null.
        if (capability == Capabilities.ItemHandler.BLOCK && inventory != null) {
            @SuppressWarnings("unchecked")
            T handler = (T) inventory;
            return handler;
        }
        return null;
    }

    /**
     * Returns the source itself when it already fits, a truncated copy when it is longer, and a
     * new empty array for null or empty input; e.g. a seven-entry melody array with a cap of 5
     * keeps its first five notes.
     */
    private static int[] boundedIntArray(int[] source, int maximum) {
        if (source == null || source.length == 0) return new int[0];
        // Callers must not modify the returned array when it may be the source itself.
        return source.length <= maximum ? source : Arrays.copyOf(source, maximum);
    }

    private static long[] boundedLongArray(long[] source, int maximum) {
        if (source == null || source.length == 0) return new long[0];
        return source.length <= maximum ? source : Arrays.copyOf(source, maximum);
    }

    /**
     * Same rule for list tags: a fitting source is returned as is, a longer one is copied up to
     * the cap entry by entry, and null or empty input gives a new empty list.
     */
    private static ListTag boundedList(ListTag source, int maximum) {
        if (source == null || source.isEmpty()) return new ListTag();
        // Returning the source avoids copying, so the caller then shares the loaded list.
        if (source.size() <= maximum) return source;
        ListTag bounded = new ListTag();
        for (int index = 0; index < maximum; index++) bounded.add(source.get(index).copy());
        return bounded;
    }

    /**
     * Truncates known lists and arrays in the loaded payload to their caps. Each key is checked by
     * its stored tag type first, so a key holding another type is left untouched, and lists are
     * read with the expected element type.
     */
    private static void normalizeLegacyPayload(CompoundTag data) {
        if (data.contains("TeslaOthers", Tag.TAG_LIST)) {
            data.put("TeslaOthers", boundedList(data.getList("TeslaOthers", Tag.TAG_LONG), MAX_TESLA_CONNECTIONS));
        }
        if (data.contains("TeslaBeam", Tag.TAG_LONG_ARRAY)) {
            data.putLongArray("TeslaBeam", boundedLongArray(data.getLongArray("TeslaBeam"), MAX_TESLA_CONNECTIONS));
        }
        if (data.contains("VineNodes", Tag.TAG_LIST)) {
            data.put("VineNodes", boundedList(data.getList("VineNodes", Tag.TAG_COMPOUND), MAX_VINE_NODES));
        }
        if (data.contains("PortalNodePositions", Tag.TAG_LIST)) {
            data.put("PortalNodePositions", boundedList(data.getList("PortalNodePositions", Tag.TAG_LONG), MAX_PORTAL_NODES));
        }
        if (data.contains("AncientSymbols", Tag.TAG_INT_ARRAY)) {
            data.putIntArray("AncientSymbols", boundedIntArray(data.getIntArray("AncientSymbols"), MAX_ANCIENT_SYMBOLS));
        }
        if (data.contains("MelodySequence", Tag.TAG_INT_ARRAY)) {
            data.putIntArray("MelodySequence", boundedIntArray(data.getIntArray("MelodySequence"), MAX_MELODY_SEQUENCE));
        }
        if (data.contains("NavSequence", Tag.TAG_INT_ARRAY)) {
            data.putIntArray("NavSequence", boundedIntArray(data.getIntArray("NavSequence"), MAX_NAVIGATION_SEQUENCE));
        }
        if (data.contains("NavSequencePositions", Tag.TAG_LONG_ARRAY)) {
            data.putLongArray("NavSequencePositions", boundedLongArray(data.getLongArray("NavSequencePositions"), MAX_NAVIGATION_POSITIONS));
        }
    }
}
