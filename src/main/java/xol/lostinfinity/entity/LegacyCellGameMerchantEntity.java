package xol.lostinfinity.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;

/**
 * The cell game: power is poured between the cell containers (capacities 3, 5, 7 and 9) around the
 * game block until one holds exactly the target charge. A cell read with a power analyzer becomes
 * the source; using another cell pours into it as much as fits. The largest cell starts full and
 * the rest empty; the target is a charge some sequence of pours reaches.
 */
public class LegacyCellGameMerchantEntity extends LegacyMerchantEntity {
    /**
     * Each capacity N matches the block "cell_container_N".
     */
    private static final int[] CAPACITIES = {3, 5, 7, 9};
    private final List<BlockPos> cells = new ArrayList<>();
    @Nullable
    private BlockPos source;
    private int target;
    private boolean bladeGame, win;

    @SuppressWarnings("unchecked")
    public LegacyCellGameMerchantEntity(EntityType<? extends LegacyMob> type, Level level) {
        super((EntityType<? extends LegacyMerchantEntity>) type, level);
    }

    /** Scans the cube of the given radius (3 blocks up and down) around the game block. */
    public void configure(BlockPos reference, int radius, Player player) {
        cells.clear();
        source = null;
        win = false;
        // Radius 2 scans 5 x 7 x 5 = 175 positions. immutable() is needed because betweenClosed
        // reuses one mutable position.
        for (BlockPos pos : BlockPos.betweenClosed(reference.offset(-radius, -3, -radius), reference.offset(radius, 3, radius))) {
            if (capacity(pos) > 0) cells.add(pos.immutable());
        }
        int[] capacities = cells.stream().mapToInt(this::capacity).toArray();
        int[] charges = new int[cells.size()];
        int largest = 0;
        // Ties go to the first cell found. Only that one cell starts full.
        for (int i = 0; i < capacities.length; i++) if (capacities[i] > capacities[largest]) largest = i;
        // Guards against a scan that found no cells.
        if (charges.length > 0) charges[largest] = capacities[largest];
        for (int i = 0; i < cells.size(); i++) setCharge(cells.get(i), charges[i]);
        // Random pours from the start; the last charge seen that is neither empty nor the start
        // charge becomes the target, so the target is always reachable. 0 means no game.
        target = 0;
        // The pours run on a copy of the charges. The blocks keep the starting state.
        for (int step = 0; step < 40 && cells.size() > 1; step++) {
            int from = random.nextInt(cells.size()), to = random.nextInt(cells.size());
            // Charges never leave 0..capacity, because every move is capped by what the source
            // holds and the space left in the target.
            int moved = from == to ? 0 : Math.min(charges[from], capacities[to] - charges[to]);
            charges[from] -= moved;
            charges[to] += moved;
            // From charges 0, 0 and 9 (caps 3, 5, 9), pouring the 9 into the 5 gives target 5.
            // Pouring the 5 into the 3 then gives target 3.
            if (moved > 0 && charges[to] != capacities[largest]) target = charges[to];
        }
        // The item that started the game picks the reward: a reinforced blade is powered.
        bladeGame = holding(player, "reinforced_blade");
        // With under two cells or no effective pour, target stays 0 and tick discards the
        // merchant.
        if (target > 0) {
            player.sendSystemMessage(Component.literal("Cell Merchant: Pour the power between the cells until one holds exactly "
                    + target + ". Read a cell with a power analyzer to pour from it, then use the cell to pour into."));
        }
    }

    public void readPowerLevel(BlockPos pos, Player player) {
        if (cells.contains(pos)) player.sendSystemMessage(Component.literal("Power Level: " + charge(pos) + "/" + capacity(pos)));
    }

    public void selectCell1(BlockPos pos, Player player) {
        if (!cells.contains(pos) || win) return;
        source = pos.immutable();
        player.sendSystemMessage(Component.literal("Cell Merchant: Now choose the cell to pour into."));
    }

    /** Pours from the selected cell into this one; the selection is used up either way. */
    public void selectCell2(BlockPos pos, Player player) {
        if (source == null || source.equals(pos) || !cells.contains(pos) || win) return;
        int moved = Math.min(charge(source), capacity(pos) - charge(pos));
        setCharge(source, charge(source) - moved);
        setCharge(pos, charge(pos) + moved);
        // The selection is cleared even when nothing moved.
        source = null;
        // Any cell counts, the source included.
        if (cells.stream().anyMatch(cell -> charge(cell) == target)) {
            win = true;
            player.sendSystemMessage(Component.literal("Cell Merchant: A cell holds exactly " + target + " power. Come get your reward!"));
        } else {
            player.sendSystemMessage(Component.literal("Cell Merchant: Moved " + moved + " power."));
        }
    }

    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client only reports success; the server decides the outcome.
        if (level().isClientSide) return InteractionResult.sidedSuccess(true);
        if (!win) return InteractionResult.PASS;
        Item reward = LegacyContent.item(bladeGame ? "power_blade" : "microstorage_power_cluster");
        // If the reward id is unknown, nothing drops, but the merchant still leaves.
        if (reward != null) spawnAtLocation(new ItemStack(reward));
        player.sendSystemMessage(Component.literal("Cell Merchant: I have left you your reward!"));
        discard();
        return InteractionResult.sidedSuccess(false);
    }

    @Override public void tick() {
        super.tick();
        // Nothing is saved, so a merchant without a game (unconfigured or reloaded) leaves.
        if (!level().isClientSide && !isRemoved() && target == 0) discard();
    }

    private int capacity(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        for (int capacity : CAPACITIES) {
            Block block = LegacyContent.block("cell_container_" + capacity);
            if (block != null && state.is(block)) return capacity;
        }
        return 0;
    }

    private int charge(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        // Blocks without an integer "amount" property read as 0, and setCharge leaves them
        // unchanged.
        return state.getBlock().getStateDefinition().getProperty("amount") instanceof IntegerProperty amount ? state.getValue(amount) : 0;
    }

    private void setCharge(BlockPos pos, int charge) {
        BlockState state = level().getBlockState(pos);
        if (state.getBlock().getStateDefinition().getProperty("amount") instanceof IntegerProperty amount) {
            level().setBlockAndUpdate(pos, state.setValue(amount, charge));
        }
    }

    private static boolean holding(Player player, String id) {
        Item item = LegacyContent.item(id);
        // Either hand counts.
        return item != null && (player.getMainHandItem().is(item) || player.getOffhandItem().is(item));
    }
}
