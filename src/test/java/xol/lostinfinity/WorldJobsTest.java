/*
 * Reaches the mod's world behaviour through the paths the game uses: single-entity ticks,
 * block-entity ticks, an item use, an entity interaction, a posted command event, a payload and a
 * cross-dimension teleport. One started server is shared through static fields set before all
 * tests, so entities and blocks left by one test stay in the world. The helpers add players with
 * random ids, spawn entities at given spots and tick one entity at a time, so only the entities a
 * test names advance. Most tests keep to their own spot around x 6000 to 6700, while the operator
 * and blaze titan tests use fixed spots elsewhere.
 */
package xol.lostinfinity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import example.ExampleLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyDimensionProtectionEvents;
import xol.lostinfinity.content.LegacyLostBladeEntity;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyWorldContent;

/** The jobs on the world's paths, reached as the host reaches them: ticks, a player's use, a command, a payload, a teleport. */
class WorldJobsTest {
    /**
     * Shared by all tests; set once in start().
     */
    private static ExampleLoader loader;
    private static MinecraftServer server;
    private static ServerLevel overworld;

    @BeforeAll
    static void start() throws Exception {
        loader = ExampleLoader.started();
        server = loader.server();
        overworld = server.overworld();
    }

    /**
     * Each player gets a fresh random UUID so equal names never clash, and is placed before it is
     * added so it enters the level at that spot.
     */
    private static ServerPlayer player(ServerLevel level, String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name), ClientInformation.createDefault());
        player.moveTo(x, y, z, 0.0F, 0.0F);
        level.addNewPlayer(player);
        return player;
    }

    /**
     * The entity is positioned before being added; only the overworld is used.
     */
    private static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(overworld);
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        overworld.addFreshEntity(entity);
        return entity;
    }

    /**
     * Ticks just this entity through the level, leaving the rest of the world still.
     */
    private static void tick(Entity entity, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            overworld.tickNonPassenger(entity);
        }
    }

    private static Item item(String id) {
        return LegacyContent.item(id);
    }

    @Test
    void aZombieTickedInALaserFieldDiesAndAPlayerTickedInAcidGelLosesHealth() {
        BlockPos laser = new BlockPos(6000, 64, 0);
        overworld.setBlockAndUpdate(laser, LegacyContent.block("neo_laserfield_3").defaultBlockState());
        Zombie zombie = spawn(EntityType.ZOMBIE, 6000.5D, 64.0D, 0.5D);
        // The zombie stands inside the laser field block, and one tick is enough to kill it.
        tick(zombie, 1);
        assertFalse(zombie.isAlive());

        BlockPos gel = new BlockPos(6010, 64, 0);
        overworld.setBlockAndUpdate(gel, LegacyContent.block("acidicgel").defaultBlockState());
        ServerPlayer player = player(overworld, "gel-walker", 6010.5D, 64.0D, 0.5D);
        // Four ticks in the gel must cost some health; the amount is not checked.
        tick(player, 4);
        assertTrue(player.getHealth() < player.getMaxHealth());
    }

    @Test
    void aLabWizardSpawnerWithAPlayerNearSpawnsALabWizardWithinItsDelay() {
        BlockPos spawner = new BlockPos(6100, 64, 0);
        overworld.setBlockAndUpdate(spawner, LegacyContent.block("spawner_lab_wizard").defaultBlockState());
        // The player stands 3 blocks east of the spawner.
        player(overworld, "spawner-watcher", 6103.5D, 64.0D, 0.5D);
        AABB near = new AABB(spawner).inflate(6.0D);
        EntityType<LegacyMob> labWizard = LegacyWorldContent.mobType("labwizard");
        // Runs 21 rounds of block-entity ticks, 0 through 20 inclusive, which must yield exactly
        // one wizard within 6 blocks.
        for (int tick = 0; tick <= 20; tick++) {
            overworld.tickBlockEntities();
        }
        assertEquals(1, overworld.getEntitiesOfClass(LegacyMob.class, near, mob -> mob.getType() == labWizard).size());
    }

    @Test
    void aContestOperatorTeleportsItsContenderToTheArena() {
        LegacyMob operator = spawn(LegacyWorldContent.mobType("operator_targets"), 100.5D, 37.0D, 330.5D);
        ServerPlayer contender = player(overworld, "contender", 106.5D, 37.0D, 325.5D);
        contender.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("elite_contender_pass")));
        // Interacting while holding the pass starts the teleport, which has landed after two
        // operator ticks at the fixed arena spot checked below.
        operator.interact(contender, InteractionHand.MAIN_HAND);
        tick(operator, 2);
        assertEquals(new BlockPos(106, 34, 335), contender.blockPosition());
    }

    @Test
    void aKillCommandNamingAVesselHolderKillsTheBoundPlayerInstead() {
        ServerPlayer holder = player(overworld, "vessel-holder", 6200.5D, 64.0D, 0.5D);
        ServerPlayer bound = player(overworld, "vessel-bound", 6202.5D, 64.0D, 0.5D);
        ItemStack vessel = new ItemStack(item("lifevessel"));
        // The vessel names its bound player by UUID under the target key.
        LegacyItemStackData.getOrCreate(vessel).putUUID("target", bound.getUUID());
        holder.getInventory().setItem(0, vessel);
        // The event carries the parsed text /kill vessel-holder and is posted on the game bus,
        // where the mod's listener sees it.
        CommandEvent kill = new CommandEvent(new ParseResults<>(
                new CommandContextBuilder<>(new CommandSourceStack(server, null)), new StringReader("/kill vessel-holder")));
        NeoForge.EVENT_BUS.post(kill);
        // The listener cancels the original command and kills the bound player, leaving the named
        // holder alive.
        assertTrue(kill.isCanceled());
        assertFalse(bound.isAlive());
        assertTrue(holder.isAlive());
    }

    @Test
    void aPlayerTeleportedOutOfTheCelestialVoidLosesItsSaturation() {
        ServerLevel celestialVoid = server.getLevel(LegacyDimensionProtectionEvents.CELESTIAL_VOID);
        ServerPlayer traveller = player(celestialVoid, "void-traveller", 1000.5D, 80.0D, 0.5D);
        // One tick in the celestial void grants saturation.
        celestialVoid.tickNonPassenger(traveller);
        assertTrue(traveller.hasEffect(MobEffects.SATURATION));
        // Teleporting into the overworld strips the effect at once, with no further tick.
        traveller.teleportTo(overworld, 6400.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        assertFalse(traveller.hasEffect(MobEffects.SATURATION));
    }

    @Test
    void summonedLostBladesHurtAZombieTheyAreTickedAgainst() {
        ServerPlayer owner = player(overworld, "blade-owner", 6500.5D, 64.0D, 0.5D);
        ItemStack blades = new ItemStack(item("lost_blades_of_infinity"));
        owner.setItemInHand(InteractionHand.MAIN_HAND, blades);
        PayloadRegistrar.Registration<?> itemMode = loader.payloads().payloads().stream()
                .filter(payload -> payload.type().id().toString().equals("lostinfinity:main/item_mode")).findFirst().orElseThrow();
        // Three item-mode presses cycle the blades' mode before use; the test relies on the mode
        // reached after three.
        for (int press = 0; press < 3; press++) {
            StartJobsTest.receive(itemMode, owner);
        }
        blades.getItem().use(overworld, owner, InteractionHand.MAIN_HAND);
        Zombie zombie = spawn(EntityType.ZOMBIE, 6501.5D, 64.0D, 0.5D);
        // Only the blades are ticked, for at most 200 rounds, stopping once the zombie first loses
        // health.
        for (int tick = 0; tick < 200 && zombie.getHealth() == zombie.getMaxHealth(); tick++) {
            LegacyLostBladeEntity.currentBlades(owner).forEach(blade -> tick(blade, 1));
        }
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        // The blades must leave their owner unhurt.
        assertEquals(owner.getMaxHealth(), owner.getHealth());
    }

    @Test
    void aBlazeTitanNextToAPlayerTargetsItAndHurtsIt() {
        ServerPlayer player = player(overworld, "titan-prey", 522.5D, 70.0D, 444.5D);
        LegacyMob titan = spawn(LegacyWorldContent.mobType("titanblaze"), 522.5D, 70.0D, 440.5D);
        // One tick of the titan alone picks the player 4 blocks away as its target.
        tick(titan, 1);
        assertSame(player, titan.getTarget());
        for (int tick = 0; tick < 20; tick++) {
            // Every living entity within 8 blocks of the titan, the player included, ticks once
            // per round for 20 rounds.
            overworld.getEntitiesOfClass(Entity.class, titan.getBoundingBox().inflate(8.0D), Entity::isAlive).forEach(entity -> tick(entity, 1));
        }
        assertTrue(player.getHealth() < player.getMaxHealth());
        // Both are discarded so they do not stay in the shared overworld.
        titan.discard();
        player.discard();
    }

    @Test
    void aDarkGiftInTheHotbarActsWhenThePlayerIsTicked() {
        ServerPlayer player = player(overworld, "gift-bearer", 6700.5D, 64.0D, 0.5D);
        // Slot 3 is in the hotbar, and one player tick is enough for the gift to apply
        // vulnerability.
        player.getInventory().setItem(3, new ItemStack(item("dark_gift")));
        tick(player, 1);
        assertTrue(player.hasEffect(LegacyWorldContent.effectHolder("vulnerability")));
    }
}
