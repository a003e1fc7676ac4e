/*
 * Game tests that pin down the Acidic Concoction item, its thrown flask entity and the gel it
 * spreads. Each runs in the "contest/holodeckpiece" template with a 100-tick limit and builds its
 * own fixtures at positions relative to that template. The item or entity is driven through hooks
 * that take an explicit time, hit result or position. Each contract gets one combined assertion
 * whose message names what broke. Entities spawned during a test are discarded before it reports
 * success, and small private helpers build zombies, support columns, flask searches and color or
 * double comparisons.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyAcidicConcoctionEntity;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyProjectileRenderMetadata;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyAcidicConcoctionItem;

/** Acidic Concoction item timing, NBT, tooltip, projectile, and gel-disk contracts. */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class AcidicConcoctionItemTests {
    /**
     * Tolerance for close, so motion and dimensions computed in float and read back as double
     * still compare equal to round values.
     */
    private static final double EPSILON = 1.0E-7D;

    /**
     * No instances; the framework calls the static test methods directly.
     */
    private AcidicConcoctionItemTests() {}

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void itemKeepsCooldownUseNbtAndTooltipContracts(GameTestHelper helper) {
        // The registry must return the dedicated item class, and the cast below relies on this
        // check passing first.
        Item registered = LegacyContent.item("acidic_concoction");
        helper.assertTrue(registered instanceof LegacyAcidicConcoctionItem,
                "acidic_concoction still uses the generic placeholder route");
        LegacyAcidicConcoctionItem item = (LegacyAcidicConcoctionItem) registered;
        ItemStack stack = new ItemStack(item);
        // Fixed "now" in milliseconds. It is large enough that reference minus the 4,000 ms
        // cooldown stays positive and a lastUse of 0 lies far in the past.
        long reference = 12_000_000L;
        // A new stack must already carry data with lastUse 0, so at the reference time its
        // cooldown is over.
        helper.assertTrue(stack.getMaxStackSize() == 1 && !item.cooldownActive(stack, reference)
                && LegacyItemStackData.has(stack) && LegacyItemStackData.get(stack).getLong("lastUse") == 0L
                && item.recoveredCooldownMillis(stack) == 4_000L,
                "ItemCooldown stack limit, initial NBT, or duration changed");

        // A stack whose attached compound is empty must stay empty, because reading the cooldown
        // may not insert a lastUse key into data that already exists.
        ItemStack attachedEmpty = new ItemStack(item);
        LegacyItemStackData.set(attachedEmpty, new CompoundTag());
        item.cooldownActive(attachedEmpty, reference);
        helper.assertTrue(LegacyItemStackData.get(attachedEmpty) != null
                        && !LegacyItemStackData.get(attachedEmpty).contains("lastUse"),
                "An attached empty 1.12 compound was incorrectly reinitialized");

        // With exactly 4,000 ms elapsed, the cooldown still counts as active because the bound is
        // inclusive. Progress already reads full and the bar sits at its 13-pixel maximum.
        LegacyItemStackData.get(stack).putLong("lastUse", reference - 4_000L);
        helper.assertTrue(item.cooldownActive(stack, reference)
                        && item.cooldownProgress(stack, reference) == 1.0F
                        && item.barWidthAt(stack, reference) == 13,
                "Four-second cooldown is no longer inclusive or fills to 13");
        // A lastUse 2,000 ms after the reference gives negative elapsed time. The expected result
        // is no active cooldown, zero progress and width, and a pure red bar color 0xFF0000.
        LegacyItemStackData.get(stack).putLong("lastUse", reference + 2_000L);
        helper.assertTrue(!item.cooldownActive(stack, reference)
                        && item.cooldownProgress(stack, reference) == 0.0F
                        && item.barWidthAt(stack, reference) == 0
                        && item.barColorAt(stack, reference) == 0xFF0000,
                "Future lastUse was not rejected safely by the cooldown bar");

        // Three lines are expected in order, each with exact text and the color of one
        // ChatFormatting constant, as checked by tooltipLine.
        List<Component> tooltip = new ArrayList<>();
        item.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip,
                TooltipFlag.Default.NORMAL);
        helper.assertTrue(tooltip.size() == 3
                        && tooltipLine(tooltip.get(0), "Throws flasks that release acidic gel.",
                        ChatFormatting.GOLD)
                        && tooltipLine(tooltip.get(1),
                        "Acidic Gel deals damage and releases poisonous bubbles.",
                        ChatFormatting.GREEN)
                        && tooltipLine(tooltip.get(2),
                        "Flask explosion gives nearby enemies Ultraheavy III.",
                        ChatFormatting.YELLOW),
                "Acidic Concoction tooltip text or legacy colors changed");

        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Yaw and pitch of 0 face the player toward positive Z, which is why the launched flask's
        // motion is expected to be (0, 0, 1).
        Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 4, 8)));
        player.moveTo(origin.x, origin.y, origin.z, 0.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        helper.assertTrue(level.addFreshEntity(player), "Could not add Acidic Concoction test player");
        LegacyItemStackData.get(stack).putLong("lastUse", 0L);
        // The use hook receives a hand, not a stack, so the stack under test has to sit in that
        // hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);

        // The throw at the reference time must return PASS and launch one flask owned by the
        // player at speed 1 along Z. It must also give the thrower Acidic for 1,000 ticks at
        // amplifier 0 and rewrite lastUse to the reference.
        InteractionResultHolder<ItemStack> result = item.useAtTimeForTest(level, player,
                InteractionHand.MAIN_HAND, reference);
        List<LegacyAcidicConcoctionEntity> shots = shotsNear(level, player);
        MobEffectInstance acidic = player.getEffect(LegacyWorldContent.effectHolder("acidic"));
        helper.assertTrue(result.getResult() == InteractionResult.PASS && shots.size() == 1
                        && shots.get(0).getOwner() == player
                        && close(shots.get(0).getDeltaMovement().x, 0.0D)
                        && close(shots.get(0).getDeltaMovement().y, 0.0D)
                        && close(shots.get(0).getDeltaMovement().z, 1.0D)
                        && acidic != null && acidic.getDuration() == 1_000
                        && acidic.getAmplifier() == 0
                        && LegacyItemStackData.get(stack).getLong("lastUse") == reference,
                "Use lost PASS, one-flask launch, Acidic 1000/0, or lastUse");

        // Four seconds after the first throw is still inside the inclusive cooldown, so the flask
        // count stays at one. One millisecond later a second flask must appear.
        item.useAtTimeForTest(level, player, InteractionHand.MAIN_HAND, reference + 4_000L);
        helper.assertTrue(shotsNear(level, player).size() == 1,
                "Inclusive cooldown allowed a throw at exactly four seconds");
        item.useAtTimeForTest(level, player, InteractionHand.MAIN_HAND, reference + 4_001L);
        helper.assertTrue(shotsNear(level, player).size() == 2,
                "Cooldown did not allow a second throw after 4001 ms");

        // Flasks are searched again because the earlier list predates the second throw.
        shotsNear(level, player).forEach(Entity::discard);
        player.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void projectileKeepsTypeImpactCubeOwnerAndLifetime(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        EntityType<LegacyAcidicConcoctionEntity> type = LegacyWorldContent.acidicConcoctionType();
        LegacyAcidicConcoctionEntity projectile = type.create(level);
        LegacyProjectileRenderMetadata.Definition renderer =
                LegacyProjectileRenderMetadata.get("acidicconcoction");
        // Expected type values are a 0.25 by 0.25 hitbox, tracking range 8 chunks, sync every 20
        // ticks and gravity 0.05. The renderer must use scale 1 and the acidic_concoction
        // projectile texture.
        helper.assertTrue(projectile != null && close(type.getDimensions().width(), 0.25D)
                        && close(type.getDimensions().height(), 0.25D)
                        && type.clientTrackingRange() == 8 && type.updateInterval() == 20
                        && projectile.legacyGravityForTest() == 0.05F
                        && renderer != null && renderer.scale() == 1.0F
                        && renderer.firstTexture().equals(
                                ResourceLocation.tryBuild("lostinfinity",
                                        "textures/projectiles/acidic_concoction.png")),
                "Projectile type, gravity, or source renderer metadata changed");

        Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(30, 20, 30)));
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        owner.moveTo(origin.x, origin.y, origin.z, 0.0F, 0.0F);
        // The target is 9 blocks off on both X and Y, about 12.7 blocks away in a straight line,
        // while the outside zombie is only 11 blocks off on X. Expecting the first to be hit and
        // the second missed means the area is an axis-aligned box with a half-size of at least 9
        // and below 11.
        Zombie cubeTarget = zombie(level, origin.add(9.0D, 9.0D, 0.0D));
        Zombie outside = zombie(level, origin.add(11.0D, 0.0D, 0.0D));
        helper.assertTrue(level.addFreshEntity(owner) && level.addFreshEntity(cubeTarget)
                        && level.addFreshEntity(outside),
                "Could not add Acidic Concoction impact fixtures");

        projectile.setOwner(owner);
        projectile.setPos(origin);
        // On impact the flask must be removed and the target must get Ultraheavy for 200 ticks at
        // amplifier 2, shown as level III in the tooltip. The owner standing at the impact point
        // must stay free of it.
        projectile.impactForTest(new EntityHitResult(cubeTarget));
        MobEffectInstance ultraheavy = cubeTarget.getEffect(
                LegacyWorldContent.effectHolder("ultraheavy"));
        helper.assertTrue(projectile.isRemoved() && ultraheavy != null
                        && ultraheavy.getDuration() == 200 && ultraheavy.getAmplifier() == 2
                        && !owner.hasEffect(LegacyWorldContent.effectHolder("ultraheavy"))
                        && !outside.hasEffect(LegacyWorldContent.effectHolder("ultraheavy")),
                "Impact lost cube radius, Ultraheavy 200/2, or owner exclusion");

        // A flask that hits its own owner directly must do nothing: it stays alive and applies no
        // effect.
        LegacyAcidicConcoctionEntity ownerHit = type.create(level);
        ownerHit.setOwner(owner);
        ownerHit.setPos(origin.add(0.0D, 2.0D, 0.0D));
        ownerHit.impactForTest(new EntityHitResult(owner));
        helper.assertTrue(!ownerHit.isRemoved()
                        && !owner.hasEffect(LegacyWorldContent.effectHolder("ultraheavy")),
                "Direct owner hit no longer returns before every impact effect");

        // tickNonPassenger raises tickCount before ticking, so starting from 298 the first call
        // runs tick 299 and the second runs tick 300. The flask must survive the first call and be
        // removed on the second.
        LegacyAcidicConcoctionEntity expiring = type.create(level);
        expiring.setPos(origin.add(0.0D, 20.0D, 0.0D));
        expiring.tickCount = 298;
        level.tickNonPassenger(expiring);
        helper.assertTrue(!expiring.isRemoved() && expiring.tickCount == 299,
                "Base throwable expired before exact tick 300");
        level.tickNonPassenger(expiring);
        helper.assertTrue(expiring.isRemoved() && expiring.tickCount == 300,
                "Base throwable did not preserve exact-equality tick-300 expiry");

        ownerHit.discard();
        owner.discard();
        cubeTarget.discard();
        outside.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void gelDiskKeepsCircleAndFiveIterationSearchQuirks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Block gel = Objects.requireNonNull(LegacyContent.block("acidic_concoction_gel"));
        // The loops below clear a 21 by 21 area around this origin, from the origin layer down six
        // layers.
        BlockPos origin = helper.absolutePos(new BlockPos(20, 100, 20));
        List<BlockPos> inside = List.of(origin, origin.offset(10, 0, 0), origin.offset(7, 0, 7));
        BlockPos outsideCircle = origin.offset(8, 0, 8);

        // Clearing every column within ±10 down to depth 5 removes support there, so only columns
        // later given stone below them are expected to take gel.
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                for (int depth = 0; depth <= 5; depth++) {
                    level.setBlock(origin.offset(x, -depth, z), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        // Each inside point gets air with stone directly under it. The three picks fit an
        // inclusive x² + z² ≤ 100 rule: (0,0) gives 0, (10,0) gives exactly 100 and (7,7) gives
        // 98.
        for (BlockPos position : inside) {
            level.setBlock(position, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(position.below(), Blocks.STONE.defaultBlockState(), 3);
        }
        // The point (8,8) is also supported, but it gives 128, which is beyond 100, so it must
        // stay without gel.
        level.setBlock(outsideCircle, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(outsideCircle.below(), Blocks.STONE.defaultBlockState(), 3);

        // 317 is the number of integer (x, z) pairs with x² + z² ≤ 100. placed is expected to be 3
        // because only the three supported inside columns have stone beneath them.
        int placed = LegacyAcidicConcoctionEntity.spreadGelForTest(level, origin);
        helper.assertTrue(LegacyAcidicConcoctionEntity.gelDiskColumnCountForTest() == 317
                        && placed == 3
                        && inside.stream().allMatch(position -> level.getBlockState(position).is(gel))
                        && !level.getBlockState(outsideCircle).is(gel),
                "Radius-10 disk lost its 317 columns or squared-circle edge [columns="
                        + LegacyAcidicConcoctionEntity.gelDiskColumnCountForTest()
                        + ", placed=" + placed + ", inside="
                        + inside.stream().map(position -> level.getBlockState(position).getBlock()).toList()
                        + ", outside=" + level.getBlockState(outsideCircle).getBlock() + "]");

        // Air for five blocks with stone at depth 5 puts the valid spot four moves down, so gel
        // must land at below(4).
        BlockPos fourthMove = origin.offset(15, 12, 0);
        prepareDownwardColumn(level, fourthMove, 5);
        helper.assertTrue(LegacyAcidicConcoctionEntity.placeGelColumnForTest(level, fourthMove)
                        && level.getBlockState(fourthMove.below(4)).is(gel),
                "Five-loop search no longer checks the position after four moves");

        // Air for six blocks with stone at depth 6 puts the valid spot at below(5). The fifth move
        // reaches it, but the search is expected not to check it, so nothing is placed.
        BlockPos fifthMove = origin.offset(17, 12, 0);
        prepareDownwardColumn(level, fifthMove, 6);
        helper.assertTrue(!LegacyAcidicConcoctionEntity.placeGelColumnForTest(level, fifthMove)
                        && level.getBlockState(fifthMove.below(5)).isAir(),
                "Search incorrectly checks the valid position reached by move five");

        BlockPos stalled = origin.offset(19, 12, 0);
        level.setBlock(stalled, Blocks.AIR.defaultBlockState(), 3);
        // Water one block down is neither air nor full support, so the search is expected to stay
        // at the start and leave it as air.
        level.setBlock(stalled.below(), Blocks.WATER.defaultBlockState(), 3);
        helper.assertTrue(!LegacyAcidicConcoctionEntity.placeGelColumnForTest(level, stalled)
                        && level.getBlockState(stalled).isAir(),
                "Air over non-air non-full support no longer stalls all five loops");
        helper.succeed();
    }

    /**
     * Makes start and the supportDepth - 1 blocks under it air, then puts stone at depth
     * supportDepth. For supportDepth 5, air fills depths 0 to 4 and stone sits at depth 5.
     */
    private static void prepareDownwardColumn(ServerLevel level, BlockPos start, int supportDepth) {
        for (int depth = 0; depth < supportDepth; depth++) {
            level.setBlock(start.below(depth), Blocks.AIR.defaultBlockState(), 3);
        }
        level.setBlock(start.below(supportDepth), Blocks.STONE.defaultBlockState(), 3);
    }

    /**
     * Searches the player's block box grown by 8 blocks on every side, a 17-block cube.
     */
    private static List<LegacyAcidicConcoctionEntity> shotsNear(ServerLevel level, Player player) {
        return level.getEntitiesOfClass(LegacyAcidicConcoctionEntity.class,
                new AABB(player.blockPosition()).inflate(8.0D));
    }

    /**
     * Builds and positions a zombie without adding it to the level, so callers can assert the
     * result of addFreshEntity themselves.
     */
    private static Zombie zombie(ServerLevel level, Vec3 position) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        return zombie;
    }

    /**
     * The null check stops uncolored components from failing with a null pointer. Beyond that, the
     * style's RGB value must equal the formatting's color, so matching text alone is not enough.
     */
    private static boolean tooltipLine(Component component, String text, ChatFormatting formatting) {
        return component.getString().equals(text)
                && component.getStyle().getColor() != null
                && component.getStyle().getColor().getValue() == formatting.getColor();
    }

    /**
     * Uses a strict less-than, so a difference of exactly EPSILON counts as not close.
     */
    private static boolean close(double actual, double expected) {
        return Math.abs(actual - expected) < EPSILON;
    }
}
