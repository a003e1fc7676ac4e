/*
 * Runs per-player hooks for the mod's items and effects on both logical sides. Each pre tick
 * drives the held-item callbacks on client and server. Then, on the server only, it spawns effect
 * particles, pushes terrified players, ticks utility tools, drops supersonic when no power puncher
 * is held and deletes expired miraged stacks. The post tick syncs stack data on both sides. Four
 * weak maps, one per hand and side, remember the last LegacyHeldTick stack so start and stop fire
 * once per change. Interactions are cancelled for puppet-controlled players, and logout clears
 * per-player state here and in other item classes.
 */
package xol.lostinfinity.item;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyParticleEffects;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.network.LegacyNetwork;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyGameplayEvents {
    /**
     * Ticks a miraged stack may live, measured as the absolute gap between the player's tickCount
     * and the stamp stored on the stack.
     */
    private static final int MIRAGE_LIFETIME_TICKS = 300;
    /**
     * Keyed by the Player object itself. Every map holds its keys weakly, since logout only fires
     * for server players and a respawn replaces the player object; logout clears them early.
     */
    private static final Map<Player, ItemStack> CLIENT_MAIN_HAND = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Player, ItemStack> SERVER_MAIN_HAND = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Player, ItemStack> CLIENT_OFF_HAND = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Player, ItemStack> SERVER_OFF_HAND = Collections.synchronizedMap(new WeakHashMap<>());

    private LegacyGameplayEvents() {
    }

    /**
     * Tracks the stack held in each hand and fires the start, stop and tick callbacks of LegacyHeldTick items.
     *
     * @param event - the pre player tick event
     */
    @SubscribeEvent
    public static void onHeldItemTick(PlayerTickEvent.Pre event) {
        // There is no side check here, so the callbacks run for both client and server player
        // objects, with heldStacks keeping their records apart; the main hand is processed before
        // the off hand.
        processHeldTick(event.getEntity(), InteractionHand.MAIN_HAND);
        processHeldTick(event.getEntity(), InteractionHand.OFF_HAND);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        LegacyRecoveredAbilityItem.clearPuppetStateOnLogout(player);
        CLIENT_MAIN_HAND.remove(player);
        SERVER_MAIN_HAND.remove(player);
        CLIENT_OFF_HAND.remove(player);
        SERVER_OFF_HAND.remove(player);
        LegacyDeviationToolItem.clearPlayerStorage(player);
        LegacyRecoveredAbilityItem.clearPlayerTransientState(player);
        LegacyNetwork.clearPuppetInputRateLimit(player);
    }
    /**
     * Cancels the right click block, but only if the player is controlled
     */
    @SubscribeEvent
    public static void onControlledRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (isControlled(event.getEntity())) {
            // PASS is set as the cancellation result so the cancelled click reports that nothing
            // was handled; the item, entity and entity-specific handlers below use the same pair
            // of calls.
            event.setCancellationResult(InteractionResult.PASS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onControlledRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (isControlled(event.getEntity())) {
            event.setCancellationResult(InteractionResult.PASS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onControlledEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (isControlled(event.getEntity())) {
            event.setCancellationResult(InteractionResult.PASS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onControlledEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (isControlled(event.getEntity())) {
            event.setCancellationResult(InteractionResult.PASS);
            event.setCanceled(true);
        }
    }

    private static boolean isControlled(Player player) {
        // Control is marked by a UUID stored under this key in the player's persistent data; a
        // null player counts as not controlled.
        return player != null && player.getPersistentData().hasUUID("LostInfinityPuppetController");
    }

    /**
     * Server Side
     * Sends a Echo message to the player if they crafted a puzzle key
     */
    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        ItemStack crafted = event.getCrafting();
        // Only the server side sends the message, so a client copy of the event adds no second
        // line of chat.
        if (crafted.is(LegacyContent.item("puzzle_key")) && !event.getEntity().level().isClientSide) {
            Player player = event.getEntity();
            player.sendSystemMessage(Component.literal("The Echo: I see everywhere " + player.getName().getString()
                    + ". Are you looking to play one last game?").withStyle(ChatFormatting.DARK_AQUA));
        }
    }
    /**
     * Updates some visual effects & mechanics and a sound effect, on the server
     * @param event - the pre player tick event
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        // Everything below runs on the server only, unlike onHeldItemTick, which runs on both
        // sides.
        if (event.getEntity().level().isClientSide) {
            return;
        }
        tickLegacyPlayerEffects(event.getEntity());
        tickPlayerTerrified(event.getEntity());
        tickHeldUtility(event.getEntity(), InteractionHand.MAIN_HAND);
        tickHeldUtility(event.getEntity(), InteractionHand.OFF_HAND);
        clearUnboundSupersonic(event.getEntity());
        expireMirage(event.getEntity(), InteractionHand.MAIN_HAND);
        expireMirage(event.getEntity(), InteractionHand.OFF_HAND);
    }

    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        // Runs after the pre-tick handlers of the same tick and on both sides, so it sees the
        // stacks as those handlers left them.
        LegacyItemStackData.syncPlayer(event.getEntity());
    }

    private static void tickLegacyPlayerEffects(Player player) {
        // Runs on the server only and once every 10 ticks, which spaces the particle bursts half a
        // second apart at 20 ticks per second.
        if (!(player.level() instanceof ServerLevel level) || player.tickCount % 10 != 0) {
            return;
        }
        Holder<MobEffect> rampaging = LegacyWorldContent.effectHolder("rampaging");
        if (rampaging != null) {
            MobEffectInstance active = player.getEffect(rampaging);
            if (active != null) {
                int effectLevel = active.getAmplifier();
                // The amplifier is split into a particle type and a level: type starts at 16,
                // rises by one every four amplifier steps and stops at 18, while level cycles 0 to
                // 3. Amplifier 5 gives type 17, level 1; amplifier 12 gives 16+3=19, capped to
                // type 18, level 0.
                int type = Math.min(18, 16 + Math.floorDiv(effectLevel, 4));
                int amplifier = Math.floorMod(effectLevel, 4);
                LegacyParticleEffects.spawnSimple(level, type, amplifier, player.getX(), player.getY(), player.getZ());
            }
        }

        Holder<MobEffect> spectral = LegacyWorldContent.effectHolder("spectral");
        if (spectral != null && player.hasEffect(spectral)) {
            LegacyParticleEffects.spawnSimple(level, 45, 0, player.getX(), player.getY(), player.getZ());
        }
    }

    private static void tickPlayerTerrified(Player player) {
        if (player.level().isClientSide) {
            return;
        }
        Holder<MobEffect> terrified = LegacyWorldContent.effectHolder("terrified");
        Holder<MobEffect> feared = LegacyWorldContent.effectHolder("feared");
        // Both effects must be registered. Only a player who has terrified is pushed, and only by
        // entities that have feared.
        if (terrified == null || feared == null || !player.hasEffect(terrified)) {
            return;
        }
        // The player's block cube is grown by 8 in every direction, giving a 17-block cube centred
        // on that block.
        AABB area = new AABB(player.blockPosition()).inflate(8.0);
        for (LivingEntity nearby : player.level().getEntitiesOfClass(LivingEntity.class, area, entity -> entity.hasEffect(feared))) {
            Vec3 away = player.position().subtract(nearby.position());
            // A zero offset cannot be normalized, so it is skipped; this includes the player
            // itself when it also has feared.
            if (away.lengthSqr() <= 1.0E-12) {
                continue;
            }
            Vec3 normalized = away.normalize();
            // Each feared entity pushes the player directly away from it with length 0.1, plus a
            // fixed 0.1 upward, and several such entities add their pushes together. hurtMarked
            // makes the server send the new velocity to the client.
            player.push(normalized.x / 10.0, normalized.y / 10.0 + 0.1, normalized.z / 10.0);
            player.hurtMarked = true;
        }
    }

    private static void tickHeldUtility(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Utility tools get a server-side heldTick once per hand per tick, separate from the
        // LegacyHeldTick callbacks.
        if (stack.getItem() instanceof LegacyUtilityToolItem utility) {
            utility.heldTick(player, stack);
        }
    }

    private static void clearUnboundSupersonic(Player player) {
        Holder<MobEffect> supersonic = LegacyWorldContent.effectHolder("supersonic");
        if (supersonic == null || !player.hasEffect(supersonic)) {
            return;
        }
        // Supersonic stays only while either hand holds a power puncher; otherwise it is removed
        // on the next server tick.
        boolean bound = isPowerPuncher(player.getMainHandItem()) || isPowerPuncher(player.getOffhandItem());
        if (!bound) {
            player.removeEffect(supersonic);
        }
    }

    private static boolean isPowerPuncher(ItemStack stack) {
        return stack.getItem() instanceof LegacyRecoveredAbilityItem item && item.isPowerPuncher();
    }

    /**
     * Compares the stack in the hand with the last LegacyHeldTick stack recorded for this player,
     * side and hand. The comparison is by object identity, so a new ItemStack object of the same
     * item counts as a change and restarts holding.
     */
    private static void processHeldTick(Player player, InteractionHand hand) {
        Map<Player, ItemStack> heldStacks = heldStacks(player, hand);
        ItemStack current = player.getItemInHand(hand);
        ItemStack previous = heldStacks.get(player);
        if (current.getItem() instanceof LegacyHeldTick tickable) {
            if (current != previous) {
                tickable.startHolding(player, hand, current);
                // The new stack is started before the old one is stopped, so implementations
                // cannot rely on stop coming first.
                if (previous != null && previous.getItem() instanceof LegacyHeldTick previousTickable) {
                    previousTickable.stopHolding(player, hand, previous);
                }
                heldStacks.put(player, current);
            }
            tickable.heldTick(player, hand, current);
        } else if (previous != null && previous.getItem() instanceof LegacyHeldTick previousTickable) {
            previousTickable.stopHolding(player, hand, previous);
            heldStacks.remove(player);
        }
    }

    private static Map<Player, ItemStack> heldStacks(Player player, InteractionHand hand) {
        if (hand == InteractionHand.MAIN_HAND) {
            // Client and server player objects use separate maps, so in a single-player game the
            // two sides never read each other's records.
            return player.level().isClientSide ? CLIENT_MAIN_HAND : SERVER_MAIN_HAND;
        }
        return player.level().isClientSide ? CLIENT_OFF_HAND : SERVER_OFF_HAND;
    }

    private static void expireMirage(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // has is checked before get, so a stack without the mod's data is skipped before anything
        // is read from it.
        if (!LegacyItemStackData.has(stack) || !LegacyItemStackData.get(stack).contains("InfinityMiraged")) {
            return;
        }
        int createdAt = LegacyItemStackData.get(stack).getInt("InfinityMiraged");
        // The gap is computed as a long and compared by absolute value, so a stamp more than 300
        // ticks ahead of tickCount also expires. With a stamp of 1000, the stack vanishes at
        // tickCount 1301.
        long elapsed = (long) player.tickCount - createdAt;
        if (Math.abs(elapsed) > MIRAGE_LIFETIME_TICKS) {
            player.setItemInHand(hand, ItemStack.EMPTY);
            player.sendSystemMessage(Component.literal("The miraged item vanishes into thin air...")
                    .withStyle(ChatFormatting.AQUA));
            SoundEvent sound = LegacyContent.sound("magic_weapon_13");
            if (sound != null) {
                // A null player plays the sound to everyone nearby, the holder included; the pitch
                // varies between 0.8 and 1.2.
                player.level().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS,
                        1.0F, 0.8F + player.getRandom().nextFloat() * 0.4F);
            }
        }
    }
}
