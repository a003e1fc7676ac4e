package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SpawnerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyAcidicConcoctionEntity;
import xol.lostinfinity.content.LegacyAuradineOreBlock;
import xol.lostinfinity.content.LegacyBlockEntities;
import xol.lostinfinity.content.LegacyBlockInteraction;
import xol.lostinfinity.content.LegacyBooleanHarvestOreBlock;
import xol.lostinfinity.content.LegacyCatatoniteOreBlock;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyDimensionalEvents;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyLaunchCoordinatorBlock;
import xol.lostinfinity.content.LegacyLightReflectorBlock;
import xol.lostinfinity.content.LegacyMachineBlockEntity;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyMobRenderMetadata;
import xol.lostinfinity.content.LegacyProjectileRenderMetadata;
import xol.lostinfinity.content.LegacyRiftEntangledTileBlock;
import xol.lostinfinity.content.LegacyRowPuzzleBlocks;
import xol.lostinfinity.content.LegacySimpleSpecialHarvestBlock;
import xol.lostinfinity.content.LegacySpawnerBlockEntity;
import xol.lostinfinity.content.LegacySpecialHarvest;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.LostFluids;
import xol.lostinfinity.item.LegacyArmorEvents;
import xol.lostinfinity.item.LegacyArmorItem;
import xol.lostinfinity.item.LegacyArtifactItem;
import xol.lostinfinity.item.LegacyCustomHoldPose;
import xol.lostinfinity.item.LegacyGalaxyWeaponItem;
import xol.lostinfinity.item.LegacyItemFactory;
import xol.lostinfinity.item.LegacyPlantable;
import xol.lostinfinity.item.LegacyRecoveredAbilityItem;
import xol.lostinfinity.item.LegacyReturningWeaponItem;
import xol.lostinfinity.item.LegacySeedItem;
import xol.lostinfinity.item.LegacyToolItem;
import xol.lostinfinity.item.RawInfinityStoneItem;
import xol.lostinfinity.item.RazorOfInfinityItem;
import xol.lostinfinity.item.RelicOfMirageItem;
import xol.lostinfinity.item.ReplicaInfinityGauntletItem;

/**
 * One GameTest holder in the "lostinfinity" namespace. PrefixGameTestTemplate(false) makes the
 * template name "contest/holodeckpiece" be used as written rather than prefixed with the class
 * name.
 */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class PortSmokeTests {
    /**
     * Every check runs in sequence in this one test on one level, and the first failing assertTrue
     * throws and skips the rest. Positions are reused between steps, so each step places the
     * blocks it relies on first, and reordering steps can leave stale states behind. The run must
     * reach the delayed succeed within 100 ticks.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredContentIsRegistered(GameTestHelper helper) {
        long blocks = BuiltInRegistries.BLOCK.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        // The Guide item is counted separately from the other items.
        long items = BuiltInRegistries.ITEM.keySet().stream().filter(PortSmokeTests::isLostInfinity)
                .filter(id -> !"lostinfinity_guide".equals(id.getPath())).count();
        long guides = BuiltInRegistries.ITEM.keySet().stream().filter(PortSmokeTests::isLostInfinity)
                .filter(id -> "lostinfinity_guide".equals(id.getPath())).count();
        long fluids = BuiltInRegistries.FLUID.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        long sounds = BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        long mobs = BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        long blockEntityTypes = BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().stream()
                .filter(PortSmokeTests::isLostInfinity).count();
        long effects = BuiltInRegistries.MOB_EFFECT.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        long particles = BuiltInRegistries.PARTICLE_TYPE.keySet().stream().filter(PortSmokeTests::isLostInfinity).count();
        // The Guide recipe is counted separately from the other recipes.
        long recipes = helper.getLevel().getRecipeManager().getRecipes().stream().map(holder -> holder.id())
                .filter(PortSmokeTests::isLostInfinity)
                .filter(id -> !"reclostinfinityguide".equals(id.getPath())).count();
        long guideRecipes = helper.getLevel().getRecipeManager().getRecipes().stream().map(holder -> holder.id())
                .filter(PortSmokeTests::isLostInfinity)
                .filter(id -> "reclostinfinityguide".equals(id.getPath())).count();
        long lootTables = helper.getLevel().getServer().reloadableRegistries()
                .getKeys(Registries.LOOT_TABLE).stream().filter(PortSmokeTests::isLostInfinity).count();
        long biomes = helper.getLevel().registryAccess().registryOrThrow(Registries.BIOME).keySet()
                .stream().filter(PortSmokeTests::isLostInfinity).count();
        long dimensionTypes = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.DIMENSION_TYPE).keySet().stream()
                .filter(PortSmokeTests::isLostInfinity).count();
        long dimensions = helper.getLevel().registryAccess().registryOrThrow(Registries.LEVEL_STEM).keySet()
                .stream().filter(PortSmokeTests::isLostInfinity).count();

        // Counts are exact, so adding or removing any entry in this namespace requires updating
        // the matching number here.
        helper.assertTrue(blocks == 827, "Expected 827 Lost Infinity blocks, found " + blocks);
        // 1908 excludes the Guide, which is checked separately as exactly one item.
        helper.assertTrue(items == 1908,
                "Expected 1,908 Lost Infinity items/block items, found " + items);
        helper.assertTrue(guides == 1,
                "Expected one Lost Infinity Guide item, found " + guides);
        helper.assertTrue(fluids == 2,
                "Expected source and flowing concentrated acid, found " + fluids);
        helper.assertTrue(sounds == 530,
                "Expected all 530 recovered sound events, found " + sounds);
        helper.assertTrue(blockEntityTypes == 33,
                "Expected all 33 recovered block-entity types, found " + blockEntityTypes);
        // There are 34 host blocks for 33 block-entity types, so at least one type is shared by
        // two blocks.
        helper.assertTrue(LegacyBlockEntities.hostBlockCount() == 34,
                "Expected the recovered block entities to cover 34 blocks");
        helper.assertTrue(mobs == 461,
                "Expected all 461 recovered entity types, found " + mobs);
        helper.assertTrue(effects == 39,
                "Expected all 39 recovered mob effects, found " + effects);
        helper.assertTrue(particles == 126,
                "Expected all 126 recovered particle types, found " + particles);
        // On failure the message lists the first five loaded recipe ids to show what did load.
        helper.assertTrue(recipes == 504,
                "Expected all 504 recovered recipes to load, found "
                        + recipes + " (sample=" + helper.getLevel().getRecipeManager()
                        .getRecipes().stream().limit(5).map(recipe -> recipe.id().toString()).toList() + ")");
        helper.assertTrue(guideRecipes == 1,
                "Expected one Lost Infinity Guide recipe, found " + guideRecipes);
        // At least 1004 tables are needed (178 entity plus 826 block). Extra tables are tolerated,
        // unlike the exact counts around it.
        helper.assertTrue(lootTables >= 1004,
                "Expected 178 recovered entity and 826 block loot tables, found " + lootTables);
        helper.assertTrue(biomes == 7,
                "Expected all 7 recovered biomes, found " + biomes);
        helper.assertTrue(dimensionTypes == 8,
                "Expected all 8 source dimension types, found " + dimensionTypes);
        helper.assertTrue(dimensions == 8,
                "Expected all 8 source dimensions, found " + dimensions);
        Registry<DimensionType> dimensionTypeRegistry = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.DIMENSION_TYPE);
        // Only infinitemurk and shadowsea have skylight; the other six of the 8 dimension types
        // must not.
        helper.assertTrue(dimensionTypeRegistry.get(id("infinitemurk")).hasSkyLight()
                        && dimensionTypeRegistry.get(id("shadowsea")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("celestialvoid")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("nonexistence")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("grandmasteroutpost")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("cartographerrealmtop")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("cartographerrealmmid")).hasSkyLight()
                        && !dimensionTypeRegistry.get(id("cartographerrealmbot")).hasSkyLight(),
                "Recovered dimension skylight flags do not match the 1.12 providers");
        Registry<Biome> biomeRegistry = helper.getLevel().registryAccess()
                .registryOrThrow(Registries.BIOME);
        Biome infiniteMurk = biomeRegistry.get(id("infinitemurk"));
        Biome shadowSea = biomeRegistry.get(id("shadowsea"));
        Biome moltenSea = biomeRegistry.get(id("moltensea"));
        helper.assertTrue(hasRecoveredSpawn(infiniteMurk, MobCategory.MONSTER, "torpedon", 10)
                && hasRecoveredSpawn(infiniteMurk, MobCategory.MONSTER, "scorpwing", 10)
                && hasRecoveredSpawn(infiniteMurk, MobCategory.MONSTER, "whisper", 10)
                && hasRecoveredSpawn(infiniteMurk, MobCategory.MONSTER, "caveterror", 15)
                && hasRecoveredSpawn(infiniteMurk, MobCategory.MONSTER, "skyre", 15)
                && hasRecoveredSpawn(infiniteMurk, MobCategory.CREATURE, "dimensionalmerchant", 2),
                "Recovered Infinite Murk natural spawns are incomplete");
        helper.assertTrue(hasRecoveredSpawn(shadowSea, MobCategory.MONSTER, "longfin", 15)
                && hasRecoveredSpawn(shadowSea, MobCategory.MONSTER, "underfin", 15)
                && hasRecoveredSpawn(shadowSea, MobCategory.MONSTER, "rayfish", 15)
                && hasRecoveredSpawn(shadowSea, MobCategory.MONSTER, "eelshark", 15)
                && hasRecoveredSpawn(shadowSea, MobCategory.MONSTER, "crabulon", 1),
                "Recovered Shadow Sea natural spawns are incomplete");
        helper.assertTrue(hasRecoveredSpawn(moltenSea, MobCategory.MONSTER, "octobrella", 25)
                && hasRecoveredSpawn(moltenSea, MobCategory.MONSTER, "glowfish", 25)
                && hasRecoveredSpawn(moltenSea, MobCategory.MONSTER, "ribshark", 25)
                && hasRecoveredSpawn(moltenSea, MobCategory.MONSTER, "doublerang", 25)
                && hasRecoveredSpawn(moltenSea, MobCategory.MONSTER, "sea_serpent", 1),
                "Recovered Molten Sea natural spawns are incomplete");
        // Spawns are also checked in vanilla biomes. End Highlands must carry two entries, each in
        // a different category.
        helper.assertTrue(hasRecoveredSpawn(biomeRegistry.get(
                        Biomes.JAGGED_PEAKS.location()),
                        MobCategory.MONSTER, "deviantskyworm", 2)
                && hasRecoveredSpawn(biomeRegistry.get(
                        Biomes.OCEAN.location()),
                        MobCategory.MONSTER, "slimestrider", 20)
                && hasRecoveredSpawn(biomeRegistry.get(
                        Biomes.END_HIGHLANDS.location()),
                        MobCategory.CREATURE, "dimensionalmerchant", 2)
                && hasRecoveredSpawn(biomeRegistry.get(
                        Biomes.END_HIGHLANDS.location()),
                        MobCategory.MONSTER, "deviantshulker", 3),
                "Recovered vanilla-biome natural spawns are incomplete");
        EntityType<LegacyMob> labWizardType =
                LegacyWorldContent.mobType("labwizard");
        LegacyMob labWizardEntity = (LegacyMob) labWizardType.create(helper.getLevel());
        // Sizes and attributes are compared within small tolerances because they are floats and
        // doubles.
        helper.assertTrue(labWizardEntity != null
                        && Math.abs(labWizardType.getDimensions().width() - 1.0F) < 0.001F
                        && Math.abs(labWizardType.getDimensions().height() - 2.0F) < 0.001F
                        && Math.abs(labWizardEntity.getMaxHealth() - 300.0F) < 0.001F
                        && Math.abs(labWizardEntity.getAttributeValue(Attributes.MOVEMENT_SPEED) - 0.27) < 0.0001
                        && labWizardEntity.hasRecoveredBasicAi(),
                "Lab Wizard dimensions, attributes, or inherited basic AI were flattened");
        // 156 mob types carry a multiple-lives definition. The Lab Wizard starts with 3 lives and
        // none used.
        helper.assertTrue(LegacyMob.recoveredMultipleLifeDefinitionCount() == 156
                        && labWizardEntity.hasRecoveredMultipleLives()
                        && labWizardEntity.getRecoveredNumberOfLives() == 3
                        && labWizardEntity.getRecoveredRemainingLives() == 3,
                "Recovered EntityMultipleLives metadata is incomplete");
        // Consume the lives in order through death events; the final death must not be canceled.
        for (int used = 1; used <= 3; used++) {
            LivingDeathEvent lethal = new LivingDeathEvent(labWizardEntity,
                    labWizardEntity.damageSources().generic());
            NeoForge.EVENT_BUS.post(lethal);
            // A spent life cancels the death, counts one more life used and refills health to the
            // 300 maximum. After the third pass the remaining lives reach 0.
            helper.assertTrue(lethal.isCanceled()
                            && labWizardEntity.getRecoveredLivesUsed() == used
                            && labWizardEntity.getRecoveredRemainingLives() == 3 - used
                            && labWizardEntity.getHealth() == labWizardEntity.getMaxHealth(),
                    "Lab Wizard did not consume recovered life " + used);
        }
        // The state is written only after all three lives are spent, so a reload must carry
        // livesUsed = 3.
        CompoundTag savedLives = new CompoundTag();
        labWizardEntity.addAdditionalSaveData(savedLives);
        // A fresh entity reads the tag, so the value can only come from the saved data.
        LegacyMob reloadedLives = (LegacyMob) labWizardType.create(helper.getLevel());
        helper.assertTrue(reloadedLives != null, "Could not construct a Lab Wizard for life persistence");
        reloadedLives.readAdditionalSaveData(savedLives);
        helper.assertTrue(reloadedLives.getRecoveredLivesUsed() == 3,
                "Recovered multiple-life state did not survive NBT");
        // The fourth death goes to the original entity, which has no lives left, and must pass
        // through uncanceled.
        LivingDeathEvent terminal = new LivingDeathEvent(labWizardEntity, labWizardEntity.damageSources().generic());
        NeoForge.EVENT_BUS.post(terminal);
        helper.assertTrue(!terminal.isCanceled(),
                "Final recovered life incorrectly prevented death");
        LegacyMob atlasCrystalEntity = (LegacyMob) LegacyWorldContent.mobType("atlascrystal")
                .create(helper.getLevel());
        helper.assertTrue(atlasCrystalEntity != null && !atlasCrystalEntity.hasRecoveredBasicAi(),
                "An explicit empty legacy AI override was not preserved");
        LegacyMob contestHologramEntity = (LegacyMob) LegacyWorldContent.mobType("contest_hologram")
                .create(helper.getLevel());
        helper.assertTrue(contestHologramEntity != null && contestHologramEntity.hasRecoveredWatchAi()
                        && !contestHologramEntity.hasRecoveredBasicAi(),
                "Recovered watch-only AI was flattened");
        LegacyMob orbiterEntity = (LegacyMob) LegacyWorldContent.mobType("orbiter")
                .create(helper.getLevel());
        helper.assertTrue(orbiterEntity != null && orbiterEntity.hasRecoveredFloatingAi()
                        && orbiterEntity.isNoGravity()
                        && orbiterEntity.getMoveControl().getClass().getSimpleName().equals("LegacyFloatingMoveControl"),
                "Recovered EntityFloatingBase inheritance was flattened");
        LegacyMob seaSerpentEntity = (LegacyMob) LegacyWorldContent.mobType("sea_serpent").create(helper.getLevel());
        LegacyMob screacherEntity = (LegacyMob) LegacyWorldContent.mobType("screacher").create(helper.getLevel());
        LegacyMob atlasCrystalLootFallback = (LegacyMob) LegacyWorldContent.mobType("atlascrystal")
                .create(helper.getLevel());
        // The route totals are exact. orbiter, sea_serpent and screacher each resolve to a single
        // table id, and the sea serpent's id is written without the underscore. atlascrystal has
        // no route and yields an empty list.
        helper.assertTrue(LegacyMob.recoveredLootRouteCount() == 131
                        && LegacyMob.recoveredChanceLootRouteCount() == 6
                        && LegacyMob.recoveredRandomLootRouteCount() == 3
                        && orbiterEntity.getRecoveredLootCandidates().equals(List.of(id("orbiter")))
                        && seaSerpentEntity != null && seaSerpentEntity.getRecoveredLootCandidates()
                        .equals(List.of(id("seaserpent")))
                        && screacherEntity != null && screacherEntity.getRecoveredLootCandidates()
                        .equals(List.of(id("screacher")))
                        && atlasCrystalLootFallback != null
                        && atlasCrystalLootFallback.getRecoveredLootCandidates().isEmpty(),
                "Recovered root-level entity loot routing is incomplete");
        BlockPos orbiterLootOrigin = helper.absolutePos(new BlockPos(1, 2, 1));
        for (int used = 0; used < 4; used++) {
            // consumeRecoveredLife must succeed four times to leave the Orbiter on its final life.
            // Only then does the death below reach loot instead of being spent as another life.
            helper.assertTrue(orbiterEntity.consumeRecoveredLife(),
                    "Could not advance Orbiter to its final recovered life");
        }
        orbiterEntity.moveTo(orbiterLootOrigin.getX() + 0.5d, orbiterLootOrigin.getY(),
                orbiterLootOrigin.getZ() + 0.5d, 0.0F, 0.0F);
        // The Orbiter is added to the level before dying so its loot lands as item entities that
        // can be searched for.
        helper.getLevel().addFreshEntity(orbiterEntity);
        orbiterEntity.setHealth(1.0F);
        // Health 1 plus Float.MAX_VALUE damage makes the hit exceed any remaining health.
        orbiterEntity.hurt(orbiterEntity.damageSources().generic(), Float.MAX_VALUE);
        // A gravity_core within two blocks of the death point shows the final death went through
        // the Orbiter's own loot table.
        helper.assertTrue(!orbiterEntity.isAlive() && !helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                        new AABB(orbiterLootOrigin).inflate(2.0),
                        itemEntity -> itemEntity.getItem().is(LegacyContent.item("gravity_core"))).isEmpty(),
                "Final-life Orbiter death did not use its recovered loot table");
        LegacyMob atlasSpireEntity = (LegacyMob) LegacyWorldContent.mobType("atlasspire")
                .create(helper.getLevel());
        // 1024 is the upper bound of the vanilla max-health attribute, so a larger boss health is
        // expected to clamp to exactly that.
        helper.assertTrue(atlasSpireEntity != null && atlasSpireEntity.getMaxHealth() == 1024.0F
                        && LegacyWorldContent.mobType("andromeda").clientTrackingRange() == 32,
                "Boss health clamping or long-range entity tracking is incorrect");
        EntityType<LegacyAcidicConcoctionEntity> concoction =
                LegacyWorldContent.acidicConcoctionType();
        helper.assertTrue(Math.abs(concoction.getDimensions().width() - 0.25F) < 0.001F
                        && concoction.updateInterval() == 20,
                "Recovered projectile dimensions or network interval are incorrect");
        // 124 definitions are expected. The asteroid renders at range with scale 30, and the
        // soundwave bullet alternates.
        helper.assertTrue(LegacyProjectileRenderMetadata.recoveredDefinitionCount() == 124
                        && LegacyProjectileRenderMetadata.get("asteroid").farRender()
                        && LegacyProjectileRenderMetadata.get("asteroid").scale() == 30.0F
                        && LegacyProjectileRenderMetadata.get("soundwave_bullet").alternating(),
                "Recovered direct projectile renderer metadata is incomplete");
        LegacyMobRenderMetadata.RendererDefinition acidback =
                LegacyMobRenderMetadata.renderer("acidback");
        LegacyMobRenderMetadata.ModelDefinition acidbackModel =
                LegacyMobRenderMetadata.model("ModelAcidback");
        LegacyMobRenderMetadata.ModelDefinition deviantZombieModel =
                LegacyMobRenderMetadata.model("ModelDeviantZombie");
        LegacyMobRenderMetadata.PartDefinition deviantZombieBody = deviantZombieModel.parts().stream()
                .filter(part -> "body".equals(part.name())).findFirst().orElse(null);
        // Models are an exact 203 while renderers only need at least 163. Acidback uses a 128 × 64
        // texture with 15 parts holding 15 cubes in total.
        helper.assertTrue(LegacyMobRenderMetadata.recoveredModelCount() == 203
                        && LegacyMobRenderMetadata.recoveredRendererCount() >= 163
                        && acidback != null && acidback.modelClass().equals("ModelAcidback")
                        && acidback.texture().getPath().equals("textures/entity/starforge/acidback.png")
                        && acidbackModel.textureWidth() == 128 && acidbackModel.textureHeight() == 64
                        && acidbackModel.parts().size() == 15
                        && acidbackModel.parts().stream().mapToInt(part -> part.cubes().size()).sum() == 15,
                "Recovered strict mob model/renderer metadata is incomplete");
        // 0.34906584 radians is 20 degrees.
        helper.assertTrue(deviantZombieBody != null && Math.abs(
                        deviantZombieBody.rotationX() - 0.34906584F) < 0.0001F,
                "Recovered deviant-zombie model lost its fixed body rotation");
        helper.assertTrue(BuiltInRegistries.ITEM.containsKey(id("replica_infinity_gauntlet")),
                "Replica Infinity Gauntlet is missing");
        helper.assertTrue(BuiltInRegistries.ITEM.containsKey(id("concentrated_acid_bucket")),
                "Concentrated acid bucket is missing");
        helper.assertTrue(BuiltInRegistries.BLOCK.containsKey(id("concentrated_acid")),
                "Concentrated acid block is missing");
        helper.assertTrue(BuiltInRegistries.ITEM.get(id("replica_infinity_gauntlet"))
                        instanceof ReplicaInfinityGauntletItem,
                "Replica Infinity Gauntlet behavior was not installed");
        helper.assertTrue(BuiltInRegistries.ITEM.get(id("relic_of_the_mirage"))
                        instanceof RelicOfMirageItem,
                "Relic of the Mirage behavior was not installed");
        helper.assertTrue(BuiltInRegistries.ITEM.get(id("razor_of_infinity"))
                        instanceof RazorOfInfinityItem,
                "Razor of Infinity behavior was not installed");
        for (String returningWeapon : new String[] {
                "razor_of_infinity", "infinity_trident", "infinity_trident_mk2", "ionic_chakram"
        }) {
            helper.assertTrue(LegacyReturningWeaponItem.isRecoveredReturningWeapon(
                            LegacyContent.item(returningWeapon)),
                    returningWeapon + " does not use recovered returning-weapon behavior");
        }
        helper.assertTrue(BuiltInRegistries.ITEM.get(id("cube_duality"))
                        instanceof RawInfinityStoneItem,
                "Raw Infinity Cube behavior was not installed");
        helper.assertTrue(BuiltInRegistries.ITEM.get(id("ironheart_elixir")) instanceof LegacyArtifactItem
                        && BuiltInRegistries.ITEM.get(id("potion_polarizer")) instanceof LegacyArtifactItem
                        && BuiltInRegistries.ITEM.get(id("super_charged_injection")) instanceof LegacyArtifactItem,
                "Recovered artifact-family behavior was not installed");
        List<Component> strippedGemTooltip = new ArrayList<>();
        LegacyContent.item("gem_corruption").appendHoverText(
                new ItemStack(LegacyContent.item("gem_corruption")), null, strippedGemTooltip,
                TooltipFlag.Default.NORMAL);
        // 72 descriptions are expected. getString joins sibling text, so the full sentence must
        // come out whole while its first sibling carries the gold color.
        helper.assertTrue(LegacyItemFactory.recoveredDescriptionCount() == 72
                        && strippedGemTooltip.size() == 1
                        && "An ancient gem containing an essence of conciousness."
                        .equals(strippedGemTooltip.get(0).getString())
                        && !strippedGemTooltip.get(0).getSiblings().isEmpty()
                        && strippedGemTooltip.get(0).getSiblings().get(0).getStyle().getColor().getValue()
                        == ChatFormatting.GOLD.getColor(),
                "Recovered ItemBasicDescription/ItemIngotedStone tooltips are incomplete");
        List<Component> augmentTooltip = new ArrayList<>();
        Item augment = LegacyContent.item("augment_slide_invisibility");
        augment.appendHoverText(new ItemStack(augment), null, augmentTooltip,
                TooltipFlag.Default.NORMAL);
        // Augment slides stack to 1 and show exactly two lines, each compared as an exact string.
        helper.assertTrue(new ItemStack(augment).getMaxStackSize() == 1
                        && augmentTooltip.size() == 2
                        && "Used in the Augmentor with an Augmenticon Box.".equals(augmentTooltip.get(0).getString())
                        && "Ability: Invisbility".equals(augmentTooltip.get(1).getString()),
                "Recovered Augment Slide descriptions or stack limits are incomplete");
        int armorPieces = 0;
        // Check every piece of every set instead of relying on a count alone.
        for (String armorSet : LegacyArmorItem.SET_IDS) {
            for (String slot : new String[]{"helmet", "chestplate", "leggings", "boots"}) {
                Item armor = LegacyContent.item(armorSet + "_" + slot);
                helper.assertTrue(armor instanceof LegacyArmorItem,
                        armorSet + "_" + slot + " is not equippable recovered armor");
                armorPieces += 1;
            }
        }
        // 46 = 11 × 4 + 2, so this passes only when SET_IDS lists 11 sets alongside the two
        // standalone pieces.
        helper.assertTrue(LegacyContent.item("celestialheadguard") instanceof LegacyArmorItem
                        && LegacyContent.item("filtrationmask") instanceof LegacyArmorItem
                        && armorPieces + 2 == 46,
                "Expected all 46 recovered armor pieces");
        ArmorItem lostChestplate = (ArmorItem) LegacyContent.item("vampyreon_chestplate");
        // The chestplate must have defense 32 and toughness 3.0, and it must not be damageable.
        helper.assertTrue(lostChestplate.getType() == ArmorItem.Type.CHESTPLATE
                        && lostChestplate.getDefense() == 32
                        && lostChestplate.getToughness() == 3.0F
                        && !new ItemStack(lostChestplate).isDamageableItem(),
                "Recovered Lost armor material stats do not match 1.12.2");
        for (String tool : new String[]{"celestialminerspickaxe", "crystal_pickaxe",
                "forgefirepickaxe", "forgefire_axe", "nightmare_pickaxe", "thermosaw"}) {
            helper.assertTrue(LegacyToolItem.isRecoveredTool(LegacyContent.item(tool)),
                    tool + " is not a functional 1.20.1 mining tool");
        }
        Item forgefire = LegacyContent.item("forgefirepickaxe");
        // Mining speed on emberslag must exceed 8 with no durability.
        helper.assertTrue(forgefire.getDestroySpeed(new ItemStack(forgefire),
                        LegacyContent.block("emberslag").defaultBlockState()) > 8.0F
                        && !new ItemStack(forgefire).isDamageableItem(),
                "Forgefire Pickaxe did not preserve its infinite durability or mining speed");
        helper.assertTrue(((LegacyRecoveredAbilityItem) LegacyContent.item("clay_terraformer")).hasCustomHoldPose()
                        && ((LegacyRecoveredAbilityItem) LegacyContent.item("storm_bauble")).hasCustomHoldPose()
                        && LegacyToolItem.hasCustomHoldPose(LegacyContent.item("thermosaw"))
                        && LegacyContent.item("replica_infinity_gauntlet") instanceof LegacyCustomHoldPose,
                "Recovered custom-hold items lost the old third-person bow-arm pose");
        for (String seedId : new String[]{"glowing_seeds", "emberleaf_seeds", "pickle_seeds",
                "moonflower_seeds", "carnivorous_seeds"}) {
            helper.assertTrue(LegacyContent.item(seedId) instanceof LegacySeedItem
                            && LegacyContent.item(seedId) instanceof LegacyPlantable,
                    seedId + " is not a functional recovered seed");
        }
        helper.assertTrue(LegacyContent.block("gloglobes") instanceof CropBlock
                        && LegacyContent.block("emberleaf") instanceof CropBlock
                        && LegacyContent.block("space_pickle") instanceof CropBlock
                        && LegacyContent.block("moon_flower") instanceof CropBlock
                        && LegacyContent.block("killer_vine") instanceof CropBlock,
                "Recovered crop blocks do not expose growth states");
        helper.assertTrue(LegacyContent.block("arena_brick_blue_stairs") instanceof StairBlock
                        && LegacyContent.block("arena_brick_blue_stairs").defaultBlockState()
                        .hasProperty(BlockStateProperties.STAIRS_SHAPE),
                "Recovered stair blocks do not expose modern stair states");
        helper.assertTrue(LegacyContent.block("factory_platform_half") instanceof SlabBlock
                        && LegacyContent.block("factory_platform_half").defaultBlockState()
                        .hasProperty(BlockStateProperties.SLAB_TYPE),
                "Recovered slab blocks do not expose modern slab states");
        helper.assertTrue(LegacyContent.block("forgeshroom_stem") instanceof RotatedPillarBlock
                        && LegacyContent.block("forgeshroom_stem").defaultBlockState()
                        .hasProperty(BlockStateProperties.AXIS),
                "Recovered pillar blocks do not expose modern axis states");
        helper.assertTrue(LegacyContent.block("champion_carpet_cut").defaultBlockState()
                        .hasProperty(BlockStateProperties.HORIZONTAL_FACING),
                "Recovered directional blocks do not expose facing states");
        helper.assertTrue(LegacyContent.block("acidbulbs") instanceof BushBlock
                        && LegacyContent.block("arena_glass_blue") instanceof TransparentBlock,
                "Recovered plants and glass were flattened into generic cubes");
        helper.assertTrue(LegacyContent.block("selection_preview").defaultBlockState().getCollisionShape(
                        helper.getLevel(), new BlockPos(0, 1, 0), CollisionContext.empty()).isEmpty(),
                "Recovered no-collision blocks still have a solid collision shape");
        // 15 is the maximum light level.
        helper.assertTrue(LegacyContent.block("acid_lantern").defaultBlockState()
                        .getLightEmission(helper.getLevel(), new BlockPos(0, 1, 0)) == 15,
                "Recovered light blocks do not emit their original full light level");
        helper.setBlock(new BlockPos(5, 1, 5), LegacyContent.block("slide_puzzle_alien_5"));
        helper.setBlock(new BlockPos(5, 1, 4), LegacyContent.block("slide_puzzle_alien_17"));
        BlockPos absoluteSlideTile = helper.absolutePos(new BlockPos(5, 1, 5));
        LegacyBlockInteraction.use(LegacyContent.block("slide_puzzle_alien_5").defaultBlockState(),
                helper.getLevel(), helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteSlideTile), Direction.UP, absoluteSlideTile, false));
        // Using tile 5 must swap it with tile 17 directly north. Both positions are checked, so a
        // one-sided copy fails.
        helper.assertTrue(helper.getBlockState(new BlockPos(5, 1, 5))
                        .is(LegacyContent.block("slide_puzzle_alien_17"))
                        && helper.getBlockState(new BlockPos(5, 1, 4))
                        .is(LegacyContent.block("slide_puzzle_alien_5")),
                "Recovered Alien Slide puzzle blocks do not exchange with tile 17");
        BlockPos absoluteLightSwitch = helper.absolutePos(new BlockPos(6, 1, 5));
        helper.setBlock(new BlockPos(6, 1, 5), LegacyContent.block("light_switch_off"));
        LegacyBlockInteraction.use(helper.getBlockState(new BlockPos(6, 1, 5)),
                helper.getLevel(), helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightSwitch), Direction.UP, absoluteLightSwitch, false));
        helper.assertTrue(helper.getBlockState(new BlockPos(6, 1, 5))
                        .is(LegacyContent.block("light_switch_on")),
                "Recovered two-block light switch does not toggle");
        helper.setBlock(new BlockPos(6, 1, 5), LegacyContent.block("rift_entangled_tile"));
        Player analyzerPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        analyzerPlayer.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(LegacyContent.item("power_analyzer")));
        // The rift tile replaces the light switch at (6, 1, 5), so absoluteLightSwitch is still
        // the matching hit position. The coordinator below reuses it the same way.
        LegacyBlockInteraction.use(helper.getBlockState(new BlockPos(6, 1, 5)),
                helper.getLevel(), analyzerPlayer, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightSwitch), Direction.UP, absoluteLightSwitch, false));
        // AMOUNT starts at its default, and one use with the power analyzer in hand must advance
        // it to 1.
        helper.assertTrue(helper.getBlockState(new BlockPos(6, 1, 5))
                        .getValue(LegacyRiftEntangledTileBlock.AMOUNT) == 1,
                "Recovered Rift Entangled Tile does not expose or cycle its 16 states");
        helper.setBlock(new BlockPos(6, 1, 5), LegacyContent.block("launch_coordinator_blue_1")
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        Player shapePlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        shapePlayer.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(LegacyContent.item("configuration_cell_shape")));
        LegacyBlockInteraction.use(helper.getBlockState(new BlockPos(6, 1, 5)),
                helper.getLevel(), shapePlayer, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightSwitch), Direction.UP, absoluteLightSwitch, false));
        BlockState changedCoordinator = helper.getBlockState(new BlockPos(6, 1, 5));
        // The held shape cell is consumed and the shape moves away from 1. coordinatorColor stays
        // 1 and the WEST facing carries over to the new block.
        helper.assertTrue(changedCoordinator.getBlock() instanceof LegacyLaunchCoordinatorBlock coordinator
                        && coordinator.coordinatorColor() == 1 && coordinator.coordinatorShape() != 1
                        && changedCoordinator.getValue(BlockStateProperties.HORIZONTAL_FACING) == Direction.WEST
                        && shapePlayer.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(),
                "Recovered Launch Coordinator configuration behavior is incomplete");
        List<Component> coordinatorTooltip =
                new ArrayList<>();
        LegacyContent.item("launch_coordinator_blue_1").appendHoverText(
                new ItemStack(LegacyContent.item("launch_coordinator_blue_1")), null,
                coordinatorTooltip, TooltipFlag.Default.NORMAL);
        // Both tooltip lines are compared as exact strings and in order.
        helper.assertTrue(coordinatorTooltip.size() == 2
                        && "Becomes a random launch coordinator when placed."
                        .equals(coordinatorTooltip.get(0).getString())
                        && "Drops nothing when mined.".equals(coordinatorTooltip.get(1).getString()),
                "Recovered Launch Coordinator block-item tooltip is missing");
        BlockPos absoluteLightTile = helper.absolutePos(new BlockPos(7, 1, 5));
        helper.setBlock(new BlockPos(7, 1, 5), LegacyContent.block("light_tile_dark"));
        helper.setBlock(new BlockPos(7, 1, 4), LegacyContent.block("light_tile_dark"));
        helper.setBlock(new BlockPos(8, 1, 5), LegacyContent.block("light_tile_lit"));
        LegacyBlockInteraction.use(helper.getBlockState(new BlockPos(7, 1, 5)),
                helper.getLevel(), helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        // One use flips the clicked tile and its neighbors: the two dark tiles turn lit and the
        // lit tile to the east turns dark.
        helper.assertTrue(helper.getBlockState(new BlockPos(7, 1, 5))
                        .is(LegacyContent.block("light_tile_lit"))
                        && helper.getBlockState(new BlockPos(7, 1, 4))
                        .is(LegacyContent.block("light_tile_lit"))
                        && helper.getBlockState(new BlockPos(8, 1, 5))
                        .is(LegacyContent.block("light_tile_dark")),
                "Recovered Light Tile does not toggle itself and its neighbors");
        helper.setBlock(new BlockPos(7, 1, 5), LegacyContent.block("rotatable_tile")
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        helper.setBlock(new BlockPos(7, 1, 4), LegacyContent.block("rotatable_tile")
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        LegacyBlockInteraction.use(helper.getBlockState(new BlockPos(7, 1, 5)),
                helper.getLevel(), helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        // Each tile turns one step clockwise: the clicked one from NORTH to EAST, and its neighbor
        // from WEST to NORTH.
        helper.assertTrue(helper.getBlockState(new BlockPos(7, 1, 5))
                        .getValue(BlockStateProperties.HORIZONTAL_FACING) == Direction.EAST
                        && helper.getBlockState(new BlockPos(7, 1, 4))
                        .getValue(BlockStateProperties.HORIZONTAL_FACING) == Direction.NORTH,
                "Recovered Rotatable Tile does not rotate itself and its neighbors");
        // Row and ring puzzle blocks share one origin with three tiles to its east.
        BlockPos rowOrigin = new BlockPos(7, 1, 5);
        BlockPos rowTarget1 = rowOrigin.east();
        BlockPos rowTarget2 = rowTarget1.east();
        BlockPos rowTarget3 = rowTarget2.east();
        helper.setBlock(rowOrigin, LegacyContent.block("row_toggle_button"));
        helper.setBlock(rowTarget1, LegacyContent.block("row_toggle_tile"));
        helper.setBlock(rowTarget2, LegacyContent.block("row_toggle_tile")
                .defaultBlockState().setValue(LegacyRowPuzzleBlocks.ACTIVE, true));
        // rowOrigin is (7, 1, 5), the light tile's position, so absoluteLightTile remains the
        // correct hit point for every row-puzzle use.
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        // Toggle inverts every tile in the row: target1 goes false to true and target2 goes true
        // to false.
        helper.assertTrue(helper.getBlockState(rowTarget1).getValue(LegacyRowPuzzleBlocks.ACTIVE)
                        && !helper.getBlockState(rowTarget2).getValue(LegacyRowPuzzleBlocks.ACTIVE),
                "Recovered Row Toggle button does not invert its row");
        helper.setBlock(rowOrigin, LegacyContent.block("row_increment_button"));
        helper.setBlock(rowTarget1, LegacyContent.block("row_increment_tile")
                .defaultBlockState().setValue(LegacyRowPuzzleBlocks.INCREMENT_AMOUNT, 4));
        helper.setBlock(rowTarget2, LegacyContent.block("row_increment_tile")
                .defaultBlockState().setValue(LegacyRowPuzzleBlocks.INCREMENT_AMOUNT, 2));
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        // Increment wraps: 4 + 1 becomes 0 and 2 + 1 becomes 3, so INCREMENT_AMOUNT tops out at 4.
        helper.assertTrue(helper.getBlockState(rowTarget1)
                        .getValue(LegacyRowPuzzleBlocks.INCREMENT_AMOUNT) == 0
                        && helper.getBlockState(rowTarget2)
                        .getValue(LegacyRowPuzzleBlocks.INCREMENT_AMOUNT) == 3,
                "Recovered Row Increment button does not wrap its row");
        helper.setBlock(rowOrigin, LegacyContent.block("row_slide_button"));
        for (int slideOffset = 0; slideOffset < 3; slideOffset++) {
            // rowTarget1.east(0) is rowTarget1 itself, so offsets 0 to 2 fill target1 to target3
            // with SLIDE_AMOUNT 0, 1 and 2.
            helper.setBlock(rowTarget1.east(slideOffset), LegacyContent.block("row_slide_tile")
                    .defaultBlockState().setValue(LegacyRowPuzzleBlocks.SLIDE_AMOUNT, slideOffset));
        }
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        // The slide shifts the row by one toward the button: values 0, 1, 2 become 1, 2, 0, with
        // the first value moving to the far end.
        helper.assertTrue(helper.getBlockState(rowTarget1)
                        .getValue(LegacyRowPuzzleBlocks.SLIDE_AMOUNT) == 1
                        && helper.getBlockState(rowTarget2)
                        .getValue(LegacyRowPuzzleBlocks.SLIDE_AMOUNT) == 2
                        && helper.getBlockState(rowTarget3)
                        .getValue(LegacyRowPuzzleBlocks.SLIDE_AMOUNT) == 0,
                "Recovered Row Slide button does not rotate its row");
        helper.setBlock(rowOrigin, LegacyContent.block("ring_tile"));
        helper.setBlock(rowTarget1, LegacyContent.block("ring_tile"));
        // This tile sits diagonally north-west of the origin, one of the eight neighbors the ring
        // tile flips.
        BlockPos ringActiveNeighbor = rowOrigin.offset(-1, 0, -1);
        helper.setBlock(ringActiveNeighbor, LegacyContent.block("ring_tile")
                .defaultBlockState().setValue(LegacyRowPuzzleBlocks.ACTIVE, true));
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        // Only the neighbors flip and the origin itself stays inactive. The east tile goes false
        // to true and the north-west tile goes true to false.
        helper.assertTrue(!helper.getBlockState(rowOrigin).getValue(LegacyRowPuzzleBlocks.ACTIVE)
                        && helper.getBlockState(rowTarget1).getValue(LegacyRowPuzzleBlocks.ACTIVE)
                        && !helper.getBlockState(ringActiveNeighbor).getValue(LegacyRowPuzzleBlocks.ACTIVE),
                "Recovered Ring Tile does not invert its eight neighbors");
        // The ring slide button sits on top of the origin, so it gets its own hit position rather
        // than absoluteLightTile.
        BlockPos ringSlideButton = rowOrigin.above();
        helper.setBlock(ringSlideButton, LegacyContent.block("ring_slide_button"));
        // rowTarget1 is reset to an inactive ring tile because the ring-tile check above left it
        // active.
        helper.setBlock(rowTarget1, LegacyContent.block("ring_tile"));
        helper.setBlock(rowTarget2, LegacyContent.block("ring_tile")
                .defaultBlockState().setValue(LegacyRowPuzzleBlocks.ACTIVE, true));
        helper.setBlock(rowTarget3, LegacyContent.block("ring_tile"));
        BlockPos absoluteRingSlide = helper.absolutePos(ringSlideButton);
        LegacyBlockInteraction.use(helper.getBlockState(ringSlideButton), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteRingSlide), Direction.UP, absoluteRingSlide, false));
        // Targets start false, true, false. After one slide, target1 has taken target2's value and
        // target2 has taken target3's.
        helper.assertTrue(helper.getBlockState(rowTarget1).getValue(LegacyRowPuzzleBlocks.ACTIVE)
                        && !helper.getBlockState(rowTarget2).getValue(LegacyRowPuzzleBlocks.ACTIVE),
                "Recovered Ring Slide button does not rotate its row");

        helper.setBlock(rowOrigin, LegacyContent.block("light_reflector")
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        LegacyLightReflectorBlock reflector = (LegacyLightReflectorBlock) LegacyContent.block("light_reflector");
        // The reflector turns clockwise from NORTH to EAST, and facing EAST it emits along +X and
        // +Z. List equality is order-sensitive, so the beam order matters.
        helper.assertTrue(helper.getBlockState(rowOrigin).getValue(BlockStateProperties.HORIZONTAL_FACING)
                        == Direction.EAST
                        && reflector.beamDirections(helper.getBlockState(rowOrigin))
                        .equals(List.of(new Vec3(1.0D, 0.0D, 0.0D), new Vec3(0.0D, 0.0D, 1.0D))),
                "Recovered Light Reflector rotation or beam directions are incorrect");

        // Clear the 9x9 grid and three corner positions, then light only the first grid tile.
        BlockPos chargerOrigin = new BlockPos(12, 1, 12);
        // The grid starts two blocks east and south of the charger and spans 9 × 9 tiles, so it
        // covers offsets (2, 2) through (10, 10).
        BlockPos chargerFirstTile = chargerOrigin.offset(2, 0, 2);
        helper.setBlock(chargerOrigin, LegacyContent.block("high_powered_charger"));
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                helper.setBlock(chargerFirstTile.offset(x, 0, z), Blocks.AIR);
            }
        }
        // These three positions around the charger are cleared too; the fourth, (2, 2), is the
        // grid's first tile, lit below.
        helper.setBlock(chargerOrigin.offset(-2, 0, -2), Blocks.AIR);
        helper.setBlock(chargerOrigin.offset(2, 0, -2), Blocks.AIR);
        helper.setBlock(chargerOrigin.offset(-2, 0, 2), Blocks.AIR);
        helper.setBlock(chargerFirstTile, LegacyContent.block("light_tile_lit"));
        Player chargerPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        chargerPlayer.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(LegacyContent.item("superchargedcell")));
        // Sneaking is cleared so the use runs as a plain, non-sneaking interaction.
        chargerPlayer.setShiftKeyDown(false);
        BlockPos absoluteChargerOrigin = helper.absolutePos(chargerOrigin);
        AABB chargerDropArea = new AABB(absoluteChargerOrigin).inflate(3.0D);
        // Overcharged cells already lying in the area are counted first, so the check compares the
        // increase rather than an absolute count.
        int existingOverchargedCells = helper.getLevel().getEntitiesOfClass(ItemEntity.class, chargerDropArea)
                .stream().map(ItemEntity::getItem).filter(stack -> stack.is(LegacyContent.item("overcharged_cell")))
                .mapToInt(ItemStack::getCount).sum();
        LegacyBlockInteraction.use(helper.getBlockState(chargerOrigin), helper.getLevel(), chargerPlayer,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteChargerOrigin), Direction.UP,
                        absoluteChargerOrigin, false));
        int overchargedCells = helper.getLevel().getEntitiesOfClass(ItemEntity.class, chargerDropArea)
                .stream().map(ItemEntity::getItem).filter(stack -> stack.is(LegacyContent.item("overcharged_cell")))
                .mapToInt(ItemStack::getCount).sum();
        // A successful run consumes the held supercharged cell, drops exactly one overcharged cell
        // and resets the lit first tile to dark.
        helper.assertTrue(chargerPlayer.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()
                        && overchargedCells == existingOverchargedCells + 1
                        && helper.getBlockState(chargerFirstTile).is(LegacyContent.block("light_tile_dark")),
                "Recovered High Powered Charger does not craft/reset its 9x9 grid: held="
                        + chargerPlayer.getItemInHand(InteractionHand.MAIN_HAND).getCount()
                        + ", drops=" + existingOverchargedCells + "->" + overchargedCells
                        + ", start=" + helper.getBlockState(chargerFirstTile));
        helper.setBlock(rowOrigin, LegacyContent.block("whack_block_lit"));
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        helper.assertTrue(helper.getBlockState(rowOrigin).is(LegacyContent.block("whack_block_unpowered")),
                "Recovered lit Whack target does not reset");
        helper.setBlock(rowOrigin, LegacyContent.block("present"));
        Player presentPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        LegacyBlockInteraction.use(helper.getBlockState(rowOrigin), helper.getLevel(), presentPlayer,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteLightTile), Direction.UP, absoluteLightTile, false));
        helper.assertTrue(helper.getBlockState(rowOrigin).isAir()
                        && presentPlayer.getInventory().contains(new ItemStack(LegacyContent.item("dark_gift"))),
                "Recovered Present does not grant Dark Gift and consume itself");

        BlockPos auradineCenter = new BlockPos(22, 1, 2);
        BlockPos auradineEast = auradineCenter.east(2);
        // This one is three blocks due south of the center.
        BlockPos auradineSoutheast = auradineCenter.south(3);
        BlockState auradine = LegacyContent.block("auradine_ore").defaultBlockState()
                .setValue(LegacyAuradineOreBlock.AMOUNT, 2);
        helper.setBlock(auradineCenter, auradine);
        helper.setBlock(auradineEast, auradine);
        helper.setBlock(auradineSoutheast, auradine);
        Player drainPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        drainPlayer.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(LegacyContent.item("chlorodivergent_solution")));
        BlockPos absoluteAuradine = helper.absolutePos(auradineCenter);
        LegacyBlockInteraction.use(helper.getBlockState(auradineCenter), helper.getLevel(), drainPlayer,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteAuradine), Direction.UP,
                        absoluteAuradine, false));
        // Worked numbers: all three start at AMOUNT 2. The used block ends at 0, the block two
        // east ends at 3, and the block three south keeps 2. The solution in hand is consumed.
        helper.assertTrue(helper.getBlockState(auradineCenter).getValue(LegacyAuradineOreBlock.AMOUNT) == 0
                        && helper.getBlockState(auradineEast).getValue(LegacyAuradineOreBlock.AMOUNT) == 3
                        && helper.getBlockState(auradineSoutheast).getValue(LegacyAuradineOreBlock.AMOUNT) == 2
                        && drainPlayer.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(),
                "Recovered Auradine charge transfer is incomplete");

        BlockPos exothermitePos = auradineCenter.south(6);
        helper.setBlock(exothermitePos, LegacyContent.block("exothermite_ore"));
        // Acid directly above is the condition under test. randomTick is called by hand so the
        // result does not depend on random scheduling.
        helper.setBlock(exothermitePos.above(), LostFluids.CONCENTRATED_ACID_BLOCK.get());
        ((LegacyBooleanHarvestOreBlock) LegacyContent.block("exothermite_ore"))
                .randomTick(helper.getBlockState(exothermitePos), helper.getLevel(),
                        helper.absolutePos(exothermitePos), helper.getLevel().random);
        helper.assertTrue(helper.getBlockState(exothermitePos).getValue(LegacyBooleanHarvestOreBlock.ACTIVE),
                "Recovered Exothermite does not activate below acid");
        // With the acid removed, another random tick must clear ACTIVE.
        helper.setBlock(exothermitePos.above(), Blocks.AIR);
        ((LegacyBooleanHarvestOreBlock) LegacyContent.block("exothermite_ore"))
                .randomTick(helper.getBlockState(exothermitePos), helper.getLevel(),
                        helper.absolutePos(exothermitePos), helper.getLevel().random);
        helper.assertTrue(!helper.getBlockState(exothermitePos).getValue(LegacyBooleanHarvestOreBlock.ACTIVE),
                "Recovered Exothermite stays active without acid");

        BlockPos incanditePos = exothermitePos.east(3);
        helper.setBlock(incanditePos, LegacyContent.block("incandescite_ore"));
        LegacyMob flashflyEntity = Objects.requireNonNull((LegacyMob)
                LegacyWorldContent.mobType("flashfly").create(helper.getLevel()));
        BlockPos absoluteIncandite = helper.absolutePos(incanditePos);
        // The Flashfly dies one block east of the incandescite ore, which must then be ACTIVE.
        flashflyEntity.moveTo(absoluteIncandite.getX() + 1.0D, absoluteIncandite.getY(),
                absoluteIncandite.getZ(), 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(flashflyEntity);
        flashflyEntity.die(flashflyEntity.damageSources().magic());
        // The catatonite part only reads the default state: AMOUNT must start at 0.
        helper.assertTrue(helper.getBlockState(incanditePos)
                        .getValue(LegacyBooleanHarvestOreBlock.ACTIVE)
                        && LegacyContent.block("catatonite_ore").defaultBlockState()
                        .getValue(LegacyCatatoniteOreBlock.AMOUNT) == 0,
                "Recovered Flashfly death activation or Catatonite state is incomplete");

        BlockPos orbiterBlossom = new BlockPos(4, 6, 4);
        BlockPos orbiterCatatonite = orbiterBlossom.east(2);
        helper.setBlock(orbiterBlossom, LegacyContent.block("bumblefruit"));
        helper.setBlock(orbiterCatatonite, LegacyContent.block("catatonite_ore"));
        BlockPos absoluteBlossom = helper.absolutePos(orbiterBlossom);
        // Item entities already near the blossom are discarded first. That way the later count
        // sees only what this dash knocks loose, and exactly 1 Bumble Blossom is expected.
        for (ItemEntity droppedItem : helper.getLevel().getEntitiesOfClass(
                ItemEntity.class, new AABB(absoluteBlossom).inflate(3.0D))) {
            droppedItem.discard();
        }
        LegacyMob orbiter = Objects.requireNonNull((LegacyMob)
                LegacyWorldContent.mobType("orbiter").create(helper.getLevel()));
        orbiter.moveTo(absoluteBlossom.getX() + 0.5D, absoluteBlossom.getY(),
                absoluteBlossom.getZ() + 0.5D, 0.0F, 0.0F);
        orbiter.setNoAi(true);
        helper.getLevel().addFreshEntity(orbiter);
        // spawnWithNoFreeWill keeps the zombie still, and moveTo centres it on its block. This
        // keeps the target at the same spot relative to the orbiter on every run.
        Zombie orbiterTarget = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 9, 6, 4);
        BlockPos absoluteBillboardTarget = helper.absolutePos(new BlockPos(9, 6, 4));
        orbiterTarget.moveTo(absoluteBillboardTarget.getX() + 0.5D, absoluteBillboardTarget.getY(),
                absoluteBillboardTarget.getZ() + 0.5D, 0.0F, 0.0F);
        orbiter.setTarget(orbiterTarget);
        // tick() is driven by hand with tickCount pinned: 120 is where the dash must start and 121
        // is the first moving tick. setNoAi(true) stops the vanilla goal selector, so the dash
        // here has to come from code reached through tick() itself.
        orbiter.tickCount = 120;
        orbiter.tick();
        helper.assertTrue(orbiter.getOrbiterRecentDash() == 50,
                "Recovered Orbiter did not begin its 50-tick dash (tick="
                        + orbiter.tickCount + ", dash=" + orbiter.getOrbiterRecentDash()
                        + ", target=" + (orbiter.getTarget() == orbiterTarget)
                        + ", noAi=" + orbiter.isNoAi() + ")");
        orbiter.tickCount = 121;
        orbiter.tick();
        int movingDamage = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                        new AABB(absoluteBlossom).inflate(3.0D)).stream().map(ItemEntity::getItem)
                .filter(stack -> stack.is(LegacyContent.item("bumble_blossom")))
                .mapToInt(ItemStack::getCount).sum();
        // The catatonite two blocks east of the blossom starts at AMOUNT 0, the default checked
        // above. It must read 1 after a single moving tick, alongside exactly one dropped blossom.
        helper.assertTrue(helper.getBlockState(orbiterCatatonite).getValue(LegacyCatatoniteOreBlock.AMOUNT) == 1
                && movingDamage == 1,
                "Recovered Orbiter dash did not charge Catatonite or knock Bumble Fruit (amount="
                        + helper.getBlockState(orbiterCatatonite).getValue(LegacyCatatoniteOreBlock.AMOUNT)
                        + ", blossoms=" + movingDamage + ")");

        // Health is reset to full so that the kill proves the dashing hit deals the zombie's whole
        // max health. Damage that only covers what was left over would not pass.
        orbiterTarget.setHealth(orbiterTarget.getMaxHealth());
        orbiter.doHurtTarget(orbiterTarget);
        // The dash counter must still be above 0 here, because the full-health kill is expected
        // only while the dash is active.
        helper.assertTrue(!orbiterTarget.isAlive() && orbiter.getOrbiterRecentDash() > 0,
                "Recovered Orbiter dash did not deal 100% max-health damage");

        helper.assertTrue(LegacyContent.block("auradine_ore") instanceof LegacySpecialHarvest
                        && LegacySimpleSpecialHarvestBlock.recoveredDefinitionCount() == 14,
                "Recovered protected-dimension special-harvest family is incomplete");
        ResourceKey<Level> murkKey = ResourceKey.create(Registries.DIMENSION, id("infinitemurk"));
        // requireNonNull makes a missing Infinite Murk level fail here with an exception.
        ServerLevel murkLevel = Objects.requireNonNull(helper.getLevel().getServer().getLevel(murkKey));
        helper.assertTrue(murkLevel != null,
                "Infinite Murk dimension is unavailable for harvest checks");
        // This position is absolute within the Infinite Murk level, not relative to the test
        // structure.
        BlockPos specialHarvestPos = new BlockPos(0, 100, 0);
        BlockState sunstoneOre = LegacyContent.block("sunstone_ore").defaultBlockState();
        murkLevel.setBlockAndUpdate(specialHarvestPos, sunstoneOre);
        AABB specialDropArea = new AABB(specialHarvestPos).inflate(2.0D);
        // Sunstones already on the ground are counted first, so the check measures the increase.
        int sunstonesBefore = murkLevel.getEntitiesOfClass(ItemEntity.class, specialDropArea)
                .stream().map(ItemEntity::getItem).filter(stack -> stack.is(LegacyContent.item("sunstone")))
                .mapToInt(ItemStack::getCount).sum();
        Player harvester = helper.makeMockPlayer(GameType.SURVIVAL);
        harvester.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LegacyContent.item("thermosaw")));
        BlockEvent.BreakEvent originalBreakEvent = new BlockEvent.BreakEvent(murkLevel,
                specialHarvestPos, sunstoneOre, harvester);
        // The handler is called directly. It must cancel the event yet still leave air and one
        // extra sunstone, so it does the removal and drop itself. The position must also count as
        // a no-build biome.
        LegacyDimensionalEvents.onBreak(originalBreakEvent);
        int sunstonesAfter = murkLevel.getEntitiesOfClass(ItemEntity.class, specialDropArea)
                .stream().map(ItemEntity::getItem).filter(stack -> stack.is(LegacyContent.item("sunstone")))
                .mapToInt(ItemStack::getCount).sum();
        helper.assertTrue(LegacyDimensionalEvents.isNoBuildBiome(murkLevel, specialHarvestPos)
                        && originalBreakEvent.isCanceled()
                        && murkLevel.getBlockState(specialHarvestPos).isAir()
                        && sunstonesAfter == sunstonesBefore + 1,
                "Recovered protected-dimension harvest event is inactive");

        // Seven key blocks with crystals on top complete the gate around the placed crystal.
        BlockPos crystalPos = new BlockPos(35, 10, 35);
        Block blueCrystal = LegacyContent.block("power_block_blue");
        // Each pair is {dy, dz} relative to the block under the crystal, not {dx, dz}. Swapping
        // the two numbers moves the keys out of the pattern this placement check accepts.
        int[][] gateKeys = {{0, -1}, {0, -2}, {0, 1}, {0, 2}, {-2, 1}, {-2, 2}, {-2, 0}};
        helper.setBlock(crystalPos.below(), LegacyContent.block("power_key_block"));
        for (int[] key : gateKeys) {
            // key[0] is the vertical offset and key[1] the z offset, because the pair is passed as
            // (0, key[0], key[1]). So x never changes and all seven keys lie in one north-south
            // plane. They sit at y offsets 0 or -2 from the block under the crystal.
            BlockPos keyPos = crystalPos.below().offset(0, key[0], key[1]);
            helper.setBlock(keyPos, LegacyContent.block("power_key_block"));
            helper.setBlock(keyPos.above(), blueCrystal);
        }
        helper.setBlock(crystalPos, blueCrystal);
        Player activator = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos absoluteCrystal = helper.absolutePos(crystalPos);
        // setPlacedBy is called directly with an absolute position, so the gate logic runs without
        // a real player placement. The state passed in is read back from the level after
        // helper.setBlock put the crystal there.
        blueCrystal.setPlacedBy(helper.getLevel(), absoluteCrystal,
                helper.getLevel().getBlockState(absoluteCrystal), activator,
                new ItemStack(blueCrystal));
        // An active gate consumes the placed crystal, leaving air, and moves the activator to a
        // fixed point. Each coordinate is compared within 0.001 because positions are doubles.
        helper.assertTrue(helper.getLevel().getBlockState(absoluteCrystal).isAir()
                        && Math.abs(activator.getX() - 767.0D) < 0.001D
                        && Math.abs(activator.getY() - 32.0D) < 0.001D
                        && Math.abs(activator.getZ() - 357.0D) < 0.001D,
                "Recovered seven-key Power Crystal gate does not activate");

        BlockPos propertyTest = helper.absolutePos(new BlockPos(0, 1, 0));
        // The brick and its stairs have different hardness, 60 and 3, so each block's own value
        // must apply.
        helper.assertTrue(LegacyContent.block("arena_brick_blue")
                        .defaultBlockState().getDestroySpeed(helper.getLevel(), propertyTest) == 60.0F
                        && LegacyContent.block("arena_brick_blue_stairs")
                        .defaultBlockState().getDestroySpeed(helper.getLevel(), propertyTest) == 3.0F,
                "Recovered constructor hardness was not applied");
        // 6 is the expected result once the fractional value is converted into the 0 to 15 range.
        helper.assertTrue(LegacyContent.block("galdungeonreward2")
                        .defaultBlockState().getLightEmission(helper.getLevel(), propertyTest) == 6,
                "Fractional legacy light values were not converted to 0-15 light");
        helper.assertTrue(LegacyContent.block("arena_brick_blue").defaultBlockState()
                        .is(BlockTags.MINEABLE_WITH_PICKAXE)
                        && LegacyContent.block("arena_brick_blue").defaultBlockState()
                        .requiresCorrectToolForDrops()
                        && LegacyContent.block("murkplank_half").defaultBlockState()
                        .is(BlockTags.MINEABLE_WITH_AXE)
                        && !LegacyContent.block("murkplank_half").defaultBlockState()
                        .requiresCorrectToolForDrops(),
                "Recovered material mining tags or correct-tool rules are incorrect");
        List<ItemStack> platformDrops = Block.getDrops(LegacyContent.block("factory_platform_half")
                        .defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, SlabType.DOUBLE),
                helper.getLevel(), helper.absolutePos(new BlockPos(0, 1, 0)), null);
        // A double slab drops one stack of 2 slab items, not two stacks.
        helper.assertTrue(platformDrops.size() == 1
                        && platformDrops.get(0).is(LegacyContent.item("factory_platform_half"))
                        && platformDrops.get(0).getCount() == 2,
                "Recovered double slabs do not return both slab items");
        List<ItemStack> multiversiteDrops = Block.getDrops(LegacyContent.block("multiversite_overworld")
                        .defaultBlockState(), helper.getLevel(), helper.absolutePos(new BlockPos(0, 1, 0)), null);
        helper.assertTrue(multiversiteDrops.size() == 1
                        && multiversiteDrops.get(0).is(LegacyContent.item("fractured_multiversite")),
                "Multiversite ore did not preserve its fractured-multiversite drop");
        helper.assertTrue(Block.getDrops(LegacyContent.block("ion_bomb").defaultBlockState(),
                        helper.getLevel(), helper.absolutePos(new BlockPos(0, 1, 0)), null).isEmpty(),
                "Recovered intentional no-drop blocks now produce loot");
        // Only SpawnerBlock subclasses whose id is in this namespace count toward the 76.
        long ordinarySpawners = BuiltInRegistries.BLOCK.stream()
                .filter(block -> block instanceof SpawnerBlock)
                .filter(block -> {
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
                    return id != null && isLostInfinity(id);
                })
                .count();
        helper.assertTrue(ordinarySpawners == 76,
                "Expected all 76 custom mob spawners, found " + ordinarySpawners);
        BlockPos spawnerPos = new BlockPos(3, 1, 2);
        helper.setBlock(spawnerPos, LegacyContent.block("spawner_lab_wizard"));
        // The spawner's display entity must be a Lab Wizard, and breaking the spawner drops
        // nothing.
        helper.assertTrue(helper.getBlockEntity(spawnerPos) instanceof LegacySpawnerBlockEntity spawner
                        && spawner.getSpawner().getOrCreateDisplayEntity(helper.getLevel(),
                        helper.absolutePos(spawnerPos)).getType() == LegacyWorldContent.mobType("labwizard")
                        && Block.getDrops(LegacyContent.block("spawner_lab_wizard").defaultBlockState(),
                        helper.getLevel(), helper.absolutePos(spawnerPos), null).isEmpty(),
                "Recovered Lab Wizard spawner is inert, misconfigured, or drops itself");
        helper.setBlock(3, 1, 3, LegacyContent.block("killer_vine"));
        helper.assertTrue(helper.getBlockEntity(new BlockPos(3, 1, 3))
                        instanceof LegacyMachineBlockEntity
                        && LegacyContent.block("killer_vine") instanceof CropBlock,
                "Killer Vine is not both a growth-state crop and block-entity host");
        // Diamonds already near the filler are discarded so the final count of 4 can only come
        // from this machine.
        AABB shipmentDropArea = new AABB(helper.absolutePos(new BlockPos(1, 1, 1))).inflate(2.0D);
        for (ItemEntity droppedItem : helper.getLevel().getEntitiesOfClass(
                ItemEntity.class, shipmentDropArea, entity -> entity.getItem().is(Items.DIAMOND))) {
            droppedItem.discard();
        }
        helper.setBlock(1, 1, 1, LegacyContent.block("shipment_filler"));
        helper.assertTrue(helper.getBlockEntity(new BlockPos(1, 1, 1))
                        instanceof LegacyMachineBlockEntity machine
                        && machine.inventorySize() == 30,
                "Shipment Filler did not create its recovered 30-slot block entity");
        LegacyMachineBlockEntity shipmentFiller = (LegacyMachineBlockEntity)
                helper.getBlockEntity(new BlockPos(1, 1, 1));
        CompoundTag persistedMachine = new CompoundTag();
        // BurnTime = 37 must come back unchanged after load followed by saveWithFullMetadata.
        persistedMachine.putInt("BurnTime", 37);
        CompoundTag persistedStack = LegacyItemStackData.save(new ItemStack(Items.DIAMOND, 4));
        // The stack carries Slot 5 inside the Items list. After load it must sit in slot 5 with a
        // count of 4.
        persistedStack.putByte("Slot", (byte) 5);
        ListTag persistedItems = new ListTag();
        persistedItems.add(persistedStack);
        persistedMachine.put("Items", persistedItems);
        shipmentFiller.load(persistedMachine);
        CompoundTag rewrittenMachine = shipmentFiller.saveWithFullMetadata(helper.getLevel().registryAccess());
        helper.assertTrue(rewrittenMachine.getInt("BurnTime") == 37,
                "Unknown legacy machine fields were not preserved");
        helper.assertTrue(shipmentFiller.getItem(5).is(Items.DIAMOND)
                        && shipmentFiller.getItem(5).getCount() == 4,
                "Legacy machine inventory was not upgraded");
        // The capability is looked up with a null side and must report the same 30 slots as the
        // machine.
        helper.assertTrue(Capabilities.ItemHandler.BLOCK.getCapability(shipmentFiller.getLevel(),
                        shipmentFiller.getBlockPos(), shipmentFiller.getBlockState(), shipmentFiller, null)
                        instanceof IItemHandler inventoryHandler && inventoryHandler.getSlots() == 30,
                "Shipment Filler does not expose its NeoForge item-handler capability");
        // Removing the block must empty slot 5 of the still-referenced machine at once. The 4
        // diamonds are counted a tick later in the delayed check.
        helper.setBlock(1, 1, 1, Blocks.AIR);
        // 9 blocks are set up to drop their inventory on removal.
        helper.assertTrue(LegacyBlockEntities.inventoryDropBlockCount() == 9
                        && shipmentFiller.getItem(5).isEmpty(),
                "Recovered machine inventory-drop behavior is incomplete");
        helper.setBlock(2, 1, 1, LegacyContent.block("portal_nexus"));
        helper.assertTrue(helper.getBlockEntity(new BlockPos(2, 1, 1))
                        instanceof LegacyMachineBlockEntity nexus && nexus.inventorySize() == 0,
                "Portal Nexus did not create its recovered non-inventory block entity");
        // Vulnerability leaves ordinary damage unchanged and only scales max-health damage.
        Zombie effectEntity = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 3, 1, 1);
        effectEntity.addEffect(new MobEffectInstance(
                LegacyWorldContent.effectHolder("vulnerability"), 200));
        // Zeroing invulnerableTime before a hurt keeps vanilla hurt cooldown from absorbing the
        // hit. Health changes then reflect only the effect under test.
        effectEntity.invulnerableTime = 0;
        effectEntity.hurt(effectEntity.damageSources().magic(), 2.0F);
        // 20 max health minus 2 magic damage is 18. Any other value means vulnerability changed
        // ordinary damage.
        helper.assertTrue(Math.abs(effectEntity.getHealth() - 18.0F) < 0.01F,
                "Vulnerability incorrectly modified ordinary Minecraft damage");

        // Health is restored to 20 so the max-health hit is measured from a known start.
        effectEntity.setHealth(effectEntity.getMaxHealth());
        Zombie effectAttacker = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 4, 1, 1);
        // Worked numbers: a zombie has 20 max health, and the 10 here yields 2.0, which is 10% of
        // it. The vulnerability multiplier of 1.2 raises that to 2.4, so health goes from 20 to
        // 17.6.
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(effectAttacker, effectEntity, 10, 1.0F);
        helper.assertTrue(Math.abs(effectEntity.getHealth() - 17.6F) < 0.01F,
                "Vulnerability did not apply its recovered 1.2x multiplier inside the max-health pipeline");

        effectEntity.addEffect(new MobEffectInstance(
                LegacyWorldContent.effectHolder("ironheart"), 200));
        float ironheartHealth = effectEntity.getHealth();
        LegacyGalaxyWeaponItem.dealMaximumHealthDamage(effectAttacker, effectEntity, 10, 1.0F);
        // Exact equality is required: ironheart must absorb the whole max-health hit, not just
        // reduce it.
        helper.assertTrue(effectEntity.getHealth() == ironheartHealth,
                "Ironheart did not block recovered max-health damage");
        effectEntity.invulnerableTime = 0;
        effectEntity.hurt(effectEntity.damageSources().magic(), 2.0F);
        // Ordinary damage still lands under ironheart, so health must drop by exactly the 2.0
        // dealt.
        helper.assertTrue(Math.abs(effectEntity.getHealth() - (ironheartHealth - 2.0F)) < 0.01F,
                "Ironheart incorrectly blocked ordinary Minecraft damage");
        effectAttacker.discard();
        Player elixirPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        Item ironheartElixir = LegacyContent.item("ironheart_elixir");
        elixirPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ironheartElixir));
        ironheartElixir.use(elixirPlayer.level(), elixirPlayer, InteractionHand.MAIN_HAND);
        helper.assertTrue(elixirPlayer.hasEffect(LegacyWorldContent.effectHolder("ironheart")),
                "Ironheart Elixir did not grant its recovered effect");
        Player polarizerPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        Item polarizer = LegacyContent.item("potion_polarizer");
        ItemStack polarizerStack = new ItemStack(polarizer);
        // Speed starts at amplifier 2 for 100 ticks. One polarizer tick must raise it to amplifier
        // 3 and double the duration to 200.
        polarizerPlayer.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2));
        polarizer.inventoryTick(polarizerStack, polarizerPlayer.level(), polarizerPlayer, 0, false);
        MobEffectInstance polarizedSpeed = polarizerPlayer.getEffect(MobEffects.MOVEMENT_SPEED);
        helper.assertTrue(polarizedSpeed != null && polarizedSpeed.getAmplifier() == 3
                        && polarizedSpeed.getDuration() == 200,
                "Potion Polarizer did not upgrade a new beneficial effect");

        Player vitralitonPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(vitralitonPlayer, "vitraliton");
        // Half of the player's 20 max health is 10. The single armor tick below is expected to
        // heal 0.4, giving 10.4.
        vitralitonPlayer.setHealth(vitralitonPlayer.getMaxHealth() / 2.0F);
        // tickCount is pinned so any tick-count-based timing in applyPlayerTick behaves the same
        // on every run.
        vitralitonPlayer.tickCount = 5;
        vitralitonPlayer.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        // One tick must grant flight at speed 0.2 and step height 2.0. The same tick must also
        // clear the poison added just before and add the armored effect.
        LegacyArmorEvents.applyPlayerTick(vitralitonPlayer);
        helper.assertTrue("vitraliton".equals(LegacyArmorItem.equippedFullSet(vitralitonPlayer))
                        && vitralitonPlayer.getAbilities().mayfly
                        && vitralitonPlayer.getAbilities().getFlyingSpeed() == 0.2F
                        && vitralitonPlayer.maxUpStep() == 2.0F,
                "Recovered standard full-set movement/flight bonus is inactive");
        helper.assertTrue(!vitralitonPlayer.hasEffect(MobEffects.POISON)
                        && vitralitonPlayer.hasEffect(LegacyWorldContent.effectHolder("armored"))
                        && Math.abs(vitralitonPlayer.getHealth() - 10.4F) < 0.01F,
                "Vitraliton regeneration or shared cleansing behavior is incorrect");
        float protectedHealth = vitralitonPlayer.getHealth();
        vitralitonPlayer.invulnerableTime = 0;
        // A full set must negate this 5.0 magic hit entirely, so health is compared for exact
        // equality.
        vitralitonPlayer.hurt(vitralitonPlayer.damageSources().magic(), 5.0F);
        helper.assertTrue(vitralitonPlayer.getHealth() == protectedHealth,
                "A complete recovered armor set did not block a normal hit");
        Player lethalPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        equipSet(lethalPlayer, "vitraliton");
        // hurtInternally with Float.MAX_VALUE is lethal damage that full armor must not cancel,
        // unlike the plain hurt above. A second player is used so the first keeps its set for the
        // break check below.
        LegacyEffectEvents.hurtInternally(lethalPlayer, lethalPlayer.damageSources().magic(), Float.MAX_VALUE);
        helper.assertTrue(!lethalPlayer.isAlive(),
                "Recovered lethal true damage was canceled by full armor");
        // Removing the boots breaks the set. The next tick must restore the vanilla player
        // defaults of 0.05 flying speed and 0.6 step height.
        vitralitonPlayer.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        LegacyArmorEvents.applyPlayerTick(vitralitonPlayer);
        helper.assertTrue(!vitralitonPlayer.getAbilities().mayfly
                        && vitralitonPlayer.getAbilities().getFlyingSpeed() == 0.05F
                        && vitralitonPlayer.maxUpStep() == 0.6F,
                "Recovered armor flight was not revoked after breaking the set");

        BlockPos farmland = new BlockPos(4, 1, 1);
        helper.setBlock(farmland, LegacyContent.block("crystallized_soil_powered"));
        // The space above the soil is cleared so nothing left from earlier steps blocks planting.
        helper.setBlock(farmland.above(), Blocks.AIR);
        BlockPos absoluteFarmland = helper.absolutePos(farmland);
        Player plantingPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack seedStack = new ItemStack(LegacyContent.item("glowing_seeds"), 2);
        plantingPlayer.setItemInHand(InteractionHand.MAIN_HAND, seedStack);
        UseOnContext plantingContext = new UseOnContext(plantingPlayer, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absoluteFarmland), Direction.UP,
                        absoluteFarmland, false));
        // useOn runs on a stack of 2, so one successful plant leaves 1.
        seedStack.getItem().useOn(plantingContext);
        helper.assertTrue(helper.getLevel().getBlockState(absoluteFarmland.above())
                        .is(LegacyContent.block("gloglobes")) && seedStack.getCount() == 1,
                "Recovered seeds did not plant and consume on powered crystallized soil");
        // The plant type must be named "crop" and the plant state must be gloglobes, both asked
        // for at the soil's absolute position.
        helper.assertTrue(((LegacyPlantable) seedStack.getItem()).getPlantType(helper.getLevel(), absoluteFarmland)
                        .getName().equals("crop")
                        && ((LegacyPlantable) seedStack.getItem()).getPlant(helper.getLevel(), absoluteFarmland)
                        .is(LegacyContent.block("gloglobes")),
                "Recovered seed did not expose the source planting contract");
        // Count the Shipment Filler's dropped diamonds one tick after it was removed.
        helper.runAfterDelay(1, () -> {
            int emittedDiamonds = helper.getLevel().getEntitiesOfClass(ItemEntity.class, shipmentDropArea).stream()
                    .map(ItemEntity::getItem).filter(stack -> stack.is(Items.DIAMOND))
                    .mapToInt(ItemStack::getCount).sum();
            helper.assertTrue(emittedDiamonds == 4,
                    "Recovered machine inventory drops were not emitted (diamonds="
                            + emittedDiamonds + ")");
            // succeed is reached only from this delayed check, so every synchronous assertion
            // above must already have passed.
            helper.succeed();
        });
    }

}
