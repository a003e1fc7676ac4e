/*
 * Implements four item behaviours, chosen by a Kind value: rods that swap a hit creature for a
 * deviant mob or raise a deviant's mutation, and a relocator that fires projectiles to gather
 * deviants and later release them. Left-clicks go through onLeftClickEntity to the mutation
 * methods, which look up mob ids with recoveredEntityId and spawn replacements from
 * LegacyWorldContent. Right-clicks go through use to the relocator or to the ultimatum teleporter.
 * Gathered deviant ids are kept per player UUID in the relocator item's own map. Each fired
 * projectile is tied to its owner and its deploy list in two static weak maps until
 * impactRelocatorProjectile consumes them.
 */
package xol.lostinfinity.item;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyDimensionProtectionEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.dimension.LegacyDimensionGeneration;
import xol.lostinfinity.dimension.LegacyDimensionTeleporter;
import xol.lostinfinity.entity.LegacyDeviantEntity;

/**
 * One instance exists per registered id, so instance state such as the stored-deviant map is
 * shared by every stack of that item.
 */
public final class LegacyDeviationToolItem extends Item {
    /**
     * Stack data key for the ultimatum rod's teleporter flag; the tooltip and useUltimatum both
     * read it.
     */
    public static final String TELEPORTER_ACTIVE_TAG = "teleporter_active";
    /**
     * Arrival point used when teleporting into the celestial void; the Y and Z constants below
     * complete it.
     */
    public static final double ULTIMATUM_X = 985.0D;
    public static final double ULTIMATUM_Y = 31.0D;
    public static final double ULTIMATUM_Z = 989.0D;

    /**
     * Persistent-data key that holds the mutation level for entities that are neither
     * LegacyDeviantEntity nor LegacyMob.
     */
    private static final String MUTATION_TAG = "Mutation";
    /**
     * Registry paths, under the lostinfinity namespace only, of the mobs that the relocator can
     * capture and the supermutation rod can upgrade.
     */
    private static final Set<String> RELOCATABLE_DEVIANT_IDS = Set.of(
            "deviant_husk", "deviant_wolf", "deviantamalgam", "deviantbat", "deviantbear", "deviantblaze",
            "deviantcavespider", "deviantchicken", "deviantcow", "deviantcreeper", "deviantdimtrader",
            "deviantenderman", "deviantevokervex", "deviantghast", "deviantgolem", "deviantguardian",
            "devianthorse", "deviantllama", "deviantmagmacube", "deviantmooshroom", "deviantocelote",
            "deviantpig", "deviantpiglin", "deviantsheep", "deviantshulker", "deviantskeleton", "deviantskyworm",
            "deviantslime", "deviantslimestrider", "deviantsnowman", "deviantspider", "deviantsquid",
            "deviantstray", "deviantvex", "deviantwitch", "deviantwitherskeleton", "deviantzombie");
    /**
     * Registry paths of deviants that refuse supermutation; hitting one sends the attacker a
     * warning instead.
     */
    private static final Set<String> PRIME_DEVIANT_IDS = Set.of("azross", "kalikos", "zenon");
    /**
     * Links each fired relocator projectile to its thrower; the weak keys and the weak player
     * reference keep this map from holding either one alive.
     */
    private static final Map<LegacyProjectile, WeakReference<Player>> RELOCATOR_OWNER_REFERENCES =
            new WeakHashMap<>();
    /**
     * Snapshot of the ids that a deployer projectile carries, taken at launch and read on impact.
     */
    private static final Map<LegacyProjectile, List<String>> RELOCATOR_DEPLOY_LISTS = new WeakHashMap<>();

    /**
     * Selects the behaviour of one item instance; tryCreate maps each registry id to one value.
     */
    public enum Kind {
        DEVIANT_RELOCATOR,
        DEVIATION_ROD,
        SUPERMUTATION_ROD,
        ULTIMATUM_ROD
    }

    private final Kind kind;
    /**
     * Ids of captured deviants, keyed by owner UUID, in capture order. The lists live only in this
     * map; nothing in this class writes them to the stack or to the player.
     */
    private final Map<UUID, List<String>> storedDeviantsByOwner = new ConcurrentHashMap<>();

    /**
     * Private so that instances come only from tryCreate, which fixes the kind from the id.
     */
    private LegacyDeviationToolItem(Kind kind, Item.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    /**
     * Returns null for any id that is not one of the four tool ids, so the caller can fall back to
     * another item type.
     */
    public static Item tryCreate(String id, Item.Properties properties) {
        LegacyDeviationToolItem item = switch (id) {
            case "deviantrelocator" -> new LegacyDeviationToolItem(Kind.DEVIANT_RELOCATOR, properties);
            case "rodofdeviation" -> new LegacyDeviationToolItem(Kind.DEVIATION_ROD, properties);
            case "supermutationrod" -> new LegacyDeviationToolItem(Kind.SUPERMUTATION_ROD, properties);
            case "rod_of_ultimatum" -> new LegacyDeviationToolItem(Kind.ULTIMATUM_ROD, properties);
            default -> null;
        };
        return item;
    }

    public Kind kind() {
        return kind;
    }

    /**
     * Returning true stops the normal attack, so the rods never damage what they hit. The
     * ultimatum rod tries supermutation first, then deviation, then the ultimatum swap, and stops
     * at the first step that returns true.
     */
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player attacker, Entity target) {
        if (kind == Kind.DEVIATION_ROD) {
            deviateCreature(stack, attacker, target);
            return true;
        }
        if (kind == Kind.SUPERMUTATION_ROD) {
            superMutateCreature(stack, attacker, target);
            return true;
        }
        if (kind == Kind.ULTIMATUM_ROD) {
            if (!superMutateCreature(stack, attacker, target)) {
                if (!deviateCreature(stack, attacker, target)) {
                    ultimatumMutation(stack, attacker, target);
                }
            }
            return true;
        }
        return super.onLeftClickEntity(stack, attacker, target);
    }

    /**
     * Both right-click actions run as side effects; the result still comes from super.use.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (kind == Kind.DEVIANT_RELOCATOR) {
            useRelocator(level, player);
        } else if (kind == Kind.ULTIMATUM_ROD) {
            useUltimatum(level, player, stack);
        }
        return super.use(level, player, hand);
    }

    /**
     * Replaces the target with its deviant form. On the client it only draws particles and returns
     * false, so on that side the ultimatum rod goes on to its next step.
     */
    public boolean deviateCreature(ItemStack stack, Player attacker, Entity target) {
        if (attacker.level().isClientSide) {
            sendClientMutationParticles(attacker.level(), target,
                    ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 1.0F, 1.0F), true);
            return false;
        }
        // A null id means the target has no deviant form; the method returns false before any work
        // is done on the server.
        String replacementId = deviantIdFor(target);
        if (replacementId == null) {
            return false;
        }
        if (!(attacker.level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        EntityType<LegacyMob> type = LegacyWorldContent.mobType(replacementId);
        LegacyMob replacement = type == null ? null : type.create(serverLevel);
        if (replacement == null) {
            return false;
        }
        // Position, push area and sound source are read before discard, because the target is gone
        // once it is removed. The push area is the target's box grown by 4 blocks on every side.
        Vec3 position = target.position();
        AABB pushBounds = target.getBoundingBox().inflate(4.0D);
        SoundSource source = target.getSoundSource();
        replacement.setPos(position.x, position.y, position.z);
        target.discard();
        serverLevel.addFreshEntity(replacement);
        pushPlayersAway(serverLevel, pushBounds, position, source, 2.0F);
        return true;
    }

    /**
     * Raises a deviant from mutation 0 to 1. The method returns true for a relocatable deviant on
     * either side, even when the client only draws lava particles, so the ultimatum rod stops
     * there.
     */
    public boolean superMutateCreature(ItemStack stack, Player attacker, Entity target) {
        if (isRelocatableDeviant(target)) {
            // A deviant that already has any mutation level is left alone, and false is returned
            // so the caller can try deviation next.
            if (getMutation(target) != 0) {
                return false;
            }
            if (!attacker.level().isClientSide && attacker.level() instanceof ServerLevel serverLevel) {
                setMutation(target, 1);
                if (target instanceof LegacyDeviantEntity deviant) {
                    deviant.updateSupermutationAI();
                }
                serverLevel.playSound(null, target.blockPosition(),
                        LegacyContent.sound("supermutation"), target.getSoundSource(), 3.0F, 1.0F);
            } else if (attacker.level().isClientSide) {
                sendClientMutationParticles(attacker.level(), target, ParticleTypes.LAVA, false);
            }
            return true;
        }
        // Prime deviants are never mutated; the server only warns the attacker and plays a reflect
        // sound at the target.
        if (isPrimeDeviant(target) && !attacker.level().isClientSide) {
            attacker.sendSystemMessage(Component.literal("The deviant resists the power from the supermutation rod.")
                    .withStyle(ChatFormatting.RED));
            attacker.level().playSound(null, target.blockPosition(),
                    LegacyContent.sound("mirrorzombie_reflect"), target.getSoundSource(), 3.0F, 1.0F);
        }
        return false;
    }

    /**
     * Same swap as deviateCreature, but for the ultimatum replacements only. The client returns
     * true once a replacement id exists, so that side ends the rod's chain as well.
     */
    public boolean ultimatumMutation(ItemStack stack, Player attacker, Entity target) {
        String replacementId = ultimatumReplacementId(target, attacker.level().dimension());
        if (replacementId == null) {
            return false;
        }
        if (attacker.level().isClientSide) {
            return true;
        }
        if (!(attacker.level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        EntityType<LegacyMob> type = LegacyWorldContent.mobType(replacementId);
        LegacyMob replacement = type == null ? null : type.create(serverLevel);
        if (replacement == null) {
            return false;
        }
        Vec3 position = target.position();
        AABB pushBounds = target.getBoundingBox().inflate(4.0D);
        SoundSource source = target.getSoundSource();
        replacement.setPos(position.x, position.y, position.z);
        target.discard();
        serverLevel.addFreshEntity(replacement);
        pushPlayersAway(serverLevel, pushBounds, position, source, 2.0F);
        // This plays the deviation sound on top of the one that pushPlayersAway has already
        // played.
        serverLevel.playSound(null, position.x, position.y, position.z, LegacyContent.sound("deviation"),
                source, 3.0F, 1.0F);
        return true;
    }

    /**
     * Maps a creature to the registry path of its deviant, or returns null. Order matters for
     * subclasses: MushroomCow is tested before Cow, MagmaCube before Slime, CaveSpider before
     * Spider, and Husk and ZombifiedPiglin before Zombie, so each one gets its own deviant rather
     * than its parent's. For example, a mooshroom yields "deviantmooshroom", not "deviantcow".
     */
    @Nullable
    public static String deviantIdFor(Entity target) {
        if (target instanceof PolarBear) {
            return "deviantbear";
        }
        if (target instanceof Wolf) {
            return "deviant_wolf";
        }
        if (target instanceof Horse) {
            return "devianthorse";
        }
        if (target instanceof Pig) {
            return "deviantpig";
        }
        if (target instanceof Sheep) {
            return "deviantsheep";
        }
        if (target instanceof Husk) {
            return "deviant_husk";
        }
        if (target instanceof Blaze) {
            return "deviantblaze";
        }
        if (target instanceof Chicken) {
            return "deviantchicken";
        }
        if (target instanceof WitherSkeleton) {
            return "deviantwitherskeleton";
        }
        if (target instanceof MushroomCow) {
            return "deviantmooshroom";
        }
        if (target instanceof Cow) {
            return "deviantcow";
        }
        if (target instanceof Ocelot) {
            return "deviantocelote";
        }
        if (target instanceof Creeper) {
            return "deviantcreeper";
        }
        if (target instanceof Guardian) {
            return "deviantguardian";
        }
        if (target instanceof Ghast) {
            return "deviantghast";
        }
        if (target instanceof EnderMan) {
            return "deviantenderman";
        }
        if (target instanceof Llama) {
            return "deviantllama";
        }
        if (target instanceof MagmaCube) {
            return "deviantmagmacube";
        }
        if (target instanceof ZombifiedPiglin) {
            return "deviantpiglin";
        }
        if (target instanceof Skeleton) {
            return "deviantskeleton";
        }
        if (target instanceof Slime) {
            return "deviantslime";
        }
        if (target instanceof Squid) {
            return "deviantsquid";
        }
        // Mobs from this mod are matched by registry path rather than by class.
        if ("slimestrider".equals(recoveredEntityId(target))) {
            return "deviantslimestrider";
        }
        if (target instanceof SnowGolem) {
            return "deviantsnowman";
        }
        if (target instanceof CaveSpider) {
            return "deviantcavespider";
        }
        if (target instanceof Spider) {
            return "deviantspider";
        }
        if (target instanceof Stray) {
            return "deviantstray";
        }
        if (target instanceof Vex) {
            return "deviantvex";
        }
        if (target instanceof Witch) {
            return "deviantwitch";
        }
        if (target instanceof Zombie) {
            return "deviantzombie";
        }
        if (target instanceof IronGolem) {
            return "deviantgolem";
        }
        if (target instanceof Bat) {
            return "deviantbat";
        }
        if ("dimensionalmerchant".equals(recoveredEntityId(target))) {
            return "deviantdimtrader";
        }
        return null;
    }

    /**
     * Ultimatum replacements work only while the attacker is in the celestial void; anywhere else,
     * or for any target other than a wither or an evoker, the result is null.
     */
    @Nullable
    public static String ultimatumReplacementId(Entity target, ResourceKey<Level> dimension) {
        if (!LegacyDimensionProtectionEvents.CELESTIAL_VOID.equals(dimension)) {
            return null;
        }
        if (target instanceof WitherBoss) {
            return "deviant_wither";
        }
        if (target instanceof Evoker) {
            return "deviantevoker";
        }
        return null;
    }

    /**
     * Vanilla and other mods' mobs give "" from recoveredEntityId, which never matches, so only
     * this mod's listed deviants count.
     */
    public static boolean isRelocatableDeviant(Entity entity) {
        return RELOCATABLE_DEVIANT_IDS.contains(recoveredEntityId(entity));
    }

    public static boolean isPrimeDeviant(Entity entity) {
        return PRIME_DEVIANT_IDS.contains(recoveredEntityId(entity));
    }

    /**
     * Reads the mutation level from whichever storage the entity type uses. The
     * LegacyDeviantEntity check runs first, so an entity that is also a LegacyMob takes that path.
     * The persistent-data path yields 0 when the tag is absent.
     */
    public static int getMutation(Entity entity) {
        if (entity instanceof LegacyDeviantEntity deviant) {
            return deviant.getMutation();
        }
        if (entity instanceof LegacyMob mob) {
            return mob.getRecoveredMutation();
        }
        return entity.getPersistentData().getInt(MUTATION_TAG);
    }

    /**
     * Writes to the same storage that getMutation reads, using the same type order; for a
     * LegacyDeviantEntity it also refreshes the supermutation AI.
     */
    public static void setMutation(Entity entity, int mutation) {
        if (entity instanceof LegacyDeviantEntity deviant) {
            deviant.setMutation(mutation);
            deviant.updateSupermutationAI();
        } else if (entity instanceof LegacyMob mob) {
            mob.setRecoveredMutation(mutation);
        } else {
            entity.getPersistentData().putInt(MUTATION_TAG, mutation);
        }
    }

    /**
     * Total across all owners; the tooltip shows this figure, not the viewer's own count.
     */
    public int storedDeviantCount() {
        return storedDeviantsByOwner.values().stream().mapToInt(List::size).sum();
    }

    /**
     * Reads without creating an entry, so an unknown player counts as 0 and the map is left
     * unchanged.
     */
    public int storedDeviantCount(Player owner) {
        return storedDeviantsByOwner.getOrDefault(owner.getUUID(), List.of()).size();
    }

    public int relocatableDeviantTypeCount() {
        return RELOCATABLE_DEVIANT_IDS.size();
    }

    public void clearStoredDeviantsForTest() {
        storedDeviantsByOwner.clear();
    }

    /**
     * Storage lives on the registered relocator item rather than on a stack, so that item is
     * looked up by id; nothing happens if the id resolves to some other item.
     */
    public static void clearPlayerStorage(Player player) {
        Item item = LegacyContent.item("deviantrelocator");
        if (item instanceof LegacyDeviationToolItem relocator) {
            relocator.storedDeviantsByOwner.remove(player.getUUID());
        }
    }

    /**
     * Creates and keeps an empty list for a new owner, so callers can add to the result directly.
     */
    private List<String> storedDeviantsFor(Player owner) {
        return storedDeviantsByOwner.computeIfAbsent(owner.getUUID(), ignored -> new ArrayList<>());
    }

    /**
     * Sneaking fires a deployer that carries the stored deviants; otherwise it fires a sucker that
     * gathers deviants. The client returns at once, and the server spawns the projectile.
     */
    private void useRelocator(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        List<String> stored = storedDeviantsFor(player);
        String projectileId = player.isShiftKeyDown() ? "deviantdeployer" : "deviantsucker";
        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(projectileId);
        LegacyProjectile projectile = type == null ? null : type.create(serverLevel);
        if (projectile != null) {
            projectile.setPos(player.getX(), player.getEyeY() - 0.1D, player.getZ());
            projectile.setOwner(player);
            RELOCATOR_OWNER_REFERENCES.put(projectile, new WeakReference<>(player));
            projectile.shootGalaxyThrowable(player, 1.5F, 1.0F);
            // The stored list is copied to the projectile and then cleared at launch, so the
            // deviants leave storage when the shot is fired, not when it lands. If the projectile
            // can't be created, this block is skipped and storage stays as it was.
            if (player.isShiftKeyDown()) {
                RELOCATOR_DEPLOY_LISTS.put(projectile, List.copyOf(stored));
                stored.clear();
            }
            serverLevel.addFreshEntity(projectile);
        }
        // The sound plays even when no projectile could be created.
        serverLevel.playSound(null, player.blockPosition(), LegacyContent.sound("magic_weapon_1"),
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * A stack with no data first gets a tag with the flag set to false. A plain use teleports only
     * on the server and only while the flag is on; a sneaking use toggles the flag.
     */
    private static void useUltimatum(Level level, Player player, ItemStack stack) {
        if (!LegacyItemStackData.has(stack)) {
            CompoundTag tag = new CompoundTag();
            tag.putBoolean(TELEPORTER_ACTIVE_TAG, false);
            LegacyItemStackData.set(stack, tag);
        }
        CompoundTag tag = LegacyItemStackData.get(stack);
        if (!player.isShiftKeyDown()) {
            if (!level.isClientSide && tag.getBoolean(TELEPORTER_ACTIVE_TAG)
                    && player instanceof ServerPlayer serverPlayer) {
                teleportWithUltimatum(serverPlayer);
            }
            return;
        }

        // The flag is flipped before the client check, so both sides toggle; the message and the
        // sound come from the server alone.
        boolean enabled = !tag.getBoolean(TELEPORTER_ACTIVE_TAG);
        tag.putBoolean(TELEPORTER_ACTIVE_TAG, enabled);
        if (level.isClientSide) {
            return;
        }
        if (enabled) {
            player.sendSystemMessage(Component.literal("Teleporter enabled.").withStyle(ChatFormatting.GOLD));
            level.playSound(null, player.blockPosition(), LegacyContent.sound("flux_mark"),
                    SoundSource.MASTER, 1.0F, 1.0F);
        } else {
            player.sendSystemMessage(Component.literal("Teleporter disabled.").withStyle(ChatFormatting.RED));
            level.playSound(null, player.blockPosition(), SoundEvents.COMPARATOR_CLICK,
                    SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    /**
     * Outside the void, the player goes to the fixed ultimatum point in the void. Inside it, the
     * player goes to the overworld at the same x, y and z. The method returns false when the
     * target level can't be found.
     */
    public static boolean teleportWithUltimatum(ServerPlayer player) {
        ServerLevel destination;
        double x;
        double y;
        double z;
        if (!player.level().dimension().equals(LegacyDimensionProtectionEvents.CELESTIAL_VOID)) {
            destination = player.getServer().getLevel(LegacyDimensionProtectionEvents.CELESTIAL_VOID);
            x = ULTIMATUM_X;
            y = ULTIMATUM_Y;
            z = ULTIMATUM_Z;
        } else {
            destination = player.getServer().overworld();
            x = player.getX();
            y = player.getY();
            z = player.getZ();
        }
        if (destination == null) {
            return false;
        }
        // The area around the arrival point is prepared before the transfer, and only for the
        // void, since the overworld needs no preparation.
        if (destination.dimension().equals(LegacyDimensionProtectionEvents.CELESTIAL_VOID)) {
            LegacyDimensionGeneration.ensureEntryArea(destination, BlockPos.containing(x, y, z),
                    new ChunkPos(60, 60));
        }
        // The final flag is true for every destination except the overworld, so in practice it is
        // true only when entering the void.
        return LegacyDimensionTeleporter.transfer(player, destination, x, y, z,
                !destination.dimension().equals(Level.OVERWORLD));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        switch (kind) {
            case DEVIANT_RELOCATOR -> {
                tooltip.add(Component.literal("Fire: Shoots a projectile that stores all nearby deviants.")
                        .withStyle(ChatFormatting.AQUA));
                tooltip.add(Component.literal("Sneak + Fire: Shoots a projectile to deploy all stored deviants.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
                tooltip.add(Component.literal("> If deployment hits a player, super-mutate all stored deviants.")
                        .withStyle(ChatFormatting.RED));
                tooltip.add(Component.literal("Stored: " + storedDeviantCount()).withStyle(ChatFormatting.GOLD));
            }
            case DEVIATION_ROD -> tooltip.add(Component.literal("Turns creatures into their deviant forms.")
                    .withStyle(ChatFormatting.GREEN));
            case SUPERMUTATION_ROD -> tooltip.add(Component.literal("Super-mutates deviant creatures.")
                    .withStyle(ChatFormatting.GREEN));
            case ULTIMATUM_ROD -> {
                tooltip.add(Component.literal("Deviates creatures.").withStyle(ChatFormatting.DARK_AQUA));
                tooltip.add(Component.literal("Super-mutates deviants.").withStyle(ChatFormatting.YELLOW));
                tooltip.add(Component.literal("Deviates powerful creatures when near a deviation energy source.")
                        .withStyle(ChatFormatting.AQUA));
                // Stacks that have never been used with this rod have no data, so the teleporter
                // line stays hidden until the first use.
                if (LegacyItemStackData.has(stack)) {
                    tooltip.add(Component.literal("Teleporter "
                                    + (LegacyItemStackData.get(stack).getBoolean(TELEPORTER_ACTIVE_TAG)
                                    ? "Enabled" : "Disabled")).withStyle(ChatFormatting.LIGHT_PURPLE));
                }
            }
        }
    }

    /**
     * Handles a relocator projectile's hit on the server. It returns false on the client and for
     * any other projectile, so the caller can run its own handling. After a hit, both weak-map
     * entries are removed and the projectile is discarded, so each projectile is handled only
     * once.
     */
    public static boolean impactRelocatorProjectile(LegacyProjectile projectile, @Nullable Entity hitEntity) {
        if (!(projectile.level() instanceof ServerLevel level) || !isRelocatorProjectile(projectile)) {
            return false;
        }
        String projectileId = recoveredEntityId(projectile);
        if ("deviantsucker".equals(projectileId)) {
            captureDeviants(projectile, level);
            level.playSound(null, projectile.blockPosition(), LegacyContent.sound("scanner"),
                    SoundSource.NEUTRAL, 1.0F, 1.0F);
        } else if ("deviantdeployer".equals(projectileId)) {
            deployDeviants(projectile, level, hitEntity);
        } else {
            return false;
        }
        RELOCATOR_OWNER_REFERENCES.remove(projectile);
        RELOCATOR_DEPLOY_LISTS.remove(projectile);
        projectile.discard();
        return true;
    }

    /**
     * Every relocatable deviant within 20 blocks of the projectile's box is recorded and
     * discarded. The ids are added to storage only if the owner resolves and is holding a
     * relocator in the main hand.
     */
    private static void captureDeviants(LegacyProjectile projectile, ServerLevel level) {
        List<String> foundIds = new ArrayList<>();
        List<LivingEntity> found = level.getEntitiesOfClass(LivingEntity.class,
                projectile.getBoundingBox().inflate(20.0D), LegacyDeviationToolItem::isRelocatableDeviant);
        for (LivingEntity creature : found) {
            foundIds.add(recoveredEntityId(creature));
            creature.discard();
        }
        Player owner = resolveOwner(level, projectile);
        if (owner == null) {
            return;
        }
        if (owner.getMainHandItem().getItem() instanceof LegacyDeviationToolItem relocator
                && relocator.kind == Kind.DEVIANT_RELOCATOR) {
            relocator.storedDeviantsFor(owner).addAll(foundIds);
        }
    }

    /**
     * Spawns each id in the deploy list near the impact point. An empty or missing list produces
     * no sound and no mobs. Ids with no mob type are skipped, and the rest still spawn.
     */
    private static void deployDeviants(LegacyProjectile projectile, ServerLevel level, @Nullable Entity hitEntity) {
        List<String> summonIds = RELOCATOR_DEPLOY_LISTS.getOrDefault(projectile, List.of());
        if (summonIds.isEmpty()) {
            return;
        }
        level.playSound(null, projectile.blockPosition(), LegacyContent.sound("deviation"),
                SoundSource.NEUTRAL, 1.0F, 1.0F);
        // A hit on any player spawns every deviant at mutation 3; other hits leave the default
        // level.
        boolean maximumMutation = hitEntity instanceof Player;
        for (String id : summonIds) {
            EntityType<LegacyMob> type = LegacyWorldContent.mobType(id);
            LegacyMob deviant = type == null ? null : type.create(level);
            if (deviant == null) {
                continue;
            }
            // Each deviant lands at a random offset of up to one block on x and z. For example, a
            // projectile at x 100 places it somewhere from 99 up to, but not including, 101.
            deviant.setPos(projectile.getX() - 1.0D + level.random.nextDouble() * 2.0D,
                    projectile.getY() + 0.2D,
                    projectile.getZ() - 1.0D + level.random.nextDouble() * 2.0D);
            if (maximumMutation) {
                setMutation(deviant, 3);
            }
            level.addFreshEntity(deviant);
        }
    }

    /**
     * Each player in the bounds is pushed 0.89 away from the creature on each horizontal axis and
     * 0.35 upward. For example, a creature at x 10 and a player at x 12 give signum(-2) times
     * -0.89, which is +0.89. On an axis where both share a coordinate, signum is 0 and there is no
     * push on that axis.
     */
    private static void pushPlayersAway(ServerLevel level, AABB bounds, Vec3 creaturePosition,
            SoundSource source, float volume) {
        level.playSound(null, creaturePosition.x, creaturePosition.y, creaturePosition.z,
                LegacyContent.sound("deviation"), source, volume, 1.0F);
        for (Player player : level.getEntitiesOfClass(Player.class, bounds)) {
            player.setDeltaMovement(player.getDeltaMovement().add(
                    Math.signum(creaturePosition.x - player.getX()) * -0.89D,
                    0.35D,
                    Math.signum(creaturePosition.z - player.getZ()) * -0.89D));
            // Setting hurtMarked makes the server send the changed velocity to the player's
            // client.
            player.hurtMarked = true;
        }
    }

    /**
     * Draws 12 client-side particles over the target's box; wide doubles the spread. For example,
     * with a box 0.9 wide and wide set, x offsets range over about ±0.9, and velocities point
     * downward with a random sideways drift.
     */
    private static void sendClientMutationParticles(Level level, Entity target, ParticleOptions particle,
            boolean wide) {
        double spread = wide ? 2.0D : 1.0D;
        for (int i = 0; i < 12; i++) {
            level.addParticle(particle,
                    target.getX() + (level.random.nextDouble() - 0.5D) * target.getBbWidth() * spread,
                    target.getY() + level.random.nextDouble() * target.getBbHeight() * spread - 0.25D,
                    target.getZ() + (level.random.nextDouble() - 0.5D) * target.getBbWidth() * spread,
                    (level.random.nextDouble() - 0.5D) * 2.0D,
                    -level.random.nextDouble(),
                    (level.random.nextDouble() - 0.5D) * 2.0D);
        }
    }

    private static boolean isRelocatorProjectile(LegacyProjectile projectile) {
        String id = recoveredEntityId(projectile);
        return "deviantsucker".equals(id) || "deviantdeployer".equals(id);
    }

    /**
     * Finds the owner through four fallbacks in order: the cached weak reference, checked for the
     * same UUID, the same level and not removed; then an entity lookup in the level; then the
     * level's player list; and last the server's connected players, kept only when in this level.
     * The method returns null when the projectile has no owner id.
     */
    @Nullable
    private static Player resolveOwner(ServerLevel level, LegacyProjectile projectile) {
        UUID ownerId = projectile.getOwnerId();
        if (ownerId == null) {
            return null;
        }
        WeakReference<Player> reference = RELOCATOR_OWNER_REFERENCES.get(projectile);
        Player referenced = reference == null ? null : reference.get();
        if (referenced != null && ownerId.equals(referenced.getUUID())
                && referenced.level() == level && !referenced.isRemoved()) {
            return referenced;
        }
        Entity local = level.getEntity(ownerId);
        if (local instanceof Player player && !player.isRemoved()) {
            return player;
        }
        for (Player player : level.players()) {
            if (ownerId.equals(player.getUUID()) && !player.isRemoved()) {
                return player;
            }
        }
        ServerPlayer connected = level.getServer().getPlayerList().getPlayer(ownerId);
        return connected != null && connected.level() == level && !connected.isRemoved() ? connected : null;
    }

    /**
     * Gives the registry path for this mod's entity types and "" for all others, so the string
     * checks elsewhere never match foreign mobs.
     */
    private static String recoveredEntityId(Entity entity) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return key != null && "lostinfinity".equals(key.getNamespace()) ? key.getPath() : "";
    }
}
