/*
 * Publishes Lost Infinity content to Just Enough Resources: ore and log drops restricted to mod
 * dimensions, seeds grown on powered crystallized soil, mob loot tables, hand-built mob variants
 * and single-item boss rewards. JER calls receive, but that call only registers if a real client
 * level exists. Otherwise registerForCurrentWorld does the work on each client login. The static
 * registered and registeredLevel fields are shared by both paths. World-gen and plant routes are
 * registered once. Mob routes are tied to the level their preview entities were created in, so a
 * new level clears JER's mob registries and registers the mob routes again.
 */
package xol.lostinfinity.compat.jer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import jeresources.api.IJERAPI;
import jeresources.api.IJERPlugin;
import jeresources.api.IMobRegistry;
import jeresources.api.IPlantRegistry;
import jeresources.api.IWorldGenRegistry;
import jeresources.api.JERPlugin;
import jeresources.api.conditionals.Conditional;
import jeresources.api.distributions.DistributionSquare;
import jeresources.api.drop.LootDrop;
import jeresources.api.drop.PlantDrop;
import jeresources.api.restrictions.DimensionRestriction;
import jeresources.api.restrictions.Restriction;
import jeresources.compatibility.api.JERAPI;
import jeresources.compatibility.api.MobRegistryImpl;
import jeresources.registry.MobRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

import xol.lostinfinity.LostInfinity;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.entity.LegacyDeviantEntity;

@JERPlugin
public final class LegacyJerPlugin implements IJERPlugin {
   /**
    * Becomes true only after a full register has finished. From then on, world-gen and plant
    * routes are never registered again, and only mob routes can be rebuilt.
    */
   private static boolean registered;
   /**
    * Level that the current mob preview entities were created in. It is compared by identity to
    * detect a new client world.
    */
   private static Level registeredLevel;
   /**
    * Dimension keys in the lostinfinity namespace. They are wrapped in DimensionRestriction so
    * each world-gen route shows only for its dimension.
    */
   private static final ResourceKey<Level> INFINITE_MURK = dimension("infinitemurk");
   private static final ResourceKey<Level> NONEXISTENCE = dimension("nonexistence");
   private static final ResourceKey<Level> SHADOW_SEA = dimension("shadowsea");
   /**
    * Base mobs whose generic loot candidates are skipped, because registerManualVariants registers
    * each of their variants with its own table instead. Clyster, reflectal and spyker are not
    * listed, so their base loot is registered as well as their blue variant.
    */
   private static final Set<String> MANUAL_VARIANT_BASE_IDS = Set.of("augmenticon", "galaxybeast",
      "galaxygladiator", "galaxysorcerer");

   /**
    * Thirty-five entries, each pairing a deviant mob id with a lostinfinity loot-table path and a
    * display name. Each is registered as an entity forced to mutation 3 and named after the entry.
    */
   private static final List<SuperMutantVariant> SUPER_MUTANT_VARIANTS = List.of(
      superVariant("deviantbat", "supermutantbat", "Super-Mutated Bat"),
      superVariant("deviantbear", "supermutantbear", "Super-Mutated Bear"),
      superVariant("deviantblaze", "supermutantblaze", "Super-Mutated Blaze"),
      superVariant("deviantcavespider", "supermutantcavespider", "Super-Mutated Cave Spider"),
      superVariant("deviantchicken", "supermutantchicken", "Super-Mutated Chicken"),
      superVariant("deviantcow", "supermutantcow", "Super-Mutated Cow"),
      superVariant("deviantcreeper", "supermutantcreeper", "Super-Mutated Creeper"),
      superVariant("deviantdimtrader", "supermutantdimtrader", "Super-Mutated Dimensional Trader"),
      superVariant("deviantenderman", "supermutantenderman", "Super-Mutated Enderman"),
      superVariant("deviantghast", "supermutantghast", "Super-Mutated Ghast"),
      superVariant("deviantgolem", "supermutantgolem", "Super-Mutated Golem"),
      superVariant("deviantguardian", "supermutantguardian", "Super-Mutated Guardian"),
      superVariant("devianthorse", "supermutanthorse", "Super-Mutated Horse"),
      superVariant("deviant_husk", "supermutanthusk", "Super-Mutated Husk"),
      superVariant("deviantllama", "supermutantllama", "Super-Mutated Llama"),
      superVariant("deviantmagmacube", "supermutantmagmacube", "Super-Mutated Magma Cube"),
      superVariant("deviantmooshroom", "supermutantmooshroom", "Super-Mutated Mooshroom"),
      superVariant("deviantocelote", "supermutantocelote", "Super-Mutated Ocelot"),
      superVariant("deviantpig", "supermutantpig", "Super-Mutated Pig"),
      superVariant("deviantpiglin", "supermutantpiglin", "Super-Mutated Piglin"),
      superVariant("deviantsheep", "supermutantsheep", "Super-Mutated Sheep"),
      superVariant("deviantshulker", "supermutantshulker", "Super-Mutated Shulker"),
      superVariant("deviantskeleton", "supermutantskeleton", "Super-Mutated Skeleton"),
      superVariant("deviantskyworm", "supermutantskyworm", "Super-Mutated Skyworm"),
      superVariant("deviantslime", "supermutantslime", "Super-Mutated Slime"),
      superVariant("deviantslimestrider", "supermutantslimestrider", "Super-Mutated Slime Strider"),
      superVariant("deviantsnowman", "supermutantsnowman", "Super-Mutated Snowman"),
      superVariant("deviantspider", "supermutantspider", "Super-Mutated Spider"),
      superVariant("deviantsquid", "supermutantsquid", "Super-Mutated Squid"),
      superVariant("deviantstray", "supermutantstray", "Super-Mutated Stray"),
      superVariant("deviantvex", "supermutantvex", "Super-Mutated Vex"),
      superVariant("deviantwitch", "supermutantwitch", "Super-Mutated Witch"),
      superVariant("deviantwitherskeleton", "supermutantwitherskeleton", "Super-Mutated Wither Skeleton"),
      superVariant("deviant_wolf", "supermutantwolf", "Super-Mutated Wolf"),
      superVariant("deviantzombie", "supermutantzombie", "Super-Mutated Zombie"));

   /**
    * Forty entries, each mapping a source block item to the items it yields and the dimension it
    * is shown for. Synchronite is the only route with four outputs, all shown under one source.
    */
   private static final List<WorldGenRoute> WORLD_GEN_ROUTES = List.of(
      route("emberium_ore", "emberium", NONEXISTENCE),
      route("hextorium_ore", "hextorium", NONEXISTENCE),
      route("crystonium_ore", "crystonium", NONEXISTENCE),
      route("astrallium_ore", "astrallium", NONEXISTENCE),
      route("kylaxium_ore", "kylaxium", NONEXISTENCE),
      route("vellorium_ore", "vellorium", NONEXISTENCE),
      route("incadium_ore", "incadium", NONEXISTENCE),
      route("noxerium_ore", "noxerium", NONEXISTENCE),
      route("olysium_ore", "olysium", NONEXISTENCE),
      route("detherium_ore", "detherium", NONEXISTENCE),
      route("xerovium_ore", "xerovium", NONEXISTENCE),
      route("phytrosium_ore", "phytrosium", NONEXISTENCE),
      route("exothermite_ore", "impure_exothermite", NONEXISTENCE),
      route("lumio_ore", "luminessence", NONEXISTENCE),
      route("clovinite_ore", "clovinite", NONEXISTENCE),
      route("myrite_ore", "myrite", NONEXISTENCE),
      route("prismosis_ore", "prismosis_shards", NONEXISTENCE),
      route("cellular_ore", "cellular_crystal", NONEXISTENCE),
      route("serpentine_ore", "serpentine_crystal", NONEXISTENCE),
      route("gloominessence_ore", "gloominessence", NONEXISTENCE),
      route("auradine_ore", "auradine", NONEXISTENCE),
      route("phototenzyte_ore", "phototenzyte", NONEXISTENCE),
      route("incandescite_ore", "incandescite", NONEXISTENCE),
      route("catatonite_ore", "catatonite_shard", NONEXISTENCE),
      route("ionite_ore", "ionite", NONEXISTENCE),
      route("hivenite_ore", "hivenite", NONEXISTENCE),
      route("logs_murk", "murky_log", NONEXISTENCE),
      route("leaves_celestial_purple", "inverse_magnecronite", NONEXISTENCE),
      route("sunderwood_sap", "burning_sap", NONEXISTENCE),
      route("sunderwood", "sunder_log", NONEXISTENCE),
      route("logs_celestial", "positive_magnecronite", NONEXISTENCE),
      route("logs_celestial_red", "negative_magnecronite", NONEXISTENCE),
      route("logs_metalloid", "metal_branch", NONEXISTENCE),
      route("darksteel_ore", "darksteel_shards", INFINITE_MURK),
      route("sunstone_ore", "sunstone", NONEXISTENCE),
      route("synchronite_ore", "synchronite_typea", NONEXISTENCE, "synchronite_typeb", "synchronite_typec", "synchronite_typed"),
      route("multiversite_overworld", "fractured_multiversite", INFINITE_MURK),
      route("lucient_ore", "lucient", INFINITE_MURK),
      route("atomite_ore", "atomite_fragments", INFINITE_MURK),
      route("igneous_pearl_ore", "pearl_igneous", SHADOW_SEA));

   /**
    * Single-item rewards per mob. Elara appears twice, so it gets two registrations: one left at
    * its default mutation, and one with recovered mutation 1 for the aspiration cube.
    */
   private static final List<DirectDrop> DIRECT_DROPS = List.of(
      drop("azross", "deviant_fragment_tr"),
      drop("kalikos", "deviant_fragment_tl"),
      drop("zenon", "deviant_fragment_bl"),
      drop("urogo", "cube_corruption"),
      drop("elara", "cube_duality", 0),
      drop("elara", "cube_aspiration", 1),
      drop("velo", "cube_ingenuity"),
      drop("rikarus", "cube_misdirection"),
      drop("nuxuro", "cube_vengeance"),
      drop("darrio", "cube_dread"),
      drop("atlasspire", "cube_imposition"),
      drop("arash", "cube_retrospection"),
      drop("alestria", "cube_anxiety"),
      drop("vycellia", "cube_ambition"),
      drop("ozor", "cube_perception"),
      drop("thundyron", "cube_anticipation"),
      drop("barul", "cube_cruelty"),
      drop("cryonus", "cube_resolve"),
      drop("galacticterror", "multigalactic_power_crystal"));

   /**
    * JER may call this before a real world exists; in that case nothing is registered and a later
    * registerForCurrentWorld call does the work, made each time the client joins a world.
    */
   public void receive(IJERAPI api) {
      // Added before the fake-level check, so a call that returns early still leaves a listener
      // that retries registration on every client login.
      NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event -> registerForCurrentWorld());
      // A missing api or a failing getLevel both give null here, which isFakeLevel treats as not
      // ready.
      Level level = safeLevel(api);
      if (isFakeLevel(level)) {
         return;
      }
      register(api, level);
   }

   /**
    * Synchronized because it reads and writes the shared static flags from the login listener. It
    * returns false when there is no real level or the mob registry could not be cleared. The first
    * success does a full register with commit(true). Later calls on the same level only
    * commit(false). A different level rebinds mob routes before committing.
    */
   public static synchronized boolean registerForCurrentWorld() {
      IJERAPI api = JERAPI.getInstance();
      Level level = safeLevel(api);
      if (isFakeLevel(level)) {
         return false;
      }
      if (registered) {
         if (registeredLevel != level) {
            // On failure registeredLevel keeps the old level and nothing is committed. The next
            // login tries the rebind again.
            if (!resetMobRegistrations()) {
               return false;
            }
            // Only mob routes are re-registered here. World-gen and plant entries from the first
            // register stay in place.
            MobRouteCounts routeCounts = registerMobRoutes(api.getMobRegistry(), level);
            registeredLevel = level;
            LostInfinity.LOGGER.info("JER compatibility rebound {} mob loot routes to the current client world", routeCounts.mobLootRoutes());
         }
         JERAPI.commit(false);
         return true;
      }
      register(api, level);
      JERAPI.commit(true);
      return true;
   }

   /**
    * Catches only the NullPointerException that getLevel can throw when no world is loaded. Other
    * exceptions propagate.
    */
   private static Level safeLevel(IJERAPI api) {
      if (api == null) {
         return null;
      }
      try {
         return api.getLevel();
      } catch (NullPointerException ignored) {
         return null;
      }
   }

   // Placeholder levels cannot host real mob previews, so registration waits for the actual client world.
   private static boolean isFakeLevel(Level level) {
      // Matched by substring of the runtime class name. Any class whose name contains
      // FakeClientLevel counts as a placeholder.
      return level == null || level.getClass().getName().contains("FakeClientLevel");
   }

   /**
    * The early return keeps a second call from adding duplicate world-gen and plant entries. The
    * flags are set only after every step and the log line, so an exception part way through leaves
    * registered false and a later call starts over.
    */
   private static void register(IJERAPI api, Level level) {
      if (registered) {
         return;
      }

      int worldGenCount = registerWorldGen(api.getWorldGenRegistry());
      int plantCount = registerPlants(api.getPlantRegistry());
      MobRouteCounts routeCounts = registerMobRoutes(api.getMobRegistry(), level);

      LostInfinity.LOGGER.info(
         "JER compatibility registered {} mob loot routes, {} direct rewards, {} world-generation routes, and {} plant routes",
         routeCounts.mobLootRoutes(),
         routeCounts.directRewards(),
         worldGenCount,
         plantCount);
      registered = true;
      registeredLevel = level;
   }

   /**
    * Creates one preview entity per mob type in the given level. Null creations and manual-variant
    * bases are skipped. Each loot candidate adds one route for the same entity, so a mob with two
    * candidate tables adds 2. Manual variants are added to the loot-route count, while direct
    * drops are counted separately.
    */
   private static MobRouteCounts registerMobRoutes(IMobRegistry registry, Level level) {
      int mobRouteCount = 0;
      for (EntityType<LegacyMob> type : LegacyWorldContent.mobTypes()) {
         LegacyMob mob = type.create(level);
         if (mob == null) {
            continue;
         }
         String mobId = mob.getRecoveredId();
         if (MANUAL_VARIANT_BASE_IDS.contains(mobId)) {
            continue;
         }
         // Must run before registration so the registered entity already carries the preview
         // setting.
         configureJerPreview(mob);
         for (ResourceLocation table : mob.getRecoveredLootCandidates()) {
            registry.register(mob, ResourceKey.create(Registries.LOOT_TABLE, table));
            ++mobRouteCount;
         }
      }

      int directDropCount = 0;
      for (DirectDrop drop : DIRECT_DROPS) {
         if (registerDirectDrop(registry, level, drop)) {
            ++directDropCount;
         }
      }

      int variantCount = registerManualVariants(registry, level);
      return new MobRouteCounts(mobRouteCount + variantCount, directDropCount);
   }

   /**
    * Counts only variants whose mob type exists and whose entity was created. At most 6
    * augmenticon, 3 enlarged, 12 galaxy and 35 super-mutant variants are registered, 56 in all.
    */
   private static int registerManualVariants(IMobRegistry registry, Level level) {
      int count = 0;

      // Inclusive bound: slides 0 through 5 give tables augmenticon_0 to augmenticon_5, named
      // Augmenticon Zero to Augmenticon Five, with no extra configuration.
      for (int slide = 0; slide <= 5; ++slide) {
         if (registerVariant(registry, level, "augmenticon", "augmenticon_" + slide,
            "Augmenticon " + numberName(slide), mob -> {})) {
            ++count;
         }
      }

      // Each row is base mob id, table path, display name. Each entity is marked enlarged before
      // registering.
      for (String[] enlarged : new String[][] {
         {"clyster", "blueclyster", "Blue Clyster"},
         {"reflectal", "bluereflectal", "Blue Reflectal"},
         {"spyker", "bluespyker", "Blue Spyker"}
      }) {
         if (registerVariant(registry, level, enlarged[0], enlarged[1], enlarged[2],
            mob -> mob.setSourceEnlarged(true))) {
            ++count;
         }
      }

      // colors and colorNames are parallel arrays read by the same index. For example, index 1 for
      // galaxysorcerer gives table galaxysorcerer_green, name Green Galaxy Sorcerer and
      // setGalaxyColor(2).
      int[] colors = {1, 2, 4, 3};
      String[] colorNames = {"Blue", "Green", "Purple", "Yellow"};
      for (String mobId : List.of("galaxybeast", "galaxygladiator", "galaxysorcerer")) {
         for (int index = 0; index < colors.length; ++index) {
            int color = colors[index];
            String colorName = colorNames[index];
            if (registerVariant(registry, level, mobId, mobId + "_" + colorName.toLowerCase(Locale.ROOT),
               colorName + " " + friendlyMobName(mobId), mob -> mob.setGalaxyColor(color))) {
               ++count;
            }
         }
      }

      for (SuperMutantVariant variant : SUPER_MUTANT_VARIANTS) {
         // Mutation is set only when the entity really is a LegacyDeviantEntity. The deviant
         // zombie also has its summoner flag cleared, matching configureJerPreview.
         if (registerVariant(registry, level, variant.mobId(), variant.tableId(), variant.displayName(), mob -> {
            if (mob instanceof LegacyDeviantEntity deviant) {
               deviant.setMutation(3);
               if ("deviantzombie".equals(variant.mobId())) {
                  deviant.setDeviantZombieSummoner(false);
               }
            }
         })) {
            ++count;
         }
      }
      return count;
   }

   /**
    * Registers one lostinfinity:tableId loot table for a freshly created entity and returns false
    * when the type is unknown or creation fails. The configurer runs before the custom name is
    * set, so the given display name is the one JER shows.
    */
   private static boolean registerVariant(IMobRegistry registry, Level level, String mobId, String tableId,
                                           String displayName, Consumer<LegacyMob> configure) {
      EntityType<LegacyMob> type = LegacyWorldContent.mobType(mobId);
      if (type == null) {
         return false;
      }
      LegacyMob mob = type.create(level);
      if (mob == null) {
         return false;
      }
      configure.accept(mob);
      mob.setCustomName(Component.literal(displayName));
      registry.register(mob, ResourceKey.create(Registries.LOOT_TABLE,
         ResourceLocation.fromNamespaceAndPath("lostinfinity", tableId)));
      return true;
   }

   /**
    * Applies only to the deviant zombie. Every other mob is registered as created.
    */
   private static void configureJerPreview(LegacyMob mob) {
      if (mob instanceof LegacyDeviantEntity deviant && "deviantzombie".equals(mob.getRecoveredId())) {
         deviant.setDeviantZombieSummoner(false);
      }
   }

   /**
    * Only 0 to 5 have words. Any other number falls back to its digits, so 7 gives "7".
    */
   private static String numberName(int number) {
      return switch (number) {
         case 0 -> "Zero";
         case 1 -> "One";
         case 2 -> "Two";
         case 3 -> "Three";
         case 4 -> "Four";
         case 5 -> "Five";
         default -> Integer.toString(number);
      };
   }

   /**
    * Unknown ids are returned unchanged, so the display name then uses the raw id.
    */
   private static String friendlyMobName(String mobId) {
      return switch (mobId) {
         case "galaxybeast" -> "Galaxy Beast";
         case "galaxygladiator" -> "Galaxy Gladiator";
         case "galaxysorcerer" -> "Galaxy Sorcerer";
         default -> mobId;
      };
   }

   /**
    * Clears JER's mob registry singleton and then two private static fields of MobRegistryImpl, in
    * that order. A failure on a later step leaves the earlier ones already emptied. Any reflective
    * or runtime failure is logged and reported as false.
    */
   private static boolean resetMobRegistrations() {
      try {
         MobRegistry.getInstance().clear();
         clearStaticRegistry(MobRegistryImpl.class, "rawRegisters");
         clearStaticRegistry(MobRegistryImpl.class, "preppedRegisters");
         return true;
      } catch (ReflectiveOperationException | RuntimeException exception) {
         LostInfinity.LOGGER.warn("Unable to refresh JER mob registrations for the new client world; keeping the current registry", exception);
         return false;
      }
   }

   // Empties a private static map or collection held by JER, reached through reflection.
   private static void clearStaticRegistry(Class<?> owner, String fieldName) throws ReflectiveOperationException {
      // getDeclaredField finds only fields declared on owner itself. Passing null to get works
      // only for a static field. An instance field throws NullPointerException, which the caller
      // catches as a RuntimeException.
      Field field = owner.getDeclaredField(fieldName);
      field.setAccessible(true);
      Object value = field.get(null);
      if (value instanceof Map<?, ?> map) {
         map.clear();
         return;
      }
      if (value instanceof Collection<?> collection) {
         collection.clear();
         return;
      }
      // Reached for any other type or a null value. The caller catches this as a RuntimeException
      // and reports the reset as failed.
      throw new IllegalStateException("JER field " + fieldName + " is not a mutable registry");
   }

   /**
    * Returns the number of entries added. That is up to five vanilla ore drops, all sharing one
    * Celestial Pickaxe conditional, plus up to forty dimension routes. A route counts only if its
    * source item and at least one output resolve.
    */
   private static int registerWorldGen(IWorldGenRegistry registry) {
      int count = 0;
      Conditional celestialPickaxe = new Conditional("Requires Celestial Pickaxe");
      count += registerVanillaDrop(registry, Blocks.DIAMOND_ORE, "celestialdiamond", celestialPickaxe);
      count += registerVanillaDrop(registry, Blocks.EMERALD_ORE, "celestialemerald", celestialPickaxe);
      count += registerVanillaDrop(registry, Blocks.REDSTONE_ORE, "celestialredstone", celestialPickaxe);
      count += registerVanillaDrop(registry, Blocks.NETHER_QUARTZ_ORE, "celestialquartz", celestialPickaxe);
      count += registerVanillaDrop(registry, Blocks.IRON_ORE, "celestialiron", celestialPickaxe);

      for (WorldGenRoute route : WORLD_GEN_ROUTES) {
         Item sourceItem = LegacyContent.item(route.blockId());
         if (sourceItem == null) {
            continue;
         }
         // Output ids that do not resolve are dropped silently. The others each become a drop at
         // chance 1.0. A route whose outputs all fail is skipped by the check below.
         LootDrop[] drops = route.outputIds().stream()
            .map(LegacyContent::item)
            .filter(item -> item != null)
            .map(item -> new LootDrop(new ItemStack(item), 1.0f))
            .toArray(LootDrop[]::new);
         if (drops.length == 0) {
            continue;
         }
         // Every route uses the same DistributionSquare arguments. Only the dimension restriction
         // differs between routes.
         registry.register(new ItemStack(sourceItem), new DistributionSquare(1, 1, 80, 146), new Restriction(new DimensionRestriction(route.dimension())), drops);
         ++count;
      }
      return count;
   }

   /**
    * Returns 1 or 0 so registerWorldGen can sum successes. A missing block or output item
    * registers nothing.
    */
   private static int registerVanillaDrop(IWorldGenRegistry registry, net.minecraft.world.level.block.Block block, String outputId, Conditional conditional) {
      Item output = LegacyContent.item(outputId);
      if (block == null || output == null) {
         return 0;
      }
      registry.registerDrops(new ItemStack(block), new LootDrop(new ItemStack(output), 0, 1, conditional));
      return 1;
   }

   /**
    * All four plants use the default state of the powered crystallized soil. Without that block,
    * no plant is registered and the count is 0. Glowing and moonflower seeds share the
    * glowing_globes output.
    */
   private static int registerPlants(IPlantRegistry registry) {
      Block soil = LegacyContent.block("crystallized_soil_powered");
      if (soil == null) {
         return 0;
      }
      int count = 0;
      count += registerPlant(registry, soil.defaultBlockState(), "glowing_seeds", "glowing_globes");
      count += registerPlant(registry, soil.defaultBlockState(), "emberleaf_seeds", "ember_pods");
      count += registerPlant(registry, soil.defaultBlockState(), "pickle_seeds", "pickle");
      count += registerPlant(registry, soil.defaultBlockState(), "moonflower_seeds", "glowing_globes");
      return count;
   }

   private static int registerPlant(IPlantRegistry registry, BlockState soil, String seedId, String outputId) {
      Item seed = LegacyContent.item(seedId);
      Item output = LegacyContent.item(outputId);
      if (seed == null || output == null) {
         return 0;
      }
      // The seed stack is used as the planted item and also listed as a drop next to the output,
      // each PlantDrop with its own pair of numeric arguments.
      registry.registerWithSoil(new ItemStack(seed), soil, new PlantDrop(new ItemStack(seed), 0, 3), new PlantDrop(new ItemStack(output), 1, 1));
      return 1;
   }

   /**
    * Returns false, registering nothing, when the mob type, the item or the created entity is
    * missing. A mutation of 0 leaves the entity unchanged, so only Elara's second entry is
    * altered.
    */
   private static boolean registerDirectDrop(IMobRegistry registry, Level level, DirectDrop drop) {
      EntityType<LegacyMob> type = LegacyWorldContent.mobType(drop.mobId());
      Item item = LegacyContent.item(drop.itemId());
      if (type == null || item == null) {
         return false;
      }
      LivingEntity mob = type.create(level);
      if (mob == null) {
         return false;
      }
      if (drop.mutation() != 0 && mob instanceof LegacyMob legacyMob) {
         legacyMob.setRecoveredMutation(drop.mutation());
      }
      registry.register(mob, new LootDrop(new ItemStack(item)));
      return true;
   }

   private static ResourceKey<Level> dimension(String id) {
      return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("lostinfinity", id));
   }

   /**
    * The primary output always comes first, followed by any extras in order. The result is copied
    * into an unmodifiable list.
    */
   private static WorldGenRoute route(String blockId, String outputId, ResourceKey<Level> dimension, String... additionalOutputIds) {
      List<String> outputs = new ArrayList<>();
      outputs.add(outputId);
      outputs.addAll(List.of(additionalOutputIds));
      return new WorldGenRoute(blockId, List.copyOf(outputs), dimension);
   }

   /**
    * Mutation 0 here means registerDirectDrop leaves the entity's mutation untouched.
    */
   private static DirectDrop drop(String mobId, String itemId) {
      return new DirectDrop(mobId, itemId, 0);
   }

   private static DirectDrop drop(String mobId, String itemId, int mutation) {
      return new DirectDrop(mobId, itemId, mutation);
   }

   private record WorldGenRoute(String blockId, List<String> outputIds, ResourceKey<Level> dimension) {
   }

   private record DirectDrop(String mobId, String itemId, int mutation) {
   }

   private record SuperMutantVariant(String mobId, String tableId, String displayName) {
   }

   private static SuperMutantVariant superVariant(String mobId, String tableId, String displayName) {
      return new SuperMutantVariant(mobId, tableId, displayName);
   }

   /**
    * mobLootRoutes includes the manual variants. directRewards counts successful direct drops
    * only.
    */
   private record MobRouteCounts(int mobLootRoutes, int directRewards) {
   }
}
