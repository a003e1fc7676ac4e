/*
 * Defines seed items that place a mapped crop block on top of powered crystallized soil. tryCreate
 * builds an item only for ids in CROPS and keeps the matching crop id. useOn and getPlant look up
 * the crop block through LegacyContent by that id on every call. The tooltip text depends on the
 * seed id.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import xol.lostinfinity.content.LegacyContent;

public final class LegacySeedItem extends Item implements LegacyPlantable {
    /**
     * Maps each seed item id to the block id of the crop it plants; the keys are also the only ids
     * tryCreate accepts.
     */
    private static final Map<String, String> CROPS = Map.of(
            "glowing_seeds", "gloglobes",
            "emberleaf_seeds", "emberleaf",
            "pickle_seeds", "space_pickle",
            "moonflower_seeds", "moon_flower",
            "carnivorous_seeds", "killer_vine");

    private final String id;
    private final String cropId;

    private LegacySeedItem(String id, String cropId, Properties properties) {
        super(properties);
        this.id = id;
        this.cropId = cropId;
    }

    /**
     * A missing key yields null, e.g. "wheat_seeds"; a hit such as "pickle_seeds" yields an item
     * whose cropId is "space_pickle".
     */
    @Nullable
    static Item tryCreate(String id, Properties properties) {
        String crop = CROPS.get(id);
        return crop == null ? null : new LegacySeedItem(id, crop, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only clicks on the top face of a block are accepted; any other face fails at once.
        if (context.getClickedFace() != Direction.UP) return InteractionResult.FAIL;
        Level level = context.getLevel();
        Player player = context.getPlayer();
        Block soil = LegacyContent.block("crystallized_soil_powered");
        Block crop = LegacyContent.block(cropId);
        BlockPos cropPosition = context.getClickedPos().above();
        // Fails if either block id is not registered in LegacyContent, if a present player may not
        // edit the spot above, if the clicked block is not powered soil, or if the spot above is
        // not empty. A null player skips the permission check.
        if (soil == null || crop == null || (player != null && !player.mayUseItemAt(cropPosition, Direction.UP, context.getItemInHand()))
                || !level.getBlockState(context.getClickedPos()).is(soil) || !level.isEmptyBlock(cropPosition)) {
            return InteractionResult.FAIL;
        }
        // Only the server places the crop and uses up one seed, while sidedSuccess also gives the
        // client a success result.
        if (!level.isClientSide) {
            level.setBlock(cropPosition, crop.defaultBlockState(), Block.UPDATE_ALL);
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public LegacyPlantType getPlantType(BlockGetter level, BlockPos pos) {
        return LegacyPlantType.CROP;
    }

    @Override
    public BlockState getPlant(BlockGetter level, BlockPos pos) {
        // Falls back to air when the crop id is not registered, so callers never get a null state.
        Block crop = LegacyContent.block(cropId);
        return crop == null ? Blocks.AIR.defaultBlockState() : crop.defaultBlockState();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Moonflower seeds get their own purple description; every other seed shares one italic
        // line.
        tooltip.add(Component.literal("moonflower_seeds".equals(id)
                ? "Seeds with a very strange dimensional property."
                : "These seem like they will be very difficult to plant.")
                .withStyle("moonflower_seeds".equals(id) ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.ITALIC));
    }
}
