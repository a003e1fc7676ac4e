package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacySecurityBlock;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacySecurityPassItem;

/**
 * With prefixing off, template names such as contest/contest_bombers1 are used as written, with no
 * class-name prefix.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {

    /**
     * Every check runs synchronously in one tick, so the test succeeds long before the 100-tick
     * timeout.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredSecuritySystemBehaves(GameTestHelper helper) {
        for (int level = 1; level <= 6; level++) {
            Item item = LegacyContent.item("security_pass_" + level);
            helper.assertTrue(item instanceof LegacySecurityPassItem,
                    "Security Pass " + level + " still uses a generic Item placeholder");
            LegacySecurityPassItem pass = (LegacySecurityPassItem) item;
            ItemStack stack = new ItemStack(pass);
            List<Component> tooltip = new ArrayList<>();
            pass.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.Default.NORMAL);
            // Passes are zero-based: Security Pass 1 reports level 0 and Pass 6 reports level 5.
            helper.assertTrue(pass.securityLevel() == level - 1
                            && stack.getMaxStackSize() == 64
                            && tooltip.size() == 1
                            && "Use on security gates to grant security ".concat("clearance.")
                                .equals(tooltip.get(0).getString())
                            && tooltip.get(0).getStyle().getColor() != null
                            && tooltip.get(0).getStyle().getColor().getValue()
                                == ChatFormatting.GOLD.getColor(),
                    "Security Pass " + level + " level, stack limit, or tooltip diverged");

            Block block = LegacyContent.block("security_gate_" + level);
            helper.assertTrue(block instanceof LegacySecurityBlock
                            && ((LegacySecurityBlock) block).kind() == LegacySecurityBlock.Kind.GATE
                            && ((LegacySecurityBlock) block).securityLevel() == level - 1,
                    "Security Gate " + level + " lost its exact zero-based clearance level");
        }
        // Laser fields are one-based, unlike gates. So Gate 3 grants amplifier 2, which clears
        // lasers 1 to 3 but not laser 4, as the checks below show.
        for (int level = 1; level <= 5; level++) {
            Block block = LegacyContent.block("neo_laserfield_" + level);
            helper.assertTrue(block instanceof LegacySecurityBlock
                            && ((LegacySecurityBlock) block).kind() == LegacySecurityBlock.Kind.LASER_FIELD
                            && ((LegacySecurityBlock) block).securityLevel() == level,
                    "Neo Laser Field " + level + " lost its exact one-based threshold");
        }

        // No gate is placed here. use is called straight on the block with its default state, so
        // only the position passed in matters.
        BlockPos gatePosition = helper.absolutePos(new BlockPos(10, 441, 16));
        LegacySecurityBlock gate = (LegacySecurityBlock) LegacyContent.block("security_gate_3");
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(gatePosition), Direction.UP, gatePosition, false);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(LegacyContent.item("security_pass_6")));
        // The pass is only in the off hand, so the gate still answers SUCCESS but grants no
        // clearance. Only the main hand is read for a pass.
        InteractionResult opposite = gate.use(gate.defaultBlockState(), helper.getLevel(), gatePosition,
                player, InteractionHand.OFF_HAND, hit);
        helper.assertTrue(opposite == InteractionResult.SUCCESS
                        && !player.hasEffect(LegacyWorldContent.effectHolder("security_clearance")),
                "Security Gate stopped preserving the original main-hand-only pass lookup");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("security_pass_2")));
        // Pass 2 is level 1, below Gate 3's level 2, so it must grant nothing.
        gate.use(gate.defaultBlockState(), helper.getLevel(), gatePosition, player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(!player.hasEffect(LegacyWorldContent.effectHolder("security_clearance")),
                "Under-level Security Pass incorrectly opened Gate 3");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("security_pass_3")));
        gate.use(gate.defaultBlockState(), helper.getLevel(), gatePosition, player, InteractionHand.MAIN_HAND, hit);
        MobEffectInstance clearance = player.getEffect(LegacyWorldContent.effectHolder("security_clearance"));
        helper.assertTrue(clearance != null
                        && clearance.getDuration() == 300
                        && clearance.getAmplifier() == 2,
                "Gate 3 did not grant exact 300-tick amplifier-2 clearance");

        // Clear the amplifier-2 effect first, so the next check sees only what Gate 1 grants.
        player.removeEffect(LegacyWorldContent.effectHolder("security_clearance"));
        // A level-5 pass on the level-0 gate must still give amplifier 0. The effect follows the
        // gate's level, not the pass's.
        LegacySecurityBlock lowerGate = (LegacySecurityBlock) LegacyContent.block("security_gate_1");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("security_pass_6")));
        lowerGate.use(lowerGate.defaultBlockState(), helper.getLevel(), gatePosition, player,
                InteractionHand.MAIN_HAND, hit);
        MobEffectInstance lowerGateClearance = player.getEffect(LegacyWorldContent.effectHolder("security_clearance"));
        helper.assertTrue(lowerGateClearance != null
                        && lowerGateClearance.getDuration() == 300
                        && lowerGateClearance.getAmplifier() == 0,
                "Gate effect amplifier followed pass level instead of the original gate level");

        // warningAt takes absolute world coordinates, not test-relative ones. The box spans x -182
        // to -178, y 16 to 20 and z -480 to -476. Two of the points are opposite corners, and x
        // -177 lies one block outside.
        helper.assertTrue(LegacySecurityBlock.warningAt(new BlockPos(-180, 18, -478))
                        && LegacySecurityBlock.warningAt(new BlockPos(-178, 20, -476))
                        && LegacySecurityBlock.warningAt(new BlockPos(-182, 16, -480))
                        && !LegacySecurityBlock.warningAt(new BlockPos(-177, 18, -478)),
                "Security warning no longer uses the original two-block-expanded coordinate box");

        LegacySecurityBlock laser = (LegacySecurityBlock) LegacyContent.block("neo_laserfield_3");
        LegacySecurityBlock laserFour = (LegacySecurityBlock) LegacyContent.block("neo_laserfield_4");
        // Four blocks along x from the gate. No laser block is placed there either, and
        // entityInside is invoked directly.
        BlockPos laserPosition = gatePosition.offset(4, 0, 0);
        helper.assertTrue(laser.getCollisionShape(laser.defaultBlockState(), helper.getLevel(), laserPosition,
                        CollisionContext.empty()).isEmpty(),
                "Neo Laser Field regained a collision box");

        Zombie zombie = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        zombie.setPos(Vec3.atCenterOf(laserPosition));
        helper.getLevel().addFreshEntity(zombie);
        laser.entityInside(laser.defaultBlockState(), helper.getLevel(), laserPosition, zombie);
        // Exact zero is required, not just lost health, because the field sets health rather than
        // dealing damage.
        helper.assertTrue(zombie.getHealth() == 0.0F, "Neo Laser Field did not directly zero mob health");

        // A fresh player with no effects and full health, so any change in health shows the field
        // hit.
        Player cleared = helper.makeMockPlayer(GameType.SURVIVAL);
        float clearedHealth = cleared.getHealth();
        cleared.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("security_clearance"), 300, 2));
        laser.entityInside(laser.defaultBlockState(), helper.getLevel(), laserPosition, cleared);
        helper.assertTrue(cleared.getHealth() == clearedHealth,
                "Amplifier-2 clearance did not survive threshold-3 laser field");

        Player underCleared = helper.makeMockPlayer(GameType.SURVIVAL);
        underCleared.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("security_clearance"), 300, 2));
        laserFour.entityInside(laserFour.defaultBlockState(), helper.getLevel(), laserPosition, underCleared);
        helper.assertTrue(underCleared.getHealth() == 0.0F,
                "Amplifier-2 clearance incorrectly survived threshold-4 laser field");
        // Remove the spawned and mock entities so they don't linger in the shared level after the
        // test.
        zombie.discard();
        cleared.discard();
        underCleared.discard();

        player.discard();
        helper.succeed();
    }

}
