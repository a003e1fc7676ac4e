package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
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
import xol.lostinfinity.item.LegacyGalaxyWeaponItem;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredGalaxyWandsBehave(GameTestHelper helper) {
        clearGalaxyWeaponTestLane(helper, 261);
        Player user = helper.makeMockPlayer(GameType.SURVIVAL);
        moveToGalaxyWeaponTestLane(helper, user, 261);
        helper.assertTrue(helper.getLevel().addFreshEntity(user), "Unable to add Galaxy wand test player");
        BlockPos aimedBlock = new BlockPos(20, 262, 16);
        // The stone gives the wand's ray a block to hit, and the player looks at its centre.
        helper.setBlock(aimedBlock, Blocks.STONE);
        BlockPos absoluteAim = helper.absolutePos(aimedBlock);
        user.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(absoluteAim));

        String[] forms = {"moonglow", "novacron", "aurorus", "starfire"};
        String[] conditionText = {
            "While Above 80% Life:",
            "To Targets Below 50% Health:",
            "To Targets Above 50% Health:",
            "While Below 20% Life:"
        };
        String[] damageText = {
            "Deal 15% Max Health Damage",
            "Deal 10% Max Health Damage",
            "Deal 10% Max Health Damage",
            "Deal 20% Max Health Damage"
        };
        for (int form = 0; form < forms.length; form++) {
            Item wand = LegacyContent.item(forms[form] + "_wand");
            ItemStack stack = new ItemStack(wand);
            List<Component> tooltip = new ArrayList<>();
            wand.appendHoverText(stack, Item.TooltipContext.of(helper.getLevel()), tooltip, TooltipFlag.Default.NORMAL);
            // Max damage 59 and stack size 1 match a wooden sword. Each form must also show the
            // shared line plus its own condition and damage lines.
            helper.assertTrue(
                LegacyGalaxyWeaponItem.isRecoveredWand(wand) && LegacyGalaxyWeaponItem.formOf(wand) == form
                    && stack.getMaxStackSize() == 1 && stack.getMaxDamage() == 59
                    && tooltip.stream().map(Component::getString).anyMatch("In several directions fire projectiles."::equals)
                    && tooltip.stream().map(Component::getString).anyMatch(conditionText[form]::equals)
                    && tooltip.stream().map(Component::getString).anyMatch(damageText[form]::equals),
                forms[form] + " wand lost its wooden-sword or tooltip parity"
            );

            // Every form runs with its tooltip condition false: 79% life is not above 80%, 21% is
            // not below 20%, form 1 hits a full-health target and form 2 hits a 49% target. The
            // max/8 check below therefore shows the damage does not depend on the condition.
            user.setHealth(form == 0 ? user.getMaxHealth() * 0.79f : form == 3 ? user.getMaxHealth() * 0.21f : user.getMaxHealth());
            Zombie inside = spawnReturningTarget(helper, Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, 261, 16))), false);
            if (form == 2) {
                inside.setHealth(inside.getMaxHealth() * 0.49f);
            }
            // Only form 0 places a second zombie, at x 13, to check the area bounds. It must keep
            // its health exactly, while the one at x 18 loses max/8.
            Zombie outside = form == 0 ? spawnReturningTarget(helper, Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(13, 261, 16))), false) : null;
            float insideHealth = inside.getHealth();
            float outsideHealth = outside == null ? 0.0f : outside.getHealth();
            user.setItemInHand(InteractionHand.MAIN_HAND, stack);
            InteractionResultHolder<ItemStack> useResult = wand.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
            List<LegacyProjectile> attacks = projectilesOfTypeNear(helper, user, "wandattack", 50.0);
            helper.assertTrue(
                useResult.getResult() == InteractionResult.PASS
                    && Math.abs(inside.getHealth() - (insideHealth - inside.getMaxHealth() / 8.0f)) < 0.001f
                    && (outside == null || Math.abs(outside.getHealth() - outsideHealth) < 0.001f)
                    && LegacyItemStackData.getOrCreate(stack).getLong("lastUse") > 0L
                    && wand.isBarVisible(stack) && attacks.size() == 1,
                forms[form] + " wand did not preserve unconditional max/8 area damage, bounds, cooldown, or PASS "
                    + "(result=" + useResult.getResult()
                    + ", health=" + inside.getHealth()
                    + ", expected=" + (insideHealth - inside.getMaxHealth() / 8.0f)
                    + ", outside=" + (outside == null ? "n/a" : outside.getHealth() + "/" + outsideHealth)
                    + ", lastUse=" + LegacyItemStackData.getOrCreate(stack).getLong("lastUse")
                    + ", bar=" + wand.isBarVisible(stack)
                    + ", attacks=" + attacks.size() + ")"
            );

            // This is safe because the assertion above requires exactly one attack.
            LegacyProjectile attack = attacks.get(0);
            helper.assertTrue(
                absoluteAim.equals(attack.getWandAimBlock()) && user.getUUID().equals(attack.getWandCasterId())
                    && Math.abs(attack.getBbWidth() - 0.6f) < 0.0001f && Math.abs(attack.getBbHeight() - 1.8f) < 0.0001f,
                forms[form] + " wand visual lost aim/caster/size state"
            );
            attack.tick();
            // Yaw is compared with XRot and pitch with YRot on purpose. The visual keeps the
            // swapped legacy mapping, so "fixing" either side breaks this check.
            helper.assertTrue(
                user.blockPosition().above().equals(attack.getWandPlayerBlock())
                    && Math.abs(attack.getWandYaw() - user.getXRot()) < 0.0001f
                    && Math.abs(attack.getWandPitch() - user.getYRot()) < 0.0001f,
                "Wand visual did not follow its caster or preserve the legacy pitch/yaw swap"
            );

            // Targets and the visual are removed each pass, so the next form's search finds
            // exactly one attack and fresh zombies.
            inside.discard();
            if (outside != null) {
                outside.discard();
            }
            attack.discard();
        }

        Item wand = LegacyContent.item("moonglow_wand");
        ItemStack meleeStack = new ItemStack(wand);
        Zombie meleeTarget = spawnReturningTarget(helper, Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(16, 261, 16))), false);
        // A melee hit must still report success and cost exactly one durability point.
        helper.assertTrue(wand.hurtEnemy(meleeStack, meleeTarget, user) && meleeStack.getDamageValue() == 1, "Galaxy wand no longer retains ordinary sword durability");
        meleeTarget.discard();

        ItemStack boundaryStack = new ItemStack(wand);
        LegacyItemStackData.getOrCreate(boundaryStack).putLong("lastUse", 10_000L);
        // With lastUse at 10000 the cooldown is still active at 13000, which is exactly 3000 ms
        // later, and ends only at 13001.
        helper.assertTrue(
            LegacyGalaxyWeaponItem.isWandCooldownActiveForTest(boundaryStack, 12_999L)
                && LegacyGalaxyWeaponItem.isWandCooldownActiveForTest(boundaryStack, 13_000L)
                && !LegacyGalaxyWeaponItem.isWandCooldownActiveForTest(boundaryStack, 13_001L),
            "Galaxy wand cooldown lost its inclusive 3000 ms boundary"
        );

        ItemStack cooldownStack = new ItemStack(wand);
        Zombie cooldownTarget = spawnReturningTarget(helper, Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, 261, 16))), false);
        user.setItemInHand(InteractionHand.MAIN_HAND, cooldownStack);
        wand.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        // Health is read after the first use, so any damage from the second, blocked use would
        // show as a difference.
        float cooledHealth = cooldownTarget.getHealth();
        List<LegacyProjectile> cooldownAttacks = projectilesOfTypeNear(helper, user, "wandattack", 50.0);
        wand.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(
            cooldownAttacks.size() == 1
                && projectilesOfTypeNear(helper, user, "wandattack", 50.0).size() == 1
                && Math.abs(cooldownTarget.getHealth() - cooledHealth) < 0.001f,
            "Galaxy wand cooldown allowed an immediate repeated use"
        );
        cooldownAttacks.forEach(Entity::discard);
        cooldownTarget.discard();

        // A new stack has no lastUse, so the cooldown from cooldownStack must not apply to it.
        ItemStack independentStack = new ItemStack(wand);
        helper.assertTrue(
            !LegacyGalaxyWeaponItem.isWandCooldownActiveForTest(independentStack, System.currentTimeMillis()),
            "Galaxy wand cooldown leaked between item stacks"
        );
        // 3001 ms in the past is one millisecond beyond the inclusive boundary, so this use must
        // go through and write a newer lastUse.
        long expiredUse = System.currentTimeMillis() - 3_000L - 1L;
        LegacyItemStackData.getOrCreate(cooldownStack).putLong("lastUse", expiredUse);
        Zombie readyTarget = spawnReturningTarget(helper, Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, 261, 16))), false);
        float readyHealth = readyTarget.getHealth();
        user.setItemInHand(InteractionHand.MAIN_HAND, cooldownStack);
        wand.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        List<LegacyProjectile> readyAttacks = projectilesOfTypeNear(helper, user, "wandattack", 50.0);
        helper.assertTrue(
            readyAttacks.size() == 1
                && Math.abs(readyTarget.getHealth() - (readyHealth - readyTarget.getMaxHealth() / 8.0f)) < 0.001f
                && LegacyItemStackData.getOrCreate(cooldownStack).getLong("lastUse") > expiredUse,
            "Galaxy wand did not become ready above 3000 ms"
        );
        readyAttacks.forEach(Entity::discard);
        readyTarget.discard();

        // With the aimed stone removed the ray hits nothing. The use must return PASS without
        // stamping lastUse, which stays 0, and without spawning a visual.
        helper.setBlock(aimedBlock, Blocks.AIR);
        ItemStack missStack = new ItemStack(wand);
        user.setItemInHand(InteractionHand.MAIN_HAND, missStack);
        InteractionResultHolder<ItemStack> missResult = wand.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(
            missResult.getResult() == InteractionResult.PASS && LegacyItemStackData.getOrCreate(missStack).getLong("lastUse") == 0L
                && projectilesOfTypeNear(helper, user, "wandattack", 50.0).isEmpty(),
            "Galaxy wand ray miss consumed cooldown or spawned a visual"
        );

        // Caster and aim block are not saved with the entity. After a save/load round trip the
        // caster is null and the aim is BlockPos.ZERO, and the first tick discards it.
        LegacyProjectile persistedAttack = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent.projectileType("wandattack").create(helper.getLevel()));
        persistedAttack.configureWandAttack(user, absoluteAim);
        persistedAttack.setPos(user.getX(), user.getY() + 1.0, user.getZ());
        LegacyProjectile reloadedAttack = roundTripProjectile(helper, persistedAttack, "wandattack");
        helper.assertTrue(
            reloadedAttack.getWandCasterId() == null && BlockPos.ZERO.equals(reloadedAttack.getWandAimBlock()),
            "Wand visual incorrectly persisted transient legacy state"
        );
        reloadedAttack.tick();
        helper.assertTrue(reloadedAttack.isRemoved(), "Casterless reloaded wand visual did not discard");
        // The visual still exists when ticked with tickCount 29 and is removed when ticked with
        // tickCount 30.
        persistedAttack.tickCount = 29;
        persistedAttack.tick();
        helper.assertTrue(!persistedAttack.isRemoved(), "Wand visual expired before recovered tick 30");
        persistedAttack.tickCount = 30;
        persistedAttack.tick();
        helper.assertTrue(persistedAttack.isRemoved(), "Wand visual survived recovered tick 30");

        user.discard();
        helper.succeed();
    }

}
