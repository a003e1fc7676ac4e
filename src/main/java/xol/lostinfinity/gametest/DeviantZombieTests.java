/*
 * Game test that checks a deviant zombie flagged as a summoner creates exactly one child on a
 * single tick, that the child is created without summoner or owner state and does not multiply,
 * and that both render at a fixed scale of 1.5 while the source visual scale stays at 1.0.
 * createZombie places the summoner near the template's block (8, 2, 8), and nearby counts the live
 * deviantzombie entities around it. The test compares those counts before and after ticking.
 */
package xol.lostinfinity.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.entity.LegacyDeviantEntity;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class DeviantZombieTests {
    private DeviantZombieTests() {
    }

    @GameTest(template = "contest/holodeckpiece", batch = "deviant_zombie")
    public static void summonerCreatesOneFixedChild(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The offset of 2.0 puts the summoner two blocks east of the block centre, and the target
        // goes two blocks further east, so both stay well inside nearby's search box.
        LegacyDeviantEntity summoner = createZombie(level, helper, 2.0D);
        Zombie target = EntityType.ZOMBIE.create(level);
        helper.assertTrue(target != null, "Could not create zombie target");
        if (target == null) {
            return;
        }
        target.setPos(summoner.getX() + 2.0D, summoner.getY(), summoner.getZ());
        helper.assertTrue(level.addFreshEntity(target), "Could not add zombie target");

        // The summoner gets a target and the summoner flag before it is ticked, so the summon runs
        // on the tick below.
        summoner.setTarget(target);
        summoner.setDeviantZombieSummoner(true);
        // tickNonPassenger increments tickCount before calling tick, so this single call runs the
        // summoner's tick at count 40.
        summoner.tickCount = 39;
        level.tickNonPassenger(summoner);

        List<LegacyDeviantEntity> zombies = nearby(level, summoner);
        // Two means the summoner plus one child. The vanilla Zombie target is not a
        // LegacyDeviantEntity, so nearby never counts it.
        helper.assertTrue(zombies.size() == 2, "Deviant zombie did not create exactly one child: " + zombies.size());
        // Matching by reference leaves only the entity that is not the summoner, which is the new
        // child.
        LegacyDeviantEntity child = zombies.stream()
                .filter(candidate -> candidate != summoner)
                .findFirst()
                .orElse(null);
        helper.assertTrue(child != null, "Deviant zombie child was not tracked");
        if (child != null) {
            helper.assertTrue(!child.isDeviantZombieSummoner() && child.getRecoveredOwner() == null,
                    "Child inherited summoner/owner state and can multiply again");
            helper.assertTrue(Math.abs(child.getSourceVisualScale() - 1.0F) < 0.0001F && !child.isSourceGrowing(),
                    "Child inherited visual growth state");
            // Starting at 200 and running 120 ticks takes the child through counts 201 to 320. Any
            // copy it spawned would raise the count above two.
            child.tickCount = 200;
            for (int tick = 0; tick < 120; tick++) {
                level.tickNonPassenger(child);
            }
            helper.assertTrue(nearby(level, summoner).size() == 2,
                    "Deviant zombie child duplicated instead of remaining inert");
        }
        // Both entities must render at 1.5 while the summoner's source visual scale stays at 1.0
        // and it is not growing. The child null check keeps this assertion from dereferencing a
        // missing child.
        helper.assertTrue(Math.abs(summoner.getDeviantRenderScale() - 1.5F) < 0.0001F
                        && child != null && Math.abs(child.getDeviantRenderScale() - 1.5F) < 0.0001F
                        && Math.abs(summoner.getSourceVisualScale() - 1.0F) < 0.0001F
                        && !summoner.isSourceGrowing(),
                "Deviant zombie render scale was not fixed at the source size");

        // Every entity is discarded before success, so none of them remain in the level when the
        // test ends.
        summoner.discard();
        target.discard();
        if (child != null) {
            child.discard();
        }
        helper.succeed();
    }

    private static LegacyDeviantEntity createZombie(ServerLevel level, GameTestHelper helper, double offset) {
        // The entity type is looked up by its recovered id. The assertion fails the test if the
        // result is not a LegacyDeviantEntity, and only then is the cast done.
        LegacyMob created = LegacyWorldContent.mobType("deviantzombie").create(level);
        helper.assertTrue(created instanceof LegacyDeviantEntity, "Could not create recovered deviant zombie");
        LegacyDeviantEntity zombie = (LegacyDeviantEntity) created;
        Vec3 position = Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 2, 8)));
        zombie.setPos(position.x + offset, position.y, position.z);
        helper.assertTrue(level.addFreshEntity(zombie), "Could not add recovered deviant zombie");
        return zombie;
    }

    private static List<LegacyDeviantEntity> nearby(ServerLevel level, LegacyDeviantEntity reference) {
        // The search box is the summoner's block grown by 8 in every direction. Removed entities
        // are filtered out, so discarded ones do not count.
        return level.getEntitiesOfClass(
                LegacyDeviantEntity.class,
                new AABB(reference.blockPosition()).inflate(8.0D),
                entity -> "deviantzombie".equals(entity.getRecoveredId()) && !entity.isRemoved());
    }
}
