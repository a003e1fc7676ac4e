/*
 * GameTests for the puppet master ability: the item's registration, the round trip of its two
 * network packets, the client-side mind-control state machine, server input handling, cancelling
 * interactions for a controlled player, and clearing the pairing on logout. The client and network
 * tests go through static state in LegacyMindControlClient and LegacyNetwork, so they reset that
 * state in finally blocks; a failed assertion then cannot leak a controlled state or a rate-limit
 * entry into later tests. Server-side tests build players through networklessPlayer, so no real
 * network channel is needed.
 */
package xol.lostinfinity.gametest;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.client.LegacyClientPayloadHandlers;
import xol.lostinfinity.client.LegacyMindControlClient;
import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.item.LegacyGameplayEvents;
import xol.lostinfinity.item.LegacyRecoveredAbilityItem;
import xol.lostinfinity.network.LegacyNetwork;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PuppetMasterTests {
    private PuppetMasterTests() {}

    /**
     * Builds a ServerPlayer that has a game packet listener but no real connection. The anonymous
     * subclass forces isSpectator and isCreative to false, so any game-mode check on this player
     * sees a non-creative, non-spectator player.
     */
    private static ServerPlayer networklessPlayer(GameTestHelper helper, String name) {
        ServerPlayer player = new ServerPlayer(
                helper.getLevel().getServer(),
                helper.getLevel(),
                new GameProfile(UUID.randomUUID(), name),
                ClientInformation.createDefault()) {
            @Override public boolean isSpectator() { return false; }
            @Override public boolean isCreative() { return false; }
        };
        // The Connection is given a flow direction but never bound to a channel; the overridden
        // send below keeps it from ever having to write.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // The listener object is not stored: it is built only so the player has a game listener
        // attached, using a fresh initial cookie made from the player's own profile.
        new ServerGamePacketListenerImpl(
                helper.getLevel().getServer(),
                connection,
                player,
                CommonListenerCookie.createInitial(player.getGameProfile(), false)) {
            @Override public void send(Packet<?> packet, PacketSendListener listener) {
                // Unit-only player; packets are intentionally ignored.
            }
        };
        return player;
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void puppetMasterItemContract(GameTestHelper helper) {
        // The null check runs first, so a missing registration fails with this message rather than
        // with an exception inside isRecoveredAbility.
        Item item = LegacyContent.item("puppet_master");
        helper.assertTrue(
                item != null && LegacyRecoveredAbilityItem.isRecoveredAbility(item),
                "puppet_master item is not routed to recovered ability");
        ItemStack stack = new ItemStack(item);
        helper.assertTrue(stack.getMaxStackSize() == 1, "puppet_master stack size is not 1");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void puppetPacketCodecRoundtrip(GameTestHelper helper) {
        // A RegistryFriendlyByteBuf needs the level's registry access even for plain numeric
        // fields; a fresh unpooled buffer keeps the encode and decode isolated from other tests.
        RegistryFriendlyByteBuf inputBuf = new RegistryFriendlyByteBuf(
                Unpooled.buffer(),
                helper.getLevel().registryAccess());
        // The forward and strafe values differ in sign and the two flags differ, so a codec that
        // swaps fields or drops a sign fails at least one check below.
        LegacyNetwork.PuppetInputPacket originalInput = new LegacyNetwork.PuppetInputPacket(0.75F, -0.5F, true, false);
        LegacyNetwork.PuppetInputPacket.CODEC.encode(inputBuf, originalInput);
        // Decoding reads from the same buffer that was just written, starting at its reader index,
        // so fields must come back in the order they were written.
        LegacyNetwork.PuppetInputPacket decodedInput = LegacyNetwork.PuppetInputPacket.CODEC.decode(inputBuf);

        helper.assertTrue(Math.abs(decodedInput.forward() - 0.75F) < 0.0001F, "Decoded input forward mismatch");
        // The expected strafe is -0.5, so adding 0.5 gives the distance from zero.
        helper.assertTrue(Math.abs(decodedInput.strafe() + 0.5F) < 0.0001F, "Decoded input strafe mismatch");
        helper.assertTrue(decodedInput.jump(), "Decoded input jump mismatch");
        helper.assertTrue(!decodedInput.sneak(), "Decoded input sneak mismatch");

        RegistryFriendlyByteBuf stateBuf = new RegistryFriendlyByteBuf(
                Unpooled.buffer(),
                helper.getLevel().registryAccess());
        // State 1 is the CONTROLLED value, as the client test below shows.
        LegacyNetwork.PuppetStatePacket originalState = new LegacyNetwork.PuppetStatePacket(1);
        LegacyNetwork.PuppetStatePacket.CODEC.encode(stateBuf, originalState);
        LegacyNetwork.PuppetStatePacket decodedState = LegacyNetwork.PuppetStatePacket.CODEC.decode(stateBuf);
        helper.assertTrue(
                decodedState.state() == 1,
                "Decoded puppet state mismatch");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void clientMindControlLifecycleAndBridge(GameTestHelper helper) {
        try {
            // Per the assertion messages, state 0 means NONE and 1 means CONTROLLED.
            LegacyMindControlClient.setState(0);
            helper.assertTrue(
                    LegacyMindControlClient.getState() == 0,
                    "Client state did not initialize to NONE");

            // While the state is NONE, input must be ignored: after this call forward and strafe
            // are still 0.0 and jump and sneak still false, even though all four arguments are
            // non-default.
            LegacyMindControlClient.setPuppetInput(1.0F, 1.0F, true, true);
            helper.assertTrue(
                    LegacyMindControlClient.getLastForward() == 0.0F
                            && LegacyMindControlClient.getLastStrafe() == 0.0F
                            && !LegacyMindControlClient.getLastJump()
                            && !LegacyMindControlClient.getLastSneak(),
                    "setPuppetInput modified client state while NONE");

            // The payload handler is the bridge from a received state packet to the client state;
            // passing 1 must move the client to CONTROLLED.
            LegacyClientPayloadHandlers.handlePuppetState(1);
            helper.assertTrue(
                    LegacyMindControlClient.getState() == 1,
                    "handlePuppetState failed to transition client to CONTROLLED");

            // Once CONTROLLED, input arriving through the payload handler must reach the client's
            // last-input fields, so 0.5, -0.25, true, false are read back below.
            LegacyClientPayloadHandlers.handlePuppetInput(0.5F, -0.25F, true, false);
            helper.assertTrue(
                    Math.abs(LegacyMindControlClient.getLastForward() - 0.5F) < 0.0001F,
                    "Bridge forward input did not propagate");
            helper.assertTrue(
                    Math.abs(LegacyMindControlClient.getLastStrafe() + 0.25F) < 0.0001F,
                    "Bridge strafe input did not propagate");
            helper.assertTrue(
                    LegacyMindControlClient.getLastJump(),
                    "Bridge jump input did not propagate");
            helper.assertTrue(
                    !LegacyMindControlClient.getLastSneak(),
                    "Bridge sneak input did not propagate");

            // The disconnect hook is called with a null event, so the reset must not depend on
            // anything in the event.
            LegacyMindControlClient.onClientDisconnect(null);
            helper.assertTrue(
                    LegacyMindControlClient.getState() == 0,
                    "Client disconnect did not reset state to NONE");
            helper.assertTrue(
                    LegacyMindControlClient.getLastForward() == 0.0F
                            && LegacyMindControlClient.getLastStrafe() == 0.0F
                            && !LegacyMindControlClient.getLastJump()
                            && !LegacyMindControlClient.getLastSneak(),
                    "Client disconnect did not reset inputs");
        } finally {
            // Runs even when an assertion throws, so the shared client state is back at NONE for
            // any later test.
            LegacyMindControlClient.setState(0);
        }
        helper.succeed();
    }

    /**
     * This test asserts nothing; it passes when every call completes without throwing and the
     * finally block cleans up. Both players stand on the same cell, and the rate limit is cleared
     * before the first request so that state from an earlier run cannot drop it.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void serverRateLimitingAndClamping(GameTestHelper helper) {
        ServerPlayer controller = networklessPlayer(helper, "puppet-ctrl-1");
        ServerPlayer target = networklessPlayer(helper, "puppet-target-1");
        controller.moveTo(helper.absolutePos(new BlockPos(8, 2, 8)), 0.0F, 0.0F);
        target.moveTo(helper.absolutePos(new BlockPos(8, 2, 8)), 0.0F, 0.0F);
        LegacyNetwork.bindPuppetPair(controller, target);
        LegacyNetwork.clearPuppetInputRateLimit(controller);

        try {
            // 2.5 and -3.0 lie outside the range of ordinary movement input, which drives the
            // server's clamping path.
            LegacyNetwork.handlePuppetInputRequest(controller, 2.5F, -3.0F, true, false);
            LegacyNetwork.handlePuppetInputRequest(controller, 0.0F, 0.0F, false, true); // dropped for rate limit

            // Clearing the limit again lets the NaN and infinity request through to the value
            // handling instead of being dropped like the previous call.
            LegacyNetwork.clearPuppetInputRateLimit(controller);
            LegacyNetwork.handlePuppetInputRequest(
                    controller,
                    Float.NaN,
                    Float.POSITIVE_INFINITY,
                    false,
                    false);
        } finally {
            // Unbinds the pair and removes the rate-limit entry before the players are discarded,
            // so LegacyNetwork keeps no entry for these players after the test.
            LegacyNetwork.clearPuppetPair(controller, target);
            LegacyNetwork.clearPuppetInputRateLimit(controller);
            controller.discard();
            target.discard();
        }
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void controlledPlayerServerInteractionSuppressed(GameTestHelper helper) {
        // A plain mock player is enough here, because the handlers are called directly with events
        // built below.
        Player controlledPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos targetPos = helper.absolutePos(new BlockPos(8, 2, 8));
        controlledPlayer.moveTo(targetPos.getCenter());

        // Test uncontrolled player: should not be canceled
        PlayerInteractEvent.RightClickItem itemEventNormal = new PlayerInteractEvent.RightClickItem(
                controlledPlayer, InteractionHand.MAIN_HAND);
        // Without the controller UUID in persistent data, the handler must leave the event
        // untouched.
        LegacyGameplayEvents.onControlledRightClickItem(itemEventNormal);
        helper.assertTrue(!itemEventNormal.isCanceled(), "Uncontrolled player item interaction was erroneously canceled");

        // Add puppet controller UUID
        controlledPlayer.getPersistentData().putUUID("LostInfinityPuppetController", UUID.randomUUID());

        // Test controlled player right click item
        PlayerInteractEvent.RightClickItem itemEventControlled = new PlayerInteractEvent.RightClickItem(
                controlledPlayer, InteractionHand.MAIN_HAND);
        // The event is built after the UUID is written, with the same player, so the handler now
        // sees a controlled player.
        LegacyGameplayEvents.onControlledRightClickItem(itemEventControlled);
        // Both the cancel flag and a PASS result are required: the interaction is cancelled while
        // reporting PASS as its cancellation result.
        helper.assertTrue(
                itemEventControlled.isCanceled() && itemEventControlled.getCancellationResult() == InteractionResult.PASS,
                "Controlled player item interaction was not canceled");

        // Test controlled player right click block
        BlockHitResult blockHit = new BlockHitResult(
                Vec3.atCenterOf(targetPos), Direction.UP, targetPos, false);
        // The block event uses a hit at the centre of the target cell facing up; only the
        // controller UUID decides the outcome, not the hit data.
        PlayerInteractEvent.RightClickBlock blockEventControlled = new PlayerInteractEvent.RightClickBlock(
                controlledPlayer, InteractionHand.MAIN_HAND, targetPos, blockHit);
        LegacyGameplayEvents.onControlledRightClickBlock(blockEventControlled);
        helper.assertTrue(
                blockEventControlled.isCanceled() && blockEventControlled.getCancellationResult() == InteractionResult.PASS,
                "Controlled player block interaction was not canceled");

        // Removes the marker so the mock player's persistent data is left as it was before the
        // test.
        controlledPlayer.getPersistentData().remove("LostInfinityPuppetController");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void puppetPairLogoutCleanup(GameTestHelper helper) {
        // The two sides of a pairing are stored in separate places: the wand's stack data holds
        // the target's UUID under PuppetTarget, and the target's persistent data holds the
        // controller's UUID.
        ServerPlayer controller = networklessPlayer(helper, "puppet-ctrl-2");
        ServerPlayer target = networklessPlayer(helper, "puppet-target-2");
        controller.moveTo(helper.absolutePos(new BlockPos(8, 2, 8)), 0.0F, 0.0F);
        target.moveTo(helper.absolutePos(new BlockPos(8, 2, 8)), 0.0F, 0.0F);

        ItemStack wand = new ItemStack(LegacyContent.item("puppet_master"));
        // The wand must be in the controller's main hand, since the logout cleanup for the
        // controller is expected to find it there.
        controller.setItemInHand(InteractionHand.MAIN_HAND, wand);

        try {
            CompoundTag stackData = LegacyItemStackData.getOrCreate(wand);
            stackData.putUUID("PuppetTarget", target.getUUID());
            // sync is called after editing the tag from getOrCreate, and the assertions below read
            // the tag back through getOrCreate to confirm the UUID is still there.
            LegacyItemStackData.sync(wand);

            target.getPersistentData().putUUID(
                    "LostInfinityPuppetController",
                    controller.getUUID());
            // The in-memory pair is bound as well, so logout cleanup runs with all three records
            // present.
            LegacyNetwork.bindPuppetPair(controller, target);

            helper.assertTrue(
                    target.getPersistentData().hasUUID("LostInfinityPuppetController"),
                    "Target did not retain puppet controller UUID");
            helper.assertTrue(
                    LegacyItemStackData.getOrCreate(wand).hasUUID("PuppetTarget"),
                    "Puppet Master wand did not retain puppet target UUID");

            // Logging out the target must remove the controller UUID from the target itself.
            LegacyRecoveredAbilityItem.clearPuppetStateOnLogout(target);
            helper.assertTrue(
                    !target.getPersistentData().hasUUID("LostInfinityPuppetController"),
                    "Target controller UUID was not removed on logout");

            // The wand checked afterwards is the same ItemStack object as the one in the
            // controller's hand, so a change made through the hand is visible here.
            LegacyRecoveredAbilityItem.clearPuppetStateOnLogout(controller);
            helper.assertTrue(
                    !LegacyItemStackData.getOrCreate(wand).hasUUID("PuppetTarget"),
                    "Controller wand target UUID was not removed on logout");
        } finally {
            controller.discard();
            target.discard();
        }
        helper.succeed();
    }
}
