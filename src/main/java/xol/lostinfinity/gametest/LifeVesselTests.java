/*
 * Tests the Life Vessel item end to end in one game test. A mock survival player holds it in
 * hotbar slot 0 and builds charge from max-health damage dealt by a spawned zombie. The full
 * charge is then spent three ways: heal, sneak burst and left-click bind. Charge is read through
 * LegacyLifeVesselItem.charge and refilled by writing the "charge" float into the stack's legacy
 * data. The steps share one stack and one player, so each assertion depends on the charge left by
 * the step before it.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.item.LegacyLifeVesselItem;

/**
 * PrefixGameTestTemplate(false) makes the framework use the template path as written, without
 * prefixing it with the class name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class LifeVesselTests {
    private LifeVesselTests() {
    }

    /**
     * Every step runs synchronously inside this method and ends in helper.succeed.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void lifeVesselMatchesOriginalContract(GameTestHelper helper) {
        Item item = LegacyContent.item("lifevessel");
        helper.assertTrue(
            item instanceof LegacyLifeVesselItem,
            "lifevessel is not routed to its recovered implementation"
        );

        ItemStack vessel = new ItemStack(item);
        helper.assertTrue(
            vessel.getMaxStackSize() == 64,
            "Life Vessel lost the original stack-size-64 quirk"
        );

        Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 2, 8)));
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        owner.moveTo(origin);
        // Selecting slot 0 makes the vessel the main-hand stack that the later use calls act on.
        owner.getInventory().selected = 0;
        owner.getInventory().setItem(0, vessel);

        Zombie attacker = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        attacker.moveTo(origin.add(3.0D, 0.0D, 0.0D));
        helper.getLevel().addFreshEntity(attacker);

        // The check expects health to fall from a player's default 20 max to 15, a 25% loss. Half
        // of that gives the expected charge of 12.5.
        LegacyEffectEvents.dealMaxHealthResult(
            attacker,
            owner,
            4,
            1.0F,
            Set.of()
        );
        helper.assertTrue(
            Math.abs(LegacyLifeVesselItem.charge(vessel) - 12.5F) < 0.001F
                && Math.abs(owner.getHealth() - 15.0F) < 0.001F,
            "Unbound hotbar vessel did not charge by 50% of the incoming max-life fraction"
        );

        // Adding this large hit on top of 12.5 would pass 100, so the check expects the charge to
        // clamp at exactly 100.
        LegacyLifeVesselItem.handleIncomingMaxHealthDamage(owner, attacker, 40.0F);
        helper.assertTrue(
            LegacyLifeVesselItem.charge(vessel) == 100.0F,
            "Life Vessel charge did not cap at exactly 100"
        );

        owner.setHealth(5.0F);
        // Not sneaking selects the heal path; sneaking at the second use selects the burst path.
        owner.setShiftKeyDown(false);
        item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
        helper.assertTrue(
            owner.getHealth() == owner.getMaxHealth()
                && LegacyLifeVesselItem.charge(vessel) == 0.0F,
            "Charged right-click did not heal to full and consume charge"
        );

        // Refills the charge in the stack data so the next path starts full without another damage
        // event.
        LegacyItemStackData.getOrCreate(vessel).putFloat("charge", 100.0F);
        Zombie burstTarget = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        // The target is 8 blocks away, so the burst must reach at least that far. A zombie's 20
        // max health minus 70% (14) leaves 6.
        burstTarget.moveTo(origin.add(8.0D, 0.0D, 0.0D));
        helper.getLevel().addFreshEntity(burstTarget);

        owner.setShiftKeyDown(true);
        item.use(helper.getLevel(), owner, InteractionHand.MAIN_HAND);
        // Clears sneaking so the left-click and tooltip steps run with the same non-sneaking
        // player state as before.
        owner.setShiftKeyDown(false);
        helper.assertTrue(
            Math.abs(burstTarget.getHealth() - 6.0F) < 0.001F
                && LegacyLifeVesselItem.charge(vessel) == 0.0F,
            "Charged sneak-use did not deal exactly 70% maximum health and consume charge"
        );

        LegacyItemStackData.getOrCreate(vessel).putFloat("charge", 100.0F);
        Player bound = helper.makeMockPlayer(GameType.SURVIVAL);
        bound.moveTo(origin.add(12.0D, 0.0D, 0.0D));
        // A full-charge left-click on another player should store that player's UUID under
        // "target" and empty the charge.
        boolean boundHit = item.onLeftClickEntity(vessel, owner, bound);
        helper.assertTrue(
            boundHit
                && LegacyLifeVesselItem.hasBoundTarget(vessel)
                && LegacyItemStackData.get(vessel).getUUID("target").equals(bound.getUUID())
                && LegacyLifeVesselItem.charge(vessel) == 0.0F,
            "Charged left-click did not bind the target player and consume charge"
        );

        List<Component> tooltip = new ArrayList<>();
        item.appendHoverText(
            vessel,
            Item.TooltipContext.of(helper.getLevel()),
            tooltip,
            TooltipFlag.Default.NORMAL
        );
        helper.assertTrue(
            tooltip.size() == 6
                && tooltip.get(1).getString().equals("Current Charge: 0%")
                && tooltip.get(5).getString().endsWith(bound.getDisplayName().getString()),
            "Life Vessel dynamic charge/bound-target tooltip is incomplete"
        );
        helper.succeed();
    }
}
