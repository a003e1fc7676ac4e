/*
 * Checks that a plasma bomb entity with no owner and hand-written persistent data cannot hurt a
 * zombie at its own position. The test places both entities at one point, sets the bomb's timer
 * and repeat counters to zero with a +X direction, ticks the bomb once by hand, and then requires
 * that the bomb is removed and the zombie's health is unchanged.
 */
package xol.lostinfinity.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PlasmaQuakeStabilityTests {
    private PlasmaQuakeStabilityTests() {
    }

    /**
     * The bomb is ticked directly instead of waiting for world ticks, so the result is known right
     * away and the test finishes in its first tick.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void ownerlessMalformedBombCannotDamageNearbyEntities(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Vec3 origin = Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 4, 8)));
        Zombie target = new Zombie(EntityType.ZOMBIE, level);
        target.moveTo(origin);
        // addFreshEntity returns false if the level refuses the entity, and the check fails the
        // test there.
        helper.assertTrue(level.addFreshEntity(target), "Could not add Plasma Quake safety target");

        EntityType<LegacyProjectile> type = LegacyWorldContent
                .projectileType("plasma_bomb");
        // A null type means the "plasma_bomb" lookup found nothing, so the test stops before
        // calling create on it.
        helper.assertTrue(type != null, "Missing Plasma Quake entity type");
        LegacyProjectile bomb = type.create(level);
        helper.assertTrue(bomb != null, "Could not create Plasma Quake entity");
        // The bomb shares the zombie's exact centre position, so any area damage it dealt would
        // reach the target.
        bomb.setPos(origin);
        // The state is written into the entity's persistent data, where the bomb's tick reads it,
        // before the entity is added. Zero timer and zero repeats with a unit +X direction leave
        // it no owner and no remaining repeats.
        CompoundTag data = bomb.getPersistentData();
        data.putInt("PlasmaTimer", 0);
        data.putInt("PlasmaRepeats", 0);
        data.putDouble("PlasmaDirX", 1.0D);
        data.putDouble("PlasmaDirY", 0.0D);
        data.putDouble("PlasmaDirZ", 0.0D);
        helper.assertTrue(level.addFreshEntity(bomb), "Could not add malformed Plasma Quake entity");

        // Health is captured before the single tick so that any damage at all, however small,
        // fails the equality check.
        float before = target.getHealth();
        bomb.tick();
        helper.assertTrue(bomb.isRemoved() && target.getHealth() == before,
                "Ownerless Plasma Quake damaged a nearby entity");

        // Removes the zombie before reporting success; the bomb is already required to be removed.
        target.discard();
        helper.succeed();
    }
}
