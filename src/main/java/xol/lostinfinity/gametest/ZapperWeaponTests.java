/*
 * Game tests for the three zapper items and the laser tag controller they work with. The first
 * test checks each item's type, cooldown boundaries, stack data handling, tooltips, registrations
 * and bundled resource files. The second checks that a mode request changes only the requesting
 * player's main-hand stack. The third checks arc and dark zapper damage, shock stacking and melee
 * spread. The fourth checks the laser zapper's trace, controller scoring and respawn. The shared
 * helpers at the end build zombies without AI and server players without a network. Each test
 * discards the entities it spawned before it succeeds.
 */
package xol.lostinfinity.gametest;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyLaserTagControllerEntity;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyArcZapperItem;
import xol.lostinfinity.item.LegacyCustomHoldPose;
import xol.lostinfinity.item.LegacyDarkZapperItem;
import xol.lostinfinity.item.LegacyLaserZapperItem;
import xol.lostinfinity.item.LegacyMaximumAttack;
import xol.lostinfinity.item.LegacyModeSelectable;
import xol.lostinfinity.item.LegacyWallClockCooldown;
import xol.lostinfinity.network.LegacyNetwork;

/**
 * With template prefixing off, "contest/holodeckpiece" is looked up as written rather than under a
 * class-name prefix; tests are registered under the "lostinfinity" namespace.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class ZapperWeaponTests {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private ZapperWeaponTests() {
    }

    /**
     * Static checks that need no world interaction beyond a mock player and a throwaway controller
     * entity; any failed assertion stops the test before the later checks.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void registrationsCooldownNbtModelsAndTooltips(GameTestHelper helper) {
        var arcItem = item("arc_zapper");
        var laserItem = item("laser_zapper");
        var darkItem = item("dark_zapper");
        // Each zapper must hold a stack of at most one, and the two mode-selectable ones must use
        // no use animation.
        helper.assertTrue(arcItem instanceof LegacyArcZapperItem
                        && arcItem instanceof LegacyMaximumAttack
                        && arcItem instanceof LegacyCustomHoldPose
                        && arcItem instanceof LegacyWallClockCooldown
                        && arcItem instanceof LegacyModeSelectable
                        && arcItem.getDefaultInstance().getMaxStackSize() == 1
                        && arcItem.getUseAnimation(arcItem.getDefaultInstance()) == UseAnim.NONE,
                "Arc Zapper is not its stack-one max/cooldown/pose route");
        helper.assertTrue(laserItem instanceof LegacyLaserZapperItem
                        && laserItem instanceof LegacyCustomHoldPose
                        && laserItem instanceof LegacyWallClockCooldown
                        && laserItem.getDefaultInstance().getMaxStackSize() == 1,
                "Laser Zapper is not its stack-one cooldown/pose route");
        // The pattern variable dark is bound only when the first operand holds, and the
        // short-circuit && guarantees that before it is used; 1561 is the vanilla diamond tier
        // durability.
        helper.assertTrue(darkItem instanceof LegacyDarkZapperItem dark
                        && dark instanceof SwordItem
                        && dark.getTier() == Tiers.DIAMOND
                        && dark instanceof LegacyMaximumAttack
                        && dark instanceof LegacyCustomHoldPose
                        && dark instanceof LegacyModeSelectable
                        && dark instanceof LegacyWallClockCooldown
                        && dark.getDefaultInstance().getMaxDamage() == 1561
                        && dark.getDefaultInstance().getMaxStackSize() == 1
                        && dark.getUseAnimation(dark.getDefaultInstance()) == UseAnim.NONE,
                "Dark Zapper lost its diamond/max/mode/cooldown/pose route");
        var arc = (LegacyArcZapperItem) arcItem;
        var laser = (LegacyLaserZapperItem) laserItem;
        var darkZapper = (LegacyDarkZapperItem) darkItem;
        // Fresh stacks with no custom data, so lastUse starts from its default; the separate laser
        // stack keeps the side effect of recoveredCooldownActive apart from the cooldownActive
        // probe.
        var arcCooldown = new ItemStack(arc);
        var laserCooldown = new ItemStack(laser);
        var darkCooldown = new ItemStack(darkZapper);
        var armorProbeCooldown = new ItemStack(laser);
        // With lastUse at 0, a "now" of 100 is still on cooldown and 101 is not, so the arc and
        // dark window is inclusive at 100; the laser's boundary is 3000 the same way.
        helper.assertTrue(arc.cooldownActive(arcCooldown, 100L)
                        && !arc.cooldownActive(arcCooldown, 101L)
                        && darkZapper.cooldownActive(darkCooldown, 100L)
                        && !darkZapper.cooldownActive(darkCooldown, 101L)
                        && laser.cooldownActive(laserCooldown, 3000L)
                        && !laser.cooldownActive(laserCooldown, 3001L)
                        && laser.recoveredCooldownActive(armorProbeCooldown, 3000L)
                        && LegacyItemStackData.get(armorProbeCooldown) != null
                        && LegacyItemStackData.get(armorProbeCooldown).getLong("lastUse") == 0L,
                "A Zapper lost ItemCooldown's inclusive wall-clock boundary");
        // The arguments read as (now, lastUse, cooldown). A lastUse of 101 after a now of 100 must
        // not count as active. MAX minus MIN would overflow, and that must not wrap into an active
        // result. Zero elapsed time against a MAX cooldown must stay active.
        helper.assertTrue(LegacyWallClockCooldown.recoveredCooldownActiveAt(100L, 0L, 100L)
                        && !LegacyWallClockCooldown.recoveredCooldownActiveAt(100L, 101L, 100L)
                        && !LegacyWallClockCooldown.recoveredCooldownActiveAt(Long.MAX_VALUE, Long.MIN_VALUE, 100L)
                        && LegacyWallClockCooldown.recoveredCooldownActiveAt(
                        Long.MIN_VALUE, Long.MIN_VALUE, Long.MAX_VALUE),
                "Wall-clock cooldown accepted a future/overflowed timestamp");
        // The earlier cooldownActive call on the tagless arc stack must have created custom data
        // holding lastUse = 0.
        helper.assertTrue(LegacyItemStackData.get(arcCooldown) != null
                        && LegacyItemStackData.get(arcCooldown).getLong("lastUse") == 0L,
                "Tagless ItemCooldown did not initialize lastUse=0");
        // An empty compound already attached counts as present data: the cooldown reads as active,
        // and no lastUse key gets written into it.
        var attachedEmpty = new ItemStack(arc);
        LegacyItemStackData.set(attachedEmpty, new CompoundTag());
        helper.assertTrue(arc.cooldownActive(attachedEmpty, 100L)
                        && !LegacyItemStackData.get(attachedEmpty).contains("lastUse"),
                "Attached empty compound no longer counts as source-present");
        var holder = helper.makeMockPlayer(GameType.SURVIVAL);
        var taglessDark = new ItemStack(darkZapper);
        holder.setItemInHand(InteractionHand.MAIN_HAND, taglessDark);
        // Any NullPointerException from using a stack with no custom data is recorded, and the
        // assertion below requires that none happened.
        var taglessUseThrew = false;
        try {
            darkZapper.use(helper.getLevel(), holder, InteractionHand.MAIN_HAND);
        } catch (NullPointerException expected) {
            taglessUseThrew = true;
        }
        // A stack that only has durability damage and no custom data, the second path that must
        // not throw.
        var damageOnlyDark = new ItemStack(darkZapper);
        damageOnlyDark.setDamageValue(1);
        holder.setItemInHand(InteractionHand.MAIN_HAND, damageOnlyDark);
        var damageOnlyUseThrew = false;
        try {
            darkZapper.use(helper.getLevel(), holder, InteractionHand.MAIN_HAND);
        } catch (NullPointerException expected) {
            damageOnlyUseThrew = true;
        }
        // Cycling must add zaptype_data = 1 without touching durability; the model property reads
        // 1.0 with a holder and falls back to 0.0 when the entity is null.
        darkZapper.cycleMode(damageOnlyDark, holder);
        helper.assertTrue(!taglessUseThrew
                        && !damageOnlyUseThrew
                        && damageOnlyDark.getDamageValue() == 1
                        && LegacyItemStackData.get(damageOnlyDark).getInt("zaptype_data") == 1
                        && LegacyDarkZapperItem.zapTypeProperty(damageOnlyDark, holder) == 1.0F
                        && LegacyDarkZapperItem.zapTypeProperty(damageOnlyDark, null) == 0.0F,
                "Dark Zapper's fresh/durability-only stack path is not safe");
        // Two modes only: a second cycle from 1 returns to 0.
        darkZapper.cycleMode(damageOnlyDark, holder);
        helper.assertTrue(LegacyItemStackData.get(damageOnlyDark).getInt("zaptype_data") == 0,
                "Dark Zapper did not toggle melee mode back to ray mode");
        // A value outside 0..1 is written directly; the property must report it unchanged (2.0)
        // rather than clamp it.
        LegacyItemStackData.get(damageOnlyDark).putInt("zaptype_data", 2);
        helper.assertTrue(LegacyDarkZapperItem.zapTypeProperty(damageOnlyDark, holder) == 2.0F,
                "Dark Zapper model property incorrectly clamped corrupt NBT");
        // Tooltip lines are compared as plain strings in exact order; the laser zapper adds no
        // lines.
        helper.assertTrue(tooltip(arc).equals(List.of(
                        "Shocks a target that you are looking at.",
                        "Increases level of shock if target is already shocked.",
                        "Deals 10% Max Health Damage per stack of shock.",
                        "Arc mode chains the target's Shock level to nearby enemies.",
                        "Mode key: Cycle Item Mode"))
                        && tooltip(laser).isEmpty()
                        && tooltip(darkZapper).equals(List.of(
                        "Shocks a target that you are looking at.",
                        "Increases level of shock if target is already shocked.",
                        "Deals 10% Max Health Damage per stack of shock.",
                        "Deals 3% Health True Damage per stack of shock.",
                        "Alternate melee form spreads stacks of shock to nearby enemies on hit.",
                        "Mode key: Cycle Item Mode")),
                "A Zapper tooltip diverged from its source literal/order");
        // Only selected lines are colour-checked by index; color() throws if a checked line
        // carries no colour, which also fails the test.
        var arcTooltip = tooltipComponents(arc);
        var darkTooltip = tooltipComponents(darkZapper);
        helper.assertTrue(color(arcTooltip.get(0)) == ChatFormatting.LIGHT_PURPLE.getColor()
                        && color(arcTooltip.get(1)) == ChatFormatting.GOLD.getColor()
                        && color(arcTooltip.get(2)) == ChatFormatting.GOLD.getColor()
                        && color(darkTooltip.get(3)) == ChatFormatting.GOLD.getColor()
                        && color(darkTooltip.get(4)) == ChatFormatting.AQUA.getColor(),
                "Zapper tooltip formatting diverged from source colors");
        // The controller probe is created from the registered type only to read its bounding box:
        // 5 wide and 12 tall, with tracking range 8, update interval 1 and delta tracking on.
        var controllerType = java.util.Objects.requireNonNull(LegacyWorldContent.mobType("controller_laser_tag"));
        var controllerProbe = java.util.Objects.requireNonNull(controllerType.create(helper.getLevel()));
        helper.assertTrue(controllerProbe instanceof LegacyLaserTagControllerEntity
                        && close(controllerProbe.getBbWidth(), 5.0)
                        && close(controllerProbe.getBbHeight(), 12.0)
                        && controllerType.clientTrackingRange() == 8
                        && controllerType.updateInterval() == 1
                        && controllerType.trackDeltas()
                        && LegacyWorldContent.effectHolder("shocked") != null
                        && LegacyWorldContent.particle("zap") != null
                        && LegacyContent.sound("laser_weapon_3") != null
                        && LegacyContent.sound("laser_weapon_7") != null
                        && LegacyContent.sound("weapon_error") != null,
                "Zapper effect/particle/sound/controller registrations changed");
        controllerProbe.discard();
        // Leading-slash paths are resolved from the classpath root, so each model, texture,
        // mcmeta, particle and recipe file must be packaged with the mod.
        for (var resource : List.of(
                "/assets/lostinfinity/models/item/arc_zapper.json",
                "/assets/lostinfinity/models/item/laser_zapper.json",
                "/assets/lostinfinity/models/item/dark_zapper.json",
                "/assets/lostinfinity/models/item/dark_zapper_melee.json",
                "/assets/lostinfinity/textures/item/arc_zapper.png",
                "/assets/lostinfinity/textures/item/arc_zapper.png.mcmeta",
                "/assets/lostinfinity/textures/item/laser_zapper.png",
                "/assets/lostinfinity/textures/item/dark_zapper.png",
                "/assets/lostinfinity/textures/item/dark_zapper.png.mcmeta",
                "/assets/lostinfinity/textures/item/dark_zapper_melee.png",
                "/assets/lostinfinity/textures/item/dark_zapper_melee.png.mcmeta",
                "/assets/lostinfinity/particles/zap.json",
                "/assets/lostinfinity/textures/particle/zap.png",
                "/data/lostinfinity/recipes/recarczapper.json",
                "/data/lostinfinity/recipes/recdarkzapper.json")) {
            helper.assertTrue(ZapperWeaponTests.class.getResource(resource) != null,
                    "Missing Zapper resource: " + resource);
        }
        holder.discard();
        helper.succeed();
    }

    /**
     * Runs in its own batch, "multiplayer_isolation", because it spawns two full server players.
     */
    @GameTest(template = "contest/holodeckpiece",
            batch = "multiplayer_isolation",
            timeoutTicks = 100)
    public static void itemModePacketOnlyChangesRequestingPlayersMainHand(GameTestHelper helper) {
        var dark = (LegacyDarkZapperItem) item("dark_zapper");
        // Positions are absolute world coordinates, not relative to the test structure.
        var first = networklessPlayer(helper, "mode-first", new Vec3(12.0, 90.0, 12.0));
        var second = networklessPlayer(helper, "mode-second", new Vec3(14.0, 90.0, 12.0));
        // Four separate fresh stacks, so a change to one cannot show up through another.
        var firstMain = new ItemStack(dark);
        var firstOff = new ItemStack(dark);
        var secondMain = new ItemStack(dark);
        var secondOff = new ItemStack(dark);
        first.setItemInHand(InteractionHand.MAIN_HAND, firstMain);
        first.setItemInHand(InteractionHand.OFF_HAND, firstOff);
        second.setItemInHand(InteractionHand.MAIN_HAND, secondMain);
        second.setItemInHand(InteractionHand.OFF_HAND, secondOff);
        // The first request must set only the first player's main-hand mode to 1; hasMode requires
        // the offhand stacks to have no zaptype_data key at all.
        LegacyNetwork.handleItemModeRequest(first);
        helper.assertTrue(mode(firstMain) == 1
                        && mode(secondMain) == 0
                        && !hasMode(firstOff) && !hasMode(secondOff),
                "A player's mode packet changed another player's or an offhand stack");
        // The second request sets the second player's mode, and the first player's stays at 1
        // rather than toggling back.
        LegacyNetwork.handleItemModeRequest(second);
        helper.assertTrue(mode(firstMain) == 1
                        && mode(secondMain) == 1
                        && !hasMode(firstOff) && !hasMode(secondOff),
                "Mode state was not isolated after both players used the key");
        first.discard();
        second.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void arcAndDarkDamageOrderShockAndMeleeSpread(GameTestHelper helper) {
        var level = helper.getLevel();
        // The origin is the bottom centre of structure block (8, 2, 8), raised by 180 blocks.
        var origin = Vec3.atBottomCenterOf(
                helper.absolutePos(new net.minecraft.core.BlockPos(8, 2, 8))).add(0.0, 180.0, 0.0);
        var attacker = helper.makeMockPlayer(GameType.SURVIVAL);
        // Yaw 0 and pitch 0 face +z, so targets placed at +z from the origin are straight ahead.
        attacker.moveTo(origin.x, origin.y, origin.z, 0.0F, 0.0F);
        helper.assertTrue(level.addFreshEntity(attacker), "Unable to add Zapper damage-test attacker");
        var shocked = java.util.Objects.requireNonNull(LegacyWorldContent.effectHolder("shocked"));
        var arc = (LegacyArcZapperItem) item("arc_zapper");
        var arcStack = new ItemStack(arc);
        attacker.setItemInHand(InteractionHand.MAIN_HAND, arcStack);
        var arcTarget = zombie(level, origin.add(0.0, 0.0, 4.0), "Arc Target");
        arc.use(level, attacker, InteractionHand.MAIN_HAND);
        var firstShock = arcTarget.getEffect(shocked);
        // Worked example: the first hit deals 10% of 20 max health for one shock stack, so 20
        // becomes 18. It leaves amplifier 1 for 80 ticks and writes a positive lastUse.
        helper.assertTrue(close(arcTarget.getHealth(), 18.0)
                        && firstShock != null
                        && firstShock.getAmplifier() == 1
                        && firstShock.getDuration() == 80
                        && LegacyItemStackData.get(arcStack).getLong("lastUse") > 0L,
                "Arc Zapper first stack/damage/effect/cooldown changed");
        // Clearing lastUse bypasses the cooldown so the second use fires in the same tick.
        LegacyItemStackData.get(arcStack).putLong("lastUse", 0L);
        arc.use(level, attacker, InteractionHand.MAIN_HAND);
        var secondShock = arcTarget.getEffect(shocked);
        // Second hit: two stacks at 10% of 20 is 4 damage, so 18 becomes 14, and the amplifier
        // rises to 2.
        helper.assertTrue(close(arcTarget.getHealth(), 14.0)
                        && secondShock != null
                        && secondShock.getAmplifier() == 2
                        && secondShock.getDuration() == 80,
                "Arc Zapper did not scale damage and Shock amplifier together");
        // The target is moved well clear of the origin and then discarded before the dark zapper
        // targets appear.
        arcTarget.moveTo(origin.x + 100.0, origin.y, origin.z + 100.0);
        arcTarget.discard();

        var dark = (LegacyDarkZapperItem) item("dark_zapper");
        var darkStack = new ItemStack(dark);
        // Two cycles leave the stack back in ray mode (0) while giving it custom data.
        dark.cycleMode(darkStack, attacker);
        dark.cycleMode(darkStack, attacker);
        attacker.setItemInHand(InteractionHand.MAIN_HAND, darkStack);
        var darkRayTarget = zombie(level, origin.add(0.0, 0.0, 4.0), "Dark Ray Target");
        // The target starts with amplifier 1, so the ray must raise it to 2 and reset the duration
        // to 80.
        darkRayTarget.addEffect(new MobEffectInstance(shocked, 200, 1));
        dark.use(level, attacker, InteractionHand.MAIN_HAND);
        var darkShock = darkRayTarget.getEffect(shocked);
        // The expected 14.68 means 5.32 health lost from 20 across the ordered steps named in the
        // message; the ray use must also cost no durability.
        helper.assertTrue(close(darkRayTarget.getHealth(), 14.68)
                        && darkShock != null
                        && darkShock.getAmplifier() == 2
                        && darkShock.getDuration() == 80
                        && darkStack.getDamageValue() == 0,
                "Dark ray lost max->Shock->3.3%-true damage order: health="
                        + darkRayTarget.getHealth());
        darkRayTarget.moveTo(origin.x + 100.0, origin.y, origin.z + 100.0);
        darkRayTarget.discard();

        // Forces melee mode and a sentinel lastUse of 123, so the later use() call can be shown
        // not to write the cooldown.
        LegacyItemStackData.get(darkStack).putInt("zaptype_data", 1);
        LegacyItemStackData.get(darkStack).putLong("lastUse", 123L);
        // The nearby zombie is 2 blocks from the melee target and the far one is 12 blocks away;
        // only the nearby one should receive spread.
        var meleeTarget = zombie(level, origin.add(0.0, 0.0, 12.0), "Melee Target");
        meleeTarget.addEffect(new MobEffectInstance(shocked, 200, 2));
        var nearby = zombie(level, origin.add(2.0, 0.0, 12.0), "Nearby");
        var far = zombie(level, origin.add(12.0, 0.0, 12.0), "Far");
        // The spread effect is read before use() runs, so the check reflects hurtEnemy alone.
        var meleeReturn = dark.hurtEnemy(darkStack, meleeTarget, attacker);
        var spread = nearby.getEffect(shocked);
        dark.use(level, attacker, InteractionHand.MAIN_HAND);
        // Spread copies the target's amplifier 2 for 100 ticks, skips both the far zombie and the
        // attacker, and causes no wear. A melee-mode use() leaves lastUse at 123.
        helper.assertTrue(meleeReturn
                        && spread != null && spread.getAmplifier() == 2 && spread.getDuration() == 100
                        && !far.hasEffect(shocked)
                        && !attacker.hasEffect(shocked)
                        && darkStack.getDamageValue() == 0
                        && LegacyItemStackData.get(darkStack).getLong("lastUse") == 123L,
                "Dark melee spread/exclusions/no-wear/style-one use changed");
        for (var fixture : List.of(meleeTarget, nearby, far)) {
            fixture.moveTo(origin.x + 100.0, origin.y, origin.z + 100.0);
            fixture.discard();
        }
        attacker.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void laserPlayerTraceControllerScoreAndCooldown(GameTestHelper helper) {
        var level = helper.getLevel();
        // Keep the chunk holding the controller loaded for the delayed trace.
        level.setChunkForced(11, 11, true);
        level.getChunkAt(new net.minecraft.core.BlockPos(190, 100, 189));
        // The attacker at z 180 faces +z, with the zombie at z 182 and the target player at z 184
        // on the same line, so the trace passes the mob before reaching the player.
        var attacker = networklessPlayer(helper, "laser-attacker", new Vec3(190.0, 100.0, 180.0));
        var target = networklessPlayer(helper, "laser-target", new Vec3(190.0, 100.0, 184.0));
        // No gravity keeps all three positions fixed through the two-tick delay.
        attacker.setNoGravity(true);
        target.setNoGravity(true);
        var transparentMob = zombie(level, new Vec3(190.0, 100.0, 182.0), "Transparent Mob");
        transparentMob.setNoGravity(true);
        var created = java.util.Objects.requireNonNull(
                LegacyWorldContent.mobType("controller_laser_tag").create(level));
        helper.assertTrue(created instanceof LegacyLaserTagControllerEntity,
                "Laser controller did not use its dedicated factory");
        var controller = (LegacyLaserTagControllerEntity) created;
        controller.setNoAi(true);
        controller.moveTo(190.0, 42.0, 189.0, 0.0F, 0.0F);
        helper.assertTrue(level.addFreshEntity(controller),
                "Unable to add Laser Tag controller");
        // Only the attacker is registered with the controller, and there is a single respawn point
        // for a hit player to be sent to.
        controller.addPlayerToList(attacker);
        var respawn = new net.minecraft.core.BlockPos(170, 85, 170);
        controller.initLaserTag(java.util.List.of(respawn));
        var laser = (LegacyLaserZapperItem) item("laser_zapper");
        var stack = new ItemStack(laser);
        attacker.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The try/finally discards every fixture even when an assertion throws inside the delayed
        // task.
        helper.runAfterDelay(2L, () -> {
            try {
                laser.use(level, attacker, InteractionHand.MAIN_HAND);
                var firstUse = LegacyItemStackData.get(stack).getLong("lastUse");
                // One hit must give the attacker score 1, move the target to the respawn block,
                // leave the zombie alive and write a positive lastUse. The failure message adds
                // diagnostics, such as how many controllers lie in CONTROLLER_AABB.
                helper.assertTrue(controller.score(attacker.getUUID()) == 1
                                && close(target.getX(), respawn.getX())
                                && close(target.getY(), respawn.getY())
                                && close(target.getZ(), respawn.getZ())
                                && transparentMob.isAlive()
                                && firstUse > 0L,
                        "Laser Zapper did not trace through mobs, score, or respawn target [score="
                                + controller.score(attacker.getUUID())
                                + ", controllerVisible="
                                + level.getEntitiesOfClass(LegacyLaserTagControllerEntity.class,
                                LegacyLaserTagControllerEntity.CONTROLLER_AABB).size()
                                + ", target=" + target.position()
                                + ", attackerLook=" + attacker.getLookAngle()
                                + ", targetAlive=" + target.isAlive() + "]");
                // An immediate second use falls inside the 3000 cooldown window, so it must
                // neither add score nor rewrite lastUse.
                laser.use(level, attacker, InteractionHand.MAIN_HAND);
                helper.assertTrue(controller.score(attacker.getUUID()) == 1
                                && LegacyItemStackData.get(stack).getLong("lastUse") == firstUse,
                        "Laser cooldown branch rescored or rewrote lastUse");
                helper.succeed();
            } finally {
                transparentMob.moveTo(300.0, 100.0, 300.0);
                transparentMob.discard();
                controller.discard();
                target.discard();
                attacker.discard();
            }
        });
    }

    /**
     * Looks an item up by registry id and fails with that id as the message when it is absent.
     */
    private static net.minecraft.world.item.Item item(String id) {
        return java.util.Objects.requireNonNull(LegacyContent.item(id), id);
    }

    /**
     * Spawns a named zombie with no AI at the given absolute position; the result of
     * addFreshEntity is ignored here.
     */
    private static Zombie zombie(ServerLevel level, Vec3 position, String name) {
        var zombie = java.util.Objects.requireNonNull(EntityType.ZOMBIE.create(level));
        zombie.setNoAi(true);
        zombie.setCustomName(Component.literal(name));
        zombie.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        level.addFreshEntity(zombie);
        return zombie;
    }

    private static List<String> tooltip(net.minecraft.world.item.Item item) {
        return tooltipComponents(item).stream().map(Component::getString).toList();
    }

    /**
     * Passes null as the tooltip context argument, so each item's hover text code runs with no
     * context.
     */
    private static List<Component> tooltipComponents(net.minecraft.world.item.Item item) {
        var lines = new java.util.ArrayList<Component>();
        item.appendHoverText(new ItemStack(item), null, lines, net.minecraft.world.item.TooltipFlag.Default.NORMAL);
        return lines;
    }

    /**
     * Returns the line's RGB value; a line with no colour throws NullPointerException.
     */
    private static int color(Component component) {
        return java.util.Objects.requireNonNull(component.getStyle().getColor()).getValue();
    }

    /**
     * Reads the mode with getInt, so this relies on the stack already having custom data.
     */
    private static int mode(ItemStack stack) {
        return LegacyItemStackData.get(stack).getInt("zaptype_data");
    }

    /**
     * True only when the stack has custom data that contains the zaptype_data key.
     */
    private static boolean hasMode(ItemStack stack) {
        return LegacyItemStackData.has(stack)
                && LegacyItemStackData.get(stack).contains("zaptype_data");
    }

    /**
     * A real ServerPlayer with a random UUID whose isSpectator and isCreative always return false.
     * The packet listener is built only for its constructor, which ties it to the player; its send
     * override drops every packet, so no network channel is needed. The player is then moved to
     * the absolute position and added to the level.
     */
    private static ServerPlayer networklessPlayer(
            GameTestHelper helper, String name, Vec3 position) {
        var player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                new com.mojang.authlib.GameProfile(UUID.randomUUID(), name),
                net.minecraft.server.level.ClientInformation.createDefault()) {
            @Override
            public boolean isSpectator() {
                return false;
            }

            @Override
            public boolean isCreative() {
                return false;
            }
        };
        var connection = new Connection(net.minecraft.network.protocol.PacketFlow.SERVERBOUND);
        new ServerGamePacketListenerImpl(helper.getLevel().getServer(), connection, player,
                CommonListenerCookie.createInitial(player.getGameProfile(), false)) {
            @Override
            public void send(Packet<?> packet, PacketSendListener listener) {
            }
        };
        player.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        helper.getLevel().addNewPlayer(player);
        return player;
    }

    /**
     * Doubles count as equal within 0.001, which absorbs float rounding in values such as 14.68.
     */
    private static boolean close(double actual, double expected) {
        return Math.abs(actual - expected) < 0.001;
    }
}
