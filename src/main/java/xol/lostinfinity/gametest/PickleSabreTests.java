/*
 * Checks the registered Pickle Sabre in a single game test, one property group at a time: its item
 * classes and diamond-like stats, its nine-line tooltip, its right-click upgrade ray on a Pickle
 * Man, and its melee hit. Each step builds on the same stack and mock player, so the stored stack
 * data and the owner's held item carry from one assertion to the next.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
import xol.lostinfinity.content.LegacyPickleManEntity;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyMaximumAttack;
import xol.lostinfinity.item.LegacyPickleSabreItem;
import xol.lostinfinity.item.LegacyWallClockCooldown;

/**
 * Template prefixing is off, so the framework looks up "contest/holodeckpiece" by that exact name
 * rather than prefixing it with the class name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PickleSabreTests {
    private PickleSabreTests() {
    }

    /**
     * Runs every check in one tick and calls succeed at the end; any failed assertTrue throws and
     * fails the test before the 100-tick timeout.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void identityTooltipAndUpgradeRayMatchSource(GameTestHelper helper) {
        Item registered = LegacyContent.item("sabre_of_the_pickle_lord");
        // All three type checks must hold before the cast below, so a plain or misregistered item
        // fails here with a message instead of a ClassCastException.
        helper.assertTrue(registered instanceof LegacyPickleSabreItem
                        && registered instanceof LegacyMaximumAttack
                        && registered instanceof LegacyWallClockCooldown,
                "Pickle Sabre is still a generic item or lost a classification");
        LegacyPickleSabreItem sabre = (LegacyPickleSabreItem) registered;
        ItemStack stack = new ItemStack(sabre);
        // 1561 durability with a mainhand damage modifier of 6.0 matches the stats asserted for
        // the tier; the cooldown is 20,000 ms, that is 20 seconds.
        helper.assertTrue(stack.getMaxStackSize() == 1
                        && stack.getMaxDamage() == 1561
                        && Math.abs(attributeAmount(sabre, Attributes.ATTACK_DAMAGE) - 6.0D) < 0.0001D
                        && sabre.recoveredCooldownMillis(stack) == 20_000L,
                "Pickle Sabre lost its diamond tier or 20-second cooldown");

        List<Component> tooltip = new ArrayList<>();
        sabre.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.Default.NORMAL);
        helper.assertTrue(tooltip.size() == 9
                        && tooltip.get(0).getString().equals("Deals 200% max health damage per hit.")
                        && tooltip.get(6).getString().equals("Per Stack: Adds 2.5% Health As True Damage on hit.")
                        && !tooltip.get(2).getStyle().isItalic()
                        && tooltip.get(2).getStyle().getColor() != null
                        && tooltip.get(2).getStyle().getColor().getValue()
                        == ChatFormatting.GREEN.getColor().intValue(),
                "Pickle Sabre's nine-line tooltip/format-reset quirk changed");

        // The owner stands at the bottom centre of relative block (8, 2, 8), with yaw and pitch 0
        // so it looks level along +Z.
        Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 2, 8)));
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        owner.moveTo(origin);
        owner.setYRot(0.0F);
        owner.setXRot(0.0F);
        // Slot 0 is made the selected slot before the sabre goes into it, so the sabre is the
        // owner's main-hand item.
        owner.getInventory().selected = 0;
        owner.getInventory().setItem(0, stack);

        // Clears six blocks from z+0 to z+5 at 1.5 above the owner's feet, near eye height, so
        // nothing in the template blocks the line to the Pickle Man. Flags 1|2 request neighbour
        // updates and a client sync.
        for (int step = 0; step <= 5; step++) {
            helper.getLevel().setBlock(BlockPos.containing(origin.add(0.0D, 1.5D, step)),
                    Blocks.AIR.defaultBlockState(), 1 | 2);
        }
        LegacyPickleManEntity pickle = (LegacyPickleManEntity) LegacyWorldContent
                .mobType("pickleman").create(helper.getLevel());
        helper.assertTrue(pickle != null, "Could not create Pickle Man");
        pickle.moveTo(origin.add(0.0D, 0.0D, 5.0D));
        helper.getLevel().addFreshEntity(pickle);

        // Presets 4 stacks; the buff values asserted below are the ones expected for that count.
        LegacyItemStackData.getOrCreate(stack).putInt("PickleStacks", 4);
        // The time is read before use, so a cooldown stamp written during the call must be at
        // least this value.
        long beforeUse = System.currentTimeMillis();
        // The call must return PASS, apply the fixed buffs to the Pickle Man 5 blocks ahead, and
        // leave PickleStacks at 4.
        helper.assertTrue(sabre.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND).getResult()
                        == InteractionResult.PASS
                        && Math.abs(pickle.getAddedTrueDamage() - 0.1F) < 0.0001F
                        && Math.abs(pickle.getMyScale() - 1.8F) < 0.0001F
                        && pickle.getRecoveredNumberOfLives() == 9
                        && LegacyItemStackData.get(stack).getInt("PickleStacks") == 4
                        && LegacyItemStackData.get(stack).getLong("lastUse") >= beforeUse,
                "Pickle upgrade ray lost its buffs, cooldown, or unconsumed-stack bug");

        // The zombie is spawned 4 blocks to -X only after the ray, so the ray cannot affect it.
        Zombie victim = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        victim.moveTo(origin.add(-4.0D, 0.0D, 0.0D));
        helper.getLevel().addFreshEntity(victim);
        int damageBefore = stack.getDamageValue();
        // One hit must drop the zombie to zero health or below while the stack's damage value
        // stays the same.
        helper.assertTrue(sabre.hurtEnemy(stack, victim, owner)
                        && victim.getHealth() <= 0.0F
                        && stack.getDamageValue() == damageBefore,
                "Pickle Sabre did not deal 200% max damage without sword durability");

        // Removes the spawned entities and the mock player before reporting success.
        victim.discard();
        pickle.discard();
        owner.discard();
        helper.succeed();
    }

    /**
     * Sums every MAINHAND default modifier for the given attribute. The single-element array lets
     * the lambda add to a total it could not reassign. The result is the modifier sum only, not
     * including the attribute's base value.
     */
    private static double attributeAmount(Item item, Holder<Attribute> attribute) {
        double[] amount = {0.0D};
        item.getDefaultAttributeModifiers().forEach(EquipmentSlot.MAINHAND, (candidate, modifier) -> {
            if (candidate.equals(attribute)) {
                amount[0] += modifier.amount();
            }
        });
        return amount[0];
    }
}
