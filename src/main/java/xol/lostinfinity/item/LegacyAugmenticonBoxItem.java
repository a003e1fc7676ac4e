/*
 * Keeps a stack's programmed augment slides as an NBT int list and renders them in the tooltip.
 * getAugmentList hands out the list stored on the stack, creating it on first access.
 * copyValidSlides produces a filtered copy with in-range, unique ordinals. The tooltip reads only
 * through that copy, so each ordinal it uses indexes both name tables within bounds.
 */
package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import xol.lostinfinity.compat.LegacyItemStackData;

/**
 * Holds the augment slides programmed by the Augmentor as int ordinals under "slides", in the
 * order of the recipe's slide list (0 is Dash, 19 is Regenerative).
 */
public final class LegacyAugmenticonBoxItem extends Item {
    private static final String SLIDES_TAG = "slides";
    /**
     * Indexed by slide ordinal, and the only bound copyValidSlides checks against. CORES must have
     * the same length and order, because the tooltip indexes both arrays with the same ordinal.
     */
    private static final String[] ABILITIES = {"Dash", "Slam", "Invisibility", "Forcefield", "Teleport", "Heal",
            "Hurt", "Summon", "Blight", "Plague", "EMP", "Shatter", "Tether", "Unleash", "Gravity", "Nightmares",
            "Explosive", "Trailing", "Destructive", "Regenerative"};
    /**
     * Parallel to ABILITIES: entry n is the core for ordinal n.
     */
    private static final String[] CORES = {"Velocity Core", "Impact Core", "Shade Core", "Barrier Core", "Warp Core",
            "Mending Core", "Harm Core", "Legion Core", "Blight Core", "Pestilence Core", "Surge Core", "Fracture Core",
            "Tether Core", "Fury Core", "Gravity Core", "Dread Core", "Blast Core", "Trail Core", "Ruin Core",
            "Metamorphosis Core"};

    public LegacyAugmenticonBoxItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /** Returns the stack's live slide list, creating an empty one when missing. */
    public static ListTag getAugmentList(ItemStack stack) {
        // Creates stack data when it is missing, so even a tooltip read can add the empty list to
        // the stack.
        CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
        // A slides entry that is not a list is replaced with an empty list.
        if (!tag.contains(SLIDES_TAG, Tag.TAG_LIST)) {
            tag.put(SLIDES_TAG, new ListTag());
        }
        return tag.getList(SLIDES_TAG, Tag.TAG_INT);
    }

    /** A copy keeping only known ordinals, each once, in their stored order. */
    public static ListTag copyValidSlides(ListTag slides) {
        ListTag valid = new ListTag();
        for (Tag entry : slides) {
            // ListTag.contains compares by tag equality, so a repeated ordinal keeps only its
            // first position. Example: [3, -1, 3, 19, 20] becomes [3, 19].
            if (entry instanceof IntTag slide && slide.getAsInt() >= 0 && slide.getAsInt() < ABILITIES.length
                    && !valid.contains(slide)) {
                valid.add(IntTag.valueOf(slide.getAsInt()));
            }
        }
        return valid;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        ListTag slides = copyValidSlides(getAugmentList(stack));
        tooltip.add(Component.literal("Use it on the Augmenticon Pad to battle its programmed form.").withStyle(ChatFormatting.GOLD));
        // The count covers only valid, unique slides; 20 is the length of the name tables.
        tooltip.add(Component.literal("Programmed abilities: " + slides.size() + "/20").withStyle(ChatFormatting.AQUA));
        for (Tag slide : slides) {
            // The cast holds because the filtered copy contains only IntTags.
            tooltip.add(Component.literal("Ability: " + ABILITIES[((IntTag) slide).getAsInt()]).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        for (Tag slide : slides) {
            int ordinal = ((IntTag) slide).getAsInt();
            // The slide number is the ordinal plus one, not the list position. Example: ordinal 4
            // shows "Slide 5: Warp Core" wherever it sits in the list.
            tooltip.add(Component.literal("Slide " + (ordinal + 1) + ": " + CORES[ordinal]).withStyle(ChatFormatting.GRAY));
        }
    }
}
