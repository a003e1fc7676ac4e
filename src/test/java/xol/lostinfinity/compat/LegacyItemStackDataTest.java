/*
 * Checks how LegacyItemStackData keeps a free-form tag on an item stack, publishes changes to it,
 * and saves and loads stacks as an id, Count and tag compound. Two test items are registered when
 * the class loads: a gem that stacks to 16, used for count clamping, and a blade with durability
 * 100, used for damage.
 */
package xol.lostinfinity.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class LegacyItemStackDataTest {
    /**
     * Registered into the built-in item registry when the class is initialised; its stack limit of
     * 16 is the value that an oversized loaded Count is clamped to.
     */
    private static final Item GEM = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("lostinfinity", "test_gem"), new Item(new Item.Properties().stacksTo(16)));
    /**
     * A durability of 100 sets the blade's maximum damage, and a loaded damage of 500 is held
     * below that value.
     */
    private static final Item BLADE = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("lostinfinity", "test_blade"), new Item(new Item.Properties().durability(100)));

    @Test
    void dataWrittenToAStackReadsBackAndSurvivesSaveAndLoad() {
        ItemStack stack = new ItemStack(GEM, 3);
        assertFalse(LegacyItemStackData.has(stack));
        LegacyItemStackData.getOrCreate(stack).putInt("Charge", 7);
        // The first sync after a change reports true, and a second sync with no change in between
        // reports false.
        assertTrue(LegacyItemStackData.sync(stack));
        assertFalse(LegacyItemStackData.sync(stack), "an unchanged tag is not published again");
        assertTrue(LegacyItemStackData.has(stack));

        CompoundTag saved = LegacyItemStackData.save(stack);
        assertEquals("lostinfinity:test_gem", saved.getString("id"));
        assertEquals(3, saved.getInt("Count"));
        // The saved tag holds only Charge; the anchor that getOrCreate keeps on the stack is left
        // out.
        assertEquals(1, saved.getCompound("tag").size(), "the hidden anchor is not saved");

        ItemStack loaded = LegacyItemStackData.of(saved);
        assertSame(GEM, loaded.getItem());
        assertEquals(3, loaded.getCount());
        assertEquals(7, LegacyItemStackData.get(loaded).getInt("Charge"));
    }

    @Test
    void anchorOnlyAndDamageOnlyTagsCountAsNoData() {
        ItemStack gem = new ItemStack(GEM);
        // getOrCreate on its own leaves only the anchor, which has does not count as data.
        LegacyItemStackData.getOrCreate(gem);
        assertFalse(LegacyItemStackData.has(gem));
        assertFalse(LegacyItemStackData.save(gem).contains("tag"));
        // Count is written only when it is not one, so a single gem saves with no Count key.
        assertFalse(LegacyItemStackData.save(gem).contains("Count"), "a count of one is not written");

        ItemStack blade = new ItemStack(BLADE);
        blade.setDamageValue(12);
        // Damage set through the stack shows up as a Damage entry in the tag that get returns, but
        // it still does not make has true.
        assertEquals(12, LegacyItemStackData.get(blade).getInt("Damage"));
        assertFalse(LegacyItemStackData.has(blade));
    }

    @Test
    void loadingClampsCountAndDamageAndRejectsEmptyStacks() {
        CompoundTag many = new CompoundTag();
        many.putString("id", "lostinfinity:test_gem");
        many.putInt("Count", 99);
        // A Count of 99 is clamped to the gem's stack limit of 16.
        assertEquals(16, LegacyItemStackData.of(many).getCount());

        many.putInt("Count", 0);
        // A Count of zero, and below that an unknown id, each load as an empty stack.
        assertTrue(LegacyItemStackData.of(many).isEmpty());
        many.putString("id", "lostinfinity:no_such_item");
        many.putInt("Count", 1);
        assertTrue(LegacyItemStackData.of(many).isEmpty());

        CompoundTag worn = new CompoundTag();
        worn.putString("id", "lostinfinity:test_blade");
        CompoundTag legacy = new CompoundTag();
        legacy.putInt("Damage", 500);
        worn.put("tag", legacy);
        // A stored damage of 500 on an item with maximum damage 100 loads as 99, one below that
        // maximum.
        assertEquals(99, LegacyItemStackData.of(worn).getDamageValue(), "damage stays below the maximum");
    }
}
