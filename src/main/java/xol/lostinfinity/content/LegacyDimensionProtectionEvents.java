/*
 * Handles gameplay rules for the mod's own dimensions and its arena map items, using static event
 * handlers on the NeoForge bus. Right-clicking an arena map checks the current biome against the
 * map's tag, finds the matching encounter item in the inventory, swaps one of them for a token and
 * moves an authorized player into the celestial void. A per-tick handler enforces dimension rules:
 * in the celestial void it sends unauthorized players back and keeps hidden saturation, and in the
 * nonexistence dimension it punishes night vision and unprotected breathing. Changing dimension
 * clears that saturation, handles a held redirection scroll and calls entry generation.
 */
package xol.lostinfinity.content;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import xol.lostinfinity.dimension.LegacyDimensionGeneration;
import xol.lostinfinity.dimension.LegacyDimensionTeleporter;
import xol.lostinfinity.item.LegacyArmorItem;

/**
 * All handlers are static methods marked with SubscribeEvent, so the subscriber annotation
 * registers them without any instance being created.
 */
@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyDimensionProtectionEvents {
    /**
     * Dimension keys compared with equals against the player's current level dimension and the
     * dimension being left.
     */
    public static final ResourceKey<Level> CELESTIAL_VOID = dimension("celestialvoid");
    public static final ResourceKey<Level> NONEXISTENCE = dimension("nonexistence");
    public static final ResourceKey<Level> GRANDMASTER_OUTPOST = dimension("grandmasteroutpost");
    /**
     * Keyed by item path within the lostinfinity namespace. Map.of builds an immutable map and
     * fails at class initialization if a key repeats. Each value holds the tooltip clue, the
     * opponent name, the required biome tag, the encounter item id and the token item id.
     */
    private static final Map<String, ArenaMapDefinition> ARENA_MAPS = Map.of(
            "map_corruption", new ArenaMapDefinition("to a land devoid of passive life and colorful foliage. In the center, Elara's Necklace is seen.", "Urogo, the Destructor", BiomeTags.IS_BADLANDS, "jeweledskulltrophy", "token_urogo"),
            "map_ingenuity", new ArenaMapDefinition("to a world in the depths of nowhere. In the center, a Makeshift Trinket is seen.", "Velo, the Realmwarper", Tags.Biomes.IS_VOID, "makeshifttrinket", "token_velo"),
            "map_misdirection", new ArenaMapDefinition("to a land where mystery, mushrooms and milk collide. In the center, an Ethereal Mirror is seen.", "Rikarus, the Lifecycler", Tags.Biomes.IS_MUSHROOM, "etherealmirror", "token_rikarus"),
            "map_vengeance", new ArenaMapDefinition("to a desolate land, completely empty yet filled with dread. In the center, a Twinned Jewel is seen.", "Nuxuro, the Spellmaster", BiomeTags.IS_END, "twinned_jewel", "token_nuxuro"),
            "map_dread", new ArenaMapDefinition("to a world where the dead live amongst their treasure. In the center, an Engulfed Eye is seen.", "Darrio, the Deathbringer", Tags.Biomes.IS_HOT, "engulfed_eye", "token_dario"),
            "map_imposition", new ArenaMapDefinition("to a lush, seemingly peaceful place that hides its horrors in the gloom. In the center, a Mounted Crystal is seen.", "The Atlas Spire", Tags.Biomes.IS_SWAMP, "mounted_crystal", "token_atlasspire"),
            "map_retrospection", new ArenaMapDefinition("to a place that is both vibrant and desolate at the same time. In the center, a Mix of Dominance is seen.", "Arash, The Twisted", BiomeTags.IS_SAVANNA, "mix_of_dominance", "token_arash"),
            "map_anxiety", new ArenaMapDefinition("to a place as cold as death. In the center, a Frosted Star is seen.", "Alestria, the Empty", Tags.Biomes.IS_SNOWY, "frosted_star", "token_alestria")
    );

    /**
     * Only static members are used, so instantiation is blocked.
     */
    private LegacyDimensionProtectionEvents() {
    }

    /**
     * Stops here for any item that is not an arena map. For a map, the event is cancelled on both
     * logical sides so the item's own use behaviour never runs.
     */
    @SubscribeEvent
    public static void onArenaMapUse(PlayerInteractEvent.RightClickItem event) {
        ArenaMapDefinition definition = arenaMapDefinition(event.getItemStack());
        if (definition == null) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.PASS);
        // Only the server performs the biome check, inventory swap and teleport. The client just
        // keeps the cancellation.
        if (event.getEntity().level().isClientSide || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        useArenaMap(player, definition);
    }

    /**
     * Fires for every item tooltip. The helper adds nothing for items that are not arena maps.
     */
    @SubscribeEvent
    public static void onArenaMapTooltip(ItemTooltipEvent event) {
        appendArenaMapTooltip(event.getItemStack(), event.getToolTip());
    }

    /**
     * In the celestial void the atmosphere rules run even on the tick in which the return check
     * has just transferred the player, because both calls always execute. In nonexistence the
     * night vision penalty runs before the fumes check, so an unprotected player with night vision
     * drops to 0.5 health and is then set to 0.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().dimension().equals(CELESTIAL_VOID)) {
            applyCelestialVoidReturn(player);
            applyCelestialVoidAtmosphere(player);
        } else if (player.level().dimension().equals(NONEXISTENCE)) {
            applyNonexistenceNightVision(player);
            applyNonexistenceToxicFumes(player);
        }
    }

    /**
     * The dimension being left decides whether saturation is stripped. Entry generation is
     * requested only for server players.
     */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        clearDimensionExitEffects(event.getEntity(), event.getFrom());
        handleScrollOfRedirection(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            LegacyDimensionGeneration.ensurePlayerEntry(player);
        }
    }

    /**
     * Acts only on the server, and only when the player arrives holding the redirection scroll in
     * the main hand. The player is lifted to the surface at the same x and z, a screamer mob
     * appears above, and one scroll is consumed.
     */
    private static void handleScrollOfRedirection(Player player) {
        Item scroll = LegacyContent.item("scroll_of_redirection");
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide || scroll == null
                || !player.getMainHandItem().is(scroll) || !(serverPlayer.level() instanceof ServerLevel level)) {
            return;
        }
        SoundEvent rapidTeleport = LegacyContent.sound("rapid_teleport");
        if (rapidTeleport != null) {
            level.playSound(null, serverPlayer.blockPosition(), rapidTeleport, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        // The WORLD_SURFACE heightmap gives the first free y above the top non-air block. For a
        // value of 64 the player is placed at y 64.5.
        int height = level.getHeight(Heightmap.Types.WORLD_SURFACE, serverPlayer.getBlockX(), serverPlayer.getBlockZ());
        serverPlayer.teleportTo(level, serverPlayer.getX(), height + 0.5D, serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        net.minecraft.world.entity.EntityType<LegacyMob> type = LegacyWorldContent.mobType("screamer");
        if (type != null) {
            LegacyMob screamer = type.create(level);
            if (screamer != null) {
                // The mob is placed 15 blocks above the player's new position, using the player's
                // rotation.
                screamer.moveTo(serverPlayer.getX(), serverPlayer.getY() + 15.0D, serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
                screamer.setScreamerInOcean(true);
                screamer.setRecoveredLivesUsed(50);
                level.addFreshEntity(screamer);
            }
        }
        serverPlayer.getMainHandItem().shrink(1);
    }

    /**
     * Returns true only when leaving the celestial void or the outpost and a saturation effect was
     * actually removed. This undoes the saturation kept active inside the celestial void.
     */
    public static boolean clearDimensionExitEffects(Player player, ResourceKey<Level> from) {
        if (!CELESTIAL_VOID.equals(from) && !GRANDMASTER_OUTPOST.equals(from)) {
            return false;
        }
        return player.removeEffect(MobEffects.SATURATION);
    }

    /**
     * Rejects the map with a message when the biome at the player's block position lacks the map's
     * tag. If either item id is not registered, it returns silently.
     */
    public static void useArenaMap(ServerPlayer player, ArenaMapDefinition definition) {
        Holder<Biome> biome = player.level().getBiome(player.blockPosition());
        if (!biome.is(definition.biomeTag())) {
            player.sendSystemMessage(Component.literal("This biome does not match the clue.").withStyle(ChatFormatting.DARK_RED));
            return;
        }
        Item encounterItem = LegacyContent.item(definition.encounterItemId());
        Item tokenItem = LegacyContent.item(definition.tokenItemId());
        if (encounterItem == null || tokenItem == null) {
            return;
        }
        boolean foundSpawner = false;
        boolean wearingHeadguard = false;
        // Authorization does not depend on the slot. The first matching stack therefore either
        // completes the swap and returns, or every later match fails in the same way and the loop
        // finishes with the headguard message.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack encounterStack = player.getInventory().getItem(slot);
            if (!encounterStack.is(encounterItem)) {
                continue;
            }
            foundSpawner = true;
            if (isCelestialArenaAuthorized(player)) {
                wearingHeadguard = true;
                encounterStack.shrink(1);
                // One encounter item is shrunk first. The token takes the emptied slot, or is
                // placed elsewhere in the inventory while the rest of that stack remains.
                if (encounterStack.isEmpty()) {
                    player.getInventory().setItem(slot, new ItemStack(tokenItem));
                } else {
                    player.getInventory().placeItemBackInInventory(new ItemStack(tokenItem));
                }
                player.getInventory().setChanged();
                ServerLevel celestialVoid = player.getServer().getLevel(CELESTIAL_VOID);
                if (celestialVoid != null) {
                    // The entry area is prepared before the teleport so that the fixed arrival
                    // point exists. The rotation keeps the player's yaw and levels the pitch to 0.
                    LegacyDimensionGeneration.ensureEntryArea(celestialVoid, BlockPos.containing(25.5D, 31.5D, 31.5D), new net.minecraft.world.level.ChunkPos(0, 0));
                    player.teleportTo(celestialVoid, 25.5D, 31.5D, 31.5D, player.getYRot(), 0.0F);
                    // Clears velocity so motion from before the teleport is not carried into the
                    // arena.
                    player.setDeltaMovement(Vec3.ZERO);
                }
                player.sendSystemMessage(Component.literal("Welcome to the Grand Celestial Arena.").withStyle(ChatFormatting.DARK_BLUE));
                return;
            }
        }
        // Reached only when no swap happened: either no encounter item was found, or one was found
        // but the player was not authorized.
        if (!foundSpawner) {
            player.sendSystemMessage(Component.literal("No encounter spawn item found.").withStyle(ChatFormatting.DARK_RED));
        } else if (!wearingHeadguard) {
            player.sendSystemMessage(Component.literal("You must wear a Celestial Headguard to enter the arena.").withStyle(ChatFormatting.DARK_RED));
        }
    }

    /**
     * Grants access with the celestial headguard in the head slot, or with any full armor set that
     * LegacyArmorItem reports as non-null.
     */
    public static boolean isCelestialArenaAuthorized(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(LegacyContent.item("celestialheadguard"))
                || LegacyArmorItem.equippedFullSet(player) != null;
    }

    /**
     * Uses the same pattern as arena authorization, with the filtration mask as the single-piece
     * alternative.
     */
    public static boolean isProtectedFromNonexistence(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(LegacyContent.item("filtrationmask"))
                || LegacyArmorItem.equippedFullSet(player) != null;
    }

    /**
     * Returns true after sending the player to the overworld at 0,0,0 with a message. Returns
     * false when no return is required.
     */
    public static boolean applyCelestialVoidReturn(ServerPlayer player) {
        if (!shouldForceCelestialVoidReturn(player)) {
            return false;
        }
        LegacyDimensionTeleporter.transfer(player, player.getServer().overworld(), 0.0D, 0.0D, 0.0D, false);
        player.sendSystemMessage(Component.literal("Challengers must wear a Celestial Headguard.").withStyle(ChatFormatting.AQUA));
        return true;
    }

    /**
     * The forced return applies only within the x band strictly between -50 and 700. For example,
     * a player at x 0 is returned, while one at x 700 or x -50 is left alone. Creative players are
     * exempt.
     */
    public static boolean shouldForceCelestialVoidReturn(Player player) {
        return !player.isCreative()
                && player.getX() < 700.0D
                && player.getX() > -50.0D
                && !isCelestialArenaAuthorized(player);
    }

    public static void applyCelestialVoidAtmosphere(Player player) {
        ensureCelestialVoidSaturation(player);
        applyCelestialVoidFlightHazard(player);
    }

    /**
     * Adds saturation only when none is active, so the tick handler renews it once the 601-tick
     * effect ends. The effect is ambient, with amplifier 0 and visibility turned off. Returns
     * whether an effect was added.
     */
    public static boolean ensureCelestialVoidSaturation(Player player) {
        if (player.hasEffect(MobEffects.SATURATION)) {
            return false;
        }
        player.addEffect(new MobEffectInstance(MobEffects.SATURATION, 601, 0, true, false));
        return true;
    }

    /**
     * While a non-creative player is flying, health is pinned to 0.5 on every tick. The warning
     * appears only on ticks where tickCount is a multiple of 40, such as 40 and 80, so it does not
     * flood chat.
     */
    public static boolean applyCelestialVoidFlightHazard(Player player) {
        if (player.isCreative() || !player.getAbilities().flying) {
            return false;
        }
        player.setHealth(0.5F);
        if (player.tickCount % 40 == 0) {
            player.sendSystemMessage(Component.literal("Flight damages your lungs due to the lack of atmosphere.").withStyle(ChatFormatting.DARK_PURPLE));
        }
        return true;
    }

    /**
     * Any non-creative player with night vision is held at 0.5 health. The health check keeps a
     * dead player at 0 instead of raising them to 0.5. The warning repeats every 30 ticks.
     */
    public static boolean applyNonexistenceNightVision(Player player) {
        if (!player.hasEffect(MobEffects.NIGHT_VISION) || player.isCreative()) {
            return false;
        }
        if (player.getHealth() > 0.0F) {
            player.setHealth(0.5F);
        }
        if (player.tickCount % 30 == 0) {
            player.sendSystemMessage(Component.literal("Nightvision causes your eyes to burn from fumes in the air. You feel severely weakened.").withStyle(ChatFormatting.RED));
        }
        return true;
    }

    /**
     * Sets health to 0, and returns whether it did.
     */
    public static boolean applyNonexistenceToxicFumes(Player player) {
        if (!shouldApplyNonexistenceToxicFumes(player)) {
            return false;
        }
        player.setHealth(0.0F);
        player.sendSystemMessage(Component.literal("Toxic fumes quickly fill your airways.").withStyle(ChatFormatting.YELLOW));
        return true;
    }

    /**
     * The requirement for health above zero stops the kill and its message from repeating on every
     * tick once the player is already dead.
     */
    public static boolean shouldApplyNonexistenceToxicFumes(Player player) {
        return !isProtectedFromNonexistence(player) && !player.isCreative() && player.getHealth() > 0.0F;
    }

    /**
     * Maps the stack's registry key to a definition. Items from any other namespace return null
     * even when their path matches a map key.
     */
    @Nullable
    public static ArenaMapDefinition arenaMapDefinition(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !"lostinfinity".equals(id.getNamespace())) {
            return null;
        }
        return ARENA_MAPS.get(id.getPath());
    }

    /**
     * Looks up by bare path without any namespace check. Returns null for an unknown id.
     */
    @Nullable
    public static ArenaMapDefinition arenaMapDefinition(String id) {
        return ARENA_MAPS.get(id);
    }

    public static int arenaMapCount() {
        return ARENA_MAPS.size();
    }

    /**
     * Returns false for an unknown map id, as well as for a biome outside the map's tag.
     */
    public static boolean biomeMatchesArenaMap(String mapId, Holder<net.minecraft.world.level.biome.Biome> biome) {
        ArenaMapDefinition definition = ARENA_MAPS.get(mapId);
        return definition != null && biome.is(definition.biomeTag());
    }

    /**
     * Adds two lines. The first is "A map " followed by the clue, giving for example "A map to a
     * place as cold as death…". The second names the opponent. Returns false, adding nothing, for
     * items that are not maps.
     */
    public static boolean appendArenaMapTooltip(ItemStack stack, List<Component> tooltip) {
        ArenaMapDefinition definition = arenaMapDefinition(stack);
        if (definition == null) {
            return false;
        }
        tooltip.add(Component.literal("A map " + definition.clue()).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("You will challenge " + definition.originator()).withStyle(ChatFormatting.RED));
        return true;
    }

    /**
     * tryBuild returns null for an invalid path. requireNonNull turns that into an exception while
     * the class initializes.
     */
    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", id)));
    }

    /**
     * Immutable definition of an arena map. The biome tag is tested against the player's current
     * biome, and the two id strings are resolved through LegacyContent.item when the map is used.
     */
    public record ArenaMapDefinition(String clue, String originator, TagKey<net.minecraft.world.level.biome.Biome> biomeTag, String encounterItemId, String tokenItemId) {
    }
}
