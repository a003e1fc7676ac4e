package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import xol.lostinfinity.compat.LegacyItemStackData;

/**
 * Lifebound items whose tooltip shows their stored data: the Geolocation Orb's remaining count and
 * locator colour, or the name a Player Essence is bound to.
 */
public final class LegacySoulboundDataItem extends Item implements LegacySoulbound {
    /** Indexed by the "geolocator" tag, in the order of the labyrinth locator blocks. */
    private static final String[] LOCATORS = {"Blue Square", "Green Triangle", "Red Diamond", "Yellow Circle"};

    public enum Kind {
        GEOLOCATION_ORB,
        PLAYER_ESSENCE
    }

    private final Kind kind;

    public LegacySoulboundDataItem(Kind kind, Properties properties) {
        super(properties.stacksTo(1));
        this.kind = kind;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Missing keys read as defaults: a count of 0 and locator 0, which shows Blue Square.
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        if (kind == Kind.PLAYER_ESSENCE) {
            tooltip.add(Component.literal("Bound To " + tag.getString("EssenceName")).withStyle(ChatFormatting.GOLD));
            return;
        }
        int locator = tag.getInt("geolocator");
        // Player Essence returned above, so only the orb shows the soulbound line.
        tooltip.add(SOULBOUND_MESSAGE);
        tooltip.add(Component.literal("Use it on the matching Geolocator in the Labyrinth.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Locations left: " + tag.getInt("geocount")).withStyle(ChatFormatting.AQUA));
        // An out-of-range or negative index shows Unknown instead of throwing.
        tooltip.add(Component.literal("Next locator: " + (locator >= 0 && locator < LOCATORS.length ? LOCATORS[locator] : "Unknown"))
                .withStyle(ChatFormatting.YELLOW));
    }
}
