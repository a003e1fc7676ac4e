/*
 * Three game tests check the four Selection items: the sword, the ray, the sniper and the
 * selector. The first covers item classification, stack NBT, mode toggling and cycling, tooltips
 * and bundled resources. The second covers combat by the sword, ray and sniper, the laser
 * projectile's physics, owner handling and lifetime, and the selector's single-hit path. The third
 * covers the selector projectile's neighbour trigger, target graph, life removal, saved NBT and
 * lifetime. Each test builds its own fixtures with the private helpers, runs every check in the
 * same tick and then calls succeed, so later steps depend on stacks and entities changed by
 * earlier ones.
 */
package xol.lostinfinity.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyProjectileRenderMetadata;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyCustomHoldPose;
import xol.lostinfinity.item.LegacyHeldTick;
import xol.lostinfinity.item.LegacyMaximumAttack;
import xol.lostinfinity.item.LegacyModeSelectable;
import xol.lostinfinity.item.LegacySelectionSwordItem;
import xol.lostinfinity.item.LegacySelectionWeaponItem;
import xol.lostinfinity.item.LegacyWallClockCooldown;
import xol.lostinfinity.network.LegacyNetwork;

/**
 * The tests register under the lostinfinity namespace, and with prefixing turned off the template
 * path is used exactly as written in each annotation.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class SelectionWeaponTests {
    private SelectionWeaponTests() {
    }

    /**
     * Every check runs before succeed is called, so the whole test finishes on its first tick and
     * the 100-tick timeout only matters if something hangs.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void registrationsNbtModelsAndDescriptions(GameTestHelper helper) {
        Item sword = item("sword_of_selection");
        Item ray = item("ray_of_selection");
        Item sniper = item("sniper_of_selection");
        Item selector = item("the_selector");
        // The sword must be a vanilla SwordItem and also carry the max-attack and held-tick
        // markers, while the three ranged items must carry the wider interface set checked in the
        // loop below.
        helper.assertTrue(sword instanceof LegacySelectionSwordItem
                && sword instanceof SwordItem
                && sword instanceof LegacyMaximumAttack
                && sword instanceof LegacyHeldTick, "Sword of Selection lost its diamond-sword/max/held classifications");
        for (Item ranged : List.of(ray, sniper, selector)) {
            helper.assertTrue(ranged instanceof LegacySelectionWeaponItem
                    && ranged instanceof LegacyWallClockCooldown
                    && ranged instanceof LegacyMaximumAttack
                    && ranged instanceof LegacyCustomHoldPose
                    && ranged instanceof LegacyHeldTick
                    && ranged instanceof LegacyModeSelectable, "A ranged Selection item lost a recovered interface");
            // The ranged items must stack to 1, and the sword must have the diamond tier's 1561
            // durability and also stack to 1.
            helper.assertTrue(ranged.getDefaultInstance().getMaxStackSize() == 1, "A ranged Selection item is no longer non-stackable");
        }
        helper.assertTrue(sword.getDefaultInstance().getMaxDamage() == 1561 && sword.getDefaultInstance().getMaxStackSize() == 1, "Sword of Selection is no longer the diamond sword tier");

        // A freshly built ray stack is expected to already carry a compound holding only lastUse =
        // 0, with no cycling_style or characters_data keys and no visible bar.
        ItemStack rayStack = new ItemStack(ray);
        helper.assertTrue(!ray.isBarVisible(rayStack) && LegacyItemStackData.has(rayStack)
                && LegacyItemStackData.get(rayStack).getLong("lastUse") == 0L
                && !LegacyItemStackData.get(rayStack).contains("cycling_style")
                && !LegacyItemStackData.get(rayStack).contains("characters_data"),
                "ItemCooldown no longer initializes only lastUse on a tagless stack");
        LegacySelectionWeaponItem rayItem = selection(ray);
        // With lastUse at 0, a time of 500 ms still counts as cooling down and 501 ms does not, so
        // the cooldown boundary is inclusive.
        helper.assertTrue(rayItem.cooldownActive(rayStack, 500L) && !rayItem.cooldownActive(rayStack, 501L),
                "Ray of Selection lost ItemCooldown's inclusive 500 ms boundary");

        // A real ServerPlayer is needed because handleItemModeRequest takes one. The helper
        // supplies a player that can receive packets without a network channel.
        ServerPlayer player = networklessPlayer(helper);
        player.setItemInHand(InteractionHand.MAIN_HAND, rayStack);
        // The mode request works on the main-hand stack. Because rayStack already has a compound
        // holding lastUse, the toggle only flips cycling_style and must not add characters_data.
        LegacyNetwork.handleItemModeRequest(player);
        helper.assertTrue(LegacyItemStackData.get(rayStack).getBoolean("cycling_style")
                && !LegacyItemStackData.get(rayStack).contains("characters_data"),
                "Z-mode toggle recreated characters_data on an existing compound");
        // A second request must flip cycling_style back to false, so each request is a pure
        // toggle.
        LegacyNetwork.handleItemModeRequest(player);
        helper.assertTrue(!LegacyItemStackData.get(rayStack).getBoolean("cycling_style"),
                "Second Z-mode packet did not toggle cycling off");
        ItemStack fresh = new ItemStack(sniper);
        // A sniper stack starts with no legacy compound, so the first toggle takes the
        // initialising branch and writes both cycling_style = true and characters_data = 0.
        LegacySelectionWeaponItem.toggleCycling(fresh);
        helper.assertTrue(LegacyItemStackData.get(fresh).getBoolean("cycling_style")
                && LegacyItemStackData.get(fresh).contains("characters_data")
                && LegacySelectionWeaponItem.selection(fresh) == 0, "Tagless mode initialization did not create both source keys");
        // An empty compound is attached on purpose. has() reports false for it, but
        // hasLegacyCompound() reports true, and these two checks must disagree.
        ItemStack attachedEmpty = new ItemStack(ray);
        LegacyItemStackData.set(attachedEmpty, new CompoundTag());
        helper.assertTrue(LegacyItemStackData.get(attachedEmpty) != null && !LegacyItemStackData.has(attachedEmpty)
                && LegacySelectionWeaponItem.hasLegacyCompound(attachedEmpty), "An attached empty compound no longer counts as source NBT");
        // Because the empty compound counts as present, toggling takes the existing-compound
        // branch: it sets cycling_style but leaves characters_data absent.
        LegacySelectionWeaponItem.toggleCycling(attachedEmpty);
        helper.assertTrue(LegacyItemStackData.get(attachedEmpty).getBoolean("cycling_style")
                && !LegacyItemStackData.get(attachedEmpty).contains("characters_data"),
                "Empty attached NBT incorrectly took the tagless init branch");

        // The player's tick count drives the cycle. At tickCount 5 the fresh stack advances from
        // group 0 (a to h) to group 1 (i to o).
        player.tickCount = 5;
        LegacySelectionWeaponItem.cycleWhileHeld(player, fresh, 1.5F);
        helper.assertTrue(LegacySelectionWeaponItem.selection(fresh) == 1, "Five-tick cycling did not advance a-h to i-o");
        // Forcing characters_data to 3 (digits) and ticking at 10 must wrap the selection back to
        // 0, so only groups 0 to 3 exist.
        LegacyItemStackData.get(fresh).putInt("characters_data", 3);
        player.tickCount = 10;
        LegacySelectionWeaponItem.cycleWhileHeld(player, fresh, 1.5F);
        helper.assertTrue(LegacySelectionWeaponItem.selection(fresh) == 0, "Selection cycling did not wrap 0-9 to a-h");
        LegacyItemStackData.get(fresh).putInt("characters_data", 1);
        // With characters_data = 1, the model predicate must return exactly 0.33F, since the
        // comparison uses == and not a tolerance. A null holder must give 0.0F.
        helper.assertTrue(LegacySelectionWeaponItem.charactersProperty(fresh, player) == 0.33F
                && LegacySelectionWeaponItem.charactersProperty(fresh, null) == 0.0F, "characters model predicate lost truncation or holder gating");
        // The group boundaries checked are 0 = a to h, 1 = i to o, 2 = p to z and 3 = 0 to 9.
        // Group 0 must reject "i", and group 4 must match nothing, not even "a".
        helper.assertTrue(LegacySelectionWeaponItem.regexMatch(0, "a") && LegacySelectionWeaponItem.regexMatch(0, "h")
                && LegacySelectionWeaponItem.regexMatch(1, "i") && LegacySelectionWeaponItem.regexMatch(1, "o")
                && LegacySelectionWeaponItem.regexMatch(2, "p") && LegacySelectionWeaponItem.regexMatch(2, "z")
                && LegacySelectionWeaponItem.regexMatch(3, "0") && LegacySelectionWeaponItem.regexMatch(3, "9")
                && !LegacySelectionWeaponItem.regexMatch(0, "i") && !LegacySelectionWeaponItem.regexMatch(4, "a"),
                "Recovered character-group regex boundaries changed");
        // Both checks pass slotChanged = true, so the items must suppress the re-equip animation
        // even when the slot changes.
        helper.assertTrue(!sword.shouldCauseReequipAnimation(new ItemStack(sword), new ItemStack(sword), true)
                && !ray.shouldCauseReequipAnimation(new ItemStack(ray), new ItemStack(ray), true),
                "Selection NBT changes once again cause reequip animations");
        // Tooltip lines are compared as exact plain strings, spelling and punctuation included.
        // The sniper adds a lives line, and the selector swaps the damage line for its spread,
        // single-hit and multi-hit lines.
        helper.assertTrue(tooltip(sword).equals(List.of(
                "Right Click: Toggle cycling through groups of characters.",
                "When hitting an entity who's name begins with a character in the group:",
                "Deal 150% maximum life damage to the entity."))
                && tooltip(ray).equals(List.of(
                "Right Click: Toggle cycling through groups of characters.",
                "When shooting an entity who's name begins with a character in the group:",
                "Deal 150% maximum life damage to the entity."))
                && tooltip(sniper).equals(List.of(
                "Right Click: Toggle cycling through groups of characters.",
                "When shooting an entity who's name begins with a character in the group:",
                "Deal 150% maximum life damage to the entity.",
                "Also removes 4 lives from creatures with multiple lives."))
                && tooltip(selector).equals(List.of(
                "Right Click: Toggle cycling through groups of characters.",
                "When shooting an entity who's name begins with a character in the group:",
                "Can spread to nearby entity with the same letter group.",
                "Single-Hit: Deals 75% Health True Damage",
                "Multi-Hit: Deals 25% Health True Damage",
                "Also removes 4 lives from creatures with multiple lives.")), "A Selection tooltip diverged from its original literal text");
        // The component forms are kept so that style can be checked as well as text.
        List<Component> swordTooltip = tooltipComponents(sword);
        List<Component> selectorTooltip = tooltipComponents(selector);
        helper.assertTrue(swordTooltip.get(0).getStyle().getColor() != null
                && swordTooltip.get(0).getStyle().getColor().getValue() == ChatFormatting.LIGHT_PURPLE.getColor().intValue()
                && swordTooltip.get(1).getStyle().getColor().getValue() == ChatFormatting.RED.getColor().intValue()
                && swordTooltip.get(2).getStyle().getColor().getValue() == ChatFormatting.GREEN.getColor().intValue()
                && selectorTooltip.get(5).getStyle().isUnderlined()
                && selectorTooltip.get(5).getStyle().getColor() == null,
                "Selection tooltip formatting diverged from source colors/underline");
        // Each item needs a base model plus _io, _pz and _09 variants, which gives 16 model files
        // looked up on the classpath.
        for (String id : List.of("sword_of_selection", "ray_of_selection", "sniper_of_selection", "the_selector")) {
            for (String suffix : List.of("", "_io", "_pz", "_09")) {
                helper.assertTrue(SelectionWeaponTests.class.getResource("/assets/lostinfinity/models/item/" + id + suffix + ".json") != null,
                        "Missing Selection model: " + id + suffix);
            }
        }
        // These are looked up as classpath resources from the test class, so they must be packaged
        // with the built mod, not just exist in the source tree.
        for (String resource : List.of(
                "/assets/lostinfinity/textures/particle/lightning_bolt.png",
                "/assets/lostinfinity/textures/particle/lightning_bolt_bright.png",
                "/assets/lostinfinity/textures/particle/lightning_bolt_blue.png",
                "/assets/lostinfinity/textures/projectiles/laser_ball.png",
                "/data/lostinfinity/recipes/recswordofselection.json",
                "/data/lostinfinity/recipes/recrayofselection.json",
                "/data/lostinfinity/recipes/recsniperofselection.json",
                "/data/lostinfinity/recipes/rectheselector.json")) {
            helper.assertTrue(SelectionWeaponTests.class.getResource(resource) != null, "Missing Selection resource: " + resource);
        }
        helper.assertTrue(SelectionWeaponTests.class.getResource("/assets/lostinfinity/models/item/the_selector.json") != null
                && SelectionWeaponTests.class.getResource("/assets/lostinfinity/textures/particle/lightning_bolt.png") != null,
                "Selection model or Selector bolt texture is missing");
        // The helper added this player straight to the level, so it is discarded by hand here.
        player.discard();
        helper.succeed();
    }

    /**
     * One mock attacker is reused for every weapon in turn; each weapon stack is placed in its
     * main hand before use is called.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void swordRaySniperAndLaserMatchSource(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Every fixture in this test is positioned relative to this point, 230 blocks above the
        // bottom centre of the structure's (8, 3, 2) cell.
        Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 3, 2))).add(0.0, 230.0, 0.0);
        Player attacker = helper.makeMockPlayer(GameType.SURVIVAL);
        attacker.moveTo(origin.x, origin.y, origin.z, 0.0F, 0.0F);
        helper.assertTrue(level.addFreshEntity(attacker), "Unable to add Selection test attacker");

        LegacySelectionSwordItem sword = (LegacySelectionSwordItem) item("sword_of_selection");
        ItemStack damageOnlySword = new ItemStack(sword);
        // Setting durability damage alone must produce a compound whose only key is Damage, and
        // that must not count as the item's own compound.
        damageOnlySword.setDamageValue(1);
        helper.assertTrue(LegacyItemStackData.get(damageOnlySword) != null
                && LegacyItemStackData.get(damageOnlySword).size() == 1
                && LegacyItemStackData.get(damageOnlySword).contains("Damage")
                && !LegacySelectionWeaponItem.hasLegacyCompound(damageOnlySword),
                "Modern durability-only NBT no longer maps to source tagless state");
        Zombie notInitialized = zombie(level, origin.add(2.0, 0.0, -1.0), "Apple");
        // With only Damage in its NBT the sword is treated as uninitialised, so hitting a matching
        // "Apple" must leave the zombie at full health.
        sword.hurtEnemy(damageOnlySword, notInitialized, attacker);
        helper.assertTrue(notInitialized.getHealth() == notInitialized.getMaxHealth(),
                "Durability-only modern NBT activated an uninitialized Selection sword");
        notInitialized.discard();
        // The first toggle on this stack must add both mode keys while keeping the damage value of
        // 1.
        LegacySelectionWeaponItem.toggleCycling(damageOnlySword);
        helper.assertTrue(damageOnlySword.getDamageValue() == 1
                && LegacyItemStackData.get(damageOnlySword).contains("cycling_style")
                && LegacyItemStackData.get(damageOnlySword).contains("characters_data"),
                "First sword mode toggle did not preserve damage and add source NBT");

        ItemStack swordStack = new ItemStack(sword);
        // A single toggle on a new stack selects group 0, so the names starting with "A" used
        // below match.
        LegacySelectionWeaponItem.toggleCycling(swordStack);
        Zombie matching = zombie(level, origin.add(2.0, 0.0, 0.0), "Apple");
        // The hit must kill outright, since 150% of maximum health is more than the zombie has. It
        // must also return false and leave the stack's damage at 0, meaning no wear.
        boolean swordReturn = sword.hurtEnemy(swordStack, matching, attacker);
        helper.assertTrue(!swordReturn && !matching.isAlive() && swordStack.getDamageValue() == 0,
                "Sword matching hit lost 150% max damage/false return/no wear");
        matching.discard();
        // "Iris" starts with i, which is group 1, so a sword set to group 0 must not hurt it.
        Zombie mismatching = zombie(level, origin.add(2.0, 0.0, 1.0), "Iris");
        sword.hurtEnemy(swordStack, mismatching, attacker);
        helper.assertTrue(mismatching.getHealth() == mismatching.getMaxHealth(),
                "Sword damaged an entity outside its selected character group");
        mismatching.discard();

        LegacySelectionWeaponItem ray = selection(item("ray_of_selection"));
        ItemStack rayStack = new ItemStack(ray);
        attacker.setItemInHand(InteractionHand.MAIN_HAND, rayStack);
        // Using the ray must spawn a selectionlaser within 5 blocks of the attacker with selection
        // type 0, speed 1.0 and a non-zero lastUse stamp.
        ray.use(level, attacker, InteractionHand.MAIN_HAND);
        LegacyProjectile fired = level.getEntitiesOfClass(LegacyProjectile.class, attacker.getBoundingBox().inflate(5.0),
                projectile -> projectile.getType() == LegacyWorldContent.projectileType("selectionlaser")).stream().findFirst().orElse(null);
        helper.assertTrue(fired != null && fired.getSelectionType() == 0
                && close(fired.getDeltaMovement().length(), 1.0)
                && LegacyItemStackData.get(rayStack).getLong("lastUse") > 0L,
                "Ray did not launch selectionlaser at speed one and start 500 ms");
        fired.discard();

        LegacyProjectile laser = projectile(level, "selectionlaser");
        laser.setThrower(attacker);
        // configureSelectionLaser(0) targets group 0, so "Anchor" qualifies. The test-only impact
        // hook must return a non-null result and kill it.
        laser.configureSelectionLaser(0);
        Zombie laserTarget = zombie(level, origin.add(3.0, 0.0, 0.0), "Anchor");
        helper.assertTrue(laser.impactSelectionLaserForTest(new EntityHitResult(laserTarget)) != null
                && !laserTarget.isAlive(), "Selection Laser did not deal 150% maximum-health damage");
        laserTarget.moveTo(origin.x + 100.0, origin.y, origin.z + 100.0);
        laserTarget.discard();
        // The laser flies with no gravity, keeps 99% of its speed per tick in air and 80% in
        // water, and has a lifetime of 300 ticks. All are compared within 0.001.
        helper.assertTrue(close(laser.getLegacyThrowableGravity(), 0.0)
                && close(laser.getLegacyThrowableAirDrag(), 0.99)
                && close(laser.getLegacyThrowableWaterDrag(), 0.80)
                && laser.getLegacyThrowableLifetime() == 300,
                "Selection Laser gravity, drag, or 300-tick lifetime changed");
        LegacyProjectile ownerGated = projectile(level, "selectionlaser");
        ownerGated.setThrower(attacker);
        ownerGated.configureSelectionLaser(0);
        // A null result from the impact hook means the hit was rejected. Hitting the laser's own
        // thrower must be rejected.
        helper.assertTrue(ownerGated.impactSelectionLaserForTest(new EntityHitResult(attacker)) == null,
                "Selection Laser no longer rejects its persisted thrower");
        LegacyProjectile unsaved = projectile(level, "selectionlaser");
        unsaved.setThrower(attacker);
        // The laser is configured with type 3 before saving. After reloading, getSelectionType
        // must be 0, so the selection type is not written to NBT.
        unsaved.configureSelectionLaser(3);
        CompoundTag savedLaser = new CompoundTag();
        unsaved.saveWithoutId(savedLaser);
        LegacyProjectile reloadedLaser = projectile(level, "selectionlaser");
        // The reloaded laser never has setThrower called, so it can only pass the
        // thrower-dependent hit below if the thrower came back from the saved tag.
        reloadedLaser.load(savedLaser);
        Zombie persistedOwnerProbe = zombie(level, origin.add(4.0, 0.0, -2.0), "Apple");
        helper.assertTrue(reloadedLaser.getSelectionType() == 0
                && reloadedLaser.impactSelectionLaserForTest(new EntityHitResult(persistedOwnerProbe)) != null
                && !persistedOwnerProbe.isAlive(), "Selection Laser did not persist its thrower or incorrectly saved selectionType");
        persistedOwnerProbe.discard();
        LegacyProjectile exactLaserLifetime = projectile(level, "selectionlaser");
        // The lifetime check is an equality test. tickCount 300 is removed on the next tick, but
        // tickCount 301 skips past it and the laser survives.
        exactLaserLifetime.tickCount = 300;
        exactLaserLifetime.tick();
        LegacyProjectile skippedLaserLifetime = projectile(level, "selectionlaser");
        skippedLaserLifetime.tickCount = 301;
        skippedLaserLifetime.tick();
        helper.assertTrue(exactLaserLifetime.isRemoved() && !skippedLaserLifetime.isRemoved(),
                "Selection Laser lost EntityBaseThrowable's tick-300 equality");

        LegacySelectionWeaponItem sniper = selection(item("sniper_of_selection"));
        ItemStack sniperStack = new ItemStack(sniper);
        attacker.setItemInHand(InteractionHand.MAIN_HAND, sniperStack);
        attacker.moveTo(origin.x, origin.y, origin.z, 0.0F, 0.0F);
        // With yaw 0 the attacker faces +z, so this zombie 4 blocks ahead is on the sniper's
        // instant trace line.
        Zombie sniperTarget = zombie(level, origin.add(0.0, 0.0, 4.0), "Apple");
        sniper.use(level, attacker, InteractionHand.MAIN_HAND);
        // The sniper must kill through the trace during use itself, with no projectile tick, and
        // report a 2500 ms cooldown.
        helper.assertTrue(!sniperTarget.isAlive() && sniper.recoveredCooldownMillis(sniperStack) == 2500L
                && LegacyItemStackData.get(sniperStack).getLong("lastUse") > 0L,
                "Sniper trace did not deal 150% or start its 2500 ms cooldown");
        sniperTarget.moveTo(origin.x + 100.0, origin.y, origin.z + 100.0);
        sniperTarget.discard();

        LegacySelectionWeaponItem selectorItem = selection(item("the_selector"));
        ItemStack selectorStack = new ItemStack(selectorItem);
        attacker.setItemInHand(InteractionHand.MAIN_HAND, selectorStack);
        attacker.moveTo(origin.x, origin.y, origin.z, 0.0F, 0.0F);
        // The target sits 12 blocks along +z, and the check confirms there is no qualifying
        // neighbour, so use must take the single-hit path.
        Zombie singleTarget = zombie(level, origin.add(0.0, 0.0, 12.0), "Apple");
        helper.assertTrue(!LegacySelectionWeaponItem.hasNearbySelectorTrigger(level, singleTarget, 0, "apple"),
                "Selector single-path fixture retained a nearby living entity");
        selectorItem.use(level, attacker, InteractionHand.MAIN_HAND);
        // Single-hit deals 75% of health: 0.75 × 20 = 15 on a zombie, which leaves 5.0. That path
        // must spawn no selector projectile and set a 1000 ms cooldown.
        helper.assertTrue(close(singleTarget.getHealth(), 5.0)
                && level.getEntitiesOfClass(LegacyProjectile.class, singleTarget.getBoundingBox().inflate(20.0),
                projectile -> projectile.getType() == LegacyWorldContent.projectileType("selector")).isEmpty()
                && selectorItem.recoveredCooldownMillis(selectorStack) == 1000L,
                "Selector single path mismatch: health=" + singleTarget.getHealth()
                        + ", max=" + singleTarget.getMaxHealth()
                        + ", graphCount=" + level.getEntitiesOfClass(LegacyProjectile.class, singleTarget.getBoundingBox().inflate(20.0),
                        projectile -> projectile.getType() == LegacyWorldContent.projectileType("selector")).size());
        singleTarget.discard();

        // The laser renderer entry must use scale 1 and the laser_ball texture. The laser's box is
        // 0.75 × 0.75, and the selector's box is 0.6 × 1.8.
        LegacyProjectileRenderMetadata.Definition renderer = LegacyProjectileRenderMetadata.get("selectionlaser");
        LegacyProjectile selectorDimensions = projectile(level, "selector");
        helper.assertTrue(renderer != null && renderer.scale() == 1.0F
                && renderer.firstTexture().getPath().equals("textures/projectiles/laser_ball.png")
                && close(laser.getBbWidth(), 0.75) && close(laser.getBbHeight(), 0.75)
                && close(selectorDimensions.getBbWidth(), 0.6) && close(selectorDimensions.getBbHeight(), 1.8),
                "Selection projectile renderer or physical dimensions changed");
        attacker.discard();
        helper.succeed();
    }

    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void selectorTypoGraphDamageLivesAndLifetime(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Vec3 origin = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 3, 8)));
        // The selector projectile's configure call takes a ServerPlayer caster, so the networkless
        // helper player is used here.
        ServerPlayer caster = networklessPlayer(helper);
        caster.moveTo(origin.x, origin.y, origin.z, 0.0F, 0.0F);
        Vec3 queryOrigin = origin.add(0.0, 48.0, 0.0);
        // Every entity except the caster and connected players is cleared within 30 blocks of both
        // origins, so neighbour checks see only the fixtures spawned below.
        for (Entity e : level.getEntitiesOfClass(Entity.class,
                new AABB(queryOrigin.add(-30.0, -30.0, -30.0),
                        queryOrigin.add(30.0, 30.0, 30.0)),
                ent -> !ent.getUUID().equals(caster.getUUID())
                        && !level.getServer().getPlayerList().getPlayers().contains(ent))) {
            e.discard();
        }
        for (Entity e : level.getEntitiesOfClass(Entity.class,
                new AABB(origin.add(-30.0, -30.0, -30.0),
                        origin.add(30.0, 30.0, 30.0)),
                ent -> !ent.getUUID().equals(caster.getUUID())
                        && !level.getServer().getPlayerList().getPlayers().contains(ent))) {
            e.discard();
        }
        // Fixtures here sit 15 blocks along +z from the raised query point.
        Zombie target = zombie(level, queryOrigin.add(0.0, 0.0, 15.0), "Apple");
        Zombie wrongGroupNeighbor = zombie(level, queryOrigin.add(2.0, 0.0, 15.0), "Zulu");
        // The neighbour "Zulu" starts with z, which is in group 2, not group 0. The test still
        // requires a trigger, so any named neighbour counts, not only one in the target's group.
        helper.assertTrue(LegacySelectionWeaponItem.hasNearbySelectorTrigger(level, target, 0, "apple"),
                "Selector typo was fixed: a named nonmatching neighbor must trigger multi");
        wrongGroupNeighbor.moveTo(queryOrigin.x + 100.0, queryOrigin.y, queryOrigin.z + 100.0);
        wrongGroupNeighbor.discard();
        // This zombie is created but never added to the level. It is placed 32 blocks above the
        // query point, and with no other entities around it must not cause a trigger.
        Zombie soloTarget = Objects.requireNonNull(
                EntityType.ZOMBIE.create(level));
        soloTarget.setNoAi(true);
        soloTarget.setCustomName(Component.literal("Apple"));
        soloTarget.moveTo(queryOrigin.x, queryOrigin.y + 32.0, queryOrigin.z, 0.0F, 0.0F);
        helper.assertTrue(!LegacySelectionWeaponItem.hasNearbySelectorTrigger(level, soloTarget, 0, "apple"),
                "Selector reported a trigger for a fresh solo target in an empty source AABB");
        soloTarget.discard();
        target.discard();
        LegacyMob multiTarget = legacyMob(level, "cthulhu", origin.add(0.0, 0.0, 20.0), "Apple");
        LegacyMob tameableLives = legacyMob(level, "pickleman", origin.add(8.0, 0.0, 20.0), "Apple");
        // Pickleman reports multiple lives of its own, but isOriginalMultipleLives must reject it,
        // so only one multi-lives type receives life removal.
        helper.assertTrue(tameableLives.hasRecoveredMultipleLives()
                && !LegacySelectionWeaponItem.isOriginalMultipleLives(tameableLives),
                "EntityMultiLivesTameable was incorrectly treated as EntityMultipleLives");
        tameableLives.discard();
        LegacyProjectile selector = projectile(level, "selector");
        // The arguments are the caster, the entity id of the graph's origin and characters group
        // 0. All three must read back unchanged through the getters.
        selector.configureSelectorAttack(caster, multiTarget.getId(), 0);
        helper.assertTrue(selector.getSelectorCaster() == caster && selector.getSelectorOriginId() == multiTarget.getId()
                && selector.getSelectorCharactersData() == 0, "Selector synchronized caster/origin/character fields changed");
        // The first server tick builds the target graph. Its first node is the origin itself, with
        // a timer of 5.
        selector.tickCount = 1;
        selector.tick();
        helper.assertTrue(selector.getSelectorTargets() != null
                && selector.getSelectorTargets().getTargets() != null
                && !selector.getSelectorTargets().getTargets().isEmpty()
                && ((LegacyProjectile.SelectorNode) selector.getSelectorTargets().getTargets().get(0)).getTimer() == 5,
                "Selector graph lost its source self-child at timer five");
        // At tick 5 the node fires on the multi-lives mob. It must use up 4 lives and leave the
        // mob alive at full health, rather than dealing health damage.
        selector.tickCount = 5;
        selector.tick();
        helper.assertTrue(selector.getSelectorTargets() != null
                && multiTarget.getRecoveredLivesUsed() == 4 && multiTarget.isAlive()
                && multiTarget.getHealth() == multiTarget.getMaxHealth(),
                "Selector timer-five mismatch: tick=" + selector.tickCount
                        + ", livesUsed=" + multiTarget.getRecoveredLivesUsed()
                        + ", health=" + multiTarget.getHealth()
                        + ", max=" + multiTarget.getMaxHealth());
        CompoundTag selectorSave = new CompoundTag();
        selector.saveWithoutId(selectorSave);
        // The save must contain none of the owner, bounce or selector keys, so a reloaded selector
        // comes back without caster, origin or group.
        helper.assertTrue(!selectorSave.contains("Owner") && !selectorSave.contains("Bounced")
                && !selectorSave.contains("SelectorCaster") && !selectorSave.contains("SelectorOrigin")
                && !selectorSave.contains("SelectorCharacters"),
                "Selector custom state was written despite empty source NBT methods");

        LegacyProjectile exactLifetime = projectile(level, "selector");
        exactLifetime.configureSelectorAttack(caster, multiTarget.getId(), 0);
        // As with the laser, the lifetime check is an equality test. Tick 1000 discards the
        // projectile, while tick 1001 skips it and it stays.
        exactLifetime.tickCount = 1000;
        exactLifetime.tick();
        helper.assertTrue(exactLifetime.isRemoved(), "Selector did not discard at exactly tick 1000");
        LegacyProjectile skippedLifetime = projectile(level, "selector");
        skippedLifetime.configureSelectorAttack(caster, multiTarget.getId(), 0);
        skippedLifetime.tickCount = 1001;
        skippedLifetime.tick();
        helper.assertTrue(!skippedLifetime.isRemoved(), "Selector incorrectly changed its tick-1000 equality to >=");

        LegacyProjectile missingCaster = projectile(level, "selector");
        // This projectile was never configured, so it has no caster. On the server its first tick
        // must discard it.
        missingCaster.tick();
        helper.assertTrue(missingCaster.isRemoved(), "Server Selector without a synchronized caster did not discard");
        multiTarget.discard();
        caster.discard();
        helper.succeed();
    }

    /**
     * requireNonNull with the id as its message makes a missing registration fail with the id's
     * name.
     */
    private static Item item(String id) {
        return Objects.requireNonNull(LegacyContent.item(id), id);
    }

    /**
     * This cast throws ClassCastException if the item is not a selection weapon, and that failure
     * surfaces as a test failure.
     */
    private static LegacySelectionWeaponItem selection(Item item) {
        return (LegacySelectionWeaponItem) item;
    }

    /**
     * The projectile is created but not added to the level. Tests call tick, load or the impact
     * hook on it directly.
     */
    private static LegacyProjectile projectile(ServerLevel level, String id) {
        return Objects.requireNonNull(
                LegacyWorldContent.projectileType(id).create(level), id);
    }

    /**
     * Zombies have AI turned off so they stay where placed. The custom name is what the selection
     * groups match against. The result of addFreshEntity is not checked.
     */
    private static Zombie zombie(ServerLevel level, Vec3 position, String name) {
        Zombie zombie = Objects.requireNonNull(
                EntityType.ZOMBIE.create(level));
        zombie.setNoAi(true);
        zombie.setCustomName(Component.literal(name));
        zombie.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /**
     * Works like zombie(), but for a mod mob type looked up by id; a missing type fails with the
     * id as the message.
     */
    private static LegacyMob legacyMob(ServerLevel level, String id, Vec3 position, String name) {
        LegacyMob mob = Objects.requireNonNull(
                LegacyWorldContent.mobType(id).create(level), id);
        mob.setNoAi(true);
        mob.setCustomName(Component.literal(name));
        mob.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        level.addFreshEntity(mob);
        return mob;
    }

    private static List<String> tooltip(Item item) {
        return tooltipComponents(item).stream().map(Component::getString).toList();
    }

    /**
     * The tooltip is built from a new default stack, with a null second argument and the normal
     * tooltip flag.
     */
    private static List<Component> tooltipComponents(Item item) {
        List<Component> lines = new ArrayList<>();
        item.appendHoverText(new ItemStack(item), null, lines, TooltipFlag.Default.NORMAL);
        return lines;
    }

    /**
     * The anonymous subclass makes isSpectator and isCreative always return false, whatever the
     * game mode.
     */
    private static ServerPlayer networklessPlayer(GameTestHelper helper) {
        ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "selection-owner"), ClientInformation.createDefault()) {
            @Override
            public boolean isSpectator() {
                return false;
            }

            @Override
            public boolean isCreative() {
                return false;
            }
        };
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Constructing the listener attaches it to the player as its connection. Its send override
        // drops every outgoing packet, so no channel is needed.
        new ServerGamePacketListenerImpl(helper.getLevel().getServer(), connection, player, CommonListenerCookie.createInitial(player.getGameProfile(), false)) {
            @Override
            public void send(Packet<?> packet, PacketSendListener listener) {
            }
        };
        // Adding the player to the level makes it an entity in the world, but not a player-list
        // member. The cleanup filter in the third test excludes it by UUID for that reason.
        helper.getLevel().addNewPlayer(player);
        return player;
    }

    /**
     * An absolute tolerance of 0.001 is used. For example, 0.7995 counts as equal to 0.80, but
     * 0.798 does not.
     */
    private static boolean close(double actual, double expected) {
        return Math.abs(actual - expected) < 0.001;
    }
}
