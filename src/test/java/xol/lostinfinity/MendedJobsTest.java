/*
 * Runs gameplay behaviours end to end on one shared overworld taken from a server the example
 * loader has started. Each test sets up blocks, players and mobs, mostly at its own distant x
 * coordinates. It drives them with the helpers: right-clicks posted on the event bus, item use,
 * and hand-picked entity or block-entity ticks. It then checks health, effects, inventories or the
 * entities left nearby. The helpers never tick the whole level, only what they are given. Each
 * test discards the entities it spawned, so later tests start with a clear area.
 */
package xol.lostinfinity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import example.ExampleLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyBattleSnakeControllerEntity;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.LostFluids;
import xol.lostinfinity.entity.LegacyBossEntity;
import xol.lostinfinity.entity.LegacyInfinityStoneEntity;
import xol.lostinfinity.item.LegacyCthulhuBarrierState;
import xol.lostinfinity.item.LegacyEssencePossessorItem;

/** The jobs that ended in nothing or a wrong result, reached from the example loader's start as the host reaches them. */
class MendedJobsTest {
    /**
     * Set once in start before any test, and used by every helper that takes no level argument.
     */
    private static ServerLevel overworld;

    @BeforeAll
    static void start() throws Exception {
        overworld = ExampleLoader.started().server().overworld();
    }

    private static Item item(String id) {
        return LegacyContent.item(id);
    }

    /** A player joined to the level at the position, keeping the action-bar messages it is shown. */
    private static ServerPlayer player(ServerLevel level, double x, double y, double z, List<String> actionBar) {
        // The anonymous subclass records only overlay messages, which are the action-bar ones.
        // Chat messages, sent with overlay false, are dropped.
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "mended"),
                ClientInformation.createDefault()) {
            @Override
            public void displayClientMessage(Component message, boolean overlay) {
                if (overlay) actionBar.add(message.getString());
            }
        };
        // Moving before addNewPlayer makes the player enter the level at the given spot rather
        // than at the origin.
        player.moveTo(x, y, z, 0.0F, 0.0F);
        level.addNewPlayer(player);
        return player;
    }

    private static ServerPlayer player(double x, double y, double z) {
        return player(overworld, x, y, z, new ArrayList<>());
    }

    /** Uses the held stack; as the host does next, an emptied returned stack clears the hand. */
    private static void use(Player player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Only whether the returned stack is empty is checked. When it is not empty, the hand
        // keeps the original stack object, so tests can keep reading the stack they passed in.
        if (stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND).getObject().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /** A right-click on the block, posted as the host posts it. */
    private static void click(Player player, BlockPos pos) {
        // The hit vector is the block's centre on its top face, the same for every click; nothing
        // here depends on where the block was hit.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    private static BlockPos place(BlockPos pos, String id) {
        // Returns the position unchanged so a call can be nested, as in click(player, place(...)).
        overworld.setBlockAndUpdate(pos, LegacyContent.block(id).defaultBlockState());
        return pos;
    }

    /** Ticks every entity in the box, as the level's tick does. */
    private static void tick(AABB area, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            // The box is searched again each tick, so an entity spawned during one tick is first
            // ticked on the next; entities removed part way through are skipped.
            for (Entity entity : overworld.getEntitiesOfClass(Entity.class, area)) {
                if (!entity.isRemoved()) overworld.tickNonPassenger(entity);
            }
        }
    }

    private static LegacyMob mob(String id, double x, double y, double z) {
        // The mob is moved before addFreshEntity so it is added in the chunk at its target
        // position.
        LegacyMob mob = LegacyWorldContent.mobType(id).create(overworld);
        mob.moveTo(x, y, z, 0.0F, 0.0F);
        overworld.addFreshEntity(mob);
        return mob;
    }

    @Test
    void galacticChallengeTakesTheEmblemToTheShockArenaAndRaisesTheTerror() {
        BlockPos pos = place(new BlockPos(6000, 64, 0), "galactic_challenge");
        ServerPlayer player = player(6000.5, 65.0, 1.5);
        click(player, pos);
        // The first click is made without the emblem and must leave the player where it stood:
        // blockPosition floors (6000.5, 65.0, 1.5) to (6000, 65, 1).
        assertEquals(new BlockPos(6000, 65, 1), player.blockPosition());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("galactic_challenge_emblem")));
        click(player, pos);
        assertEquals(new BlockPos(622, 22, 318), player.blockPosition());
        assertTrue(player.getMainHandItem().isEmpty());
        // A one-block box inflated by 2 is a 5 by 5 by 5 cube centred on (673, 23, 369). Exactly
        // one galactic terror must be inside it.
        assertEquals(1, overworld.getEntitiesOfClass(LegacyMob.class, new AABB(new BlockPos(673, 23, 369)).inflate(2.0D),
                mob -> "galacticterror".equals(mob.getRecoveredId())).size());
        player.discard();
    }

    @Test
    void luminousGuardianSummonsTheMinionWhoseBeamHurtsANearbyMob() {
        ServerPlayer owner = player(6100.5, 64.0, 0.5);
        Zombie target = EntityType.ZOMBIE.create(overworld);
        target.moveTo(6105.5, 64.0, 0.5);
        overworld.addFreshEntity(target);
        use(owner, new ItemStack(item("luminous_guardian")));
        // A 16-block inflation around the owner's block takes in the zombie five blocks east and
        // the summoned guardian, so both are ticked for 45 ticks.
        tick(new AABB(owner.blockPosition()).inflate(16.0D), 45);
        assertEquals(1, overworld.getEntitiesOfClass(LegacyMob.class, owner.getBoundingBox().inflate(4.0D),
                mob -> "luminousguardian".equals(mob.getRecoveredId())).size());
        assertTrue(target.getHealth() < target.getMaxHealth());
        owner.discard();
        target.discard();
    }

    @Test
    void cthulhuSpearRaySetsTheSwordTimersOfTheCthulhuOnItsLineOnItsFortiethTick() {
        // The ray runs 3 east for every 4 south; the second Cthulhu lies beside the line, within its span.
        LegacyMob aimed = mob("cthulhu", 6230.5, 64.0, 40.5);
        LegacyMob aside = mob("cthulhu", 6230.5, 64.0, 10.5);
        ServerPlayer player = player(6200.5, 64.0, 0.5);
        // Yaw of -atan2(3, 4), about -36.87 degrees, gives a look vector (-sin yaw, cos yaw) =
        // (0.6, 0.8). The aimed Cthulhu is 30 east and 40 south of the player, 50 blocks along
        // that line; the other is 30 east and only 10 south.
        player.setYRot((float) -Math.toDegrees(Math.atan2(3.0D, 4.0D)));
        use(player, new ItemStack(item("cthulhu_spear")));
        LegacyProjectile ray = overworld.getEntitiesOfClass(LegacyProjectile.class, player.getBoundingBox().inflate(2.0D),
                projectile -> "cthulhu_spear".equals(projectile.getRecoveredId())).get(0);
        // Ticks 1 to 39 must leave the aimed mob's timer at 0. The single tick after them is the
        // fortieth and must set all four timers.
        for (int tick = 1; tick < 40; tick++) overworld.tickNonPassenger(ray);
        assertEquals(0, LegacyCthulhuBarrierState.getBarrierCooldown(aimed, 1));
        overworld.tickNonPassenger(ray);
        for (int flag = 1; flag <= 4; flag++) {
            assertEquals(100, LegacyCthulhuBarrierState.getBarrierCooldown(aimed, flag));
            assertEquals(0, LegacyCthulhuBarrierState.getBarrierCooldown(aside, flag));
        }
        assertTrue(ray.isRemoved());
        List.of(aimed, aside, player).forEach(Entity::discard);
    }

    @Test
    void cthulhuLosesItsBarrierOnTheTickAllFourSwordTimersAreSetAndOtherwiseCountsThemDown() {
        LegacyMob cthulhu = mob("cthulhu", 6300.5, 64.0, 0.5);
        cthulhu.setCthulhuBarrierActive(true);
        // With only three of the four timers set, the tick must keep the barrier and count flag 1
        // down from 20 to 19.
        for (int flag = 1; flag <= 3; flag++) LegacyCthulhuBarrierState.setBarrierCooldown(cthulhu, flag, 20);
        overworld.tickNonPassenger(cthulhu);
        assertTrue(cthulhu.isCthulhuBarrierActive());
        assertEquals(19, LegacyCthulhuBarrierState.getBarrierCooldown(cthulhu, 1));

        // Flags 1 to 3 now read 19 and flag 4 reads 20. With all four non-zero, the next tick
        // drops the barrier and clears flag 1 back to 0.
        LegacyCthulhuBarrierState.setBarrierCooldown(cthulhu, 4, 20);
        overworld.tickNonPassenger(cthulhu);
        assertFalse(cthulhu.isCthulhuBarrierActive());
        assertEquals(0, LegacyCthulhuBarrierState.getBarrierCooldown(cthulhu, 1));
        cthulhu.discard();
    }

    @Test
    void catenationPouchTurnsFiveOfEachIngredientInAcidIntoOneColixium() {
        ServerPlayer player = player(6400.5, 64.0, 0.5);
        List<ItemEntity> ingredients = new ArrayList<>();
        String[] ids = {"darksteel_shards", "elastic_tissue", "supermutated_crystals"};
        for (int index = 0; index < ids.length; index++) {
            // The three stacks of five lie one block apart at x 6402.5, 6403.5 and 6404.5, each in
            // block y 64 because y 64.1 floors to 64.
            ItemEntity ingredient = new ItemEntity(overworld, 6402.5 + index, 64.1, 0.5, new ItemStack(item(ids[index]), 5));
            overworld.addFreshEntity(ingredient);
            ingredients.add(ingredient);
            // Only the first two get acid, so the first use must leave the pouch at count 1 and
            // the stacks untouched.
            if (index < 2) overworld.setBlockAndUpdate(ingredient.blockPosition(), LostFluids.CONCENTRATED_ACID_BLOCK.get().defaultBlockState());
        }
        ItemStack pouch = new ItemStack(item("colixium_catenation_pouch"));
        use(player, pouch);
        assertEquals(1, pouch.getCount());
        assertEquals(5, ingredients.get(0).getItem().getCount());

        // With the third stack now in acid, the second use must consume the pouch, empty all three
        // stacks and drop exactly one colixium within two blocks of the player.
        overworld.setBlockAndUpdate(ingredients.get(2).blockPosition(), LostFluids.CONCENTRATED_ACID_BLOCK.get().defaultBlockState());
        use(player, pouch);
        assertTrue(pouch.isEmpty());
        assertTrue(ingredients.stream().allMatch(ingredient -> ingredient.getItem().isEmpty()));
        assertEquals(1, overworld.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(2.0D),
                entity -> entity.getItem().is(item("colixium"))).size());
        player.discard();
    }

    @Test
    void mysteryBoxIsUsedUpForOneZirconia() {
        ServerPlayer player = player(6500.5, 64.0, 0.5);
        ItemStack box = new ItemStack(item("mystery_box"));
        use(player, box);
        assertTrue(box.isEmpty());
        List<String> zirconia = new ArrayList<>();
        // Every slot is listed as "count path". Exactly one entry must exist, and it must read "1
        // zirconia_..." whichever zirconia item was given.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) zirconia.add(stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
        }
        assertEquals(1, zirconia.size());
        assertTrue(zirconia.get(0).startsWith("1 zirconia_"), zirconia.get(0));
        player.discard();
    }

    @Test
    void celestialBossesKilledByAPlayerLeaveTheStoneOfTheirCubeAndAnArenaCard() {
        ServerPlayer player = player(7000.5, 64.0, 0.5);
        // Each boss name maps to the stone type it must leave. Map.of has no fixed order, so each
        // round clears everything but the player before the next boss spawns in the same spot.
        Map<String, Integer> cubes = Map.of("nuxuro", 5, "alestria", 8);
        for (Map.Entry<String, Integer> boss : cubes.entrySet()) {
            LegacyMob mob = mob(boss.getKey(), 7003.5, 64.0, 0.5);
            killBy(player, mob);
            AABB around = mob.getBoundingBox().inflate(2.0D);
            List<LegacyInfinityStoneEntity> stones = overworld.getEntitiesOfClass(LegacyInfinityStoneEntity.class, around);
            // The list must be exactly [type]: one stone of the boss's type and no other stone
            // nearby.
            assertEquals(List.of(boss.getValue()), stones.stream().map(LegacyInfinityStoneEntity::getStoneType).toList(), boss.getKey());
            assertEquals(1, overworld.getEntitiesOfClass(ItemEntity.class, around, entity -> entity.getItem().is(item("arenacard"))).size());
            overworld.getEntitiesOfClass(Entity.class, around, entity -> entity != player).forEach(Entity::discard);
        }
        player.discard();
    }

    @Test
    void anEasyVycelliaCallsOneHardRematchAndOnlyTheRematchLeavesStoneTen() {
        // The coordinates are fixed because the rematch is judged at a set arena spot near (24.5,
        // 65, -88.5), not at a distance chosen by the test.
        ServerPlayer player = player(24.5, 65.0, -86.5);
        killBy(player, mob("vycellia", 24.5, 65.0, -84.5));
        // A zero-size box at that spot inflated by 8 gives a 16-block cube around the arena.
        AABB arena = new AABB(24.5, 65.0, -88.5, 24.5, 65.0, -88.5).inflate(8.0D);
        List<LegacyBossEntity> rematches = overworld.getEntitiesOfClass(LegacyBossEntity.class, arena, Entity::isAlive);
        assertEquals(1, rematches.size());
        // The only living boss left must be the hard rematch, and the easy kill must have left no
        // stone.
        assertFalse(rematches.get(0).isVycelliaEasy());
        assertTrue(overworld.getEntitiesOfClass(LegacyInfinityStoneEntity.class, arena).isEmpty());
        killBy(player, rematches.get(0));
        assertTrue(overworld.getEntitiesOfClass(LegacyBossEntity.class, arena, Entity::isAlive).isEmpty());
        // Killing the rematch must leave no living boss, exactly one stone of type 10 and one
        // arena card.
        assertEquals(List.of(10), overworld.getEntitiesOfClass(LegacyInfinityStoneEntity.class, arena).stream().map(LegacyInfinityStoneEntity::getStoneType).toList());
        assertEquals(1, overworld.getEntitiesOfClass(ItemEntity.class, arena, entity -> entity.getItem().is(item("arenacard"))).size());
        overworld.getEntitiesOfClass(Entity.class, arena).forEach(Entity::discard);
    }

    private static void killBy(ServerPlayer player, LegacyMob mob) {
        // Each hit is one million larger than the last. During a mob's hurt cooldown, vanilla only
        // applies damage above the previous hit. The loop stops once the mob dies or after nine
        // hits (1e6 to 9e6).
        for (float hit = 1.0E6F; mob.isAlive() && hit < 1.0E7F; hit += 1.0E6F) mob.hurt(overworld.damageSources().playerAttack(player), hit);
    }

    /** Ticks the projectile, as the level does, until it ends or 200 ticks pass. */
    private static void flyOut(LegacyProjectile projectile) {
        // The 200-tick cap ends the loop for a projectile that never removes itself; callers then
        // assert isRemoved where it matters.
        for (int tick = 0; tick < 200 && !projectile.isRemoved(); tick++) overworld.tickNonPassenger(projectile);
    }

    /** Fires the projectile eastward at the given speed from three blocks west of the target, with what its shooter hands over, and ticks it until it ends. */
    private static void shoot(String id, Entity shooter, LivingEntity target, double speed, Consumer<CompoundTag> settings) {
        // The thrower and position are set before addFreshEntity, and the settings are written to
        // persistent data before it too, so the projectile has them from its first tick. A
        // negative speed fires west, away from the target.
        LegacyProjectile projectile = LegacyWorldContent.projectileType(id).create(overworld);
        projectile.setThrower(shooter);
        projectile.setPos(target.getX() - 3.0D, target.getY() + target.getBbHeight() * 0.5D, target.getZ());
        projectile.setDeltaMovement(speed, 0.0D, 0.0D);
        settings.accept(projectile.getPersistentData());
        overworld.addFreshEntity(projectile);
        flyOut(projectile);
    }

    @Test
    void shulkerBulletsAndTracersLaunchedAwayTurnBackAndStrikeTheirStoredTarget() {
        Zombie shooter = zombie(7300.5, 64.0, 10.5);
        // Each pair is a projectile id and the data key it reads its target UUID from. The
        // projectile starts three blocks west of the target at speed -0.5, so it must turn round
        // to reach it.
        for (String[] kind : new String[][] {{"deviantshulkerbullet", "ShulkerTarget"}, {"leviathan_tracer", "TracerTarget"}}) {
            Zombie target = zombie(7306.5, 64.0, 0.5);
            shoot(kind[0], shooter, target, -0.5D, data -> data.putUUID(kind[1], target.getUUID()));
            // A zombie starts at 20 health, so 15 means one 5-point strike.
            assertEquals(15.0F, target.getHealth(), kind[0]);
            target.discard();
        }
        shooter.discard();
    }

    @Test
    void skullsAndFireballsTakeTheShareOfTheDivisorTheirShooterHandsOverAndAQuarterWithoutOne() {
        Zombie shooter = zombie(7320.5, 64.0, 10.5);
        List<Zombie> targets = List.of(zombie(7320.5, 64.0, 0.5), zombie(7330.5, 64.0, 0.5), zombie(7340.5, 64.0, 0.5));
        shoot("skullshot", shooter, targets.get(0), 0.5D, data -> { });
        shoot("skullshot", shooter, targets.get(1), 0.5D, data -> data.putInt("SkullDenom", 2));
        shoot("deviantfireball", shooter, targets.get(2), 0.5D, data -> data.putInt("Denom", 5));
        // Taking 20 as the base, as the results imply for these zombies: no divisor gives 20/4 =
        // 5, SkullDenom 2 gives 20/2 = 10 and Denom 5 gives 20/5 = 4. That leaves 15, 10 and 16.
        assertEquals(List.of(15.0F, 10.0F, 16.0F), targets.stream().map(Zombie::getHealth).toList());
        targets.forEach(Entity::discard);
        shooter.discard();
    }

    @Test
    void fireballsDealTheirDirectShareToWhatTheyStrikeAndBlastWhatStandsWithinTheirRadius() {
        Zombie shooter = zombie(7360.5, 64.0, 10.5);
        Zombie direct = zombie(7360.5, 64.0, 0.5);
        Zombie struck = zombie(7370.5, 64.0, 0.5);
        Zombie beside = zombie(7370.5, 64.0, 2.5);
        for (Zombie target : List.of(direct, struck)) {
            shoot("deviantfireball", shooter, target, 0.5D, data -> {
                data.putInt("Denom", target == direct ? 3 : 8);
                data.putFloat("DirectDamage", 0.5F);
                // Radius 0 gives the first shot no blast. The second, with radius 4, must reach
                // the zombie two blocks south of its target.
                data.putFloat("ExplosionRadius", target == direct ? 0.0F : 4.0F);
            });
        }
        // The direct hit takes DirectDamage times the share: 0.5 × 20/3 = 10/3, so about 16.667
        // health is left, checked to within 1e-4.
        assertEquals(20.0F - 10.0F / 3.0F, direct.getHealth(), 1.0E-4F);
        assertTrue(beside.getHealth() < beside.getMaxHealth());
        List.of(shooter, direct, struck, beside).forEach(Entity::discard);
    }

    @Test
    void echoBlastsLeaveVulnerabilityAndPlagueBlastsPoisonAtTheLevelTheirShooterHandsOver() {
        Zombie shooter = zombie(7380.5, 64.0, 10.5);
        ServerPlayer echoed = player(7380.5, 64.0, 0.5);
        ServerPlayer plagued = player(7390.5, 64.0, 0.5);
        shoot("echoblast", shooter, echoed, 0.5D, data -> data.putInt("VulnerabilityLevel", 2));
        shoot("plagueblast", shooter, plagued, 0.5D, data -> {
            data.putInt("SkullDenom", 10);
            data.putInt("PoisonAmplifier", 2);
        });
        // Level 2 is stored as amplifier 1, one below the level that was handed over.
        assertEquals(1, echoed.getEffect(LegacyWorldContent.effectHolder("vulnerability")).getAmplifier());
        // SkullDenom 10 takes 20/10 = 2 from the player's 20, leaving 18, while the poison
        // amplifier is kept as given (2).
        assertEquals(18.0F, plagued.getHealth());
        assertEquals(2, plagued.getEffect(MobEffects.POISON).getAmplifier());
        List.of(shooter, echoed, plagued).forEach(Entity::discard);
    }

    @Test
    void skyStrikesFollowTheirTargetAndTakeAQuarterTimesOnePlusThePowerModules() {
        BlockPos striker = place(new BlockPos(7400, 64, 0), "sky_striker");
        ServerPlayer player = player(7400.5, 65.0, 2.5);
        // The box reaches 130 blocks up and down so it catches strikes spawned far above the
        // striker.
        AABB sky = new AABB(striker).inflate(30.0D, 130.0D, 30.0D);
        for (int modules = 0; modules < 2; modules++) {
            Zombie zombie = zombie(7405.5, 65.0, 0.5);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("celestial_redstone")));
            click(player, striker);
            // The zombie is moved three blocks south after the click and before any strike flies,
            // so only a strike that follows its target can hit it.
            zombie.moveTo(7405.5, 65.0, 3.5);
            overworld.getEntitiesOfClass(LegacyProjectile.class, sky).forEach(MendedJobsTest::flyOut);
            // With m modules the strike takes 5 × (1 + m): 5 on the first round and 10 on the
            // second, once the module placed at the end of the first round counts.
            assertEquals(15.0F - 5.0F * modules, zombie.getHealth());
            zombie.discard();
            place(striker.offset(-2, 0, -2), "power_module");
        }
        player.discard();
    }

    @Test
    void stonesOperatorsRiftsAndOwnedBoostersLeaveThePlayerBesideThemUnharmed() {
        Map<String, ServerPlayer> players = new LinkedHashMap<>();
        List<LegacyMob> mobs = new ArrayList<>();
        // Each player stands 10 blocks further east than the last, with its mob one block east of
        // it; only the sky booster is owned, by its own neighbour.
        for (String id : List.of("infinitystone", "operator_parkour", "rift", "skybooster")) {
            ServerPlayer player = player(7100.5 + 10 * players.size(), 64.0, 0.5);
            LegacyMob mob = mob(id, player.getX() + 1.0, 64.0, 0.5);
            if ("skybooster".equals(id)) mob.setRecoveredOwner(player);
            players.put(id, player);
            mobs.add(mob);
        }
        // Only the mobs are ticked for 60 ticks, so any lost health on a player can only come from
        // its mob.
        for (int tick = 0; tick < 60; tick++) mobs.forEach(overworld::tickNonPassenger);
        players.forEach((id, player) -> assertEquals(player.getMaxHealth(), player.getHealth(), id));
        players.values().forEach(Entity::discard);
        mobs.forEach(Entity::discard);
    }

    @Test
    void orbOfPlaguesPlaguesEveryOtherPlayerInEveryLevelTakingOnlyTheirBeneficialEffects() {
        ServerLevel murk = overworld.getServer().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("lostinfinity", "infinitemurk")));
        ServerPlayer user = player(6900.5, 64.0, 0.5);
        // This player is in the infinite murk level, so the orb must reach players outside the
        // user's own level.
        ServerPlayer away = player(murk, 6900.5, 64.0, 0.5, new ArrayList<>());
        // Speed stands for a beneficial effect and poison for a harmful one. Only speed may be
        // stripped.
        away.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0));
        away.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        use(user, new ItemStack(item("orb_of_plagues")));
        Holder<MobEffect> plague = LegacyWorldContent.effectHolder("plague");
        assertTrue(away.hasEffect(plague));
        assertFalse(away.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(away.hasEffect(MobEffects.POISON));
        assertFalse(user.hasEffect(plague));
        List.of(user, away).forEach(Entity::discard);
    }

    private static Zombie zombie(double x, double y, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(overworld);
        zombie.moveTo(x, y, z);
        overworld.addFreshEntity(zombie);
        return zombie;
    }

    /** Ticks each weapon until it is caught, and tells whether the stack it was thrown from is still out. */
    private static boolean stillOut(ItemStack stack, List<LegacyProjectile> weapons) {
        for (LegacyProjectile weapon : weapons) {
            flyOut(weapon);
            assertTrue(weapon.isRemoved());
        }
        // A non-zero "empty_data" on the thrown stack means the weapon still counts as out.
        return LegacyItemStackData.getOrCreate(stack).getInt("empty_data") != 0;
    }

    @Test
    void onlyTheSplitChakramsMasterIsAReturnMasterWhileAnUnsplitWeaponComesBackOnItsOwn() {
        ServerPlayer owner = player(6600.5, 64.0, 0.5);
        // Yaw -90 faces east, towards the zombies four blocks away at x 6604.5.
        owner.setYRot(-90.0F);
        Zombie first = zombie(6604.5, 64.0, 0.5);
        ItemStack razor = new ItemStack(item("razor_of_infinity"));
        use(owner, razor);
        LegacyProjectile recursor = overworld.getEntitiesOfClass(LegacyProjectile.class, owner.getBoundingBox().inflate(3.0D),
                projectile -> "recursor".equals(projectile.getRecoveredId())).get(0);
        assertFalse(recursor.isReturnMaster());
        // The unsplit recursor is no return master, yet flying it out must clear the stack's out
        // mark by itself and kill the first zombie.
        assertFalse(stillOut(razor, List.of(recursor)));
        assertFalse(first.isAlive());

        Zombie second = zombie(6604.5, 64.0, 0.5);
        ItemStack chakram = new ItemStack(item("ionic_chakram"));
        use(owner, chakram);
        LegacyProjectile thrown = overworld.getEntitiesOfClass(LegacyProjectile.class, owner.getBoundingBox().inflate(3.0D),
                projectile -> "ionicchakram".equals(projectile.getRecoveredId())).get(0);
        // Up to five ticks let the thrown chakram reach the second zombie and split; eight mini
        // chakrams must then be found around it.
        for (int tick = 0; tick < 5 && !thrown.isRemoved(); tick++) overworld.tickNonPassenger(thrown);
        List<LegacyProjectile> minis = overworld.getEntitiesOfClass(LegacyProjectile.class, second.getBoundingBox().inflate(3.0D),
                projectile -> "minichakram".equals(projectile.getRecoveredId()));
        assertEquals(8, minis.size());
        // Non-masters are flown out first and must leave the stack still out. Only then do the
        // masters fly and bring it back, which shows the masters alone do the returning.
        assertTrue(stillOut(chakram, minis.stream().filter(mini -> !mini.isReturnMaster()).toList()));
        assertFalse(stillOut(chakram, minis.stream().filter(LegacyProjectile::isReturnMaster).toList()));
        List.of(owner, first, second).forEach(Entity::discard);
    }

    @Test
    void snakeGuideTurnsTheSnakeOfAContenderTheLevelHoldsOnlyAsAnEntity() {
        // A mock player, as the game tests make, is one of the level's entities but none of its server players.
        Player contender = new GameTestHelper(overworld, BlockPos.ZERO).makeMockPlayer(GameType.SURVIVAL);
        contender.moveTo(166.5, 56.0, 31.5);
        overworld.addFreshEntity(contender);
        LegacyBattleSnakeControllerEntity controller = (LegacyBattleSnakeControllerEntity) mob("controller_battle_snakes", 192.0, 51.0, 31.0);
        controller.initBattleSnakes(List.of(contender.getUUID()));
        // The guide block is placed directly under the contender's feet at (166, 55, 31) and
        // clicked by the contender itself.
        click(contender, place(new BlockPos(166, 55, 31), "snake_guide_left"));
        for (int tick = 0; tick < 15; tick++) overworld.tickNonPassenger(controller);
        // After 15 controller ticks the snake head must stand at (165, 41, 6), a fixed spot in the
        // battle arena.
        assertTrue(overworld.getBlockState(new BlockPos(165, 41, 6)).is(LegacyContent.block("battle_snake_head")));
        List.of(controller, contender).forEach(Entity::discard);
    }

    /** Places the inputs through the menu's input slots and returns what its first output slot then shows. */
    private static ItemStack fill(AbstractContainerMenu menu, List<String> inputs) {
        for (int slot = 0; slot < inputs.size(); slot++) {
            // An empty id leaves its slot untouched. The output slot is the one right after the
            // last input, at index inputs.size().
            if (!inputs.get(slot).isEmpty()) menu.getSlot(slot).set(new ItemStack(item(inputs.get(slot))));
        }
        // The copy keeps the returned result from changing when the slot is later taken or
        // cleared.
        return menu.getSlot(inputs.size()).getItem().copy();
    }

    @Test
    void workstationsShowTheirResultOnceTheInputsArePlacedAndTakingItUsesThem() {
        ServerPlayer player = player(6700.5, 64.0, 0.5);
        BlockPos table = new BlockPos(6704, 64, 0);
        // One battery goes on each of the four horizontal sides of the block under the fabrication
        // table.
        for (Direction side : Direction.Plane.HORIZONTAL) place(table.below().relative(side), "fabrication_battery");
        // Machine, result, then the inputs in slot order ("" leaves a slot empty).
        List<List<String>> jobs = List.of(
                List.of("augmentor", "augmenticon_box", "augmenticon_box", "augment_slide_dash"),
                List.of("deconstructor", "cube_duality", "gem_duality"),
                List.of("fabrication_table", "vampyreon_helmet", "incadium_condensed", "incadium_condensed", "emberium_condensed", "",
                        "emberium_condensed", "", ""));
        for (int job = 0; job < jobs.size(); job++) {
            String machine = jobs.get(job).get(0);
            List<String> inputs = jobs.get(job).subList(2, jobs.get(job).size());
            // The third job uses the powered table position; the other two are placed at x 6700
            // and 6702, z 4, away from it.
            click(player, place(job == 2 ? table : new BlockPos(6700 + 2 * job, 64, 4), machine));
            AbstractContainerMenu menu = player.containerMenu;
            ItemStack shown = fill(menu, inputs);
            assertTrue(shown.is(item(jobs.get(job).get(1))), machine + " shows " + shown);
            // The output slot index equals inputs.size(), as in fill; shift-clicking it must move
            // the result into the inventory and use up every input.
            menu.quickMoveStack(player, inputs.size());
            assertTrue(player.getInventory().contains(shown), machine);
            for (int slot = 0; slot < inputs.size(); slot++) assertTrue(menu.getSlot(slot).getItem().isEmpty(), machine + " slot " + slot);
        }
        player.discard();
    }

    @Test
    void weldingChamberWeldsFiveFragmentsWhenTheAcetyleneIsSteeredThroughThePhases() {
        List<String> actionBar = new ArrayList<>();
        ServerPlayer player = player(overworld, 6800.5, 65.0, 0.5, actionBar);
        BlockPos chamber = place(new BlockPos(6800, 64, 0), "welding_chamber");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("atomite_fragments"), 5));
        // A click that is not sneaking loads all five fragments from the hand into the chamber.
        click(player, chamber);
        assertTrue(player.getMainHandItem().isEmpty());

        player.setShiftKeyDown(true);
        // The feed starts at 4; each phase of sixty ticks wants its own setting.
        int[][] phases = {{1, 5}, {4, 3}, {2, 6}, {6, 4}, {2, 4}};
        for (int[] phase : phases) {
            actionBar.clear();
            // Each sneaking click steps the feed by one and wraps after 7 to 0. From 4, five
            // clicks go 5, 6, 7, 0, 1; then 1+3 = 4, 4+6 wraps to 2, 2+4 = 6 and 6+4 wraps to 2.
            for (int click = 0; click < phase[1]; click++) click(player, chamber);
            assertEquals("Acetylene set to " + phase[0] + ".", actionBar.get(actionBar.size() - 1));
            // Block entities are ticked sixty times so the chamber runs through the whole phase at
            // that setting.
            for (int tick = 0; tick < 60; tick++) overworld.tickBlockEntities();
        }
        // The log was cleared at the start of the last phase, so it holds only that phase's four
        // steps from 6.
        assertEquals(List.of("Acetylene set to 7.", "Acetylene set to 0.", "Acetylene set to 1.", "Acetylene set to 2."), actionBar);

        player.setShiftKeyDown(false);
        // A plain click after the last phase takes out the welded result.
        click(player, chamber);
        assertTrue(player.getInventory().contains(new ItemStack(item("welded_atomite"))));
        player.discard();
    }

    @Test
    void moltenExothermiteCooledInTheOffHandBecomesExothermiteThereAndLeavesTheFirstHotbarSlotAlone() {
        ServerPlayer player = player(7600.5, 64.0, 0.5);
        ItemStack molten = new ItemStack(item("molten_exothermite"), 2);
        // The progress value is put straight onto the stack, so a single inventory tick is enough
        // to cool it.
        LegacyItemStackData.getOrCreate(molten).putLong("progress", 1000L);
        player.setItemInHand(InteractionHand.OFF_HAND, molten);
        // A different item in slot 0 shows the conversion is applied to the off hand, not written
        // into the first hotbar slot.
        player.getInventory().setItem(0, new ItemStack(item("azure_leaf")));
        player.getInventory().tick();
        assertTrue(player.getOffhandItem().is(item("exothermite")));
        assertEquals(2, player.getOffhandItem().getCount());
        assertTrue(player.getInventory().getItem(0).is(item("azure_leaf")));
        player.discard();
    }

    @Test
    void aRacingHeartEndingOnAPlayerBelowHalfHealthKillsThePlayerRatherThanRemovingIt() {
        ServerPlayer player = player(7700.5, 64.0, 0.5);
        // Five is below half of a player's 20 health, and the one-tick effect ends on the next
        // tick.
        player.setHealth(5.0F);
        player.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("racing_heart"), 1, 0));
        overworld.tickNonPassenger(player);
        assertTrue(player.isDeadOrDying());
        // The player must be dying through ordinary death, not removed with the DISCARDED reason.
        assertNotEquals(Entity.RemovalReason.DISCARDED, player.getRemovalReason());
        player.discard();
    }

    @Test
    void aLobbyPlayerHoldingThreePassesKeepsThemAllWhenTooFewPlayersCameForTheMatch() {
        LegacyMob operator = mob("operator_holodeck", 95.5, 35.0, 85.5);
        ServerPlayer player = player(94.5, 35.0, 85.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("contenderpass"), 3));
        operator.interact(player, InteractionHand.MAIN_HAND);
        // The loop runs 201 operator ticks (0 through 200 inclusive) with only one player present.
        for (int tick = 0; tick <= 200; tick++) overworld.tickNonPassenger(operator);
        assertTrue(player.getMainHandItem().is(item("contenderpass")));
        assertEquals(3, player.getMainHandItem().getCount());
        List.of(operator, player).forEach(Entity::discard);
    }

    @Test
    void closingTheDeconstructorAfterTakingSomeOutputsGivesTheRestInsteadOfTheIntactInput() {
        ServerPlayer player = player(7800.5, 64.0, 0.5);
        click(player, place(new BlockPos(7802, 64, 0), "deconstructor"));
        AbstractContainerMenu menu = player.containerMenu;
        // Slot 1 is the first output; taking it and then closing the menu must hand over the
        // remaining gems, not the input.
        assertTrue(fill(menu, List.of("arc_of_the_forbidden")).is(item("gem_resolve")));
        menu.quickMoveStack(player, 1);
        menu.removed(player);
        assertFalse(player.getInventory().contains(new ItemStack(item("arc_of_the_forbidden"))));
        for (String gem : List.of("gem_resolve", "gem_vengeance", "gem_duality", "gem_misdirection")) {
            assertTrue(player.getInventory().contains(new ItemStack(item(gem))), gem);
        }
        player.discard();
    }

    @Test
    void chemistryTableResetsAfterNineStepsMatchingNoRecipeSoTheNextRightOrderBrewsItsResult() {
        ServerPlayer player = player(7900.5, 64.0, 1.5);
        BlockPos table = place(new BlockPos(7900, 64, 0), "chemistry_table");
        List<String> order = List.of("radioactive_isotopes", "polyamplification_solution", "radioactive_isotopes", "polyamplification_solution",
                "solarum_vial", "solarum_vial", "solarum_vial", "radioactive_isotopes", "polyamplification_solution");
        for (int step = 0; step < 18; step++) {
            // Steps 0 to 8 use the order reversed (index 8 - step) and match no recipe. Steps 9 to
            // 17 use it in order (index step - 9), after the table has reset.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(order.get(step < 9 ? 8 - step : step - 9)), 3));
            click(player, table);
        }
        // The final empty-handed click collects the brewed result.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        click(player, table);
        assertTrue(player.getInventory().contains(new ItemStack(item("radiochronic_isotope"))));
        player.discard();
    }

    @Test
    void essencePossessorBindsAFourthEntityInASlotWhoseThirtySecondsHaveRunOut() {
        ServerPlayer player = player(8000.5, 64.0, 0.5);
        List<Zombie> zombies = List.of(zombie(8002.5, 64.0, 0.5), zombie(8004.5, 64.0, 0.5), zombie(8006.5, 64.0, 0.5), zombie(8008.5, 64.0, 0.5));
        ItemStack possessor = new ItemStack(item("essence_possessor"));
        // Three bindings at times 1000, 1001 and 1002 fill all three slots.
        for (int bind = 0; bind < 3; bind++) LegacyEssencePossessorItem.updateBinding(player, possessor, zombies.get(bind), 1000L + bind);
        assertEquals(LegacyEssencePossessorItem.BindingAction.BOUND_1,
                LegacyEssencePossessorItem.updateBinding(player, possessor, zombies.get(3), 31_000L));
        zombies.forEach(Entity::discard);
        player.discard();
    }

    @Test
    void shipmentFillerDisplaySlotsOfALoadedBoxYieldNothingToAHopper() {
        ServerPlayer player = player(8100.5, 64.0, 1.5);
        BlockPos filler = place(new BlockPos(8100, 64, 0), "shipment_filler");
        for (String id : List.of("shipment_box", "azure_leaf")) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(id)));
            click(player, filler);
        }
        // One block-entity tick lets the loaded box show its contents in the display slots.
        overworld.tickBlockEntities();
        IItemHandler handler = Capabilities.ItemHandler.BLOCK.getCapability(overworld, filler, overworld.getBlockState(filler),
                overworld.getBlockEntity(filler), null);
        assertTrue(handler.getStackInSlot(2).is(item("azure_leaf")));
        // extractItem is called with simulate false, so the empty result means nothing could
        // actually be pulled from display slot 2.
        assertTrue(handler.extractItem(2, 1, false).isEmpty());
        player.discard();
    }

    @Test
    void carbonicAcidTurnsTheSlagOfACloggedStarforgeBackIntoASlotThatSmelts() {
        ServerPlayer player = player(8200.5, 64.0, 1.5);
        BlockPos input = place(new BlockPos(8200, 64, 0), "starforge_mineralinput");
        BlockPos declogger = place(input.offset(21, 0, -4), "starforge_declogger");
        // Three slag deposits fill x offsets 13 to 15 in the row 9 up and 5 north of the input,
        // the spots the declogger must turn back into working slots.
        for (int x = 13; x <= 15; x++) place(input.offset(x, 9, -5), "slagdeposit");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("carbonic_acid")));
        click(player, declogger);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("emberium")));
        click(player, input);
        // The emberium is smelted only if the declogged slots now work, and the ingot is looked
        // for among drops within 10 blocks of the input.
        assertTrue(overworld.getEntitiesOfClass(ItemEntity.class, new AABB(input).inflate(10.0D)).stream()
                .anyMatch(drop -> drop.getItem().is(item("emberium_ingot"))));
        player.discard();
    }
}
