/*
 * Handles per-player tick and jump effects for the mod's custom dimensions. Each player tick goes
 * to apply, which picks one branch by dimension: overworld lava and water teleport triggers, a
 * stacking dimensional tear effect in the cartographer realms, or food refills in the outpost.
 * Jumps on a launch pad or fabric reformulator are detected on the client, which calls
 * LegacyNetwork.sendLegacyJump. On the server, handleLegacyJump does the work, limited by a
 * game-time stamp kept in the player's persistent data. Every teleport goes through
 * transferPlayer, which resolves the target level and hands off to LegacyDimensionTeleporter.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import xol.lostinfinity.dimension.LegacyDimensionTeleporter;
import xol.lostinfinity.network.LegacyNetwork;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyDimensionEffectEvents {

    /**
     * Dimension keys in the "lostinfinity" namespace, compared with equals against the player's
     * current level key.
     */
    private static final ResourceKey<Level> NONEXISTENCE = dimension("nonexistence");
    private static final ResourceKey<Level> SHADOW_SEA = dimension("shadowsea");
    private static final ResourceKey<Level> CARTOGRAPHER_MID = dimension("cartographerrealmmid");
    private static final ResourceKey<Level> CARTOGRAPHER_BOT = dimension("cartographerrealmbot");
    private static final ResourceKey<Level> GRANDMASTER_OUTPOST = dimension("grandmasteroutpost");
    private static final ResourceKey<Level> INFINITE_MURK = dimension("infinitemurk");

    /**
     * Item ids looked up through LegacyContent.item; if an id is not registered, isMainHand
     * returns false, so the trigger that needs that item never fires.
     */
    private static final String FORGEFIRE_PICKAXE = "forgefirepickaxe";
    private static final String SEABOUND_COMPASS = "seabound_compass";
    private static final String SYNCHRONIZER = "synchronizer";
    private static final String ADVANCED_SYNCHRONIZER = "advanced_synchronizer";

    private LegacyDimensionEffectEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();
        apply(player);
    }

    @SubscribeEvent
    public static void onPlayerJump(LivingEvent.LivingJumpEvent event) {
        // Jumps by entities other than players are ignored.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // The client repeats the server's block test so it only signals a jump that can trigger
        // something, then returns without moving the player itself.
        if (player.level().isClientSide) {
            BlockPos feet = player.blockPosition();
            BlockState below = player.level().getBlockState(feet.below());
            BlockState twoBelow = player.level().getBlockState(feet.below(2));
            Block launchPad = LegacyContent.block("launch_pad");
            Block fabricReformulator = LegacyContent.block("fabric_reformulator");
            if ((launchPad != null && below.is(launchPad))
                    || (fabricReformulator != null && (below.is(fabricReformulator) || twoBelow.is(fabricReformulator)))) {
                LegacyNetwork.sendLegacyJump();
            }
            return;
        }
        // On the server the jump event handles the jump directly.
        handleLegacyJump(player);
    }

    /**
     * Returns true after a launch pad boost in the overworld. Otherwise it returns the transfer
     * result, and false when no pad or reformulator is underfoot, on the cooldown, or on the
     * client.
     */
    public static boolean handleLegacyJump(Player player) {
        if (player.level().isClientSide) {
            return false;
        }
        // getLong yields 0 when the key is absent, so a player's first jump passes the cooldown
        // check.
        long lastJump = player.getPersistentData().getLong("lostinfinity:last_jump");
        // Blocks repeats within 20 ticks; e.g. last jump at 1000, a jump at 1015 is refused and
        // one at 1020 is allowed.
        if (player.level().getGameTime() - lastJump < 20L) {
            return false;
        }
        BlockPos feet = player.blockPosition();
        BlockState below = player.level().getBlockState(feet.below());
        BlockState twoBelow = player.level().getBlockState(feet.below(2));
        Block launchPad = LegacyContent.block("launch_pad");
        Block fabricReformulator = LegacyContent.block("fabric_reformulator");
        // The pad is checked first, so a pad stacked on a reformulator acts only as a pad.
        if (launchPad != null && below.is(launchPad)) {
            // The stamp is written before the action, so a failed transfer still uses up the
            // cooldown.
            player.getPersistentData().putLong("lostinfinity:last_jump", player.level().getGameTime());
            if (player.level().dimension().equals(Level.OVERWORLD)) {
                // Replaces the jump's upward velocity with 0.01, keeping horizontal motion, and
                // flags the change so the new motion is sent out.
                player.setDeltaMovement(player.getDeltaMovement().x, 0.01D, player.getDeltaMovement().z);
                player.hasImpulse = true;
                if (player.level() instanceof ServerLevel server) {
                    // Spawns a skybooster at the player's position and rotation, owned by the
                    // player; if the type is not registered, nothing spawns but the method still
                    // returns true.
                    EntityType<LegacyMob> type = LegacyWorldContent.mobType("skybooster");
                    LegacyMob booster = type == null ? null : type.create(server);
                    if (booster != null) {
                        booster.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
                        booster.setRecoveredOwner(player);
                        server.addFreshEntity(booster);
                    }
                }
            } else if (player instanceof ServerPlayer serverPlayer) {
                // Outside the overworld, a pad sends the player to the overworld at the same
                // coordinates with strict set to false.
                return transferPlayer(serverPlayer, Level.OVERWORLD, player.getX(), player.getY(), player.getZ(), false);
            }
            return true;
        }
        if (fabricReformulator != null && (below.is(fabricReformulator) || twoBelow.is(fabricReformulator))) {
            player.getPersistentData().putLong("lostinfinity:last_jump", player.level().getGameTime());
            if (player instanceof ServerPlayer serverPlayer) {
                // Toggles between the overworld and infinite murk; from any other dimension the
                // destination is the overworld.
                ResourceKey<Level> destination = player.level().dimension().equals(Level.OVERWORLD) ? INFINITE_MURK : Level.OVERWORLD;
                return transferPlayer(serverPlayer, destination, player.getX(), player.getY(), player.getZ());
            }
        }
        return false;
    }

    /**
     * Only the first matching dimension branch runs each tick, and each branch returns.
     */
    public static void apply(Player player) {
        Level level = player.level();
        if (level.dimension().equals(Level.OVERWORLD)) {
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                applyOverworldTriggers(serverPlayer);
            }
            return;
        }

        if (level.dimension().equals(CARTOGRAPHER_MID)) {
            // Every 80 ticks (4 s) in the middle realm, the tear stacks unless the player is in
            // creative mode or holds either synchronizer.
            if (!level.isClientSide && player.tickCount % 80 == 0 && !player.isCreative() && !isMainHand(player, SYNCHRONIZER) && !isMainHand(player, ADVANCED_SYNCHRONIZER)) {
                applyDimensionalTear(player);
            }
            return;
        }

        if (level.dimension().equals(CARTOGRAPHER_BOT)) {
            // The bottom realm ticks twice as often, every 40 ticks, and only the advanced
            // synchronizer protects.
            if (!level.isClientSide && player.tickCount % 40 == 0 && !player.isCreative() && !isMainHand(player, ADVANCED_SYNCHRONIZER)) {
                applyDimensionalTear(player);
            }
            return;
        }

        if (level.dimension().equals(GRANDMASTER_OUTPOST)) {
            if (!level.isClientSide && player.tickCount % 20 == 0) {
                // Once a second, eat(20, 20.0F) tops up hunger and saturation.
                player.getFoodData().eat(20, 20.0F);
            }
            return;
        }

        if (level.dimension().location().getPath().equals("infinitemurk")) {
            return;
        }
    }

    /**
     * Returns true only when a teleport was attempted and the transfer succeeded.
     */
    public static boolean applyOverworldTriggers(ServerPlayer player) {
        Level level = player.level();
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return false;
        }

        // The block positions at feet, one above and two above are checked, so a player whose body
        // is only partly submerged still counts.
        BlockPos triggerPos = player.blockPosition().above(2);
        boolean inOrUnderLava = player.isInLava()
                || level.getBlockState(triggerPos).is(Blocks.LAVA)
                || level.getBlockState(player.blockPosition().above()).is(Blocks.LAVA)
                || level.getBlockState(player.blockPosition()).is(Blocks.LAVA);
        // Lava is tested before water, so the pickaxe trigger wins if both apply; the arrival
        // point is fixed at 24, 110, 17.
        if (inOrUnderLava && isMainHand(player, FORGEFIRE_PICKAXE)) {
            return transferPlayer(player, NONEXISTENCE, 24.0D, 110.0D, 17.0D);
        }

        // Unlike the lava test, the water test does not look at the feet block.
        boolean inWater = player.isInWater()
                || level.getBlockState(triggerPos).is(Blocks.WATER)
                || level.getBlockState(player.blockPosition().above()).is(Blocks.WATER);
        // Requires water, the compass in the main hand, downward motion of at least 0.05 per tick
        // (or swimming or descending), and an ocean biome at the feet.
        if (inWater
                && isMainHand(player, SEABOUND_COMPASS)
                && (player.getDeltaMovement().y <= -0.05D || player.isSwimming() || player.isDescending())
                && level.getBiome(player.blockPosition()).is(BiomeTags.IS_OCEAN)) {
            // Lands at height 160 with random x and z.
            return transferPlayer(player, SHADOW_SEA,
                    legacyRandomCoordinate(level), 160.0D, legacyRandomCoordinate(level));
        }
        return false;
    }

    /**
     * Each call raises the amplifier by one and resets the duration to 100 ticks. Since 100
     * exceeds the 80- and 40-tick intervals, the effect keeps stacking (0, 1, 2, …) while the
     * player stays; once the calls stop, it runs out within 100 ticks. Returns false if the effect
     * is not registered.
     */
    public static boolean applyDimensionalTear(Player player) {
        Holder<MobEffect> effect = LegacyWorldContent.effectHolder("dimensional_tear");
        if (effect == null) {
            return false;
        }
        MobEffectInstance current = player.getEffect(effect);
        int amplifier = current == null ? 0 : current.getAmplifier() + 1;
        if (current != null) {
            // Removing the old instance first makes the new one replace it outright rather than
            // being merged with it.
            player.removeEffect(effect);
        }
        player.addEffect(new MobEffectInstance(effect, 100, amplifier));
        return true;
    }

    private static void spawnMurkParticles(Player player) {
        SimpleParticleType particle = LegacyWorldContent.particle("murk");
        if (particle == null) {
            return;
        }
        Level level = player.level();
        for (int i = 0; i < 5; i++) {
            // Spreads x and z uniformly over a 150-block square centred on the player, e.g. x in
            // [player.x - 75, player.x + 75).
            double x = player.getX() - 75.0D + level.random.nextDouble() * 150.0D;
            double z = player.getZ() - 75.0D + level.random.nextDouble() * 150.0D;
            int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, Mth.floor(x), Mth.floor(z));
            // Places y from 2 below to 6 above the world-surface height at that column.
            double y = surface - 2.0D + level.random.nextDouble() * 8.0D;
            level.addParticle(particle, x, y, z, 0.0D, 0.0D, 0.0D);
        }
    }

    private static void spawnShadowSeaParticles(Player player) {
        SimpleParticleType bubble = LegacyWorldContent.particle("large_bubble");
        SimpleParticleType purpleBubble = LegacyWorldContent.particle("large_bubble_purple");
        if (bubble == null || purpleBubble == null) {
            return;
        }
        Level level = player.level();
        for (int i = 0; i < 5; i++) {
            double x = player.getX() - 75.0D + level.random.nextDouble() * 150.0D;
            // Places y within 6 blocks above or below the player; each particle is picked at
            // random from the two bubble types, and both must be registered.
            double y = player.getY() - 6.0D + level.random.nextDouble() * 12.0D;
            double z = player.getZ() - 75.0D + level.random.nextDouble() * 150.0D;
            level.addParticle(level.random.nextBoolean() ? bubble : purpleBubble, x, y, z, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * An unregistered item id gives false rather than matching nothing.
     */
    private static boolean isMainHand(Player player, String itemId) {
        Item item = LegacyContent.item(itemId);
        return item != null && player.getMainHandItem().is(item);
    }

    public static boolean transferPlayer(ServerPlayer player, ResourceKey<Level> destination, double x, double y, double z) {
        // Overload that defaults strict to true.
        return transferPlayer(player, destination, x, y, z, true);
    }

    public static boolean transferPlayer(ServerPlayer player, ResourceKey<Level> destination, double x, double y, double z, boolean strict) {
        // Returns false without moving the player when there is no server or the destination level
        // is not loaded.
        if (player.getServer() == null) {
            return false;
        }
        ServerLevel target = player.getServer().getLevel(destination);
        if (target == null) {
            return false;
        }
        return LegacyDimensionTeleporter.transfer(player, target, x, y, z, strict);
    }

    private static double legacyRandomCoordinate(Level level) {
        // Uniform in [-5000, 5000), e.g. nextDouble 0.75 gives 2500.
        return (-0.5D + level.random.nextDouble()) * 10000.0D;
    }

    private static ResourceKey<Level> dimension(String id) {
        // Builds a dimension registry key in the "lostinfinity" namespace from the given path.
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("lostinfinity", id));
    }
}
