package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyElementiumBowItem;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {
    /**
     * One pass checks the whole Elementium port: mode data, cooldowns, volleys, impacts, ticking
     * and NBT. Later steps depend on entities discarded by earlier ones, so keep the order.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredElementiumBowsBehave(final GameTestHelper helper) {
        clearElementiumTestLane(helper);
        final Player user = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToElementiumTestLane(helper, user);
        // With no shooter motion, the measured launch speed is the bow's own speed alone.
        user.setDeltaMovement(Vec3.ZERO);
        user.setOnGround(true);

        // Expected capacities are 4, 5 and 7; the prime bow stores none and carries the prime
        // flag.
        final LegacyElementiumBowItem mk1 = requireElementiumBow(helper, "elementium_bow_mk1", 4, false);
        requireElementiumBow(helper, "elementium_bow_mk2", 5, false);
        final LegacyElementiumBowItem mk3 = requireElementiumBow(helper, "elementium_bow_mk3", 7, false);
        final LegacyElementiumBowItem prime = requireElementiumBow(helper, "prime_elementium_bow", 0, true);

        final ItemStack pristine = new ItemStack(mk1);
        final List<Component> pristineTooltip = new ArrayList<>();
        mk1.appendHoverText(pristine, Item.TooltipContext.of(helper.getLevel()), pristineTooltip,
                TooltipFlag.Default.NORMAL);
        // A stack with no data shows only the description line. The mode and capacity lines appear
        // only once data exists.
        helper.assertTrue(pristineTooltip.size() == 1
                        && "A bow that can switch between elements.".equals(pristineTooltip.get(0).getString()),
                "Pristine Elementium tooltip did not preserve its NBT gate");

        // The first cycle on an empty stack writes capacity 4 and moves the mode from 0 to 1.
        mk1.cycleMode(pristine, user);
        helper.assertTrue(LegacyItemStackData.getOrCreate(pristine).getInt("elements_data") == 1
                        && LegacyItemStackData.get(pristine).getInt("elements_stored") == 4,
                "Elementium mode packet did not initialize and advance mode");
        // Three more cycles go 1→2→3→0, wrapping at the mk1 capacity of 4.
        mk1.cycleMode(pristine, user);
        mk1.cycleMode(pristine, user);
        mk1.cycleMode(pristine, user);
        helper.assertTrue(LegacyItemStackData.get(pristine).getInt("elements_data") == 0, "Elementium mode selection did not wrap");

        // An unrelated key already in the tag must not stop the missing capacity from being filled
        // in.
        final ItemStack preTagged = new ItemStack(mk1);
        LegacyItemStackData.getOrCreate(preTagged).putBoolean("Unrelated", true);
        mk1.cycleMode(preTagged, user);
        helper.assertTrue(LegacyItemStackData.get(preTagged).getInt("elements_data") == 1
                        && LegacyItemStackData.get(preTagged).getInt("elements_stored") == 4,
                "Mode selection did not repair only missing element capacity");

        final ItemStack modelStack = new ItemStack(mk3);
        LegacyItemStackData.getOrCreate(modelStack).putInt("elements_data", 5);
        // The expected 0.83 is cut to two decimals, not rounded. A null entity must give 0.
        helper.assertTrue(Math.abs(mk3.elementsProperty(modelStack, user) - 0.83F) < 0.0001F
                        && mk3.elementsProperty(modelStack, null) == 0F,
                "Elementium model predicate lost two-decimal truncation");

        final ItemStack ordinaryCooldown = new ItemStack(mk1);
        LegacyItemStackData.getOrCreate(ordinaryCooldown).putLong("lastUse", 10_000L);
        final ItemStack primeCooldown = new ItemStack(prime);
        LegacyItemStackData.getOrCreate(primeCooldown).putLong("lastUse", 10_000L);
        // The ordinary cooldown is 500 ms and the prime cooldown is 1000 ms. Both are still active
        // at exactly the boundary and end 1 ms later. At 250 ms into 500 ms, progress is 0.5.
        helper.assertTrue(mk1.cooldownActive(ordinaryCooldown, 10_500L) && !mk1.cooldownActive(ordinaryCooldown, 10_501L)
                        && Math.abs(mk1.cooldownProgress(ordinaryCooldown, 10_250L) - 0.5F) < 0.0001F
                        && prime.cooldownActive(primeCooldown, 11_000L) && !prime.cooldownActive(primeCooldown, 11_001L),
                "Elementium millisecond cooldown boundary diverged");

        final List<Component> taggedTooltip = new ArrayList<>();
        mk1.appendHoverText(preTagged, Item.TooltipContext.of(helper.getLevel()), taggedTooltip,
                TooltipFlag.Default.NORMAL);
        final List<Component> primeTooltip = new ArrayList<>();
        prime.appendHoverText(new ItemStack(prime), Item.TooltipContext.of(helper.getLevel()), primeTooltip,
                TooltipFlag.Default.NORMAL);
        // Three lines: description, active element (mode 1 on mk1 is Waves), stored count. The
        // untagged prime stack gives two lines.
        helper.assertTrue(taggedTooltip.size() == 3
                        && "Active Element: Waves".equals(taggedTooltip.get(1).getString())
                        && "Currently has 4 elements stored.".equals(taggedTooltip.get(2).getString())
                        && primeTooltip.size() == 2
                        && primeTooltip.get(0).getString().contains("ALL prior Elementium Elements"),
                "Recovered Elementium tooltip text is incomplete");

        // These arrays run in parallel, one column per element. A mode of -1 leaves the prime
        // stack untagged.
        final String[] bowIds = {"elementium_bow_mk1", "elementium_bow_mk1", "elementium_bow_mk1", "elementium_bow_mk1",
                "elementium_bow_mk2", "elementium_bow_mk3", "elementium_bow_mk3", "prime_elementium_bow"};
        final String[] projectileIds = {"elementiumair", "elementiumwater", "elementiumearth", "elementiumfire",
                "elementiumshadow", "elementiumblight", "elementiumplague", "elementiumprime"};
        final int[] modes = {0, 1, 2, 3, 4, 5, 6, -1};
        final int[] counts = {1, 8, 1, 1, 1, 1, 1, 8};
        final float[] velocities = {4F, 2F, 2.5F, 2.5F, 2.5F, 2.5F, 2.5F, 2F};
        final boolean[] hasSpread = {false, true, false, false, false, false, false, true};
        for (int index = 0; index < bowIds.length; index++) {
            final LegacyElementiumBowItem bow = (LegacyElementiumBowItem) LegacyContent.item(bowIds[index]);
            final ItemStack bowStack = new ItemStack(bow);
            // Each stack is given its own capacity and a zero lastUse, so the first use is never
            // blocked by cooldown.
            if (modes[index] >= 0) {
                final CompoundTag tag = LegacyItemStackData.getOrCreate(bowStack);
                tag.putInt("elements_data", modes[index]);
                tag.putInt("elements_stored", bow.elementsStored());
                tag.putLong("lastUse", 0L);
            }
            final List<LegacyProjectile> fired = fireElementiumItem(helper, user, bowStack, projectileIds[index], counts[index]);
            final boolean spreadVolley = hasSpread[index];
            final float expectedVelocity = velocities[index];
            // Eight-arrow volleys scatter their motion, so exact speed is checked only for single
            // shots. The stack must record a nonzero lastUse.
            helper.assertTrue(fired.stream().allMatch(projectile -> user.getUUID().equals(projectile.getOwnerId())
                            && Math.abs(projectile.getBbWidth() - 0.25F) < 0.0001F
                            && Math.abs(projectile.getBbHeight() - 0.25F) < 0.0001F
                            && (spreadVolley || Math.abs(projectile.getDeltaMovement().length() - expectedVelocity) < 0.0001D))
                            && LegacyItemStackData.getOrCreate(bowStack).getLong("lastUse") > 0L,
                    bowIds[index] + " did not launch its exact recovered volley");
            // A second use right away must be swallowed by the cooldown. The first volley is still
            // present, so the nearby count has to stay equal to it.
            bow.use(user.level(), user, InteractionHand.MAIN_HAND);
            helper.assertTrue(elementiumProjectilesNear(helper, user, projectileIds[index]).size() == counts[index],
                    bowIds[index] + " ignored its per-stack cooldown");
            // Discarding the volley keeps the next element's nearby count from including these
            // arrows.
            fired.forEach(Entity::discard);
        }

        // Mode 99 is past mk3's capacity of 7. The use must start the cooldown and spawn nothing.
        final ItemStack invalidMode = new ItemStack(mk3);
        LegacyItemStackData.getOrCreate(invalidMode).putInt("elements_data", 99);
        LegacyItemStackData.get(invalidMode).putInt("elements_stored", 7);
        LegacyItemStackData.get(invalidMode).putLong("lastUse", 0L);
        user.setItemInHand(InteractionHand.MAIN_HAND, invalidMode);
        mk3.use(user.level(), user, InteractionHand.MAIN_HAND);
        // The empty check relies on every earlier volley having been discarded.
        helper.assertTrue(LegacyItemStackData.get(invalidMode).getLong("lastUse") > 0L
                        && allElementiumProjectilesNear(helper, user).isEmpty(),
                "Invalid legacy mode did not enter cooldown without firing");

        final Vec3 impactCenter = Vec3.atCenterOf(helper.absolutePos(new BlockPos(30, 61, 16)));
        final Zombie airTarget = spawnReturningTarget(helper, impactCenter, false);
        final LegacyProjectile air = createElementiumProjectile(helper, "elementiumair", user, impactCenter);
        air.impactElementiumForTest(airTarget);
        // The zombie's 20 maximum halved leaves 10.
        helper.assertTrue(air.isRemoved() && Math.abs(airTarget.getHealth() - 10F) < 0.001F,
                "Elementium Air did not deal one-half maximum health (actual=" + airTarget.getHealth() + ")");
        airTarget.discard();

        final Zombie waterTarget = spawnReturningTarget(helper, impactCenter, false);
        final LegacyProjectile water = createElementiumProjectile(helper, "elementiumwater", user, impactCenter);
        water.impactElementiumForTest(waterTarget);
        // A quarter of 20 is 5, which leaves 15.
        helper.assertTrue(water.isRemoved() && Math.abs(waterTarget.getHealth() - 15F) < 0.001F,
                "Elementium Water did not deal one-quarter maximum health");
        waterTarget.discard();

        // The owner drops to 10 so the heal has room to show: 10 plus 20% of the 20-point maximum
        // gives 14.
        user.setHealth(10F);
        final Zombie earthTarget = spawnReturningTarget(helper, impactCenter, false);
        final LegacyProjectile earth = createElementiumProjectile(helper, "elementiumearth", user, impactCenter);
        earth.impactElementiumForTest(earthTarget);
        helper.assertTrue(earth.isRemoved() && Math.abs(earthTarget.getHealth() - 10F) < 0.001F
                        && Math.abs(user.getHealth() - 14F) < 0.001F,
                "Elementium Earth lost damage or 20% owner healing");
        earthTarget.discard();

        final String[] effectProjectileIds = {"elementiumshadow", "elementiumblight", "elementiumplague"};
        final String[] effectIds = {"vulnerability", "blighted", "plague"};
        final int[] effectAmplifiers = {2, 1, 1};
        for (int index = 0; index < effectProjectileIds.length; index++) {
            final Zombie effectTarget = spawnReturningTarget(helper, impactCenter, false);
            final LegacyProjectile effectProjectile = createElementiumProjectile(helper, effectProjectileIds[index], user, impactCenter);
            effectProjectile.impactElementiumForTest(effectTarget);
            final MobEffectInstance applied = effectTarget.getEffect(LegacyWorldContent.effectHolder(effectIds[index]));
            // The effect must last exactly 300 ticks. Amplifiers are 2, 1 and 1, matching
            // effectAmplifiers.
            helper.assertTrue(effectProjectile.isRemoved() && applied != null && applied.getDuration() == 300
                            && applied.getAmplifier() == effectAmplifiers[index],
                    effectProjectileIds[index] + " did not apply its recovered 300-tick effect");
            effectTarget.discard();
        }

        final Vec3 primeOwnerPosition = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(40, 61, 16)));
        final Zombie primeOwner = spawnReturningTarget(helper, primeOwnerPosition, false);
        // The owner starts below full and stands 3 blocks from the target. The expected health is
        // therefore the net of its own heal and the area damage it takes.
        primeOwner.setHealth(10F);
        final Vec3 primeTargetPosition = primeOwnerPosition.add(3D, 0D, 0D);
        final Zombie primeTarget = spawnReturningTarget(helper, primeTargetPosition, false);
        final LegacyProjectile primeArrow = createElementiumProjectile(helper, "elementiumprime", primeOwner, primeTargetPosition);
        primeArrow.impactElementiumForTest(primeTarget);
        helper.assertTrue(primeArrow.isRemoved()
                        && primeTarget.hasEffect(LegacyWorldContent.effectHolder("blighted"))
                        && primeTarget.hasEffect(LegacyWorldContent.effectHolder("plague"))
                        && primeTarget.getEffect(LegacyWorldContent.effectHolder("vulnerability")).getAmplifier() == 2
                        && Math.abs(primeTarget.getHealth() - 9.333333F) < 0.01F
                        && Math.abs(primeOwner.getHealth() - 7.3333335F) < 0.01F,
                "Prime Elementium lost combined effects, healing, or owner-inclusive area damage (target="
                        + primeTarget.getHealth() + ", owner=" + primeOwner.getHealth() + ", targetMax="
                        + primeTarget.getMaxHealth() + ", ownerMax=" + primeOwner.getMaxHealth() + ')');
        primeTarget.discard();
        primeOwner.discard();

        moveToElementiumTestLane(helper, user);
        // The user goes back to full health before the fire blast, whose area may also reach the
        // shooter.
        user.setHealth(user.getMaxHealth());
        final BlockPos fireBlock = new BlockPos(52, 61, 16);
        // The stone must survive the explosion. The target 4.5 blocks away must still lose more
        // than 6 health.
        helper.setBlock(fireBlock, Blocks.STONE);
        final Vec3 fireCenter = Vec3.atCenterOf(helper.absolutePos(fireBlock));
        final Zombie fireTarget = spawnReturningTarget(helper, fireCenter.add(4.5D, 0D, 0D), false);
        final LegacyProjectile fire = createElementiumProjectile(helper, "elementiumfire", user, fireCenter);
        fire.impactElementiumForTest(null);
        helper.assertTrue(fire.isRemoved() && helper.getBlockState(fireBlock).is(Blocks.STONE)
                        && fireTarget.getHealth() < fireTarget.getMaxHealth() - 6F,
                "Elementium Fire lost non-terrain explosion or area damage");
        fireTarget.discard();
        helper.setBlock(fireBlock, Blocks.AIR);

        final LegacyProjectile gravityArrow = createElementiumProjectile(helper, "elementiumair", user, impactCenter.add(0D, 8D, 0D));
        gravityArrow.setDeltaMovement(Vec3.ZERO);
        // Age 299 is one tick below the 300 limit. One tick from rest must add exactly -0.02 to y
        // and leave tickCount unchanged.
        gravityArrow.tickCount = 299;
        gravityArrow.tick();
        helper.assertTrue(!gravityArrow.isRemoved() && gravityArrow.tickCount == 299
                        && Math.abs(gravityArrow.getDeltaMovement().y + 0.02D) < 0.0001D,
                "Elementium Air lost its throwable gravity");
        gravityArrow.discard();

        final LegacyProjectile expiryArrow = createElementiumProjectile(helper, "elementiumprime", user, impactCenter.add(0D, 10D, 0D));
        expiryArrow.setDeltaMovement(Vec3.ZERO);
        // At age 300 a single tick must remove the arrow.
        expiryArrow.tickCount = 300;
        expiryArrow.tick();
        helper.assertTrue(expiryArrow.isRemoved() && expiryArrow.tickCount == 300,
                "Elementium projectile survived the age-300 boundary");

        final BlockPos collisionBlock = new BlockPos(60, 62, 16);
        helper.setBlock(collisionBlock, Blocks.STONE);
        // The arrow starts one block west of the stone and moves 2 blocks per tick east, so the
        // hit falls within one tick.
        final LegacyProjectile blockArrow = createElementiumProjectile(helper, "elementiumair", user,
                Vec3.atCenterOf(helper.absolutePos(collisionBlock.offset(-1, 0, 0))));
        blockArrow.setDeltaMovement(2D, 0D, 0D);
        blockArrow.tick();
        helper.assertTrue(blockArrow.isRemoved(), "Elementium arrow did not discard on block collision");
        helper.setBlock(collisionBlock, Blocks.AIR);

        final Vec3 collisionOwnerPosition = user.position();
        final Zombie collisionOwner = spawnReturningTarget(helper, collisionOwnerPosition, false);
        // Clearing any leftover vulnerability keeps the immunity check from passing on an old
        // effect.
        collisionOwner.removeEffect(LegacyWorldContent.effectHolder("vulnerability"));
        final LegacyProjectile ownerImmune = createElementiumProjectile(helper, "elementiumshadow", collisionOwner,
                collisionOwner.position().add(-1D, 0.8D, 0D));
        // Below 5 ticks the arrow must pass through its owner, leaving it in the world and
        // applying no effect.
        ownerImmune.tickCount = 0;
        ownerImmune.setDeltaMovement(2D, 0D, 0D);
        ownerImmune.tick();
        helper.assertTrue(!ownerImmune.isRemoved()
                        && !collisionOwner.hasEffect(LegacyWorldContent.effectHolder("vulnerability")),
                "Elementium projectile hit its owner before five ticks");
        ownerImmune.discard();
        final LegacyProjectile ownerVulnerable = createElementiumProjectile(helper, "elementiumshadow", collisionOwner,
                collisionOwner.position().add(-1D, 0.8D, 0D));
        // At tickCount 5 the same path must hit the owner and apply vulnerability at amplifier 2.
        ownerVulnerable.tickCount = 5;
        ownerVulnerable.setDeltaMovement(2D, 0D, 0D);
        ownerVulnerable.tick();
        helper.assertTrue(ownerVulnerable.isRemoved()
                        && collisionOwner.getEffect(LegacyWorldContent.effectHolder("vulnerability")) != null
                        && collisionOwner.getEffect(LegacyWorldContent.effectHolder("vulnerability")).getAmplifier() == 2,
                "Elementium owner collision did not unlock at five ticks");
        collisionOwner.discard();

        final LegacyProjectile persisted = createElementiumProjectile(helper, "elementiumearth", user, impactCenter);
        final LegacyProjectile reloaded = roundTripProjectile(helper, persisted, "elementiumearth");
        // Earth's 0.03 gravity, its owner and its 0.25 box must all come back from saved NBT.
        helper.assertTrue(user.getUUID().equals(reloaded.getOwnerId())
                        && Math.abs(reloaded.getElementiumGravity() - 0.03D) < 0.0001D
                        && Math.abs(reloaded.getBbWidth() - 0.25F) < 0.0001F,
                "Elementium owner/type behavior did not survive NBT");
        persisted.discard();
        reloaded.discard();
        user.discard();
        helper.succeed();
    }

}
