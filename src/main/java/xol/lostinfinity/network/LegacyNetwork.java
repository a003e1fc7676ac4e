/*
 * Defines the mod's custom play payloads, registers their handlers with NeoForge, and offers send
 * helpers for both sides. Client requests for item mode, armor set bonus, dismount, legacy jump
 * and puppet input are queued onto the main thread and passed to content classes. Server payloads
 * for particles, moving sounds, head hunter positions, puppet state and forwarded puppet input
 * reach LegacyClientPayloadHandlers only on a client dist. The server-side send helpers check
 * coordinates and ranges first and silently drop bad input. Puppet input goes from controller to
 * server to target, and a shared per-controller tick map limits forwarding to one input per game
 * tick.
 */
package xol.lostinfinity.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import xol.lostinfinity.client.LegacyClientPayloadHandlers;
import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyDimensionEffectEvents;
import xol.lostinfinity.content.LegacyEntityDamageContracts;
import xol.lostinfinity.item.LegacyArmorEvents;
import xol.lostinfinity.item.LegacyElementiumBowItem;
import xol.lostinfinity.item.LegacyHeldDefense;
import xol.lostinfinity.item.LegacyLostBladesItem;
import xol.lostinfinity.item.LegacyModeSelectable;

public final class LegacyNetwork {
    /**
     * Version string handed to the payload registrar; every payload below is registered under it.
     */
    private static final String PROTOCOL = "1";
    /**
     * Radius in blocks for the level-wide particle helpers. It is compared squared (90 * 90 =
     * 8100), so a player exactly 90 blocks away still receives the packet.
     */
    private static final double LEGACY_EFFECT_RANGE = 90.0;
    /**
     * Largest absolute value any coordinate may have in isValidNetworkPosition; larger or
     * non-finite positions are never put into a packet.
     */
    private static final double MAX_NETWORK_COORDINATE = 30_000_000.0;
    /**
     * Limit on each absolute spread value in sendNamedParticle; a larger value drops the whole
     * packet rather than being clamped.
     */
    private static final double MAX_NAMED_PARTICLE_SPREAD = 128.0;
    /**
     * Limit on absolute speed in sendNamedParticle, also enforced by dropping the packet.
     */
    private static final double MAX_NAMED_PARTICLE_SPEED = 128.0;
    /**
     * Lower bound for the clamped extra value; -10 is sent as -5.
     */
    private static final int MIN_SIMPLE_EXTRA = -5;
    /**
     * Upper bound for the clamped extra value; 5000 is sent as 4091.
     */
    private static final int MAX_SIMPLE_EXTRA = 4091;
    /**
     * Inclusive volume range is 0 to 64; anything outside it makes playMovingSoundAround return
     * -1.
     */
    private static final float MAX_MOVING_SOUND_VOLUME = 64.0F;
    /**
     * Inclusive pitch range is 0 to 4, enforced the same way as volume.
     */
    private static final float MAX_MOVING_SOUND_PITCH = 4.0F;
    /**
     * Inclusive repeat delay range is 0 to 1200; a delay outside it rejects the sound.
     */
    private static final int MAX_MOVING_SOUND_DELAY = 1200;
    /**
     * Shared counter that gives each started moving sound its id, starting at 0. A later stop
     * packet must quote the same id.
     */
    private static final AtomicInteger MOVING_SOUND_IDS = new AtomicInteger();
    /**
     * Maps a controller's UUID to the game tick of its last accepted puppet input. Entries leave
     * only through clearPuppetInputRateLimit.
     */
    private static final Map<UUID, Long> PUPPET_INPUT_TICKS = new ConcurrentHashMap<>();
    /**
     * Set by the first register(IEventBus) call so the payload listener is added to the mod bus
     * only once.
     */
    private static boolean listenerRegistered;

    private LegacyNetwork() {
    }

    /**
     * Later calls return at once, so the payloads are never registered twice on the same
     * registrar.
     */
    public static void register(IEventBus modBus) {
        if (listenerRegistered) {
            return;
        }
        listenerRegistered = true;
        modBus.addListener(LegacyNetwork::registerPayloads);
    }

    public static void register() {
    }

    /**
     * Each handler wraps its work in enqueueWork so game state is touched on the main thread, not
     * the network thread. Server handlers act only when the sender is a ServerPlayer. Client
     * handlers check FMLEnvironment.dist so the client handler class is reached only on a physical
     * client.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        // The packet has no fields; the server works from the sender's main-hand item.
        registrar.playToServer(ItemModePacket.TYPE, ItemModePacket.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                handleItemModeRequest(player);
            }
        }));
        // The set bonus toggle also has no payload; all state lives on the server player.
        registrar.playToServer(ArmorSetBonusPacket.TYPE, ArmorSetBonusPacket.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                LegacyArmorEvents.toggleSetBonus(player);
            }
        }));
        // Hands the target UUID and its float position to the client handler.
        registrar.playToClient(HeadHunterUpdatePacket.TYPE, HeadHunterUpdatePacket.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                LegacyClientPayloadHandlers.handleHeadHunter(packet.id(), packet.x(), packet.y(), packet.z());
            }
        }));
        // State is one of the PuppetStatePacket constants NONE, CONTROLLED or CONTROLLING.
        registrar.playToClient(PuppetStatePacket.TYPE, PuppetStatePacket.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                LegacyClientPayloadHandlers.handlePuppetState(packet.state());
            }
        }));
        // Id and extra are passed unchanged; extra was already clamped by the sender.
        registrar.playToClient(SimpleParticlePacket.TYPE, SimpleParticlePacket.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                LegacyClientPayloadHandlers.handleSimpleParticle(packet.id(), packet.extra(), packet.x(), packet.y(), packet.z());
            }
        }));
        // The count arrives already clamped to 0..4096, and the spreads and speed arrive within
        // their limits.
        registrar.playToClient(NamedParticlePacket.TYPE, NamedParticlePacket.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                LegacyClientPayloadHandlers.handleNamedParticle(packet.id(), packet.x(), packet.y(), packet.z(), packet.count(),
                    packet.spreadX(), packet.spreadY(), packet.spreadZ(), packet.speed());
            }
        }));
        // Category arrives as a SoundSource ordinal and the source as a network entity id; the
        // client resolves both locally.
        registrar.playToClient(MovingSoundPacket.TYPE, MovingSoundPacket.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                LegacyClientPayloadHandlers.handleMovingSound(packet.soundId(), packet.sound(), packet.category(),
                        packet.sourceEntityId(), packet.volume(), packet.pitch(), packet.repeat(), packet.repeatDelay());
            }
        }));
        // Stops the client sound that was started with the same soundId.
        registrar.playToClient(MovingSoundStopPacket.TYPE, MovingSoundStopPacket.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                LegacyClientPayloadHandlers.handleMovingSoundStop(packet.soundId());
            }
        }));
        // The first handler runs on the client and the second on the server. The controller's
        // client sends raw input to the server. The server checks it, rate-limits it and sends a
        // new packet to the target's client, which applies it.
        registrar.playBidirectional(PuppetInputPacket.TYPE, PuppetInputPacket.CODEC, new DirectionalPayloadHandler<>(
            (packet, context) -> context.enqueueWork(() -> {
                if (FMLEnvironment.dist.isClient()) {
                    LegacyClientPayloadHandlers.handlePuppetInput(packet.forward(), packet.strafe(), packet.jump(), packet.sneak());
                }
            }),
            (packet, context) -> context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer controller) {
                    handlePuppetInputRequest(controller, packet.forward(), packet.strafe(), packet.jump(), packet.sneak());
                }
            })));
        // The dismount request is honoured only while the player's vehicle passes
        // isRecoveredMultipleLivesMount; in every other case it is ignored.
        registrar.playToServer(DismountPacket.TYPE, DismountPacket.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                && LegacyEntityDamageContracts.isRecoveredMultipleLivesMount(player.getVehicle())) {
                player.stopRiding();
            }
        }));
        // The jump itself is resolved entirely on the server by LegacyDimensionEffectEvents.
        registrar.playToServer(LegacyJumpPacket.TYPE, LegacyJumpPacket.CODEC, (packet, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                LegacyDimensionEffectEvents.handleLegacyJump(player);
            }
        }));
    }

    /**
     * The client-side helpers below use sendToServer, so they must run on a client that has a
     * server connection.
     */
    public static void sendLegacyJump() {
        PacketDistributor.sendToServer(new LegacyJumpPacket());
    }

    public static void sendItemMode() {
        PacketDistributor.sendToServer(new ItemModePacket());
    }

    public static void sendArmorSetBonus() {
        PacketDistributor.sendToServer(new ArmorSetBonusPacket());
    }

    public static void sendDismount() {
        PacketDistributor.sendToServer(new DismountPacket());
    }

    /**
     * The values go out unchecked; the server rejects non-finite values and clamps the others to
     * -1..1.
     */
    public static void sendPuppetInput(float forward, float strafe, boolean jump, boolean sneak) {
        PacketDistributor.sendToServer(new PuppetInputPacket(forward, strafe, jump, sneak));
    }

    /**
     * The packet goes to each player in the level within LEGACY_EFFECT_RANGE. Coordinates are
     * narrowed to float, so far from the origin they lose precision: near 30,000,000 the float
     * step is 2 blocks.
     */
    public static void sendSimpleParticle(ServerLevel level, int effectId, int extra, double x, double y, double z) {
        if (!isValidNetworkPosition(x, y, z)) {
            return;
        }

        // One packet is built and reused for every recipient.
        SimpleParticlePacket packet = new SimpleParticlePacket(effectId, net.minecraft.util.Mth.clamp(extra, MIN_SIMPLE_EXTRA, MAX_SIMPLE_EXTRA), (float) x, (float) y, (float) z);
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(x, y, z) <= LEGACY_EFFECT_RANGE * LEGACY_EFFECT_RANGE) {
                PacketDistributor.sendToPlayer(player, packet);
            }
        }
    }

    // Sends the effect to this player only.
    public static void sendSimpleParticle(ServerPlayer player, int effectId, int extra, double x, double y, double z) {
        // Only the position check and the clamp apply here. There is no distance filter, so the
        // given player receives the effect however far away it is.
        if (!isValidNetworkPosition(x, y, z)) {
            return;
        }

        PacketDistributor.sendToPlayer(player, new SimpleParticlePacket(effectId, net.minecraft.util.Mth.clamp(extra, MIN_SIMPLE_EXTRA, MAX_SIMPLE_EXTRA), (float) x, (float) y, (float) z));
    }

    /**
     * The name limit of 128 is the same maximum the codec passes to writeUtf and readUtf, so an
     * accepted name can also be encoded.
     */
    public static void sendNamedParticle(ServerLevel level, String particleName, double x, double y, double z, int count, double spreadX, double spreadY, double spreadZ, double speed) {
        if (particleName == null
            || particleName.length() > 128
            || !isValidNetworkPosition(x, y, z)
            || !Double.isFinite(spreadX)
            || !Double.isFinite(spreadY)
            || !Double.isFinite(spreadZ)
            || !Double.isFinite(speed)
            || Math.abs(spreadX) > MAX_NAMED_PARTICLE_SPREAD
            || Math.abs(spreadY) > MAX_NAMED_PARTICLE_SPREAD
            || Math.abs(spreadZ) > MAX_NAMED_PARTICLE_SPREAD
            || Math.abs(speed) > MAX_NAMED_PARTICLE_SPEED) {
            return;
        }

        // Count is clamped to 0..4096, so -3 is sent as 0 and 10000 as 4096.
        NamedParticlePacket packet = new NamedParticlePacket(particleName, (float) x, (float) y, (float) z, java.lang.Math.max(0, java.lang.Math.min(count, 4096)), (float) spreadX, (float) spreadY, (float) spreadZ, (float) speed);
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(x, y, z) <= LEGACY_EFFECT_RANGE * LEGACY_EFFECT_RANGE) {
                PacketDistributor.sendToPlayer(player, packet);
            }
        }
    }

    /**
     * Returns the new sound id, or -1 when any check fails. The packet goes only to players
     * tracking the source entity. Category is sent as its ordinal, so both sides need the same
     * SoundSource order.
     */
    public static int playMovingSoundAround(ServerLevel level, Entity sourceEntity, SoundEvent sound, net.minecraft.sounds.SoundSource category, float volume, float pitch, boolean repeat, int repeatDelay) {
        if (sourceEntity == null || sound == null || category == null || sourceEntity.level() != level || sourceEntity.isRemoved()
            || !isValidNetworkPosition(sourceEntity.getX(), sourceEntity.getY(), sourceEntity.getZ())
            || !Float.isFinite(volume) || volume < 0.0F || volume > MAX_MOVING_SOUND_VOLUME
            || !Float.isFinite(pitch) || pitch < 0.0F || pitch > MAX_MOVING_SOUND_PITCH
            || repeatDelay < 0 || repeatDelay > MAX_MOVING_SOUND_DELAY) {
            return -1;
        }

        // The client looks the sound up by this registry key, so a SoundEvent with no key cannot
        // be sent.
        ResourceLocation soundId = BuiltInRegistries.SOUND_EVENT.getKey(sound);
        if (soundId == null) {
            return -1;
        }

        // The id is taken only after every check has passed, so rejected calls do not use up ids.
        final int movingSoundId = MOVING_SOUND_IDS.getAndIncrement();
        PacketDistributor.sendToPlayersTrackingEntity(sourceEntity,
                new MovingSoundPacket(movingSoundId, soundId, category.ordinal(), sourceEntity.getId(), volume, pitch,
                        repeat, repeatDelay));
        return movingSoundId;
    }

    /**
     * A negative id, including the -1 from a rejected play call, sends nothing.
     */
    public static void stopMovingSoundAround(ServerLevel level, Entity sourceEntity, int movingSoundId) {
        if (sourceEntity == null || sourceEntity.level() != level || movingSoundId < 0) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingEntity(sourceEntity, new MovingSoundStopPacket(movingSoundId));
    }

    /**
     * Only the viewer receives the target's UUID and position; the target is sent nothing.
     */
    public static void sendHeadHunterUpdate(ServerPlayer viewer, ServerPlayer target) {
        if (viewer == null || target == null || !isValidNetworkPosition(target.getX(), target.getY(), target.getZ())) {
            return;
        }

        PacketDistributor.sendToPlayer(viewer, new HeadHunterUpdatePacket(target.getUUID(), (float) target.getX(), (float) target.getY(), (float) target.getZ()));
    }

    /**
     * Double.isFinite rejects NaN and both infinities before the magnitude tests run.
     */
    private static boolean isValidNetworkPosition(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                && java.lang.Math.abs(x) <= MAX_NETWORK_COORDINATE
                && java.lang.Math.abs(y) <= MAX_NETWORK_COORDINATE
                && java.lang.Math.abs(z) <= MAX_NETWORK_COORDINATE;
    }

    /**
     * The target is told it is CONTROLLED and the controller that it is CONTROLLING. Each send is
     * skipped for a null or removed player.
     */
    public static void bindPuppetPair(ServerPlayer controller, ServerPlayer target) {
        sendPuppetState(target, PuppetStatePacket.CONTROLLED);
        sendPuppetState(controller, PuppetStatePacket.CONTROLLING);
    }

    /**
     * Both sides go back to NONE, under the same null and removal guard.
     */
    public static void clearPuppetPair(ServerPlayer controller, ServerPlayer target) {
        sendPuppetState(target, PuppetStatePacket.NONE);
        sendPuppetState(controller, PuppetStatePacket.NONE);
    }

    /**
     * Forgets the player's last accepted input tick; a null player is ignored.
     */
    public static void clearPuppetInputRateLimit(Player player) {
        if (player != null) {
            PUPPET_INPUT_TICKS.remove(player.getUUID());
        }
    }

    /**
     * A null or removed player receives nothing.
     */
    private static void sendPuppetState(ServerPlayer player, int state) {
        if (player != null && !player.isRemoved()) {
            PacketDistributor.sendToPlayer(player, new PuppetStatePacket(state));
        }
    }

    /**
     * Rejects dead controllers and non-finite axes before the tick check, so bad packets do not
     * update the tick map.
     */
    public static void handlePuppetInputRequest(ServerPlayer controller, float forward, float strafe, boolean jump, boolean sneak) {
        if (controller == null || !controller.isAlive() || !Float.isFinite(forward) || !Float.isFinite(strafe)) {
            return;
        }

        // At most one forwarded input per controller per game tick.
        long gameTime = controller.serverLevel().getGameTime();
        // put stores the current tick and returns the old one. For two packets in tick 500, the
        // first sees 499 or null and goes through, while the second sees 500 and is dropped. The
        // tick is stored before forwarding, so it counts even when no target is found.
        Long previous = PUPPET_INPUT_TICKS.put(controller.getUUID(), gameTime);
        if (previous != null && previous == gameTime) {
            return;
        }

        // Axes are clamped to -1..1, so a forward value of 3.5 becomes 1.0.
        forwardPuppetInput(controller,
                net.minecraft.util.Mth.clamp(forward, -1.0F, 1.0F),
                net.minecraft.util.Mth.clamp(strafe, -1.0F, 1.0F),
                jump,
                sneak);
    }

    /**
     * Checks the main hand first, then the offhand. The first puppet_master stack that stores a
     * PuppetTarget UUID decides the outcome, and the method returns after it whether or not it
     * sent anything. It also returns early if the puppet_master item is not found.
     */
    private static void forwardPuppetInput(ServerPlayer controller, float forward, float strafe, boolean jump, boolean sneak) {
        ItemStack[] held = {controller.getMainHandItem(), controller.getOffhandItem()};
        net.minecraft.world.item.Item puppetMaster = LegacyContent.item("puppet_master");
        if (puppetMaster == null) {
            return;
        }

        for (ItemStack stack : held) {
            if (stack.is(puppetMaster) && LegacyItemStackData.has(stack)
                    && LegacyItemStackData.get(stack).hasUUID("PuppetTarget")) {
                var tag = LegacyItemStackData.get(stack);
                if (tag == null || !tag.hasUUID("PuppetTarget")) {
                    return;
                }
                // Looks the target up by UUID in the server's player list; an offline player gives
                // null.
                ServerPlayer target = controller.getServer().getPlayerList().getPlayer(tag.getUUID("PuppetTarget"));
                // The link must hold from both sides. The target must be another living player in
                // the same level, and its persistent data must name this controller under
                // LostInfinityPuppetController.
                if (target != null && target != controller && target.isAlive() && target.level() == controller.level()
                        && target.getPersistentData().hasUUID("LostInfinityPuppetController")
                        && controller.getUUID().equals(target.getPersistentData().getUUID("LostInfinityPuppetController"))) {
                    PacketDistributor.sendToPlayer(target, new PuppetInputPacket(forward, strafe, jump, sneak));
                }
                return;
            }
        }
    }

    /**
     * Only the main-hand item is used. The checks run in a fixed order, bow, held defense, lost
     * blades and then any LegacyModeSelectable, and the first match wins. Any other item does
     * nothing.
     */
    public static void handleItemModeRequest(ServerPlayer player) {
        if (player == null || !player.isAlive() || player.isRemoved()) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        if (stack.getItem() instanceof LegacyElementiumBowItem bow) {
            bow.cycleMode(stack, player);
        } else if (stack.getItem() instanceof LegacyHeldDefense defense) {
            defense.cycleMode(stack, player);
        } else if (stack.getItem() instanceof LegacyLostBladesItem blades) {
            blades.cycleMode(stack, player);
        } else if (stack.getItem() instanceof LegacyModeSelectable selectable) {
            selectable.cycleMode(stack, player);
        }
    }

    /**
     * Every payload id uses the lostinfinity namespace with the given path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }

    /**
     * The payload type parameter is inferred from the field the result is assigned to.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(id(path));
    }

    /**
     * Carries no fields; the unit codec writes no bytes and decodes to its shared instance.
     */
    private record LegacyJumpPacket() implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<LegacyJumpPacket> TYPE = LegacyNetwork.type("main/legacy_jump");
        private static final StreamCodec<RegistryFriendlyByteBuf, LegacyJumpPacket> CODEC = StreamCodec.unit(new LegacyJumpPacket());

        @Override
        public Type<LegacyJumpPacket> type() {
            return TYPE;
        }
    }

    /**
     * Field-less request; the server finds the item to cycle itself.
     */
    private record ItemModePacket() implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<ItemModePacket> TYPE = LegacyNetwork.type("main/item_mode");
        private static final StreamCodec<RegistryFriendlyByteBuf, ItemModePacket> CODEC = StreamCodec.unit(new ItemModePacket());

        @Override
        public Type<ItemModePacket> type() {
            return TYPE;
        }
    }

    /**
     * Field-less request that triggers the armor set bonus toggle.
     */
    private record ArmorSetBonusPacket() implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<ArmorSetBonusPacket> TYPE = LegacyNetwork.type("main/armor_set_bonus");
        private static final StreamCodec<RegistryFriendlyByteBuf, ArmorSetBonusPacket> CODEC = StreamCodec.unit(new ArmorSetBonusPacket());

        @Override
        public Type<ArmorSetBonusPacket> type() {
            return TYPE;
        }
    }

    /**
     * Encodes the UUID and then three floats; the reader must take them in the same order.
     */
    private record HeadHunterUpdatePacket(UUID id, float x, float y, float z) implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<HeadHunterUpdatePacket> TYPE = LegacyNetwork.type("main/head_hunter_update");
        private static final StreamCodec<RegistryFriendlyByteBuf, HeadHunterUpdatePacket> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeUUID(packet.id);
                    buf.writeFloat(packet.x);
                    buf.writeFloat(packet.y);
                    buf.writeFloat(packet.z);
                },
                buf -> new HeadHunterUpdatePacket(buf.readUUID(), buf.readFloat(), buf.readFloat(), buf.readFloat()));

        @Override
        public Type<HeadHunterUpdatePacket> type() {
            return TYPE;
        }
    }

    /**
     * Sent as a single byte, which holds each of the three state constants.
     */
    public record PuppetStatePacket(int state) implements CustomPacketPayload {
        public static final int NONE = 0;
        public static final int CONTROLLED = 1;
        public static final int CONTROLLING = 2;
        public static final CustomPacketPayload.Type<PuppetStatePacket> TYPE = LegacyNetwork.type("main/puppet_state");
        public static final StreamCodec<RegistryFriendlyByteBuf, PuppetStatePacket> CODEC = StreamCodec.of(
                (buf, packet) -> buf.writeByte(packet.state),
                buf -> new PuppetStatePacket(buf.readByte()));

        @Override
        public Type<PuppetStatePacket> type() {
            return TYPE;
        }
    }

    /**
     * Two floats followed by two booleans. The same record is used in both directions of the
     * bidirectional registration.
     */
    public record PuppetInputPacket(float forward, float strafe, boolean jump, boolean sneak) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PuppetInputPacket> TYPE = LegacyNetwork.type("main/puppet_input");
        public static final StreamCodec<RegistryFriendlyByteBuf, PuppetInputPacket> CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, PuppetInputPacket::forward,
                ByteBufCodecs.FLOAT, PuppetInputPacket::strafe,
                ByteBufCodecs.BOOL, PuppetInputPacket::jump,
                ByteBufCodecs.BOOL, PuppetInputPacket::sneak,
                PuppetInputPacket::new);

        @Override
        public Type<PuppetInputPacket> type() {
            return TYPE;
        }
    }

    /**
     * Field-less request; whether it takes effect is decided by the mount check in its handler.
     */
    private record DismountPacket() implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<DismountPacket> TYPE = LegacyNetwork.type("main/dismount");
        private static final StreamCodec<RegistryFriendlyByteBuf, DismountPacket> CODEC = StreamCodec.unit(new DismountPacket());

        @Override
        public Type<DismountPacket> type() {
            return TYPE;
        }
    }

    /**
     * Id and extra are VarInts, so small non-negative values take one byte, while a negative extra
     * such as -5 takes five.
     */
    private record SimpleParticlePacket(int id, int extra, float x, float y, float z) implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<SimpleParticlePacket> TYPE = LegacyNetwork.type("main/simple_particle");
        private static final StreamCodec<RegistryFriendlyByteBuf, SimpleParticlePacket> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SimpleParticlePacket::id,
                ByteBufCodecs.VAR_INT, SimpleParticlePacket::extra,
                ByteBufCodecs.FLOAT, SimpleParticlePacket::x,
                ByteBufCodecs.FLOAT, SimpleParticlePacket::y,
                ByteBufCodecs.FLOAT, SimpleParticlePacket::z,
                SimpleParticlePacket::new);

        @Override
        public Type<SimpleParticlePacket> type() {
            return TYPE;
        }
    }

    /**
     * Count is written as a VarInt, and the name is read back with the same 128 limit it was
     * written with.
     */
    private record NamedParticlePacket(String id, float x, float y, float z, int count, float spreadX, float spreadY, float spreadZ, float speed) implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<NamedParticlePacket> TYPE = LegacyNetwork.type("main/named_particle");
        private static final StreamCodec<RegistryFriendlyByteBuf, NamedParticlePacket> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeUtf(packet.id, 128);
                    buf.writeFloat(packet.x);
                    buf.writeFloat(packet.y);
                    buf.writeFloat(packet.z);
                    buf.writeVarInt(packet.count);
                    buf.writeFloat(packet.spreadX);
                    buf.writeFloat(packet.spreadY);
                    buf.writeFloat(packet.spreadZ);
                    buf.writeFloat(packet.speed);
                },
                buf -> new NamedParticlePacket(buf.readUtf(128), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readVarInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));

        @Override
        public Type<NamedParticlePacket> type() {
            return TYPE;
        }
    }

    /**
     * Fields are written and read in the same order. repeatDelay is a fixed four-byte int while
     * the other integers are VarInts.
     */
    private record MovingSoundPacket(int soundId, ResourceLocation sound, int category, int sourceEntityId, float volume,
            float pitch, boolean repeat, int repeatDelay) implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<MovingSoundPacket> TYPE = LegacyNetwork.type("main/moving_sound");
        private static final StreamCodec<RegistryFriendlyByteBuf, MovingSoundPacket> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeVarInt(packet.soundId);
                    buf.writeResourceLocation(packet.sound);
                    buf.writeVarInt(packet.category);
                    buf.writeVarInt(packet.sourceEntityId);
                    buf.writeFloat(packet.volume);
                    buf.writeFloat(packet.pitch);
                    buf.writeBoolean(packet.repeat);
                    buf.writeInt(packet.repeatDelay);
                },
                buf -> new MovingSoundPacket(buf.readVarInt(), buf.readResourceLocation(), buf.readVarInt(),
                    buf.readVarInt(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readInt()));

        @Override
        public Type<MovingSoundPacket> type() {
            return TYPE;
        }
    }

    /**
     * Carries only the moving sound id that playMovingSoundAround returned.
     */
    private record MovingSoundStopPacket(int soundId) implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<MovingSoundStopPacket> TYPE = LegacyNetwork.type("main/moving_sound_stop");
        private static final StreamCodec<RegistryFriendlyByteBuf, MovingSoundStopPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MovingSoundStopPacket::soundId,
            MovingSoundStopPacket::new);

        @Override
        public Type<MovingSoundStopPacket> type() {
            return TYPE;
        }
    }
}
