/*
 * Builds and registers the mod's entity types, mob effects and particle types from id lists loaded
 * out of the content catalog, then serves lookups of the results by id. At class load the catalog
 * lists are read and an id-to-constructor table is built, and register turns each catalog id into
 * a registered type, storing it in an insertion-ordered map. createEntityAttributes and
 * registerSpawnPlacements read the mob and projectile maps, so they only act on types the
 * entity-type pass of register has already stored. Until the matching registry event has run,
 * every getter returns null or an empty collection.
 */
package xol.lostinfinity.content;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import xol.lostinfinity.LostInfinity;
import xol.lostinfinity.entity.LegacyAugmenticonEntity;
import xol.lostinfinity.entity.LegacyBossEntity;
import xol.lostinfinity.entity.LegacyCelestialStatueEntity;
import xol.lostinfinity.entity.LegacyCellGameMerchantEntity;
import xol.lostinfinity.entity.LegacyCthulhuBeamEntity;
import xol.lostinfinity.entity.LegacyCthulhuBlackHoleEntity;
import xol.lostinfinity.entity.LegacyCthulhuCloudEntity;
import xol.lostinfinity.entity.LegacyCthulhuEntity;
import xol.lostinfinity.entity.LegacyCthulhuHealingOrbEntity;
import xol.lostinfinity.entity.LegacyCthulhuMeteorEntity;
import xol.lostinfinity.entity.LegacyCthulhuMissileEntity;
import xol.lostinfinity.entity.LegacyCthulhuRiftEntity;
import xol.lostinfinity.entity.LegacyCthulhuTentacleEntity;
import xol.lostinfinity.entity.LegacyCthulhuTentaclePersistEntity;
import xol.lostinfinity.entity.LegacyCthulhuTurretBulletEntity;
import xol.lostinfinity.entity.LegacyCthulhuTurretEntity;
import xol.lostinfinity.entity.LegacyDeviantEntity;
import xol.lostinfinity.entity.LegacyDuskerQueenEntity;
import xol.lostinfinity.entity.LegacyFeralMerchantEntity;
import xol.lostinfinity.entity.LegacyFloatingEntity;
import xol.lostinfinity.entity.LegacyGameMerchantEntities;
import xol.lostinfinity.entity.LegacyInfinityStoneEntity;
import xol.lostinfinity.entity.LegacyLeerEntity;
import xol.lostinfinity.entity.LegacyMemoryPuzzleMerchantEntity;
import xol.lostinfinity.entity.LegacyMerchantEntity;
import xol.lostinfinity.entity.LegacyOrbiterEntity;
import xol.lostinfinity.entity.LegacyPrimeEntity;
import xol.lostinfinity.entity.LegacyRockwormEntity;
import xol.lostinfinity.entity.LegacySlimeStriderEntity;
import xol.lostinfinity.entity.LegacySupplyTraderEntity;
import xol.lostinfinity.entity.LegacyTitanEntity;
import xol.lostinfinity.entity.LegacyUnstableMerchantEntity;

public final class LegacyWorldContent {
	/**
	 * One shared color value passed to every effect built in register, so no effect gets its own
	 * color.
	 */
	private static final int LEGACY_EFFECT_COLOR = 16711501;
	/**
	 * Each catalog list drives one registration loop in register, and its order becomes the
	 * iteration order of the matching map below.
	 */
	private static final List<String> MOB_IDS = LegacyCatalog.load("mobs");
	private static final List<String> PROJECTILE_IDS = LegacyCatalog.load("projectiles");
	private static final List<String> EFFECT_IDS = LegacyCatalog.load("effects");
	/**
	 * Used only for membership tests, so duplicates in the harmful list collapse; it decides both
	 * an effect's category at registration and the result of isNegativeLostEffect.
	 */
	private static final Set<String> HARMFUL_EFFECT_IDS = Set.copyOf(LegacyCatalog.load("harmful_effects"));
	private static final List<String> PARTICLE_IDS = LegacyCatalog.load("particles");
	/**
	 * Feeds the LegacyBossEntity fallback in createEntityFactories; it must stay declared above
	 * ENTITY_FACTORIES, because static fields initialize in source order and the factory builder
	 * reads this list while it runs.
	 */
	private static final List<String> BOSS_IDS = List.of(
		"alestria", "arash", "atlascrystal", "atlasspire", "barul", "darrio",
		"droidboss", "duskerqueen", "elara", "nuxuro", "ozor", "ozordecoy",
		"puzzlemaster", "rikarus", "sentrycrystal", "thundyron", "velo",
		"vycellia", "urogo", "wither_skullling");
	/**
	 * Returned as is by bossIds; it holds ids absent from BOSS_IDS, such as cthulhu and cryonus,
	 * so the two lists are not interchangeable.
	 */
	private static final List<String> GUIDE_BOSS_IDS = List.of(
		"cthulhu", "alestria", "arash", "atlascrystal", "atlasspire", "barul",
		"cryonus", "darrio", "droidboss", "duskerqueen", "elara", "galacticterror",
		"galaxy_dragon", "galaxyspire", "gloopmother", "nuxuro", "ozor", "ozordecoy",
		"puzzlemaster", "rikarus", "screamer", "sentrycrystal", "starfiend",
		"thundyron", "urogo", "velo", "vycellia", "wither_skullling");
	/**
	 * Filled only inside the entity-type pass of register, keyed by catalog id; sizing it to the
	 * catalog avoids rehashing while it fills.
	 */
	private static final Map<String, EntityType<LegacyMob>> MOBS = new LinkedHashMap<>(MOB_IDS.size());
	private static final Map<String, EntityType<LegacyProjectile>> PROJECTILES = new LinkedHashMap<>(PROJECTILE_IDS.size());
	/**
	 * These two types are held in their own fields instead of PROJECTILES, which is why
	 * registeredProjectileTypeCount adds them separately.
	 */
	@Nullable
	private static EntityType<LegacyAcidicConcoctionEntity> acidicConcoctionType;
	@Nullable
	private static EntityType<LegacyPoisonousBubbleEntity> poisonousBubbleType;
	private static final Map<String, MobEffect> EFFECTS = new LinkedHashMap<>(EFFECT_IDS.size());
	private static final Map<String, SimpleParticleType> PARTICLES = new LinkedHashMap<>(PARTICLE_IDS.size());
	/**
	 * Built once during class initialization; register looks up each mob id here and falls back to
	 * the "default" entry when the id has none.
	 */
	private static final Map<String, EntityType.EntityFactory<?>> ENTITY_FACTORIES = createEntityFactories();

	/**
	 * Order decides the winner for each id: put overwrites an earlier entry, while putIfAbsent
	 * keeps whatever an earlier line set. For example, "cthulhu_beam" gets its dedicated
	 * constructor first, so the later floating-entity loop leaves it alone.
	 */
	private static Map<String, EntityType.EntityFactory<?>> createEntityFactories() {
		Map<String, EntityType.EntityFactory<?>> factories = new LinkedHashMap<>();
		// The raw and LegacyMob-typed casts make the constructor references fit the wildcard value
		// type; register later casts every entry back to a LegacyMob factory.
		factories.put("cthulhu", (EntityType.EntityFactory) LegacyCthulhuEntity::new);
		factories.put("cthulhu_beam", (EntityType.EntityFactory<LegacyMob>) LegacyCthulhuBeamEntity::new);
		factories.put("cthulhu_tentacle", (EntityType.EntityFactory) LegacyCthulhuTentacleEntity::new);
		factories.put("cthulhu_turret", (EntityType.EntityFactory) LegacyCthulhuTurretEntity::new);
		factories.put("cthulhu_missile", (EntityType.EntityFactory) LegacyCthulhuMissileEntity::new);
		factories.put("cthulhu_rift", (EntityType.EntityFactory) LegacyCthulhuRiftEntity::new);
		factories.put("cthulhu_healing_orb", (EntityType.EntityFactory) LegacyCthulhuHealingOrbEntity::new);
		factories.put("cthulhu_cloud", (EntityType.EntityFactory) LegacyCthulhuCloudEntity::new);
		factories.put("cthulhu_black_hole", (EntityType.EntityFactory<LegacyMob>) LegacyCthulhuBlackHoleEntity::new);
		factories.put("cthulhu_meteor", (EntityType.EntityFactory) LegacyCthulhuMeteorEntity::new);
		factories.put("cthulhu_tentacle_persist", (EntityType.EntityFactory) LegacyCthulhuTentaclePersistEntity::new);
		factories.put("celestial_statue", (EntityType.EntityFactory) LegacyCelestialStatueEntity::new);
		factories.put("leer", (EntityType.EntityFactory<LegacyMob>) LegacyLeerEntity::new);
		factories.put("orbiter", (EntityType.EntityFactory<LegacyMob>) LegacyOrbiterEntity::new);
		factories.put("rockworm", (EntityType.EntityFactory) LegacyRockwormEntity::new);
		factories.put("lost_blade", (EntityType.EntityFactory<LegacyMob>) LegacyLostBladeEntity::new);
		factories.put("aura_of_allegiance", (EntityType.EntityFactory<LegacyMob>) LegacyAuraOfAllegianceEntity::new);
		factories.put("spectre", (EntityType.EntityFactory<LegacyMob>) LegacySpectreEntity::new);
		factories.put("pickleman", (EntityType.EntityFactory<LegacyMob>) LegacyPickleManEntity::new);
		factories.put("controller_laser_tag", (EntityType.EntityFactory<LegacyMob>) LegacyLaserTagControllerEntity::new);
		factories.put("controller_battle_snakes", (EntityType.EntityFactory<LegacyMob>) LegacyBattleSnakeControllerEntity::new);
		// All eleven controller ids share one constructor, and because these are plain puts they
		// outrank the putIfAbsent fallbacks further down that also list controller ids.
		for (String id : List.of("controller_bombers", "controller_duel_arena", "controller_holodeck", "controller_hunters", "controller_ink_battle", "controller_lightbridge", "controller_parkour", "controller_redlight", "controller_targets", "controller_trampoline_dodgeball", "controller_treadmill")) factories.put(id, (EntityType.EntityFactory<LegacyMob>) LegacyContestControllerEntity::new);
		factories.put("trialobserver", (EntityType.EntityFactory<LegacyMob>) LegacyTrialObserverEntity::new);
		factories.put("rift", (EntityType.EntityFactory<LegacyMob>) LegacyRiftEntity::new);
		// putIfAbsent leaves any operator id that already has a factory unchanged; none of these
		// ids is set earlier, so each receives the operator constructor.
		for (String id : List.of("operator_holodeck", "operator_hunters", "operator_lightbridge", "operator_duelarena", "operator_targets", "operator_parkour", "operator_trampoline_dodgeball", "operator_redlight", "operator_bombers", "operator_battle_snakes", "operator_laser_tag", "operator_ink_battle", "operator_treadmill")) factories.putIfAbsent(id, (EntityType.EntityFactory<LegacyMob>) LegacyContestOperatorEntity::new);
			for (String id : List.of("deviant_husk", "deviant_wither", "deviant_wolf", "deviantamalgam", "deviantbat", "deviantbear", "deviantblaze", "deviantcavespider", "deviantchicken", "deviantcow", "deviantcreeper", "deviantcrystal", "deviantdimtrader", "deviantenderman", "deviantevoker", "deviantevokervex", "deviantghast", "deviantgolem", "deviantguardian", "devianthorse", "deviantllama", "deviantmagmacube", "deviantmooshroom", "deviantocelote", "deviantpig", "deviantpiglin", "deviantsheep", "deviantshulker", "deviantskeleton", "deviantskyworm", "deviantslime", "deviantslimestrider", "deviantsnowman", "deviantspider", "deviantsquid", "deviantstray", "deviantvex", "deviantwitch", "deviantwitherskeleton", "deviantzombie")) {
				factories.putIfAbsent(id, (EntityType.EntityFactory) (type, level) -> new LegacyDeviantEntity(type, level));
			}
			for (String id : List.of("titanblaze", "titancreeper", "titanenderman", "titanllama", "titanmagmacube", "titanpiglin", "titanshulker", "titanskeleton", "titanspider", "titanstray", "titanvex", "titanzombie")) {
				factories.putIfAbsent(id, (EntityType.EntityFactory) (type, level) -> new LegacyTitanEntity(type, level));
			}
			// Any boss id that already has a factory keeps it, for example one set by a dedicated
			// put above this loop.
			for (String id : BOSS_IDS) {
				factories.putIfAbsent(id, (EntityType.EntityFactory) (type, level) -> new LegacyBossEntity(type, level));
			}
		for (String id : List.of(
			"andromeda", "aspect", "augmenticon", "bomberbomb", "clustercannon", "contest_hologram", "controller_battle_snakes", "controller_bombers", "controller_duel_arena",
			"controller_holodeck", "controller_hunters", "controller_ink_battle", "controller_laser_tag", "controller_lightbridge", "controller_parkour", "controller_redlight", "controller_targets", "controller_trampoline_dodgeball", "controller_treadmill",
			"cthulhu_beam", "cthulhu_death_fx", "cthulhu_rift", "ghostcopy", "infinitystone", "ionexplosion", "lost_blade", "luminousguardian",
			"mortarcannon", "multiverseghost", "nitroexplosion", "nuclear_explosion", "particletrojan", "player_limb", "rift", "risingphantom",
			"sandattack", "stickybomb", "stormbomb", "tentaclelantern", "thunderbomb", "treadmillobstacle", "treadmillobstaclejumpable")) {
			// Only ids still without a factory reach this fallback. "cthulhu_rift" and
			// "lost_blade" keep their dedicated classes, "controller_bombers" keeps the contest
			// controller, and "aspect" or "ghostcopy" get the floating entity.
			factories.putIfAbsent(id, (EntityType.EntityFactory) (type, level) -> new LegacyFloatingEntity(type, level));
		}
		// Dedicated entity classes replace the generic fallbacks registered above
		factories.put("tentaclelantern", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacyAbyssalCrabulonEntity(type, level));
		factories.put("andromeda", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacyAndromedaEntity(type, level));
		factories.put("luminousguardian", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacyLuminousGuardianEntity(type, level));
		factories.put("cellgamemerchant", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacyCellGameMerchantEntity(type, level));
		factories.put("mempuzzlemerchant", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacyMemoryPuzzleMerchantEntity(type, level));
		factories.put("lightpuzzlemerchant", (EntityType.EntityFactory) (type, level) -> new LegacyGameMerchantEntities.LightPuzzle(type, level));
		factories.put("whackgamemerchant", (EntityType.EntityFactory) (type, level) -> new LegacyGameMerchantEntities.Whack(type, level));
		factories.put("rhythmgamemerchant", (EntityType.EntityFactory) (type, level) -> new LegacyGameMerchantEntities.Rhythm(type, level));
		factories.put("connectgamemerchant", (EntityType.EntityFactory) (type, level) -> new LegacyGameMerchantEntities.ConnectGame(type, level));
		factories.put("pipegamemerchant", (EntityType.EntityFactory) (type, level) -> new LegacyGameMerchantEntities.Pipe(type, level));
		// "mempuzzlemerchant" was already set two lines up, so putIfAbsent keeps its dedicated
		// class. "feralmerchant", "supply_trader" and "unstablemerchant" receive the generic
		// merchant here, and the plain puts below then replace it.
		for (String id : List.of("chemist", "contrader_battle_snakes", "contrader_bombers", "contrader_holodeck", "contrader_hunters", "contrader_ink_battle", "contrader_laser_tag", "contrader_lightbridge", "contrader_market", "contrader_parkour", "contrader_redlight", "contrader_targets", "contrader_trampoline_dodgeball", "contrader_treadmill", "dimensionalmerchant", "feralmerchant", "mempuzzlemerchant", "supply_trader", "unstablemerchant", "archeologist")) {
			factories.putIfAbsent(id, (EntityType.EntityFactory) (type, level) -> new LegacyMerchantEntity(type, level));
		}
		// Creatures on this list that already have a constructor keep it; "slimestrider" receives
		// the floating fallback here and is then overwritten by its own class a few lines down.
		for (String id : List.of("crabulon", "cryonus", "doomsday", "doublerang", "drippler", "eelshark", "flapper", "flashfly", "flutterbee", "flutterfyre", "glowfish", "giantflapper", "galacticterror", "jet_mount", "leviathan", "longfin", "lurcher", "nebula_giant", "nebula_grunt", "nebula_wizard", "nightshyre", "octobrella", "rayfish", "ribshark", "scorpwing", "screacher", "sea_serpent", "skyre", "slimestrider", "spinovern", "tentaclon", "terrorfly", "titanopod", "torpedon", "underfin")) {
			factories.putIfAbsent(id, (EntityType.EntityFactory) (type, level) -> new LegacyFloatingEntity(type, level));
		}
		factories.put("augmenticon", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacyAugmenticonEntity(type, level));
		factories.put("duskerqueen", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacyDuskerQueenEntity(type, level));
		factories.put("feralmerchant", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacyFeralMerchantEntity(type, level));
		factories.put("slimestrider", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacySlimeStriderEntity(type, level));
		factories.put("unstablemerchant", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacyUnstableMerchantEntity(type, level));
		factories.put("supply_trader", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacySupplyTraderEntity(type, level));
		factories.put("infinitystone", (EntityType.EntityFactory<LegacyMob>) (type, level) -> new LegacyInfinityStoneEntity(type, level));
		factories.put("azross", (EntityType.EntityFactory) (type, level) -> new LegacyPrimeEntity(type, level));
		// Used by register for every mob id with no entry of its own, so catalog mobs missing from
		// this table still get a basic LegacyMob.
		factories.put("default", (EntityType.EntityFactory<LegacyMob>) LegacyMob::new);
		return factories;
	}

	/**
	 * NeoForge fires RegisterEvent once per registry, so each branch checks the key and queues its
	 * registration callback for that registry only. Any other registry key falls through without
	 * effect.
	 */
	public static void register(RegisterEvent event) {
		if (event.getRegistryKey().equals(Registries.ENTITY_TYPE)) {
			event.register(Registries.ENTITY_TYPE, helper -> {
				for (String id : MOB_IDS) {
					LegacyEntityMetadata.MobDefinition definition = LegacyEntityMetadata.mob(id);
					// Only these four ids count as creatures; every other catalog mob is
					// registered as a monster, whatever factory it uses.
					MobCategory category = "dimensionalmerchant".equals(id)
						|| "lost_blade".equals(id)
						|| "aura_of_allegiance".equals(id)
						|| "pickleman".equals(id) ? MobCategory.CREATURE : MobCategory.MONSTER;
					// The cast is needed because the table stores wildcard factories; ids without
					// an entry are built with the "default" LegacyMob constructor.
					EntityType.EntityFactory<LegacyMob> factory = (EntityType.EntityFactory<LegacyMob>) ENTITY_FACTORIES.getOrDefault(id, ENTITY_FACTORIES.get("default"));
					// Width, height and tracking range come from the per-id metadata, while the
					// update interval is fixed at 1 for every mob, unlike projectiles, which read
					// it from metadata.
					EntityType<LegacyMob> type = EntityType.Builder.of(factory, category)
						.sized(definition.width(), definition.height())
						.clientTrackingRange(definition.trackingRange())
						.updateInterval(1)
						.build(location(id).toString());
					helper.register(location(id), type);
					// Storing the type here is what later lets createEntityAttributes,
					// registerSpawnPlacements and the mob getters find it; a type registered but
					// left out of this map would get no attributes.
					MOBS.put(id, type);
				}
				for (String id : PROJECTILE_IDS) {
					LegacyEntityMetadata.ProjectileDefinition definition = LegacyEntityMetadata.projectile(id);
					// This type and the poisonous bubble below are kept only in their own fields,
					// and continue skips the generic projectile path, so projectileType returns
					// null for these two ids.
					if ("acidicconcoction".equals(id)) {
						EntityType<LegacyAcidicConcoctionEntity> type = EntityType.Builder
							.of(LegacyAcidicConcoctionEntity::new, MobCategory.MISC)
							.sized(definition.width(), definition.height())
							.clientTrackingRange(definition.trackingRange())
							.updateInterval(definition.updateInterval())
							.build(location(id).toString());
						helper.register(location(id), type);
						acidicConcoctionType = type;
						continue;
					}
					if ("poisonousbubble".equals(id)) {
						EntityType<LegacyPoisonousBubbleEntity> type = EntityType.Builder
							.of(LegacyPoisonousBubbleEntity::new, MobCategory.MISC)
							.sized(definition.width(), definition.height())
							.clientTrackingRange(definition.trackingRange())
							.updateInterval(definition.updateInterval())
							.build(location(id).toString());
						helper.register(location(id), type);
						poisonousBubbleType = type;
						continue;
					}
					// The four Cthulhu projectile ids each get their own entity class but are
					// still stored in PROJECTILES, so lookups by id and the attribute setup can
					// reach them.
					if ("cthulhu_beam".equals(id)) {
						EntityType<LegacyCthulhuBeamEntity> type = EntityType.Builder
							.of(LegacyCthulhuBeamEntity::new, MobCategory.MISC)
							.sized(definition.width(), definition.height())
							.clientTrackingRange(definition.trackingRange())
							.updateInterval(definition.updateInterval())
							.build(location(id).toString());
						helper.register(location(id), type);
						// Java rejects a direct cast between the two parameterized types; going
						// through the wildcard allows it, although the registered factory still
						// builds a LegacyCthulhuBeamEntity.
						PROJECTILES.put(id, (EntityType<LegacyProjectile>) (EntityType<?>) type);
						continue;
					}
					if ("cthulhu_meteor".equals(id)) {
						EntityType<LegacyCthulhuMeteorEntity> type = EntityType.Builder
							.of(LegacyCthulhuMeteorEntity::new, MobCategory.MISC)
							.sized(definition.width(), definition.height())
							.clientTrackingRange(definition.trackingRange())
							.updateInterval(definition.updateInterval())
							.build(location(id).toString());
						helper.register(location(id), type);
						PROJECTILES.put(id, (EntityType<LegacyProjectile>) (EntityType<?>) type);
						continue;
					}
					if ("cthulhu_missile".equals(id)) {
						EntityType<LegacyCthulhuMissileEntity> type = EntityType.Builder
							.of(LegacyCthulhuMissileEntity::new, MobCategory.MISC)
							.sized(definition.width(), definition.height())
							.clientTrackingRange(definition.trackingRange())
							.updateInterval(definition.updateInterval())
							.build(location(id).toString());
						helper.register(location(id), type);
						PROJECTILES.put(id, (EntityType<LegacyProjectile>) (EntityType<?>) type);
						continue;
					}
					if ("cthulhu_turret_bullet".equals(id)) {
						EntityType<LegacyCthulhuTurretBulletEntity> type = EntityType.Builder
							.of(LegacyCthulhuTurretBulletEntity::new, MobCategory.MISC)
							.sized(definition.width(), definition.height())
							.clientTrackingRange(definition.trackingRange())
							.updateInterval(definition.updateInterval())
							.build(location(id).toString());
						helper.register(location(id), type);
						PROJECTILES.put(id, (EntityType<LegacyProjectile>) (EntityType<?>) type);
						continue;
					}
					// Every projectile id without a special case is built with the plain
					// LegacyProjectile constructor.
					EntityType<LegacyProjectile> type = EntityType.Builder
						.of(LegacyProjectile::new, MobCategory.MISC)
						.sized(definition.width(), definition.height())
						.clientTrackingRange(definition.trackingRange())
						.updateInterval(definition.updateInterval())
						.build(location(id).toString());
					helper.register(location(id), type);
					PROJECTILES.put(id, type);
				}
				// The second figure includes the two types kept outside PROJECTILES, via
				// registeredProjectileTypeCount.
				LostInfinity.LOGGER.info("Registered {} recovered mobs and {} recovered projectiles/effects",
					MOBS.size(),
					registeredProjectileTypeCount());
			});
			// Returning here keeps one event from queuing registrations for more than one
			// registry.
			return;
		}
		if (event.getRegistryKey().equals(Registries.MOB_EFFECT)) {
			event.register(Registries.MOB_EFFECT, helper -> {
				for (String id : EFFECT_IDS) {
					// An effect is harmful only when its id is on the harmful catalog list; every
					// other effect is beneficial.
					MobEffectCategory category = HARMFUL_EFFECT_IDS.contains(id)
						? MobEffectCategory.HARMFUL
						: MobEffectCategory.BENEFICIAL;
					MobEffect effect = new LegacyMobEffect(category, LEGACY_EFFECT_COLOR);
					helper.register(location(id), effect);
					EFFECTS.put(id, effect);
				}
				LostInfinity.LOGGER.info("Registered {} recovered Lost Infinity mob effects", EFFECTS.size());
			});
			return;
		}
		if (event.getRegistryKey().equals(Registries.PARTICLE_TYPE)) {
			event.register(Registries.PARTICLE_TYPE, helper -> {
				for (String id : PARTICLE_IDS) {
					// Passing true lets these particles ignore the client's particle-limit
					// setting; each id gets its own instance so registry keys stay distinct.
					SimpleParticleType particle = new SimpleParticleType(true);
					helper.register(location(id), particle);
					PARTICLES.put(id, particle);
				}
				LostInfinity.LOGGER.info("Registered {} recovered Lost Infinity particle types", PARTICLES.size());
			});
		}
	}

	public static void createEntityAttributes(EntityAttributeCreationEvent event) {
		// Runs over every stored mob type, so it supplies nothing until the entity-type
		// registration has filled MOBS. "cthulhu_beam" takes its attributes from its own class,
		// and every other mob reads them from metadata.
		MOBS.forEach((id, type) -> {
			if ("cthulhu_beam".equals(id)) {
				event.put(type, LegacyCthulhuBeamEntity.createAttributes().build());
			} else {
				event.put(type, LegacyEntityMetadata.attributes(id));
			}
		});
		// These three ids live in PROJECTILES, not MOBS, so the loop above misses them; each is
		// given attributes from its own entity class here.
		putLivingAttributes(event, PROJECTILES.get("cthulhu_meteor"), LegacyCthulhuMeteorEntity.createAttributes());
		putLivingAttributes(event, PROJECTILES.get("cthulhu_missile"), LegacyCthulhuMissileEntity.createAttributes());
		putLivingAttributes(event, PROJECTILES.get("cthulhu_turret_bullet"), LegacyCthulhuTurretBulletEntity.createAttributes());
	}

	/**
	 * A null type, meaning the id was not in the projectile catalog, is skipped silently rather
	 * than passed to the event.
	 */
	private static void putLivingAttributes(
		EntityAttributeCreationEvent event,
		@Nullable EntityType<?> type,
		AttributeSupplier.Builder attributes) {
		if (type != null) {
			event.put(type, attributes.build());
		}
	}

	public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
		// Ids not present in MOBS are skipped. Each registered type gets a predicate that always
		// returns true, combined with OR with any predicate already registered for it, so the
		// placement check always passes for these types.
		for (String id : List.of("deviantshulker", "glowfish", "scorpwing", "deviantskyworm", "longfin", "underfin", "octobrella", "skyre", "slimestrider", "caveterror", "crabulon", "torpedon", "doublerang", "ribshark", "sea_serpent", "dimensionalmerchant", "eelshark", "rayfish", "whisper")) {
			EntityType<LegacyMob> type = MOBS.get(id);
			if (type == null) continue;
			event.register(type, SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				(entityType, level, reason, position, random) -> true, RegisterSpawnPlacementsEvent.Operation.OR);
		}
	}

	/**
	 * Returns null for unknown ids and for every id before the mob-effect registration has run.
	 */
	@Nullable
	public static MobEffect effect(String id) {
		return EFFECTS.get(id);
	}

	@Nullable
	public static Holder<MobEffect> effectHolder(String id) {
		// Goes through the id lookup first, so an unknown id gives null instead of a holder.
		MobEffect value = effect(id);
		return value == null ? null : BuiltInRegistries.MOB_EFFECT.wrapAsHolder(value);
	}

	@Nullable
	public static Holder<MobEffect> effectHolder(@Nullable MobEffect effect) {
		// Wraps an effect already in hand, for callers holding a MobEffect rather than an id.
		return effect == null ? null : BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
	}

	public static boolean isNegativeLostEffect(@Nullable Holder<MobEffect> effect) {
		// A null holder counts as not negative; otherwise the check is delegated to the MobEffect
		// overload on the holder's value.
		return effect != null && isNegativeLostEffect(effect.value());
	}

	public static boolean isNegativeLostEffect(@Nullable MobEffect effect) {
		// True only when the effect is registered under the lostinfinity namespace and its path is
		// on the harmful catalog list; vanilla harmful effects therefore return false.
		ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(effect);
		return key != null && "lostinfinity".equals(key.getNamespace()) && HARMFUL_EFFECT_IDS.contains(key.getPath());
	}

	@Nullable
	public static SimpleParticleType particle(String id) {
		return PARTICLES.get(id);
	}

	public static Collection<EntityType<LegacyMob>> mobTypes() {
		// Returns an unmodifiable snapshot in catalog order; types registered after this call are
		// not reflected in it.
		return List.copyOf(MOBS.values());
	}

	public static List<String> bossIds() {
		// Returns the guide list rather than BOSS_IDS, so it includes bosses whose factories are
		// not LegacyBossEntity.
		return GUIDE_BOSS_IDS;
	}

	@Nullable
	public static EntityType<LegacyMob> mobType(String id) {
		return MOBS.get(id);
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public static <T extends LegacyMob> EntityType<T> typedMobType(String id) {
		// The cast is unchecked: T must match the class the id's factory builds, or the mismatch
		// surfaces as a ClassCastException at the caller's use of the entity.
		return (EntityType<T>) MOBS.get(id);
	}

	public static Collection<EntityType<LegacyProjectile>> projectileTypes() {
		// Like mobTypes, this is a snapshot; it omits the acidic concoction and poisonous bubble
		// types, which are not in the map.
		return List.copyOf(PROJECTILES.values());
	}

	@Nullable
	public static EntityType<LegacyProjectile> projectileType(String id) {
		return PROJECTILES.get(id);
	}

	@Nullable
	public static EntityType<LegacyAcidicConcoctionEntity> acidicConcoctionType() {
		// Null until the entity-type pass has reached this id, and stays null if the projectile
		// catalog does not contain it.
		return acidicConcoctionType;
	}

	@Nullable
	public static EntityType<LegacyPoisonousBubbleEntity> poisonousBubbleType() {
		return poisonousBubbleType;
	}

	public static int registeredProjectileTypeCount() {
		// Adds one for each separately stored type that exists. For example, with ten catalog
		// projectile ids including both special ones, PROJECTILES holds eight and the result is
		// ten.
		return PROJECTILES.size() + (acidicConcoctionType == null ? 0 : 1) + (poisonousBubbleType == null ? 0 : 1);
	}

	public static Collection<SimpleParticleType> particleTypes() {
		return List.copyOf(PARTICLES.values());
	}

	private static ResourceLocation location(String path) {
		// tryBuild returns null for a path with characters resource locations forbid, such as
		// uppercase letters, so a bad catalog id fails registration here with a
		// NullPointerException instead of registering under a broken key.
		return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
	}
}
