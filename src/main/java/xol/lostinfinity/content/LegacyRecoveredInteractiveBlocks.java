/*
 * Builds the interactive minigame and puzzle blocks from string ids through tryCreate, and gives
 * each one a nested Block subclass whose use, entityInside, ticker or random-tick callbacks carry
 * its behaviour. Shared static helpers look up registered items, blocks, sounds and mob types by
 * id, and most callers skip their step quietly when a lookup yields null. Several blocks work as
 * groups. Blighted cores feed the cell charger. The containment gate opens Archlumio gates, which
 * their pass blocks later close again. Symbol tiles keep their puzzle state in the interpreter's
 * block entity, and item-challenge tiles, the starter and the collector share one tile id list.
 * World changes happen on the server side, behind isClientSide checks.
 */
package xol.lostinfinity.content;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.entity.LegacyCellGameMerchantEntity;
import xol.lostinfinity.entity.LegacyMemoryPuzzleMerchantEntity;

/**
 * Interactive block implementations created by id.
 */
final class LegacyRecoveredInteractiveBlocks {

    /**
     * Largest side length the ancient symbol grid may have, both when reset measures it and when
     * saved data is read back.
     */
    private static final int MAX_ANCIENT_DIMENSION = 32;
    /**
     * Largest horizontal distance, on X and on Z separately, that a symbol tile or grid corner may
     * sit from its interpreter.
     */
    private static final int MAX_ANCIENT_OFFSET = 40;
    /**
     * Largest vertical distance allowed, measured from the layer three blocks below the
     * interpreter rather than from the interpreter itself.
     */
    private static final int MAX_ANCIENT_VERTICAL_OFFSET = 8;
    /**
     * Cap on the distinct positions findInterpreter may visit, so a large field of symbol tiles
     * can't make one click scan without end.
     */
    private static final int MAX_ANCIENT_SEARCH_NODES = 256;
    /**
     * Cap shared by both Archlumio flood fills, limiting the blocks converted and the positions
     * queued in a single call.
     */
    private static final int MAX_ARCHLUMIO_GATE_BLOCKS = 4096;

    /**
     * The order is significant. Index plus one becomes the ItemChallengeBlock number, and
     * neededItem uses that number minus one as an index into its own list, so both lists must stay
     * aligned entry for entry. The starter block also picks random entries from here.
     */
    private static final List<String> ITEM_CHALLENGE_IDS = List.of(
            "item_challenge_tongue", "item_challenge_feather", "item_challenge_eye", "item_challenge_nightmare",
            "item_challenge_sticky", "item_challenge_gloop", "item_challenge_bulb", "item_challenge_branch",
            "item_challenge_shadhide", "item_challenge_heavycrys", "item_challenge_dusker",
            "item_challenge_explosac", "item_challenge_bone", "item_challenge_magstone",
            "item_challenge_slime", "item_challenge_reflective", "item_challenge_spine",
            "item_challenge_fangs", "item_challenge_polar", "item_challenge_fuse");

    /**
     * Holds only the static factory and helpers, so it is never instantiated.
     */
    private LegacyRecoveredInteractiveBlocks() {
    }

    /**
     * Returns null for any id that is not handled, so callers can fall back to other block kinds.
     * Challenge ids map to number index plus one. For example, "item_challenge_feather" sits at
     * index 1, becomes number 2, and neededItem(2) then asks for "firefeather". The blank tile
     * alone gets number 0.
     */
    static @Nullable Block tryCreate(String id, BlockBehaviour.Properties properties) {
        return switch (id) {
            case "blight_eye" -> new BlightEyeBatteryBlock(properties);
            case "blight_eye_empty" -> new BlightEyeSocketBlock(properties);
            case "blighted_core" -> new BlightedCoreBlock(properties);
            case "boss_gate" -> new BossGateBlock(properties);
            case "ancient_symbol" -> new AncientSymbolBlock(properties);
            case "ancient_symbol_interpreter" -> new AncientSymbolInterpreterBlock(properties);
            case "containment_gate" -> new ContainmentGateBlock(properties);
            case "labyrinth_charger_core" -> new ChargeCoreBlock(false, properties);
            case "labyrinth_eternal_core" -> new ChargeCoreBlock(true, properties);
            case "deviation_field" -> new DeviationFieldBlock(properties);
            case "archlumio_gate" -> new ArchlumioGateBlock(properties);
            case "archlumio_gate_pass" -> new ArchlumioGatePassBlock(properties);
            case "bombers_powerup_speed" -> new BombPowerupBlock(0, properties);
            case "bombers_powerup_size" -> new BombPowerupBlock(1, properties);
            case "bombers_powerup_cooldown" -> new BombPowerupBlock(2, properties);
            case "bombers_powerup_shield" -> new BombPowerupBlock(3, properties);
            case "cell_charger" -> new CellChargerBlock(properties);
            case "cell_container_3" -> new CellContainerBlock(3, properties);
            case "cell_container_5" -> new CellContainerBlock(5, properties);
            case "cell_container_7" -> new CellContainerBlock(7, properties);
            case "cell_container_9" -> new CellContainerBlock(9, properties);
            case "cell_game" -> new CellGameBlock(properties);
            case "lab_game_blue" -> new AspectGameBlock(0, properties);
            case "lab_game_yellow" -> new AspectGameBlock(1, properties);
            case "lab_game_purple" -> new AspectGameBlock(2, properties);
            case "lab_game_starter_orange" -> new ItemGameStarterBlock(properties);
            case "item_challenge_blank" -> new ItemChallengeBlock(0, properties);
            case "item_challenge_collector" -> new ItemChallengeCollectorBlock(properties);
            default -> ITEM_CHALLENGE_IDS.contains(id)
                    ? new ItemChallengeBlock(ITEM_CHALLENGE_IDS.indexOf(id) + 1, properties)
                    : null;
        };
    }

    /**
     * False when the id has no registered item, so an unknown id never matches an empty hand.
     */
    private static boolean holding(Player player, InteractionHand hand, String id) {
        Item item = LegacyContent.item(id);
        return item != null && player.getItemInHand(hand).is(item);
    }

    /**
     * Players with instabuild (creative) keep their stack, and everyone else loses the given count
     * from the stack in that hand.
     */
    private static void consume(Player player, InteractionHand hand, int amount) {
        if (!player.getAbilities().instabuild) player.getItemInHand(hand).shrink(amount);
    }

    /**
     * Does nothing when the sound id is unregistered. Passing a null player to playSound means no
     * listener is left out.
     */
    private static void sound(Level level, BlockPos position, String id, SoundSource source, float volume, float pitch) {
        SoundEvent event = LegacyContent.sound(id);
        if (event != null) level.playSound(null, position, event, source, volume, pitch);
    }

    private static void button(Level level, BlockPos position) {
        level.playSound(null, position, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.MASTER, 1F, 1F);
    }

    /**
     * May return null for an unregistered id, and every caller is expected to check for that.
     */
    private static Item item(String id) {
        return LegacyContent.item(id);
    }

    private static boolean itemIs(ItemStack stack, String id) {
        Item expected = item(id);
        return expected != null && stack.is(expected);
    }

    /**
     * Confines ancient-puzzle positions to a box around the interpreter. The box is centred on the
     * layer three blocks below it, where the tiles lie. The long arithmetic keeps extreme saved
     * coordinates from overflowing. Example: with the interpreter at (0, 70, 0), a tile at (40,
     * 67, -40) gives dx 40, dy 0 and dz 40 and passes, while (41, 67, 0) fails.
     */
    private static boolean isSafeAncientPosition(BlockPos interpreter, BlockPos position) {
        if (interpreter == null || position == null) return false;
        long dx = Math.abs((long) position.getX() - interpreter.getX());
        long dy = Math.abs(position.getY() - (interpreter.getY() - 3L));
        long dz = Math.abs((long) position.getZ() - interpreter.getZ());
        return dx <= MAX_ANCIENT_OFFSET && dy <= MAX_ANCIENT_VERTICAL_OFFSET && dz <= MAX_ANCIENT_OFFSET;
    }

    /**
     * Returns null if the mob type is not registered or create fails. Otherwise it places the mob
     * with zero yaw and pitch, adds it to the world and hands it back so the caller can configure
     * it.
     */
    private static LegacyMob spawnMob(ServerLevel level, String id, double x, double y, double z) {
        EntityType<LegacyMob> type = LegacyWorldContent.mobType(id);
        if (type == null) return null;
        LegacyMob mob = type.create(level);
        if (mob == null) return null;
        mob.moveTo(x, y, z, 0F, 0F);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Inserting an eye battery turns the empty socket back into a Blight Eye. */
    private static final class BlightEyeSocketBlock extends Block {
        private BlightEyeSocketBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        /**
         * Only a plain click with an eye battery does anything. The result is success in every
         * case, so the click is taken even when nothing changes.
         */
        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (!player.isShiftKeyDown() && holding(player, hand, "eye_battery")) {
                if (!level.isClientSide) {
                    // The socket is swapped for the default Blight Eye state before the battery is
                    // taken, and both happen on the server only.
                    level.setBlockAndUpdate(position, LegacyContent.block("blight_eye").defaultBlockState());
                    consume(player, hand, 1);
                }
                button(level, position);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** Consumes nearby Blight Eye materials and creates the Darkworld Data Chip above a mouth. */
    private static final class BlightEyeBatteryBlock extends Block {
        private BlightEyeBatteryBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // All of the crafting runs on the server. A sneak-click or a client call ends at once.
            if (player.isShiftKeyDown() || level.isClientSide) return InteractionResult.sidedSuccess(level.isClientSide);

            List<BlockPos> eyes = new ArrayList<>();
            List<BlockPos> mouths = new ArrayList<>();
            Block eye = LegacyContent.block("blight_eye");
            Block mouth = LegacyContent.block("blight_mouth");
            if (eye == null || mouth == null) return InteractionResult.sidedSuccess(level.isClientSide);
            // Collects every Blight Eye and Blight Mouth in the same horizontal layer around the
            // battery. Mouths are kept in discovery order, and the first one found later decides
            // where the output appears.
            for (int x = -6; x <= 6; x++) for (int z = -6; z < 6; z++) {
                BlockPos check = position.offset(x, 0, z);
                if (level.getBlockState(check).is(eye)) eyes.add(check);
                if (level.getBlockState(check).is(mouth)) mouths.add(check);
            }
            // At least six eyes and one mouth are needed before any dropped items are looked at.
            if (eyes.size() < 6 || mouths.isEmpty()) return InteractionResult.sidedSuccess(level.isClientSide);

            ItemEntity basicChip = null;
            ItemEntity organicPlate = null;
            ItemEntity gloomCubes = null;
            ItemEntity organicWire = null;
            // Looks for dropped stacks in the one-block space above each mouth. For each
            // ingredient it keeps the first entity holding enough of it: 3 chips, 10 plates, 20
            // cubes or 5 wires. The else-if chain means one entity can count for only one
            // ingredient.
            for (BlockPos mouthPosition : mouths) {
                AABB mouthBox = new AABB(mouthPosition.above());
                for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, mouthBox)) {
                    ItemStack stack = entity.getItem();
                    if (basicChip == null && itemIs(stack, "basic_storage_chip") && stack.getCount() >= 3) basicChip = entity;
                    else if (organicPlate == null && itemIs(stack, "organic_plate") && stack.getCount() >= 10) organicPlate = entity;
                    else if (gloomCubes == null && itemIs(stack, "gloominessence_cubes") && stack.getCount() >= 20) gloomCubes = entity;
                    else if (organicWire == null && itemIs(stack, "organic_wire") && stack.getCount() >= 5) organicWire = entity;
                }
            }
            // If any ingredient is missing, nothing is taken and nothing is produced.
            if (basicChip == null || organicPlate == null || gloomCubes == null || organicWire == null) {
                return InteractionResult.sidedSuccess(level.isClientSide);
            }

            Item result = LegacyRecoveredInteractiveBlocks.item("darkworld_data_chip");
            if (result != null) {
                // The chip appears two blocks above the first mouth found and is launched straight
                // upward.
                ItemEntity output = new ItemEntity(level, mouths.get(0).getX(), mouths.get(0).getY() + 2D, mouths.get(0).getZ(), new ItemStack(result));
                output.setDeltaMovement(0D, 1D, 0D);
                output.hasImpulse = true;
                level.addFreshEntity(output);
            }
            sound(level, position, "crunching", SoundSource.BLOCKS, 2F, 1F);
            // Setting the count to zero empties each whole stack. A drop of 25 cubes, for example,
            // is used up entirely, not just the 20 required.
            basicChip.getItem().setCount(0);
            organicPlate.getItem().setCount(0);
            gloomCubes.getItem().setCount(0);
            organicWire.getItem().setCount(0);
            Block empty = LegacyContent.block("blight_eye_empty");
            // Every eye counted in the scan becomes an empty socket, and each must be refilled
            // with an eye battery before the recipe can run again.
            if (empty != null) for (BlockPos eyePosition : eyes) level.setBlockAndUpdate(eyePosition, empty.defaultBlockState());
            player.sendSystemMessage(Component.literal("Feed the darkness, and it will feed you in return..."));
            // This path runs only on the server, so false gives the plain server-side success
            // result.
            return InteractionResult.sidedSuccess(false);
        }
    }

    /** A Polycharge Solution activates this core. */
    private static final class BlightedCoreBlock extends Block {
        /**
         * Whether the core is powered. CellChargerBlock reads and clears it at its five fixed core
         * positions.
         */
        static final BooleanProperty ACTIVE = BooleanProperty.create("active");
        private BlightedCoreBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // The current value is not checked, so using a solution on a core that is already
            // active still uses up a solution.
            if (holding(player, hand, "polycharge_solution") && !level.isClientSide) {
                level.setBlockAndUpdate(position, state.setValue(ACTIVE, true));
                consume(player, hand, 1);
                button(level, position);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** The boss gate drops the interacting player to 0.5 health and kills living entities inside it. */
    private static final class BossGateBlock extends Block {
        private BossGateBlock(BlockBehaviour.Properties properties) { super(properties.noOcclusion()); }
        /**
         * Any use, with any item or none, leaves the player at half a heart on the server.
         */
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (!level.isClientSide) {
                player.setHealth(0.5F);
                player.sendSystemMessage(Component.literal("You'll never get through that gate. You will have to open a portal to my prison."));
                sound(level, position, "electric_shock", SoundSource.MASTER, 1F, 1F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        /**
         * Kills every living entity whose bounds reach into the block, players included. The
         * isAlive check stops the kill and the sound repeating on later calls for the same dead
         * entity.
         */
        @Override public void entityInside(BlockState state, Level level, BlockPos position, Entity entity) {
            if (!level.isClientSide && entity instanceof LivingEntity living && living.isAlive()) {
                living.setHealth(0F);
                sound(level, position, "scanner", SoundSource.MASTER, 1F, 1F);
            }
        }
    }

    /** Reveals symbols hidden by the nearest interpreter; a mismatched pair is flipped back by the interpreter. */
    private static final class AncientSymbolBlock extends Block {
        /**
         * Zero means the tile's symbol is hidden. A value from 1 to 15 is the revealed symbol.
         */
        static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 15);

        private AncientSymbolBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(AMOUNT);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // Only hidden tiles respond, which also stops one revealed tile being picked twice as
            // both halves of a pair.
            if (!level.isClientSide && state.getValue(AMOUNT) == 0) {
                BlockPos interpreter = findInterpreter(level, position);
                if (interpreter != null) flip(level, interpreter, position);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        /**
         * Depth-first walk across connected symbol tiles in one layer. It starts from the eight
         * neighbours of the clicked tile and returns the first interpreter found three blocks
         * above a visited position, which matches reset, where the grid lies three blocks below
         * the interpreter. It returns null when nothing is found or the visit cap is reached.
         */
        private static @Nullable BlockPos findInterpreter(Level level, BlockPos start) {
            List<BlockPos> visited = new ArrayList<>();
            List<BlockPos> pending = new ArrayList<>();
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) if (x != 0 || z != 0) pending.add(start.offset(x, 0, z));
            while (!pending.isEmpty()) {
                BlockPos current = pending.remove(pending.size() - 1);
                if (visited.contains(current)) continue;
                // Once the cap is reached the search gives up with null, even if an interpreter
                // lies farther along the tiles.
                if (visited.size() >= MAX_ANCIENT_SEARCH_NODES) return null;
                visited.add(current);
                if (level.getBlockState(current.above(3)).getBlock() instanceof AncientSymbolInterpreterBlock) return current.above(3);
                if (level.getBlockState(current).getBlock() instanceof AncientSymbolBlock) {
                    // Only symbol tiles extend the search, so the walk follows the grid and stops
                    // at its edge.
                    for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) if (x != 0 || z != 0) pending.add(current.offset(x, 0, z));
                }
            }
            return null;
        }

        /**
         * Two-pick matching state machine kept in the interpreter's data. The first pick stores
         * its position and reveals. The second pick stores, reveals and compares. A match clears
         * both flags so the pair stays shown, while a mismatch sets AncientFlipBack, which blocks
         * further picks until the interpreter's ticker hides both tiles again.
         */
        private static void flip(Level level, BlockPos interpreter, BlockPos position) {
            if (!(level.getBlockEntity(interpreter) instanceof LegacyMachineBlockEntity machine)) return;
            CompoundTag data = machine.legacyData();
            if (data.getBoolean("AncientFlipBack")) return;
            int symbol = hiddenSymbol(data, interpreter, position);
            // Zero means the tile is outside the stored grid, too far from the interpreter, or has
            // no symbol, so the click is ignored.
            if (symbol <= 0) return;
            boolean hasFirst = data.getBoolean("AncientHasFirst");
            boolean hasSecond = data.getBoolean("AncientHasSecond");
            if (!hasFirst) {
                data.putBoolean("AncientHasFirst", true);
                data.putLong("AncientFirst", position.asLong());
                reveal(level, position, symbol);
            } else if (!hasSecond) {
                data.putBoolean("AncientHasSecond", true);
                data.putLong("AncientSecond", position.asLong());
                reveal(level, position, symbol);
                BlockPos first = BlockPos.of(data.getLong("AncientFirst"));
                // The first pick's symbol is recomputed from stored data, not read from its block
                // state, so a tile changed since then cannot fake a match.
                if (hiddenSymbol(data, interpreter, first) == symbol) {
                    data.putBoolean("AncientHasFirst", false);
                    data.putBoolean("AncientHasSecond", false);
                } else {
                    data.putBoolean("AncientFlipBack", true);
                }
                machine.setChanged();
            }
        }

        /**
         * Changes the tile only if it is still a symbol block, and plays the pling one block above
         * it.
         */
        private static void reveal(Level level, BlockPos position, int symbol) {
            BlockState state = level.getBlockState(position);
            if (state.getBlock() instanceof AncientSymbolBlock) {
                level.setBlockAndUpdate(position, state.setValue(AMOUNT, symbol));
                level.playSound(null, position.above(), SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 2F, 1F);
            }
        }

        /**
         * Reads the hidden symbol for a tile from the interpreter's saved grid and returns 0
         * whenever the data is missing, out of range or far from the interpreter. The index uses
         * absolute offsets from the reference corner, so it works whichever diagonal direction the
         * grid extends. Example: dimension 4, reference X 10 and Z 20, tile X 8 and Z 21 gives dx
         * 2 and dz 1, so the index is 2 × 4 + 1 = 9.
         */
        private static int hiddenSymbol(CompoundTag data, BlockPos interpreter, BlockPos position) {
            if (!isSafeAncientPosition(interpreter, position)) return 0;
            if (!data.contains("AncientDimension", net.minecraft.nbt.Tag.TAG_INT) || !data.contains("AncientRefX", net.minecraft.nbt.Tag.TAG_INT)
                    || !data.contains("AncientRefZ", net.minecraft.nbt.Tag.TAG_INT)) return 0;
            int dimension = data.getInt("AncientDimension");
            if (dimension <= 0 || dimension > MAX_ANCIENT_DIMENSION) return 0;
            // When no AncientRefY is saved, the reference is placed in the layer three blocks
            // below the interpreter.
            BlockPos reference = new BlockPos(data.getInt("AncientRefX"),
                    data.contains("AncientRefY", net.minecraft.nbt.Tag.TAG_INT) ? data.getInt("AncientRefY") : interpreter.getY() - 3,
                    data.getInt("AncientRefZ"));
            // Both the reference and the position dimension minus one blocks along +X and +Z must
            // lie inside the allowed box before the array is used.
            if (!isSafeAncientPosition(interpreter, reference) || !isSafeAncientPosition(interpreter, reference.offset(dimension - 1, 0, dimension - 1))) return 0;
            long dx = Math.abs((long) position.getX() - data.getInt("AncientRefX"));
            long dz = Math.abs((long) position.getZ() - data.getInt("AncientRefZ"));
            if (dx >= dimension || dz >= dimension) return 0;
            int[] symbols = data.getIntArray("AncientSymbols");
            int index = (int) (dx * dimension + dz);
            // Indices past the end of the saved array give 0, so a short or empty AncientSymbols
            // array just hides nothing.
            return index >= 0 && index < symbols.length ? symbols[index] : 0;
        }
    }

    /**
     * A magical book randomizes the hidden pairs; once every tile is revealed, using the interpreter gives a
     * Book of Translation and randomizes again.
     */
    private static final class AncientSymbolInterpreterBlock extends BaseEntityBlock {
        private AncientSymbolInterpreterBlock(BlockBehaviour.Properties properties) { super(properties); }
        /**
         * The block has no properties to encode, so a unit codec that always yields this instance
         * is enough.
         */
        @Override protected MapCodec<? extends BaseEntityBlock> codec() { return MapCodec.unit(this); }
        /**
         * BaseEntityBlock would otherwise render as invisible, so the model shape is asked for.
         */
        @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
        @Override public BlockEntity newBlockEntity(BlockPos position, BlockState state) { return LegacyBlockEntities.create(position, state); }
        /**
         * Ticks only on the server. Once every 20 game ticks, and only while a mismatch is
         * pending, it hides both stored picks and clears the selection. A wrong pair therefore
         * stays visible for up to about a second before flipping back.
         */
        @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            return level.isClientSide ? null : (tickerLevel, position, tickerState, entity) -> {
                if (tickerLevel instanceof ServerLevel server && entity instanceof LegacyMachineBlockEntity machine
                        && server.getGameTime() % 20L == 0L && machine.legacyData().getBoolean("AncientFlipBack")) {
                    CompoundTag data = machine.legacyData();
                    if (data.getBoolean("AncientHasFirst")) {
                        BlockPos first = BlockPos.of(data.getLong("AncientFirst"));
                        // Stored positions are checked against the interpreter's box before any
                        // block is changed, so stale data cannot reset tiles far away.
                        if (isSafeAncientPosition(position, first)) clear(server, first);
                    }
                    if (data.getBoolean("AncientHasSecond")) {
                        BlockPos second = BlockPos.of(data.getLong("AncientSecond"));
                        if (isSafeAncientPosition(position, second)) clear(server, second);
                    }
                    data.putBoolean("AncientHasFirst", false);
                    data.putBoolean("AncientHasSecond", false);
                    data.putBoolean("AncientFlipBack", false);
                    machine.setChanged();
                }
            };
        }
        /**
         * Hides a tile only if it is still a symbol block at that position.
         */
        private static void clear(ServerLevel level, BlockPos position) {
            BlockState state = level.getBlockState(position);
            if (state.getBlock() instanceof AncientSymbolBlock) level.setBlockAndUpdate(position, state.setValue(AncientSymbolBlock.AMOUNT, 0));
        }
        /**
         * A magical book reshuffles the grid and uses up the book. Without one, a fully revealed
         * grid gives a Book of Translation and then reshuffles itself.
         */
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (player.isShiftKeyDown()) return InteractionResult.PASS;
            ItemStack held = player.getItemInHand(hand);
            if (itemIs(held, "magical_book")) {
                if (!level.isClientSide) reset(level, position);
                consume(player, hand, 1);
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // The reward is given only when the grid is solved and the book item is registered.
            // reset then hides every tile again for the next round.
            if (!level.isClientSide && solved(level, position) && LegacyRecoveredInteractiveBlocks.item("book_of_translation") != null) {
                ItemEntity output = new ItemEntity(level, position.getX(), position.getY() + 2D, position.getZ(),
                        new ItemStack(LegacyRecoveredInteractiveBlocks.item("book_of_translation")));
                output.setDeltaMovement(Vec3.ZERO);
                level.addFreshEntity(output);
                sound(level, position.above(), "chip_format", SoundSource.BLOCKS, 2F, 1F);
                reset(level, position);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        /**
         * True only when every position of the stored grid is a symbol tile with a nonzero value.
         * The direction fields must each be ±1, so a grid that has never been reset, whose saved
         * directions read 0, is never counted as solved.
         */
        private static boolean solved(Level level, BlockPos interpreter) {
            if (!(level.getBlockEntity(interpreter) instanceof LegacyMachineBlockEntity machine)) return false;
            CompoundTag data = machine.legacyData();
            int dimension = data.getInt("AncientDimension");
            if (dimension <= 0 || dimension > MAX_ANCIENT_DIMENSION) return false;
            int dirX = data.getInt("AncientDirX"), dirZ = data.getInt("AncientDirZ");
            if (Math.abs(dirX) != 1 || Math.abs(dirZ) != 1) return false;
            // The layer comes from the interpreter's height minus three, not from the saved
            // AncientRefY.
            BlockPos reference = new BlockPos(data.getInt("AncientRefX"), interpreter.getY() - 3, data.getInt("AncientRefZ"));
            if (!isSafeAncientPosition(interpreter, reference) || !isSafeAncientPosition(interpreter, reference.offset(dirX * (dimension - 1), 0, dirZ * (dimension - 1)))) return false;
            for (int x = 0; x < dimension; x++) for (int z = 0; z < dimension; z++) {
                BlockPos tile = reference.offset(dirX * x, 0, dirZ * z);
                if (!(level.getBlockState(tile).getBlock() instanceof AncientSymbolBlock symbol) || level.getBlockState(tile).getValue(AncientSymbolBlock.AMOUNT) == 0) return false;
            }
            return true;
        }
        /**
         * Finds and shuffles the grid below the interpreter. The first diagonal neighbour of the
         * block three below, tried in the order (1,1), (-1,1), (-1,-1), (1,-1), that is a symbol
         * tile becomes the grid's corner and fixes its direction. Without such a tile nothing
         * changes.
         */
        private static void reset(Level level, BlockPos interpreter) {
            if (!(level.getBlockEntity(interpreter) instanceof LegacyMachineBlockEntity machine)) return;
            int dirX = 0;
            int dirZ = 0;
            BlockPos base = interpreter.below(3);
            int[][] directions = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
            for (int[] direction : directions) {
                BlockPos first = base.offset(direction[0], 0, direction[1]);
                if (level.getBlockState(first).getBlock() instanceof AncientSymbolBlock) {
                    dirX = direction[0];
                    dirZ = direction[1];
                    break;
                }
            }
            if (dirX == 0 && dirZ == 0) return;
            BlockPos reference = base.offset(dirX, 0, dirZ);
            int count = 0;
            while (count < MAX_ANCIENT_DIMENSION && level.getBlockState(reference.offset(dirX * count, 0, 0)).getBlock() instanceof AncientSymbolBlock) count++;
            // A row longer than the maximum, where a 33rd tile follows 32 counted ones, cancels
            // the reset and keeps the old grid data.
            if (count == MAX_ANCIENT_DIMENSION && level.getBlockState(reference.offset(dirX * count, 0, 0)).getBlock() instanceof AncientSymbolBlock) return;
            int dimension = Math.max(1, count);
            List<BlockPos> tiles = new ArrayList<>();
            int[] symbols = new int[dimension * dimension];
            // Every symbol tile inside the square is hidden and collected. Positions in the square
            // that are not symbol tiles are skipped and keep index value 0.
            for (int x = 0; x < dimension; x++) for (int z = 0; z < dimension; z++) {
                BlockPos tile = reference.offset(dirX * x, 0, dirZ * z);
                if (level.getBlockState(tile).getBlock() instanceof AncientSymbolBlock symbol) {
                    level.setBlockAndUpdate(tile, level.getBlockState(tile).setValue(AncientSymbolBlock.AMOUNT, 0));
                    tiles.add(tile);
                }
            }
            // Fisher–Yates shuffle using the level's random source, so each pairing order is
            // equally likely.
            for (int i = tiles.size() - 1; i > 0; i--) {
                int swap = level.random.nextInt(i + 1);
                BlockPos old = tiles.get(i);
                tiles.set(i, tiles.get(swap));
                tiles.set(swap, old);
            }
            // Each pair of tiles that follow each other after the shuffle gets the same symbol,
            // counting up from 1 and stopping at 15. A 4×4 grid gives symbols 1 to 8. Grids with
            // more than 15 pairs reuse 15 for every extra pair, and with an odd count the last
            // tile gets no symbol and keeps 0.
            int symbol = 1;
            for (int i = 0; i + 1 < tiles.size(); i += 2) {
                setHiddenSymbol(symbols, dimension, reference, tiles.get(i), symbol);
                setHiddenSymbol(symbols, dimension, reference, tiles.get(i + 1), symbol);
                if (symbol < 15) symbol++;
            }
            // The saved data is fully rewritten and any half-finished pick or pending flip-back is
            // cleared.
            CompoundTag data = machine.legacyData();
            data.putInt("AncientDirX", dirX);
            data.putInt("AncientDirZ", dirZ);
            data.putInt("AncientDimension", dimension);
            data.putInt("AncientRefX", reference.getX());
            data.putInt("AncientRefY", reference.getY());
            data.putInt("AncientRefZ", reference.getZ());
            data.putIntArray("AncientSymbols", symbols);
            data.putBoolean("AncientHasFirst", false);
            data.putBoolean("AncientHasSecond", false);
            data.putBoolean("AncientFlipBack", false);
            machine.setChanged();
        }
        /**
         * Uses the same absolute-offset indexing as hiddenSymbol. Example: dimension 3, reference
         * X 5 and Z 5, tile X 3 and Z 6 gives x 2 and z 1, so the index is 7. Indices out of range
         * are ignored.
         */
        private static void setHiddenSymbol(int[] symbols, int dimension, BlockPos reference, BlockPos position, int symbol) {
            int x = Math.abs(position.getX() - reference.getX());
            int z = Math.abs(position.getZ() - reference.getZ());
            int index = x * dimension + z;
            if (index >= 0 && index < symbols.length) symbols[index] = symbol;
        }
    }

    /** Using the gate with a Power Override Device in the main hand opens the adjacent Archlumio gates. */
    private static final class ContainmentGateBlock extends Block {
        private ContainmentGateBlock(BlockBehaviour.Properties properties) { super(properties); }
        /**
         * The device must be in the main hand whichever hand triggered the use. Each of the 26
         * surrounding blocks is tried as a starting point, and propagatePassFrom ignores those
         * that are not gates.
         */
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (holding(player, InteractionHand.MAIN_HAND, "power_override_device") && !level.isClientSide) {
                sound(level, position, "containment_pass", SoundSource.MASTER, 1F, 1F);
                player.sendSystemMessage(Component.literal("It has been a long time since someone has entered these parts where I'm held. A very, very long time..."));
                for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
                    if (x != 0 || y != 0 || z != 0) ArchlumioGateBlock.propagatePassFrom(level, position.offset(x, y, z));
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /**
     * Summons the memory puzzle merchant when the matching unpowered crystal is used on the core.
     * Creative players don't consume the item.
     */
    private static final class ChargeCoreBlock extends Block {
        /**
         * Hard mode asks for an emberstar and, on the fallback path, nine puzzle lights. Normal
         * mode asks for a starcrystal and six lights.
         */
        private final boolean hardMode;
        private ChargeCoreBlock(boolean hardMode, BlockBehaviour.Properties properties) { super(properties); this.hardMode = hardMode; }
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            String required = hardMode ? "unpowered_emberstar" : "unpowered_starcrystal";
            // Any other item, or sneaking, passes the click on so normal item use can happen.
            if (player.isShiftKeyDown() || !holding(player, hand, required)) return InteractionResult.PASS;
            if (!level.isClientSide && level instanceof ServerLevel server) {
                // Merchants already within ten blocks are removed first, so each use replaces the
                // merchant instead of adding another.
                AABB area = AABB.encapsulatingFullBlocks(position.offset(-10, -10, -10), position.offset(10, 10, 10));
                for (LegacyMob existing : level.getEntitiesOfClass(LegacyMob.class, area, mob -> "mempuzzlemerchant".equals(mob.getRecoveredId()))) {
                    existing.discard();
                }
                LegacyMob merchant = spawnMob(server, "mempuzzlemerchant", position.getX(), position.getY() + 1.5D, position.getZ());
                if (merchant != null) {
                    // Merchants of the dedicated entity class are set up directly. Any other mob
                    // returned for the id gets the settings in its persistent data.
                    if (merchant instanceof LegacyMemoryPuzzleMerchantEntity memory) {
                        memory.configure(position, hardMode);
                    } else {
                        merchant.getPersistentData().putBoolean("MemoryPuzzleHard", hardMode);
                        merchant.getPersistentData().putInt("MemoryPuzzleLightCount", hardMode ? 9 : 6);
                    }
                }
                server.sendParticles(ParticleTypes.PORTAL, position.getX() + 0.5, position.getY() + 1.5, position.getZ() + 0.5, 16, 1.5, 0.5, 1.5, 0.1D);
                button(level, position);
                player.sendSystemMessage(Component.literal("Merchant: Give me an unpowered " + (hardMode ? "emberstar" : "starcrystal") + " to begin the charging challenge."));
                // The crystal is taken after the merchant is spawned and configured.
                consume(player, hand, 1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** Arena field: a Nether Star or Totem of Undying releases a Wither or Evoker, an Arena Card teleports the player. */
    private static final class DeviationFieldBlock extends Block {
        /**
         * Fixed arena box in world coordinates. The teleport targets and boss spawn point below
         * are fixed values in and near this box too.
         */
        private static final AABB ARENA = new AABB(958D, 60D, 877D, 1012D, 82D, 924D);
        private DeviationFieldBlock(BlockBehaviour.Properties properties) { super(properties); }
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (player.isShiftKeyDown()) return InteractionResult.PASS;
            ItemStack held = player.getItemInHand(hand);
            // A Nether Star selects a Wither and a Totem of Undying an Evoker. Any other item
            // falls through to the arena card check.
            String mobId = held.is(Items.NETHER_STAR) ? "wither" : held.is(Items.TOTEM_OF_UNDYING) ? "evoker" : null;
            if (mobId == null) {
                // An arena card takes the player to a fixed point and is used up. Other items do
                // nothing but still count as success.
                if (itemIs(held, "arenacard") && !level.isClientSide) {
                    consume(player, hand, 1);
                    player.teleportTo(985.5, 62D, 927D);
                    sound(level, position, "arena_teleport", SoundSource.MASTER, 3F, 1F);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide && level instanceof ServerLevel server) {
                // Every living entity in the arena box except players is discarded before the new boss spawns.
                for (LivingEntity mob : level.getEntitiesOfClass(LivingEntity.class, ARENA)) if (!(mob instanceof Player)) mob.discard();
                if ("wither".equals(mobId)) {
                    // The boss spawns at a fixed point inside the arena. The player is teleported
                    // to a separate point afterwards.
                    WitherBoss wither = EntityType.WITHER.create(server);
                    if (wither != null) { wither.moveTo(985.5, 63D, 890D, 0F, 0F); server.addFreshEntity(wither); }
                } else {
                    Evoker evoker = EntityType.EVOKER.create(server);
                    if (evoker != null) { evoker.moveTo(985.5, 63D, 890D, 0F, 0F); server.addFreshEntity(evoker); }
                }
                player.teleportTo(985.5, 62D, 906D);
                player.sendSystemMessage(Component.literal("Looming Voice: A " + mobId + " has been released. Deviate it, and show me what you are made of."));
                consume(player, hand, 1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** Lethal gate field; opening it turns the connected gate blocks into passes. */
    private static class ArchlumioGateBlock extends Block {
        /**
         * Having no collision lets entities move into the block space, where entityInside kills
         * them.
         */
        private ArchlumioGateBlock(BlockBehaviour.Properties properties) { super(properties.noCollission().noOcclusion()); }
        /**
         * Static entry used by the containment gate, which only starts a fill when the given
         * position really holds a gate.
         */
        private static void propagatePassFrom(Level level, BlockPos position) {
            if (level.getBlockState(position).getBlock() instanceof ArchlumioGateBlock gate) gate.propagatePass(level, position);
        }
        @Override public void entityInside(BlockState state, Level level, BlockPos position, Entity entity) {
            if (!level.isClientSide && entity instanceof LivingEntity living && living.isAlive()) {
                living.setHealth(0F);
                sound(level, position, "scanner", SoundSource.MASTER, 1F, 1F);
            }
        }
        /**
         * Flood fill across 26-connected Archlumio gate blocks, turning each into a pass. The list
         * is used as a stack, so the fill runs depth-first. It stops after
         * MAX_ARCHLUMIO_GATE_BLOCKS conversions, and the queued set stops taking new neighbours at
         * the same limit. Non-gate neighbours are also added to the set, so they count toward that
         * limit too.
         */
        void propagatePass(Level level, BlockPos position) {
            List<BlockPos> queue = new ArrayList<>();
            Set<BlockPos> queued = new HashSet<>();
            Set<BlockPos> visited = new HashSet<>();
            queue.add(position);
            queued.add(position);
            Block gate = LegacyContent.block("archlumio_gate");
            Block pass = LegacyContent.block("archlumio_gate_pass");
            while (!queue.isEmpty() && visited.size() < MAX_ARCHLUMIO_GATE_BLOCKS) {
                BlockPos current = queue.remove(queue.size() - 1);
                // A position may be queued as a gate and be changed before it is reached, so it is
                // checked again here.
                if (visited.contains(current) || !level.getBlockState(current).is(gate)) continue;
                visited.add(current);
                level.setBlockAndUpdate(current, pass.defaultBlockState());
                for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    BlockPos next = current.offset(x, y, z);
                    if (queued.size() < MAX_ARCHLUMIO_GATE_BLOCKS && queued.add(next) && level.getBlockState(next).is(gate)) queue.add(next);
                }
            }
        }
    }

    /** Passable gate; a random tick turns the whole connected pass back into gate blocks. */
    private static final class ArchlumioGatePassBlock extends Block {
        /**
         * Random ticks make the pass close at an unpredictable time after it opens.
         */
        private ArchlumioGatePassBlock(BlockBehaviour.Properties properties) { super(properties.randomTicks().noCollission().noOcclusion()); }
        @Override public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            close(level, position);
        }
        /**
         * Mirror of propagatePass. It flood-fills the 26-connected pass blocks from this position
         * back into gate blocks under the same limits, so one random tick closes the whole
         * connected opening.
         */
        private void close(Level level, BlockPos position) {
            Block pass = LegacyContent.block("archlumio_gate_pass");
            Block gate = LegacyContent.block("archlumio_gate");
            List<BlockPos> queue = new ArrayList<>();
            Set<BlockPos> queued = new HashSet<>();
            Set<BlockPos> visited = new HashSet<>();
            queue.add(position); queued.add(position);
            while (!queue.isEmpty() && visited.size() < MAX_ARCHLUMIO_GATE_BLOCKS) {
                BlockPos current = queue.remove(queue.size() - 1);
                if (visited.contains(current) || !level.getBlockState(current).is(pass)) continue;
                visited.add(current);
                level.setBlockAndUpdate(current, gate.defaultBlockState());
                for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    BlockPos next = current.offset(x, y, z);
                    if (queued.size() < MAX_ARCHLUMIO_GATE_BLOCKS && queued.add(next) && level.getBlockState(next).is(pass)) queue.add(next);
                }
            }
        }
    }

    /** Upgrades the held bomb deployer or grants bomb protection, then closes the power-up. */
    private static final class BombPowerupBlock extends Block {
        /**
         * Which power-up this is: 0 speed, 1 size, 2 cooldown, 3 shield, as passed by tryCreate.
         */
        private final int type;
        private BombPowerupBlock(int type, BlockBehaviour.Properties properties) { super(properties); this.type = type; }
        /**
         * Works only with a bomb deployer in the hand used. Each stat goes up by one from its
         * stored value, which reads as 0 when missing, up to a cap: speed 5, size 9, cooldown 5. A
         * deployer already at size 9 stays at 9.
         */
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            ItemStack held = player.getItemInHand(hand);
            if (!itemIs(held, "bomb_deployer")) return InteractionResult.PASS;
            CompoundTag data = LegacyItemStackData.getOrCreate(held);
            switch (type) {
                case 0 -> data.putInt("BombSpeed", Math.min(5, data.getInt("BombSpeed") + 1));
                case 1 -> data.putInt("BombSize", Math.min(9, data.getInt("BombSize") + 1));
                case 2 -> data.putInt("BombCooldown", Math.min(5, data.getInt("BombCooldown") + 1));
                // The shield grants the protected effect for 20 seconds.
                case 3 -> { if (!level.isClientSide) MobEffectsSupport.protectedPlayer(player); }
                default -> { }
            }
            // The power-up is replaced by its closed block, so each one can be picked up once. The
            // sound pitch varies between 0.8 and 1.2.
            if (!level.isClientSide) {
                Block closed = LegacyContent.block("bombers_powerup_closed");
                if (closed != null) level.setBlockAndUpdate(position, closed.defaultBlockState());
                sound(level, position, "minigame_powerup", SoundSource.PLAYERS, 1F, 0.8F + level.random.nextFloat() * 0.4F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private static final class MobEffectsSupport {
        private static void protectedPlayer(Player player) {
            // The message is sent even when the effect is not registered and no protection is
            // given.
            Holder<MobEffect> effect = LegacyWorldContent.effectHolder("protected");
            if (effect != null) player.addEffect(new MobEffectInstance(effect, 400));
            player.sendSystemMessage(Component.literal("You temporarily are immune to bombs."));
        }
    }

    /** Turns an unpowered cell into an Eterno Cell once all five blighted cores are active, deactivating them. */
    private static final class CellChargerBlock extends Block {
        private CellChargerBlock(BlockBehaviour.Properties properties) { super(properties); }
        /**
         * Only an unpowered cell starts the charger. Any other item passes the click on.
         */
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (!itemIs(player.getItemInHand(hand), "unpowered_cell")) return InteractionResult.PASS;
            Block core = LegacyContent.block("blighted_core");
            // Five fixed world positions. Every one must hold a blighted core with ACTIVE set
            // before a cell can be charged.
            List<BlockPos> cores = List.of(new BlockPos(2342, 40, -107), new BlockPos(2310, 40, -108),
                    new BlockPos(2267, 40, -100), new BlockPos(2238, 40, -112), new BlockPos(2217, 40, -99));
            boolean powered = core != null && cores.stream().allMatch(position1 -> level.getBlockState(position1).is(core)
                    && level.getBlockState(position1).getValue(BlightedCoreBlock.ACTIVE));
            if (!level.isClientSide && powered) {
                // All five cores are switched off, so each further Eterno Cell needs five more
                // activations with a solution.
                for (BlockPos corePosition : cores) {
                    BlockState coreState = level.getBlockState(corePosition);
                    level.setBlockAndUpdate(corePosition, coreState.setValue(BlightedCoreBlock.ACTIVE, false));
                }
                Item eterno = LegacyRecoveredInteractiveBlocks.item("eterno_cell");
                // If the inventory has no room, the cell is dropped at the player instead.
                if (eterno != null && !player.getInventory().add(new ItemStack(eterno))) player.drop(new ItemStack(eterno), false);
                consume(player, hand, 1);
                sound(level, position, "electric_woosh", SoundSource.MASTER, 1F, 1F);
            } else if (!level.isClientSide) {
                player.sendSystemMessage(Component.literal("The power cores are not all powered."));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** Cell-game containers report the selected cell to the merchant nearby. */
    private static final class CellContainerBlock extends Block {
        /**
         * Declared so the block state carries an amount, and it starts at 0. No code here changes
         * it.
         */
        static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 9);
        /**
         * Capacity of this container (3, 5, 7 or 9, from tryCreate), passed to non-dedicated
         * merchants as SelectedCellValue.
         */
        private final int max;
        private CellContainerBlock(int max, BlockBehaviour.Properties properties) {
            super(properties);
            this.max = max;
            registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
        }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AMOUNT); }
        /**
         * Every cell-game merchant within nine blocks is told about the click. With a power
         * analyzer the merchant first reads the level and then takes this as the first selection,
         * and without one as the second. No item is used up.
         */
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (!level.isClientSide) {
                for (LegacyMob merchant : level.getEntitiesOfClass(LegacyMob.class, new AABB(position).inflate(9D),
                        mob -> "cellgamemerchant".equals(mob.getRecoveredId()))) {
                    if (merchant instanceof LegacyCellGameMerchantEntity cellGame) {
                        if (itemIs(player.getItemInHand(hand), "power_analyzer")) {
                            cellGame.readPowerLevel(position, player);
                            cellGame.selectCell1(position, player);
                        } else {
                            cellGame.selectCell2(position, player);
                        }
                    } else {
                        merchant.getPersistentData().putLong("SelectedCell", position.asLong());
                        merchant.getPersistentData().putInt("SelectedCellValue", max);
                        merchant.getPersistentData().putBoolean("PowerAnalyzerUsed", itemIs(player.getItemInHand(hand), "power_analyzer"));
                    }
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** Starts the cell game by summoning its merchant for four power banks or a reinforced blade. */
    private static final class CellGameBlock extends Block {
        private CellGameBlock(BlockBehaviour.Properties properties) { super(properties); }
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            ItemStack held = player.getItemInHand(hand);
            // Payment is either four or more power banks, all four of which are taken, or one
            // reinforced blade.
            boolean bank = itemIs(held, "clovinite_power_bank") && held.getCount() >= 4;
            boolean blade = itemIs(held, "reinforced_blade");
            if (!bank && !blade) return InteractionResult.PASS;
            if (!level.isClientSide && level instanceof ServerLevel server) {
                // Merchants already within ten blocks are removed so that only the newly spawned
                // one is left.
                AABB area = new AABB(position).inflate(10D);
                for (LegacyMob existing : level.getEntitiesOfClass(LegacyMob.class, area,
                        mob -> "cellgamemerchant".equals(mob.getRecoveredId()))) {
                    existing.discard();
                }
                LegacyMob merchant = spawnMob(server, "cellgamemerchant", position.getX(), position.getY() + 1.5D, position.getZ());
                if (merchant != null) {
                    // The merchant's health depends on payment: 420 for the banks and 69 for the
                    // blade.
                    merchant.setHealth(bank ? 420F : 69F);
                    if (merchant instanceof LegacyCellGameMerchantEntity cellGame) {
                        cellGame.configure(position, 10, player);
                    } else {
                        merchant.getPersistentData().putLong("CellGameReference", position.asLong());
                        merchant.getPersistentData().putInt("CellGameRadius", 10);
                    }
                }
                server.sendParticles(ParticleTypes.PORTAL, position.getX() + 0.5, position.getY() + 1.5, position.getZ() + 0.5, 16, 1.5, 0.5, 1.5, 0.1D);
                button(level, position);
                consume(player, hand, bank ? 4 : 1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** Summons an aspect with this block's visual style that carries the map matching the offered item. */
    private static final class AspectGameBlock extends Block {
        /**
         * Visual style from tryCreate: 0 blue, 1 yellow, 2 purple. It decides both the accepted
         * items and the aspect's look.
         */
        private final int style;
        private AspectGameBlock(int style, BlockBehaviour.Properties properties) { super(properties); this.style = style; }
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (player.isShiftKeyDown()) return InteractionResult.PASS;
            // The required items and the map names are parallel lists, and the item's position
            // picks the map. Example: style 1 with a deviant snowball matches index 1, which gives
            // "anxiety_map".
            String[] required = style == 0 ? new String[]{"deviant_string", "perfect_pearl", "deviant_gunpowder",
                    "deviant_bear_hide", "reflective_shard", "deviant_ghast_tear"}
                    : style == 1 ? new String[]{"deviant_blazerod", "deviant_snowball"} : new String[]{"deviant_flesh", "deviant_mushroom"};
            String map = null;
            for (int i = 0; i < required.length; i++) if (itemIs(player.getItemInHand(hand), required[i])) {
                map = style == 0 ? List.of("ingenuity_map", "duality_map", "corruption_map", "aspiration_map", "misdirection_map", "vengeance_map").get(i)
                        : style == 1 ? List.of("dread_map", "anxiety_map").get(i) : List.of("imposition_map", "retrospection_map").get(i);
                break;
            }
            if (map == null) return InteractionResult.PASS;
            if (!level.isClientSide && level instanceof ServerLevel server) {
                // The aspect is spawned nine blocks above the block and carries its style and the
                // map it should drop in persistent data.
                LegacyMob aspect = spawnMob(server, "aspect", position.getX(), position.getY() + 9D, position.getZ());
                if (aspect != null) {
                    aspect.setSourceVisualStyle(style);
                    aspect.getPersistentData().putInt("AspectStyle", style);
                    aspect.getPersistentData().putString("AspectMapDrop", map);
                }
            }
            // These messages are sent only on the client side, so only the acting player sees
            // them.
            if (level.isClientSide) {
                player.sendSystemMessage(Component.literal("The Echo: So you wish to play a game " + player.getName().getString() + "?").withStyle(ChatFormatting.DARK_AQUA));
                player.sendSystemMessage(Component.literal("You have 2 minutes to kill the aspect above you.").withStyle(ChatFormatting.GRAY));
            }
            SoundEvent begin = LegacyContent.sound("lab_game_begin");
            if (begin != null) level.playSound(null, player.getX(), player.getY(), player.getZ(), begin, SoundSource.MASTER, 2F, 1F);
            // The item is shrunk directly instead of through consume, so creative players lose it
            // too, on both sides.
            player.getItemInHand(hand).shrink(1);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** Randomizes every non-blank item-game tile in a 9x9 area. */
    private static final class ItemGameStarterBlock extends Block {
        private ItemGameStarterBlock(BlockBehaviour.Properties properties) { super(properties); }
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (!level.isClientSide) {
                // Covers a 9×9 area in the block's own layer. Blank tiles (number 0) are left
                // alone, and every other challenge tile becomes a random one of the twenty
                // challenge ids, which may be the same id as before.
                for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
                    BlockPos check = position.offset(x, 0, z);
                    if (level.getBlockState(check).getBlock() instanceof ItemChallengeBlock challenge && challenge.number != 0) {
                        Block replacement = LegacyContent.block(ITEM_CHALLENGE_IDS.get(level.random.nextInt(ITEM_CHALLENGE_IDS.size())));
                        if (replacement != null) level.setBlockAndUpdate(check, replacement.defaultBlockState());
                    }
                }
                sound(level, position, "machine_craft", SoundSource.MASTER, 1F, 1F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** Places a crate in the first free space above the tile when the main hand holds the tile's item. */
    private static final class ItemChallengeBlock extends Block {
        /**
         * 0 for the blank tile, which accepts nothing, or 1 to 20 as an index into neededItem's
         * list.
         */
        private final int number;
        private ItemChallengeBlock(int number, BlockBehaviour.Properties properties) { super(properties); this.number = number; }
        /**
         * Only the main hand's item is checked, whichever hand triggered the use. A wrong item
         * still gives success, so the click is taken.
         */
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            String needed = neededItem(number);
            if (needed == null || !itemIs(player.getMainHandItem(), needed)) return InteractionResult.sidedSuccess(level.isClientSide);
            // Searches upward from two blocks above the tile, with offsets below min(256, max
            // build height). The first empty block gets a crate. Example: a tile at Y 60 with
            // crates already at 62 and 63 puts the new crate at 64.
            for (int y = 2; y < Math.min(256, level.getMaxBuildHeight()); y++) {
                BlockPos above = position.above(y);
                if (level.isEmptyBlock(above)) {
                    if (!level.isClientSide) {
                        Block crate = LegacyContent.block("item_challenge_crate");
                        if (crate != null) level.setBlockAndUpdate(above, crate.defaultBlockState());
                        consumeMainHand(player, 1);
                        level.playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 1F, 1F);
                    }
                    break;
                }
                // A labyrinth lamp in the column ends the search, so no crate is placed at or
                // above it.
                if (level.getBlockState(above).is(LegacyContent.block("labyrinth_lamp"))) break;
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        /**
         * Like consume, but always shrinks the main-hand stack, matching the main-hand check in
         * use.
         */
        private static void consumeMainHand(Player player, int amount) {
            if (!player.getAbilities().instabuild) player.getMainHandItem().shrink(amount);
        }
        /**
         * Example: number 1 asks for "acidic_tongue" and number 20 for "organic_fuse". Number 0
         * gives null, and use treats that as never satisfied.
         */
        private static @Nullable String neededItem(int number) {
            return number == 0 ? null : List.of("acidic_tongue", "firefeather", "hypnotic_eye", "nightmare_powder", "sticky_hide",
                    "mysterious_gloop", "glow_bulb", "metal_branch", "shadow_hide", "heavy_crystal", "dusker_eggs",
                    "explosive_sack", "hard_bone", "magic_stone", "living_slime", "reflective_shard", "rockspine",
                    "razor_fangs", "potent_polarcronite", "organic_fuse").get(number - 1);
        }
    }

    /** Gives the map for the held theme item once four crates sit below labyrinth lamps nearby. */
    private static final class ItemChallengeCollectorBlock extends Block {
        private ItemChallengeCollectorBlock(BlockBehaviour.Properties properties) { super(properties); }
        @Override public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // The client only reports success, and all counting and rewarding happen on the
            // server.
            if (level.isClientSide) return InteractionResult.sidedSuccess(true);
            int crates = 0;
            Block lamp = LegacyContent.block("labyrinth_lamp");
            Block crate = LegacyContent.block("item_challenge_crate");
            // Counts columns in a 9×9 area where a lamp sits three blocks up and a crate two
            // blocks up, right under it.
            for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
                if (lamp != null && crate != null && level.getBlockState(position.offset(x, 3, z)).is(lamp)
                        && level.getBlockState(position.offset(x, 2, z)).is(crate)) crates++;
            }
            String map = null;
            // Each theme item maps to one map, and any other item leaves the map null, so nothing
            // is given.
            if (itemIs(player.getItemInHand(hand), "webbed_idol")) map = "ambition_map";
            else if (itemIs(player.getItemInHand(hand), "conductive_bar")) map = "anticipation_map";
            else if (itemIs(player.getItemInHand(hand), "frosted_log")) map = "resolve_map";
            else if (itemIs(player.getItemInHand(hand), "relic_of_the_mirage")) map = "perception_map";
            else if (itemIs(player.getItemInHand(hand), "jar_of_blood")) map = "cruelty_map";
            Item result = map == null ? null : LegacyRecoveredInteractiveBlocks.item(map);
            // Exactly four filled columns are needed. Five or more, like three or fewer, give
            // nothing.
            if (crates == 4 && result != null) {
                consume(player, hand, 1);
                ItemStack output = new ItemStack(result);
                // The map gets a random entity type from 0 to 7 and a count from 2 to 5, then
                // drops without motion at the player's feet.
                LegacyItemStackData.getOrCreate(output).putInt("MapEntityType", level.random.nextInt(8));
                LegacyItemStackData.getOrCreate(output).putInt("MapEntityNum", 2 + level.random.nextInt(4));
                ItemEntity entity = new ItemEntity(level, player.getX(), player.getY(), player.getZ(), output);
                entity.setDeltaMovement(Vec3.ZERO);
                level.addFreshEntity(entity);
            }
            // The sound plays on every server-side use, even when no map is given.
            sound(level, position, "machine_craft", SoundSource.MASTER, 1F, 1F);
            return InteractionResult.sidedSuccess(false);
        }
    }
}
