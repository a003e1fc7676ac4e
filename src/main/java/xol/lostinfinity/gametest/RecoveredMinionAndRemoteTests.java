/*
 * NeoForge game tests that spawn a mock survival player in the "contest/holodeckpiece" template,
 * have it use one of the mod's items, and check what spawned, moved, took damage or was consumed.
 * Some tests assert right away. Others schedule a later check with runAfterDelay, which has to
 * call succeed before the 100-tick timeout. Each test ends by removing the entities it created
 * through discardMatching. The two delayed damage tests first call forceTestChunk so their chunk
 * is loaded before anything is spawned. No state is shared between tests beyond the level each
 * test is given.
 */
package xol.lostinfinity.gametest;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyAndromedaEntity;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMachineBlockEntity;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class RecoveredMinionAndRemoteTests {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private RecoveredMinionAndRemoteTests() {
    }

    @GameTest(batch = "recovered_minion_remote", timeoutTicks = 100, template = "contest/holodeckpiece")
    public static void andromedaKeepsItsMultipartContract(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A mock player at the block centre of relative (8, 12, 8); absolutePos is evaluated three
        // times but gives the same position each time.
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        owner.moveTo(helper.absolutePos(new BlockPos(8, 12, 8)).getX() + 0.5D,
                helper.absolutePos(new BlockPos(8, 12, 8)).getY(),
                helper.absolutePos(new BlockPos(8, 12, 8)).getZ() + 0.5D, 0F, 0F);
        // addFreshEntity returns false when the entity is not added, and a failed assertTrue
        // throws and ends the test.
        helper.assertTrue(level.addFreshEntity(owner), "Unable to add Andromeda owner");
        ItemStack stack = new ItemStack(LegacyContent.item("andromeda"));
        owner.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The item's use method is called directly rather than through a player click. The stack
        // is placed in the main hand first so the hand named in the call holds the item.
        LegacyContent.item("andromeda").use(level, owner, InteractionHand.MAIN_HAND);
        // Searches a box 100 blocks beyond the owner's bounding box on every side and takes the
        // first Andromeda owned by this player with exactly 60 segments, or null if there is none.
        LegacyAndromedaEntity andromeda = level.getEntitiesOfClass(LegacyAndromedaEntity.class,
                        owner.getBoundingBox().inflate(100), entity -> entity.getMinionOwner() == owner
                                && entity.getSegmentCount() == 60)
                .stream().findFirst().orElse(null);
        // The controller must sit 60 blocks above the owner, within 0.01; an owner at Y 100
        // expects the Andromeda at Y 160.
        helper.assertTrue(andromeda != null && Math.abs(andromeda.getY() - (owner.getY() + 60D)) < 0.01D,
                "Andromeda did not retain its owned 60-segment controller or its source +60 Y spawn");
        // Removes the owner and every Andromeda entity, owned or not, within 100 blocks.
        discardMatching(level, owner.position(), 100.0D, entity -> entity == owner || entity instanceof LegacyAndromedaEntity);
        helper.succeed();
    }

    @GameTest(batch = "recovered_minion_remote", timeoutTicks = 100, template = "contest/holodeckpiece")
    public static void everlastingWarlordOffhandUseIsSourceNoOp(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        // atBottomCenterOf adds 0.5 to X and Z, giving the same spot the other tests build by
        // hand.
        Vec3 ownerStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 12, 8)));
        owner.moveTo(ownerStart);
        helper.assertTrue(level.addFreshEntity(owner), "Unable to add Everlasting Warlord owner");
        ItemStack stack = new ItemStack(LegacyContent.item("everlasting_warlord"));
        owner.setItemInHand(InteractionHand.OFF_HAND, stack);
        // A squared distance below 1.0E-8 means the owner moved less than 0.0001 blocks.
        Vec3 before = owner.position();
        LegacyContent.item("everlasting_warlord").use(level, owner, InteractionHand.OFF_HAND);
        // The stack data may be null; either null or a missing "lastUse" key counts as no cooldown
        // having been recorded.
        CompoundTag data = LegacyItemStackData.get(stack);
        helper.assertTrue(owner.position().distanceToSqr(before) < 1.0E-8
                        && (data == null || !data.contains("lastUse")),
                "Everlasting Warlord incorrectly activated or cooled down from the off-hand");
        // Only the owner is removed, since an off-hand use is expected to spawn nothing.
        owner.discard();
        helper.succeed();
    }

    @GameTest(batch = "recovered_andromeda_chaser", timeoutTicks = 100, template = "contest/holodeckpiece")
    public static void andromedaChaserDealsSourceTrueDamage(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        Vec3 start = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 12, 8)));
        // The chunk is forced before any entity is added so the owner, target and chaser exist in
        // a loaded chunk when the delayed check runs.
        forceTestChunk(level, start);
        // With no gravity and zero motion the owner stays put, so the target's 2-block offset
        // stays valid.
        owner.setNoGravity(true);
        owner.setDeltaMovement(Vec3.ZERO);
        owner.moveTo(start.x, start.y, start.z, 0F, 0F);
        helper.assertTrue(level.addFreshEntity(owner), "Unable to add Andromeda chaser owner");
        // Only a ServerPlayer can be handed to the chunk map, which then tracks chunks around its
        // position.
        if (owner instanceof ServerPlayer serverOwner) {
            level.getChunkSource().move(serverOwner);
        }
        // With AI off, no gravity and zero motion, the zombie stays 2 blocks along +X from the
        // start point.
        Zombie target = new Zombie(EntityType.ZOMBIE, level);
        target.setNoAi(true);
        target.setNoGravity(true);
        target.setDeltaMovement(Vec3.ZERO);
        target.moveTo(start.x + 2.0D, start.y, start.z);
        helper.assertTrue(level.addFreshEntity(target), "Unable to add Andromeda chaser target");
        LegacyProjectile chaser = LegacyWorldContent.projectileType("andromeda_chaser").create(level);
        helper.assertTrue(chaser != null, "Andromeda chaser type is missing");
        // assertTrue has already thrown if the chaser is null, so this return only guards the
        // configure call against null.
        if (chaser == null) {
            return;
        }
        // The owner is passed twice, and the launch direction is the unit +X vector, pointing
        // straight at the target.
        chaser.configureAndromedaChaser(owner, owner, target, start, new Vec3(1.0D, 0D, 0D));
        helper.assertTrue(level.addFreshEntity(chaser), "Unable to add Andromeda chaser projectile");
        // After 10 ticks the test passes if the target is dead or below full health. The message
        // records the chaser's position, tick count and motion to help find the cause of a miss.
        helper.runAfterDelay(10L, () -> {
            helper.assertTrue(!target.isAlive() || target.getHealth() < target.getMaxHealth(),
                    "Andromeda chaser did not damage its assigned target [target=" + target.position()
                            + ", health=" + target.getHealth() + "/" + target.getMaxHealth()
                            + ", chaserRemoved=" + chaser.isRemoved() + ", chaser=" + chaser.position()
                            + ", tick=" + chaser.tickCount + ", movement=" + chaser.getDeltaMovement() + "]");
            // A 12-block radius covers the owner, the target 2 blocks away and the chaser.
            discardMatching(level, owner.position(), 12.0D, entity -> entity == owner
                    || entity == target || entity == chaser);
            helper.succeed();
        });
    }

    @GameTest(batch = "recovered_luminous_guardian", timeoutTicks = 100, template = "contest/holodeckpiece")
    public static void luminousGuardianFiresItsDelayedBeam(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        owner.setNoGravity(true);
        owner.setDeltaMovement(Vec3.ZERO);
        BlockPos spawn = helper.absolutePos(new BlockPos(8, 12, 8));
        forceTestChunk(level, Vec3.atBottomCenterOf(spawn));
        owner.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0F, 0F);
        helper.assertTrue(level.addFreshEntity(owner), "Unable to add Luminous Guardian owner");
        if (owner instanceof ServerPlayer serverOwner) {
            level.getChunkSource().move(serverOwner);
        }
        Zombie target = new Zombie(EntityType.ZOMBIE, level);
        target.setNoAi(true);
        target.setNoGravity(true);
        target.setDeltaMovement(Vec3.ZERO);
        target.moveTo(owner.getX() + 5.0D, owner.getY(), owner.getZ());
        helper.assertTrue(level.addFreshEntity(target), "Unable to add Luminous Guardian target");
        // The starting health is the baseline for the delayed damage check.
        float initialHealth = target.getHealth();
        // Removes every other living entity within 32 blocks, leaving only the owner and the
        // target as living entities near the spawn point.
        discardMatching(level, owner.position(), 32.0D, entity -> entity instanceof LivingEntity
                && entity != owner && entity != target);
        Item guardian = LegacyContent.item("luminous_guardian");
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(guardian));
        guardian.use(level, owner, InteractionHand.MAIN_HAND);
        // The check waits 70 ticks for the delayed beam, which still fits within the 100-tick
        // timeout. The guardian and beam counts appear only in the failure message.
        helper.runAfterDelay(70L, () -> {
            int guardians = level.getEntitiesOfClass(LegacyMob.class, owner.getBoundingBox().inflate(10.0D),
                    entity -> "luminousguardian".equals(entity.getRecoveredId())).size();
            int beams = level.getEntitiesOfClass(LegacyProjectile.class, owner.getBoundingBox().inflate(25.0D),
                    entity -> "luminousguardianlaser".equals(entity.getRecoveredId())).size();
            helper.assertTrue(target.getHealth() < initialHealth, "Luminous Guardian did not fire its delayed true-damage beam"
                    + " [health=" + target.getHealth() + ", guardians=" + guardians + ", beams=" + beams + "]");
            // Cleanup removes the owner, the target, and any guardian mobs and laser projectiles
            // within 30 blocks, matched by their recovered ids.
            discardMatching(level, owner.position(), 30.0D, entity -> entity == owner || entity == target
                    || entity instanceof LegacyMob mob && "luminousguardian".equals(mob.getRecoveredId())
                    || entity instanceof LegacyProjectile projectile && "luminousguardianlaser".equals(projectile.getRecoveredId()));
            helper.succeed();
        });
    }

    @GameTest(batch = "recovered_minion_remote", timeoutTicks = 100, template = "contest/holodeckpiece")
    public static void powerPulseKeepsSlowProjectileAndConsumption(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos ownerPosition = helper.absolutePos(new BlockPos(8, 12, 8));
        owner.moveTo(ownerPosition.getX() + 0.5D, ownerPosition.getY(), ownerPosition.getZ() + 0.5D, 0F, 0F);
        helper.assertTrue(level.addFreshEntity(owner), "Unable to add Power Pulse owner");
        ItemStack stack = new ItemStack(LegacyContent.item("power_pulse"));
        owner.setItemInHand(InteractionHand.MAIN_HAND, stack);
        LegacyContent.item("power_pulse").use(level, owner, InteractionHand.MAIN_HAND);
        // Takes the first "powerpulse" projectile within 4 blocks of the owner, or null if there
        // is none.
        LegacyProjectile pulse = level.getEntitiesOfClass(LegacyProjectile.class,
                        owner.getBoundingBox().inflate(4.0D), entity -> "powerpulse".equals(entity.getRecoveredId()))
                .stream().findFirst().orElse(null);
        // The launch speed must be between 0.42 and 0.58 (0.5 ± 0.08). The one-item stack must be
        // empty, which means the use consumed it.
        helper.assertTrue(pulse != null && Math.abs(pulse.getDeltaMovement().length() - 0.5D) < 0.08D
                        && stack.isEmpty(),
                "Power Pulse lost its 0.5-speed launch or unconditional consume");
        discardMatching(level, owner.position(), 8.0D, entity -> entity == owner
                || entity instanceof LegacyProjectile projectile && "powerpulse".equals(projectile.getRecoveredId()));
        helper.succeed();
    }

    @GameTest(batch = "recovered_minion_remote", timeoutTicks = 100, template = "contest/holodeckpiece")
    public static void tentacleRemoteActivatesAndTicksItsMachine(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos ownerPosition = helper.absolutePos(new BlockPos(8, 12, 8));
        owner.moveTo(ownerPosition.getX() + 0.5D, ownerPosition.getY(), ownerPosition.getZ() + 0.5D, 0F, 0F);
        helper.assertTrue(level.addFreshEntity(owner), "Unable to add remote owner");
        // The machine is placed 2 blocks along +X from the owner.
        BlockPos machinePosition = ownerPosition.offset(2, 0, 0);
        Block machineBlock = LegacyContent.block("tentacle_synthesizer");
        helper.assertTrue(machineBlock != null, "Tentacle Synthesizer block is missing");
        if (machineBlock == null) {
            return;
        }
        // Clearing the spot to air and removing any block entity first means the synthesizer's
        // entity is created fresh from its default state.
        level.setBlockAndUpdate(machinePosition, Blocks.AIR.defaultBlockState());
        level.removeBlockEntity(machinePosition);
        level.setBlockAndUpdate(machinePosition, machineBlock.defaultBlockState());
        helper.assertTrue(level.getBlockEntity(machinePosition) instanceof LegacyMachineBlockEntity,
                "Tentacle Synthesizer did not create its machine entity");
        // The pattern match repeats the asserted check so that machine is in scope for the rest of
        // the test; the return runs only if the check failed.
        if (!(level.getBlockEntity(machinePosition) instanceof LegacyMachineBlockEntity machine)) {
            return;
        }
        // The machine is bound to the owner, so a remote held by anyone else should have no
        // effect.
        machine.bindRemote(owner);
        Player intruder = helper.makeMockPlayer(GameType.SURVIVAL);
        intruder.moveTo(ownerPosition.getX() + 1.5D, ownerPosition.getY(), ownerPosition.getZ() + 1.5D, 0F, 0F);
        helper.assertTrue(level.addFreshEntity(intruder), "Unable to add unauthorized remote user");
        ItemStack intruderRemote = new ItemStack(LegacyContent.item("tentacle_remote"));
        // The remote's target is stored as three integer keys holding the machine's coordinates;
        // getOrCreate is called for each key.
        LegacyItemStackData.getOrCreate(intruderRemote).putInt("BlockStoredX", machinePosition.getX());
        LegacyItemStackData.getOrCreate(intruderRemote).putInt("BlockStoredY", machinePosition.getY());
        LegacyItemStackData.getOrCreate(intruderRemote).putInt("BlockStoredZ", machinePosition.getZ());
        intruder.setItemInHand(InteractionHand.MAIN_HAND, intruderRemote);
        LegacyContent.item("tentacle_remote").use(level, intruder, InteractionHand.MAIN_HAND);
        // After the intruder's use, the machine must still be inactive.
        helper.assertTrue(!machine.isRemoteActive(),
                "A second player could toggle another player's remote machine");
        Zombie target = new Zombie(EntityType.ZOMBIE, level);
        target.setNoAi(true);
        target.setNoGravity(true);
        // The target is 4 blocks along +X from the owner, which is 2 blocks beyond the machine.
        target.moveTo(owner.getX() + 4.0D, owner.getY(), owner.getZ());
        helper.assertTrue(level.addFreshEntity(target), "Unable to add remote target");
        // The owner's remote holds the same coordinates as the intruder's, so only the user
        // differs between the two attempts.
        ItemStack remote = new ItemStack(LegacyContent.item("tentacle_remote"));
        LegacyItemStackData.getOrCreate(remote).putInt("BlockStoredX", machinePosition.getX());
        LegacyItemStackData.getOrCreate(remote).putInt("BlockStoredY", machinePosition.getY());
        LegacyItemStackData.getOrCreate(remote).putInt("BlockStoredZ", machinePosition.getZ());
        owner.setItemInHand(InteractionHand.MAIN_HAND, remote);
        LegacyContent.item("tentacle_remote").use(level, owner, InteractionHand.MAIN_HAND);
        helper.assertTrue(machine.isRemoteActive(), "Tentacle Remote did not activate its bound machine");
        // After 25 ticks at least one "tentacletrap" mob must be within 2 blocks of the target's
        // box; remoteAge is included in the message for diagnosis.
        helper.runAfterDelay(25L, () -> {
            int traps = level.getEntitiesOfClass(LegacyMob.class, target.getBoundingBox().inflate(2.0D),
                    entity -> "tentacletrap".equals(entity.getRecoveredId())).size();
            helper.assertTrue(traps > 0, "Tentacle Remote did not spawn its scheduled trap [remoteAge="
                    + machine.remoteAge() + ", traps=" + traps + "]");
            discardMatching(level, owner.position(), 45.0D, entity -> entity == owner || entity == intruder
                    || entity == target || entity instanceof LegacyMob mob
                    && "tentacletrap".equals(mob.getRecoveredId()));
            helper.succeed();
        });
    }

    /**
     * The search box is the unit block containing the centre, grown by radius on every side, so a
     * radius of 12 gives a 25-block cube. The predicate filters the query and is checked again
     * before each discard.
     */
    private static void discardMatching(ServerLevel level, Vec3 center, double radius, Predicate<Entity> predicate) {
        BlockPos pos = BlockPos.containing(center);
        for (Entity entity : (List<Entity>) level.getEntitiesOfClass(Entity.class,
                new AABB(pos).inflate(radius), predicate::test)) {
            if (predicate.test(entity)) {
                entity.discard();
            }
        }
    }

    private static void forceTestChunk(ServerLevel level, Vec3 center) {
        BlockPos pos = BlockPos.containing(center);
        // Shifting right by 4 gives the chunk coordinate, and the arithmetic shift rounds
        // negatives down: block X -17 gives chunk -2.
        int x = pos.getX() >> 4;
        int z = pos.getZ() >> 4;
        level.setChunkForced(x, z, true);
        ChunkPos chunk = new ChunkPos(x, z);
        // A PLAYER region ticket with radius 0 on that chunk is added on top of the forced flag,
        // and getChunkAt then loads the chunk at once.
        level.getChunkSource().addRegionTicket(TicketType.PLAYER, chunk, 0, chunk);
        level.getChunkAt(pos);
    }
}
