package xol.lostinfinity.gametest;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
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
import xol.lostinfinity.item.LegacyGalaxyWeaponItem;

/**
 * Template prefixing is off, so the template path is used as written rather than being prefixed
 * with the class name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(value = false)
public final class PortSmokeTests {
    /**
     * Everything runs synchronously inside one tick and then calls succeed, so the 100-tick
     * timeout only matters if an assertion throws.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredGalaxyBladesAndBombsBehave(GameTestHelper helper) {
        clearGalaxyWeaponTestLane(helper);
        Player user = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToGalaxyWeaponTestLane(helper, user);
        helper.assertTrue(helper.getLevel().addFreshEntity(user), "Unable to add Galaxy arsenal test player");
        String[] names = {"moonglow", "novacron", "aurorus", "starfire"};
        float[] bladeFractions = {1.0F / 3.0F, 0.25F, 0.25F, 1.0F / 3.0F};
        float[] bombFractions = {0.15F, 0.10F, 0.10F, 0.20F};
        for (int form = 0; form < names.length; form++) {
            Item blade = LegacyContent.item(names[form] + "_blade");
            Item bomb = LegacyContent.item(names[form] + "_bomb");
            Item wand = LegacyContent.item(names[form] + "_wand");
            helper.assertTrue(LegacyGalaxyWeaponItem.isRecoveredBlade(blade)
                            && LegacyGalaxyWeaponItem.isRecoveredBomb(bomb)
                            && LegacyGalaxyWeaponItem.isRecoveredWand(wand)
                            && LegacyGalaxyWeaponItem.formOf(blade) == form
                            && LegacyGalaxyWeaponItem.formOf(bomb) == form
                            && LegacyGalaxyWeaponItem.formOf(wand) == form
                            && bomb.getDefaultInstance().getMaxStackSize() == 64,
                    "Galaxy arsenal routing failed for " + names[form]);

            // Blades take a third of max health for Moonglow/Starfire and a quarter for Novacron/Aurorus.
            user.setHealth(form == 0 ? user.getMaxHealth() * 0.80F
                    : form == 3 ? user.getMaxHealth() * 0.20F
                    : user.getMaxHealth());
            Zombie bladeTarget = spawnReturningTarget(helper, user.position().add(6.0D, 0.0D, 0.0D), false);
            // With a max health of 20, Moonglow takes a full target to about 13.33, and Novacron
            // takes a half-health target from 10 to 5.
            if (form == 1 || form == 2) {
                bladeTarget.setHealth(bladeTarget.getMaxHealth() * 0.50F);
            }
            float beforeBlade = bladeTarget.getHealth();
            ItemStack recoveredBlade = new ItemStack(blade);
            int damage = recoveredBlade.getDamageValue();
            boolean accepted = blade.hurtEnemy(recoveredBlade, bladeTarget, user);
            // Hits must leave durability unchanged, so the damage value is captured before the
            // swing.
            helper.assertTrue(accepted
                            && recoveredBlade.getDamageValue() == damage
                            && Math.abs(bladeTarget.getHealth()
                            - (beforeBlade - bladeTarget.getMaxHealth() * bladeFractions[form])) < 0.001F,
                    names[form] + " blade failed its inclusive threshold or consumed durability");
            bladeTarget.discard();
            // 79% and 21% sit just outside the Moonglow and Starfire bounds. Novacron and Aurorus
            // are pushed out through target health instead.
            user.setHealth(form == 0 ? user.getMaxHealth() * 0.79F
                    : form == 3 ? user.getMaxHealth() * 0.21F
                    : user.getMaxHealth());
            Zombie unchangedTarget = spawnReturningTarget(helper, user.position().add(6.0D, 0.0D, 0.0D), false);
            if (form == 1) unchangedTarget.setHealth(unchangedTarget.getMaxHealth() * 0.51F);
            else if (form == 2) unchangedTarget.setHealth(unchangedTarget.getMaxHealth() * 0.49F);
            float unchangedHealth = unchangedTarget.getHealth();
            blade.hurtEnemy(new ItemStack(blade), unchangedTarget, user);
            helper.assertTrue(Math.abs(unchangedTarget.getHealth() - unchangedHealth) < 0.001F,
                    names[form] + " blade damaged outside its threshold");
            unchangedTarget.discard();
            // Reset the user's health so the launch checks don't depend on the threshold setup.
            user.setHealth(user.getMaxHealth());

            ItemStack recoveredBomb = new ItemStack(bomb);
            LegacyProjectile launchedBomb = fireGalaxyWeaponProjectile(helper, user, recoveredBomb, "galaxybomb");
            // Bombs launch along the look vector at speed 0.70 with a 0.25 by 0.25 box. A fresh
            // stack has its counter at 399 after one throw.
            Vec3 expectedBombVelocity = user.getLookAngle().normalize().scale(0.70D);
            helper.assertTrue(launchedBomb.getGalaxyForm() == form
                            && user.getUUID().equals(launchedBomb.getOwnerId())
                            && Math.abs(launchedBomb.getBbWidth() - 0.25F) < 0.0001F
                            && Math.abs(launchedBomb.getBbHeight() - 0.25F) < 0.0001F
                            && launchedBomb.getDeltaMovement().distanceTo(expectedBombVelocity) < 0.0001D
                            && LegacyItemStackData.getOrCreate(recoveredBomb).getInt("Bombs") == 399,
                    names[form] + " bomb failed launch/form/count parity");
            launchedBomb.discard();

            LegacyProjectile boundBomb = Objects.requireNonNull(
                    (LegacyProjectile) LegacyWorldContent.projectileType("galaxybomb")
                            .create(helper.getLevel())
            );
            boundBomb.configureGalaxyBomb(user, form);
            user.setHealth(form == 0 ? user.getMaxHealth() * 0.80F
                    : form == 3 ? user.getMaxHealth() * 0.20F
                    : user.getMaxHealth());
            Zombie bombTarget = spawnReturningTarget(helper, user.position().add(8.0D, 0.0D, 0.0D), false);
            if (form == 1 || form == 2) {
                bombTarget.setHealth(bombTarget.getMaxHealth() * 0.50F);
            }
            float beforeBomb = bombTarget.getHealth();
            // Bomb fractions differ from the blades, for example 0.15 of max health for Moonglow
            // versus a third.
            boolean damaged = boundBomb.applyGalaxyBombDamageForTest(bombTarget);
            helper.assertTrue(damaged && Math.abs(bombTarget.getHealth()
                            - (beforeBomb - bombTarget.getMaxHealth() * bombFractions[form])) < 0.001F,
                    names[form] + " bomb failed its recovered damage");
            bombTarget.discard();
            boundBomb.discard();

            LegacyProjectile unchangedBomb = Objects.requireNonNull(
                    (LegacyProjectile) LegacyWorldContent.projectileType("galaxybomb")
                            .create(helper.getLevel())
            );
            unchangedBomb.configureGalaxyBomb(user, form);
            user.setHealth(form == 0 ? user.getMaxHealth() * 0.79F
                    : form == 3 ? user.getMaxHealth() * 0.21F
                    : user.getMaxHealth());
            Zombie bombUnchanged = spawnReturningTarget(helper, user.position().add(8.0D, 0.0D, 0.0D), false);
            if (form == 1) bombUnchanged.setHealth(bombUnchanged.getMaxHealth() * 0.51F);
            else if (form == 2) bombUnchanged.setHealth(bombUnchanged.getMaxHealth() * 0.49F);
            float unchangedBombHealth = bombUnchanged.getHealth();
            // The call must return false as well as leave health unchanged, so that no damage path
            // is reported while being skipped.
            helper.assertTrue(!unchangedBomb.applyGalaxyBombDamageForTest(bombUnchanged)
                            && Math.abs(bombUnchanged.getHealth() - unchangedBombHealth) < 0.001F,
                    names[form] + " bomb damaged outside its threshold");
            bombUnchanged.discard();
            unchangedBomb.discard();
        }

        Item moonBomb = LegacyContent.item("moonglow_bomb");
        // The counter is 1 with two items. One throw must drop the counter to exactly 0 and take
        // one item.
        ItemStack countedStack = new ItemStack(moonBomb, 2);
        LegacyItemStackData.getOrCreate(countedStack).putInt("Bombs", 1);
        LegacyProjectile lastCountedBomb = fireGalaxyWeaponProjectile(helper, user, countedStack, "galaxybomb");
        helper.assertTrue(countedStack.getCount() == 1
                        && LegacyItemStackData.getOrCreate(countedStack).getInt("Bombs") == 0,
                "Galaxy bomb stack was not consumed at exactly zero");
        lastCountedBomb.discard();
        // A throw with the counter already at 0 uses up the last item and leaves the stack empty.
        LegacyProjectile finalBomb = fireGalaxyWeaponProjectile(helper, user, countedStack, "galaxybomb");
        helper.assertTrue(countedStack.isEmpty(), "Galaxy bomb stack survived its zero-count consumption");
        finalBomb.discard();

        ItemStack foreignBomb = new ItemStack(moonBomb);
        // A tag without a Bombs entry must still be treated as a full stack: counter 399 after one
        // throw, with no item consumed.
        LegacyItemStackData.getOrCreate(foreignBomb).putBoolean("UnrelatedTag", true);
        LegacyProjectile foreignBombProjectile = fireGalaxyWeaponProjectile(helper, user, foreignBomb, "galaxybomb");
        helper.assertTrue(foreignBomb.getCount() == 1
                        && LegacyItemStackData.getOrCreate(foreignBomb).getInt("Bombs") == 399,
                "Pre-tagged Galaxy bomb did not recover a safe full counter");
        foreignBombProjectile.discard();

        LegacyProjectile formRoundTrip = Objects.requireNonNull(
                (LegacyProjectile) LegacyWorldContent.projectileType("galaxybomb")
                        .create(helper.getLevel())
        );
        formRoundTrip.configureGalaxyBomb(user, 2);
        // The form and owner UUID must both survive saving and reloading.
        LegacyProjectile persistedForm = roundTripProjectile(helper, formRoundTrip, "galaxybomb");
        helper.assertTrue(persistedForm.getGalaxyForm() == 2 && user.getUUID().equals(persistedForm.getOwnerId()),
                "Galaxy bomb form/thrower did not survive NBT");
        formRoundTrip.discard();
        persistedForm.discard();

        LegacyProjectile gravityBomb = Objects.requireNonNull(
                (LegacyProjectile) LegacyWorldContent.projectileType("galaxybomb")
                        .create(helper.getLevel())
        );
        gravityBomb.configureGalaxyBomb(user, 0);
        // Placed 20 blocks out and 6 up, so nothing near the lane affects the free-fall tick.
        gravityBomb.setPos(user.getX() + 20.0D, user.getY() + 6.0D, user.getZ());
        gravityBomb.setDeltaMovement(Vec3.ZERO);
        // At 299 the bomb must still be alive. From rest, one tick of gravity gives a y velocity
        // of -0.03.
        gravityBomb.tickCount = 299;
        gravityBomb.tick();
        helper.assertTrue(!gravityBomb.isRemoved() && Math.abs(gravityBomb.getDeltaMovement().y + 0.03D) < 0.0001D,
                "Galaxy bomb lost throwable gravity before tick 300");
        // At tick 300 the bomb is removed.
        gravityBomb.tickCount = 300;
        gravityBomb.tick();
        helper.assertTrue(gravityBomb.isRemoved(),
                "Galaxy bomb survived its recovered tick-300 lifetime");

        BlockPos waterRelative = new BlockPos(30, 222, 16);
        helper.setBlock(waterRelative, Blocks.WATER);
        LegacyProjectile waterBomb = Objects.requireNonNull(
                (LegacyProjectile) LegacyWorldContent.projectileType("galaxybomb").create(helper.getLevel())
        );
        waterBomb.configureGalaxyBomb(user, 0);
        Vec3 waterCenter = Vec3.atCenterOf(helper.absolutePos(waterRelative));
        waterBomb.setPos(waterCenter.x, waterCenter.y, waterCenter.z);
        waterBomb.setDeltaMovement(1.0D, 0.0D, 0.0D);
        // In water, the x velocity of 1.0 drops to 0.80 in one tick, while gravity still adds
        // -0.03 to y.
        waterBomb.tick();
        helper.assertTrue(Math.abs(waterBomb.getDeltaMovement().x - 0.80D) < 0.0001D
                        && Math.abs(waterBomb.getDeltaMovement().y + 0.03D) < 0.0001D,
                "Galaxy bomb lost recovered in-water drag");
        waterBomb.discard();
        // Remove the water so later checks run in open air.
        helper.setBlock(waterRelative, Blocks.AIR);

        BlockPos wallRelative = new BlockPos(26, 222, 16);
        helper.setBlock(wallRelative, Blocks.STONE);
        LegacyProjectile wallBomb = Objects.requireNonNull(
                (LegacyProjectile) LegacyWorldContent.projectileType("galaxybomb")
                        .create(helper.getLevel())
        );
        wallBomb.configureGalaxyBomb(user, 0);
        user.setHealth(user.getMaxHealth() * 0.79F);
        // The bomb starts one block west of the stone, and a speed of 2.0 makes it reach the wall
        // within a single tick.
        Vec3 wallStart = Vec3.atCenterOf(helper.absolutePos(wallRelative.offset(-1, 0, 0)));
        wallBomb.setPos(wallStart.x, wallStart.y, wallStart.z);
        wallBomb.setDeltaMovement(2.0D, 0.0D, 0.0D);
        wallBomb.tick();
        // The bomb must detonate on contact and leave the stone in place.
        helper.assertTrue(wallBomb.isRemoved()
                        && helper.getBlockState(wallRelative).is(Blocks.STONE),
                "Galaxy bomb did not detonate without terrain damage");
        helper.setBlock(wallRelative, Blocks.AIR);
        // Discard the mock player, since it was added to the level for real.
        user.discard();
        helper.succeed();
    }
}
