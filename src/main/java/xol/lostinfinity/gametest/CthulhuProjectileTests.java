/*
 * GameTests for four Cthulhu entity types obtained from LegacyWorldContent. One test constructs
 * each type and checks its class and max health. The other tests place entities inside the test
 * structure, call tick() directly once, and inspect the result. They check that the beam does not
 * hurt a player behind stone, that the missile and turret bullet hit a zombie during a single
 * two-block step, and that a missile still moves after its additional save data is written and
 * read back. Entities created by a test are discarded once its assertions pass.
 */
package xol.lostinfinity.gametest;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.entity.LegacyCthulhuBeamEntity;
import xol.lostinfinity.entity.LegacyCthulhuMeteorEntity;
import xol.lostinfinity.entity.LegacyCthulhuMissileEntity;
import xol.lostinfinity.entity.LegacyCthulhuTurretBulletEntity;

/**
 * Tests for the recovered Cthulhu projectile and beam entities.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class CthulhuProjectileTests {
    private CthulhuProjectileTests() {
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void cthulhuProjectileEntitiesHaveSafeAttributes(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The beam comes from mobType and the others from projectileType. assertLivingEntity casts
        // to LivingEntity, so all four must construct living entities.
        assertLivingEntity(helper, LegacyWorldContent.mobType("cthulhu_beam"),
            LegacyCthulhuBeamEntity.class, level);
        assertLivingEntity(helper, LegacyWorldContent.projectileType("cthulhu_meteor"),
            LegacyCthulhuMeteorEntity.class, level);
        assertLivingEntity(helper, LegacyWorldContent.projectileType("cthulhu_missile"),
            LegacyCthulhuMissileEntity.class, level);
        assertLivingEntity(helper, LegacyWorldContent.projectileType("cthulhu_turret_bullet"),
            LegacyCthulhuTurretBulletEntity.class, level);
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void cthulhuBeamCannotDamageThroughSolidBlocks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // absolutePos turns structure-relative coordinates into world coordinates, and start is
        // the centre of that block.
        BlockPos origin = helper.absolutePos(new BlockPos(8, 4, 8));
        Vec3 start = Vec3.atCenterOf(origin);
        // Stone goes two blocks along +x from the start. The target below stands four blocks along
        // +x, so the stone lies between the beam and the player on the beam's line.
        level.setBlockAndUpdate(origin.offset(2, 0, 0), Blocks.STONE.defaultBlockState());

        Player target = helper.makeMockPlayer(GameType.SURVIVAL);
        target.moveTo(start.x + 4.0, start.y, start.z, 0.0F, 0.0F);
        helper.assertTrue(level.addFreshEntity(target), "Could not add target player");

        // requireNonNull guards only the entity type. A null from create() is caught by the
        // assertion that follows.
        LegacyCthulhuBeamEntity beam = (LegacyCthulhuBeamEntity) Objects.requireNonNull(
            LegacyWorldContent.mobType("cthulhu_beam")).create(level);
        helper.assertTrue(beam != null, "Could not create Cthulhu beam");
        beam.setPos(start);
        // The direction points along +x, straight through the stone at the target.
        beam.setDirection(1.0, 0.0, 0.0);
        // The beam's age is preset instead of waited for, so the single direct tick() below runs
        // with this tickCount.
        beam.tickCount = 14;
        helper.assertTrue(level.addFreshEntity(beam), "Could not add Cthulhu beam");

        float before = target.getHealth();
        beam.tick();
        // Both conditions must hold: the beam must still exist and the health must be exactly
        // unchanged, compared as floats.
        helper.assertTrue(!beam.isRemoved() && target.getHealth() == before,
            "Cthulhu beam damaged a player through a solid block");
        beam.discard();
        target.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void cthulhuProjectilesUseSweptEntityImpact(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Vec3 origin = Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 4, 8)));

        // The zombie is two blocks along +x, and the missile moves 2.0 per tick along +x. One
        // tick() therefore covers the gap, and it must both remove the missile and lower the
        // zombie's health.
        Zombie missileTarget = zombie(level, origin.add(2.0, 0.0, 0.0));
        LegacyCthulhuMissileEntity missile = (LegacyCthulhuMissileEntity) (Entity) Objects.requireNonNull(
            LegacyWorldContent.projectileType("cthulhu_missile")).create(level);
        helper.assertTrue(missile != null, "Could not create Cthulhu missile");
        missile.setPos(origin);
        missile.setDeltaMovement(2.0, 0.0, 0.0);
        helper.assertTrue(level.addFreshEntity(missile), "Could not add Cthulhu missile");
        float missileBefore = missileTarget.getHealth();
        missile.tick();
        // The message includes positions and health before and after, so a failure can be
        // diagnosed without rerunning.
        helper.assertTrue(missile.isRemoved() && missileTarget.getHealth() < missileBefore,
            "Cthulhu missile tunneled through a living target [removed=" + missile.isRemoved()
                + ", missile=" + missile.position() + ", target=" + missileTarget.position()
                + ", before=" + missileBefore + ", after=" + missileTarget.getHealth() + "]");

        // This lane is shifted three blocks in z, so the turret bullet and its zombie are kept
        // apart from the missile lane.
        Zombie turretTarget = zombie(level, origin.add(2.0, 0.0, 3.0));
        LegacyCthulhuTurretBulletEntity turretBullet = (LegacyCthulhuTurretBulletEntity) (Entity) Objects.requireNonNull(
            LegacyWorldContent.projectileType("cthulhu_turret_bullet")).create(level);
        helper.assertTrue(turretBullet != null, "Could not create Cthulhu turret bullet");
        turretBullet.setPos(origin.add(0.0, 0.0, 3.0));
        turretBullet.setDeltaMovement(2.0, 0.0, 0.0);
        helper.assertTrue(level.addFreshEntity(turretBullet), "Could not add Cthulhu turret bullet");
        float turretBefore = turretTarget.getHealth();
        turretBullet.tick();
        helper.assertTrue(turretBullet.isRemoved() && turretTarget.getHealth() < turretBefore,
            "Cthulhu turret bullet tunneled through a living target");
        missileTarget.discard();
        turretTarget.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void cthulhuMissileKeepsTrajectoryAfterSaveReload(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // This uses a different block than the other tests, so its entities do not overlap theirs.
        Vec3 origin = Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 4, 12)));
        LegacyCthulhuMissileEntity original = (LegacyCthulhuMissileEntity) (Entity) Objects.requireNonNull(
            LegacyWorldContent.projectileType("cthulhu_missile")).create(level);
        helper.assertTrue(original != null, "Could not create Cthulhu missile");
        original.setPos(origin);
        // The original is never added to the level. It only supplies state for the save tag.
        original.setDeltaMovement(0.25, 0.0, 0.0);

        CompoundTag saved = new CompoundTag();
        // Only the additional save data goes through the tag, which is why the reloaded missile
        // gets its position set by hand before reading it.
        original.addAdditionalSaveData(saved);
        LegacyCthulhuMissileEntity reloaded = (LegacyCthulhuMissileEntity) (Entity) Objects.requireNonNull(
            LegacyWorldContent.projectileType("cthulhu_missile")).create(level);
        helper.assertTrue(reloaded != null, "Could not reload Cthulhu missile");
        reloaded.setPos(origin);
        reloaded.readAdditionalSaveData(saved);
        helper.assertTrue(level.addFreshEntity(reloaded), "Could not add reloaded Cthulhu missile");
        // A single tick after reload must neither remove the missile nor produce NaN or infinite
        // coordinates.
        reloaded.tick();

        helper.assertTrue(!reloaded.isRemoved()
                && Double.isFinite(reloaded.getX())
                && Double.isFinite(reloaded.getY())
                && Double.isFinite(reloaded.getZ()),
            "Reloaded Cthulhu missile was discarded or poisoned without its transient target reference");
        original.discard();
        reloaded.discard();
        helper.succeed();
    }

    /**
     * A null type fails the assertion. A null from create() throws from requireNonNull with its
     * message. The cast to LivingEntity happens only after the class check has passed.
     */
    private static void assertLivingEntity(
            GameTestHelper helper, EntityType<?> type, Class<? extends LivingEntity> expectedClass,
            ServerLevel level) {
        helper.assertTrue(type != null, "Missing Cthulhu entity type");
        Entity entity = Objects.requireNonNull(type.create(level),
            "Could not construct Cthulhu entity");
        helper.assertTrue(expectedClass.isInstance(entity),
            "Cthulhu registry type constructed the wrong entity class");
        LivingEntity living = (LivingEntity) entity;
        helper.assertTrue(Float.isFinite(living.getMaxHealth()) && living.getMaxHealth() > 0.0F,
            "Cthulhu entity has no safe MAX_HEALTH attributes");
        entity.discard();
    }

    /**
     * The result of addFreshEntity is ignored here, so a zombie that was not added only shows up
     * later as a failed damage check.
     */
    private static Zombie zombie(ServerLevel level, Vec3 position) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.moveTo(position);
        level.addFreshEntity(zombie);
        return zombie;
    }
}
