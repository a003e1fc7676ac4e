/*
 * Checks that each id in the blocks, items, sounds, mobs and projectiles catalogs is registered in
 * the mod namespace, and that the LegacyContent and LegacyWorldContent lookups return those same
 * registered objects. The second test pins the lookup rules: unknown ids return null, the acid and
 * its projectile are handled outside the general paths, a block's item wraps that block, whisper
 * indexes wrap around, and stack sizes follow their rules.
 */
package xol.lostinfinity.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import example.ExampleLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Content registered from the catalogs at the start, and the lookups the mod resolves it by. */
class ContentStartTest {
    @BeforeAll
    static void start() throws Exception {
        // The returned loader is not kept; starting it is only needed for the registrations it
        // performs.
        ExampleLoader.started();
    }

    /**
     * Fails with the id as the message if the registry has nothing under it, and otherwise returns
     * the registered value for an identity check.
     */
    private static <T> T registered(Registry<T> registry, String id) {
        T value = registry.get(ResourceLocation.fromNamespaceAndPath("lostinfinity", id));
        assertNotNull(value, id);
        return value;
    }

    @Test
    void catalogContentRegistersUnderItsIdAndResolvesToTheRegisteredValue() {
        for (String id : LegacyCatalog.load("blocks")) {
            // concentrated_acid is skipped because it is registered only as the fluid's block,
            // which the lookup below shows is not a catalog block.
            if (!id.equals("concentrated_acid")) {
                assertSame(registered(BuiltInRegistries.BLOCK, id), LegacyContent.block(id), id);
            }
        }
        for (String id : LegacyCatalog.load("items")) {
            assertSame(registered(BuiltInRegistries.ITEM, id), LegacyContent.item(id), id);
        }
        for (String id : LegacyCatalog.load("sounds")) {
            assertSame(registered(BuiltInRegistries.SOUND_EVENT, id), LegacyContent.sound(id), id);
        }
        for (String id : LegacyCatalog.load("mobs")) {
            assertSame(registered(BuiltInRegistries.ENTITY_TYPE, id), LegacyWorldContent.mobType(id), id);
        }
        for (String id : LegacyCatalog.load("projectiles")) {
            Object type = registered(BuiltInRegistries.ENTITY_TYPE, id);
            // Two projectiles have their own typed accessors, and every other projectile id
            // resolves through projectileType.
            assertSame(type, switch (id) {
                case "acidicconcoction" -> LegacyWorldContent.acidicConcoctionType();
                case "poisonousbubble" -> LegacyWorldContent.poisonousBubbleType();
                default -> LegacyWorldContent.projectileType(id);
            }, id);
        }
    }

    @Test
    void lookupRulesTheRegistrationRestsOn() {
        assertNull(LegacyContent.block("no_such_block"));
        assertNull(LegacyContent.item("no_such_item"));
        assertNull(LegacyContent.sound("no_such_sound"));
        assertNull(LegacyWorldContent.mobType("no_such_mob"));
        // Listed as a block but registered only as the fluid's block, so no catalog block and no block item.
        assertNull(LegacyContent.block("concentrated_acid"));
        // acidicconcoction is not found through projectileType, yet the count on the next line
        // still matches the full projectiles catalog.
        assertNull(LegacyWorldContent.projectileType("acidicconcoction"));
        assertEquals(LegacyCatalog.load("projectiles").size(), LegacyWorldContent.registeredProjectileTypeCount());
        // A block's item is the block item of that very block.
        String blockId = LegacyCatalog.load("blocks").get(1);
        assertSame(LegacyContent.block(blockId), ((BlockItem) LegacyContent.item(blockId)).getBlock());
        // whisper(index) wraps into whisper_1..whisper_5, negatives included.
        assertSame(LegacyContent.sound("whisper_5"), LegacyContent.whisper(-1));
        assertSame(LegacyContent.sound("whisper_3"), LegacyContent.whisper(7));
        // Stack sizes: listed weapons are single, overrides win, the rest stack to 64.
        for (String id : List.of("kingslayer", "titan_ring", "emberium_ingot")) {
            // Expected sizes: kingslayer is a listed weapon and stacks to 1, titan_ring has an
            // override of 5, and emberium_ingot takes the default of 64.
            assertEquals(switch (id) { case "kingslayer" -> 1; case "titan_ring" -> 5; default -> 64; },
                    new ItemStack(LegacyContent.item(id)).getMaxStackSize(), id);
        }
    }
}
