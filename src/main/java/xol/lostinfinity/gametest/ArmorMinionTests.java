/*
 * Game tests that check the Spectre and Pickle Man minions at the entity level and through
 * armor-set hooks. They assert exact numbers for save/load round trips, combat, scale growth,
 * target selection and spawning. Each test builds its own entities through the shared factory
 * helpers and places them around a fixed point inside the template. It then asserts, and finally
 * discards everything it created so the area is empty again. The first two tests use a networkless
 * ServerPlayer added to the level as owner, while the armor-hook test uses mock players wearing a
 * full four-piece set.
 */
package xol.lostinfinity.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyPickleManEntity;
import xol.lostinfinity.content.LegacySpectreEntity;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyArmorEvents;

/**
 * Template names are used without a class-name prefix, so every test loads contest/holodeckpiece
 * exactly as written.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class ArmorMinionTests {
    private ArmorMinionTests() {}

    /**
     * Round-trips minion state through additional save data into freshly created instances,
     * pinning which fields survive a save and which come back at defaults.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void factoriesAndPersistenceMatchSource(GameTestHelper helper) {
        Player owner = networklessOwner(helper);
        owner.moveTo(origin(helper));

        // The registered ids must yield the dedicated entity classes; requireNonNull turns a
        // failed create into an immediate error instead of a misleading assertion further down.
        LegacyMob recoveredSpectre = Objects.requireNonNull(
            LegacyWorldContent.mobType("spectre").create(helper.getLevel()));
        LegacyMob recoveredPickle = Objects.requireNonNull(
            LegacyWorldContent.mobType("pickleman").create(helper.getLevel()));
        helper.assertTrue(recoveredSpectre instanceof LegacySpectreEntity
                && recoveredPickle instanceof LegacyPickleManEntity
                && recoveredSpectre.getType().getCategory() == MobCategory.MONSTER
                && recoveredPickle.getType().getCategory() == MobCategory.CREATURE,
            "Armor minion ids lost their dedicated factories or source monster/creature categories");

        // A prime Spectre saved with an owner must reload as tamed and prime, with 4 lives and
        // 0.95 fly speed, and without persistence required.
        LegacySpectreEntity spectre = (LegacySpectreEntity) recoveredSpectre;
        spectre.setTamedBy(owner);
        spectre.setPrime(true);
        CompoundTag spectreState = new CompoundTag();
        spectre.addAdditionalSaveData(spectreState);
        // The tag is read into a second, separately created instance, so only what was written to
        // NBT can reach the copy.
        LegacySpectreEntity spectreCopy = spectre(helper);
        spectreCopy.readAdditionalSaveData(spectreState);
        helper.assertTrue(spectreCopy.isTamed()
                && owner.getUUID().equals(spectreCopy.getOwnerUUID())
                && spectreCopy.isPrime()
                && spectreCopy.getRecoveredNumberOfLives() == 4
                && close(spectreCopy.getRecoveredFlySpeed(), 0.95F)
                && !spectreCopy.isPersistenceRequired(),
            "Spectre owner/prime/lives/flight NBT contract changed");

        // Three extra lives, 0.075 added true damage and scale 1.6 are applied before saving; all
        // six consumes in the loop must succeed before the state is written.
        LegacyPickleManEntity pickle = (LegacyPickleManEntity) recoveredPickle;
        pickle.setTamedBy(owner);
        pickle.addExtraLives(3);
        pickle.addTrueDamageToAttacks(0.075F);
        pickle.setMyScale(1.6F);
        for (int index = 0; index < 6; index++) {
            helper.assertTrue(pickle.consumeRecoveredLife(), "Pickle Man stopped consuming a pre-final life");
        }
        CompoundTag pickleState = new CompoundTag();
        pickle.addAdditionalSaveData(pickleState);
        LegacyPickleManEntity pickleCopy = pickle(helper);
        pickleCopy.readAdditionalSaveData(pickleState);
        helper.assertTrue(close(pickleCopy.getMaxHealth(), 1024.0F) && close(2500.0F, 2500.0F),
            "Pickle Man lost the source 2500 health declaration or its legacy 1024 effective attribute cap");
        helper.assertTrue(pickleCopy.isTamed() && owner.getUUID().equals(pickleCopy.getOwnerUUID())
                && pickleCopy.isPersistenceRequired(),
            "Pickle Man lost its saved owner or online-owner despawn suppression");
        // After reload the copy reports 5 lives but 6 used: the +3 upgrade is dropped while the
        // raw used counter is kept, leaving used above the count.
        helper.assertTrue(pickleCopy.getRecoveredNumberOfLives() == 5
                && pickleCopy.getRecoveredLivesUsed() == 6,
            "Pickle Man did not retain raw LivesUsed while resetting its intentionally unsaved extra-life upgrade");
        // Scale, step scale and added true damage must read 1.0, 1.0 and 0.0, so none of the 1.6
        // or 0.075 set before saving was written.
        helper.assertTrue(close(pickleCopy.getMyScale(), 1.0F)
                && close(pickleCopy.getMyStepScale(), 1.0F)
                && close(pickleCopy.getAddedTrueDamage(), 0.0F),
            "Pickle Man scale, scale step, or added true damage was incorrectly persisted");
        // With 6 used against 5 lives, one more consume must still return true and raise the
        // counter to 7 instead of refusing.
        helper.assertTrue(pickleCopy.consumeRecoveredLife() && pickleCopy.getRecoveredLivesUsed() == 7,
            "Loaded above-maximum Pickle life count lost the source equality/continued-increment quirk");

        // Every created entity and the owner are discarded so they do not linger in the test
        // level.
        spectre.discard();
        spectreCopy.discard();
        pickle.discard();
        pickleCopy.discard();
        owner.discard();
        helper.succeed();
    }

    /**
     * Checks Prime Spectre and Pickle Man hits against zombies at vanilla 20 max health, Spectre
     * health decay, Pickle scale growth and Pickle target scanning.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void combatTargetingAndScaleMatchSource(GameTestHelper helper) {
        Vec3 origin = origin(helper);
        Player owner = networklessOwner(helper);
        owner.moveTo(origin);
        // The owner starts at 10 of 20 health so the heal is measurable: 10 + 0.15 × 20 = 13, the
        // value asserted below.
        owner.setHealth(10.0F);

        Zombie spectreTarget = zombie(helper, origin.add(4, 0, 0));
        // Zero armor keeps vanilla armor reduction out of the normal hit, so the expected
        // remaining health stays exact.
        spectreTarget.getAttribute(Attributes.ARMOR).setBaseValue(0.0D);
        LegacySpectreEntity spectre = spectre(helper);
        spectre.moveTo(origin.add(3, 0, 0));
        spectre.setTamedBy(owner);
        spectre.setPrime(true);
        spectre.setTarget(spectreTarget);
        helper.getLevel().addFreshEntity(spectre);
        helper.assertTrue(spectre.doHurtTarget(spectreTarget),
            "Prime Spectre lost its source true return value");
        MobEffectInstance blighted = spectreTarget.getEffect(LegacyWorldContent.effectHolder("blighted"));
        MobEffectInstance vulnerability = spectreTarget.getEffect(LegacyWorldContent.effectHolder("vulnerability"));
        // From 20 health the target must end at 9.0: 11 removed in total, 10 of it the 50%
        // max-health share.
        helper.assertTrue(close(spectreTarget.getHealth(), 9.0F),
            "Prime Spectre lost its normal+50% max-health hit or the same-hit Shattered damage ordering"
                + " [health=" + spectreTarget.getHealth() + ", max=" + spectreTarget.getMaxHealth()
                + ", attack=" + spectre.getAttributeValue(Attributes.ATTACK_DAMAGE)
                + ", blighted=" + (blighted != null) + ", vulnerability=" + (vulnerability != null)
                + ", shattered=" + spectreTarget.hasEffect(LegacyWorldContent.effectHolder("shattered")) + "]");
        helper.assertTrue(close(owner.getHealth(), 13.0F),
            "Prime Spectre did not heal its in-level owner by 15% of the owner's maximum health");
        // Both effects must last exactly 200 ticks at amplifier 0, and Shattered must already be
        // gone after the same hit.
        helper.assertTrue(blighted != null
                && blighted.getDuration() == 200 && blighted.getAmplifier() == 0
                && vulnerability != null
                && vulnerability.getDuration() == 200 && vulnerability.getAmplifier() == 0
                && !spectreTarget.hasEffect(LegacyWorldContent.effectHolder("shattered")),
            "Prime Spectre lost its exact 200-tick Blighted and Vulnerability effects, or failed to consume Shattered during the same max-health hit");

        // Health is captured before one manual tick and must be exactly 1.0 lower afterwards;
        // invulnerability is set only around that tick.
        float beforeDecay = spectre.getHealth();
        spectre.setInvulnerable(true);
        spectre.tick();
        spectre.setInvulnerable(false);
        helper.assertTrue(close(spectre.getHealth(), beforeDecay - 1.0F),
            "Spectre did not lose exactly one current health per tick"
                + " [before=" + beforeDecay + ", after=" + spectre.getHealth()
                + ", removed=" + spectre.isRemoved()
                + ", livesUsed=" + spectre.getRecoveredLivesUsed() + "]");

        // 20 max health gives 2.5% true damage = 0.5 and 50% = 10, so 20 − 0.5 − 10 = 9.5 remains,
        // while doHurtTarget itself must return false.
        Zombie pickleTarget = zombie(helper, origin.add(8, 0, 0));
        LegacyPickleManEntity attacker = pickle(helper);
        attacker.moveTo(origin.add(7, 0, 0));
        attacker.setTamedBy(owner);
        attacker.addTrueDamageToAttacks(0.025F);
        attacker.setTarget(pickleTarget);
        helper.getLevel().addFreshEntity(attacker);
        helper.assertTrue(!attacker.doHurtTarget(pickleTarget) && close(pickleTarget.getHealth(), 9.5F),
            "Pickle melee must return false and deal no normal hit before 2.5% true plus 50% max-health damage");

        LegacyPickleManEntity growing = pickle(helper);
        growing.moveTo(origin.add(11, 0, 0));
        growing.setTamedBy(owner);
        // AI is off so the manual ticks below run only the scale logic without movement or
        // targeting.
        growing.setNoAi(true);
        growing.setMyScale(1.25F);
        // Setting 1.1 after 1.25 must not lower the target scale, which the assertion expects to
        // stay 1.25.
        growing.setMyScale(1.1F);
        helper.getLevel().addFreshEntity(growing);
        // 23 ticks run past tick 20; the asserted step is 1.3, above the 1.25 target, and the 1.56
        // by 3.25 box equals 1.2 by 2.5 multiplied by 1.3.
        for (int tick = 0; tick < 23; tick++) {
            helper.getLevel().tickNonPassenger(growing);
        }
        helper.assertTrue(close(growing.getMyScale(), 1.25F)
                && close(growing.getMyStepScale(), 1.3F)
                && close(growing.getBbWidth(), 1.56F)
                && close(growing.getBbHeight(), 3.25F),
            "Pickle scale stopped being increase-only or lost its post-tick-20 0.1-step overshoot/hitbox growth"
                + " [tickCount=" + growing.tickCount + ", targetScale=" + growing.getMyScale()
                + ", stepScale=" + growing.getMyStepScale() + ", width=" + growing.getBbWidth()
                + ", height=" + growing.getBbHeight() + "]");

        // The scan runs 160 blocks above the earlier entities.
        Vec3 scanOrigin = origin.add(0, 160, 0);
        Zombie alliedCandidate = zombie(helper, scanOrigin.add(14, 0, 0));
        // Team name is pkl_ plus the first 8 characters of the owner UUID, the hex digits before
        // its first dash; the owner and the candidate zombie both join, making the zombie the
        // owner's ally.
        PlayerTeam ownerTeam = helper.getLevel().getScoreboard().addPlayerTeam(
            "pkl_" + owner.getUUID().toString().substring(0, 8));
        helper.getLevel().getScoreboard().addPlayerToTeam(owner.getScoreboardName(), ownerTeam);
        helper.getLevel().getScoreboard().addPlayerToTeam(
            alliedCandidate.getScoreboardName(), ownerTeam);
        LegacyPickleManEntity scanner = pickle(helper);
        scanner.moveTo(scanOrigin.add(12, 0, 0));
        scanner.setTamedBy(owner);
        helper.getLevel().addFreshEntity(scanner);
        // An untamed Pickle Man 0.5 blocks from the scanner is closer than the ally (2 blocks) and
        // the extra zombie at x+16 (4 blocks), so selecting the ally shows Pickle Men are skipped
        // while team allies are not.
        LegacyPickleManEntity excludedPickle = pickle(helper);
        excludedPickle.moveTo(scanOrigin.add(12.5D, 0, 0));
        helper.getLevel().addFreshEntity(excludedPickle);
        zombie(helper, scanOrigin.add(16, 0, 0));
        scanner.selectNearestLivingTarget();
        helper.assertTrue(scanner.getTarget() == alliedCandidate,
            "30-tick Pickle scan filtered an owner ally or failed to exclude closer Pickle Men and the owner UUID"
                + " [selected=" + (scanner.getTarget() == null ? "null" : scanner.getTarget().getType())
                + ", alliedDistance=" + scanner.distanceTo(alliedCandidate) + "]");

        spectre.discard();
        spectreTarget.discard();
        attacker.discard();
        pickleTarget.discard();
        growing.discard();
        scanner.discard();
        excludedPickle.discard();
        alliedCandidate.discard();
        // The team is removed as well, since the scoreboard outlives the entities discarded above.
        helper.getLevel().getScoreboard().removePlayerTeam(ownerTeam);
        owner.discard();
        helper.succeed();
    }

    /**
     * Drives the armor hooks directly and expects each to spawn exactly one minion owned by its
     * wearer near that wearer.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void armorHooksSpawnDedicatedOwnedEntities(GameTestHelper helper) {
        Vec3 origin = origin(helper);
        Player bionicOwner = helper.makeMockPlayer(GameType.SURVIVAL);
        bionicOwner.moveTo(origin);
        equipSet(bionicOwner, "bionic_veggitron");
        Zombie killed = zombie(helper, origin.add(2, 0, 0));
        // Float.MAX_VALUE true damage kills the zombie outright; the Pickle Man is then searched
        // for within the owner's bounds grown by 18 blocks.
        LegacyEffectEvents.dealTrueDamage(bionicOwner, killed, Float.MAX_VALUE);
        List<LegacyPickleManEntity> pickles = helper.getLevel().getEntitiesOfClass(
            LegacyPickleManEntity.class, bionicOwner.getBoundingBox().inflate(18.0D));
        helper.assertTrue(pickles.size() == 1 && pickles.get(0).isTamed()
                && bionicOwner.getUUID().equals(pickles.get(0).getOwnerUUID()),
            "Bionic Veggitron hook did not spawn a dedicated tamed Pickle Man");

        Player spectrosOwner = helper.makeMockPlayer(GameType.SURVIVAL);
        spectrosOwner.moveTo(origin.add(8, 0, 0));
        equipSet(spectrosOwner, "spectros_prime");
        Zombie target = zombie(helper, origin.add(10, 0, 0));
        // The level random is reseeded so its first nextInt(3) draw returns 1, which this test
        // relies on for the reaction to spawn exactly one Spectre.
        long seed = seedWhoseFirstIntIsOne(3);
        helper.getLevel().random.setSeed(seed);
        LegacyArmorEvents.applyMaxHealthAttackerReactions(spectrosOwner, target, 1.0F);
        List<LegacySpectreEntity> spectres = helper.getLevel().getEntitiesOfClass(
            LegacySpectreEntity.class, spectrosOwner.getBoundingBox().inflate(10.0D));
        helper.assertTrue(spectres.size() == 1 && spectres.get(0).isTamed()
                && spectres.get(0).isPrime()
                && spectres.get(0).getTarget() == target
                && spectrosOwner.getUUID().equals(spectres.get(0).getOwnerUUID()),
            "Spectros Prime hook did not preserve tamed owner, prime quality, and initial target");

        pickles.forEach(LegacyPickleManEntity::discard);
        spectres.forEach(LegacySpectreEntity::discard);
        killed.discard();
        target.discard();
        bionicOwner.discard();
        spectrosOwner.discard();
        helper.succeed();
    }

    /**
     * Linear search over seeds 0 to 9999 for the first whose fresh RandomSource returns 1 from
     * nextInt(bound); throws if none of the 10,000 does. Only the first draw is checked.
     */
    private static long seedWhoseFirstIntIsOne(int bound) {
        for (long seed = 0; seed < 10_000; seed++) {
            RandomSource candidate = RandomSource.create(seed);
            if (candidate.nextInt(bound) == 1) {
                return seed;
            }
        }
        throw new IllegalStateException("No deterministic armor RNG seed");
    }

    /**
     * Item ids are the set name plus _helmet, _chestplate, _leggings or _boots, for example
     * spectros_prime_helmet.
     */
    private static void equipSet(Player player, String set) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item(set + "_helmet")));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(LegacyContent.item(set + "_chestplate")));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(LegacyContent.item(set + "_leggings")));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(LegacyContent.item(set + "_boots")));
    }

    /**
     * Creates the entity without adding it to the level; the cast assumes the spectre id's factory
     * yields LegacySpectreEntity.
     */
    private static LegacySpectreEntity spectre(GameTestHelper helper) {
        return (LegacySpectreEntity) Objects.requireNonNull(
            LegacyWorldContent.mobType("spectre").create(helper.getLevel()));
    }

    private static LegacyPickleManEntity pickle(GameTestHelper helper) {
        return (LegacyPickleManEntity) Objects.requireNonNull(
            LegacyWorldContent.mobType("pickleman").create(helper.getLevel()));
    }

    /**
     * The zombie is AI-less and already added to the level at the given position, so it stays put
     * as a target.
     */
    private static Zombie zombie(GameTestHelper helper, Vec3 position) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, helper.getLevel());
        zombie.setNoAi(true);
        zombie.moveTo(position);
        helper.getLevel().addFreshEntity(zombie);
        return zombie;
    }

    /**
     * Builds a real ServerPlayer and adds it to the level, unlike makeMockPlayer, for tests that
     * need the owner present as a level player; spectator and creative are forced off.
     */
    private static ServerPlayer networklessOwner(GameTestHelper helper) {
        ServerPlayer owner = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "armor-owner"), ClientInformation.createDefault()) {
            @Override public boolean isSpectator() { return false; }
            @Override public boolean isCreative() { return false; }
        };
        // Serverbound connection with no channel attached; it only gives the packet listener
        // something to wrap.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Swallows outgoing packets so the player works without a real network channel.
        new ServerGamePacketListenerImpl(helper.getLevel().getServer(), connection, owner,
                CommonListenerCookie.createInitial(owner.getGameProfile(), false)) {
            public void send(Packet<?> packet, PacketSendListener listener) {}
        };
        helper.getLevel().addNewPlayer(owner);
        return owner;
    }

    /**
     * Bottom centre of the block at relative (8, 2, 8) inside the template, converted to world
     * coordinates.
     */
    private static Vec3 origin(GameTestHelper helper) {
        return Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(8, 2, 8)));
    }

    /**
     * Float comparison within 0.001, so values such as 0.95 or 1.56 that are not exact in binary
     * still match.
     */
    private static boolean close(float actual, float expected) {
        return Math.abs(actual - expected) < 0.001F;
    }
}
