/*
 * Enforces building rules in the mod's protected biomes, on the server only. A non-creative
 * player's placement in one of those biomes is cancelled unless the block is one of the mod's
 * power crystals. Breaks go through special cases checked in order: a pickaxe escape from the
 * nonexistence dimension, the two protected ore kinds, and blocks implementing
 * LegacySpecialHarvest. Any other block stays intact for non-creative players. Biome and dimension
 * checks compare the registry namespace and path against fixed sets.
 */
package xol.lostinfinity.content;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyDimensionalEvents {
    /**
     * Biome paths under the lostinfinity namespace where placing and breaking are restricted;
     * isNoBuildBiome matches against this set.
     */
    private static final Set<String> NO_BUILD_BIOMES = Set.of(
            "celestialvoid",
            "grandmasteroutpost",
            "cartographerrealm",
            "nonexistence",
            "infinitemurk"
    );
    /**
     * Block paths under lostinfinity that survival players may still place inside a no-build
     * biome.
     */
    private static final Set<String> POWER_CRYSTALS = Set.of(
            "power_block_blue",
            "power_block_green",
            "power_block_yellow",
            "power_block_purple",
            "omni_power_block"
    );

    private LegacyDimensionalEvents() {
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only server-side placements by non-creative players inside a no-build biome reach the
        // check below. Client levels, non-player placers, creative mode and all other biomes pass
        // through untouched.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Player player) || player.isCreative() ||
                !isNoBuildBiome(level, event.getPos())) {
            return;
        }
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(event.getPlacedBlock().getBlock());
        // A null key, a block from another namespace or a path outside POWER_CRYSTALS each cancel
        // the placement. For example, minecraft:stone fails the namespace test, while
        // lostinfinity:power_block_blue is allowed.
        if (key == null || !"lostinfinity".equals(key.getNamespace()) || !POWER_CRYSTALS.contains(key.getPath())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Returning on an already cancelled event keeps this handler from undoing another
        // handler's cancellation or running side effects twice.
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level) || !isNoBuildBiome(level, event.getPos())) {
            return;
        }
        // Breaking magma or bedrock in lostinfinity:nonexistence with forgefirepickaxe in either
        // hand sends the player to the overworld at the same coordinates, and the block stays.
        if (isNonexistence(level) && (event.getState().is(Blocks.MAGMA_BLOCK) || event.getState().is(Blocks.BEDROCK)) &&
                event.getPlayer() instanceof ServerPlayer player &&
                (player.getMainHandItem().is(LegacyContent.item("forgefirepickaxe")) || player.getOffhandItem().is(LegacyContent.item("forgefirepickaxe")))) {
            LegacyDimensionEffectEvents.transferPlayer(player, Level.OVERWORLD, event.getPlayer().getX(), event.getPlayer().getY(), event.getPlayer().getZ(), false);
            event.setCanceled(true);
            return;
        }
        // Ore checks come before the LegacySpecialHarvest test, so ores always use their own
        // routines. The starforge handler runs even for creative players, but only survival breaks
        // are cancelled.
        if (LegacyRecoveredMaterialBlocks.isStarforgeOre(event.getState().getBlock())) {
            LegacyRecoveredMaterialBlocks.handleStarforgeProtectedBreak(level, event.getPos(), event.getState(), event.getPlayer());
            event.setCanceled(!event.getPlayer().isCreative());
            return;
        }
        // Unlike starforge ore, radion ore in creative mode breaks normally and its handler is not
        // called.
        if (LegacyRecoveredMaterialBlocks.isRadionOre(event.getState().getBlock())) {
            if (!event.getPlayer().isCreative()) {
                LegacyRecoveredMaterialBlocks.handleRadionOreBreak(level, event.getPos(), event.getState(), event.getPlayer());
                event.setCanceled(true);
            }
            return;
        }
        if (event.getState().getBlock() instanceof LegacySpecialHarvest) {
            harvest(level, event.getPos(), event.getState(), event.getPlayer());
            event.setCanceled(!event.getPlayer().isCreative());
            return;
        }
        // Any other block in a no-build biome cannot be broken outside creative mode.
        event.setCanceled(!event.getPlayer().isCreative());
    }

    /**
     * Has three outcomes. If the block reports it is not harvestable, its failure hook runs. If it
     * is harvestable but the main hand holds something other than requiredTool, nothing happens,
     * not even the failure hook. Otherwise the result drops and the success hook runs. The cast
     * assumes the block implements LegacySpecialHarvest, which onBreak checks before calling.
     */
    public static void harvest(ServerLevel level, BlockPos position, BlockState state, Player player) {
        LegacySpecialHarvest harvest = (LegacySpecialHarvest) state.getBlock();
        if (!harvest.isHarvestable(level, position, state, player)) {
            harvest.afterFailedHarvest(level, position, state, player);
            return;
        }
        if (player.getMainHandItem().getItem() != harvest.requiredTool()) {
            return;
        }
        ItemStack result = harvest.harvestResult(level, position);
        if (!result.isEmpty()) {
            // The drop spawns at the block's minimum corner with zero motion so it does not
            // scatter. An empty result spawns nothing, but the success hook still runs.
            ItemEntity entity = new ItemEntity(level, position.getX(), position.getY(), position.getZ(), result);
            entity.setDeltaMovement(0.0D, 0.0D, 0.0D);
            level.addFreshEntity(entity);
        }
        harvest.afterSuccessfulHarvest(level, position, state, player);
    }

    public static boolean isNoBuildBiome(ServerLevel level, BlockPos position) {
        // A biome holder without a registry key yields false instead of failing.
        return level.getBiome(position).unwrapKey()
                .map(key -> {
                    ResourceLocation id = key.location();
                    return "lostinfinity".equals(id.getNamespace()) && NO_BUILD_BIOMES.contains(id.getPath());
                })
                .orElse(false);
    }

    private static boolean isNonexistence(ServerLevel level) {
        ResourceLocation dimension = level.dimension().location();
        return "lostinfinity".equals(dimension.getNamespace()) && "nonexistence".equals(dimension.getPath());
    }
}
