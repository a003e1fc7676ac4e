/*
 * Builds custom block behaviours for a set of legacy content ids and holds the server-side break
 * logic for two ore kinds. tryCreate maps an id string to one of the nested Block subclasses. Each
 * subclass then drives its own state changes through random ticks, scheduled ticks, use clicks,
 * entity contact or placement. Many blocks swap themselves for another block, looked up by id
 * through LegacyContent at the moment of the change, so pairs such as the sap pillar and its empty
 * form, the two soil forms, or depleted and live ores cycle into each other. The static name
 * tables are shared by the factory, the starforge break handler and the ore blocks, and
 * handleRadionOreBreak is reached from RadionOreBlock.playerDestroy.
 */
package xol.lostinfinity.content;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import xol.lostinfinity.compat.LegacyItemStackData;

final class LegacyRecoveredMaterialBlocks {
    /**
     * Upper bound on how many stacked etherstock blocks one harvest removes, so the downward walk
     * stops after 512 removals even in a taller column.
     */
    private static final int MAX_ETHERSTOCK_COLUMN = 512;
    /**
     * Ids built as the plain hoe-toggled CappedPlantBlock; azure_root and etherstock use their own
     * subclasses and are not in this set.
     */
    private static final Set<String> CAPPED_PLANTS = Set.of("emberkelp", "equivine", "heatweed", "mushweed", "shiverglow",
            "smokeweed", "strangelash", "strangleweed", "wiggleweed");
    /**
     * Ids built as CelestialBodyBlock, which has light level 1, no collision and no occlusion.
     */
    private static final Set<String> CELESTIAL_BODIES = Set.of(
            "celestial_body_blue",
            "celestial_body_red",
            "celestial_body_violet",
            "celestial_body_yellow",
            "celestial_core_blue",
            "celestial_core_green",
            "celestial_core_orange",
            "celestial_core_yellow",
            "champion_temperedglass",
            "champion_temperedglass_highlighted");
    /**
     * Maps each live starforge ore id to the item id it drops. The value also serves as the charge
     * key in the pickaxe's legacy data, so charges for hextorium_ore are read from the key
     * hextorium.
     */
    private static final Map<String, String> STARFORGE_DROPS = Map.ofEntries(
            Map.entry("emberium_ore", "emberium"),
            Map.entry("hextorium_ore", "hextorium"),
            Map.entry("crystonium_ore", "crystonium"),
            Map.entry("astrallium_ore", "astrallium"),
            Map.entry("kylaxium_ore", "kylaxium"),
            Map.entry("vellorium_ore", "vellorium"),
            Map.entry("incadium_ore", "incadium"),
            Map.entry("noxerium_ore", "noxerium"),
            Map.entry("olysium_ore", "olysium"),
            Map.entry("detherium_ore", "detherium"),
            Map.entry("xerovium_ore", "xerovium"),
            Map.entry("phytrosium_ore", "phytrosium"));
    /**
     * Holds the same twelve ore ids as the keys of STARFORGE_DROPS, as an indexed list, because
     * transform picks a random entry by index and Map.ofEntries gives no defined order.
     */
    private static final List<String> STARFORGE_ORES = List.of(
            "emberium_ore",
            "hextorium_ore",
            "crystonium_ore",
            "astrallium_ore",
            "kylaxium_ore",
            "vellorium_ore",
            "incadium_ore",
            "noxerium_ore",
            "olysium_ore",
            "detherium_ore",
            "xerovium_ore",
            "phytrosium_ore");

    private LegacyRecoveredMaterialBlocks() {
    }

    /**
     * Returns the custom block for a recognised id, or null when the id is not handled here. The
     * given Properties object is passed on, and several constructors add flags such as randomTicks
     * or noCollission to it before calling super.
     */
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        // Both deposit ids share one class; the flag picks concentrated acid or emberslag as the
        // block written above.
        if ("acid_pocket".equals(id)) {
            return new DepositBlock(true, properties);
        }
        if ("emberslag_deposit".equals(id)) {
            return new DepositBlock(false, properties);
        }
        // The flag is the moisture this variant expects; the soil swaps to the other id when its
        // surroundings disagree.
        if ("crystallized_soil_powered".equals(id)) {
            return new MoisturedSoilBlock(true, properties);
        }
        if ("crystallized_soil_unpowered".equals(id)) {
            return new MoisturedSoilBlock(false, properties);
        }
        if ("champion_eliminator".equals(id)) {
            return new ContestEliminatorBlock(properties);
        }
        if ("champion_glowing_tile".equals(id)) {
            return new GlowingTileBlock(properties);
        }
        if ("fall_bridge".equals(id)) {
            return new FallBridgeBlock(properties);
        }
        if ("treadmill_track".equals(id)) {
            return new TreadmillTrackBlock(properties);
        }
        if ("starblock".equals(id)) {
            return new StarblockBlock(properties);
        }
        // azure_root gets the CappedPlantBlock subclass that reactivates on random ticks and is
        // harvested with tongs.
        if ("azure_root".equals(id)) {
            return new AzureLeafBlock(properties);
        }
        if ("etherstock".equals(id)) {
            return new EtherstockBlock(properties);
        }
        if ("lucient_ore".equals(id)) {
            return new LucientOreBlock(properties);
        }
        if ("radion_ore".equals(id)) {
            return new RadionOreBlock(properties);
        }
        // The sap pillar and its empty form cycle: harvesting writes sunderwood_sap_empty, whose
        // random tick restores sunderwood_sap with the same axis.
        if ("sunderwood_sap".equals(id)) {
            return new SunderwoodSapBlock(properties);
        }
        if ("sunderwood_sap_empty".equals(id)) {
            return new RegrowingPillarBlock("sunderwood_sap", properties);
        }
        if ("honey_gel_empty".equals(id)) {
            return new EmptyHoneyGelBlock(properties);
        }
        // Each empty tentacle eye regrows into its own coloured eye id. The target must be a block
        // with an axis property, since withAxis sets AXIS on it.
        if ("tentacle_eye_empty_blue".equals(id)) {
            return new RegrowingPillarBlock("tentacle_blue_eye", properties);
        }
        if ("tentacle_eye_empty_pink".equals(id)) {
            return new RegrowingPillarBlock("tentacle_pink_eye", properties);
        }
        if ("tentacle_eye_empty_purple".equals(id)) {
            return new RegrowingPillarBlock("tentacle_purple_eye", properties);
        }
        if (CAPPED_PLANTS.contains(id)) {
            return new CappedPlantBlock(properties);
        }
        if (CELESTIAL_BODIES.contains(id)) {
            return new CelestialBodyBlock(properties);
        }
        // depleted_ore shares the class with the twelve live ores, and the constructor derives the
        // depleted flag from the id.
        if ("depleted_ore".equals(id) || STARFORGE_DROPS.containsKey(id)) {
            return new StarforgeOreBlock(id, properties);
        }
        return null;
    }

    /**
     * Type checks that let code outside this class recognise the private block classes.
     */
    static boolean isStarforgeOre(Block block) {
        return block instanceof StarforgeOreBlock;
    }

    static boolean isRadionOre(Block block) {
        return block instanceof RadionOreBlock;
    }

    /**
     * Server-side reaction to a player mining radion ore; creative and null players get nothing.
     * The ore is written back at the position as inactive, and only when the broken state was
     * active does the handler go on to light one nearby pillar and play sound and particles.
     */
    static void handleRadionOreBreak(ServerLevel level, BlockPos position, BlockState state, Player player) {
        if (!(state.getBlock() instanceof RadionOreBlock) || player == null || player.isCreative()) {
            return;
        }
        boolean wasActive = state.getValue(RadionOreBlock.ACTIVE);
        // wasActive is read first because this write replaces the state at the position.
        level.setBlockAndUpdate(position, state.setValue(RadionOreBlock.ACTIVE, false));
        // An inactive ore is only reset, with no pillar change, sound or particles.
        if (!wasActive) {
            return;
        }

        BlockPos firstInactive = null;
        Block pillar = LegacyContent.block("radion_pillar");
        if (pillar != null) {
            // Scans a 31 by 31 by 31 cube (offsets -15 to 15 on each axis) and stops at the first
            // radion_pillar that booleanState reports as inactive, so at most one pillar changes
            // per break and the scan order decides which.
            for (BlockPos near : BlockPos.betweenClosed(position.offset(-15, -15, -15), position.offset(15, 15, 15))) {
                BlockState nearState = level.getBlockState(near);
                if (nearState.is(pillar) && !booleanState(nearState, "active")) {
                    // betweenClosed hands out one mutable position that changes each step, so it
                    // is copied before leaving the loop.
                    firstInactive = near.immutable();
                    break;
                }
            }
        }
        if (firstInactive != null) {
            BlockState pillarState = level.getBlockState(firstInactive);
            // The property is fetched by name because the pillar's class is not shown here. A
            // pillar without a boolean active property also counts as inactive in the scan, so the
            // scan can stop on it, and then nothing is lit.
            Property<?> property = pillarState.getBlock().getStateDefinition().getProperty("active");
            if (property instanceof BooleanProperty active) {
                level.setBlockAndUpdate(firstInactive, pillarState.setValue(active, true));
            }
        }

        // A missing sound id is skipped. The pitch is 1 + (a - b) * 0.2 with a and b in [0, 1), so
        // it stays between 0.8 and 1.2; for example a = 0.9 and b = 0.4 give 1.1.
        SoundEvent oreLight = LegacyContent.sound("ore_light");
        if (oreLight != null) {
            level.playSound(null, position, oreLight, SoundSource.BLOCKS, 0.5F,
                    1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.2F);
        }
        // Spawns 15 dragon-breath particles centred on the block, with spread 0.8, 0.5, 0.8 and
        // zero speed.
        level.sendParticles(
                ParticleTypes.DRAGON_BREATH,
                position.getX() + 0.5,
                position.getY() + 0.5,
                position.getZ() + 0.5,
                15,
                0.8,
                0.5,
                0.8,
                0.0);
    }

    /**
     * Reads a boolean property by name from any block. It returns false when the block has no such
     * property or the property is not boolean.
     */
    private static boolean booleanState(BlockState state, String name) {
        Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
        return property instanceof BooleanProperty booleanProperty && state.getValue(booleanProperty);
    }

    /**
     * Handles a starforge ore being broken. A depleted ore only reschedules its regeneration tick.
     * A live ore yields its item only to a forgefirepickaxe in the main hand that holds at least
     * one charge under the ore's key. On success the drop appears 2 blocks above the player, the
     * ore becomes depleted_ore, one charge is spent and a regeneration tick is scheduled. player
     * is dereferenced for live ores, so it must be non-null there.
     */
    static void handleStarforgeProtectedBreak(
            ServerLevel level,
            BlockPos position,
            BlockState state,
            Player player) {
        if (!(state.getBlock() instanceof StarforgeOreBlock ore)) {
            return;
        }
        if (ore.depleted()) {
            // A redstone signal at the position leaves the depleted ore without a scheduled tick;
            // its random ticks can still transform it.
            if (!level.hasNeighborSignal(position)) {
                level.scheduleTick(position, ore, regenerationDelay(level));
            }
            return;
        }

        // Only the main hand is checked, not the hand that broke the block.
        ItemStack held = player.getMainHandItem();
        Item required = LegacyContent.item("forgefirepickaxe");
        if (held.getItem() != required) {
            return;
        }

        String chargeKey = ore.chargeKey();
        // A tool without legacy data gets a data record created, and this break yields nothing.
        if (!LegacyItemStackData.has(held)) {
            LegacyItemStackData.getOrCreate(held);
            return;
        }
        int charges = LegacyItemStackData.getOrCreate(held).getInt(chargeKey);
        // Zero or negative charges stop the break before any drop or block change.
        if (charges <= 0) {
            return;
        }

        // For any StarforgeOreBlock built by tryCreate the lookup finds an entry here, because
        // depleted ores returned earlier and every other id used is a key of STARFORGE_DROPS.
        Item drop = LegacyContent.item(STARFORGE_DROPS.get(ore.id()));
        if (drop != null) {
            // Spawns with zero velocity 2 blocks above the player's feet rather than at the ore.
            ItemEntity entity = new ItemEntity(
                    level,
                    player.getX(),
                    player.getY() + 2.0,
                    player.getZ(),
                    new ItemStack(drop));
            entity.setDeltaMovement(Vec3.ZERO);
            level.addFreshEntity(entity);
        }
        // The tick is scheduled against depleted_ore, the block now at the position, so it fires
        // and rolls a new random ore.
        level.setBlockAndUpdate(position, LegacyContent.block("depleted_ore").defaultBlockState());
        // Writes the value read above minus one; for example 3 charges become 2.
        LegacyItemStackData.getOrCreate(held).putInt(chargeKey, charges - 1);
        level.scheduleTick(position, LegacyContent.block("depleted_ore"), regenerationDelay(level));
    }

    /**
     * Returns a delay in game ticks. nextInt(21) gives 0 to 20, so the result runs from (10 + 0) *
     * 20 = 200 to (10 + 20) * 20 = 600; a roll of 5 gives 300.
     */
    private static int regenerationDelay(ServerLevel level) {
        return (10 + level.random.nextInt(21)) * 20;
    }

    /**
     * Plant with no collision, instant breaking and a boolean ACTIVE state toggled by a hoe.
     * mayPlaceOn and canSurvive both return true, so it can be placed on any block and is not
     * removed when its support changes.
     */
    static class CappedPlantBlock extends BushBlock {
        static final BooleanProperty ACTIVE = BooleanProperty.create("active");
        /**
         * Box from 2 to 14 on X and Z and 0 to 13 on Y, in sixteenths of a block; it is the
         * outline only, since the collision shape is empty.
         */
        private static final VoxelShape SHAPE = Block.box(2.0, 0.0, 2.0, 14.0, 13.0, 14.0);

        CappedPlantBlock(BlockBehaviour.Properties properties) {
            super(properties.noCollission().noOcclusion().instabreak());
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }

        @Override
        protected MapCodec<? extends BushBlock> codec() {
            // Unit codec for a block that keeps no extra fields to serialize.
            return MapCodec.unit(this);
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos position) {
            return true;
        }

        @Override
        public boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
            return true;
        }

        @Override
        public VoxelShape getShape(
                BlockState state,
                BlockGetter level,
                BlockPos position,
                CollisionContext context) {
            return SHAPE;
        }

        @Override
        public VoxelShape getCollisionShape(
                BlockState state,
                BlockGetter level,
                BlockPos position,
                CollisionContext context) {
            return Shapes.empty();
        }

        @Override
        public InteractionResult use(
                BlockState state,
                Level level,
                BlockPos position,
                Player player,
                InteractionHand hand,
                BlockHitResult hit) {
            // Reads the interacting hand, unlike the tongs check in AzureLeafBlock, which always
            // reads the main hand.
            if (!(player.getItemInHand(hand).getItem() instanceof HoeItem)) {
                return InteractionResult.PASS;
            }
            // Only the server flips the state; the client returns success and gets the new state
            // through the block update.
            if (!level.isClientSide) {
                level.setBlockAndUpdate(position, state.setValue(ACTIVE, !state.getValue(ACTIVE)));
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }
    }

    /**
     * Capped plant whose random tick turns ACTIVE back on, and which yields azure_leaf to tongs
     * while active.
     */
    private static final class AzureLeafBlock extends CappedPlantBlock {
        AzureLeafBlock(BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
        }

        @Override
        public void randomTick(
                BlockState state,
                ServerLevel level,
                BlockPos position,
                RandomSource random) {
            // Writes only when inactive, so an active leaf causes no block update on random ticks.
            if (!state.getValue(ACTIVE)) {
                level.setBlockAndUpdate(position, state.setValue(ACTIVE, true));
            }
        }

        @Override
        public InteractionResult use(
                BlockState state,
                Level level,
                BlockPos position,
                Player player,
                InteractionHand hand,
                BlockHitResult hit) {
            Item tongs = LegacyContent.item("heat_resistant_tongs");
            // The tongs must be in the main hand whichever hand is interacting, and the leaf must
            // be active. Otherwise the use falls back to the hoe toggle in CappedPlantBlock.
            if (player.getMainHandItem().getItem() == tongs && state.getValue(ACTIVE) && !level.isClientSide) {
                // The drop spawns at the block's minimum corner plus 2 on Y, with zero velocity.
                Item leaf = LegacyContent.item("azure_leaf");
                if (leaf != null) {
                    ItemEntity entity = new ItemEntity(
                            level,
                            position.getX(),
                            position.getY() + 2.0,
                            position.getZ(),
                            new ItemStack(leaf));
                    entity.setDeltaMovement(Vec3.ZERO);
                    level.addFreshEntity(entity);
                }
                // Harvesting deactivates the leaf until a later random tick reactivates it.
                level.setBlockAndUpdate(position, state.setValue(ACTIVE, false));
                level.playSound(null, position.above(), SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS, 2.0F, 1.0F);
                return InteractionResult.SUCCESS;
            }
            // On the client the tongs branch is never taken, so the client gets the hoe-toggle
            // result, which is PASS without a hoe.
            return super.use(state, level, position, player, hand, hit);
        }
    }

    /**
     * Stalk that grows upward one block at a time, on random ticks or with magic_biopowder, until
     * a top block turns ACTIVE and can be harvested.
     */
    private static final class EtherstockBlock extends CappedPlantBlock {
        EtherstockBlock(BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
        }

        @Override
        public void randomTick(
                BlockState state,
                ServerLevel level,
                BlockPos position,
                RandomSource random) {
            grow(level, position, state);
        }

        @Override
        public InteractionResult use(
                BlockState state,
                Level level,
                BlockPos position,
                Player player,
                InteractionHand hand,
                BlockHitResult hit) {
            ItemStack held = player.getItemInHand(hand);
            Item powder = LegacyContent.item("magic_biopowder");
            // Compared against the interacting hand's stack, which is shrunk by one with no
            // creative-mode check.
            if (held.getItem() == powder) {
                if (!level.isClientSide) {
                    // The cast relies on this branch running only when level is not client side.
                    grow((ServerLevel) level, position, state);
                    level.playSound(null, position, LegacyContent.sound("magic_powder"), SoundSource.MASTER, 1.0F, 1.0F);
                    held.shrink(1);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // Harvesting needs the clicked block to be ACTIVE; an inactive stalk falls through to
            // the final SUCCESS and nothing changes.
            if (!level.isClientSide && state.getValue(ACTIVE)) {
                // Harvest the whole stalk below the flowering top
                int removed = 0;
                // Walks down from the clicked block while the block is still this etherstock, at
                // or above the minimum build height and under 512 removals. For example, an active
                // top at y=70 on stalks down to y=66 removes y=70 to y=66 and stops at y=65.
                for (BlockPos down = position; removed < MAX_ETHERSTOCK_COLUMN
                        && down.getY() >= level.getMinBuildHeight()
                        && level.getBlockState(down).getBlock() == this; down = down.below(), removed++) {
                    level.removeBlock(down, false);
                }
                // One etherflower is dropped whatever the column height, at the clicked block's
                // minimum corner.
                Item flower = LegacyContent.item("etherflower");
                if (flower != null) {
                    ItemEntity entity = new ItemEntity(
                            level,
                            position.getX(),
                            position.getY(),
                            position.getZ(),
                            new ItemStack(flower));
                    entity.setDeltaMovement(Vec3.ZERO);
                    level.addFreshEntity(entity);
                }
                return InteractionResult.SUCCESS;
            }
            // SUCCESS is returned even when nothing happened, so the click never reaches the hoe
            // toggle in CappedPlantBlock.
            return InteractionResult.SUCCESS;
        }

        /**
         * Does nothing when this block is already ACTIVE or the space above is occupied. Otherwise
         * it scans the 97 by 97 square on this block's own layer (offsets -48 to 48 on X and Z,
         * 9409 positions). If every position but this one is empty, the block turns ACTIVE;
         * otherwise a new stalk is placed above. For example, a stalk with any block 10 east on
         * its layer grows up one.
         */
        private void grow(ServerLevel level, BlockPos position, BlockState state) {
            if (state.getValue(ACTIVE) || !level.isEmptyBlock(position.above())) {
                return;
            }
            boolean tallest = true;
            for (BlockPos check : BlockPos.betweenClosed(position.offset(-48, 0, -48), position.offset(48, 0, 48))) {
                if (!check.equals(position) && !level.isEmptyBlock(check)) {
                    tallest = false;
                    break;
                }
            }
            if (tallest) {
                level.setBlockAndUpdate(position, state.setValue(ACTIVE, true));
            } else {
                // The new stalk takes the default state with ACTIVE false, so it keeps growing on
                // its own random ticks.
                level.setBlockAndUpdate(position.above(), defaultBlockState());
            }
        }
    }

    /**
     * Random-ticking source that, on every random tick, writes its product into the position
     * above, replacing whatever block is there.
     */
    private static final class DepositBlock extends Block {
        private final boolean acid;

        DepositBlock(boolean acid, BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
            this.acid = acid;
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            // Concentrated acid comes from LostFluids; emberslag is looked up by id and skipped if
            // it is missing.
            Block target = acid ? LostFluids.CONCENTRATED_ACID_BLOCK.get() : LegacyContent.block("emberslag");
            if (target != null) {
                level.setBlockAndUpdate(position.above(), target.defaultBlockState());
            }
        }
    }

    /**
     * Soil that switches between its powered and unpowered ids depending on concentrated acid
     * nearby.
     */
    private static final class MoisturedSoilBlock extends Block {
        private final boolean requiresMoisture;

        MoisturedSoilBlock(boolean requiresMoisture, BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
            this.requiresMoisture = requiresMoisture;
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            Block acid = LostFluids.CONCENTRATED_ACID_BLOCK.get();
            // Acid directly below is checked first. Otherwise the 5 by 5 square on the soil's own
            // layer (offsets -2 to 2) is searched, and the labelled break ends both loops at the
            // first hit.
            boolean hasMoisture = level.getBlockState(position.below()).is(acid);
            if (!hasMoisture) {
                search:
                for (int x = -2; x <= 2; x++) {
                    for (int z = -2; z <= 2; z++) {
                        if (level.getBlockState(position.offset(x, 0, z)).is(acid)) {
                            hasMoisture = true;
                            break search;
                        }
                    }
                }
            }
            // The soil swaps to its other variant when the found moisture differs from this variant's
            // flag. The powered variant has the flag set, and the unpowered one does not.
            if (hasMoisture != requiresMoisture) {
                // For example, unpowered soil, whose flag is false, with acid two blocks west
                // finds moisture; true differs from false, so it becomes
                // crystallized_soil_powered.
                String replacement = requiresMoisture ? "crystallized_soil_unpowered" : "crystallized_soil_powered";
                level.setBlockAndUpdate(position, LegacyContent.block(replacement).defaultBlockState());
            }
        }
    }

    /**
     * Bridge block with no collision shape, so entities pass through it.
     */
    private static final class FallBridgeBlock extends Block {
        FallBridgeBlock(BlockBehaviour.Properties properties) {
            super(properties.noCollission().noOcclusion());
        }

        @Override
        public boolean skipRendering(BlockState state, BlockState adjacent, Direction side) {
            // Hides faces shared with another fall bridge, so a run of them renders as one volume.
            return adjacent.is(this) || super.skipRendering(state, adjacent, side);
        }

        @Override
        public VoxelShape getCollisionShape(
                BlockState state,
                BlockGetter level,
                BlockPos position,
                CollisionContext context) {
            return Shapes.empty();
        }
    }

    /**
     * Track that pushes entities inside it toward negative X.
     */
    private static final class TreadmillTrackBlock extends Block {
        TreadmillTrackBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public void entityInside(BlockState state, Level level, BlockPos position, Entity entity) {
            // Only the server changes motion.
            if (level.isClientSide) {
                return;
            }
            var movement = entity.getDeltaMovement();
            // Subtracts 0.04 from X velocity on each call, so contact over several calls adds up;
            // starting from 0, three calls give -0.12 from this code alone.
            entity.setDeltaMovement(movement.x - 0.04, movement.y, movement.z);
            // Flags that the velocity was changed from outside the entity's own movement.
            entity.hasImpulse = true;
        }
    }

    /**
     * Moves any entity that enters the block straight up 20 blocks, server side only.
     */
    private static final class ContestEliminatorBlock extends TransparentBlock {
        ContestEliminatorBlock(BlockBehaviour.Properties properties) {
            super(properties.noOcclusion());
        }

        @Override
        public void entityInside(BlockState state, Level level, BlockPos position, Entity entity) {
            if (!level.isClientSide) {
                // teleportTo keeps X and Z and adds 20 to Y.
                entity.teleportTo(entity.getX(), entity.getY() + 20.0, entity.getZ());
            }
        }
    }

    /**
     * Tile with light level 1 in every state and an AMOUNT property from 0 to 4.
     */
    private static final class GlowingTileBlock extends Block {
        static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 4);

        GlowingTileBlock(BlockBehaviour.Properties properties) {
            super(properties.lightLevel(state -> 1));
            registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Placement always starts at AMOUNT 0, whatever the context.
            return defaultBlockState();
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(AMOUNT);
        }

        /**
         * Clamps to 0..4 before setting, since setValue rejects values outside the property's
         * range; 7 gives 4 and -2 gives 0.
         */
        BlockState withAmount(int amount) {
            return defaultBlockState().setValue(AMOUNT, Math.max(0, Math.min(4, amount)));
        }
    }

    /**
     * Block with light level 1, no collision and no occlusion, and no other behaviour.
     */
    private static final class CelestialBodyBlock extends TransparentBlock {
        CelestialBodyBlock(BlockBehaviour.Properties properties) {
            super(properties.noCollission().noOcclusion().lightLevel(state -> 1));
        }
    }

    /**
     * Rotated pillar base whose helper carries the axis across block swaps.
     */
    private static class AxisPillarBlock extends RotatedPillarBlock {
        AxisPillarBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        /**
         * Copies AXIS from source into state. Both states must have the AXIS property, or getValue
         * or setValue throws.
         */
        protected static BlockState withAxis(BlockState state, BlockState source) {
            return state.setValue(BlockStateProperties.AXIS, source.getValue(BlockStateProperties.AXIS));
        }
    }

    private static final class SunderwoodSapBlock extends AxisPillarBlock implements LegacySpecialHarvest {
        SunderwoodSapBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public Item requiredTool() {
            // May be null when forgefire_axe is not registered.
            return LegacyContent.item("forgefire_axe");
        }

        @Override
        public ItemStack harvestResult(ServerLevel level, BlockPos position) {
            Item result = LegacyContent.item("burning_sap");
            // Returns EMPTY rather than null when burning_sap is missing.
            return result == null ? ItemStack.EMPTY : new ItemStack(result);
        }

        /**
         * Replaces the harvested sap with sunderwood_sap_empty on the same axis; if that id is
         * missing the sap stays in place.
         */
        @Override
        public void afterSuccessfulHarvest(
                ServerLevel level,
                BlockPos position,
                BlockState state,
                Player player) {
            Block empty = LegacyContent.block("sunderwood_sap_empty");
            if (empty != null) {
                level.setBlockAndUpdate(position, withAxis(empty.defaultBlockState(), state));
            }
        }
    }

    /**
     * Pillar that, on each random tick, turns into targetId with the same axis.
     */
    private static final class RegrowingPillarBlock extends AxisPillarBlock {
        private final String targetId;

        RegrowingPillarBlock(String targetId, BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
            this.targetId = targetId;
        }

        @Override
        public void randomTick(
                BlockState state,
                ServerLevel level,
                BlockPos position,
                RandomSource random) {
            Block target = LegacyContent.block(targetId);
            if (target != null) {
                // There is no counter or chance roll: the first random tick regrows it.
                level.setBlockAndUpdate(position, withAxis(target.defaultBlockState(), state));
            }
        }
    }

    /**
     * Empty honey gel that refills on a random tick, but only when no living entity overlaps its
     * block space.
     */
    private static final class EmptyHoneyGelBlock extends Block {
        EmptyHoneyGelBlock(BlockBehaviour.Properties properties) {
            super(properties.noCollission().noOcclusion().randomTicks());
        }

        @Override
        public void randomTick(
                BlockState state,
                ServerLevel level,
                BlockPos position,
                RandomSource random) {
            // new AABB(position) is the block's unit cube, and the always-true filter accepts
            // every LivingEntity in it.
            if (level.getEntitiesOfClass(LivingEntity.class, new AABB(position), entity -> true).isEmpty()) {
                Block honey = LegacyContent.block("honey_gel");
                if (honey != null) {
                    level.setBlockAndUpdate(position, honey.defaultBlockState());
                }
            }
        }
    }

    /**
     * Ore whose ACTIVE starts true, and any random tick restores it to true.
     */
    private static final class LucientOreBlock extends Block {
        static final BooleanProperty ACTIVE = BooleanProperty.create("active");

        LucientOreBlock(BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }

        @Override
        public void randomTick(
                BlockState state,
                ServerLevel level,
                BlockPos position,
                RandomSource random) {
            if (!state.getValue(ACTIVE)) {
                level.setBlockAndUpdate(position, state.setValue(ACTIVE, true));
            }
        }
    }

    /**
     * Ore that starts inactive, has random ACTIVE flips among nearby ores, drops nothing, and runs
     * handleRadionOreBreak when a player breaks it.
     */
    private static final class RadionOreBlock extends Block {
        static final BooleanProperty ACTIVE = BooleanProperty.create("active");

        RadionOreBlock(BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }

        @Override
        public void randomTick(
                BlockState state,
                ServerLevel level,
                BlockPos position,
                RandomSource random) {
            // Each random tick visits the 7 by 7 by 7 cube (offsets -3 to 3), this block included,
            // and flips ACTIVE on each radion ore with a coin flip. Because of the short-circuit,
            // nextBoolean is drawn only for positions holding this block.
            for (BlockPos near : BlockPos.betweenClosed(position.offset(-3, -3, -3), position.offset(3, 3, 3))) {
                BlockState nearState = level.getBlockState(near);
                if (nearState.getBlock() != this || !random.nextBoolean()) {
                    continue;
                }
                level.setBlockAndUpdate(near, nearState.setValue(ACTIVE, !nearState.getValue(ACTIVE)));
            }
        }

        @Override
        public List<ItemStack> getDrops(BlockState state, LootParams.Builder loot) {
            // Drops nothing, whatever the state.
            return List.of();
        }

        @Override
        public void playerDestroy(
                Level level,
                Player player,
                BlockPos position,
                BlockState state,
                BlockEntity blockEntity,
                ItemStack tool) {
            // The base destroy logic runs first; then the radion reaction gets the broken state,
            // which holds the ACTIVE value from before the break.
            super.playerDestroy(level, player, position, state, blockEntity, tool);
            if (!level.isClientSide && level instanceof ServerLevel server) {
                handleRadionOreBreak(server, position, state, player);
            }
        }
    }

    /**
     * One class for the twelve live ores and depleted_ore, told apart by id.
     */
    private static final class StarforgeOreBlock extends Block {
        private final String id;
        private final boolean depleted;

        StarforgeOreBlock(String id, BlockBehaviour.Properties properties) {
            // Properties must be set before the super call, so a static helper adds random ticks,
            // and only for depleted_ore.
            super(depletedProperties(id, properties));
            this.id = id;
            this.depleted = "depleted_ore".equals(id);
        }

        private static BlockBehaviour.Properties depletedProperties(
                String id,
                BlockBehaviour.Properties properties) {
            return "depleted_ore".equals(id) ? properties.randomTicks() : properties;
        }

        boolean depleted() {
            return depleted;
        }

        String id() {
            return id;
        }

        String chargeKey() {
            // Returns the empty string for depleted_ore, which has no drop entry.
            return STARFORGE_DROPS.getOrDefault(id, "");
        }

        @Override
        public void randomTick(
                BlockState state,
                ServerLevel level,
                BlockPos position,
                RandomSource random) {
            // Only depleted_ore has random ticks enabled. Scheduled ticks run transform for
            // whichever ore kind is at the position.
            transform(level, position, random);
        }

        @Override
        public void tick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            transform(level, position, random);
        }

        private void transform(ServerLevel level, BlockPos position, RandomSource random) {
            // Makes a uniform pick among the twelve ids; nextInt returning 4 gives kylaxium_ore.
            // The pick can land on the kind that was just mined.
            String next = STARFORGE_ORES.get(random.nextInt(STARFORGE_ORES.size()));
            level.setBlockAndUpdate(position, LegacyContent.block(next).defaultBlockState());
        }

        @Override
        public List<ItemStack> getDrops(BlockState state, LootParams.Builder loot) {
            // Depleted ore drops nothing. A live ore drops one of its mapped item, or nothing if
            // that item id is missing.
            if (depleted) {
                return List.of();
            }
            Item item = LegacyContent.item(STARFORGE_DROPS.get(id));
            return item == null ? List.of() : List.of(new ItemStack(item));
        }
    }

    /**
     * When a player places it to complete a structure, the structure area is cleared and a
     * starfiend is spawned.
     */
    private static final class StarblockBlock extends Block {
        StarblockBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public void setPlacedBy(
                Level level,
                BlockPos position,
                BlockState state,
                LivingEntity placer,
                ItemStack stack) {
            super.setPlacedBy(level, position, state, placer, stack);
            // Only a player placing on the server can trigger the structure.
            if (level.isClientSide || !(placer instanceof Player)) {
                return;
            }
            // An empty list means no pattern matched.
            List<BlockPos> valid = completeStructure(level, position);
            if (valid.isEmpty()) {
                return;
            }
            // Takes the minimum corner of the matched pattern. The cleared box is 5 wide on X and
            // Z and 4 tall from that corner, which covers the pattern, whose span is at most 5 by
            // 4 by 5.
            int lowX = valid.stream().mapToInt(Vec3i::getX).min().orElse(position.getX());
            int lowY = valid.stream().mapToInt(Vec3i::getY).min().orElse(position.getY());
            int lowZ = valid.stream().mapToInt(Vec3i::getZ).min().orElse(position.getZ());
            // For example, an eastward pattern from base (0, 64, 0) has corner (0, 61, -2) and
            // clears x 0..4, y 61..64 and z -2..2. That is 100 positions, the starblocks and
            // redstone included.
            for (int y = lowY; y <= lowY + 3; y++) {
                for (int x = lowX; x <= lowX + 4; x++) {
                    for (int z = lowZ; z <= lowZ + 4; z++) {
                        level.removeBlock(new BlockPos(x, y, z), false);
                    }
                }
            }
            // The area is already cleared here, so if the mob type or entity is missing the
            // structure is used up with no spawn.
            EntityType<LegacyMob> type = LegacyWorldContent.mobType("starfiend");
            LegacyMob starfiend = type == null ? null : type.create(level);
            if (starfiend != null) {
                // Spawns at the placed block's minimum corner, facing the placer's yaw and pitch.
                starfiend.moveTo(
                        position.getX(),
                        position.getY(),
                        position.getZ(),
                        placer.getYRot(),
                        placer.getXRot());
                level.addFreshEntity(starfiend);
            }
        }

        /**
         * Looks for a second starblock 4 blocks east, west, south and then north of base, and
         * validates only the first direction found. If that match fails, empty is returned without
         * trying the remaining directions.
         */
        private List<BlockPos> completeStructure(Level level, BlockPos base) {
            Block starblock = this;
            BlockPos east = base.offset(4, 0, 0);
            BlockPos west = base.offset(-4, 0, 0);
            BlockPos south = base.offset(0, 0, 4);
            BlockPos north = base.offset(0, 0, -4);
            if (level.getBlockState(east).is(starblock)) {
                return validatePattern(level, addPattern(base, 0, east));
            }
            if (level.getBlockState(west).is(starblock)) {
                return validatePattern(level, addPattern(base, 1, west));
            }
            if (level.getBlockState(south).is(starblock)) {
                return validatePattern(level, addPattern(base, 2, south));
            }
            if (level.getBlockState(north).is(starblock)) {
                return validatePattern(level, addPattern(base, 3, north));
            }
            return List.of();
        }

        // Collects the positions of the structure laid out from base towards the starblock four blocks away
        private List<BlockPos> addPattern(BlockPos base, int operation, BlockPos far) {
            ArrayList<BlockPos> result = new ArrayList<>();
            result.add(far);
            result.add(base);
            // Operations 0 and 1 lay the pattern along +X and -X, and 2 and 3 along +Z and -Z. For
            // 0, relative to base: far (4,0,0), base (0,0,0), row (1..4,-1,0), and at i=2 a cross
            // (2,0,2), (2,-1,1), (2,-1,0), (2,-2,0), (2,-3,0), (2,-1,-1), (2,0,-2). That makes 13
            // entries, with (2,-1,0) listed twice.
            if (operation <= 1) {
                for (int i = 1; i <= 4; i++) {
                    result.add(base.offset(operation == 0 ? i : -i, -1, 0));
                    if (i == 2) {
                        // The z=2 and z=-2 ends stay at base height, the middle three sit one
                        // below, and the z=0 pass adds two more positions under the centre.
                        for (int z = 2; z >= -2; z--) {
                            result.add(base.offset(
                                    operation == 0 ? i : -i,
                                    z == 2 || z == -2 ? 0 : -1,
                                    operation == 0 ? z : -z));
                            if (z == 0) {
                                result.add(base.offset(operation == 0 ? i : -i, -2, 0));
                                result.add(base.offset(operation == 0 ? i : -i, -3, 0));
                            }
                        }
                    }
                }
            } else {
                // Mirror of the X branch with X and Z swapped; operation 3 negates both the offset
                // along Z and the cross offset.
                for (int i = 1; i <= 4; i++) {
                    result.add(base.offset(0, -1, operation == 2 ? i : -i));
                    if (i == 2) {
                        for (int x = 2; x >= -2; x--) {
                            result.add(base.offset(
                                    operation == 2 ? x : -x,
                                    x == 2 || x == -2 ? 0 : -1,
                                    operation == 2 ? i : -i));
                            if (x == 0) {
                                result.add(base.offset(0, -2, operation == 2 ? i : -i));
                                result.add(base.offset(0, -3, operation == 2 ? i : -i));
                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Counts list entries, not unique positions, so the duplicated (2,-1,0) counts twice. With
         * 13 entries, exactly 4 starblocks and 9 redstone blocks means every entry is one or the
         * other, though which entry holds which block is not checked.
         */
        private List<BlockPos> validatePattern(Level level, List<BlockPos> candidates) {
            int starblocks = 0;
            int redstone = 0;
            for (BlockPos candidate : candidates) {
                Block block = level.getBlockState(candidate).getBlock();
                if (block == this) {
                    starblocks++;
                } else if (block == Blocks.REDSTONE_BLOCK) {
                    redstone++;
                }
            }
            return starblocks == 4 && redstone == 9 ? candidates : List.of();
        }
    }
}
