/*
 * Runs NeoForge GameTests that check the mod's deviation tool items against real server entities.
 * The main test looks up the four registered tools and checks their kinds and stack size. It then
 * runs the tooltip, entity-mapping, deviation and super-mutation, relocator and ultimatum checks
 * in a fixed order, using one mock survival player, all within the single test call. A second test
 * gives two mock players stacks of the same relocator item and checks that a capture is counted
 * only for the player who fired. Relocator storage is kept on the registered item instance rather
 * than on stacks, so both tests clear it before and after use to keep exact counts such as
 * "Stored: 0" predictable.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyDimensionProtectionEvents;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.entity.LegacyDeviantEntity;
import xol.lostinfinity.item.LegacyDeviationToolItem;

/** NeoForge GameTests for the deviation tools. */
@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class DeviationToolTests {
    /**
     * Private constructor: the class holds only static test methods and is never instantiated.
     */
    private DeviationToolTests() {
    }

    /**
     * Every check runs synchronously inside this call. A failed assertTrue throws and fails the
     * test at once, so the 100-tick timeout only matters if the method returns without calling
     * succeed.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 100)
    public static void recoveredDeviationToolsBehave(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // One mock survival player is shared by every verify step. Each step that turns sneaking
        // on sets it back to false before it ends, so the next step starts with a player who is
        // not sneaking.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // Each lookup checks both the class and the expected Kind, so a registry entry of the
        // wrong kind fails here before any behaviour check runs.
        LegacyDeviationToolItem relocator = deviationTool(helper, "deviantrelocator", LegacyDeviationToolItem.Kind.DEVIANT_RELOCATOR);
        LegacyDeviationToolItem deviationRod = deviationTool(helper, "rodofdeviation", LegacyDeviationToolItem.Kind.DEVIATION_ROD);
        LegacyDeviationToolItem supermutationRod = deviationTool(helper, "supermutationrod", LegacyDeviationToolItem.Kind.SUPERMUTATION_ROD);
        LegacyDeviationToolItem ultimatumRod = deviationTool(
                helper, "rod_of_ultimatum", LegacyDeviationToolItem.Kind.ULTIMATUM_ROD);

        // Order matters here. The tooltip step clears relocator storage first so the "Stored: 0"
        // line holds. The relocator step also starts from an empty store and expects exactly 2
        // captures.
        verifyExactTooltips(helper, relocator, deviationRod, supermutationRod, ultimatumRod);
        verifyAllDeviationMappings(helper, level);
        verifyDeviationAndMutation(helper, level, player, deviationRod, supermutationRod);
        verifyRelocator(helper, level, player, relocator);
        verifyUltimatum(helper, level, player, ultimatumRod);
        // Storage stays on the registered item after this test, so it is emptied before
        // succeeding. Otherwise the per-player test could see leftover deviants and its exact
        // counts would fail.
        relocator.clearStoredDeviantsForTest();
        helper.succeed();
    }

    /**
     * One server-side relocator instance used by two independent players: a
     * capture by the first player must not show up in the second player's storage.
     */
    @GameTest(template = "contest/holodeckpiece", batch = "multiplayer_isolation", timeoutTicks = 100)
    public static void relocatorStateIsolatedPerPlayer(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The two owners stand 40 blocks apart on x. The 8-block search cube around the first
        // owner reaches only 4 blocks each way, so it cannot pick up anything near the second
        // owner.
        BlockPos firstLocal = new BlockPos(8, 160, 8);
        BlockPos secondLocal = new BlockPos(48, 160, 8);
        BlockPos firstAbsolute = helper.absolutePos(firstLocal);
        BlockPos secondAbsolute = helper.absolutePos(secondLocal);
        // Both positions are force-loaded first, so addFreshEntity puts the players and the target
        // into loaded chunks at y 160.
        forceChunk(level, firstAbsolute);
        forceChunk(level, secondAbsolute);

        Player first = helper.makeMockPlayer(GameType.SURVIVAL);
        Player second = helper.makeMockPlayer(GameType.SURVIVAL);
        first.moveTo(Vec3.atBottomCenterOf(firstAbsolute));
        second.moveTo(Vec3.atBottomCenterOf(secondAbsolute));
        // Adding both players makes them real level entities that a capture can be credited to.
        // Because of the &&, the second add is skipped if the first one returns false.
        helper.assertTrue(level.addFreshEntity(first) && level.addFreshEntity(second),
                "Could not add multiplayer relocator owners");

        Item registered = LegacyContent.item("deviantrelocator");
        helper.assertTrue(registered instanceof LegacyDeviationToolItem,
                "Deviant Relocator is not available for the multiplayer check");
        LegacyDeviationToolItem relocator = (LegacyDeviationToolItem) registered;
        // The relocator is the shared registered item, so deviants left behind by another test
        // would break the exact counts checked below; the store is emptied first.
        relocator.clearStoredDeviantsForTest();
        // Two separate stacks of one item stand for two players, each holding their own relocator,
        // while the server keeps a single item instance.
        ItemStack firstStack = new ItemStack(relocator);
        ItemStack secondStack = new ItemStack(relocator);
        first.setItemInHand(InteractionHand.MAIN_HAND, firstStack);
        second.setItemInHand(InteractionHand.MAIN_HAND, secondStack);

        EntityType<LegacyMob> deviantBearType =
                LegacyWorldContent.mobType("deviantbear");
        LegacyMob target = deviantBearType == null ? null : deviantBearType.create(level);
        helper.assertTrue(target != null, "Could not create the multiplayer relocator fixture");
        if (target == null) {
            first.discard();
            second.discard();
            return;
        }

        // The bear sits 4 blocks along +x and half a block along +z from the first owner. That
        // places it inside the first owner's search cube and 36 blocks short of the second owner.
        target.moveTo(firstAbsolute.getX() + 4.0D, firstAbsolute.getY(),
                firstAbsolute.getZ() + 0.5D, 0.0F, 0.0F);
        level.addFreshEntity(target);
        // Only the first player fires, and sneaking was never set on either player. This use is
        // therefore expected to spawn a deviantsucker projectile near the first owner.
        relocator.use(level, first, InteractionHand.MAIN_HAND);
        LegacyProjectile projectile = findProjectile(level, "deviantsucker",
                first.position(), 8.0D);
        helper.assertTrue(projectile != null, "Relocator did not create its server projectile");
        if (projectile != null) {
            // The impact bridge is called directly with no hit entity. The capture therefore
            // happens where the projectile is now, without waiting for it to fly and collide.
            LegacyDeviationToolItem.impactRelocatorProjectile(projectile, null);
        }

        // The shooter's count must be 1, the other player's must be 0, and the no-argument total
        // must also be 1. A capture copied into both players' storage would make the total or the
        // second count wrong.
        helper.assertTrue(
                relocator.storedDeviantCount(first) == 1
                        && relocator.storedDeviantCount(second) == 0
                        && relocator.storedDeviantCount() == 1,
                "Relocator storage crossed player boundaries");
        // Every fixture entity is discarded and storage is cleared, so nothing from this test
        // stays in the world or on the shared relocator item.
        if (projectile != null) {
            projectile.discard();
        }
        target.discard();
        first.discard();
        second.discard();
        relocator.clearStoredDeviantsForTest();
        helper.succeed();
    }

    /**
     * Returns the registered item cast to the tool class once its kind matches, so callers get a
     * typed reference or the test fails. It also checks that a default stack still allows up to 64
     * items.
     */
    private static LegacyDeviationToolItem deviationTool(GameTestHelper helper, String id,
            LegacyDeviationToolItem.Kind expectedKind) {
        Item item = LegacyContent.item(id);
        helper.assertTrue(item instanceof LegacyDeviationToolItem
                        && ((LegacyDeviationToolItem) item).kind() == expectedKind,
                id + " is still a generic item");
        // getDefaultInstance builds a fresh stack, so this reads the item's own maximum stack
        // size, unaffected by any stack a player holds.
        helper.assertTrue(item.getDefaultInstance().getMaxStackSize() == 64,
                id + " lost the original default stack size of 64");
        return (LegacyDeviationToolItem) item;
    }

    private static void verifyExactTooltips(GameTestHelper helper,
            LegacyDeviationToolItem relocator, LegacyDeviationToolItem deviationRod,
            LegacyDeviationToolItem supermutationRod, LegacyDeviationToolItem ultimatumRod) {
        // Clearing first makes the last relocator line read exactly "Stored: 0". The whole list is
        // compared with equals, so both the order and the number of lines must match.
        relocator.clearStoredDeviantsForTest();
        helper.assertTrue(tooltip(relocator.getDefaultInstance()).stream().map(Component::getString).toList()
                        .equals(List.of("Fire: Shoots a projectile that stores all nearby deviants.",
                                "Sneak + Fire: Shoots a projectile to deploy all stored deviants.",
                                "> If deployment hits a player, super-mutate all stored deviants.",
                                "Stored: 0")),
                "Deviant Relocator tooltip diverged from ItemDeviantRelocator");
        // Only the first line is checked for these two rods, so any further lines they append do
        // not affect the result.
        helper.assertTrue(tooltip(deviationRod.getDefaultInstance()).get(0).getString()
                        .equals("Turns creatures into their deviant forms."),
                "Deviation Rod tooltip diverged from ItemDeviationRod");
        helper.assertTrue(tooltip(supermutationRod.getDefaultInstance()).get(0).getString()
                        .equals("Super-mutates deviant creatures."),
                "Supermutation Rod tooltip diverged from ItemSupermutationRod");
        ItemStack ultimatum = ultimatumRod.getDefaultInstance();
        helper.assertTrue(tooltip(ultimatum).stream().map(Component::getString).toList()
                        .equals(List.of("Deviates creatures.", "Super-mutates deviants.",
                                "Deviates powerful creatures when near a deviation energy source.")),
                "Ultimatum Rod base tooltip diverged from ItemUltimatumRod");
        // getOrCreate attaches the data to this stack, so the later plain get call on the same
        // stack finds it. With the flag set, a fourth line at index 3 is expected to report the
        // teleporter state.
        LegacyItemStackData.getOrCreate(ultimatum).putBoolean(
                "teleporter_active", false);
        helper.assertTrue(tooltip(ultimatum).get(3).getString().equals("Teleporter Disabled"),
                "Ultimatum Rod disabled tooltip is wrong");
        // The flag is flipped on the same stack, and the same index must switch its text. This
        // shows the line is read from stack data each time the tooltip is built.
        LegacyItemStackData.get(ultimatum).putBoolean(
                "teleporter_active", true);
        helper.assertTrue(tooltip(ultimatum).get(3).getString().equals("Teleporter Enabled"),
                "Ultimatum Rod enabled tooltip is wrong");
    }

    /**
     * For each row, the source type is created (not spawned) and deviantIdFor is asked for its
     * replacement. The answer must equal the expected path, and that path must also exist as a
     * registered mod mob type.
     */
    private static void verifyAllDeviationMappings(GameTestHelper helper, ServerLevel level) {
        List<Mapping> mappings = List.of(
                map(EntityType.POLAR_BEAR, "deviantbear"),
                map(EntityType.WOLF, "deviant_wolf"),
                map(EntityType.HORSE, "devianthorse"),
                map(EntityType.PIG, "deviantpig"),
                map(EntityType.SHEEP, "deviantsheep"),
                map(EntityType.HUSK, "deviant_husk"),
                map(EntityType.BLAZE, "deviantblaze"),
                map(EntityType.CHICKEN, "deviantchicken"),
                map(EntityType.WITHER_SKELETON, "deviantwitherskeleton"),
                map(EntityType.MOOSHROOM, "deviantmooshroom"),
                map(EntityType.COW, "deviantcow"),
                map(EntityType.OCELOT, "deviantocelote"),
                map(EntityType.CREEPER, "deviantcreeper"),
                map(EntityType.GUARDIAN, "deviantguardian"),
                map(EntityType.GHAST, "deviantghast"),
                map(EntityType.ENDERMAN, "deviantenderman"),
                map(EntityType.LLAMA, "deviantllama"),
                map(EntityType.MAGMA_CUBE, "deviantmagmacube"),
                map(EntityType.ZOMBIFIED_PIGLIN, "deviantpiglin"),
                map(EntityType.SKELETON, "deviantskeleton"),
                map(EntityType.SLIME, "deviantslime"),
                map(EntityType.SQUID, "deviantsquid"),
                map(LegacyWorldContent.mobType("slimestrider"),
                        "deviantslimestrider"),
                map(EntityType.SNOW_GOLEM, "deviantsnowman"),
                map(EntityType.CAVE_SPIDER, "deviantcavespider"),
                map(EntityType.SPIDER, "deviantspider"),
                map(EntityType.STRAY, "deviantstray"),
                map(EntityType.VEX, "deviantvex"),
                map(EntityType.WITCH, "deviantwitch"),
                map(EntityType.ZOMBIE, "deviantzombie"),
                map(EntityType.IRON_GOLEM, "deviantgolem"),
                map(EntityType.BAT, "deviantbat"),
                map(LegacyWorldContent.mobType("dimensionalmerchant"),
                        "deviantdimtrader"));
        // The size check guards the table itself: adding or dropping a row without updating 33
        // fails here.
        helper.assertTrue(mappings.size() == 33, "IDeviator mapping matrix no longer has 33 source types");
        for (Mapping mapping : mappings) {
            // create builds an entity that is never added to the level, so these lookups need no
            // cleanup afterwards.
            Entity created = mapping.type().create(level);
            helper.assertTrue(created != null
                            && LegacyWorldContent.mobType(mapping.deviantId()) != null
                            && mapping.deviantId().equals(LegacyDeviationToolItem.deviantIdFor(created)),
                    "Wrong deviant replacement for " + mapping.type());
        }
    }

    /**
     * Covers one deviation and then the super-mutation paths: a direct rod call, a repeat that
     * must be refused, a left-click hook, a prime deviant that must resist, and finally the
     * item-output recipes.
     */
    private static void verifyDeviationAndMutation(GameTestHelper helper, ServerLevel level,
            Player player, LegacyDeviationToolItem deviationRod,
            LegacyDeviationToolItem supermutationRod) {
        Entity pig = EntityType.PIG.create(level);
        helper.assertTrue(pig != null, "Could not create deviation target");
        // The pig is centred in local block (2,2,2). Its replacement is searched in a cube of edge
        // 3 around that same point, which is 1.5 blocks each way.
        Vec3 pigPosition = Vec3.atCenterOf(helper.absolutePos(new BlockPos(2, 2, 2)));
        pig.setPos(pigPosition);
        level.addFreshEntity(pig);
        helper.assertTrue(deviationRod.deviateCreature(
                        deviationRod.getDefaultInstance(), player, pig),
                "Deviation Rod rejected a mapped pig");
        // Both halves must hold: the pig is removed and a deviantpig is present nearby. A rod that
        // only spawned a deviant, or only removed the pig, fails.
        helper.assertTrue(pig.isRemoved() && findMob(level, "deviantpig",
                        pigPosition, 3.0D) != null,
                "Deviation Rod did not replace the pig with deviantpig");
        // The new deviant is discarded so later searches near this spot do not find it.
        findMob(level, "deviantpig", pigPosition, 3.0D).discard();

        // This bear is never added to the level, so superMutateCreature is checked purely against
        // the entity's own state.
        LegacyMob bear = LegacyWorldContent.mobType("deviantbear")
                .create(level);
        helper.assertTrue(bear != null, "Could not create deviantbear");
        // A freshly created deviant is expected at mutation 0, so one successful call must leave
        // exactly 1.
        helper.assertTrue(supermutationRod.superMutateCreature(
                        supermutationRod.getDefaultInstance(), player, bear)
                        && LegacyDeviationToolItem.getMutation(bear) == 1,
                "Supermutation Rod did not perform the exact 0 -> 1 mutation");
        // A second call on the same bear must return false and leave the value at 1, so repeated
        // use cannot stack mutations.
        helper.assertTrue(!supermutationRod.superMutateCreature(
                        supermutationRod.getDefaultInstance(), player, bear)
                        && LegacyDeviationToolItem.getMutation(bear) == 1,
                "Supermutation Rod changed an already-mutated deviant");
        LegacyMob clickedBear = LegacyWorldContent.mobType("deviantbear")
                .create(level);
        helper.assertTrue(clickedBear != null, "Could not create the item-hook supermutation target");
        // Placed 2 blocks along +z from the pig spot, which is outside the 1.5-block reach of the
        // earlier deviantpig search.
        clickedBear.setPos(pigPosition.add(0.0D, 0.0D, 2.0D));
        level.addFreshEntity(clickedBear);
        ItemStack stack = supermutationRod.getDefaultInstance();
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // onLeftClickEntity is the item hook for striking an entity with the rod. The stack is put
        // in the main hand first, and that same stack is passed in.
        helper.assertTrue(supermutationRod.onLeftClickEntity(stack, player, clickedBear)
                        && LegacyDeviationToolItem.getMutation(clickedBear) == 1,
                "A real supermutation-rod entity click did not mutate the deviant");
        clickedBear.discard();

        // azross must refuse: the call returns false and its mutation stays 0.
        LegacyMob prime = LegacyWorldContent.mobType("azross")
                .create(level);
        helper.assertTrue(prime != null, "Could not create prime Azross");
        helper.assertTrue(!supermutationRod.superMutateCreature(
                        supermutationRod.getDefaultInstance(), player, prime)
                        && LegacyDeviationToolItem.getMutation(prime) == 0,
                "Prime Deviant did not resist supermutation");

        verifySuperMutationRecipes(helper, level, player);
    }

    private static void verifySuperMutationRecipes(GameTestHelper helper, ServerLevel level,
            Player player) {
        // The casts require these types to build LegacyDeviantEntity instances, because
        // assertTransformation calls setMutation and mobInteract on that type.
        LegacyDeviantEntity ghast = (LegacyDeviantEntity) LegacyWorldContent
                .mobType("deviantghast").create(level);
        LegacyDeviantEntity llama = (LegacyDeviantEntity) LegacyWorldContent
                .mobType("deviantllama").create(level);
        LegacyDeviantEntity zombie = (LegacyDeviantEntity) LegacyWorldContent
                .mobType("deviantzombie").create(level);
        helper.assertTrue(ghast != null && llama != null && zombie != null,
                "Deviant entities lost their typed transformation implementation");
        // The recipe checks set mutation 3 through the entity and read it back, so they depend on
        // the shared mutation state this check verifies.
        verifySuperMutationRodUsesSyncedState(helper, level);
        verifyAllSuperMutationRecipes(helper, level, player);
        // These three rows repeat matrix entries with fresh entities at their own spots, 2 blocks
        // apart along x. They check the three vanilla catalysts: water bucket, prismarine crystals
        // and stick.
        assertTransformation(helper, level, player, ghast, Items.WATER_BUCKET,
                "smoldering_ghasttear", new BlockPos(4, 2, 2));
        assertTransformation(helper, level, player, llama, Items.PRISMARINE_CRYSTALS,
                "salivated_crystals", new BlockPos(6, 2, 2));
        assertTransformation(helper, level, player, zombie, Items.STICK,
                "plucked_eye", new BlockPos(8, 2, 2));
    }

    /**
     * Each row pairs a deviant type with a catalyst and the expected output. Every row gets a new
     * entity at the same local spot (10,2,2), which works only because assertTransformation
     * removes the entity and its drop afterwards.
     */
    private static void verifyAllSuperMutationRecipes(GameTestHelper helper, ServerLevel level,
            Player player) {
        List<TransformationCase> recipes = List.of(
                recipe("deviantbat", "heavy_crystal",
                        "nightglazed_crystal"),
                recipe("deviantcavespider", "razor_fangs",
                        "toxin_coated_fangs"),
                recipe("deviantblaze", "organic_calcium",
                        "prismatic_calcium"),
                recipe("deviantcreeper", "mechanicalpowercell",
                        "superchargedcell"),
                recipe("deviantdimtrader", "reinforced_blade",
                        "laser_blade"),
                recipe("deviantenderman", "cursedemerald",
                        "lifeboundemerald"),
                recipe("deviantghast", "water_bucket",
                        "smoldering_ghasttear"),
                recipe("deviantgolem", "shadow_hide",
                        "iron_hide"),
                recipe("deviantllama", "prismarine_crystals",
                        "salivated_crystals"),
                recipe("deviantmagmacube", "slippery_ingot",
                        "unstable_ingot"),
                recipe("deviantpiglin", "synthetic_fibre",
                        "elastic_fibre"),
                recipe("deviantskeleton", "frozen_ingot",
                        "spectral_ingot"),
                recipe("deviantshulker", "supermutated_brew",
                        "darkconcoction"),
                recipe("deviantskyworm", "celestialdiamond",
                        "moltendiamond"),
                recipe("deviantslime", "organic_power_cell",
                        "catalyzing_cell"),
                recipe("deviantslimestrider", "deviantmilk",
                        "superstimulant"),
                recipe("deviantstray", "deviant_gold",
                        "fractured_ingot"),
                recipe("deviantvex", "masterforged_ingot",
                        "haunted_ingot"),
                recipe("deviantwitch", "celestialquartz",
                        "imbuedcrystal"),
                recipe("deviantzombie", "stick",
                        "plucked_eye"));
        // Same kind of size guard as the mapping table, here for 20 rows.
        helper.assertTrue(recipes.size() == 20, "Legacy super-mutation recipe matrix changed size");
        for (TransformationCase recipe : recipes) {
            EntityType<?> type = LegacyWorldContent.mobType(recipe.entityId());
            // Catalysts go through transformationItem because three of them are vanilla items.
            // Outputs are always looked up as mod items.
            Item input = transformationItem(recipe.inputId());
            Item output = LegacyContent.item(recipe.outputId());
            helper.assertTrue(type != null && input != null && output != null,
                    "Missing super-mutation registry entry for " + recipe.entityId());
            LegacyDeviantEntity deviant = type == null ? null :
                    (LegacyDeviantEntity) type.create(level);
            helper.assertTrue(deviant != null,
                    "Could not create super-mutation target " + recipe.entityId());
            assertTransformation(helper, level, player, deviant, input,
                    recipe.outputId(), new BlockPos(10, 2, 2));
        }
    }

    /**
     * The mutation count must live in the deviant's own state, readable through
     * both the entity and the rod's bridge, not only in generic persistent NBT.
     */
    private static void verifySuperMutationRodUsesSyncedState(GameTestHelper helper, ServerLevel level) {
        // The bear is not added to the level; only its stored mutation and the life count derived
        // from it are read.
        LegacyMob bear = LegacyWorldContent
                .mobType("deviantbear").create(level);
        helper.assertTrue(bear instanceof LegacyDeviantEntity,
                "deviantbear did not instantiate LegacyDeviantEntity");
        LegacyDeviantEntity deviant = (LegacyDeviantEntity) bear;
        // Writing 2 through the static bridge must be visible both through the entity getter and
        // through the bridge getter, so the two must share one stored value.
        LegacyDeviationToolItem.setMutation(deviant, 2);
        helper.assertTrue(deviant.getMutation() == 2
                        && LegacyDeviationToolItem.getMutation(deviant) == 2,
                "Mutation bridge still writes only generic persistent NBT");
        // At mutation 2 the entity must report 5 lives instead of 2, so its life pool depends on
        // the mutation value.
        helper.assertTrue(deviant.getRecoveredNumberOfLives() == 5,
                "Super-mutated deviants still use the unmutated two-life pool");
    }

    /**
     * Places the deviant, sets mutation 3, gives the player one catalyst and calls mobInteract.
     * The case passes only if the action is consumed, exactly one output drop lies within 2 blocks
     * each way, the held stack is empty, and mutation has fallen to 1.
     */
    private static void assertTransformation(GameTestHelper helper, ServerLevel level,
            Player player, LegacyDeviantEntity deviant, Item input, String outputId,
            BlockPos localPosition) {
        Vec3 position = Vec3.atCenterOf(helper.absolutePos(localPosition));
        deviant.setPos(position);
        deviant.setMutation(3);
        level.addFreshEntity(deviant);
        // A stack of one means isEmpty afterwards proves exactly one catalyst was taken.
        ItemStack held = new ItemStack(input);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        InteractionResult result = deviant.mobInteract(player, InteractionHand.MAIN_HAND);
        Item output = LegacyContent.item(outputId);
        // Requiring a count of exactly 1 rejects both a missing drop and a duplicate drop. A null
        // output makes dropped false.
        boolean dropped = output != null && level.getEntitiesOfClass(
                ItemEntity.class,
                AABB.ofSize(position, 4.0D, 4.0D, 4.0D),
                item -> item.getItem().is(output)).size() == 1;
        helper.assertTrue(result.consumesAction() && dropped && held.isEmpty()
                        && deviant.getMutation() == 1,
                "Super-mutated " + deviant.getRecoveredId()
                        + " rejected its exact catalyst or output");
        // Drops are removed with the same box and filter, so the next case at the same spot counts
        // only its own output.
        level.getEntitiesOfClass(ItemEntity.class,
                        AABB.ofSize(position, 4.0D, 4.0D, 4.0D),
                        item -> item.getItem().is(output))
                .forEach(Entity::discard);
        deviant.discard();
    }

    /**
     * Prefers a mod item with this id and falls back to the three vanilla catalysts. For example,
     * if the mod lookup for "stick" gives null, Items.STICK is returned. Any other unknown id
     * gives null, and the caller's assertion then names the failing row.
     */
    private static Item transformationItem(String id) {
        Item custom = LegacyContent.item(id);
        if (custom != null) {
            return custom;
        }
        return switch (id) {
            case "water_bucket" -> Items.WATER_BUCKET;
            case "prismarine_crystals" -> Items.PRISMARINE_CRYSTALS;
            case "stick" -> Items.STICK;
            default -> null;
        };
    }

    /**
     * Small factory so the recipe table reads as one row per call.
     */
    private static TransformationCase recipe(String entityId, String inputId, String outputId) {
        return new TransformationCase(entityId, inputId, outputId);
    }

    /**
     * One row of the super-mutation table: the deviant path, the catalyst id and the expected
     * output id.
     */
    private record TransformationCase(String entityId, String inputId, String outputId) {
    }

    /**
     * Runs one full capture-and-deploy round. It fires, places three deviants around the
     * projectile, triggers the capture, and checks storage and the tooltip. It then sneak-fires,
     * triggers deployment with the player as the hit target, and checks the deployed mobs.
     */
    private static void verifyRelocator(GameTestHelper helper, ServerLevel level,
            Player player, LegacyDeviationToolItem relocator) {
        relocator.clearStoredDeviantsForTest();
        player.setShiftKeyDown(false);
        ItemStack stack = new ItemStack(relocator);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The player is not sneaking, so use is expected to fire the capture projectile, which is
        // searched for within 2.5 blocks each way of the player.
        relocator.use(level, player, InteractionHand.MAIN_HAND);
        LegacyProjectile suckProjectile = findProjectile(
                level, "deviantsucker", player.position(), 5.0D);
        helper.assertTrue(suckProjectile != null, "Relocator did not fire deviantsucker");

        // The two normal deviants must be captured; the prime deviant must stay in the world.
        LegacyMob bear = LegacyWorldContent.mobType("deviantbear")
                .create(level);
        LegacyMob ghast = LegacyWorldContent.mobType("deviantghast")
                .create(level);
        LegacyMob azross = LegacyWorldContent.mobType("azross")
                .create(level);
        helper.assertTrue(bear != null && ghast != null && azross != null,
                "Could not create Relocator test entities");
        // All three mobs sit one block from the projectile, so whether each is captured depends on
        // its kind: the bear and ghast must be taken, and azross must stay.
        bear.setPos(suckProjectile.position().add(1.0D, 0.0D, 0.0D));
        ghast.setPos(suckProjectile.position().add(-1.0D, 0.0D, 0.0D));
        azross.setPos(suckProjectile.position().add(0.0D, 0.0D, 1.0D));
        level.addFreshEntity(bear);
        level.addFreshEntity(ghast);
        level.addFreshEntity(azross);

        // Passing null as the hit entity triggers the deviantsucker impact at the projectile's
        // current position.
        helper.assertTrue(LegacyDeviationToolItem.impactRelocatorProjectile(suckProjectile, null),
                "deviantsucker impact bridge rejected the projectile");
        // A stored count of 2 means exactly the bear and the ghast. The failure message lists each
        // removal flag and the count so the broken part can be seen.
        helper.assertTrue(bear.isRemoved() && ghast.isRemoved() && !azross.isRemoved()
                        && relocator.storedDeviantCount() == 2,
                "Relocator capture set or shared storage diverged from source"
                        + " [bearRemoved=" + bear.isRemoved()
                        + ", ghastRemoved=" + ghast.isRemoved()
                        + ", primeRemoved=" + azross.isRemoved()
                        + ", stored=" + relocator.storedDeviantCount()
                        + ", ownerHeld=" + player.getMainHandItem().is(relocator) + "]");
        // A brand-new stack must still show "Stored: 2", which only works if the count is kept on
        // the item and not on a stack.
        helper.assertTrue(tooltip(new ItemStack(relocator)).get(3).getString().equals("Stored: 2"),
                "Relocator singleton storage was not shared by every stack");

        // Sneaking switches use to the deploy shot, which spawns a deviantdeployer projectile.
        player.setShiftKeyDown(true);
        relocator.use(level, player, InteractionHand.MAIN_HAND);
        LegacyProjectile deployProjectile = findProjectile(
                level, "deviantdeployer", player.position(), 5.0D);
        // The pool must read 0 right after firing and before any impact, so storage is emptied
        // when the shot leaves, not when it lands.
        helper.assertTrue(deployProjectile != null && relocator.storedDeviantCount() == 0,
                "Relocator did not transfer and immediately clear its pool");
        // Read before the impact call so the search is centred on the deployment point.
        Vec3 deployPosition = deployProjectile.position();
        // Passing the player as the hit entity exercises the player-hit case, which the tooltip
        // describes as super-mutating the stored deviants.
        helper.assertTrue(LegacyDeviationToolItem.impactRelocatorProjectile(
                        deployProjectile, player),
                "deviantdeployer impact bridge rejected the projectile");
        // Only the bear and ghast paths are matched, so azross, which was never captured and is
        // still nearby, is left out of the count.
        List<LegacyMob> deployed = level.getEntitiesOfClass(LegacyMob.class,
                AABB.ofSize(deployPosition, 5.0D, 5.0D, 5.0D), mob -> {
                    String id = entityId(mob);
                    return "deviantbear".equals(id)
                            || "deviantghast".equals(id);
                });
        // Exactly two deployed mobs are required, and each must be at mutation 3.
        helper.assertTrue(deployed.size() == 2 && deployed.stream()
                        .allMatch(mob -> LegacyDeviationToolItem.getMutation(mob) == 3),
                "Player-hit deployment did not restore every deviant at mutation 3");
        deployed.forEach(mob -> mob.discard());
        azross.discard();
        player.setShiftKeyDown(false);
    }

    /**
     * First checks that the wither and evoker map to their deviant ids only in CELESTIAL_VOID, and
     * that the wither gets null in the overworld. Then it checks the teleporter flag on one stack:
     * a plain use sets it up as false, and each sneaking use flips it.
     */
    private static void verifyUltimatum(GameTestHelper helper, ServerLevel level,
            Player player, LegacyDeviationToolItem ultimatum) {
        Entity wither = EntityType.WITHER.create(level);
        Entity evoker = EntityType.EVOKER.create(level);
        helper.assertTrue(wither != null && evoker != null,
                "Could not create Ultimatum mutation targets");
        helper.assertTrue("deviant_wither".equals(
                        LegacyDeviationToolItem.ultimatumReplacementId(
                                wither, LegacyDimensionProtectionEvents.CELESTIAL_VOID))
                        && "deviantevoker".equals(
                        LegacyDeviationToolItem.ultimatumReplacementId(
                                evoker, LegacyDimensionProtectionEvents.CELESTIAL_VOID))
                        && LegacyDeviationToolItem.ultimatumReplacementId(
                        wither, Level.OVERWORLD) == null,
                "Ultimatum mutation target or Celestial Void gate is wrong");
        ItemStack stack = new ItemStack(ultimatum);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.setShiftKeyDown(false);
        // The first use without sneaking must return PASS and leave stack data present with
        // teleporter_active false.
        helper.assertTrue(ultimatum.use(level, player, InteractionHand.MAIN_HAND)
                        .getResult() == InteractionResult.PASS
                        && LegacyItemStackData.has(stack)
                        && !LegacyItemStackData.get(stack).getBoolean(
                        "teleporter_active"),
                "First Ultimatum use did not initialize teleporter_active=false");
        player.setShiftKeyDown(true);
        // The first sneaking use must turn the flag from false to true.
        ultimatum.use(level, player, InteractionHand.MAIN_HAND);
        helper.assertTrue(LegacyItemStackData.get(stack).getBoolean(
                        "teleporter_active"),
                "Shift-use did not enable the Ultimatum teleporter");
        // A second sneaking use must flip it back to false, so the flag toggles rather than
        // staying on.
        ultimatum.use(level, player, InteractionHand.MAIN_HAND);
        helper.assertTrue(!LegacyItemStackData.get(stack).getBoolean(
                        "teleporter_active"),
                "Second shift-use or Ultimatum destination coordinates are wrong");
        player.setShiftKeyDown(false);
    }

    /**
     * Builds tooltip lines by calling appendHoverText directly, with a null context and the normal
     * flag. The lines are returned in the order the item appended them.
     */
    private static List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, null, lines, TooltipFlag.Default.NORMAL);
        return lines;
    }

    private static Mapping map(EntityType<?> type, String deviantId) {
        return new Mapping(type, deviantId);
    }

    /**
     * Returns the first LegacyMob whose type path equals id inside a cube of edge size centred on
     * position, or null if there is none. With size 3, for example, that is 1.5 blocks each way.
     */
    private static LegacyMob findMob(ServerLevel level, String id, Vec3 position, double size) {
        return level.getEntitiesOfClass(LegacyMob.class,
                        AABB.ofSize(position, size, size, size),
                        mob -> id.equals(entityId(mob))).stream()
                .findFirst().orElse(null);
    }

    /**
     * Same cube search as findMob, but for LegacyProjectile entities; it returns null when no
     * projectile with that path is inside the box.
     */
    private static LegacyProjectile findProjectile(
            ServerLevel level, String id, Vec3 position, double size) {
        return level.getEntitiesOfClass(LegacyProjectile.class,
                        AABB.ofSize(position, size, size, size),
                        projectile -> id.equals(entityId(projectile))).stream()
                .findFirst().orElse(null);
    }

    /**
     * Keeps only the path of the registry key, so "minecraft:pig" becomes "pig". A type with no
     * key gives the empty string, which matches none of the non-empty ids searched for here.
     */
    private static String entityId(Entity entity) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return key == null ? "" : key.getPath();
    }

    /**
     * Shifting block coordinates right by 4 gives chunk coordinates: x 40 becomes chunk 2, and x
     * -1 becomes chunk -1 because the arithmetic shift rounds down. getChunkAt then loads the
     * forced chunk at once.
     */
    private static void forceChunk(ServerLevel level, BlockPos position) {
        level.setChunkForced(position.getX() >> 4, position.getZ() >> 4, true);
        level.getChunkAt(position);
    }

    /**
     * One row of the mapping table: the source entity type and the expected deviant path.
     */
    private record Mapping(EntityType<?> type, String deviantId) {
    }
}
