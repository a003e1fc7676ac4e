package xol.lostinfinity.gametest;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyGalaxyKnifeItem;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {

    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredGalaxyKnivesBehave(GameTestHelper helper) {
        clearGalaxyKnifeTestLane(helper);
        Player user = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToGalaxyKnifeTestLane(helper, user);
        String[] itemIds = {"moonglow_throwingknife", "novacron_throwingknife", "aurorus_throwingknife",
                "starfire_throwingknife"};
        // Per-form share of the target's max health removed on a hit, indexed like itemIds. Forms
        // 1 and 2 remove the same share and differ only in their target-health condition.
        float[] damageFractions = {0.20F, 0.15F, 0.15F, 0.25F};

        for (int form = 0; form < itemIds.length; form++) {
            // Forms 0 and 3 depend on the owner's health and are set to exactly their limits here:
            // form 0 fires at 80% or more, form 3 at 20% or less. Forms 1 and 2 run at full owner
            // health.
            user.setHealth(form == 0
                    ? user.getMaxHealth() * 0.80F
                    : form == 3 ? user.getMaxHealth() * 0.20F : user.getMaxHealth());
            ItemStack knife = new ItemStack(LegacyContent.item(itemIds[form]));
            helper.assertTrue(knife.getItem() instanceof LegacyGalaxyKnifeItem,
                    itemIds[form] + " remained a generic inert item");
            // One throw takes a fresh stack from 500 to 499 Knives, which is why the counter is
            // checked against 499.
            LegacyProjectile projectile = fireGalaxyKnifeItem(helper, user, knife, 1).get(0);
            helper.assertTrue(projectile.getGalaxyKnifeForm() == form
                            && !projectile.isGalaxyKnifeDamageDoubled()
                            && user.getUUID().equals(projectile.getOwnerId())
                            && Math.abs(projectile.getBbWidth() - 0.25F) < 0.0001F
                            && Math.abs(projectile.getBbHeight() - 0.25F) < 0.0001F
                            && LegacyItemStackData.getOrCreate(knife).getInt("Knives") == 499,
                    itemIds[form] + " did not launch its recovered form/state");

            Zombie target = spawnReturningTarget(helper, user.position().add(6, 0, 0), false);
            // Forms 1 and 2 depend on the target's health, so the target is put exactly on the 50%
            // limit to show that the limit itself counts.
            if (form == 1 || form == 2) target.setHealth(target.getMaxHealth() * 0.50F);
            // Read after the adjustment above, so the expected value starts from the adjusted
            // health.
            float initialHealth = target.getHealth();
            driveGalaxyKnifeInto(projectile, target);
            projectile.tick();
            // With a max health of 20, form 3 expects 20 * 0.25 = 5 health lost. The damage scales
            // with max health, not current health.
            float expectedHealth = initialHealth - target.getMaxHealth() * damageFractions[form];
            helper.assertTrue(projectile.isRemoved() && Math.abs(target.getHealth() - expectedHealth) < 0.001F,
                    itemIds[form] + " failed its inclusive health threshold (form=" + form
                            + ", expected=" + expectedHealth + ", actual=" + target.getHealth() + ")");
            // Each target is removed so the next iteration's knife cannot strike a leftover
            // zombie.
            target.discard();
        }

        for (int form = 0; form < itemIds.length; form++) {
            // One step past each limit: 79% owner health for form 0 and 21% for form 3 must both
            // deal no damage.
            user.setHealth(form == 0
                    ? user.getMaxHealth() * 0.79F
                    : form == 3 ? user.getMaxHealth() * 0.21F : user.getMaxHealth());
            ItemStack inactiveKnife = new ItemStack(LegacyContent.item(itemIds[form]));
            LegacyProjectile inactiveProjectile = fireGalaxyKnifeItem(helper, user, inactiveKnife, 1).get(0);
            Zombie inactiveTarget = spawnReturningTarget(helper, user.position().add(6, 0, 0), false);
            // Form 1 fails at 51% target health and form 2 at 49%, so form 1 needs at most half
            // health and form 2 at least half.
            if (form == 1) inactiveTarget.setHealth(inactiveTarget.getMaxHealth() * 0.51F);
            else if (form == 2) inactiveTarget.setHealth(inactiveTarget.getMaxHealth() * 0.49F);
            float inactiveHealth = inactiveTarget.getHealth();
            driveGalaxyKnifeInto(inactiveProjectile, inactiveTarget);
            inactiveProjectile.tick();
            // The knife must still be used up on contact even when its condition fails.
            helper.assertTrue(inactiveProjectile.isRemoved()
                            && Math.abs(inactiveTarget.getHealth() - inactiveHealth) < 0.001F,
                    itemIds[form] + " damaged outside its recovered threshold");
            inactiveTarget.discard();
        }

        user.setHealth(user.getMaxHealth());
        ItemStack blockedKnife = new ItemStack(LegacyContent.item("moonglow_throwingknife"));
        LegacyProjectile blockedProjectile = fireGalaxyKnifeItem(helper, user, blockedKnife, 1).get(0);
        // The true flag spawns the target with Ironheart, which must cancel the max-health-based
        // damage entirely.
        Zombie ironheartTarget = spawnReturningTarget(helper, user.position().add(6, 0, 0), true);
        driveGalaxyKnifeInto(blockedProjectile, ironheartTarget);
        blockedProjectile.tick();
        helper.assertTrue(blockedProjectile.isRemoved()
                        && ironheartTarget.getHealth() == ironheartTarget.getMaxHealth(),
                "Ironheart failed to block recovered max-health damage");
        ironheartTarget.discard();

        ItemStack persistedKnife = new ItemStack(LegacyContent.item("aurorus_throwingknife"));
        LegacyProjectile persistedProjectile = fireGalaxyKnifeItem(helper, user, persistedKnife, 1).get(0);
        // This form's expected gravity of 0.03 must come back from the saved data along with form
        // and owner.
        LegacyProjectile reloadedKnife = roundTripProjectile(helper, persistedProjectile, "galaxyknife");
        helper.assertTrue(reloadedKnife.getGalaxyKnifeForm() == 2
                        && !reloadedKnife.isGalaxyKnifeDamageDoubled()
                        && user.getUUID().equals(reloadedKnife.getOwnerId())
                        && Math.abs(reloadedKnife.getGalaxyKnifeGravity() - 0.03D) < 0.0001D,
                "Galaxy knife form/owner state did not survive NBT");
        persistedProjectile.discard();
        reloadedKnife.discard();

        ItemStack finalKnife = new ItemStack(LegacyContent.item("starfire_throwingknife"));
        // Setting the counter to 1 makes this throw the 500th, so the stack must empty.
        LegacyItemStackData.getOrCreate(finalKnife).putInt("Knives", 1);
        List<LegacyProjectile> finalKnifeProjectiles = fireGalaxyKnifeItem(helper, user, finalKnife, 1);
        helper.assertTrue(finalKnife.isEmpty(), "A Galaxy knife stack was not consumed after its 500th throw");
        finalKnifeProjectiles.forEach(Entity::discard);

        ItemStack preTaggedKnife = new ItemStack(LegacyContent.item("moonglow_throwingknife"));
        // A stack that already carries an unrelated tag but no Knives entry must not be given a
        // full counter. Its first throw therefore uses it up.
        LegacyItemStackData.getOrCreate(preTaggedKnife).putBoolean("UnrelatedTag", true);
        List<LegacyProjectile> preTaggedProjectiles = fireGalaxyKnifeItem(helper, user, preTaggedKnife, 1);
        helper.assertTrue(preTaggedKnife.isEmpty(), "A pre-tagged legacy knife incorrectly initialized Knives");
        preTaggedProjectiles.forEach(Entity::discard);

        // Standing still on the ground keeps shooter motion out of the cluster launch. The
        // airborne case is checked separately further down.
        user.setDeltaMovement(Vec3.ZERO);
        user.setOnGround(true);
        ItemStack clusterKnives = new ItemStack(LegacyContent.item("cluster_knives"));
        List<LegacyProjectile> clusterProjectiles = fireGalaxyKnifeItem(helper, user, clusterKnives, 6);
        helper.assertTrue(clusterKnives.getItem() instanceof LegacyGalaxyKnifeItem
                        && LegacyItemStackData.getOrCreate(clusterKnives).contains("lastUse", 4)
                        && clusterKnives.getItem().isBarVisible(clusterKnives)
                        && clusterProjectiles.stream().allMatch(projectile ->
                        projectile.getGalaxyKnifeForm() >= 0 && projectile.getGalaxyKnifeForm() < 4
                                && projectile.isGalaxyKnifeDamageDoubled()
                                && user.getUUID().equals(projectile.getOwnerId())),
                "Cluster Knives did not launch six doubled random forms");
        LegacyProjectile doubledProjectile = clusterProjectiles.get(0);
        // The doubled flag is transient. After a save and load the knife keeps its form and owner
        // but loses the doubling.
        LegacyProjectile reloadedDoubled = roundTripProjectile(helper, doubledProjectile, "galaxyknife");
        helper.assertTrue(reloadedDoubled.getGalaxyKnifeForm() == doubledProjectile.getGalaxyKnifeForm()
                        && !reloadedDoubled.isGalaxyKnifeDamageDoubled()
                        && user.getUUID().equals(reloadedDoubled.getOwnerId()),
                "Galaxy knife transient/persistent NBT state diverged");
        reloadedDoubled.discard();

        // Cluster forms are random, so the owner and target setup repeats the single-knife limits
        // for whichever form came first.
        int doubledForm = doubledProjectile.getGalaxyKnifeForm();
        user.setHealth(doubledForm == 0
                ? user.getMaxHealth() * 0.80F
                : doubledForm == 3 ? user.getMaxHealth() * 0.20F : user.getMaxHealth());
        Zombie doubledTarget = spawnReturningTarget(helper, user.position().add(6, 0, 0), false);
        if (doubledForm == 1 || doubledForm == 2) doubledTarget.setHealth(doubledTarget.getMaxHealth() * 0.50F);
        float doubledInitialHealth = doubledTarget.getHealth();
        // Each fraction is twice the single-knife value in damageFractions.
        float doubledFraction = switch (doubledForm) {
            case 0 -> 0.40F;
            case 1, 2 -> 0.30F;
            case 3 -> 0.50F;
            default -> 0;
        };
        driveGalaxyKnifeInto(doubledProjectile, doubledTarget);
        doubledProjectile.tick();
        helper.assertTrue(doubledProjectile.isRemoved()
                        && Math.abs(doubledTarget.getHealth()
                        - (doubledInitialHealth - doubledTarget.getMaxHealth() * doubledFraction)) < 0.001F,
                "Cluster knife did not apply doubled conditional damage");
        doubledTarget.discard();
        clusterProjectiles.forEach(Entity::discard);

        // The count is taken before the call so the check can show the use inside the cooldown
        // spawned nothing.
        int projectilesBeforeCooldownUse = galaxyKnifeProjectilesNear(helper, user).size();
        clusterKnives.getItem().use(user.level(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(galaxyKnifeProjectilesNear(helper, user).size() == projectilesBeforeCooldownUse,
                "Cluster Knives ignored their recovered cooldown");
        // The cooldown lives in each stack's own lastUse tag. Firing another stack must leave the
        // first stack's bar showing.
        ItemStack secondClusterStack = new ItemStack(LegacyContent.item("cluster_knives"));
        List<LegacyProjectile> secondStackProjectiles = fireGalaxyKnifeItem(helper, user, secondClusterStack, 6);
        helper.assertTrue(clusterKnives.getItem().isBarVisible(clusterKnives),
                "Using a second Cluster Knives stack cleared the first stack's cooldown");
        secondStackProjectiles.forEach(Entity::discard);
        // Backdating by 501 ms puts the stack 1 ms past its 500 ms window.
        LegacyItemStackData.getOrCreate(clusterKnives)
                .putLong("lastUse", System.currentTimeMillis() - 500L - 1L);
        helper.assertTrue(!clusterKnives.getItem().isBarVisible(clusterKnives),
                "Cluster Knives' 500 ms per-stack cooldown did not expire");
        List<LegacyProjectile> expiredCooldownProjectiles = fireGalaxyKnifeItem(helper, user, clusterKnives, 6);
        expiredCooldownProjectiles.forEach(Entity::discard);

        user.setHealth(user.getMaxHealth());
        user.setDeltaMovement(new Vec3(0.25D, 0.40D, -0.50D));
        user.setOnGround(false);
        Vec3 inheritedMotion = user.getDeltaMovement();
        // Airborne launch velocity is the look direction scaled to 2.0 plus the shooter's current
        // motion. For example, looking along +z gives (0.25, 0.40, 1.50).
        Vec3 expectedLaunch = user.getLookAngle().normalize().scale(2.0D).add(inheritedMotion);
        ItemStack movingKnifeStack = new ItemStack(LegacyContent.item("aurorus_throwingknife"));
        LegacyProjectile movingKnife = fireGalaxyKnifeItem(helper, user, movingKnifeStack, 1).get(0);
        helper.assertTrue(movingKnife.getDeltaMovement().distanceTo(expectedLaunch) < 0.0001D,
                "Galaxy knife did not inherit airborne shooter motion");
        movingKnife.discard();
        user.setDeltaMovement(Vec3.ZERO);
        user.setOnGround(true);

        LegacyProjectile gravityKnife = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        gravityKnife.configureGalaxyKnife(user, 0, false);
        gravityKnife.setPos(user.getX() + 20.0D, user.getY() + 5.0D, user.getZ());
        gravityKnife.setDeltaMovement(Vec3.ZERO);
        // Age 299 is the last tick the knife may live. One tick from rest must give it -0.03
        // vertical velocity and must leave tickCount unchanged.
        gravityKnife.tickCount = 299;
        gravityKnife.tick();
        helper.assertTrue(!gravityKnife.isRemoved() && gravityKnife.tickCount == 299
                        && Math.abs(gravityKnife.getDeltaMovement().y + 0.03D) < 0.0001D,
                "Galaxy knife did not preserve throwable gravity/lifetime (removed=" + gravityKnife.isRemoved()
                        + ", age=" + gravityKnife.tickCount + ", velocity=" + gravityKnife.getDeltaMovement() + ")");
        LegacyProjectile expiryKnife = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        expiryKnife.configureGalaxyKnife(user, 0, false);
        expiryKnife.setPos(user.getX() + 22.0D, user.getY() + 5.0D, user.getZ());
        expiryKnife.setDeltaMovement(Vec3.ZERO);
        // At age 300 the knife must be removed on its first tick.
        expiryKnife.tickCount = 300;
        expiryKnife.tick();
        helper.assertTrue(expiryKnife.isRemoved() && expiryKnife.tickCount == 300,
                "Galaxy knife survived its recovered age-300 boundary");
        gravityKnife.discard();

        // Block positions are relative to the test structure and are converted with absolutePos
        // wherever entities are placed.
        BlockPos waterPosition = new BlockPos(28, 142, 16);
        helper.setBlock(waterPosition, Blocks.WATER);
        LegacyProjectile waterKnife = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        waterKnife.configureGalaxyKnife(user, 0, false);
        Vec3 waterCenter = Vec3.atCenterOf(helper.absolutePos(waterPosition));
        waterKnife.setPos(waterCenter.x, waterCenter.y, waterCenter.z);
        // In water, horizontal speed is scaled by 0.8 per tick while the 0.03 gravity still
        // applies.
        waterKnife.setDeltaMovement(1.0D, 0.0D, 0.0D);
        waterKnife.tick();
        helper.assertTrue(!waterKnife.isRemoved()
                        && Math.abs(waterKnife.getDeltaMovement().x - 0.80D) < 0.0001D
                        && Math.abs(waterKnife.getDeltaMovement().y + 0.03D) < 0.0001D,
                "Galaxy knife did not use recovered in-water drag");
        waterKnife.discard();
        // Restored to air so the water cannot affect the later collision checks in the same lane.
        helper.setBlock(waterPosition, Blocks.AIR);

        // The owner has to be in the level for the knife's collision search to find it.
        helper.assertTrue(helper.getLevel().addFreshEntity(user),
                "Unable to add the mock owner for collision-boundary checks");
        LegacyProjectile immuneOwnerKnife = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        immuneOwnerKnife.configureGalaxyKnife(user, 0, false);
        immuneOwnerKnife.setPos(user.getX() - 1.0D, user.getY() + user.getBbHeight() * 0.5D, user.getZ());
        immuneOwnerKnife.setDeltaMovement(2.0D, 0.0D, 0.0D);
        // Before tick 5 the knife passes through its owner.
        immuneOwnerKnife.tickCount = 4;
        immuneOwnerKnife.tick();
        helper.assertTrue(!immuneOwnerKnife.isRemoved(),
                "Galaxy knife collided with its owner before tick five");
        immuneOwnerKnife.discard();
        LegacyProjectile ownerCollisionKnife = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        ownerCollisionKnife.configureGalaxyKnife(user, 0, false);
        ownerCollisionKnife.setPos(user.getX() - 1.0D, user.getY() + user.getBbHeight() * 0.5D, user.getZ());
        ownerCollisionKnife.setDeltaMovement(2.0D, 0.0D, 0.0D);
        // From tick 5 the knife hits its owner but is only discarded; the owner's health must stay
        // the same.
        ownerCollisionKnife.tickCount = 5;
        float ownerHealth = user.getHealth();
        ownerCollisionKnife.tick();
        helper.assertTrue(ownerCollisionKnife.isRemoved() && user.getHealth() == ownerHealth,
                "Galaxy knife failed its recovered five-tick owner immunity/discard behavior");

        LegacyProjectile deadOwnerKnife = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        // Form 1 depends only on the target's health, so it must still deal damage after its owner
        // dies.
        deadOwnerKnife.configureGalaxyKnife(user, 1, false);
        Zombie deadOwnerTarget = spawnReturningTarget(helper, user.position().add(6, 0, 0), false);
        deadOwnerTarget.setHealth(deadOwnerTarget.getMaxHealth() * 0.50F);
        float deadOwnerTargetHealth = deadOwnerTarget.getHealth();
        user.setHealth(0.0F);
        driveGalaxyKnifeInto(deadOwnerKnife, deadOwnerTarget);
        deadOwnerKnife.tick();
        helper.assertTrue(deadOwnerKnife.isRemoved()
                        && Math.abs(deadOwnerTarget.getHealth()
                        - (deadOwnerTargetHealth - deadOwnerTarget.getMaxHealth() / 20.0F * 3.0F)) < 0.001F,
                "Dead thrower incorrectly disabled target-health knives");
        deadOwnerTarget.discard();
        user.setHealth(user.getMaxHealth());

        BlockPos collisionBlock = new BlockPos(22, 142, 16);
        helper.setBlock(collisionBlock, Blocks.STONE);
        LegacyProjectile blockKnife = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                .projectileType("galaxyknife").create(helper.getLevel()));
        blockKnife.configureGalaxyKnife(user, 0, false);
        Vec3 collisionStart = Vec3.atCenterOf(helper.absolutePos(collisionBlock.offset(-1, 0, 0)));
        blockKnife.setPos(collisionStart.x, collisionStart.y, collisionStart.z);
        blockKnife.setDeltaMovement(2.0D, 0.0D, 0.0D);
        blockKnife.tick();
        helper.assertTrue(blockKnife.isRemoved(),
                "Galaxy knife did not discard on solid-block collision");
        helper.setBlock(collisionBlock, Blocks.AIR);

        // A bomb spawned without configuration has no owner. On hitting a block it must vanish
        // without hurting the zombie placed 3 blocks above the impact.
        BlockPos orphanCollisionBlock = new BlockPos(32, 222, 16);
        helper.setBlock(orphanCollisionBlock, Blocks.STONE);
        LegacyProjectile orphanBomb = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                .projectileType("galaxybomb").create(helper.getLevel()));
        Vec3 orphanStart = Vec3.atCenterOf(helper.absolutePos(orphanCollisionBlock.offset(-1, 0, 0)));
        orphanBomb.setPos(orphanStart.x, orphanStart.y, orphanStart.z);
        orphanBomb.setDeltaMovement(2.0D, 0.0D, 0.0D);
        Zombie orphanBystander = spawnReturningTarget(helper, orphanStart.add(0.0D, 3.0D, 0.0D), false);
        float orphanBystanderHealth = orphanBystander.getHealth();
        orphanBomb.tick();
        helper.assertTrue(orphanBomb.isRemoved()
                        && Math.abs(orphanBystander.getHealth() - orphanBystanderHealth) < 0.001F,
                "Ownerless Galaxy bomb incorrectly created an explosion");
        orphanBystander.discard();
        helper.setBlock(orphanCollisionBlock, Blocks.AIR);

        user.discard();
        helper.succeed();
    }
}
