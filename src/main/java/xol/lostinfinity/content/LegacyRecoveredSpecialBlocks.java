/*
 * Builds the mod's special blocks from an id and holds how they behave. tryCreate maps a fixed set
 * of ids to private Block subclasses and returns null for any other id. Each block reacts on its
 * own to vanilla callbacks (entity contact, random ticks, neighbour updates, player destruction,
 * use) or to the LegacySpecialHarvest hooks. All of them use the static helpers here, which look
 * up items, blocks, sounds, mob types and effects in LegacyContent and LegacyWorldContent and skip
 * the step when a lookup gives null. The only state kept is in block-state properties: a
 * phototenzyte active flag and a serpentine charge level from 0 to 2.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Special blocks with custom behaviour.
 */
final class LegacyRecoveredSpecialBlocks {
    /**
     * Outline that covers the full 16 by 16 pixel footprint and is 1 pixel tall, a sixteenth of a
     * block. The fracture and the fossil track use it so they can be targeted without adding
     * collision.
     */
    private static final VoxelShape THIN_CARPET = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 1.0D, 16.0D);

    private LegacyRecoveredSpecialBlocks() {
    }

    /**
     * Returns null for any id not listed, so a caller can tell a special block from a plain one.
     * The properties come from the caller, and several constructors add noCollission, noOcclusion
     * or randomTicks to them before passing them on.
     */
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        return switch (id) {
            case "viral_growth" -> new ViralGrowthBlock(properties);
            case "cosmic_fracture" -> new CosmicFractureBlock(properties);
            case "fossil_track" -> new FossilTrackBlock(properties);
            case "igneous_pearl_ore" -> new IgneousPearlOreBlock(properties);
            case "lumio_ore" -> new LumioOreBlock(properties);
            case "gloominessence_ore" -> new GloominessenceOreBlock(properties);
            case "phototenzyte_ore" -> new PhototenzyteOreBlock(properties);
            case "prismosis_ore" -> new PrismosisOreBlock(properties);
            case "serpentine_ore" -> new SerpentineOreBlock(properties);
            case "myrite_ore" -> new MyriteOreBlock(properties);
            default -> null;
        };
    }

    /**
     * Gives ItemStack.EMPTY when the id has no item, so a harvest result is never null.
     */
    private static ItemStack stack(String id) {
        Item item = LegacyContent.item(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * Does nothing when the block id is unknown, so the block being harvested or ticked stays as
     * it is.
     */
    private static void replaceWith(ServerLevel level, BlockPos position, String id) {
        Block replacement = LegacyContent.block(id);
        if (replacement != null) {
            level.setBlockAndUpdate(position, replacement.defaultBlockState());
        }
    }

    /**
     * Accepts a null player so callers can pass a possibly missing target without checking it
     * first.
     */
    private static void message(Player player, String text, ChatFormatting formatting) {
        if (player != null) {
            player.sendSystemMessage(Component.literal(text).withStyle(formatting));
        }
    }

    /**
     * Lowers health directly instead of going through hurt, so armor, resistance and
     * invulnerability frames do not reduce the loss. setHealth clamps at zero, so the check below
     * sees zero once the amount reaches the remaining health, and die then runs the death handling
     * with a generic damage source. Dead players, a null player and amounts of zero or less are
     * ignored.
     */
    private static void damagePlayerHealth(Player player, float amount) {
        if (player == null || !player.isAlive() || amount <= 0.0F) {
            return;
        }
        player.setHealth(player.getHealth() - amount);
        if (player.getHealth() <= 0.0F) {
            player.die(player.damageSources().generic());
        }
    }

    /**
     * Places the new mob at the target's position raised by yOffset, facing the same way as the
     * target, and sets its target before adding it to the level. A missing mob type or a failed
     * create ends the call without spawning anything.
     */
    private static void spawnTargetedMob(ServerLevel level, String id, Player target, double yOffset) {
        EntityType<LegacyMob> type = LegacyWorldContent.mobType(id);
        if (type == null) {
            return;
        }

        LegacyMob mob = type.create(level);
        if (mob == null) {
            return;
        }

        mob.moveTo(target.getX(), target.getY() + yOffset, target.getZ(), target.getYRot(), target.getXRot());
        mob.setTarget(target);
        level.addFreshEntity(mob);
    }

    /**
     * Passing a null player to playSound sends the sound to every nearby listener. The vanilla
     * fallback is used when the mod sound id is not registered.
     */
    private static void playRecoveredSound(Level level, BlockPos position, String id, SoundSource source, float volume, float pitch, SoundEvent fallback) {
        SoundEvent sound = LegacyContent.sound(id);
        level.playSound(null, position, sound == null ? fallback : sound, source, volume, pitch);
    }

    private static void spawnNamedParticle(ServerLevel level, String id, double x, double y, double z) {
        LegacyParticleEffects.sendNamed(level, id, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Only LegacyMob instances can be immaterial. Any other living entity returns false and can be
     * hurt by the fracture.
     */
    private static boolean isRecoveredImmaterial(LivingEntity entity) {
        return entity instanceof LegacyMob mob && mob.isRecoveredImmaterial();
    }

    // Vegetation overlay that hurts players on contact.
    private static class ViralGrowthBlock extends Block {
        /**
         * Has no shape and no collision, so the player walks through it and entityInside runs
         * every tick while they overlap it.
         */
        ViralGrowthBlock(BlockBehaviour.Properties properties) {
            super(properties.noCollission().noOcclusion());
        }

        @Override
        public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            return Shapes.empty();
        }

        @Override
        public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            return Shapes.empty();
        }

        /**
         * The second argument is the neighbouring state, so faces between two adjacent growth
         * blocks are hidden.
         */
        @Override
        public boolean skipRendering(BlockState stateFrom, BlockState state, Direction sideFrom) {
            return state.is(this);
        }

        @Override
        public void entityInside(BlockState state, Level level, BlockPos position, Entity entity) {
            // Damage is applied on the server only, and only to players. Mobs and items pass
            // through unharmed.
            if (level.isClientSide || !(entity instanceof Player player)) {
                return;
            }
            // Creative players are skipped. Using the player's own tickCount means a hit lands
            // only on every fifth tick of that player, no matter how many growth blocks they touch
            // at once.
            if (player.getAbilities().instabuild || player.tickCount % 5 != 0 || player.getHealth() <= 0.0F) {
                return;
            }

            // A sixth of max health per hit. At 20 max health each hit removes about 3.33, so a
            // player who stays inside from full health dies on the sixth hit, about 25 ticks after
            // the first.
            damagePlayerHealth(player, player.getMaxHealth() / 6.0F);
            // The broadcast depends on health after the hit, so it goes out only for the hit that
            // kills.
            if (player.getHealth() <= 0.0F && player.getServer() != null) {
                player.getServer().getPlayerList().broadcastSystemMessage(
                        Component.literal(player.getName().getString() + " died to a virus.").withStyle(ChatFormatting.RED),
                        false);
            }
        }
    }

    // Cosmic fractures need a non-air block below and hurt living entities inside them.
    private static final class CosmicFractureBlock extends Block {
        /**
         * randomTicks is needed for randomTick below, which removes the fracture over time.
         */
        CosmicFractureBlock(BlockBehaviour.Properties properties) {
            super(properties.noCollission().noOcclusion().randomTicks());
        }

        @Override
        public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            return THIN_CARPET;
        }

        @Override
        public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            return Shapes.empty();
        }

        /**
         * isEmptyBlock is true for air, so any non-air block below, even a non-solid one, keeps
         * the fracture alive.
         */
        @Override
        public boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
            return !level.isEmptyBlock(position.below());
        }

        /**
         * Returning air here removes the fracture during a shape update as soon as the block below
         * becomes air.
         */
        @Override
        public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos position, BlockPos neighborPos) {
            return !canSurvive(state, level, position)
                    ? Blocks.AIR.defaultBlockState()
                    : super.updateShape(state, direction, neighborState, level, position, neighborPos);
        }

        /**
         * Also removes the fracture on a plain neighbour change, which does not go through
         * updateShape.
         */
        @Override
        public void neighborChanged(BlockState state, Level level, BlockPos position, Block block, BlockPos fromPos, boolean isMoving) {
            if (!canSurvive(state, level, position)) {
                level.removeBlock(position, false);
            }
        }

        @Override
        public void entityInside(BlockState state, Level level, BlockPos position, Entity entity) {
            // Immaterial mod mobs are immune, as are items and any other non-living entity.
            if (level.isClientSide || !(entity instanceof LivingEntity living) || isRecoveredImmaterial(living)) {
                return;
            }
            // Damage only once every four ticks.
            if (living.tickCount % 4 != 2) {
                return;
            }
            // Players who have the fracture effect take no damage. If that effect is not
            // registered, every player is hurt.
            if (living instanceof Player player) {
                Holder<MobEffect> fracture = LegacyWorldContent.effectHolder("fracture");
                if (fracture != null && player.hasEffect(fracture)) {
                    return;
                }
            }

            // A third of max health as true damage, with no attacker. An entity standing still
            // takes hits at tickCount 2, 6 and 10, so it dies from full health 8 ticks after the
            // first hit unless it heals.
            LegacyMaxAttack.dealTrueDamage(null, living, living.getMaxHealth() / 3.0F);
        }

        @Override
        public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
            // An empty list means breaking a fracture never drops anything.
            return List.of();
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            // Each random tick removes the fracture with a chance of one in two.
            if (random.nextBoolean()) {
                level.setBlockAndUpdate(position, Blocks.AIR.defaultBlockState());
            }
        }

        @Override
        public boolean skipRendering(BlockState stateFrom, BlockState state, Direction sideFrom) {
            // The top face is always drawn.
            if (sideFrom == Direction.UP) {
                return false;
            }
            // Faces toward another fracture are also drawn. Every other side uses the default
            // rule.
            return state.is(this) ? false : super.skipRendering(stateFrom, state, sideFrom);
        }
    }

    // Flat decorative track without collision.
    private static final class FossilTrackBlock extends Block {
        /**
         * Only its shape is used for targeting. Collision is empty and the block does not occlude
         * neighbours.
         */
        FossilTrackBlock(BlockBehaviour.Properties properties) {
            super(properties.noCollission().noOcclusion());
        }

        @Override
        public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            return THIN_CARPET;
        }

        @Override
        public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            return Shapes.empty();
        }

        @Override
        public boolean skipRendering(BlockState stateFrom, BlockState state, Direction sideFrom) {
            // Hides every face except the one facing up, so only the top surface of the thin slab
            // is rendered.
            return sideFrom != Direction.UP;
        }
    }

    // Mining gives the nearest player a pearl unless they already carry one.
    private static final class IgneousPearlOreBlock extends Block {
        IgneousPearlOreBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
            // An empty loot list means the pearl is never dropped as an item. It can only come
            // from playerDestroy below.
            return List.of();
        }

        @Override
        public void playerDestroy(Level level, Player player, BlockPos position, BlockState state, BlockEntity blockEntity, ItemStack tool) {
            // super runs first, so the vanilla break handling happens before the pearl step, on
            // both sides. The pearl step then continues on the server only.
            super.playerDestroy(level, player, position, state, blockEntity, tool);
            if (level.isClientSide) {
                return;
            }

            // The search is centred on the block's corner coordinates with a range of 3 blocks.
            // The player who gets the pearl is the nearest one, not necessarily the player who
            // broke the block.
            Player nearest = level.getNearestPlayer(position.getX(), position.getY(), position.getZ(), 3.0D, false);
            if (nearest == null) {
                return;
            }
            Item pearl = LegacyContent.item("pearl_igneous");
            if (pearl == null) {
                return;
            }

            // Only the main inventory list is checked, so a pearl held in the offhand or an armor
            // slot does not block a second one.
            boolean hasPearl = nearest.getInventory().items.stream().anyMatch(stack -> stack.is(pearl));
            if (hasPearl) {
                message(nearest, "A strange magical property in the pearl prevents you from collecting another.", ChatFormatting.RED);
            } else {
                nearest.getInventory().add(new ItemStack(pearl));
            }
        }
    }

    /**
     * Shared base for crystal ores that any player with a crystal pickaxe can harvest at any time.
     * Each subclass passes the item id it yields and overrides afterSuccessfulHarvest for its side
     * effects.
     */
    private static abstract class CrystalHarvestBlock extends Block implements LegacySpecialHarvest {
        private final String resultId;

        CrystalHarvestBlock(String resultId, BlockBehaviour.Properties properties) {
            super(properties);
            this.resultId = resultId;
        }

        @Override
        public Item requiredTool() {
            return LegacyContent.item("crystal_pickaxe");
        }

        @Override
        public ItemStack harvestResult(ServerLevel level, BlockPos position) {
            // An unknown result id gives an empty stack, because stack returns ItemStack.EMPTY for
            // missing items.
            return stack(resultId);
        }

        @Override
        public boolean isHarvestable(ServerLevel level, BlockPos position, BlockState state, Player player) {
            // No state gate: any state of these ores can be harvested.
            return true;
        }
    }

    // Harvesting empties the ore and may set off a gas pocket, an essence dweller or a glochipper swarm.
    private static final class LumioOreBlock extends CrystalHarvestBlock {
        /**
         * Yields luminessence. After harvest the block is swapped for its empty variant, and one
         * of three events may follow.
         */
        LumioOreBlock(BlockBehaviour.Properties properties) {
            super("luminessence", properties);
        }

        @Override
        public void afterSuccessfulHarvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
            // The swap happens before the random event, so the empty ore is in place even when no
            // event fires.
            replaceWith(level, position, "lumio_ore_empty");
            // nextInt(8) gives 0 to 7 and only 0, 2 and 4 have a case. Each event has a one in
            // eight chance, and five times out of eight nothing happens.
            switch (level.random.nextInt(8)) {
                case 0 -> {
                    // The explosion breaks no blocks, because of ExplosionInteraction.NONE, and
                    // starts no fire. It is centred on the block's corner.
                    level.explode(null, position.getX(), position.getY(), position.getZ(), 3.0F, false, Level.ExplosionInteraction.NONE);
                    // Every player within 5 blocks of the ore, the miner included, loses half of
                    // max health directly, with armor ignored.
                    for (Player target : level.getEntitiesOfClass(Player.class, new AABB(position).inflate(5.0D))) {
                        damagePlayerHealth(target, target.getMaxHealth() * 0.5F);
                        message(target, "A gas pocket in the ore explodes!", ChatFormatting.RED);
                    }
                }
                case 2 -> {
                    spawnTargetedMob(level, "essencedweller", player, 1.0D);
                    message(player, "An Essence Dweller emerged when you mined the Luminessence!", ChatFormatting.DARK_AQUA);
                }
                case 4 -> {
                    // Four glochippers are spawned one at a time, each 2 blocks above the miner
                    // and targeting them.
                    for (int i = 0; i < 4; i++) {
                        spawnTargetedMob(level, "glochipper", player, 2.0D);
                    }
                    message(player, "A swarm of glochippers notice the light disappear.", ChatFormatting.YELLOW);
                }
                default -> {
                }
            }
        }
    }

    // Harvesting empties the ore and sets off a gas pocket, an essence dweller or an armor-disabling surge.
    private static final class GloominessenceOreBlock extends CrystalHarvestBlock {
        /**
         * Yields gloominessence. After harvest the block is swapped for its empty variant, and
         * then exactly one of three events happens.
         */
        GloominessenceOreBlock(BlockBehaviour.Properties properties) {
            super("gloominessence", properties);
        }

        @Override
        public void afterSuccessfulHarvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
            replaceWith(level, position, "gloominessence_ore_empty");
            // nextInt(3) returns 0, 1 or 2, and each has a case. Unlike lumio, every harvest sets
            // off one event, each with a one in three chance.
            switch (level.random.nextInt(3)) {
                case 0 -> {
                    level.explode(null, position.getX(), position.getY(), position.getZ(), 3.0F, false, Level.ExplosionInteraction.NONE);
                    for (Player target : level.getEntitiesOfClass(Player.class, new AABB(position).inflate(5.0D))) {
                        // The damage is credited to the miner and dealt to each player within 5
                        // blocks, the miner included.
                        LegacyMaxAttack.dealMaxHealth(player, target, 2);
                        message(target, "A gas pocket in the ore explodes!", ChatFormatting.RED);
                    }
                }
                case 1 -> {
                    spawnTargetedMob(level, "essencedweller", player, 1.0D);
                    message(player, "An Essence Dweller emerged when you mined the Luminessence!", ChatFormatting.DARK_AQUA);
                }
                case 2 -> {
                    // The effect is looked up once before the loop. If it is not registered,
                    // players still get the message but no effect.
                    Holder<MobEffect> nullified = LegacyWorldContent.effectHolder("nullified");
                    for (Player target : level.getEntitiesOfClass(Player.class, new AABB(position).inflate(5.0D))) {
                        if (nullified != null) {
                            // 100 ticks, which is five seconds at the normal tick rate.
                            target.addEffect(new MobEffectInstance(nullified, 100));
                        }
                        message(target, "An electrical surge from the ore temporarily disables your armor.", ChatFormatting.RED);
                    }
                }
                default -> {
                }
            }
        }
    }

    // Random ticks toggle nearby ore in and out of the harvestable form.
    private static final class PhototenzyteOreBlock extends Block implements LegacySpecialHarvest {
        /**
         * False is the dormant form. Only true ores can be harvested, and random ticks switch it
         * back and forth.
         */
        static final BooleanProperty ACTIVE = BooleanProperty.create("active");

        PhototenzyteOreBlock(BlockBehaviour.Properties properties) {
            super(properties.randomTicks());
            // New placements start dormant. They become harvestable only when a random tick flips
            // them.
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE);
        }

        @Override
        public Item requiredTool() {
            return LegacyContent.item("crystal_pickaxe");
        }

        @Override
        public ItemStack harvestResult(ServerLevel level, BlockPos position) {
            return stack("phototenzyte");
        }

        @Override
        public boolean isHarvestable(ServerLevel level, BlockPos position, BlockState state, Player player) {
            return state.getValue(ACTIVE);
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            // A random tick on any one ore visits every position in a 25 by 25 by 25 cube around
            // it (12 each way, inclusive), which is 15,625 lookups. Each phototenzyte ore found
            // there, this one included, flips with a chance of one in two. Ores near several
            // others may therefore flip more often than a single random tick would suggest.
            for (BlockPos near : BlockPos.betweenClosed(position.offset(-12, -12, -12), position.offset(12, 12, 12))) {
                BlockState nearState = level.getBlockState(near);
                if (nearState.getBlock() == this && random.nextBoolean()) {
                    level.setBlockAndUpdate(near, nearState.setValue(ACTIVE, !nearState.getValue(ACTIVE)));
                }
            }
        }
    }

    // Harvesting calls nearby Glomites to the player.
    private static final class PrismosisOreBlock extends CrystalHarvestBlock {
        PrismosisOreBlock(BlockBehaviour.Properties properties) {
            super("prismosis_shards", properties);
        }

        @Override
        public void afterSuccessfulHarvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
            // Every glomite inside the 15 by 15 by 15 block region around the ore is moved onto
            // the miner and aimed at them. The ore block itself is left for the harvest system to
            // handle.
            boolean teleported = false;
            for (LegacyMob glomite : level.getEntitiesOfClass(LegacyMob.class,
                    net.minecraft.world.phys.AABB.encapsulatingFullBlocks(position.offset(-7, -7, -7), position.offset(7, 7, 7)),
                    mob -> "glomite".equals(mob.getRecoveredId()))) {
                glomite.moveTo(player.getX(), player.getY(), player.getZ(), glomite.getYRot(), glomite.getXRot());
                glomite.setTarget(player);
                teleported = true;
            }
            // The sound and particle are played once per harvest, and only if at least one glomite
            // moved. The sound plays at the ore, and the particle appears half a block above the
            // miner's feet.
            if (teleported) {
                playRecoveredSound(level, position, "glomite_teleport", SoundSource.HOSTILE, 2.0F, 1.0F, SoundEvents.ENDERMAN_TELEPORT);
                LegacyParticleEffects.spawnSimple(level, 21, 0, player.getX(), player.getY() + 0.5D, player.getZ());
            }
        }
    }

    // Ultraviolet solution charges the marked ore, or sweeps the area and marks a new ore in the cluster.
    private static final class SerpentineOreBlock extends Block implements LegacySpecialHarvest {
        /**
         * 0 means an ore in the cluster that is not marked, 1 means the one marked ore, and 2
         * means that marked ore after it has been charged and can be harvested. Solution use and
         * reset move ores between these values.
         */
        static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 2);
        private static final int SEARCH_RADIUS = 20;

        SerpentineOreBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(AMOUNT);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Always places at 0 and ignores the placement context, so only reset can mark an ore.
            return defaultBlockState();
        }

        @Override
        public Item requiredTool() {
            return LegacyContent.item("crystal_pickaxe");
        }

        @Override
        public ItemStack harvestResult(ServerLevel level, BlockPos position) {
            return stack("serpentine_crystal");
        }

        @Override
        public boolean isHarvestable(ServerLevel level, BlockPos position, BlockState state, Player player) {
            return state.getValue(AMOUNT) == 2;
        }

        @Override
        public void afterSuccessfulHarvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
            // After harvest a new ore is marked in the connected cluster, starting from the
            // harvested position.
            reset(level, position);
        }

        public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            ItemStack held = player.getItemInHand(hand);
            // Sneaking or holding anything but ultraviolet solution returns success without
            // changing anything, so normal use of the block does nothing.
            if (player.isShiftKeyDown() || !held.is(LegacyContent.item("ultraviolet_solution"))) {
                return InteractionResult.sidedSuccess(level.isClientSide);
            }

            int amount = state.getValue(AMOUNT);
            // Charging the marked ore: 1 becomes 2 and one solution is used up. The client only
            // returns success, and the server changes the state.
            if (amount == 1) {
                if (!level.isClientSide) {
                    level.setBlockAndUpdate(position, state.setValue(AMOUNT, 2));
                    held.shrink(1);
                    playRecoveredSound(level, position, "glow_bomb", SoundSource.BLOCKS, 1.0F, 1.0F, SoundEvents.SLIME_BLOCK_PLACE);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // An ore that is already charged takes no more solution.
            if (amount == 2) {
                return InteractionResult.sidedSuccess(level.isClientSide);
            }

            // Using solution on an unmarked ore spends one solution and scans for the marked ore.
            // If the scan reports nothing, the cluster is reset from this position and scanned
            // again.
            if (!level.isClientSide && level instanceof ServerLevel server) {
                held.shrink(1);
                // Pitch is picked uniformly from 0.8 up to but not including 1.2.
                level.playSound(null, position, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 1.0F, 0.8F + level.random.nextFloat() * 0.4F);
                if (!findOreRadius(server, position, SEARCH_RADIUS)) {
                    reset(server, position);
                    findOreRadius(server, position, SEARCH_RADIUS);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        /**
         * Scans a square in the origin's layer only, 41 by 41 positions for radius 20. Every
         * marked ore found produces one message to each player within 15 blocks of the origin.
         * found becomes true only when at least one such player is there.
         */
        private boolean findOreRadius(ServerLevel level, BlockPos origin, int radius) {
            boolean found = false;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos check = origin.offset(x, 0, z);
                    BlockState checkState = level.getBlockState(check);
                    if (checkState.getBlock() != this || checkState.getValue(AMOUNT) != 1) {
                        continue;
                    }
                    // A rough distance: the Euclidean distance cut down to a whole number, plus 0
                    // to 2. A marked ore at offset (3, 0, 4) has distSqr 25 and square root 5, so
                    // the report is 5, 6 or 7.
                    int distance = (int) Math.sqrt(origin.distSqr(check)) + level.random.nextInt(3);
                    String text = "The level of shine indicates the ore is within a radius of " + distance;
                    for (Player player : level.getEntitiesOfClass(Player.class, new AABB(origin).inflate(15.0D))) {
                        message(player, text, ChatFormatting.GREEN);
                        found = true;
                    }
                }
            }
            return found;
        }

        /**
         * Collects the connected ores around origin, resets charged ones to 0 on the way, then
         * marks one of them at random. If origin is not a serpentine ore, or is the marked one,
         * the list is empty and nothing is marked.
         */
        private void reset(ServerLevel level, BlockPos origin) {
            List<BlockPos> blocks = new ArrayList<>();
            collectConnected(level, origin, new HashSet<>(), blocks);
            if (blocks.isEmpty()) {
                return;
            }
            BlockPos decoy = blocks.get(level.random.nextInt(blocks.size()));
            level.setBlockAndUpdate(decoy, defaultBlockState().setValue(AMOUNT, 1));
        }

        /**
         * Depth-first flood fill along the eight horizontal neighbours in the same layer.
         * Positions are stored as immutable copies, so a mutable position passed in cannot alter
         * the visited set. Each position is checked only once, even if it is not an ore.
         */
        private void collectConnected(ServerLevel level, BlockPos current, Set<BlockPos> visited, List<BlockPos> blocks) {
            BlockPos immutable = current.immutable();
            if (!visited.add(immutable)) {
                return;
            }
            BlockState state = level.getBlockState(immutable);
            if (state.getBlock() != this) {
                return;
            }
            int amount = state.getValue(AMOUNT);
            // A marked ore, value 1, stops the fill and is left out of the list, so reset never
            // picks it again and the walk does not continue past it.
            if (amount != 0 && amount != 2) {
                return;
            }
            // Charged ores are turned back to 0 before they are added, so after a reset the newly
            // chosen ore is the only one that is not at 0.
            if (amount == 2) {
                level.setBlockAndUpdate(immutable, state.setValue(AMOUNT, 0));
            }
            blocks.add(immutable);
            for (BlockPos neighbor : horizontalNeighbors(immutable)) {
                collectConnected(level, neighbor, visited, blocks);
            }
        }

        /**
         * The four side neighbours and the four diagonals in the same layer. Ores connected only
         * through a block above or below do not count as part of the cluster.
         */
        private static List<BlockPos> horizontalNeighbors(BlockPos position) {
            return List.of(position.offset(0, 0, 1), position.offset(0, 0, -1), position.offset(1, 0, 0),
                    position.offset(-1, 0, 0), position.offset(-1, 0, 1), position.offset(-1, 0, -1),
                    position.offset(1, 0, 1), position.offset(1, 0, -1));
        }
    }

    // Random ticks and harvesting turn the ore into dark myrite ore.
    private static final class MyriteOreBlock extends CrystalHarvestBlock {
        /**
         * randomTicks is turned on so that a random tick can turn the ore dark even if nobody
         * harvests it.
         */
        MyriteOreBlock(BlockBehaviour.Properties properties) {
            super("myrite", properties.randomTicks());
        }

        @Override
        public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            // Every random tick turns the ore into dark myrite ore, if that block is registered.
            // If it is not, the ore stays as it is.
            replaceWith(level, position, "myrite_ore_dark");
        }

        @Override
        public void afterSuccessfulHarvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
            // Harvesting gives myrite and turns the ore dark straight away.
            replaceWith(level, position, "myrite_ore_dark");
        }
    }
}
