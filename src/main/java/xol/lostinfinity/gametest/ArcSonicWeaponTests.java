/*
 * Game tests that check three weapon items and their two projectile types against mock players and
 * zombies in the holodeckpiece template. Each test builds its own entities and calls item use,
 * melee hits and projectile impacts directly instead of waiting for ticks. It then asserts health,
 * effects, stack data and cooldowns through GameTestHelper, whose failed assertion throws and ends
 * the test at the first mismatch. Per-stack state such as lastUse and ComplexCooldown lives in
 * LegacyItemStackData, so a test resets lastUse to zero before reusing a stack. The private
 * helpers at the end create owned or ownerless projectiles, spawn zombies, count projectiles,
 * flatten tooltips and compare floats.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyProjectileRenderMetadata;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.RecoveredDamageResult;
import xol.lostinfinity.item.LegacyArcBlasterItem;
import xol.lostinfinity.item.LegacyCustomHoldPose;
import xol.lostinfinity.item.LegacyHoloPointItem;
import xol.lostinfinity.item.LegacyHyperKnuckleItem;
import xol.lostinfinity.item.LegacyMaximumAttack;

/**
 * The holder registers these tests under the lostinfinity namespace, and disabling the template
 * prefix makes "contest/holodeckpiece" resolve as written rather than prefixed with the class
 * name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class ArcSonicWeaponTests {
    /**
     * Never instantiated; the framework finds and calls the static test methods.
     */
    private ArcSonicWeaponTests() {
    }

    /**
     * Runs every check synchronously in one call and succeeds at the end, so the 100-tick timeout
     * only bounds setup.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void registrationsCompatibilityAndDescriptions(final GameTestHelper helper) {
        final Item arcItem = LegacyContent.item("arc_blaster");
        final Item holoItem = LegacyContent.item("holo_point");
        final Item hyperItem = LegacyContent.item("hyper_knuckle");
        // Each item must be both its own weapon class and a LegacyMaximumAttack; the Hyper Knuckle
        // alone is not checked for LegacyCustomHoldPose.
        helper.assertTrue(arcItem instanceof LegacyArcBlasterItem
                && arcItem instanceof LegacyMaximumAttack
                && arcItem instanceof LegacyCustomHoldPose,
                "Arc Blaster lost its exact max-attack/hold-pose classification");
        helper.assertTrue(holoItem instanceof LegacyHoloPointItem
                && holoItem instanceof LegacyMaximumAttack
                && holoItem instanceof LegacyCustomHoldPose,
                "Holo-Point lost its exact max-attack/raytrace/hold-pose classification");
        helper.assertTrue(hyperItem instanceof LegacyHyperKnuckleItem
                && hyperItem instanceof LegacyMaximumAttack,
                "Hyper Knuckle is not its recovered max-attack sword");

        // Renderer definitions are looked up by projectile id, and a null definition fails the
        // combined assertion before any field is read.
        final LegacyProjectileRenderMetadata.Definition arcRenderer =
                LegacyProjectileRenderMetadata.get("arcblast");
        final LegacyProjectileRenderMetadata.Definition sonicRenderer =
                LegacyProjectileRenderMetadata.get("sonicattack");
        // The Sonic renderer must alternate between its blue and orange textures with a switch
        // timer of 5 at triple scale, while the Arc renderer uses one texture at scale 1.
        helper.assertTrue(arcRenderer != null
                        && arcRenderer.scale() == 1.0F
                        && arcRenderer.firstTexture().getPath()
                                .equals("textures/projectiles/gravity_warper.png")
                        && sonicRenderer != null
                        && sonicRenderer.scale() == 3.0F
                        && sonicRenderer.alternating()
                        && sonicRenderer.switchTimer() == 5
                        && sonicRenderer.firstTexture().getPath()
                                .equals("textures/projectiles/sonicattack_blue.png")
                        && sonicRenderer.secondTexture().getPath()
                                .equals("textures/projectiles/sonicattack_orange.png"),
                "Arc/Sonic recovered billboard textures, scale, or alternation changed");

        // Checked on the default instance, so the limit must come from the item itself rather than
        // from stack data.
        helper.assertTrue(arcItem.getDefaultInstance().getMaxStackSize() == 1
                        && holoItem.getDefaultInstance().getMaxStackSize() == 1
                        && hyperItem.getDefaultInstance().getMaxStackSize() == 1,
                "One of the three recovered weapons lost its stack-size-one contract");

        final ItemStack arc = new ItemStack(arcItem);
        final ItemStack arcOffhand = new ItemStack(LegacyContent.item("arc_of_the_forbidden"));
        final ItemStack hyper = new ItemStack(hyperItem);
        final ItemStack hypercron = new ItemStack(LegacyContent.item("hypercron"));
        // The compatibility is one-way: Arc of the Forbidden passes the Arc Blaster check, but an
        // Arc Blaster does not pass the Arc of the Forbidden check.
        helper.assertTrue(LegacyArcBlasterItem.isArcBlasterCompatible(arc)
                        && LegacyArcBlasterItem.isArcBlasterCompatible(arcOffhand)
                        && LegacyHoloPointItem.isArcOfTheForbidden(arcOffhand)
                        && !LegacyHoloPointItem.isArcOfTheForbidden(arc),
                "Arc of the Forbidden's asymmetric Arc Blaster compatibility changed");
        helper.assertTrue(LegacyHyperKnuckleItem.isHyperKnuckleCompatible(hyper)
                        && LegacyHyperKnuckleItem.isHyperKnuckleCompatible(hypercron),
                "Hypercron no longer counts as an offhand Hyper Knuckle");

        // With lastUse set to 50, a query at time 50 reports the cooldown active and a query at 51
        // does not, so a stack with no stored duration blocks only the same instant.
        LegacyItemStackData.getOrCreate(arc).putLong("lastUse", 50L);
        helper.assertTrue(((LegacyArcBlasterItem) arcItem).cooldownActive(arc, 50L)
                        && !((LegacyArcBlasterItem) arcItem).cooldownActive(arc, 51L),
                "Arc Blaster lost ItemCooldown's zero-duration boundary quirk");

        // List.equals compares text and order exactly, so any reworded, reordered or added tooltip
        // line fails.
        helper.assertTrue(tooltip(arcItem).equals(List.of(
                        "Shoots an electric attack.",
                        "Attack deals 75% maximum health and applies shock.",
                        "If shock is already applied, deal 125% damage instead and consume the shock.")),
                "Arc Blaster tooltip diverged from ItemArcBlaster");
        helper.assertTrue(tooltip(holoItem).equals(List.of(
                        "Deals 75% Max Health Damage",
                        "Applies Shattered if not already on the target.",
                        "Has a greatly reduced cooldown when your offhand is Arc of the Forbidden.")),
                "Holo-Point tooltip diverged from ItemHoloPoint");
        helper.assertTrue(tooltip(hyperItem).equals(List.of(
                        "Deals 75% Max Health Damage",
                        "Lifesteals for 100% of Damage Dealt",
                        "If also wielding a Hyper Knuckle in the offhand:",
                        "Right Click to execute a nearby target below 33% health, dashing to them.",
                        "Executing a target heals you to full.")),
                "Hyper Knuckle tooltip diverged from ItemHyperKnuckle");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void weaponUseRaytraceMeleeAndCooldowns(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        // The player stands 180 blocks above template block (8, 2, 8), and every later target is
        // placed relative to this point.
        final Vec3 origin = Vec3.atBottomCenterOf(
                helper.absolutePos(new BlockPos(8, 2, 8))).add(0.0, 180.0, 0.0);
        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Yaw 0 and pitch 0 make the player look horizontally along +Z, which is where the
        // Holo-Point and execute targets are placed.
        player.moveTo(origin.x, origin.y, origin.z, 0.0F, 0.0F);
        // addFreshEntity returns false when the entity is not added, which would make every later
        // world query meaningless.
        helper.assertTrue(level.addFreshEntity(player), "Unable to add recovered-weapon test player");

        // ItemArcBlaster: a single projectile launched at speed four, with a
        // 100 ms cooldown when paired and 500 ms when unpaired.
        final LegacyArcBlasterItem arcItem =
                (LegacyArcBlasterItem) LegacyContent.item("arc_blaster");
        final ItemStack arc = new ItemStack(arcItem);
        player.setItemInHand(InteractionHand.MAIN_HAND, arc);
        player.setItemInHand(InteractionHand.OFF_HAND,
                new ItemStack(LegacyContent.item("arc_of_the_forbidden")));
        player.setDeltaMovement(Vec3.ZERO);
        // Counting before and after within 20 blocks isolates the one new projectile from any arc
        // blasts already nearby.
        final int arcBefore = countProjectile(level, "arcblast", player.position());
        arcItem.use(level, player, InteractionHand.MAIN_HAND);
        // One use with the Arc of the Forbidden offhand must add exactly one arcblast and store a
        // ComplexCooldown of 100.
        helper.assertTrue(countProjectile(level, "arcblast", player.position()) == arcBefore + 1
                        && LegacyItemStackData.get(arc).getInt("ComplexCooldown") == 100L,
                "Paired Arc Blaster did not fire once with a 100 ms cooldown");
        // Takes the first arcblast within 10 blocks, which is the one just fired, and checks that
        // its launch speed is 4.
        final LegacyProjectile firedArc = level.getEntitiesOfClass(LegacyProjectile.class,
                player.getBoundingBox().inflate(10.0),
                projectile -> projectile.getType()
                        == LegacyWorldContent.projectileType("arcblast")).get(0);
        assertClose(helper, (float) firedArc.getDeltaMovement().length(),
                4.0F, "Arc Blaster launch velocity is not four");
        // Resetting lastUse to zero keeps the first shot's cooldown from blocking this use, and
        // the empty offhand selects the unpaired 500 ms branch.
        LegacyItemStackData.get(arc).putLong("lastUse", 0L);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        arcItem.use(level, player, InteractionHand.MAIN_HAND);
        helper.assertTrue(LegacyItemStackData.get(arc).getInt("ComplexCooldown") == 500L,
                "Unpaired Arc Blaster did not select its 500 ms cooldown");

        // This clears the arc blasts fired above and any other entities nearby but connected players. The
        // Holo-Point ray must then find only the zombie placed next.
        for (final Entity entity : level.getEntitiesOfClass(Entity.class,
                player.getBoundingBox().inflate(20.0),
                entity -> !entity.getUUID().equals(player.getUUID())
                        && !level.getServer().getPlayerList().getPlayers().contains(entity))) {
            // Keeps the test player by UUID and any connected player; everything else nearby is
            // discarded so the later ray sees no leftover projectiles.
            entity.discard();
        }

        // ItemHoloPoint: raytrace, 75% damage, five-second Shattered, and a
        // 500 vs 1200 ms cooldown depending on the offhand.
        final LegacyHoloPointItem holoItem =
                (LegacyHoloPointItem) LegacyContent.item("holo_point");
        final ItemStack holo = new ItemStack(holoItem);
        player.setItemInHand(InteractionHand.MAIN_HAND, holo);
        player.setItemInHand(InteractionHand.OFF_HAND,
                new ItemStack(LegacyContent.item("arc_of_the_forbidden")));
        // Reset the player's position; the target stands four blocks ahead.
        player.moveTo(origin.x, origin.y, origin.z, 0.0F, 0.0F);
        // Placed 4 blocks along +Z, so the 45-block trace from the player's eye, looking along +Z,
        // meets this zombie.
        final Zombie holoTarget = zombie(level, origin.add(0.0, 0.0, 4.0));
        // The trace result is captured before use only so the failure message can report what the
        // ray actually found.
        final LivingEntity holoTrace =
                LegacyHoloPointItem.traceLivingEntity(level, player, 45, false);
        holoItem.use(level, player, InteractionHand.MAIN_HAND);
        final Holder<MobEffect> shattered = LegacyWorldContent.effectHolder("shattered");
        // A zombie has 20 maximum health, so 75% is 15 damage and leaves 5; the Shattered duration
        // of 100 ticks is five seconds.
        helper.assertTrue(Math.abs(holoTarget.getHealth() - 5.0F) < 0.001F
                        && shattered != null
                        && holoTarget.hasEffect(shattered)
                        && holoTarget.getEffect(shattered).getDuration() == 100
                        && LegacyItemStackData.get(holo).getInt("ComplexCooldown") == 500L,
                "Holo-Point ray did not deal 75%, apply Shattered, and select 500 ms "
                        + "[trace=" + (holoTrace == null ? "null"
                        : holoTrace.getType() + "/" + holoTrace.getId())
                        + ", expected=" + holoTarget.getId()
                        + ", health=" + holoTarget.getHealth()
                        + ", shattered=" + holoTarget.hasEffect(shattered)
                        + ", duration=" + (holoTarget.getEffect(shattered) == null
                        ? -1 : holoTarget.getEffect(shattered).getDuration())
                        + ", cooldown=" + LegacyItemStackData.getOrCreate(holo)
                                .getInt("ComplexCooldown") + "]");
        // The target is removed and the offhand emptied before the second use, so only the
        // unpaired 1200 ms cooldown selection is checked.
        holoTarget.discard();
        LegacyItemStackData.get(holo).putLong("lastUse", 0L);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        holoItem.use(level, player, InteractionHand.MAIN_HAND);
        helper.assertTrue(LegacyItemStackData.get(holo).getInt("ComplexCooldown") == 1200L,
                "Unpaired Holo-Point did not select its 1200 ms cooldown");

        // ItemHyperKnuckle: maximum-health melee and lifesteal without durability
        // loss.
        final LegacyHyperKnuckleItem hyperItem =
                (LegacyHyperKnuckleItem) LegacyContent.item("hyper_knuckle");
        final ItemStack hyper = new ItemStack(hyperItem);
        // Placed along +X, away from the +Z line, and hit directly through hurtEnemy rather than
        // by a ray.
        final Zombie meleeTarget = zombie(level, origin.add(4.0, 0.0, 0.0));
        // Starting at 1 health makes lifesteal measurable: 15 damage dealt to the 20-health zombie
        // heals the player from 1 to 16.
        player.setHealth(1.0F);
        // Recording the damage value before the hit lets the assertion confirm that the hit costs
        // no durability.
        final int durabilityBefore = hyper.getDamageValue();
        hyperItem.hurtEnemy(hyper, meleeTarget, player);
        helper.assertTrue(Math.abs(meleeTarget.getHealth() - 5.0F) < 0.001F
                        && Math.abs(player.getHealth() - 16.0F) < 0.001F
                        && hyper.getDamageValue() == durabilityBefore,
                "Hyper Knuckle melee did not deal/lifesteal 75% without durability loss");
        meleeTarget.discard();

        // Hypercron-paired execute on a target below a third of its health.
        player.moveTo(origin.x, origin.y, origin.z, 0.0F, 0.0F);
        // The player returns to the origin at 1 health, so the full heal from the execute is
        // visible.
        player.setHealth(1.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, hyper);
        player.setItemInHand(InteractionHand.OFF_HAND,
                new ItemStack(LegacyContent.item("hypercron")));
        final Zombie executeTarget = zombie(level, origin.add(0.0, 0.0, 4.0));
        // 6 of 20 health is 30%, below the one-third execute threshold.
        executeTarget.setHealth(6.0F);
        hyperItem.use(level, player, InteractionHand.MAIN_HAND);
        // The dash must leave the player at the target's position (squared distance under 0.001),
        // and the cooldown must be active at the stack's own stored lastUse.
        helper.assertTrue(!executeTarget.isAlive()
                        && player.getHealth() == player.getMaxHealth()
                        && player.distanceToSqr(executeTarget) < 0.001
                        && hyperItem.cooldownActive(hyper, LegacyItemStackData.get(hyper)
                                .getLong("lastUse")),
                "Hypercron-paired execute did not dash, kill, full-heal, and cooldown");
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void arcAndSonicProjectilesMatchSource(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        // This test's origin sits at template height 3 with no vertical offset; targets are spaced
        // along +X so they stay apart.
        final Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 3, 8)));
        final Player shooter = helper.makeMockPlayer(GameType.SURVIVAL);
        shooter.moveTo(origin);
        helper.assertTrue(level.addFreshEntity(shooter), "Unable to add projectile owner");

        // Arc deals 75% and applies Shocked; Sonic only hits players, and a
        // protected mainhand reduces it to 25% while charging Reverberance.
        final Zombie arcTarget = zombie(level, origin.add(4.0, 0.0, 0.0));
        // The projectile is never added to the level; its impact logic runs only through
        // impactArcSonicForTest.
        final LegacyProjectile firstArc = projectile(helper, "arcblast", shooter, origin);
        final RecoveredDamageResult firstArcResult = firstArc.impactArcSonicForTest(
                new EntityHitResult(arcTarget));
        final Holder<MobEffect> shocked = LegacyWorldContent.effectHolder("shocked");
        // The first hit on an unshocked zombie must report 15 intended damage, leave 5 health,
        // apply Shocked and report no classifications, and the blast's box must be 0.75 by 0.75.
        helper.assertTrue(firstArcResult != null
                        && Math.abs(firstArc.getBbWidth() - 0.75F) < 0.001F
                        && Math.abs(firstArc.getBbHeight() - 0.75F) < 0.001F
                        && firstArcResult.didSuccessfulHit()
                        && firstArcResult.classifications().isEmpty()
                        && Math.abs(firstArcResult.intendedDamage() - 15.0F) < 0.001F
                        && Math.abs(arcTarget.getHealth() - 5.0F) < 0.001F
                        && shocked != null
                        && arcTarget.hasEffect(shocked),
                "Arc Blast's unshocked 75%/Shocked application branch diverged");

        // Health is restored but Shocked from the first hit stays, so this hit takes the 125%
        // branch: 25 intended damage, with Shocked consumed.
        arcTarget.setHealth(arcTarget.getMaxHealth());
        final LegacyProjectile secondArc = projectile(helper, "arcblast", shooter, origin);
        final RecoveredDamageResult secondArcResult = secondArc.impactArcSonicForTest(
                new EntityHitResult(arcTarget));
        helper.assertTrue(secondArcResult != null
                        && Math.abs(secondArcResult.intendedDamage() - 25.0F) < 0.001F
                        && !arcTarget.hasEffect(shocked),
                "Arc Blast's already-Shocked 125%/consume branch diverged");

        // A projectile with no thrower must leave the zombie at full health.
        final Zombie ownerlessTarget = zombie(level, origin.add(7.0, 0.0, 0.0));
        final LegacyProjectile ownerlessArc = createProjectile(helper, "arcblast");
        ownerlessArc.impactArcSonicForTest(new EntityHitResult(ownerlessTarget));
        helper.assertTrue(ownerlessTarget.getHealth() == ownerlessTarget.getMaxHealth(),
                "Ownerless Arc Blast bypassed EntityThrowable#getThrower null gating");

        final Player protectedTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        protectedTarget.moveTo(origin.add(10.0, 0.0, 0.0));
        helper.assertTrue(level.addFreshEntity(protectedTarget),
                "Unable to add protected Sonic target");
        final ItemStack reverberance = new ItemStack(
                LegacyContent.item("sword_of_reverberance"));
        // The sword starts with a charge of 130, and the assertion below expects 250 after the
        // hit.
        LegacyItemStackData.getOrCreate(reverberance).putInt("sword_charge", 130);
        protectedTarget.setItemInHand(InteractionHand.MAIN_HAND, reverberance);
        final LegacyProjectile sonic = projectile(helper, "sonicattack", shooter, origin);
        final RecoveredDamageResult protectedResult = sonic.impactArcSonicForTest(
                new EntityHitResult(protectedTarget));
        // A mock player has 20 maximum health, so the protected 25% route gives 5 intended damage;
        // the Sonic box must be 1 by 1.
        helper.assertTrue(protectedResult != null
                        && Math.abs(sonic.getBbWidth() - 1.0F) < 0.001F
                        && Math.abs(sonic.getBbHeight() - 1.0F) < 0.001F
                        && protectedResult.classifications().isEmpty()
                        && Math.abs(protectedResult.intendedDamage() - 5.0F) < 0.001F
                        && LegacyItemStackData.get(reverberance).getInt("sword_charge") == 250,
                "Sonic protected-mainhand 25% route or Reverberance doubling changed");

        final Player ordinaryTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        ordinaryTarget.moveTo(origin.add(14.0, 0.0, 0.0));
        helper.assertTrue(level.addFreshEntity(ordinaryTarget),
                "Unable to add ordinary Sonic target");
        final LegacyProjectile ordinarySonic = projectile(helper, "sonicattack", shooter, origin);
        final RecoveredDamageResult ordinaryResult = ordinarySonic.impactArcSonicForTest(
                new EntityHitResult(ordinaryTarget));
        // Without the Reverberance mainhand the Sonic hit is 500% of 20, which is 100 intended
        // damage.
        helper.assertTrue(ordinaryResult != null
                        && Math.abs(ordinaryResult.intendedDamage() - 100.0F) < 0.001F,
                "Ordinary Sonic Attack is not 500% maximum health");
        final Zombie sonicNonPlayer = zombie(level, origin.add(18.0, 0.0, 0.0));
        final LegacyProjectile nonPlayerSonic = projectile(helper, "sonicattack", shooter, origin);
        // On a non-player the impact must return null and deal no damage.
        helper.assertTrue(nonPlayerSonic.impactArcSonicForTest(
                                new EntityHitResult(sonicNonPlayer)) == null
                        && sonicNonPlayer.getHealth() == sonicNonPlayer.getMaxHealth(),
                "Sonic Attack damaged a non-player despite the source's double instanceof gate");

        // An ownerless Sonic block impact still mutates a mutant bloom.
        final BlockPos bloomPosition = helper.absolutePos(new BlockPos(12, 3, 12));
        // Flag 3 makes setBlock both update neighbours and send the change to clients.
        level.setBlock(bloomPosition, LegacyContent.block("mutant_bloom").defaultBlockState(), 3);
        final Player sporeTarget = helper.makeMockPlayer(GameType.SURVIVAL);
        sporeTarget.moveTo(Vec3.atBottomCenterOf(bloomPosition));
        helper.assertTrue(level.addFreshEntity(sporeTarget),
                "Unable to add mutant-spore target");
        // Fungus drops already near the bloom are counted first, so the check below needs at least
        // one new drop.
        final int dropsBefore = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(bloomPosition).inflate(3.0),
                entity -> entity.getItem().is(LegacyContent.item("mutant_fungus"))).size();
        // An ownerless Sonic is used on purpose here, since the block branch must run even with no
        // thrower.
        final LegacyProjectile ownerlessSonic = createProjectile(helper, "sonicattack");
        ownerlessSonic.setPos(Vec3.atCenterOf(bloomPosition));
        // The hit names the bloom's own position and its top face, with the hit point at the
        // block's centre.
        ownerlessSonic.impactArcSonicForTest(new BlockHitResult(Vec3.atCenterOf(bloomPosition),
                Direction.UP, bloomPosition, false));
        final Holder<MobEffect> plague = LegacyWorldContent.effectHolder("plague");
        final List<ItemEntity> fungusDrops = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(bloomPosition).inflate(3.0),
                entity -> entity.getItem().is(LegacyContent.item("mutant_fungus")));
        // The bloom must turn into forgebloom, and the player standing on it must get Plague for
        // 200 ticks, which is ten seconds.
        helper.assertTrue(level.getBlockState(bloomPosition).is(LegacyContent.block("forgebloom"))
                        && plague != null
                        && sporeTarget.hasEffect(plague)
                        && sporeTarget.getEffect(plague).getDuration() == 200
                        && fungusDrops.size() >= dropsBefore + 1,
                "Ownerless Sonic bloom impact did not mutate/drop/afflict exactly");

        // Inherited throwable motion: no gravity, 0.99 air drag, and removal
        // at tick 300.
        final Vec3 motionOrigin = origin.add(0.0, 20.0, 0.0);
        // Clearing the start block and the block one step along +X gives the one-tick, one-block
        // move nothing to collide with.
        level.setBlock(BlockPos.containing(motionOrigin), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(BlockPos.containing(motionOrigin.add(1.0, 0.0, 0.0)),
                Blocks.AIR.defaultBlockState(), 3);
        final LegacyProjectile movingArc = projectile(helper, "arcblast", shooter, motionOrigin);
        movingArc.setDeltaMovement(1.0, 0.0, 0.0);
        final double startingX = movingArc.getX();
        movingArc.tick();
        // One tick moves the blast the full 1.0 along X and then applies air drag, so the velocity
        // becomes 1.0 × 0.99 = 0.99, and zero gravity keeps Y velocity at 0.
        helper.assertTrue(Math.abs(movingArc.getX() - startingX - 1.0) < 0.001
                        && Math.abs(movingArc.getDeltaMovement().x - 0.99) < 0.001
                        && movingArc.getDeltaMovement().y == 0.0
                        && movingArc.getLegacyThrowableGravity() == 0.0
                        && movingArc.getLegacyThrowableAirDrag() == 0.99
                        && movingArc.getLegacyThrowableWaterDrag() == 0.80
                        && movingArc.getLegacyThrowableLifetime() == 300,
                "Arc/Sonic inherited throwable motion constants diverged");
        final LegacyProjectile expiringArc = projectile(helper, "arcblast", shooter,
                origin.add(5.0, 20.0, 0.0));
        // Setting tickCount to 300 means the next tick reaches the lifetime limit, so the blast
        // must be removed.
        expiringArc.tickCount = 300;
        expiringArc.tick();
        helper.assertTrue(expiringArc.isRemoved(),
                "EntityBaseThrowable's exact tick-300 lifetime was lost");
        helper.succeed();
    }

    /**
     * Creates the projectile, sets its thrower and position, and returns it without adding it to
     * the level.
     */
    private static LegacyProjectile projectile(final GameTestHelper helper, final String id,
                                               final Player owner, final Vec3 position) {
        final LegacyProjectile projectile = createProjectile(helper, id);
        projectile.setThrower(owner);
        projectile.setPos(position);
        return projectile;
    }

    /**
     * Fails the test when the id has no registered projectile type or the type cannot create an
     * entity, so callers always receive a non-null projectile.
     */
    private static LegacyProjectile createProjectile(final GameTestHelper helper,
                                                     final String id) {
        final EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(id);
        helper.assertTrue(type != null, "Missing projectile type " + id);
        final LegacyProjectile projectile = type.create(helper.getLevel());
        helper.assertTrue(projectile != null, "Could not create " + id);
        return projectile;
    }

    /**
     * Spawns a vanilla zombie with its default 20 health at the given position, which the damage
     * assertions rely on.
     */
    private static Zombie zombie(final ServerLevel level, final Vec3 position) {
        final Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.moveTo(position);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /**
     * Counts projectiles of the given id inside a box extending 20 blocks in every direction from
     * the centre.
     */
    private static int countProjectile(final ServerLevel level, final String id,
                                       final Vec3 center) {
        final EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType(id);
        return level.getEntitiesOfClass(LegacyProjectile.class,
                new AABB(center, center).inflate(20.0),
                projectile -> projectile.getType() == type).size();
    }

    /**
     * Collects the lines appendHoverText adds for the default stack with the normal flag and a
     * null context, as plain strings for exact list comparison.
     */
    private static List<String> tooltip(final Item item) {
        final List<Component> components = new ArrayList<>();
        item.appendHoverText(item.getDefaultInstance(), null, components, TooltipFlag.Default.NORMAL);
        return components.stream().map(Component::getString).toList();
    }

    /**
     * Uses a 0.001 tolerance and puts both values in the message, so a near miss still shows what
     * was measured.
     */
    private static void assertClose(final GameTestHelper helper, final float actual,
                                    final float expected, final String message) {
        helper.assertTrue(Math.abs(actual - expected) < 0.001F,
                message + " (expected " + expected + ", got " + actual + ")");
    }
}
