package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyNicroniumInfuserBlockEntity;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacySapEvaporatorBlockEntity;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyElementiumBowItem;

/**
 * Test templates are looked up by their bare names, because the prefix annotation below turns off
 * class-name prefixing. Each lane or area sits in its own Y band (61, 101, 141, 221, 301, 341,
 * 368), and the entity-clearing boxes do not overlap. For example, 101±16 spans 85–117, and 141±16
 * spans 125–157.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {

    private static List<LegacyProjectile> galaxyKnifeProjectilesNear(GameTestHelper helper, Player user) {
        return helper.getLevel().getEntitiesOfClass(LegacyProjectile.class,
                user.getBoundingBox().inflate(5.0), projectile -> isProjectileType(projectile, "galaxyknife"));
    }

    private static LegacyProjectile fireGalaxyWeaponProjectile(GameTestHelper helper, Player user,
            ItemStack weapon, String projectileId) {
        user.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        InteractionResultHolder<ItemStack> result = weapon.getItem().use(
                user.level(), user, InteractionHand.MAIN_HAND);

        // The launcher must return PASS rather than SUCCESS or CONSUME, so a change to the use
        // result fails here.
        helper.assertTrue(result.getResult() == InteractionResult.PASS,
                projectileId + " launcher did not preserve the legacy PASS result");
        // The count must be exactly one within 60 blocks. A stray projectile left from an earlier
        // run would break this, so the clear helpers discard every entity first.
        List<LegacyProjectile> projectiles = projectilesOfTypeNear(helper, user, projectileId, 60.0);
        helper.assertTrue(projectiles.size() == 1,
                "Expected one " + projectileId + " projectile, found " + projectiles.size());
        return projectiles.get(0);
    }

    private static List<LegacyProjectile> projectilesOfTypeNear(GameTestHelper helper, Player user,
            String projectileId, double radius) {
        return helper.getLevel().getEntitiesOfClass(LegacyProjectile.class,
                user.getBoundingBox().inflate(radius), projectile -> isProjectileType(projectile, projectileId));
    }

    private static LegacyProjectile fireReturningWeapon(GameTestHelper helper, Player user,
            ItemStack weapon, String projectileId) {
        user.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        weapon.getItem().use(user.level(), user, InteractionHand.MAIN_HAND);
        // The search runs right after use with no tick in between, so the projectile must spawn
        // within 4 blocks of the player's box.
        List<LegacyProjectile> projectiles = helper.getLevel().getEntitiesOfClass(LegacyProjectile.class,
                user.getBoundingBox().inflate(4.0), projectile -> isProjectileType(projectile, projectileId));

        helper.assertTrue(projectiles.size() == 1,
                "Expected one " + projectileId + " projectile, found " + projectiles.size());
        return projectiles.get(0);
    }

    private static void moveToReturningTestLane(GameTestHelper helper, Player player) {
        Vec3 laneStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, 101, 16)));

        // The current rotation is kept and velocity is not reset, unlike the other lanes, which
        // face yaw -90 (+X) and zero motion.
        player.moveTo(laneStart.x, laneStart.y, laneStart.z, player.getYRot(), player.getXRot());
    }

    private static LegacyElementiumBowItem requireElementiumBow(GameTestHelper helper, String itemId,
            int elements, boolean prime) {
        Item item = LegacyContent.item(itemId);
        helper.assertTrue(item instanceof LegacyElementiumBowItem,
                itemId + " remained a generic inert item");
        LegacyElementiumBowItem bow = (LegacyElementiumBowItem) item;
        // Tier data and a stack size of exactly 1 are checked together, so either one being wrong
        // fails with the same message.
        helper.assertTrue(bow.elementsStored() == elements && bow.isPrime() == prime
                && new ItemStack(bow).getMaxStackSize() == 1,
                itemId + " retained incorrect tier or stack properties");
        return bow;
    }

    private static void moveToElementiumTestLane(GameTestHelper helper, Player player) {
        Vec3 laneStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, 61, 16)));
        // Yaw -90 faces +X, down the lane cleared from x 6 to 62.
        player.moveTo(laneStart.x, laneStart.y, laneStart.z, -90.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        player.setOnGround(true);
    }

    private static void clearElementiumTestLane(GameTestHelper helper) {
        Vec3 laneCenter = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(34, 61, 16)));
        // A half-width of 34 around x 34 covers roughly x 0 to 68, which is wider than the block
        // clear of x 6 to 62.
        AABB bounds = new AABB(laneCenter, laneCenter).inflate(34.0, 16.0, 20.0);
        helper.getLevel().getEntities((Entity) null, bounds, entity -> true).forEach(Entity::discard);
        for (int x = 6; x <= 62; x++) {
            for (int y = 60; y <= 72; y++) {
                for (int z = 13; z <= 19; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    private static List<LegacyProjectile> fireElementiumItem(GameTestHelper helper, Player user,
            ItemStack stack, String projectileId, int expectedCount) {
        user.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.getItem().use(user.level(), user, InteractionHand.MAIN_HAND);
        List<LegacyProjectile> projectiles = elementiumProjectilesNear(helper, user, projectileId);
        helper.assertTrue(projectiles.size() == expectedCount,
                "Expected " + expectedCount + " " + projectileId + " projectiles, found "
                        + projectiles.size());
        return projectiles;
    }

    private static List<LegacyProjectile> elementiumProjectilesNear(GameTestHelper helper, Player user,
            String projectileId) {
        return helper.getLevel().getEntitiesOfClass(LegacyProjectile.class,
                user.getBoundingBox().inflate(8.0), projectile -> isProjectileType(projectile, projectileId));
    }

    private static List<LegacyProjectile> allElementiumProjectilesNear(GameTestHelper helper, Player user) {
        return helper.getLevel().getEntitiesOfClass(LegacyProjectile.class,
                user.getBoundingBox().inflate(8.0), projectile -> switch (Objects.requireNonNull(
                        BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType())).getPath()) {
                    case "elementiumair", "elementiumwater", "elementiumearth", "elementiumfire",
                            "elementiumshadow", "elementiumblight", "elementiumplague", "elementiumprime" -> true;
                    default -> false;
                });
    }

    private static LegacyProjectile createElementiumProjectile(GameTestHelper helper, String projectileId,
            LivingEntity owner, Vec3 position) {
        // The cast requires this id's type to create a LegacyProjectile. A null from create fails
        // immediately here, not later.
        LegacyProjectile projectile = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                .projectileType(projectileId).create(helper.getLevel()));
        // The thrower is set before the projectile is added, so its first tick already sees an
        // owner.
        projectile.setThrower(owner);
        projectile.setPos(position.x, position.y, position.z);
        helper.getLevel().addFreshEntity(projectile);
        return projectile;
    }

    private static void clearReturningTestLane(GameTestHelper helper) {
        Vec3 laneCenter = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(16, 101, 16)));
        AABB staleEntityBounds = new AABB(laneCenter, laneCenter).inflate(24.0, 16.0, 20.0);
        helper.getLevel().getEntities((Entity) null, staleEntityBounds, entity -> true)
                .forEach(entity -> entity.discard());

        for (int x = 8; x <= 24; x++) {
            for (int y = 100; y <= 102; y++) {
                for (int z = 14; z <= 18; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    private static void moveToGalaxyKnifeTestLane(GameTestHelper helper, Player player) {
        Vec3 laneStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, 141, 16)));

        player.moveTo(laneStart.x, laneStart.y, laneStart.z, -90.0F, 0.0F);
    }

    private static void clearGalaxyKnifeTestLane(GameTestHelper helper) {
        Vec3 laneCenter = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, 141, 16)));
        AABB staleEntityBounds = new AABB(laneCenter, laneCenter).inflate(32.0, 16.0, 20.0);
        helper.getLevel().getEntities((Entity) null, staleEntityBounds, entity -> true)
                .forEach(entity -> entity.discard());

        for (int x = 8; x <= 34; x++) {
            for (int y = 140; y <= 148; y++) {
                for (int z = 14; z <= 18; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    private static void moveToGalaxyWeaponTestLane(GameTestHelper helper, Player player) {
        moveToGalaxyWeaponTestLane(helper, player, 221);
    }

    private static void moveToGalaxyWeaponTestLane(GameTestHelper helper, Player player, int laneY) {
        Vec3 laneStart = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(10, laneY, 16)));
        player.moveTo(laneStart.x, laneStart.y, laneStart.z, -90.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        player.setOnGround(true);
    }

    private static void clearGalaxyWeaponTestLane(GameTestHelper helper) {
        clearGalaxyWeaponTestLane(helper, 221);
    }

    private static void clearGalaxyWeaponTestLane(GameTestHelper helper, int laneY) {
        Vec3 laneCenter = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(30, laneY, 16)));
        AABB staleEntityBounds = new AABB(laneCenter, laneCenter).inflate(48.0, 16.0, 20.0);
        helper.getLevel().getEntities((Entity) null, staleEntityBounds, entity -> true)
                .forEach(Entity::discard);

        for (int x = 6; x <= 54; x++) {
            // For example, with laneY 221 this clears y 220 through 229, including the layer under
            // the player's feet.
            for (int y = laneY - 1; y <= laneY + 8; y++) {
                for (int z = 13; z <= 19; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    private static void tickNicroniumInfuser(GameTestHelper helper, BlockPos position,
            LegacyNicroniumInfuserBlockEntity infuser) {
        // This drives one server tick directly with the block's current state, independent of
        // level ticking. Each call counts as one tick.
        infuser.serverTick(helper.getLevel(), helper.getBlockState(position));
    }

    private static void tickSapEvaporator(GameTestHelper helper, BlockPos position,
            LegacySapEvaporatorBlockEntity evaporator) {
        evaporator.serverTick(helper.getLevel(), helper.getBlockState(position));
    }

    private static List<LegacyMob> compressionDuskers(GameTestHelper helper) {
        Vec3 center = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(20, 368, 10)));

        return helper.getLevel().getEntitiesOfClass(LegacyMob.class,
                new AABB(center, center).inflate(22.0, 10.0, 12.0),
                mob -> mob.getType() == LegacyWorldContent.mobType("dusker"));
    }

    private static void clearCompressionTableTestArea(GameTestHelper helper) {
        Vec3 center = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(20, 368, 10)));
        AABB bounds = new AABB(center, center).inflate(24.0, 12.0, 16.0);
        helper.getLevel().getEntities((Entity) null, bounds, entity -> true)
                .forEach(Entity::discard);

        for (int x = 8; x <= 32; x++) {
            // Only two layers, y 361 and 362, are reset here. Entities are cleared over a much
            // taller box.
            for (int y = 361; y <= 362; y++) {
                for (int z = 8; z <= 12; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    private static void clearSapEvaporatorTestArea(GameTestHelper helper) {
        Vec3 center = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, 341, 10)));
        AABB bounds = new AABB(center, center).inflate(24.0, 12.0, 16.0);
        helper.getLevel().getEntities((Entity) null, bounds, entity -> true)
                .forEach(Entity::discard);

        for (int x = 6; x <= 30; x++) {
            for (int y = 340; y <= 348; y++) {
                for (int z = 6; z <= 14; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    private static void clearNicroniumInfuserTestArea(GameTestHelper helper) {
        Vec3 center = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(18, 301, 10)));
        AABB bounds = new AABB(center, center).inflate(24.0, 12.0, 16.0);
        helper.getLevel().getEntities((Entity) null, bounds, entity -> true)
                .forEach(Entity::discard);

        for (int x = 6; x <= 30; x++) {
            for (int y = 300; y <= 304; y++) {
                for (int z = 6; z <= 14; z++) {
                    helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    private static void moveToInventorySlot(Player player, ItemStack weapon, int slot) {
        // The main hand is emptied first. If the slot is the selected hotbar slot, the weapon
        // still ends up in the main hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.getInventory().setItem(slot, weapon);
    }

    private static Zombie spawnReturningTarget(GameTestHelper helper, Vec3 position, boolean ironheart) {
        Zombie target = Objects.requireNonNull((Zombie) EntityType.ZOMBIE.create(helper.getLevel()));

        // With AI off, the zombie stays where it is placed. The ironheart effect lasts 200 ticks,
        // which is 10 seconds.
        target.setNoAi(true);
        target.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        if (ironheart) {
            target.addEffect(new MobEffectInstance(LegacyWorldContent.effectHolder("ironheart"), 200));
        }
        helper.getLevel().addFreshEntity(target);
        return target;
    }

    private static void driveProjectileInto(LegacyProjectile projectile, Zombie target) {
        // The projectile is placed at the target's mid-height, already inside its hitbox, with a
        // slow +X push so the next tick registers the hit.
        projectile.setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());
        projectile.setDeltaMovement(0.25, 0.0, 0.0);
    }

    private static void driveGalaxyKnifeInto(LegacyProjectile projectile, Zombie target) {
        // The knife starts one block short of the target. At 2.0 blocks per tick along +X, its
        // first tick of movement carries it through the target.
        projectile.setPos(target.getX() - 1.0, target.getY() + target.getBbHeight() * 0.5, target.getZ());
        projectile.setDeltaMovement(2.0, 0.0, 0.0);
    }

    private static void catchReturningProjectile(LegacyProjectile projectile, Player owner) {
        // A catch is detected only by the projectile being removed. It is placed one block +X of
        // the owner at eye height with no velocity, so only the owner check can remove it.
        projectile.setPos(owner.getX() + 1.0, owner.getEyeY(), owner.getZ());
        projectile.setDeltaMovement(Vec3.ZERO);
        projectile.tick();
        // Give it one more tick beside the owner if the first one did not catch it.
        if (!projectile.isRemoved()) {
            projectile.setPos(owner.getX() + 1.0, owner.getEyeY(), owner.getZ());
            projectile.setDeltaMovement(Vec3.ZERO);
            projectile.tick();
        }
    }

    private static LegacyProjectile roundTripProjectile(GameTestHelper helper, LegacyProjectile original,
            String projectileId) {
        CompoundTag saved = new CompoundTag();
        // The state is written without the entity id and loaded into a fresh instance of the same
        // type. The copy is never added to the level.
        original.saveWithoutId(saved);
        LegacyProjectile reloaded = Objects.requireNonNull((LegacyProjectile) LegacyWorldContent
                .projectileType(projectileId).create(helper.getLevel()));
        reloaded.load(saved);
        return reloaded;
    }

    private static boolean isProjectileType(LegacyProjectile projectile, String projectileId) {
        return id(projectileId).equals(BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType()));
    }

    private static boolean hasRecoveredSpawn(Biome biome, MobCategory category, String entityId,
            int weight) {
        // A missing biome counts as "no such spawn" instead of throwing.
        if (biome == null) {
            return false;
        }
        return biome.getMobSettings().getMobs(category).unwrap().stream().anyMatch(spawn -> {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(spawn.type);
            // The weight must match exactly, and the group size must be exactly 1 to 1.
            return id(entityId).equals(key)
                    && spawn.getWeight().asInt() == weight
                    && spawn.minCount == 1
                    && spawn.maxCount == 1;
        });
    }

    private static List<String> expectedArmorTooltip(String set) {
        List<String> common = new ArrayList<>(List.of(
                switch (set) {
                    case "plasmythic", "vitraliton", "vitraliton_prime", "blightcyst",
                            "blightcyst_prime", "bionic_veggitron" -> "Immune to Normal Hits.";
                    default -> "Immune to normal hits.";
                },
                "2% Max HP Damage Reduction Per Piece"));
        // Only vitraliton_prime has a blank line before the set bonuses.
        if ("vitraliton_prime".equals(set)) {
            common.add("");
        }
        common.add("Set Bonuses:");
        // Any set whose name ends in "_prime" expects 22%, and all others expect 7%.
        common.add(set.endsWith("_prime")
                ? "+22% Max HP Damage Reduction"
                : "+7% Max HP Damage Reduction");
        List<String> specific = switch (set) {
            case "vampyreon" -> List.of("Steal max life constantly from nearby players.");
            case "vampyreon_prime" -> List.of("Steal max life constantly from creatures in a large radius.",
                    "Drain heavily increases while you are below 50% life.");
            case "graviterium" -> List.of("Enemies you attack with melee hits are marked for 10s.",
                    "Marked enemies are pulled towards you if they get too far.");
            case "plasmythic" -> List.of("Deal 35% of Melee Damage Taken to the Attacker");
            case "spectros" -> List.of("20% Chance to Summon a Spectre When You Deal Max HP Damage");
            case "spectros_prime" -> List.of("33% Chance to Summon a Super Spectre When You Deal Max HP Damage");
            case "vitraliton" -> List.of("Increased % Health Regeneration Based on Missing Health");
            case "vitraliton_prime" -> List.of("Increased % Health Regeneration Based on Missing Health",
                    "75% Chance To Dodge (Infinity) Damage While On Full Life",
                    "",
                    "While restoring life while below half health:",
                    "Rapidly restore cooldowns (prioritizing left to right) of items in your hotbar.");
            case "blightcyst" -> List.of("25% of Max Health Damage Taken is Stored",
                    "Your next Max Health attack deals ALL the stored damage as True Damage.",
                    "Attacking with no damage stored takes life from you to store instead.");
            case "blightcyst_prime" -> List.of("100% of Max Health Damage Taken is Stored",
                    "50% Chance To Store True Damage Instead Of Taking It",
                    "Your next Max Health attack deals ALL the stored damage as True Damage.");
            case "bionic_veggitron" -> List.of("Summon a Pickle Man when you kill an entity.",
                    "When you take Max Health or True Damage:",
                    "Sacrifice it to block the damage.");
            // An unlisted set expects only the common lines, with no set-specific text.
            default -> List.of();
        };
        common.addAll(specific);
        return common;
    }

    private static ResourceLocation id(String path) {
        // tryBuild returns null for a path with illegal characters, and requireNonNull turns that
        // into an immediate failure.
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }

    private static void equipSet(Player player, String set) {
        // Item ids are the set name plus a slot suffix. Every slot is overwritten, so earlier
        // armor is replaced.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(LegacyContent.item(set + "_helmet")));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(LegacyContent.item(set + "_chestplate")));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(LegacyContent.item(set + "_leggings")));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(LegacyContent.item(set + "_boots")));
    }
}
