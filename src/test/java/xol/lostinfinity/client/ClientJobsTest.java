/*
 * Drives the mod's client-side paths by pairing a server player with a client player that takes
 * its UUID and position, then using keys, the jump key, a screen, fog events and client ticks.
 * What the client sends is checked on the server player, and what the server sends is checked on
 * the client player. Each test's server players are recorded in joined and discarded in leave(),
 * which also posts a logging-out event and clears the client player and level, so each test starts
 * without a client world.
 */
package xol.lostinfinity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.shaders.FogShape;

import example.ExampleLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.network.LegacyNetwork;

/** The client's jobs that reach the mod through keys, payloads, screens, fog and the client player's tick. */
class ClientJobsTest {
    private static MinecraftServer server;
    private static ServerLevel overworld;
    /**
     * Per test, since JUnit makes a new instance for each test method.
     */
    private final List<Entity> joined = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        server = ExampleLoader.started().server();
        overworld = server.overworld();
    }

    /** A server player in the overworld, standing at the position and looking south. */
    private ServerPlayer serverPlayer(double x, double z) {
        ServerPlayer player = new ServerPlayer(overworld);
        // Centred in the block at x and z, at height 64.
        player.moveTo(x + 0.5, 64.0, z + 0.5, 0.0F, 0.0F);
        overworld.addFreshEntity(player);
        joined.add(player);
        return player;
    }

    /** The client plays the server player: its own player with that player's id, where it stands. */
    private static LocalPlayer play(ServerPlayer player, ResourceKey<Level> dimension) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(dimension);
        minecraft.player = new LocalPlayer(minecraft.level);
        // Same UUID and position, so the client player stands for the server one.
        minecraft.player.setUUID(player.getUUID());
        minecraft.player.moveTo(player.getX(), player.getY(), player.getZ());
        return minecraft.player;
    }

    @AfterEach
    void leave() {
        // Posted while the client player is still set, so listeners see the player that leaves.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.getInstance().player));
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().level = null;
        joined.forEach(Entity::discard);
    }

    @Test
    void itemModeKeyTogglesTheServerPlayersCaneThroughThePayload() {
        ServerPlayer player = serverPlayer(5000, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("cane_of_venoms")));
        // The cane is put in both the client's and the server's hand; only the server stack is
        // checked.
        play(player, Level.OVERWORLD).setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("cane_of_venoms")));
        // A click on the key mapping followed by a key input event makes the mod send the
        // item-mode payload.
        LegacyClientInput.ITEM_MODE.click();
        NeoForge.EVENT_BUS.post(new InputEvent.Key());
        assertTrue(LegacyItemStackData.get(player.getMainHandItem()).getBoolean("bane_mode"));
    }

    @Test
    void jumpsOnALaunchPadReachTheServerOnceEveryTwentyTicks() {
        ServerPlayer player = serverPlayer(5100, 0);
        LocalPlayer client = play(player, Level.OVERWORLD);
        // The pad goes under the player in both the server and the client world.
        BlockPos pad = player.blockPosition().below();
        overworld.setBlockAndUpdate(pad, LegacyContent.block("launch_pad").defaultBlockState());
        client.level().setBlockAndUpdate(pad, LegacyContent.block("launch_pad").defaultBlockState());
        // The jump only goes through with the client player on the ground.
        client.setOnGround(true);
        // The window counts from game time 0, so the world first runs for twenty ticks.
        tickServer(20);
        // This first jump spawns a skybooster; the one 19 ticks later falls inside the window and
        // spawns none.
        jump(client);
        tickServer(19);
        jump(client);
        assertEquals(1, skyboosters(pad));
        // One more tick makes twenty since the first jump, so this jump counts again.
        tickServer(1);
        jump(client);
        assertEquals(2, skyboosters(pad));
    }

    /**
     * Ticks the whole server, which advances the game time the window is measured in.
     */
    private static void tickServer(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
        }
    }

    /**
     * Holds jump for one client tick only, so each call is one separate press.
     */
    private static void jump(LocalPlayer client) {
        Minecraft.getInstance().options.keyJump.setDown(true);
        client.tick();
        Minecraft.getInstance().options.keyJump.setDown(false);
    }

    /**
     * Counts mod mobs with the skybooster id within 2 blocks of the pad; each jump that reaches
     * the server adds one.
     */
    private static int skyboosters(BlockPos pad) {
        return overworld.getEntitiesOfClass(LegacyMob.class, new AABB(pad).inflate(2),
                mob -> "skybooster".equals(mob.getRecoveredId())).size();
    }

    @Test
    void guideBookOpensASizedGuideThatPagesAndCloses() {
        LocalPlayer client = play(serverPlayer(5200, 0), Level.OVERWORLD);
        ItemStack guide = new ItemStack(LegacyContent.item("lostinfinity_guide"));
        client.setItemInHand(InteractionHand.MAIN_HAND, guide);
        // Using the guide on the client makes the guide screen the current screen.
        guide.getItem().use(client.level(), client, InteractionHand.MAIN_HAND);
        LegacyGuideScreen screen = assertInstanceOf(LegacyGuideScreen.class, Minecraft.getInstance().screen);
        assertTrue(screen.width > 0 && screen.height > 0);
        screen.render(new GuiGraphics(), 0, 0, 0.0F);
        // On the first tab typing c is not handled; after the click on the second tab the same key
        // is.
        assertFalse(screen.charTyped('c', 0));
        // The test takes tabs to start at x 12 with width max(64, (width - 24) / 4): a 280-wide
        // screen gives 64 and a 480-wide one 114, and the click lands 1 pixel into the second tab.
        int tabWidth = Math.max(64, (screen.width - 24) / 4);
        assertTrue(screen.mouseClicked(12 + tabWidth + 1, 30, 0));
        assertTrue(screen.charTyped('c', 0));
        screen.render(new GuiGraphics(), 0, 0, 0.0F);
        // 256 is the Escape key code, which closes the screen.
        screen.keyPressed(256, 0, 0);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void nonexistenceFogColourAndDistanceCanBeReadBack() {
        LocalPlayer viewer = new LocalPlayer(new ClientLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("lostinfinity", "nonexistence"))));
        viewer.moveTo(0.0, 130.0, 0.0);
        Camera camera = new Camera(viewer);
        // A viewer at height 130 in lostinfinity:nonexistence: the incoming 0.7, 0.8, 1.0 colour
        // comes back as 0.25, 0.125, 0.0.
        ViewportEvent.ComputeFogColor colour = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, 0.7F, 0.8F, 1.0F));
        assertEquals(List.of(0.25F, 0.125F, 0.0F), List.of(colour.getRed(), colour.getGreen(), colour.getBlue()));
        // Cylinder fog reaching 192 comes back with far plane 33 and a sphere shape.
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, 0.0F, 192.0F, FogShape.CYLINDER));
        assertEquals(33.0F, fog.getFarPlaneDistance());
        assertEquals(FogShape.SPHERE, fog.getFogShape());
    }

    @Test
    void controlledPuppetTakesTheForwardedInputAsItsMovementInput() {
        ServerPlayer controller = serverPlayer(5300, 0);
        ServerPlayer target = serverPlayer(5300, 3);
        LocalPlayer puppet = play(target, Level.OVERWORLD);
        ItemStack puppetMaster = new ItemStack(LegacyContent.item("puppet_master"));
        controller.setItemInHand(InteractionHand.MAIN_HAND, puppetMaster);
        // The target stands 3 blocks south, straight ahead of the controller facing south, and the
        // use puts the client into the controlled state.
        puppetMaster.getItem().use(overworld, controller, InteractionHand.MAIN_HAND);
        assertEquals(LegacyMindControlClient.CONTROLLED, LegacyMindControlClient.getState());
        // The server forwards the controller's input to the puppet's client.
        PacketDistributor.sendToPlayer(target, new LegacyNetwork.PuppetInputPacket(1.0F, 0.0F, false, false));
        // The next client tick takes the forwarded forward value 1.0 as the puppet's movement
        // input.
        puppet.tick();
        assertEquals(1.0F, puppet.input.forwardImpulse);
    }
}
