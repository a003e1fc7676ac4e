/*
 * Checks the client-side jobs that the client start sets up on a started loader: the renderer and
 * screen tables, an item property read from stack data, the item and fluid client extensions, the
 * mind-control payload handlers and the JSON animation player. One loader and one client start are
 * built before all tests and shared, so every test reads the same tables. Payloads are fed
 * straight into the handler registered for their type, with a context that runs queued work at
 * once, so their effects can be checked as soon as receive returns. Mind-control state is held
 * statically on LegacyMindControlClient, and the puppet test ends with a logout that resets it.
 */
package xol.lostinfinity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import example.ClientStart;
import example.ExampleLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.item.LegacyArmorItem;
import xol.lostinfinity.item.LegacyElementiumBowItem;
import xol.lostinfinity.network.LegacyNetwork;

/** The client jobs the example loader's client start runs, and the rules they rest on. */
class ClientStartTest {
    /**
     * Kept so receive can look up payload registrations on the same loader the client start was
     * built from.
     */
    private static ExampleLoader loader;
    private static ClientStart client;

    @BeforeAll
    static void start() throws Exception {
        loader = ExampleLoader.started();
        // ClientStart.of is given the started loader, so the loader has to start on the line above
        // first.
        client = ClientStart.of(loader);
    }

    /**
     * Maps each registered object back to its registry id, so a table keyed by objects can be
     * compared with a set of ids.
     */
    private static <T> Set<ResourceLocation> modIds(Registry<T> registry, Set<? extends T> entries) {
        return entries.stream().map(registry::getKey).collect(Collectors.toSet());
    }

    /**
     * Keeps only ids in the mod's namespace, so vanilla entries take no part in the comparisons.
     */
    private static <T> Set<ResourceLocation> modIds(Registry<T> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("lostinfinity")).collect(Collectors.toSet());
    }

    @Test
    void everyMobAndProjectileTypeGetsABuiltRenderer() {
        // Set equality checks two things: every mod entity type has a renderer, and no renderer
        // key maps to an id outside the mod namespace.
        assertEquals(modIds(BuiltInRegistries.ENTITY_TYPE), modIds(BuiltInRegistries.ENTITY_TYPE, client.entityRenderers.keySet()));
        assertInstanceOf(LegacyCthulhuRenderer.class, client.entityRenderers.get(BuiltInRegistries.ENTITY_TYPE.get(
                ResourceLocation.fromNamespaceAndPath("lostinfinity", "cthulhu"))));
        // Block entity renderers are checked by exact count, so adding or removing one means
        // changing this number.
        assertEquals(7, client.blockEntityRenderers.size());
    }

    @Test
    void everyMenuGetsAScreen() {
        // The same two-way id comparison as for renderers: each mod menu has a screen, and no
        // screen is keyed by a non-mod menu.
        assertEquals(modIds(BuiltInRegistries.MENU), modIds(BuiltInRegistries.MENU, client.screens.getScreens().keySet()));
    }

    @Test
    void itemPropertyReadsTheStacksData() {
        ItemStack branch = new ItemStack(LegacyContent.item("branch_of_life"));
        var deviation = ItemProperties.getProperty(branch, ResourceLocation.fromNamespaceAndPath("lostinfinity", "deviation"));
        // A stack with no stored data reads as 0.
        assertEquals(0.0F, deviation.unclampedCall(branch, null, null, 0));
        CompoundTag data = new CompoundTag();
        data.putInt("deviation_data", 2);
        // The tag is set again after each change, so the test does not depend on whether the stack
        // sees later edits to the same CompoundTag.
        LegacyItemStackData.set(branch, data);
        // A deviation_data of 2 reads as 2/3; the tolerance absorbs float rounding in the
        // division.
        assertEquals(2.0F / 3.0F, deviation.unclampedCall(branch, null, null, 0), 1.0E-6F);
        data.putInt("deviation_data", 5);
        LegacyItemStackData.set(branch, data);
        // A value of 5 would be 5/3 if it were divided by three the same way, but it is expected
        // to read as 1, so the property caps its result at 1.
        assertEquals(1.0F, deviation.unclampedCall(branch, null, null, 0));
    }

    @Test
    void clientExtensionsReachArmorBowAndAcid() {
        LocalPlayer player = new LocalPlayer(new ClientLevel(Level.OVERWORLD));
        // Picks whichever armor item has an extension registered; orElseThrow fails the test if
        // there is none.
        Item armor = client.itemExtensions.keySet().stream().filter(LegacyArmorItem.class::isInstance).findFirst().orElseThrow();
        // A humanoid model baked from the slim player layer is passed in as the original model
        // that the extension may replace.
        HumanoidModel<?> original = new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM));
        // The extension has to return its own LegacyArmorModel instead of the original model it
        // was given.
        assertInstanceOf(LegacyArmorModel.class, client.itemExtensions.get(armor)
                .getGenericArmorModel(player, new ItemStack(armor), EquipmentSlot.HEAD, original));
        Item bow = client.itemExtensions.keySet().stream().filter(LegacyElementiumBowItem.class::isInstance).findFirst().orElseThrow();
        assertEquals(HumanoidModel.ArmPose.BOW_AND_ARROW, client.itemExtensions.get(bow).getArmPose(player, InteractionHand.MAIN_HAND, new ItemStack(bow)));
        // Only the first fluid extension is read, and it is expected to be the concentrated acid's
        // still texture.
        assertEquals(ResourceLocation.fromNamespaceAndPath("lostinfinity", "blocks/concentrated_acid_still"),
                client.fluidExtensions.values().iterator().next().getStillTexture());
    }

    /**
     * Finds the registration whose payload type matches and calls its handler directly, without
     * any network involved.
     */
    private static <T extends CustomPacketPayload> void receive(T payload, LocalPlayer player) {
        // The unchecked cast is needed because registrations are held without their payload type;
        // filtering on payload.type() picks the matching one.
        @SuppressWarnings("unchecked")
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) loader.payloads().payloads().stream()
                .filter(candidate -> candidate.type().equals(payload.type())).findFirst().orElseThrow();
        registration.handler().handle(payload, new IPayloadContext() {
            @Override
            public LocalPlayer player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                // Running the work at once on the calling thread makes the state change visible as
                // soon as handle returns.
                work.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    @Test
    void puppetPayloadsDriveTheMindControlClientOnlyWhileControlledUntilDisconnect() {
        LocalPlayer player = new LocalPlayer(new ClientLevel(Level.OVERWORLD));
        // While the state is CONTROLLING, input packets are not recorded, so lastForward stays 0
        // afterwards.
        receive(new LegacyNetwork.PuppetStatePacket(LegacyMindControlClient.CONTROLLING), player);
        receive(new LegacyNetwork.PuppetInputPacket(0.5F, -1.0F, true, false), player);
        assertEquals(0.0F, LegacyMindControlClient.getLastForward());
        // Once the state is CONTROLLED, the same input packet is recorded field by field.
        receive(new LegacyNetwork.PuppetStatePacket(LegacyMindControlClient.CONTROLLED), player);
        receive(new LegacyNetwork.PuppetInputPacket(0.5F, -1.0F, true, false), player);
        assertEquals(LegacyMindControlClient.CONTROLLED, LegacyMindControlClient.getState());
        assertEquals(0.5F, LegacyMindControlClient.getLastForward());
        assertEquals(-1.0F, LegacyMindControlClient.getLastStrafe());
        assertTrue(LegacyMindControlClient.getLastJump());
        // Posting the logout event on the global bus puts the state back to NONE and clears the
        // recorded input. This also keeps other tests from seeing leftover static state.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        assertEquals(LegacyMindControlClient.NONE, LegacyMindControlClient.getState());
        assertEquals(0.0F, LegacyMindControlClient.getLastForward());
    }

    @Test
    void jsonAnimationInterpolatesLoopsHoldsAndRejectsMissingClipsAndBones() {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath("lostinfinity", "animation/cthulhu/cthulhu.json");
        // get creates an empty ModelPart for any bone the first time it is asked for, so apply
        // finds every bone that the clip names.
        Map<String, ModelPart> parts = new HashMap<>() {
            @Override
            public ModelPart get(Object bone) {
                return computeIfAbsent((String) bone, ignored -> new ModelPart(PartPose.ZERO, Map.of()));
            }
        };
        // The idle clip at time 5 is expected to rotate Body_2 by 1.25 degrees about x.
        LegacyJsonAnimation.apply(file, "idle", 5.0F, parts);
        assertEquals(Math.toRadians(1.25), parts.get("Body_2").xRot, 1.0E-6);
        // The same part map is reused, and after the break clip at time 9 Body_2 is expected at
        // 1.25 + 30 degrees.
        LegacyJsonAnimation.apply(file, "break", 9.0F, parts);
        assertEquals(Math.toRadians(1.25 + 30.0), parts.get("Body_2").xRot, 1.0E-6);
        // An unknown clip name throws instead of leaving the parts unchanged.
        assertThrows(IllegalStateException.class, () -> LegacyJsonAnimation.apply(file, "missing", 0.0F, parts));
        // An empty map cannot supply any bone, so a known clip applied to it throws as well.
        assertThrows(IllegalStateException.class, () -> LegacyJsonAnimation.apply(file, "idle", 0.0F, Map.of()));
    }
}
