/*
 * Builds, from a string id, one of a set of interactive blocks whose behaviour lives almost
 * entirely in server-side use handlers: puzzles, machines and traps that read or rewrite nearby
 * blocks, entities and item data. Items, blocks and sounds are looked up by id through
 * LegacyContent at the moment of use, and a step that needs one is skipped when the lookup yields
 * null. Several blocks keep a small integer amount in their block state through AmountBlock. Some
 * of them work together: the power conduit lays out a grid of power nodules, and the power
 * collider lays out collider track. Some blocks act on fixed world coordinates or hand their work
 * to a LegacyMachineBlockEntity.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.entity.LegacyFloatingEntity;
import xol.lostinfinity.item.LegacyAugmenticonBoxItem;

/**
 * Static holder for the factory and the block classes.
 */
final class LegacyRecoveredAdvancedBlocks {
    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private LegacyRecoveredAdvancedBlocks() {
    }

    /**
     * Returns a new block for a known id and null for any other id, so a caller can fall back to
     * its own construction. The six neocraft ids share NeoCraftBlock and the four generator ids
     * share GeneratorBlock. Both classes keep the id because their behaviour branches on it. A
     * fresh instance is made on each call.
     */
    @Nullable
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        return switch (id) {
            case "meta_materializer" -> new MetaMaterializerBlock(properties);
            case "neocraft_unpowered", "neocraft_blue", "neocraft_green", "neocraft_yellow", "neocraft_orange", "neocraft_pink" -> new NeoCraftBlock(id, properties);
            case "radion_pillar" -> new RadionPillarBlock(properties);
            case "sky_striker", "shockwave_generator", "item_ripper", "tether_creator" -> new GeneratorBlock(id, properties);
            case "power_generator" -> new PowerGeneratorBlock(properties);
            case "crusher_button" -> new CrusherButtonBlock(properties);
            case "fish_chow" -> new FishChowBlock(properties);
            case "power_conduit" -> new PowerConduitBlock(properties);
            case "power_nodule" -> new PowerNoduleBlock(properties);
            case "power_collider_track" -> new PowerColliderTrackBlock(properties);
            case "power_collider" -> new PowerColliderBlock(properties);
            case "drill_control" -> new DrillControlBlock(properties);
            case "navigation_nodule" -> new NavigationNoduleBlock(properties);
            case "circuit_monitor" -> new CircuitMonitorBlock(properties);
            case "monomer_deposit" -> new MonomerDepositBlock(properties);
            case "eternal_beacon" -> new EternalBeaconBlock(properties);
            case "augmenticon_creator" -> new AugmenticonCreatorBlock(properties);
            default -> null;
        };
    }

    /**
     * Compares against the registered item. When the id has no registered item, the lookup is null
     * and the method answers false, so an unregistered id never matches any stack, an empty one
     * included.
     */
    private static boolean itemIs(ItemStack stack, String id) {
        Item item = item(id);
        return item != null && stack.is(item);
    }

    private static boolean holding(Player player, InteractionHand hand, String id) {
        return itemIs(player.getItemInHand(hand), id);
    }

    /**
     * Shrinks the stack actually held in that hand. Players with the instabuild (creative) ability
     * keep it.
     */
    private static void consume(Player player, InteractionHand hand, int amount) {
        if (!player.getAbilities().instabuild) player.getItemInHand(hand).shrink(amount);
    }

    /**
     * Plays the sound registered under the given id, or nothing if none is registered. The null
     * player argument sends the sound to every nearby player, the user included.
     */
    private static void namedSound(Level level, BlockPos position, String id, SoundSource source, float volume, float pitch) {
        SoundEvent event = LegacyContent.sound(id);
        if (event != null) level.playSound(null, position, event, source, volume, pitch);
    }

    private static void clickSound(Level level, BlockPos position) {
        level.playSound(null, position, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.MASTER, 1.0F, 1.0F);
    }

    /**
     * The lookup may return null, and each caller in this class checks for that before using the
     * result.
     */
    private static Item item(String id) {
        return LegacyContent.item(id);
    }

    /**
     * Same null contract as item; every caller here checks it.
     */
    private static Block block(String id) {
        return LegacyContent.block(id);
    }

    /**
     * Base for blocks whose only state property is an integer amount. Block's constructor calls
     * createBlockStateDefinition, and this constructor calls amountProperty, both before a
     * subclass's own fields are set. So amountProperty must return a static field, as each
     * subclass here does.
     */
    private abstract static class AmountBlock extends Block {
        protected abstract IntegerProperty amountProperty();

        private AmountBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // Every subclass starts at amount 0, whatever range its property has.
            registerDefaultState(stateDefinition.any().setValue(amountProperty(), 0));
        }

        /**
         * Final, so the amount stays the only property in each subclass's state.
         */
        @Override
        protected final void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(amountProperty());
        }

        protected final int amount(BlockState state) {
            return state.getValue(amountProperty());
        }

        /**
         * Returns a changed state only. The world is not touched until a caller passes the state
         * to setBlockAndUpdate.
         */
        protected final BlockState amount(BlockState state, int value) {
            return state.setValue(amountProperty(), value);
        }
    }

    /**
     * Forwards its amount, 0 to 2, to the first circuit calibrator found nearby. This block never
     * changes its own amount.
     */
    private static final class CircuitMonitorBlock extends AmountBlock {
        private static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 2);

        private CircuitMonitorBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected IntegerProperty amountProperty() {
            return AMOUNT;
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (!level.isClientSide) {
                Block calibrator = block("circuit_calibrator");
                if (calibrator != null) {
                    // Searches a 15 by 15 square on the monitor's own level. The break sits after
                    // the block-entity check, so the first calibrator block found ends the search
                    // even if it has no LegacyMachineBlockEntity, and no second calibrator is
                    // tried.
                    for (BlockPos check : BlockPos.betweenClosed(position.offset(-7, 0, -7), position.offset(7, 0, 7))) {
                        if (!level.getBlockState(check).is(calibrator)) continue;
                        if (level.getBlockEntity(check) instanceof LegacyMachineBlockEntity machine) {
                            machine.pressCircuitMonitor(amount(state), position, player);
                        }
                        break;
                    }
                }
            }
            // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the
            // server. The same pattern ends most handlers in this class.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Its amount, 0 to 5, is a direction index. Sneaking steps it forward with wrap-around (4
     * becomes 5, 5 becomes 0). A plain click sends the current index to the drill console's block
     * entity at a fixed position.
     */
    private static final class DrillControlBlock extends AmountBlock {
        private static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 5);

        private DrillControlBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected IntegerProperty amountProperty() {
            return AMOUNT;
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            int direction = amount(state);
            if (player.isShiftKeyDown()) {
                if (!level.isClientSide) {
                    // Only the server writes the new state; the client just reports success so the
                    // click is not passed on.
                    level.setBlockAndUpdate(position, amount(state, direction == 5 ? 0 : direction + 1));
                    namedSound(level, position, "generic_ui_3", SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide) {
                // The console is found by absolute coordinates, not by a search near this block.
                // The control works only while a LegacyMachineBlockEntity stands at exactly that
                // spot.
                BlockPos console = new BlockPos(1119, 42, 232);
                if (level.getBlockEntity(console) instanceof LegacyMachineBlockEntity machine) {
                    machine.moveDrill(direction, player);
                } else {
                    // The true flag shows the text above the hotbar instead of in chat.
                    player.displayClientMessage(Component.literal("The lucient drill console is not connected."), true);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Draws nearby fish-type floating entities toward the block. The block itself is never used
     * up.
     */
    private static final class FishChowBlock extends Block {
        private FishChowBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.literal("You break off some of the fish chow."), false);
                // AABB(position) is the one-block cube. Inflating it by 25 on every side gives a
                // 51-block cube centred on the block.
                AABB area = new AABB(position).inflate(25.0D);
                // Only entities whose recovered id is in the listed set get the block above as
                // their target. The set is rebuilt for each entity the predicate tests.
                for (LegacyFloatingEntity fish : level.getEntitiesOfClass(LegacyFloatingEntity.class, area,
                        entity -> Set.of("doublerang", "glowfish", "longfin", "rayfish", "ribshark", "underfin", "eelshark")
                                .contains(entity.getRecoveredId()))) {
                    fish.setTargetPos(position.above());
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * When pressed, crushes whatever stands in a fixed 5 by 4 by 5 region (100 cells), wherever
     * the button itself is placed.
     */
    private static final class CrusherButtonBlock extends Block {
        private CrusherButtonBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (level.isClientSide) return InteractionResult.sidedSuccess(true);
            // Covers the full blocks between the same two corners the loop walks, and is used to
            // find the entities to crush.
            AABB area = AABB.encapsulatingFullBlocks(new BlockPos(2352, 31, -291), new BlockPos(2356, 34, -287));
            boolean crushed = false;
            // Cells are visited in betweenClosed order. Filled cells are removed until the first
            // empty one is reached; that cell and every later one are set to neosteel beam,
            // because crushed stays true once set. Example: if the first three cells hold blocks
            // and the fourth is air, cells one to three become air and cells four to one hundred
            // become beams. If no cell is empty, all are cleared, crushed stays false and nothing
            // is killed.
            for (BlockPos check : BlockPos.betweenClosed(new BlockPos(2352, 31, -291), new BlockPos(2356, 34, -287))) {
                if (!level.isEmptyBlock(check) && !crushed) {
                    level.removeBlock(check, false);
                } else {
                    Block replacement = block("neosteel_beam");
                    if (replacement != null) level.setBlockAndUpdate(check, replacement.defaultBlockState());
                    crushed = true;
                }
            }
            if (crushed) {
                level.playSound(null, position, SoundEvents.ANVIL_LAND, SoundSource.MASTER, 1.0F, 0.9F);
                Item bones = item("crushed_bones");
                // Each living entity in the region drops one crushed bones item at its own
                // position. Its health is then set straight to zero, with no damage source.
                for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, area)) {
                    if (bones != null) living.spawnAtLocation(new ItemStack(bones));
                    living.setHealth(0.0F);
                    // The message goes only to the crushed player.
                    if (living instanceof Player victim) {
                        victim.displayClientMessage(Component.literal(victim.getName().getString() + " was brutally crushed."), false);
                    }
                }
            }
            return InteractionResult.sidedSuccess(false);
        }
    }

    /**
     * Turns a held catalyst, plus dropped items and living sacrifices in three fixed zones, into
     * three stacks of a result ingot. The catalyst is not used up.
     */
    private static final class MetaMaterializerBlock extends Block {
        private MetaMaterializerBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Sneaking clicks and the client do nothing beyond reporting success.
            if (player.isShiftKeyDown() || level.isClientSide) return InteractionResult.sidedSuccess(level.isClientSide);
            MetaRecipe recipe = recipe(player.getItemInHand(hand));
            if (recipe == null) return InteractionResult.sidedSuccess(false);
            // The ingot zone and the organics zone are each 5 by 3 by 6 blocks and sit side by
            // side along z. The sacrifice zone is 7 by 4 by 7.
            List<ItemEntity> inputs = matchingItems(level, AABB.encapsulatingFullBlocks(new BlockPos(-147, 24, -389), new BlockPos(-143, 26, -384)), recipe.ingots());
            List<ItemEntity> organics = matchingItems(level, AABB.encapsulatingFullBlocks(new BlockPos(-147, 24, -395), new BlockPos(-143, 26, -390)), recipe.organics());
            List<LivingEntity> sacrifices = level.getEntitiesOfClass(LivingEntity.class, AABB.encapsulatingFullBlocks(new BlockPos(-148, 24, -402), new BlockPos(-142, 27, -396)));
            int sacrificeCount = sacrifices.size();
            // A single player in the sacrifice zone counts as three sacrifices, and that player is
            // killed with the rest below.
            if (sacrifices.stream().anyMatch(Player.class::isInstance)) sacrificeCount = 3;
            // These are counts of item entities, not of distinct item types, so three entities of
            // one matching ingot also pass.
            if (inputs.size() < 3 || organics.size() < 3 || sacrificeCount < 3) return InteractionResult.sidedSuccess(false);
            // Every matched stack loses the same number of items: the smallest count among them.
            // Example: ingot stacks of 5, 2 and 7 with organic stacks of 4, 4 and 3 give amount 2.
            // They end as 3, 0, 5 and 2, 2, 1, and three result stacks of 2 are spawned, six
            // ingots in all.
            int amount = Math.min(minimumStackCount(inputs), minimumStackCount(organics));
            // Guards against item entities whose stack is already empty.
            if (amount <= 0) return InteractionResult.sidedSuccess(false);
            for (ItemEntity entity : inputs) entity.getItem().shrink(amount);
            for (ItemEntity entity : organics) entity.getItem().shrink(amount);
            // Sacrifices die before the result lookup, so they are lost even when the result item
            // is unregistered.
            for (LivingEntity entity : sacrifices) entity.setHealth(0.0F);
            Item result = item(recipe.result());
            if (result != null && level instanceof ServerLevel server) {
                for (int i = 0; i < 3; i++) {
                    // The stacks drop at the block's corner coordinates, not at its centre.
                    server.addFreshEntity(new ItemEntity(server, position.getX(), position.getY(), position.getZ(), new ItemStack(result, amount)));
                }
            }
            namedSound(level, position, "machine_craft", SoundSource.MASTER, 1.0F, 1.0F);
            return InteractionResult.sidedSuccess(false);
        }

        /**
         * Each recognised catalyst maps to one fixed recipe, and the catalysts are checked in
         * order. Any other held item gives null, and the click then does nothing.
         */
        @Nullable
        private static MetaRecipe recipe(ItemStack held) {
            if (itemIs(held, "clovinite_power_bank")) return new MetaRecipe(new String[]{"vellorium_ingot", "kylaxium_ingot", "xerovium_ingot"}, new String[]{"organic_plate", "corrupted_root", "giant_tentacle"}, "kyvorium_ingot");
            if (itemIs(held, "adhesive_fibre")) return new MetaRecipe(new String[]{"olysium_ingot", "detherium_ingot", "phytrosium_ingot"}, new String[]{"gloom_bulb", "pickle", "anthocite"}, "biosynthium_ingot");
            if (itemIs(held, "external_clovinite_battery")) return new MetaRecipe(new String[]{"noxerium_ingot", "incadium_ingot", "emberium_ingot"}, new String[]{"ghostly_husk", "flexible_husk", "corrupted_root"}, "malicium_ingot");
            if (itemIs(held, "ion_cell")) return new MetaRecipe(new String[]{"olysium_ingot", "xerovium_ingot", "detherium_ingot"}, new String[]{"ghostly_husk", "photochromic_husk", "luminescent_stingers"}, "etherium_ingot");
            if (itemIs(held, "potent_polarcronite")) return new MetaRecipe(new String[]{"phytrosium_ingot", "xerovium_ingot", "hextorium_ingot"}, new String[]{"volatile_blood", "glowing_globes", "glowing_organ"}, "polarium_ingot");
            return null;
        }

        /**
         * Each item entity in the area is added at most once, if its stack matches any of the ids.
         * The list does not require every id to be present.
         */
        private static List<ItemEntity> matchingItems(Level level, AABB area, String[] ids) {
            List<ItemEntity> result = new ArrayList<>();
            for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, area)) {
                for (String id : ids) if (itemIs(entity.getItem(), id)) {
                    result.add(entity);
                    break;
                }
            }
            return result;
        }

        /**
         * An empty list gives 0 rather than Integer.MAX_VALUE, and the caller treats 0 as nothing
         * to craft.
         */
        private static int minimumStackCount(List<ItemEntity> entities) {
            int min = Integer.MAX_VALUE;
            for (ItemEntity entity : entities) min = Math.min(min, entity.getItem().getCount());
            return min == Integer.MAX_VALUE ? 0 : min;
        }

        private record MetaRecipe(String[] ingots, String[] organics, String result) {
        }
    }

    /**
     * A deposit that holds a monomer type in its amount (1 to 5), or 0 when empty. Random ticks
     * refill an empty deposit, and a timed monomer collector harvests it.
     */
    private static final class MonomerDepositBlock extends AmountBlock {
        private static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 5);

        private MonomerDepositBlock(BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
        }

        @Override
        protected IntegerProperty amountProperty() {
            return AMOUNT;
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            // Only an empty deposit is refilled, with nextInt(5) + 1, a type from 1 to 5. A filled
            // deposit keeps its type until it is harvested.
            if (amount(state) == 0) level.setBlockAndUpdate(position, amount(state, random.nextInt(5) + 1));
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Sneaking steps the amount through 0 to 5 with wrap-around.
            if (player.isShiftKeyDown() && !level.isClientSide) {
                int value = amount(state) == 5 ? 0 : amount(state) + 1;
                level.setBlockAndUpdate(position, amount(state, value));
            }
            ItemStack held = player.getItemInHand(hand);
            // A harvest needs a non-empty deposit and a collector whose item data holds an EndTime
            // later than the current wall-clock time in milliseconds. CompoundTag reads a missing
            // EndTime as 0, so such a collector counts as expired.
            if (!level.isClientSide && itemIs(held, "monomer_collector") && LegacyItemStackData.has(held)
                    && LegacyItemStackData.get(held).getLong("EndTime") > System.currentTimeMillis() && amount(state) != 0) {
                // Types 1 to 4 map to purple, blue, red and yellow; 5 falls to the default, green.
                String sample = switch (amount(state)) {
                    case 1 -> "purple_monomer_sample";
                    case 2 -> "blue_monomer_sample";
                    case 3 -> "red_monomer_sample";
                    case 4 -> "yellow_monomer_sample";
                    default -> "green_monomer_sample";
                };
                Item item = item(sample);
                // Gives 2 to 5 samples (nextInt(4) + 2), then empties the deposit.
                if (item != null) player.addItem(new ItemStack(item, level.random.nextInt(4) + 2));
                level.setBlockAndUpdate(position, amount(state, 0));
            } else if (!level.isClientSide && itemIs(held, "monomer_collector") && LegacyItemStackData.has(held)
                    && LegacyItemStackData.get(held).getLong("EndTime") <= System.currentTimeMillis()) {
                // An expired collector only produces this message, and the deposit keeps its
                // amount.
                player.displayClientMessage(Component.literal("You have taken too long to collect the monomers, the collector has been diminished"), false);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Each click by any player steps the amount 0, 1, 2, 3 and back to 0. Sneaking makes no
     * difference.
     */
    private static final class NavigationNoduleBlock extends AmountBlock {
        private static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 3);

        private NavigationNoduleBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected IntegerProperty amountProperty() {
            return AMOUNT;
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (!level.isClientSide) {
                level.setBlockAndUpdate(position, amount(state, (amount(state) + 1) % 4));
                namedSound(level, position, "generic_ui_3", SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * A column of pillar blocks that yields radion fragments when every pillar block within ten
     * blocks above and below the clicked one is active. Random ticks on active blocks switch the
     * column off one block at a time.
     */
    private static final class RadionPillarBlock extends Block {
        private static final BooleanProperty ACTIVE = BooleanProperty.create("active");

        private RadionPillarBlock(BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            if (!state.getValue(ACTIVE)) return;
            // Scans from ten above down to ten below and switches off the first active pillar
            // found. The highest active block goes dark first, and it is not necessarily the
            // ticking one. The ticking block is itself active and lies in the range, so each such
            // tick switches off exactly one block. Example: with active blocks at offsets 0 to 4
            // above a ticking block, the one at +4 is switched off.
            for (int i = 10; i >= -10; i--) {
                BlockPos check = position.offset(0, i, 0);
                BlockState checkState = level.getBlockState(check);
                if (checkState.getBlock() instanceof RadionPillarBlock && checkState.getValue(ACTIVE)) {
                    level.setBlockAndUpdate(check, checkState.setValue(ACTIVE, false));
                    break;
                }
            }
        }

        @Override
        public InteractionResult use(BlockState unused, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (level.isClientSide) return InteractionResult.sidedSuccess(true);
            List<BlockPos> pillar = new ArrayList<>();
            // Collects every pillar block in the 21-block span. The pillar blocks need not touch,
            // and other blocks between them are ignored.
            for (int i = -10; i <= 10; i++) {
                BlockPos check = position.offset(0, i, 0);
                BlockState checkState = level.getBlockState(check);
                if (checkState.getBlock() instanceof RadionPillarBlock) pillar.add(check);
            }
            // A single inactive pillar block in the span cancels the harvest and leaves every
            // state as it is.
            if (pillar.isEmpty() || pillar.stream().anyMatch(check -> !level.getBlockState(check).getValue(ACTIVE))) {
                return InteractionResult.sidedSuccess(false);
            }
            // All collected blocks are switched off before the reward is given: 3 to 6 fragments
            // (nextInt(4) + 3).
            for (BlockPos check : pillar) level.setBlockAndUpdate(check, level.getBlockState(check).setValue(ACTIVE, false));
            Item fragment = item("radion_fragment");
            if (fragment != null) player.addItem(new ItemStack(fragment, level.random.nextInt(4) + 3));
            namedSound(level, position, "energy_pulse", SoundSource.BLOCKS, 1.0F, 1.0F);
            return InteractionResult.sidedSuccess(false);
        }
    }

    /**
     * Changes colour when clicked with a cure sample. The id field holds the block's own id and is
     * used to skip a sample of its own colour. neocraft_unpowered never matches a colour, so any
     * sample changes it.
     */
    private static final class NeoCraftBlock extends Block {
        private final String id;

        private NeoCraftBlock(String id, BlockBehaviour.Properties properties) {
            super(properties);
            this.id = id;
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            String sample = null;
            // Colours are tried in list order, and the first cure sample the held stack matches
            // decides the colour.
            for (String color : List.of("blue", "green", "yellow", "orange", "pink")) {
                if (itemIs(player.getItemInHand(hand), "cure_sample_" + color)) {
                    sample = color;
                    break;
                }
            }
            // PASS lets the held item's own use run, since the block did not handle the click.
            if (sample == null || id.equals("neocraft_" + sample)) return InteractionResult.PASS;
            if (!level.isClientSide) {
                Block target = block("neocraft_" + sample);
                if (target != null) {
                    // The block is replaced by the target's default state, and a sample is
                    // consumed only when the target block is registered.
                    level.setBlockAndUpdate(position, target.defaultBlockState());
                    consume(player, hand, 1);
                    level.playSound(null, position, SoundEvents.ITEM_PICKUP, SoundSource.MASTER, 1.0F, 1.0F);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Works through a three-step riddle stored on the encrypted blueprints item. Each click checks
     * one step against the blocks beneath this generator.
     */
    private static final class PowerGeneratorBlock extends Block {
        /**
         * Ten candidate blocks. A riddle value from 0 to 29 picks entry value / 3, so each entry
         * answers three values.
         */
        private static final String[] RIDDLE_BLOCKS = {
                "nightvines", "lumio_rock", "sunderwood", "enghouled_astrorock", "clovinite_ore",
                "neosteel_black", "astrosteel", "bee_hive", "crystallized_astrorock_blue", "glowing_weeds"
        };

        private PowerGeneratorBlock(BlockBehaviour.Properties properties) {
            super(properties.lightLevel(state -> 15));
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            ItemStack held = player.getItemInHand(hand);
            if (!itemIs(held, "encrypted_power_blueprints")) return InteractionResult.PASS;
            if (!level.isClientSide) {
                CompoundTag tag = LegacyItemStackData.getOrCreate(held);
                // The first click with fresh blueprints stores three riddle values from 0 to 29
                // and a Complete count of 0. The two loops redraw until the three values differ.
                // Distinct values can still pick the same block; for example, 12 and 14 both pick
                // index 4.
                if (!tag.contains("First")) {
                    int first = level.random.nextInt(30);
                    int second = level.random.nextInt(30);
                    int third = level.random.nextInt(30);
                    while (second == first) second = level.random.nextInt(30);
                    while (third == first || third == second) third = level.random.nextInt(30);
                    tag.putInt("First", first);
                    tag.putInt("Second", second);
                    tag.putInt("Third", third);
                    tag.putInt("Complete", 0);
                }
                // Clamped to 0 to 3 so that an out-of-range stored count still selects a valid
                // step.
                int complete = Math.max(0, Math.min(3, tag.getInt("Complete")));
                if (complete < 3) {
                    // Complete counts of 0, 1 and 2 select First, Second and Third.
                    String key = switch (complete) {
                        case 1 -> "Second";
                        case 2 -> "Third";
                        default -> "First";
                    };
                    // Only the current step is tried, so one click advances Complete by at most
                    // one.
                    if (matchesRiddle(level, position, tag.getInt(key))) {
                        complete++;
                        tag.putInt("Complete", complete);
                        player.displayClientMessage(Component.literal(complete == 3
                                ? "You have connected all the generators, return to the main power terminal."
                                : "You have connected a power generator to the main grid!"), false);
                        namedSound(level, position, "minigame_score", SoundSource.BLOCKS, 1.0F, 1.0F);
                        return InteractionResult.sidedSuccess(level.isClientSide);
                    }
                }
                // Once all three steps are done, further clicks are silent. Otherwise a failed
                // check prints this hint.
                if (complete < 3) player.displayClientMessage(Component.literal("You can not currently connect this generator, please consult the main blueprints."), false);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        /**
         * Looks for the expected block at this generator's position and the four positions below
         * it. Example: riddle 14 gives index 4, clovinite_ore, so the check passes if
         * clovinite_ore lies one to four blocks below. An unregistered block never matches.
         */
        private static boolean matchesRiddle(Level level, BlockPos position, int riddle) {
            // Clamps the index so that values outside 0 to 29 still map to the first or last
            // entry.
            int index = Math.max(0, Math.min(RIDDLE_BLOCKS.length - 1, riddle / 3));
            Block expected = block(RIDDLE_BLOCKS[index]);
            if (expected == null) return false;
            for (int y = 0; y < 5; y++) {
                if (level.getBlockState(position.below(y)).is(expected)) return true;
            }
            return false;
        }
    }

    /**
     * Controls an 11 by 11 grid of power nodules two blocks below it. A blank optical disc
     * rebuilds the grid. A plain click checks the grid and, when it is solved, drops a power
     * control disc and rebuilds the grid.
     */
    private static final class PowerConduitBlock extends LegacyMachineBlock {
        private PowerConduitBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Sneaking clicks pass through untouched.
            if (player.isShiftKeyDown()) return InteractionResult.PASS;
            if (holding(player, hand, "blank_optical_disc")) {
                if (!level.isClientSide) {
                    resetGrid(level, position);
                    consume(player, hand, 1);
                    namedSound(level, position, "gear_machine_2", SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide && solvedGrid(level, position)) {
                Item reward = item("power_control_disc");
                // The reward appears two blocks above the conduit's corner.
                if (reward != null) level.addFreshEntity(new ItemEntity(level, position.getX(), position.getY() + 2.0D, position.getZ(), new ItemStack(reward)));
                resetGrid(level, position);
                namedSound(level, position, "manufacture_machine", SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        /**
         * Overwrites all 121 cells with default nodules (amount 0), whatever blocks they held,
         * then sets the centre cell to 3, the lit state.
         */
        private static void resetGrid(Level level, BlockPos conduit) {
            Block nodule = block("power_nodule");
            if (nodule == null) return;
            for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
                level.setBlockAndUpdate(conduit.offset(x, -2, z), nodule.defaultBlockState());
            }
            BlockState chosen = level.getBlockState(conduit.offset(0, -2, 0));
            // Checked because a block registered as power_nodule might not carry this property.
            if (chosen.getBlock() == nodule && chosen.hasProperty(PowerNoduleBlock.AMOUNT)) {
                level.setBlockAndUpdate(conduit.offset(0, -2, 0), chosen.setValue(PowerNoduleBlock.AMOUNT, 3));
            }
        }

        /**
         * True when every one of the 121 cells is a power nodule and at least one of them is lit
         * at amount 3. Any other block in the grid makes the check fail at once.
         */
        private static boolean solvedGrid(Level level, BlockPos conduit) {
            Block nodule = block("power_nodule");
            if (nodule == null) return false;
            boolean found = false;
            for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
                BlockState state = level.getBlockState(conduit.offset(x, -2, z));
                if (!state.is(nodule)) return false;
                if (state.hasProperty(PowerNoduleBlock.AMOUNT) && state.getValue(PowerNoduleBlock.AMOUNT) == 3) found = true;
            }
            return found;
        }
    }

    /**
     * Amount runs from 0 to 3, and only 3 emits light, at level 15. A click moves amounts around a
     * nearby lit nodule by the rules in use.
     */
    private static final class PowerNoduleBlock extends AmountBlock {
        private static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 3);

        private PowerNoduleBlock(BlockBehaviour.Properties properties) {
            super(properties.lightLevel(state -> state.getValue(AMOUNT) == 3 ? 15 : 0));
        }

        @Override
        protected IntegerProperty amountProperty() {
            return AMOUNT;
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (level.isClientSide) return InteractionResult.sidedSuccess(true);
            // The source is the first lit nodule found in a 7 by 7 square around the clicked one,
            // on the same level, and it need not be the clicked nodule. With no lit nodule there,
            // the click does nothing.
            BlockPos source = findNearbyNodule(level, position, 3);
            if (source == null) return InteractionResult.sidedSuccess(false);
            BlockPos target = null;
            // The clockwise turns of north, south, east and west are east, west, south and north.
            // So only the four horizontal neighbours are tried, in the order north, south, east,
            // west.
            for (Direction direction : List.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST,
                    Direction.NORTH.getClockWise(), Direction.SOUTH.getClockWise(), Direction.EAST.getClockWise(), Direction.WEST.getClockWise())) {
                BlockPos candidate = source.relative(direction);
                BlockState candidateState = level.getBlockState(candidate);
                // A neighbour qualifies at amount 0 or 2. Lit neighbours (3) and neighbours at 1
                // are skipped.
                if (candidateState.hasProperty(AMOUNT) && candidateState.getValue(AMOUNT) != 3 && candidateState.getValue(AMOUNT) != 1) {
                    target = candidate;
                    break;
                }
            }
            if (target != null) {
                BlockState targetState = level.getBlockState(target);
                // The source drops to 2. A target at 2 becomes lit, which moves the lit state one
                // step; a target at 0 becomes 1. Example: a lit source whose north neighbour is at
                // 2 ends with the source at 2 and the north nodule at 3.
                level.setBlockAndUpdate(source, stateFor(level.getBlockState(source), 2));
                level.setBlockAndUpdate(target, stateFor(targetState, targetState.getValue(AMOUNT) == 2 ? 3 : 1));
                namedSound(level, source, "generic_ui_2", SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.sidedSuccess(false);
        }

        /**
         * Returns an immutable copy, because betweenClosed reuses one mutable position for all
         * iterations.
         */
        @Nullable
        private static BlockPos findNearbyNodule(Level level, BlockPos origin, int radius) {
            Block nodule = block("power_nodule");
            if (nodule == null) return null;
            for (BlockPos check : BlockPos.betweenClosed(origin.offset(-radius, 0, -radius), origin.offset(radius, 0, radius))) {
                if (level.getBlockState(check).is(nodule) && level.getBlockState(check).hasProperty(AMOUNT)
                        && level.getBlockState(check).getValue(AMOUNT) == 3) return check.immutable();
            }
            return null;
        }

        /**
         * Leaves the state unchanged when it lacks the property.
         */
        private static BlockState stateFor(BlockState state, int amount) {
            return state.hasProperty(AMOUNT) ? state.setValue(AMOUNT, amount) : state;
        }
    }

    /**
     * On a non-sneaking click, a charge cell rebuilds the collider floor around this block and is
     * consumed. Other clicks pass.
     */
    private static final class PowerColliderBlock extends LegacyMachineBlock {
        private PowerColliderBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (!player.isShiftKeyDown() && holding(player, hand, "charge_cell")) {
                if (!level.isClientSide) {
                    reset(level, position);
                    consume(player, hand, 1);
                    namedSound(level, position, "manufacture_machine", SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            return InteractionResult.PASS;
        }

        /**
         * Rewrites the 25 by 25 square on the collider's own level. Cells where |x - z| <= 1 or |x
         * + z| <= 1 form two three-wide diagonal bands that cross at the centre, and they become
         * track. The centre cell qualifies, so the collider's own position becomes track too.
         * Other cells become neosteel_black, or stay untouched when that block is unregistered.
         * With no track block registered, nothing changes.
         */
        private static void reset(Level level, BlockPos center) {
            Block track = block("power_collider_track");
            Block filler = block("neosteel_black");
            if (track == null) return;
            for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) {
                BlockPos check = center.offset(x, 0, z);
                if (Math.abs(x - z) <= 1 || Math.abs(x + z) <= 1) {
                    // Band cells on the x = -12 or z = -12 edge get 1, cells on the +12 edges get
                    // 2, and the rest get 0; the -12 test comes first. Example: (-12, -11) gets 1,
                    // (12, 11) gets 2, (5, -5) gets 0, and (-12, 12) gets 1.
                    int amount = (x == -12 || z == -12) ? 1 : ((x == 12 || z == 12) ? 2 : 0);
                    level.setBlockAndUpdate(check, track.defaultBlockState().setValue(PowerColliderTrackBlock.AMOUNT, amount));
                } else if (filler != null) {
                    level.setBlockAndUpdate(check, filler.defaultBlockState());
                }
            }
        }
    }

    /**
     * A track cell with amount 0 to 2. A click turns a 1 into 0 with a hat sound and leaves 0 and
     * 2 alone.
     */
    private static final class PowerColliderTrackBlock extends AmountBlock {
        private static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 2);

        private PowerColliderTrackBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected IntegerProperty amountProperty() {
            return AMOUNT;
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (!level.isClientSide && amount(state) == 1) {
                level.setBlockAndUpdate(position, amount(state, 0));
                level.playSound(null, position, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 1.0F, 1.3F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Sends the player to a fixed arena. An empty hand only teleports. An augmenticon box with at
     * least one valid slide teleports the player to a second spot, spawns an augmenticon carrying
     * those slides and uses up the box.
     */
    private static final class AugmenticonCreatorBlock extends Block {
        private AugmenticonCreatorBlock(BlockBehaviour.Properties properties) {
            super(properties.lightLevel(state -> 15));
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (player.isShiftKeyDown()) return InteractionResult.PASS;
            ItemStack held = player.getItemInHand(hand);
            if (held.isEmpty()) {
                if (!level.isClientSide) {
                    player.teleportTo(1553.0D, 11.0D, -584.0D);
                    namedSound(level, position, "arena_teleport", SoundSource.MASTER, 1.0F, 1.0F);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // Any other held item passes the click on.
            if (!itemIs(held, "augmenticon_box")) return InteractionResult.PASS;
            // getList with type 3 asks for a list of int tags. A stored list of another type reads
            // back empty, as does a box with no data.
            ListTag slides = LegacyItemStackData.has(held)
                    ? LegacyItemStackData.get(held).getList("slides", 3)
                    : new ListTag();
            // Only the slides that copyValidSlides keeps count toward the check below and reach
            // the spawned mob.
            slides = LegacyAugmenticonBoxItem.copyValidSlides(slides);
            if (slides.isEmpty()) {
                if (!level.isClientSide) player.displayClientMessage(Component.literal("The augmenticon must have at least one programmed ability."), false);
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide) {
                // The teleport and the box consumption happen whether or not the mob type is
                // registered and the mob is created.
                player.teleportTo(1554.0D, 12.0D, -556.0D);
                if (level instanceof ServerLevel server) {
                    EntityType<LegacyMob> type = LegacyWorldContent.mobType("augmenticon");
                    LegacyMob augmenticon = type == null ? null : type.create(server);
                    if (augmenticon != null) {
                        augmenticon.moveTo(1576.0D, 13.0D, -551.0D, 0.0F, 0.0F);
                        // The mob gets its own copy of the slides in its persistent data.
                        augmenticon.getPersistentData().put("slides", slides.copy());
                        server.addFreshEntity(augmenticon);
                    }
                }
                consume(player, hand, 1);
                level.playSound(null, position, SoundEvents.ITEM_PICKUP, SoundSource.MASTER, 1.0F, 1.0F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Four area effects, triggered by celestial redstone and shaped by module blocks in four
     * corner pillars. The id chosen at construction picks the effect, and each trigger uses up one
     * redstone.
     */
    private static final class GeneratorBlock extends Block {
        private final String id;

        private GeneratorBlock(String id, BlockBehaviour.Properties properties) {
            super(properties.lightLevel(state -> 15));
            this.id = id;
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (!holding(player, hand, "celestial_redstone")) return InteractionResult.PASS;
            if (!level.isClientSide) {
                // The counts are taken before the effect runs.
                int powerModules = moduleCount(level, position, "power_module");
                int effectModules = moduleCount(level, position, "efficiency_module");
                int rangeModules = moduleCount(level, position, "range_module");
                int depthModules = moduleCount(level, position, "depth_module");
                AABB area = sourceGeneratorBox(position, rangeModules, depthModules);
                switch (id) {
                    case "tether_creator" -> tether(level, position, area, player);
                    case "item_ripper" -> rip(level, position, area, player);
                    case "shockwave_generator" -> shockwave(level, area, player, powerModules);
                    case "sky_striker" -> skyStrike(level, area, player, powerModules);
                    default -> {
                    }
                }
                consume(player, hand, 1);
                namedSound(level, position, "galaxyfire", SoundSource.MASTER, 2.0F, 1.0F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        /**
         * Each range module adds 8 blocks on each horizontal side, and each depth module adds 4
         * above and below. Example: range 2 and depth 1 inflate the block by 36 and 14, giving a
         * 73 by 29 by 73 box.
         */
        private static AABB sourceGeneratorBox(BlockPos position, int range, int depth) {
            return new AABB(position).inflate(20.0D + range * 8.0D, 10.0D + depth * 4.0D, 20.0D + range * 8.0D);
        }

        /**
         * Scans the four columns at the (±2, ±2) corners, from this block's level up three blocks.
         * Each module type counts only in its own corner: power at (-2, -2), efficiency at (2,
         * -2), range at (-2, 2) and depth at (2, 2). Each count therefore runs from 0 to 4.
         */
        private static int moduleCount(Level level, BlockPos center, String id) {
            Block expected = block(id);
            if (expected == null) return 0;
            int count = 0;
            for (int y = 0; y < 4; y++) {
                for (int x : new int[]{-2, 2}) for (int z : new int[]{-2, 2}) {
                    if (level.getBlockState(center.offset(x, y, z)).is(expected)
                            && ((id.equals("power_module") && x == -2 && z == -2)
                            || (id.equals("efficiency_module") && x == 2 && z == -2)
                            || (id.equals("range_module") && x == -2 && z == 2)
                            || (id.equals("depth_module") && x == 2 && z == 2))) count++;
                }
            }
            return count;
        }

        /**
         * A player counts as cloaked only while the main-hand stack is a cloaking device whose
         * item data has Cloaking set to true. Other living entities never are. Every effect skips
         * cloaked entities.
         */
        private static boolean cloaked(LivingEntity entity) {
            return entity instanceof Player player && itemIs(player.getMainHandItem(), "cloaking_device")
                    && LegacyItemStackData.has(player.getMainHandItem())
                    && LegacyItemStackData.get(player.getMainHandItem()).getBoolean("Cloaking");
        }

        /**
         * Sets the respawn point of each other uncloaked player in the area to this generator,
         * with the forced flag on and no message.
         */
        private static void tether(Level level, BlockPos target, AABB area, Player source) {
            for (Player player : level.getEntitiesOfClass(Player.class, area, candidate -> candidate != source && !cloaked(candidate))) {
                if (player instanceof ServerPlayer server) server.setRespawnPosition(level.dimension(), target, 0.0F, true, false);
            }
        }

        /**
         * For each other uncloaked player, drops a copy of every non-empty slot half a block in
         * from this generator's corner and three blocks above it, then empties the inventory. The
         * copies are spawned before the clear.
         */
        private static void rip(Level level, BlockPos target, AABB area, Player source) {
            for (Player player : level.getEntitiesOfClass(Player.class, area, candidate -> candidate != source && !cloaked(candidate))) {
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack stack = player.getInventory().getItem(i);
                    if (!stack.isEmpty()) level.addFreshEntity(new ItemEntity(level, target.getX() + 0.5D, target.getY() + 3.0D, target.getZ() + 0.5D, stack.copy()));
                }
                player.getInventory().clearContent();
            }
        }

        /**
         * Every other living, uncloaked entity in the area gets LegacyMaxAttack.dealMaxHealth and
         * a push. The third argument falls by 2 per power module, with a floor of 1: 0 modules
         * give 12, and 4 modules give 4.
         */
        private static void shockwave(Level level, AABB area, Player source, int powerModules) {
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate != source && candidate.isAlive() && !cloaked(candidate))) {
                LegacyMaxAttack.dealMaxHealth(source, entity, Math.max(1, 12 - powerModules * 2), 3.0F);
                Vec3Push.pushAway(source, entity);
            }
        }

        /**
         * Spawns one skystrike projectile 120 blocks above each other living, uncloaked entity,
         * given direction (0, -1, 0) and the user as thrower. Its persistent data stores the
         * target's UUID and a multiplier of 1 plus the power modules, so 3 modules store 4.0.
         * Nothing happens when the projectile type is unregistered or the level is not a
         * ServerLevel.
         */
        private static void skyStrike(Level level, AABB area, Player source, int powerModules) {
            if (!(level instanceof ServerLevel server)) return;
            EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("skystrike");
            if (type == null) return;
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate != source && candidate.isAlive() && !cloaked(candidate))) {
                LegacyProjectile projectile = type.create(server);
                if (projectile == null) continue;
                projectile.setPos(entity.getX(), entity.getY() + 120.0D, entity.getZ());
                projectile.shootLegacyThrowable(0.0D, -1.0D, 0.0D, 4.0F, 0.0F);
                projectile.setThrower(source);
                projectile.getPersistentData().putUUID("SkyStrikeTarget", entity.getUUID());
                projectile.getPersistentData().putFloat("SkyStrikeMultiplier", 1.0F + powerModules);
                server.addFreshEntity(projectile);
            }
        }
    }

    /**
     * Requires celestial redstone in hand and passes the player and hand to the
     * LegacyMachineBlockEntity at this position. Without such a block entity, the server does
     * nothing and still reports success.
     */
    private static final class EternalBeaconBlock extends LegacyMachineBlock {
        private EternalBeaconBlock(BlockBehaviour.Properties properties) {
            super(properties.lightLevel(state -> 15));
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (!holding(player, hand, "celestial_redstone")) return InteractionResult.PASS;
            if (!level.isClientSide && level.getBlockEntity(position) instanceof LegacyMachineBlockEntity machine) {
                machine.activateEternalBeacon(player, hand);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Pushes the target 5 away from the source on each horizontal axis, judged by sign alone, and
     * 1 upward. Example: source x 10 and target x 14 give signum(-4) * -5 = +5. An axis on which
     * both share the same coordinate gets no push.
     */
    private static final class Vec3Push {
        private static void pushAway(Player source, LivingEntity target) {
            double x = Math.signum(source.getX() - target.getX()) * -5.0D;
            double z = Math.signum(source.getZ() - target.getZ()) * -5.0D;
            target.push(x, 1.0D, z);
        }
    }
}
