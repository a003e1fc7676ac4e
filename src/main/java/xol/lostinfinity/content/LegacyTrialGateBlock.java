/*
 * Implements a gate block that starts an arena trial or sends the player into the arena, depending
 * on the item in the hand being used. Both vanilla interaction hooks lead into use. On the server,
 * a trial item clears observers and mobs from the arena, spawns a new observer configured from the
 * item, teleports the player, shows a title, and then consumes one item. A card item instead plays
 * a sound and teleports the player to a second arena spot. Creating the observer requires the
 * trialobserver entity type to be registered with a factory that yields the observer class.
 */
package xol.lostinfinity.content;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import xol.lostinfinity.item.LegacyTrialItem;

public final class LegacyTrialGateBlock extends Block {

    /**
     * Title timings are in ticks and are sent as one animation packet ahead of the title text. At
     * 20 ticks per second the title fades in for 1.5 s, stays for 4 s and fades out for 1.5 s.
     */
    public static final int TITLE_FADE_IN = 30;
    public static final int TITLE_STAY = 80;
    public static final int TITLE_FADE_OUT = 30;

    public LegacyTrialGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public InteractionResult use(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // A sneaking player gets SUCCESS with no effect, so sneak-use never starts a trial or
        // teleports anyone.
        if (player.isShiftKeyDown()) {
            return InteractionResult.SUCCESS;
        }

        ItemStack held = player.getItemInHand(hand);
        if (held.getItem() instanceof LegacyTrialItem trialItem) {
            if (level instanceof ServerLevel trialLevel) {
                // Load the arena chunk before clearing and spawning in it.
                trialLevel.getChunkAt(new BlockPos(522, 75, 438));

                // Observers are removed in two passes: first those found inside the arena box,
                // then every loaded observer anywhere in the level. No earlier observer stays
                // loaded alongside the one added below.
                for (LegacyTrialObserverEntity observer : trialLevel.getEntitiesOfClass(
                        LegacyTrialObserverEntity.class, LegacyTrialObserverEntity.ARENA_AABB)) {
                    if (!observer.isRemoved()) {
                        observer.discard();
                    }
                }

                for (var entity : trialLevel.getAllEntities()) {
                    if (entity instanceof LegacyTrialObserverEntity existing && !existing.isRemoved()) {
                        existing.discard();
                    }
                }

                // Mobs are cleared the same way: first by the box query, then by a full scan that
                // tests each mob's bounding box for intersection with the arena box.
                for (Mob leftover : trialLevel.getEntitiesOfClass(Mob.class, LegacyTrialObserverEntity.ARENA_AABB)) {
                    if (!leftover.isRemoved()) {
                        leftover.discard();
                    }
                }

                for (var entity : trialLevel.getAllEntities()) {
                    if (entity instanceof Mob leftover
                            && !leftover.isRemoved()
                            && leftover.getBoundingBox().intersects(LegacyTrialObserverEntity.ARENA_AABB)) {
                        leftover.discard();
                    }
                }

                // The observer is stamped with the current game time as the latest gate controller
                // before it enters the level.
                LegacyTrialObserverEntity observer = createObserver(trialLevel);
                observer.setPos(522.0D, 75.0D, 438.0D);
                observer.setEventType(trialItem.eventType());
                observer.markAsLatestGateController(trialLevel.getGameTime());
                trialLevel.addFreshEntity(observer);

                player.teleportTo(521.5D, 62.0D, 450.0D);
                sendTrialTitle(player, trialItem.mobName());
            }
            // One trial item is consumed on both sides, even though the spawn and teleport steps
            // above run only on the server.
            held.shrink(1);
        } else if (held.is(LegacyContent.item("arenacard"))) {
            SoundEvent teleport = LegacyContent.sound("arena_teleport");
            if (teleport != null) {
                player.playSound(teleport, 3.0F, 1.0F);
            }
            held.shrink(1);
            if (!level.isClientSide) {
                player.teleportTo(521.5D, 62.0D, 464.0D);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hit
    ) {
        // Delegates with the main hand, so whatever the main hand holds decides the outcome.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // Every path through use returns SUCCESS, which consumes the action, so this result
        // becomes sidedSuccess for the current side.
        InteractionResult result = use(state, level, pos, player, hand, hit);
        return result.consumesAction() ? ItemInteractionResult.sidedSuccess(level.isClientSide)
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Throws IllegalStateException if the type is unregistered or its factory yields some other
     * class, instead of spawning a wrong entity.
     */
    private static LegacyTrialObserverEntity createObserver(ServerLevel serverLevel) {
        EntityType<LegacyMob> type = LegacyWorldContent.mobType("trialobserver");
        if (type == null) {
            throw new IllegalStateException("Missing recovered trialobserver entity type");
        }
        LegacyMob created = type.create(serverLevel);
        if (!(created instanceof LegacyTrialObserverEntity observer)) {
            throw new IllegalStateException("trialobserver did not use its dedicated entity factory");
        }
        return observer;
    }

    /**
     * Only server players receive the packets, so on the client this returns at once. The
     * animation packet goes first so its timings apply to the title text that follows.
     */
    private static void sendTrialTitle(Player player, String mobName) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        serverPlayer.connection.send(new ClientboundSetTitlesAnimationPacket(
                TITLE_FADE_IN,
                TITLE_STAY,
                TITLE_FADE_OUT
        ));
        serverPlayer.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal("Trial of the " + mobName).withStyle(ChatFormatting.DARK_AQUA)
        ));
    }
}
