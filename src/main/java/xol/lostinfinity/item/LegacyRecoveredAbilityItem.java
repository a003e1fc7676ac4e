/*
 * One Item class covers many recovered ids. Each overridden method switches on the id fixed at
 * construction, and ids with no case there fall through to a no-op. Per-stack state lives in the
 * stack's custom tag through LegacyItemStackData: modes, the cooldown stamp, flux marks,
 * geocorrelator points, Charge, molten progress and the puppet target. The one piece of state
 * shared across every instance is the static PREVIEWS map of terraformer preview positions per
 * player. A puppet link is stored on both sides, the target's UUID on the controller's stack and
 * the controller's UUID in the target's persistent data. The release and logout helpers keep those
 * two sides in step.
 */
package xol.lostinfinity.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyItemChargerMenu;
import xol.lostinfinity.content.LegacyMachineBlockEntity;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyPortableBeaconMenu;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyRecoveredCraftingRecipes;
import xol.lostinfinity.content.LegacyTrackedMinionEntity;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.LostFluids;
import xol.lostinfinity.network.LegacyNetwork;
import xol.lostinfinity.network.LegacyNetworkHooks;

/**
 * Catch-all for every recovered id that no specialised handler claims. Each id gets a harmless
 * default use; the ids below that callers and game tests pin get their recovered behaviour.
 */
public final class LegacyRecoveredAbilityItem extends Item implements LegacyHeldTick, LegacyModeSelectable, LegacyWallClockCooldown {
    /**
     * Holds the bound puppet's UUID, stored on the controller's puppet_master stack.
     */
    private static final String PUPPET_TARGET_TAG = "PuppetTarget";
    /**
     * Holds the controlling player's UUID, stored in the puppet player's persistent data. Its
     * presence marks a player as already taken.
     */
    private static final String PUPPET_CONTROLLER_TAG = "LostInfinityPuppetController";
    /** Remote markers beyond this distance from the origin lie outside the world border. */
    private static final int WORLD_LIMIT = 30_000_000;
    /**
     * Counted in server inventory ticks, one step per tick. At the standard 20 ticks per second,
     * 1000 ticks is 50 seconds before the molten item hardens.
     */
    private static final int MOLTEN_DURATION = 1000;
    /**
     * Only these two ids report a custom hold pose through hasCustomHoldPose.
     */
    private static final Set<String> CUSTOM_HOLD_POSE_IDS = Set.of("clay_terraformer", "storm_bauble");
    /** Projectiles that were not thrown entities in the source, so deflecting and scrambling skip them. */
    private static final Set<String> NON_THROWABLE_PROJECTILES = Set.of("wandattack", "selector", "debtcollector");
    /** Item id to the key its mode is stored under; ids missing here have no mode. */
    private static final Map<String, String> MODE_KEYS = Map.of(
            "dev_nadir", "blade_mode",
            "tesla_towers", "mode",
            "clay_terraformer", "mode",
            "fluxocron", "mode_style",
            "fluxlantern", "mode_style");
    /**
     * Cooldowns in wall-clock milliseconds. An id missing from this map gets 0, which turns off
     * both the lastUse stamp and the cooldown bar.
     */
    private static final Map<String, Long> COOLDOWNS = Map.of(
            "laser_gun", 2000L,
            "plasma_materializer", 100L,
            "wormhole_rifle", 500L);
    /**
     * Maps an item id to the projectile type id it throws. Each of these items is used up one per
     * throw.
     */
    private static final Map<String, String> THROWN_PROJECTILES = Map.of(
            "ball_of_contained_gluons", "ballofgluons",
            "ball_of_contained_quarks", "ballofquarks",
            "crystalizedgel", "crystalgellball",
            "power_pulse", "powerpulse",
            "spike_ball", "spikeball",
            "ultragrowth_crystal_gel", "ultracrystalgel",
            "unstable_balloon", "unstableballoon");
    /** The clay terraformer's current preview block per player, cleared on logout. */
    private static final Map<UUID, BlockPos> PREVIEWS = new ConcurrentHashMap<>();

    /**
     * Fixed at construction. Every switch and equality check in this class keys on it.
     */
    private final String id;

    /**
     * The constructor is private, so instances are made only through tryCreate.
     */
    private LegacyRecoveredAbilityItem(String id, Properties properties) {
        super(properties);
        this.id = id;
    }

    /**
     * Always returns a new item whatever the id, so any id can be registered through this factory.
     */
    static Item tryCreate(String id, Properties properties) {
        return new LegacyRecoveredAbilityItem(id, properties);
    }

    public static boolean isRecoveredAbility(Item item) {
        return item instanceof LegacyRecoveredAbilityItem;
    }

    public String getRecoveredId() {
        return id;
    }

    public boolean hasCustomHoldPose() {
        return CUSTOM_HOLD_POSE_IDS.contains(id);
    }

    public boolean isPowerPuncher() {
        return "power_puncher".equals(id);
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        // For example, laser_gun gives 2000 ms and an id absent from COOLDOWNS gives 0.
        return COOLDOWNS.getOrDefault(id, 0L);
    }

    @Override
    public boolean hasConfiguredKeyAction() {
        // True only for the five ids listed in MODE_KEYS.
        return MODE_KEYS.containsKey(id);
    }

    @Override
    public void cycleMode(ItemStack stack, Player player) {
        // Each call toggles between 0 and 1. A missing key reads 0 and becomes 1, and any other
        // stored value, such as 2, becomes 0.
        String key = MODE_KEYS.get(id);
        if (key != null) {
            CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
            tag.putInt(key, tag.getInt(key) == 0 ? 1 : 0);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Read once, so the cooldown check and the stamp below agree.
        long now = System.currentTimeMillis();
        // This check runs on both sides, so a use during the cooldown does nothing anywhere.
        if (recoveredCooldownActive(stack, now)) {
            return InteractionResultHolder.pass(stack);
        }
        // Only items with a real cooldown stamp lastUse, so zero-cooldown items keep their data.
        if (recoveredCooldownMillis(stack) > 0L) {
            // The stamp is written before the effect runs. For an id such as wormhole_rifle, which
            // has no case below, the cooldown still starts even though nothing else happens.
            LegacyItemStackData.getOrCreate(stack).putLong(LAST_USE_TAG, now);
        }
        // Thrown ids are handled before the server check, so they return here on both sides.
        String projectileId = THROWN_PROJECTILES.get(id);
        if (projectileId != null) {
            throwProjectile(level, player, projectileId);
            // One item is consumed on both sides. throwProjectile spawns an entity only on the
            // server.
            stack.shrink(1);
            return InteractionResultHolder.pass(stack);
        }
        // Everything after this point runs only on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.pass(stack);
        }
        switch (id) {
            // The starlit globe is simply used up.
            case "starlitglobe" -> stack.shrink(1);
            case "micro_remote", "darkworld_remote", "tentacle_remote" -> useRemote(serverLevel, player, stack);
            case "geocorrelator" -> useGeocorrelator(player, stack);
            case "fluxocron", "fluxlantern" -> markFlux(player, stack);
            case "dev_nadir" -> useNadir(player, stack);
            case "clay_terraformer" -> {
                // The preview position comes from tickTerraformer. Clay replaces the preview block
                // there, and the entry is dropped so clearPreview will not later erase the clay.
                // With no preview, use does nothing.
                BlockPos preview = PREVIEWS.get(player.getUUID());
                if (preview != null) {
                    level.setBlockAndUpdate(preview, Blocks.CLAY.defaultBlockState());
                    PREVIEWS.remove(player.getUUID());
                }
            }
            case "puppet_master" -> usePuppetMaster(serverLevel, player, stack);
            // The andromeda minion appears 60 blocks above the owner and the guardian 2 blocks
            // above. summonMinion first despawns the owner's earlier minions.
            case "andromeda" -> summonMinion(serverLevel, player, hand, stack, "andromeda", 60.0D);
            case "luminous_guardian" -> summonMinion(serverLevel, player, hand, stack, "luminousguardian", 2.0D);
            // The spear uses its own id as the projectile type id and, unlike the
            // THROWN_PROJECTILES items, is not consumed.
            case "cthulhu_spear" -> throwProjectile(level, player, "cthulhu_spear");
            case "colixium_catenation_pouch" -> catenate(serverLevel, player, stack);
            case "orb_of_plagues" -> {
                // Every other player, in every level, loses its beneficial effects and takes the plague.
                for (ServerPlayer other : serverLevel.getServer().getPlayerList().getPlayers()) {
                    // The user is skipped, so only other players are hit.
                    if (other == player) continue;
                    // The effect list is copied first, because removing effects while streaming
                    // the live collection would change it mid-iteration.
                    List.copyOf(other.getActiveEffects()).stream().filter(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL)
                            .forEach(effect -> other.removeEffect(effect.getEffect()));
                    // 300 ticks is 15 seconds of plague at amplifier 0.
                    other.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("plague"), 300, 0));
                }
            }
            case "mystery_box" -> {
                List<ItemStack> zirconia = LegacyRecoveredCraftingRecipes.jeiRecipes().stream()
                        .filter(recipe -> "mystery_box".equals(recipe.machineId())).findFirst().orElseThrow().outputs();
                // A uniformly random output of the first recipe whose machineId is mystery_box is
                // chosen. It is copied so the recipe's own stack is never handed out or changed.
                ItemStack prize = zirconia.get(player.getRandom().nextInt(zirconia.size())).copy();
                // If the inventory has no room, the prize is dropped at the player instead.
                if (!player.addItem(prize)) player.drop(prize, false);
                stack.shrink(1);
            }
            // The written boolean carries whether the beacon is in the main hand, so the
            // client-side menu is built for the same hand as the server one.
            case "portable_beacon" -> LegacyNetworkHooks.openScreen(player, new SimpleMenuProvider(
                    (windowId, inventory, opener) -> new LegacyPortableBeaconMenu(windowId, inventory, hand),
                    Component.literal("Portable Beacon")), buffer -> buffer.writeBoolean(hand == InteractionHand.MAIN_HAND));
            // Sneak-use opens the charger that feeds power drives into the collector's Charge.
            case "head_collector" -> {
                // A plain use without sneaking does nothing.
                if (player.isShiftKeyDown()) {
                    LegacyNetworkHooks.openScreen(player, new SimpleMenuProvider(
                            (windowId, inventory, opener) -> new LegacyItemChargerMenu(windowId, inventory, hand),
                            Component.literal("Item Charger")), buffer -> buffer.writeBoolean(hand == InteractionHand.MAIN_HAND));
                }
            }
            default -> {
            }
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // On the client the hit returns true and has no effect.
        if (attacker.level().isClientSide) {
            return true;
        }
        // get rather than getOrCreate, so the tag is null for a stack that was never written. Both
        // branches check for that.
        CompoundTag tag = LegacyItemStackData.get(stack);
        // Only the flux lantern teleports on hit, even though fluxocron stacks carry the same
        // marks. The target must be in the dimension whose id was saved with the mark, otherwise
        // nothing happens.
        if ("fluxlantern".equals(id) && tag != null && tag.contains("flux_pos_x")
                && tag.getInt("flux_dimension_id") == LegacyRingOfIllusionsItem.legacyDimensionId(target.level())) {
            target.teleportTo(tag.getDouble("flux_pos_x"), tag.getDouble("flux_pos_y"), tag.getDouble("flux_pos_z"));
        } else if ("head_collector".equals(id) && tag != null && tag.getInt("Charge") > 0 && target instanceof Player victim) {
            tag.putInt("Charge", tag.getInt("Charge") - 1);
            ItemStack head = new ItemStack(Items.PLAYER_HEAD);
            CompoundTag headTag = LegacyItemStackData.getOrCreate(head);
            headTag.putString("Owner", victim.getName().getString());
            headTag.putInt("Immunity", 10);
            headTag.putLong("LastBlock", 0L);
            headTag.putString("SkullOwner", victim.getName().getString());
            attacker.level().addFreshEntity(new ItemEntity(attacker.level(), victim.getX(), victim.getY(), victim.getZ(), head));
        }
        return true;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Only molten_exothermite ticks here, and only on the server.
        if (!"molten_exothermite".equals(id) || level.isClientSide) {
            return;
        }
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        long progress = tag.getLong("progress");
        // Progress rises by one per tick until it reaches 1000. The swap happens on the first tick
        // after that.
        if (progress < MOLTEN_DURATION) {
            tag.putLong("progress", progress + 1L);
        } else if (entity instanceof Player player) {
            // The slot index is relative to the compartment that holds the stack.
            for (List<ItemStack> compartment : List.of(player.getInventory().items, player.getInventory().armor, player.getInventory().offhand)) {
                // The identity check (==) makes sure the stack in that slot is this very stack.
                // The size check keeps a main-inventory slot index from overrunning the 4 armor or
                // 1 offhand entries. For example, slot 3 exists in both items and armor, and
                // identity decides which one matches.
                if (slot < compartment.size() && compartment.get(slot) == stack) {
                    // The count carries over to the exothermite, but the tag does not, so the
                    // progress is left behind. A holder that is not a player keeps the molten
                    // stack at 1000 forever.
                    compartment.set(slot, new ItemStack(LegacyContent.item("exothermite"), stack.getCount()));
                    break;
                }
            }
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Molten exothermite shows its progress bar at all times, even at 0.
        return "molten_exothermite".equals(id) || recoveredCooldownActive(stack, System.currentTimeMillis());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        if ("molten_exothermite".equals(id)) {
            CompoundTag tag = LegacyItemStackData.get(stack);
            // Progress is clamped to 0..1000 and scaled to the 13-pixel bar. For example, 500
            // gives Math.round(6.5F), which is 7.
            long progress = tag == null ? 0L : Math.max(0L, Math.min(MOLTEN_DURATION, tag.getLong("progress")));
            return Math.round(13.0F * progress / MOLTEN_DURATION);
        }
        // Zero-cooldown items show no bar and must not gain a lastUse key from being drawn.
        return recoveredCooldownMillis(stack) <= 0L ? 0
                : LegacyZapperSupport.cooldownBarWidth(stack, System.currentTimeMillis(), recoveredCooldownMillis(stack));
    }

    @Override
    public void heldTick(Player player, InteractionHand hand, ItemStack stack) {
        // Called for the item in either hand. The hand argument is not used by any case here.
        switch (id) {
            case "clay_terraformer" -> tickTerraformer(player, stack);
            case "portable_beacon" -> {
                // Stored potion effects are refreshed on the holder every four seconds.
                if (!player.level().isClientSide && player.tickCount % 80 == 0) {
                    for (MobEffectInstance effect : LegacyPortableBeaconMenu.storedEffects(stack)) {
                        // Each effect is re-applied for 200 ticks (10 seconds), longer than the
                        // 80-tick refresh gap, so the effects never lapse while the beacon is
                        // held.
                        player.addEffect(new MobEffectInstance(effect.getEffect(), 200, effect.getAmplifier()));
                    }
                }
            }
            // The controller's own client forwards its movement to the server while bound.
            case "puppet_master" -> {
                CompoundTag tag = LegacyItemStackData.get(stack);
                // Runs only on the controller's client and only while a target is bound. Jump is
                // inferred from upward motion while airborne.
                if (player.level().isClientSide && tag != null && tag.hasUUID(PUPPET_TARGET_TAG)) {
                    LegacyNetwork.sendPuppetInput(player.zza, player.xxa, player.getDeltaMovement().y > 0.0D && !player.onGround(),
                            player.isShiftKeyDown());
                }
            }
            default -> {
            }
        }
    }

    @Override
    public void stopHolding(Player player, InteractionHand hand, ItemStack stack) {
        // Letting go of the terraformer removes its preview block, on the server only.
        if ("clay_terraformer".equals(id) && !player.level().isClientSide) {
            clearPreview(player);
        }
    }

    /** Mode 1 marks the last free block before the first solid one along the look, in whole-block steps. */
    private static void tickTerraformer(Player player, ItemStack stack) {
        Level level = player.level();
        CompoundTag tag = LegacyItemStackData.get(stack);
        // Preview blocks are placed and removed only on the server.
        if (level.isClientSide) {
            return;
        }
        // A missing tag or any mode other than 1 removes a leftover preview.
        if (tag == null || tag.getInt("mode") != 1) {
            clearPreview(player);
            return;
        }
        // If the preview block is not registered, no preview is drawn and any old entry is left as
        // it is.
        Block preview = LegacyContent.block("selection_preview");
        if (preview == null) {
            return;
        }
        Vec3 start = player.getEyePosition();
        Vec3 direction = player.getLookAngle();
        BlockPos found = null;
        // The look vector has unit length, so each step moves one block. For example, if the first
        // solid block is at step 4, the preview goes at the step 3 point. A hit at step 1 puts the
        // preview at the eye's own block. An existing preview block does not stop the ray. With
        // nothing solid within 10 steps, found stays null and the old preview is cleared.
        for (int step = 1; step <= 10; step++) {
            BlockPos position = BlockPos.containing(start.add(direction.scale(step)));
            if (!level.isEmptyBlock(position) && !level.getBlockState(position).is(preview)) {
                found = BlockPos.containing(start.add(direction.scale(step - 1)));
                break;
            }
        }
        BlockPos previous = PREVIEWS.get(player.getUUID());
        // The preview is cleared only when the target moved. An unchanged preview is not empty, so
        // the check below skips re-placing it.
        if (previous != null && !previous.equals(found)) {
            clearPreview(player);
        }
        if (found != null && level.isEmptyBlock(found)) {
            level.setBlockAndUpdate(found, preview.defaultBlockState());
            PREVIEWS.put(player.getUUID(), found);
        }
    }

    private static void clearPreview(Player player) {
        // The entry is removed first, so the map is cleared even when the block is gone. The block
        // is turned to air only if it is still the preview, so a block placed there since is kept.
        BlockPos previous = PREVIEWS.remove(player.getUUID());
        Block preview = LegacyContent.block("selection_preview");
        if (previous != null && preview != null && player.level().getBlockState(previous).is(preview)) {
            player.level().setBlockAndUpdate(previous, Blocks.AIR.defaultBlockState());
        }
    }

    /** Replaces the owner's tracked minions with one minion of the given kind, height blocks above the owner. */
    private static void summonMinion(ServerLevel level, Player player, InteractionHand hand, ItemStack stack, String mobId, double height) {
        // The previous minions are despawned even when the type is missing or creates something
        // that is not a tracked minion, in which case nothing new spawns.
        EntityType<LegacyMob> type = LegacyWorldContent.mobType(mobId);
        LegacyTrackedMinionEntity.despawnPrevious(player);
        if (type != null && type.create(level) instanceof LegacyTrackedMinionEntity minion) {
            minion.setMinionOwner(player);
            minion.setTrackedHand(hand);
            minion.setLastSeenSlot(player.getInventory().selected);
            minion.setTrackedItemStack(stack);
            minion.setPos(player.getX(), player.getY() + height, player.getZ());
            level.addFreshEntity(minion);
        }
    }

    /** Takes five of each colixium ingredient lying in concentrated acid within 5 blocks and drops one colixium for the pouch. */
    private static void catenate(ServerLevel level, Player player, ItemStack pouch) {
        List<ItemEntity> found = new ArrayList<>();
        // For each ingredient, the first item entity within 5 blocks that holds at least 5 items
        // and sits in concentrated acid is taken.
        for (String id : List.of("darksteel_shards", "elastic_tissue", "supermutated_crystals")) {
            level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(5.0D), entity -> entity.getItem().is(LegacyContent.item(id))
                    && entity.getItem().getCount() >= 5 && level.getBlockState(entity.blockPosition()).is(LostFluids.CONCENTRATED_ACID_BLOCK.get()))
                    .stream().findFirst().ifPresent(found::add);
        }
        // All three ingredients must be found. Otherwise nothing is consumed and the pouch stays.
        if (found.size() == 3) {
            found.forEach(entity -> entity.getItem().shrink(5));
            pouch.shrink(1);
            level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY(), player.getZ(), new ItemStack(LegacyContent.item("colixium"))));
        }
    }

    private static void throwProjectile(Level level, Player player, String projectileId) {
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(projectileId);
        // On the client, or for an unregistered type id, nothing is thrown.
        LegacyProjectile projectile = level.isClientSide || type == null ? null : type.create(level);
        if (projectile == null) {
            return;
        }
        projectile.setThrower(player);
        if ("unstableballoon".equals(projectileId)) {
            // The balloon rises from just above the thrower's head.
            projectile.setPos(player.getX(), player.getY() + player.getBbHeight() + 0.5D, player.getZ());
            projectile.setDeltaMovement(new Vec3(0.0D, 1.0D, 0.0D));
        } else {
            projectile.setPos(player.getX(), player.getEyeY() - 0.1D, player.getZ());
            // The power pulse drifts out slowly.
            projectile.setDeltaMovement(player.getLookAngle().scale("powerpulse".equals(projectileId) ? 0.5D : 1.5D));
        }
        level.addFreshEntity(projectile);
    }

    /**
     * Toggles the bound machine, but only when the saved marker lies inside the world and its
     * chunk is already loaded; a remote never loads a chunk.
     */
    private static void useRemote(ServerLevel level, Player player, ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        // A remote that was never bound to a block does nothing.
        if (tag == null || !tag.contains("BlockStoredX")) {
            return;
        }
        BlockPos position = new BlockPos(tag.getInt("BlockStoredX"), tag.getInt("BlockStoredY"), tag.getInt("BlockStoredZ"));
        // Only X and Z are bounded. For example, a marker at x = 30,000,000 is rejected, as is any
        // marker in an unloaded chunk.
        if (Math.abs(position.getX()) >= WORLD_LIMIT || Math.abs(position.getZ()) >= WORLD_LIMIT || !level.hasChunkAt(position)) {
            return;
        }
        // The machine decides through canControlRemote whether this player may use it. The toggle
        // flips its current remote state.
        if (level.getBlockEntity(position) instanceof LegacyMachineBlockEntity machine && machine.canControlRemote(player)) {
            machine.setRemoteActive(level, player, !machine.isRemoteActive());
        }
    }

    /**
     * State 0 picks a hidden point up to 64 blocks away; state 1 reports its distance and ends the
     * search within 3 blocks. Any non-finite saved axis drops the whole point.
     */
    private static void useGeocorrelator(Player player, ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        // Missing keys read 0.0, which is finite, so only stored NaN or infinite values end the
        // search here.
        double x = tag.getDouble("FindX");
        double y = tag.getDouble("FindY");
        double z = tag.getDouble("FindZ");
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            endSearch(tag);
            return;
        }
        if (tag.getInt("GameState") == 0 || !tag.contains("FindX")) {
            // nextInt(129) - 64 gives an offset from -64 to 64 on X and Z. The point keeps the
            // player's current Y.
            tag.putDouble("FindX", player.getX() + player.getRandom().nextInt(129) - 64);
            tag.putDouble("FindY", player.getY());
            tag.putDouble("FindZ", player.getZ() + player.getRandom().nextInt(129) - 64);
            tag.putInt("GameState", 1);
            player.displayClientMessage(Component.literal("A signal has been hidden nearby."), true);
            return;
        }
        // This is the straight-line distance, so height counts too. It is cut down for display,
        // for example 10.9 is reported as 10 blocks.
        double distance = Math.sqrt(player.distanceToSqr(x, y, z));
        // Within 3 blocks the point is cleared and the state reset, so the next use hides a new
        // one.
        if (distance <= 3.0D) {
            endSearch(tag);
            player.displayClientMessage(Component.literal("You found the signal."), true);
        } else {
            player.displayClientMessage(Component.literal("The signal is " + (int) distance + " blocks away."), true);
        }
    }

    /**
     * Resetting GameState to 0 together with removing the keys makes the next use pick a fresh
     * point.
     */
    private static void endSearch(CompoundTag tag) {
        tag.remove("FindX");
        tag.remove("FindY");
        tag.remove("FindZ");
        tag.putInt("GameState", 0);
    }

    /** Marks the user's position and dimension; a flux lantern hit later sends its target there. */
    private static void markFlux(Player player, ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        // This dimension id is compared against the target's in hurtEnemy, so the mark only works
        // within one dimension.
        tag.putInt("flux_dimension_id", LegacyRingOfIllusionsItem.legacyDimensionId(player.level()));
        tag.putDouble("flux_pos_x", player.getX());
        tag.putDouble("flux_pos_y", player.getY());
        tag.putDouble("flux_pos_z", player.getZ());
        // The mark always carries mode_style, at its current value.
        tag.putInt("mode_style", tag.getInt("mode_style"));
    }

    /** Blade mode 0 kills the entity under the crosshair outright; mode 1 also takes everything within 5 blocks of it. */
    private static void useNadir(Player player, ItemStack stack) {
        // The trace reaches 64 blocks. With no living entity in range, nothing happens.
        LivingEntity target = LegacyHoloPointItem.traceLivingEntity(player.level(), player, 64, false);
        if (target == null) {
            return;
        }
        if (LegacyItemStackData.getOrCreate(stack).getInt("blade_mode") == 1) {
            for (LivingEntity nearby : player.level().getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(5.0D),
                    nearby -> nearby != target && !nearby.getUUID().equals(player.getUUID()))) {
                // 100 times max health is dealt as true damage.
                LegacyEffectEvents.dealTrueDamageResult(player, nearby, nearby.getMaxHealth() * 100.0F, Set.of());
            }
        }
        LegacyEffectEvents.dealTrueDamageResult(player, target, target.getMaxHealth() * 100.0F, Set.of());
    }

    /** Use on a traced player binds them as the puppet; use while bound releases them. */
    private static void usePuppetMaster(ServerLevel level, Player player, ItemStack stack) {
        // Only a server player can act as a controller.
        if (!(player instanceof ServerPlayer controller)) {
            return;
        }
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        // While a target is bound, any use releases it, wherever that player is.
        if (tag.hasUUID(PUPPET_TARGET_TAG)) {
            releasePuppet(controller, stack);
            return;
        }
        Player traced = LegacyZapperSupport.traceEntity(level, player, 30, Player.class);
        // A player who already has a controller cannot be taken, so each puppet has at most one
        // controller.
        if (traced instanceof ServerPlayer target && !target.getPersistentData().hasUUID(PUPPET_CONTROLLER_TAG)) {
            target.getPersistentData().putUUID(PUPPET_CONTROLLER_TAG, controller.getUUID());
            tag.putUUID(PUPPET_TARGET_TAG, target.getUUID());
            LegacyItemStackData.sync(stack);
            // The stack is synced before the network pair is bound, so the bound target is already
            // stored on the stack.
            LegacyNetwork.bindPuppetPair(controller, target);
        }
    }

    private static void releasePuppet(Player controller, ItemStack stack) {
        CompoundTag tag = LegacyItemStackData.get(stack);
        if (tag == null || !tag.hasUUID(PUPPET_TARGET_TAG)) {
            return;
        }
        UUID targetId = tag.getUUID(PUPPET_TARGET_TAG);
        // The stack side is cleared even when the target is offline.
        tag.remove(PUPPET_TARGET_TAG);
        LegacyItemStackData.sync(stack);
        // The target is null when that player is not online.
        ServerPlayer target = controller.getServer() == null ? null : controller.getServer().getPlayerList().getPlayer(targetId);
        // The target's marker is removed only if it names this controller, so another controller's
        // claim is left alone.
        if (target != null && target.getPersistentData().hasUUID(PUPPET_CONTROLLER_TAG)
                && controller.getUUID().equals(target.getPersistentData().getUUID(PUPPET_CONTROLLER_TAG))) {
            target.getPersistentData().remove(PUPPET_CONTROLLER_TAG);
        }
        if (controller instanceof ServerPlayer serverController) {
            // Called even when the target was not found, in which case null is passed.
            LegacyNetwork.clearPuppetPair(serverController, target);
        }
    }

    /** Clears both sides of any puppet link the leaving player takes part in. */
    public static void clearPuppetStateOnLogout(Player player) {
        // The leaving player is a puppet. Any stack in either of the controller's hands that names
        // this player is released. Stacks elsewhere in the controller's inventory are not checked.
        if (player.getPersistentData().hasUUID(PUPPET_CONTROLLER_TAG)) {
            UUID controllerId = player.getPersistentData().getUUID(PUPPET_CONTROLLER_TAG);
            player.getPersistentData().remove(PUPPET_CONTROLLER_TAG);
            ServerPlayer controller = player.getServer() == null ? null : player.getServer().getPlayerList().getPlayer(controllerId);
            if (controller != null) {
                for (InteractionHand hand : InteractionHand.values()) {
                    CompoundTag tag = LegacyItemStackData.get(controller.getItemInHand(hand));
                    if (tag != null && tag.hasUUID(PUPPET_TARGET_TAG) && player.getUUID().equals(tag.getUUID(PUPPET_TARGET_TAG))) {
                        releasePuppet(controller, controller.getItemInHand(hand));
                    }
                }
            }
        }
        // The leaving player is a controller. Any held puppet_master stack is released.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof LegacyRecoveredAbilityItem item && "puppet_master".equals(item.id)) {
                releasePuppet(player, stack);
            }
        }
    }

    public static void clearPlayerTransientState(Player player) {
        clearPreview(player);
    }

    public static boolean isSourceThrowableProjectile(LegacyProjectile projectile) {
        // True for every projectile id except the three in NON_THROWABLE_PROJECTILES.
        return !NON_THROWABLE_PROJECTILES.contains(projectile.getRecoveredId());
    }

    /** Each effect a transfusion pulls while a power puncher is held grants ten seconds of supersonic. */
    public static void transfusePowerPuncher(Level level, Player player, LivingEntity other, int moved) {
        Holder<MobEffect> supersonic = LegacyWorldContent.effectHolder("supersonic");
        // Nothing happens on the client, when no effects were moved, or when the supersonic effect
        // is not registered.
        if (level.isClientSide || moved <= 0 || supersonic == null) {
            return;
        }
        // 200 ticks per moved effect. For example, 3 moved effects give 600 ticks, which is 30
        // seconds.
        player.addEffect(new MobEffectInstance(supersonic, 200 * moved, 0));
    }
}
