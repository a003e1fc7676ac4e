package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Levels are zero-based: security_pass_1 has level 0. LegacySecurityBlock opens a gate for a main
 * hand pass of equal or higher level.
 */
public final class LegacySecurityPassItem extends Item {
    /**
     * Fixed per registered item, so every stack of one pass shares it and no stack data is
     * involved.
     */
    private final int securityLevel;

    public LegacySecurityPassItem(int securityLevel, Properties properties) {
        super(properties);
        this.securityLevel = securityLevel;
    }

    public int securityLevel() {
        return securityLevel;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Use on security gates to grant security clearance.").withStyle(ChatFormatting.GOLD));
    }
}
