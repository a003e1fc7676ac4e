/*
 * On each block broken in a server level by a non-creative player holding the celestial miner's
 * pickaxe, certain vanilla ores may drop an extra celestial item. Each ore family maps to one
 * reward name and a 1-in-N chance. The handler runs at lowest priority and skips events that are
 * already cancelled.
 */
package xol.lostinfinity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

import xol.lostinfinity.content.LegacyContent;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyToolEvents {
    private LegacyToolEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        // Lowest priority means any other handler that cancels the break has already run, so no
        // bonus drops from a cancelled break.
        if(event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) return;
        if(event.getPlayer().isCreative() || event.getPlayer().getMainHandItem().getItem() != LegacyContent.item("celestialminerspickaxe")) return;

        Block block = event.getState().getBlock();
        String reward = null;
        int chance = 0;
        if(block == Blocks.DIAMOND_ORE || block == Blocks.DEEPSLATE_DIAMOND_ORE) {reward = "celestialdiamond"; chance = 25;}
        else if(block == Blocks.EMERALD_ORE || block == Blocks.DEEPSLATE_EMERALD_ORE) {reward = "celestialemerald"; chance = 15;}
        else if(block == Blocks.REDSTONE_ORE || block == Blocks.DEEPSLATE_REDSTONE_ORE) {reward = "celestialredstone"; chance = 35;}
        else if(block == Blocks.NETHER_QUARTZ_ORE) {reward = "celestialquartz"; chance = 35;}
        else if(block == Blocks.IRON_ORE || block == Blocks.DEEPSLATE_IRON_ORE) {reward = "celestialiron"; chance = 25;}

        // nextInt(chance) == 1 hits one value out of chance, so emerald ore drops its reward 1
        // time in 15. When reward is null, short-circuiting stops nextInt from ever being called
        // with 0.
        if(reward != null && level.random.nextInt(chance) == 1) {
            Item drop = LegacyContent.item(reward);
            // The lookup may return null for the reward name, so nothing is spawned in that case.
            // Otherwise one item entity appears at the broken block's position.
            if(drop != null) Block.popResource(level, event.getPos(), new ItemStack(drop));
        }
    }
}
