/*
 * Defines a tooltip-only item for three fixed token ids. The static tryCreate factory returns an
 * instance only when the given id is in the set, and null otherwise.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

public final class LegacySakaarTokenItem extends Item {
    private static final Set<String> IDS = Set.of("silver_token", "gold_token", "amazonite_token");

    private LegacySakaarTokenItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns null for any id outside IDS, e.g. "copper_token", so the private constructor is
     * reached only for the three listed ids.
     */
    @Nullable
    static Item tryCreate(String id, Properties properties) {
        return IDS.contains(id) ? new LegacySakaarTokenItem(properties) : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The same gold line is shown for all three tokens; stack, context and flag are ignored.
        tooltip.add(Component.literal("With Sakaar gone, these tokens are only valid at the Contest of Champions.")
                .withStyle(ChatFormatting.GOLD));
    }
}
