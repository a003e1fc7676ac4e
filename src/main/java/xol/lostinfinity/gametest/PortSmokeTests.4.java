package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyGalaxyWeaponItem;
import xol.lostinfinity.item.LegacyUtilityToolItem;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {
    /**
     * NeoForge registers these tests under the "lostinfinity" namespace. With the prefix turned
     * off, the template path is used exactly as written instead of being prefixed with the class
     * name.
     */
    @GameTest(template = "contest/contest_bombers1", timeoutTicks = 100)
    public static void recoveredUtilityToolsBehave(GameTestHelper helper) {
        Player user = helper.makeMockPlayer(GameType.SURVIVAL);
        // The player stands at the lane start facing +X (yaw -90). Every entity spawned later sits
        // a few blocks further along +X.
        Vec3 laneStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, 401, 16)));
        user.moveTo(laneStart.x, laneStart.y, laneStart.z, -90.0F, 0.0F);
        // Checking the type first turns a registration mismatch into a readable assertion failure
        // rather than a ClassCastException on the casts below.
        helper.assertTrue(
                LegacyContent.item("cloaking_device") instanceof LegacyUtilityToolItem
                        && LegacyContent.item("scramble_device") instanceof LegacyUtilityToolItem
                        && LegacyContent.item("container_of_collection_empty") instanceof LegacyUtilityToolItem,
                "Recovered utility tools still use generic Item placeholders"
        );
        LegacyUtilityToolItem cloaking = (LegacyUtilityToolItem) LegacyContent.item("cloaking_device");
        LegacyUtilityToolItem scramble = (LegacyUtilityToolItem) LegacyContent.item("scramble_device");
        LegacyUtilityToolItem collectionContainer =
                (LegacyUtilityToolItem) LegacyContent.item("container_of_collection_empty");
        // Stack limits differ per kind: only the Scramble Device is non-stackable.
        helper.assertTrue(
                cloaking.kind() == LegacyUtilityToolItem.Kind.CLOAKING
                        && scramble.kind() == LegacyUtilityToolItem.Kind.SCRAMBLE
                        && collectionContainer.kind() == LegacyUtilityToolItem.Kind.COLLECTION_CONTAINER
                        && new ItemStack(cloaking).getMaxStackSize() == 64
                        && new ItemStack(scramble).getMaxStackSize() == 1
                        && new ItemStack(collectionContainer).getMaxStackSize() == 64,
                "Utility-tool kind or recovered stack limits diverged"
        );
        // These items must keep a stack size of 64 even though they sit next to tools that stack
        // to 1.
        for (String stackableId : List.of(
                "deviantgunpowder", "holobow", "incarnation_of_the_sword",
                "power_blade", "reinforced_blade", "unpoweredblade")) {
            helper.assertTrue(
                    new ItemStack(LegacyContent.item(stackableId)).getMaxStackSize() == 64,
                    stackableId + " was incorrectly reduced from 64 to 1"
            );
        }
        for (String cooldownToolId : List.of(
                "droidconstructor", "droidconstructor_mk2", "droidconstructor_mk3",
                "droidrelocator", "droidrelocator_mk2", "droidrelocator_storage",
                "veggi_relocator")) {
            helper.assertTrue(
                    new ItemStack(LegacyContent.item(cooldownToolId)).getMaxStackSize() == 1,
                    cooldownToolId + " lost ItemCooldown's non-stackable limit"
            );
        }

        // A new stack has no custom data, so the tooltip must show only the description line.
        ItemStack pristineCloak = new ItemStack(cloaking);
        List<Component> pristineTooltip = new ArrayList<>();
        cloaking.appendHoverText(pristineCloak, Item.TooltipContext.of(helper.getLevel()),
                pristineTooltip, TooltipFlag.Default.NORMAL);
        helper.assertTrue(
                pristineTooltip.size() == 1
                        && "Toggle a cloaking mode that avoids radar detection."
                        .equals(pristineTooltip.get(0).getString()),
                "Cloaking Device pristine tooltip lost its legacy NBT gate"
        );
        // The item is put in the main hand because use() is called with MAIN_HAND. It returns PASS
        // but still sets the Cloaking flag. The model predicate gives 0.1 for a holder and 0.0
        // when there is no entity.
        user.setItemInHand(InteractionHand.MAIN_HAND, pristineCloak);
        helper.assertTrue(
                cloaking.use(helper.getLevel(), user, InteractionHand.MAIN_HAND).getResult() == InteractionResult.PASS
                        && LegacyItemStackData.getOrCreate(pristineCloak).getBoolean("Cloaking")
                        && cloaking.cloakingProperty(pristineCloak, user) == 0.1F
                        && cloaking.cloakingProperty(pristineCloak, null) == 0.0F,
                "Cloaking Device activation or model predicate diverged"
        );
        // The effect is cleared and tickCount pinned so the assertion sees only what this heldTick
        // call applied: duration 12, amplifier 0.
        user.removeEffect(MobEffects.INVISIBILITY);
        user.tickCount = 10;
        cloaking.heldTick(user, pristineCloak);
        MobEffectInstance invisibility = user.getEffect(MobEffects.INVISIBILITY);
        helper.assertTrue(invisibility != null && invisibility.getDuration() == 12
                && invisibility.getAmplifier() == 0,
                "Active Cloaking Device did not refresh exact invisibility");
        List<Component> activeTooltip = new ArrayList<>();
        cloaking.appendHoverText(pristineCloak, Item.TooltipContext.of(helper.getLevel()),
                activeTooltip, TooltipFlag.Default.NORMAL);
        // Once cloaking is on, the tooltip gains a second "CLOAKING" line.
        helper.assertTrue(activeTooltip.size() == 2
                        && "CLOAKING".equals(activeTooltip.get(1).getString()),
                "Active Cloaking Device tooltip is incomplete");
        // A second use turns cloaking off. The effect is cleared again so any invisibility
        // afterwards could only come from heldTick.
        cloaking.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        user.removeEffect(MobEffects.INVISIBILITY);
        cloaking.heldTick(user, pristineCloak);
        helper.assertTrue(
                !LegacyItemStackData.get(pristineCloak).getBoolean("Cloaking")
                        && !user.hasEffect(MobEffects.INVISIBILITY),
                "Disabled Cloaking Device still cloaked its holder"
        );

        // lastUse is 10000 and the window is 500 ms, inclusive. At 10500 the cooldown is still
        // active; at 10501 it has ended. At 10250 progress is 250 / 500 = 0.5, compared with a
        // float tolerance.
        ItemStack boundary = new ItemStack(scramble);
        LegacyItemStackData.getOrCreate(boundary).putLong("lastUse", 10_000L);
        helper.assertTrue(
                LegacyUtilityToolItem.cooldownActive(boundary, 10_500L)
                        && !LegacyUtilityToolItem.cooldownActive(boundary, 10_501L)
                        && Math.abs(LegacyUtilityToolItem.cooldownProgress(boundary, 10_250L) - 0.5F)
                        < 0.0001F,
                "Scramble Device lost its inclusive 500 ms cooldown"
        );
        List<Component> scrambleTooltip = new ArrayList<>();
        scramble.appendHoverText(boundary, Item.TooltipContext.of(helper.getLevel()),
                scrambleTooltip, TooltipFlag.Default.NORMAL);
        helper.assertTrue(
                scrambleTooltip.size() == 1
                        && "Deflects projectiles in a 30 block radius."
                        .equals(scrambleTooltip.get(0).getString()),
                "Scramble Device tooltip is incomplete"
        );
        // Each entity gets its own velocity so a missed, swapped or partial reversal is visible.
        // All of them are at most 6 blocks from the user, inside the 30 block radius.
        Snowball throwable = new Snowball(helper.getLevel(), user);
        throwable.setPos(laneStart.add(2.0D, 1.0D, 0.0D));
        throwable.setDeltaMovement(1.0D, 2.0D, 3.0D);
        helper.getLevel().addFreshEntity(throwable);
        Arrow arrow = new Arrow(EntityType.ARROW, helper.getLevel());
        arrow.setOwner(user);
        arrow.setPos(laneStart.add(3.0D, 1.0D, 0.0D));
        arrow.setDeltaMovement(4.0D, 5.0D, 6.0D);
        helper.getLevel().addFreshEntity(arrow);
        // The constructor's movement vector is overridden right away. accelerationPower is set
        // explicitly so its sign flip can be checked too.
        SmallFireball fireball = new SmallFireball(
                helper.getLevel(), user, new Vec3(0.1D, 0.2D, 0.3D));
        fireball.setPos(laneStart.add(4.0D, 1.0D, 0.0D));
        fireball.setDeltaMovement(7.0D, 8.0D, 9.0D);
        fireball.accelerationPower = 0.1D;
        helper.getLevel().addFreshEntity(fireball);
        // create() may return null, so requireNonNull fails fast here instead of at setPos.
        LegacyProjectile recovered =
                Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                        .projectileType("wandattack").create(helper.getLevel()));
        recovered.setPos(laneStart.add(5.0D, 1.0D, 0.0D));
        recovered.setDeltaMovement(10.0D, 11.0D, 12.0D);
        helper.getLevel().addFreshEntity(recovered);
        LegacyProjectile recoveredThrowable =
                Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                        .projectileType("arcblast").create(helper.getLevel()));
        recoveredThrowable.setPos(laneStart.add(5.5D, 1.0D, 0.0D));
        recoveredThrowable.setDeltaMovement(16.0D, 17.0D, 18.0D);
        helper.getLevel().addFreshEntity(recoveredThrowable);
        ItemEntity nonProjectile = new ItemEntity(
                helper.getLevel(), laneStart.x + 6.0D, laneStart.y + 1.0D,
                laneStart.z, new ItemStack(Items.STICK));
        nonProjectile.setDeltaMovement(13.0D, 14.0D, 15.0D);
        helper.getLevel().addFreshEntity(nonProjectile);
        // A new stack has no lastUse, so the first use is not blocked. The lastUse > 0 check
        // proves the use was timestamped.
        ItemStack scrambleStack = new ItemStack(scramble);
        user.setItemInHand(InteractionHand.MAIN_HAND, scrambleStack);
        // wandattack must keep its velocity and arcblast must be reversed, so the two
        // LegacyProjectile types are handled differently. The ItemEntity must never be touched.
        helper.assertTrue(
                scramble.use(helper.getLevel(), user, InteractionHand.MAIN_HAND).getResult()
                        == InteractionResult.PASS
                        && throwable.getDeltaMovement().equals(new Vec3(-1.0D, -2.0D, -3.0D))
                        && arrow.getDeltaMovement().equals(new Vec3(-4.0D, -5.0D, -6.0D))
                        && fireball.getDeltaMovement().equals(new Vec3(-7.0D, -8.0D, -9.0D))
                        && fireball.accelerationPower == -0.1D
                        && recovered.getDeltaMovement().equals(new Vec3(10.0D, 11.0D, 12.0D))
                        && recoveredThrowable.getDeltaMovement()
                        .equals(new Vec3(-16.0D, -17.0D, -18.0D))
                        && nonProjectile.getDeltaMovement()
                        .equals(new Vec3(13.0D, 14.0D, 15.0D))
                        && LegacyItemStackData.getOrCreate(scrambleStack).getLong("lastUse") > 0L,
                "Scramble Device did not reverse every exact projectile family while ignoring other entities"
        );
        // The velocity is reset to its positive value so a second reversal would show. This call
        // follows the first within the 500 ms window, so it must do nothing.
        throwable.setDeltaMovement(1.0D, 2.0D, 3.0D);
        scramble.use(helper.getLevel(), user, InteractionHand.MAIN_HAND);
        helper.assertTrue(throwable.getDeltaMovement().equals(new Vec3(1.0D, 2.0D, 3.0D)),
                "Scramble Device ignored its per-stack cooldown");

        ItemStack pristineContainer = new ItemStack(collectionContainer);
        List<Component> containerTooltip = new ArrayList<>();
        collectionContainer.appendHoverText(pristineContainer,
                Item.TooltipContext.of(helper.getLevel()), containerTooltip,
                TooltipFlag.Default.NORMAL);
        helper.assertTrue(
                containerTooltip.stream().map(Component::getString).toList()
                        .equals(List.of("Collects the souls of creatures you slay.",
                                "Mobs grant 1 soul, Players Grant 50")),
                "Container of Collection pristine tooltip diverged"
        );
        // The container is in the selected hotbar slot. collectSoul is called directly, so the
        // zombie never needs to be added to the level.
        user.getInventory().selected = 0;
        user.getInventory().setItem(0, pristineContainer);
        Zombie soulMob = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        LegacyUtilityToolItem.collectSoul(user, soulMob);
        helper.assertTrue(LegacyItemStackData.getOrCreate(pristineContainer)
                        .getInt("charge") == 1,
                "First mob soul did not initialize Collection charge");
        // A mob is worth 1 and a player 50, so the charge goes from 1 to 51.
        Player soulPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        LegacyUtilityToolItem.collectSoul(user, soulPlayer);
        helper.assertTrue(LegacyItemStackData.get(pristineContainer).getInt("charge") == 51,
                "Player soul did not contribute exactly 50 charge");
        soulPlayer.discard();
        // Slot 9 is the first main-inventory slot outside the hotbar (0–8). The stack there must
        // gain no data, while the hotbar container goes from 51 to 52.
        ItemStack inventoryOnly = new ItemStack(collectionContainer);
        user.getInventory().setItem(9, inventoryOnly);
        LegacyUtilityToolItem.collectSoul(user, soulMob);
        helper.assertTrue(LegacyItemStackData.get(pristineContainer).getInt("charge") == 52
                        && !LegacyItemStackData.has(inventoryOnly),
                "Collection hook did not preserve the hotbar-only rule");

        ItemStack taggedContainer = new ItemStack(collectionContainer);
        LegacyItemStackData.getOrCreate(taggedContainer).putInt("charge", 7);
        List<Component> chargedTooltip = new ArrayList<>();
        collectionContainer.appendHoverText(taggedContainer,
                Item.TooltipContext.of(helper.getLevel()), chargedTooltip,
                TooltipFlag.Default.NORMAL);
        // The third line shows the charge against the capacity of 250.
        helper.assertTrue(
                chargedTooltip.size() == 3
                        && "Collection Progress: 7 / 250".equals(chargedTooltip.get(2).getString()),
                "Container of Collection charge tooltip diverged"
        );

        // A fresh container replaces the charged one so the "no data" check below is meaningful.
        ItemStack markerContainer = new ItemStack(collectionContainer);
        user.getInventory().setItem(0, markerContainer);
        Zombie ordinaryKill = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        ordinaryKill.setPos(laneStart.add(8.0D, 0.0D, 0.0D));
        helper.getLevel().addFreshEntity(ordinaryKill);
        // A normal player-attack kill, even for twice the zombie's max health, must not charge the
        // container. Only the dealMaximumHealthDamage path should.
        ordinaryKill.hurt(ordinaryKill.damageSources().playerAttack(user),
                ordinaryKill.getMaxHealth() * 2.0F);
        helper.assertTrue(!LegacyItemStackData.has(markerContainer),
                "Container charged outside the legacy max-attack pipeline");
        Zombie maximumKill = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        maximumKill.setPos(laneStart.add(9.0D, 0.0D, 0.0D));
        helper.getLevel().addFreshEntity(maximumKill);
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(
                user, maximumKill, 1, 2.0F);
        helper.assertTrue(LegacyItemStackData.getOrCreate(markerContainer)
                        .getInt("charge") == 1,
                "Recovered max-attack kill did not trigger soul collection");
        // Five stacked containers at 249 reach 250 after one mob soul. The whole stack must become
        // a single full container, and the other four are consumed.
        ItemStack stackedContainers = new ItemStack(collectionContainer, 5);
        LegacyItemStackData.getOrCreate(stackedContainers).putInt("charge", 249);
        user.getInventory().setItem(0, stackedContainers);
        LegacyUtilityToolItem.collectSoul(user, soulMob);
        ItemStack fullContainer = user.getInventory().getItem(0);
        helper.assertTrue(
                fullContainer.is(LegacyContent.item("container_of_collection_full"))
                        && fullContainer.getCount() == 1,
                "Collection completion did not preserve legacy stack collapse"
        );
        // Spawned entities and the mock player are discarded before the test is marked as passed.
        throwable.discard();
        arrow.discard();
        fireball.discard();
        recovered.discard();
        nonProjectile.discard();
        user.discard();
        helper.succeed();
    }

}
