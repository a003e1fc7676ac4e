/*
 * Runs a remember-and-repeat game with charger blocks on the server. configure must come first: it
 * collects the charger positions around a core, and tick removes any merchant that has none.
 * Handing over the right unpowered crystal draws a random order from those chargers. tick then
 * plays the order back by swapping blocks, and afterwards scans the chargers on each tick, moving
 * progress forward when the next expected one is lit. The whole game state lives in plain fields.
 */
package xol.lostinfinity.entity;

import java.util.ArrayList;
import java.util.List;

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

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;

/**
 * The charging challenge. Given the unpowered crystal, the merchant flashes the labyrinth chargers
 * around the core one by one in a random order, 6 of them or 9 in hard mode, one each second.
 * Lighting them again in the same order (with electrified quartz) charges the crystal; any other
 * charger lit first ends the game.
 */
public class LegacyMemoryPuzzleMerchantEntity extends LegacyMerchantEntity {
    /**
     * Filled only by configure; the positions are immutable copies, and their order here is the
     * order in which each tick scans them.
     */
    private final List<BlockPos> chargers = new ArrayList<>();
    /**
     * Drawn without repeats from chargers; the first progress entries are the ones already
     * matched.
     */
    private final List<BlockPos> order = new ArrayList<>();
    private boolean hardMode, started, win;
    /**
     * timer counts playback ticks; progress counts chargers matched so far.
     */
    private int timer, progress;

    @SuppressWarnings("unchecked")
    public LegacyMemoryPuzzleMerchantEntity(EntityType<? extends LegacyMob> type, Level level) {
        super((EntityType<? extends LegacyMerchantEntity>) type, level);
    }

    /** Finds the chargers within 10 blocks (3 up and down) of the core and turns them all off. */
    public void configure(BlockPos core, boolean hardMode) {
        this.hardMode = hardMode;
        chargers.clear();
        // The box spans 21 x 7 x 21 positions, and each one is checked against both charger
        // blocks.
        for (BlockPos pos : BlockPos.betweenClosed(core.offset(-10, -3, -10), core.offset(10, 3, 10))) {
            // betweenClosed hands out one reused mutable position, so it must be copied before it
            // is stored.
            if (isCharger(pos, "labyrinth_charger_unpowered") || isCharger(pos, "labyrinth_charger_lit")) chargers.add(pos.immutable());
        }
        // Switches off chargers left lit earlier, so playback starts from an all-dark board.
        resetChargers();
    }

    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide) return InteractionResult.sidedSuccess(true);
        ItemStack held = player.getItemInHand(hand);
        Item crystal = LegacyContent.item(hardMode ? "unpowered_emberstar" : "unpowered_starcrystal");
        // Checked before the held item, so after a win any interaction, with any item, claims the
        // reward.
        if (win) {
            Item reward = LegacyContent.item(hardMode ? "eternal_emberstar_generator" : "starcrystal_capacitor");
            // Even with no registered reward, the message is still sent and the merchant is still
            // removed.
            if (reward != null) spawnAtLocation(new ItemStack(reward));
            player.sendSystemMessage(Component.literal("Merchant: The crystal is charged. I have left it for you!"));
            resetChargers();
            discard();
        } else if (!started && crystal != null && held.is(crystal)) {
            held.shrink(1);
            List<BlockPos> pool = new ArrayList<>(chargers);
            order.clear();
            while (order.size() < (hardMode ? 9 : 6) && !pool.isEmpty()) order.add(pool.remove(random.nextInt(pool.size())));
            started = true;
            timer = 0;
            progress = 0;
            player.sendSystemMessage(Component.literal("Merchant: Watch the chargers, then light them in the same order."));
        } else {
            // Wrong item, a missing crystal or a game already running all fall through here.
            return InteractionResult.PASS;
        }
        return InteractionResult.sidedSuccess(false);
    }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        // Nothing is saved, so a merchant without chargers (unconfigured or reloaded) leaves.
        if (chargers.isEmpty()) { discard(); return; }
        if (!started || win) return;
        // Showing: charger i is lit on tick 20*i and put out 10 ticks later.
        if (timer < order.size() * 20) {
            // With 6 chargers, playback ends when timer reaches 120; at timer 50 the charger
            // order.get(2) is put out. Chargers lit during playback are not judged until it ends.
            if (timer % 20 == 0 || timer % 20 == 10) setCharger(order.get(timer / 20), timer % 20 == 0);
            timer++;
            return;
        }
        for (BlockPos charger : chargers) {
            // Matched chargers stay lit and are skipped. Several chargers newly lit in the same
            // tick are judged in chargers order, not in the order they were lit.
            if (!isCharger(charger, "labyrinth_charger_lit") || order.subList(0, progress).contains(charger)) continue;
            // The size guard covers the case of a full match in this tick: any further lit charger
            // then ends the game instead of indexing past the end.
            if (progress < order.size() && charger.equals(order.get(progress))) {
                progress++;
            } else {
                for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(25.0D))) {
                    player.sendSystemMessage(Component.literal("Merchant: Wrong charger! The charge has faded."));
                }
                resetChargers();
                discard();
                return;
            }
        }
        // order holds at least one entry, because chargers is non-empty whenever the game starts.
        if (progress == order.size()) {
            win = true;
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(25.0D))) {
                player.sendSystemMessage(Component.literal("Merchant: Perfect! Come get your charged crystal."));
            }
        }
    }

    private boolean isCharger(BlockPos pos, String id) {
        Block block = LegacyContent.block(id);
        // An unregistered id counts as no match.
        return block != null && level().getBlockState(pos).is(block);
    }

    private void setCharger(BlockPos pos, boolean lit) {
        Block block = LegacyContent.block(lit ? "labyrinth_charger_lit" : "labyrinth_charger_unpowered");
        if (block != null) level().setBlockAndUpdate(pos, block.defaultBlockState());
    }

    /**
     * Used on every way out of the game, so the board is always left dark.
     */
    private void resetChargers() {
        for (BlockPos charger : chargers) setCharger(charger, false);
    }
}
