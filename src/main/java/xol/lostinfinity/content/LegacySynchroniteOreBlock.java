/*
 * Implements an ore whose state holds a value 0-4. On each random or scheduled tick, it
 * rescrambles every such ore within three blocks to a value from 1 to 4. Through the
 * LegacySpecialHarvest hooks, it names the crystal pickaxe as its tool and counts a harvest as
 * valid only when its value is one above the signal block at a fixed position. harvestResult picks
 * the drop by value, and a successful harvest resets the ore to 0. A failed harvest on a nonzero
 * ore sets off an explosion, a red chat warning and particle bursts.
 */
package xol.lostinfinity.content;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;

public final class LegacySynchroniteOreBlock extends Block implements LegacySpecialHarvest {
    public static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 4);
    /**
     * Fixed position read by isHarvestable; ore anywhere can be harvested only while a signal
     * block sits here.
     */
    public static final BlockPos SIGNAL_POSITION = new BlockPos(1193, 87, 55);
    private static final int RANDOMIZATION_RADIUS = 3;
    private static final String FAILED_HARVEST_MESSAGE = "A massive reaction occured from mining an asynchronous ore!";

    LegacySynchroniteOreBlock(BlockBehaviour.Properties properties) {
        // Random ticks are what drive the rescrambling of nearby ores.
        super(properties.randomTicks());
        // Value 0 is the placed and post-harvest state; randomizeNearbyOres never sets it.
        registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AMOUNT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        randomizeNearbyOres(level, position, random);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        randomizeNearbyOres(level, position, random);
    }

    @Override
    public Item requiredTool() { return LegacyContent.item("crystal_pickaxe"); }

    @Override
    public ItemStack harvestResult(ServerLevel level, BlockPos position) {
        int amount = level.getBlockState(position).getValue(AMOUNT);
        // Value 0 falls back to type A, the same as value 1.
        String resultId = switch (amount) {
            case 1 -> "synchronite_typea";
            case 2 -> "synchronite_typeb";
            case 3 -> "synchronite_typec";
            case 4 -> "synchronite_typed";
            default -> "synchronite_typea";
        };
        return new ItemStack(LegacyContent.item(resultId));
    }

    @Override
    public void afterSuccessfulHarvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
        // Resets to 0, so the ore can't be harvested again until a tick rescrambles it.
        level.setBlockAndUpdate(position, defaultBlockState());
    }

    @Override
    public boolean isHarvestable(ServerLevel level, BlockPos position, BlockState state, Player player) {
        int amount = level.getBlockState(position).getValue(AMOUNT);
        BlockState signalState = level.getBlockState(SIGNAL_POSITION);
        // Without a signal block at that position, every harvest check fails.
        if (!(signalState.getBlock() instanceof LegacySynchroniteSignalBlock)) {
            return false;
        }
        // The signal runs 0-3 and the ore 1-4, so signal 2 needs ore 3; an ore at 0 never matches.
        int requiredAmount = signalState.getValue(LegacySynchroniteSignalBlock.AMOUNT) + 1;
        return amount != 0 && amount == requiredAmount;
    }

    @Override
    public void afterFailedHarvest(ServerLevel level, BlockPos position, BlockState state, Player harvester) {
        // An ore at value 0 never reacts to a failed harvest.
        if (level.getBlockState(position).getValue(AMOUNT) == 0) {
            return;
        }
        // Power-3 blast with ExplosionInteraction.NONE, so no blocks are destroyed; it has no
        // source entity.
        level.explode(null, position.getX(), position.getY(), position.getZ(), 3.0F, false, Level.ExplosionInteraction.NONE);
        for (Player player : level.getEntitiesOfClass(Player.class, new AABB(position).inflate(5.0D))) {
            harvester.setHealth(harvester.getHealth() - harvester.getMaxHealth() * 2.0F);
            player.sendSystemMessage(Component.literal(FAILED_HARVEST_MESSAGE).withStyle(ChatFormatting.RED));
        }
        spawnLegacyBurst(level, position, "ion_blast", 6.0D, 4.0D, 6.0D);
        spawnLegacyBurst(level, position, "nuclear_blast", 1.0D, 1.0D, 1.0D);
    }

    public BlockState stateWithAmount(int amount) {
        return defaultBlockState().setValue(AMOUNT, amount);
    }

    private void randomizeNearbyOres(ServerLevel level, BlockPos position, RandomSource random) {
        // Covers a 7x7x7 cube centred here, including this block itself.
        for (BlockPos nearby : BlockPos.betweenClosed(position.offset(-RANDOMIZATION_RADIUS, -RANDOMIZATION_RADIUS, -RANDOMIZATION_RADIUS),
                position.offset(RANDOMIZATION_RADIUS, RANDOMIZATION_RADIUS, RANDOMIZATION_RADIUS))) {
            if (!(level.getBlockState(nearby).getBlock() instanceof LegacySynchroniteOreBlock)) {
                continue;
            }
            // 1 + nextInt(4) gives 1-4, so every ore in range gets a fresh nonzero value.
            level.setBlockAndUpdate(nearby, stateWithAmount(1 + random.nextInt(4)));
        }
    }

    private static void spawnLegacyBurst(
            ServerLevel level,
            BlockPos origin,
            String particleId,
            double spreadX,
            double spreadY,
            double spreadZ
    ) {
        // Skips the burst if the particle isn't registered.
        SimpleParticleType particle = LegacyWorldContent.particle(particleId);
        if (particle == null) {
            return;
        }
        // A separate random source, so particle offsets don't draw from the level's randomness.
        RandomSource visualRandom = RandomSource.create();
        for (ServerPlayer viewer : level.players()) {
            // Only players within 90 blocks receive particles; squared distances are compared, so
            // no root is taken.
            if (viewer.distanceToSqr(origin.getX(), origin.getY(), origin.getZ()) > 90.0D * 90.0D) {
                continue;
            }
            // Sends five particles per viewer, each offset up to half the spread either way on
            // each axis; spread 6 gives ±3. The true flag forces long-range display, and a count
            // of 0 with speed 0 sends one still particle per call.
            for (int index = 0; index < 5; index++) {
                level.sendParticles(
                        viewer,
                        particle,
                        true,
                        origin.getX() + ((visualRandom.nextDouble() - 0.5D) * spreadX),
                        origin.getY() + ((visualRandom.nextDouble() - 0.5D) * spreadY),
                        origin.getZ() + ((visualRandom.nextDouble() - 0.5D) * spreadZ),
                        0,
                        0.0D,
                        0.0D,
                        0.0D,
                        0.0D
                );
            }
        }
    }
}
