/*
 * Defines one JEI recipe category per machine id and lays out each recovered recipe in a fixed 164
 * by 86 pixel area. A static cache hands out one RecipeType per id; the plugin uses it when
 * registering recipes and catalysts, and each category returns it as its own type. setRecipe
 * places input and output slots, with separate layouts for fossil_combiner and mystery_box.
 * createRecipeExtras draws the arrow, the machine title and a timing line. Titles come from
 * machineName, which tries fixed names, then the item's translated name, then a title-cased form
 * of the id.
 */
package xol.lostinfinity.compat.jei;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyRecoveredCraftingRecipes;

final class LegacyJeiRecipeCategory implements IRecipeCategory<LegacyRecoveredCraftingRecipes.JeiRecipe> {
    /**
     * Holds one RecipeType per machine id. The concurrent map makes computeIfAbsent create at most
     * one type per id, even if it is called from more than one thread.
     */
    private static final Map<String, RecipeType<LegacyRecoveredCraftingRecipes.JeiRecipe>> TYPES = new ConcurrentHashMap<>();

    private final String machineId;
    private final IDrawable background;
    private final IDrawableStatic slot;
    private final IDrawableStatic outputSlot;
    private final IDrawable arrow;
    private final IDrawable icon;

    /**
     * Builds the uid lostinfinity:recovered_<id> (for example, recovered_fusion_table for
     * fusion_table). Later calls for the same id return the same instance.
     */
    static RecipeType<LegacyRecoveredCraftingRecipes.JeiRecipe> type(String machineId) {
        return TYPES.computeIfAbsent(machineId, id ->
                RecipeType.create("lostinfinity", "recovered_" + id, LegacyRecoveredCraftingRecipes.JeiRecipe.class));
    }

    /**
     * The icon falls back from the machine's own item to module_creator, then to an empty stack if
     * neither exists. Unlike catalystItem in the plugin, the id is looked up under its own name,
     * without the chemistry and item_charger aliases.
     */
    LegacyJeiRecipeCategory(IGuiHelper guiHelper, String machineId) {
        this.machineId = machineId;
        // The blank background only fixes the size; getWidth and getHeight report the same 164 by
        // 86.
        this.background = guiHelper.createBlankDrawable(164, 86);
        this.slot = guiHelper.getSlotDrawable();
        this.outputSlot = guiHelper.getOutputSlot();
        this.arrow = guiHelper.getRecipeArrow();
        Item iconItem = LegacyContent.item(machineId);
        if (iconItem == null) iconItem = LegacyContent.item("module_creator");
        ItemStack catalyst = iconItem == null ? ItemStack.EMPTY : new ItemStack(iconItem);
        this.icon = guiHelper.createDrawableItemStack(catalyst);
    }

    /**
     * Goes through the cache, so this is the same instance the plugin passed to addRecipes.
     */
    @Override public RecipeType<LegacyRecoveredCraftingRecipes.JeiRecipe> getRecipeType() { return type(machineId); }
    @Override public Component getTitle() { return Component.literal(machineName(machineId)); }
    @Override public IDrawable getBackground() { return background; }
    @Override public int getWidth() { return 164; }
    @Override public int getHeight() { return 86; }
    @Override public IDrawable getIcon() { return icon; }

    /**
     * Fossil combiner recipes use up to seven input slots on a five-wide grid. Every other machine
     * uses up to eight inputs in four columns and two rows. Inputs beyond these limits are not
     * shown.
     */
    @Override
    public void setRecipe(IRecipeLayoutBuilder layout, LegacyRecoveredCraftingRecipes.JeiRecipe recipe, IFocusGroup focuses) {
        if ("fossil_combiner".equals(recipe.machineId())) {
            // Cell indices on a grid five slots wide
            int[] positions = {5, 6, 7, 8, 9, 10, 14};
            int inputCount = Math.min(recipe.inputs().size(), positions.length);
            for (int index = 0; index < inputCount; index++) {
                int position = positions[index];
                // Each position becomes a column and a row. Position 5 gives x 8, y 32, and
                // position 9 gives x 88, y 32. Positions 10 and 14 give x 8 and x 88 at y 52, so
                // five inputs fill a row and two more sit under its ends.
                int x = 8 + ((position % 5) * 20);
                int y = 12 + ((position / 5) * 20);
                // The -1 offsets place the slot frame one pixel up and left of the item position,
                // so the frame surrounds the item.
                layout.addSlot(RecipeIngredientRole.INPUT, x, y).setBackground(slot, -1, -1).addItemStack(recipe.inputs().get(index));
            }
        } else {
            int inputCount = Math.min(recipe.inputs().size(), 8);
            for (int index = 0; index < inputCount; index++) {
                // For example, index 5 lands in column 1, row 1, at x 28, y 46.
                int x = 8 + ((index % 4) * 20);
                int y = 24 + ((index / 4) * 22);
                layout.addSlot(RecipeIngredientRole.INPUT, x, y).setBackground(slot, -1, -1).addItemStack(recipe.inputs().get(index));
            }
        }

        // Mystery box recipes put all outputs into a single output slot, which JEI cycles through,
        // instead of one slot each.
        if ("mystery_box".equals(recipe.machineId())) {
            layout.addSlot(RecipeIngredientRole.OUTPUT, 134, 35)
                    .setBackground(outputSlot, -1, -1)
                    .addItemStacks(recipe.outputs());
        } else {
            // Other machines show at most two outputs, side by side at x 134 and x 154 on row y
            // 35. Any further outputs are not shown.
            int outputCount = Math.min(recipe.outputs().size(), 2);
            for (int index = 0; index < outputCount; index++) {
                layout.addSlot(RecipeIngredientRole.OUTPUT, 134 + (index % 2) * 20, 35 + (index / 2) * 22)
                        .setBackground(outputSlot, -1, -1)
                        .addItemStack(recipe.outputs().get(index));
            }
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder extras, LegacyRecoveredCraftingRecipes.JeiRecipe recipe, IRecipeSlotsView slots, IFocusGroup focuses) {
        // The arrow is drawn only when the recipe has outputs to point at.
        if (!recipe.outputs().isEmpty()) {
            extras.addDrawable(arrow, 101, 37);
        }
        extras.addText(Component.literal(machineName(recipe.machineId())), 0, 1, 164, 16);
        // A positive tick count is shown as is; for example, 200 gives Time: 200 ticks. For zero
        // or negative counts, rainfall_generator shows the rain fuel note and every other machine
        // shows Manual / instant.
        String timing = recipe.processingTicks() > 0
                ? "Time: " + recipe.processingTicks() + " ticks"
                : "rainfall_generator".equals(recipe.machineId()) ? "Fuel: 200 ticks of rain" : "Manual / instant";
        // The timing text sits in the bottom strip, from y 70 to 84, inside the 86-pixel height.
        extras.addText(Component.literal(timing), 0, 70, 164, 14);
    }

    /**
     * Returns a display name in three steps: the fixed names in the first switch, then the hover
     * name of the machine's item, then a title-cased form of the id.
     */
    private static String machineName(String id) {
        String tradeName = switch (id) {
            case "chemist" -> "Chemist trade";
            case "archeologist" -> "Archeologist trade";
            case "blackmarket" -> "Black Market trade";
            case "zirconia_aubergine" -> "Aubergine Zirconia trade";
            case "zirconia_celadon" -> "Celadon Zirconia trade";
            case "zirconia_cerulean" -> "Cerulean Zirconia trade";
            case "zirconia_citrine" -> "Citrine Zirconia trade";
            case "zirconia_crimson" -> "Crimson Zirconia trade";
            case "zirconia_ivory" -> "Ivory Zirconia trade";
            case "zirconia_malachite" -> "Malachite Zirconia trade";
            case "zirconia_midnight" -> "Midnight Zirconia trade";
            case "zirconia_musky" -> "Musky Zirconia trade";
            case "zirconia_mythic" -> "Mythic Zirconia trade";
            case "zirconia_oyster" -> "Oyster Zirconia trade";
            case "zirconia_rosewood" -> "Rosewood Zirconia trade";
            case "chemistry_radiochronic" -> "Radiochronic Chemistry";
            case "chemistry_negametric" -> "Negametric Chemistry";
            case "item_charger" -> "Item Charger";
            // A null here means there is no fixed name, so the lookup moves on to the item.
            default -> null;
        };
        if (tradeName != null) return tradeName;
        Item item = switch (id) {
            case "chemistry_radiochronic", "chemistry_negametric" -> LegacyContent.item("chemistry_table");
            case "item_charger" -> LegacyContent.item("head_collector");
            default -> LegacyContent.item(id);
        };
        if (item != null) {
            ItemStack machine = new ItemStack(item);
            String translated = machine.getHoverName().getString();
            // A hover name that still starts with item. or block. is an untranslated key. It is
            // treated as missing, and the id is used instead.
            if (!translated.startsWith("item.") && !translated.startsWith("block.")) {
                return translated;
            }
        }
        // Title-cases each underscore-separated word; for example, sap_evaporator gives Sap
        // Evaporator.
        StringBuilder friendly = new StringBuilder();
        for (String word : id.split("_")) {
            // Empty pieces from leading or doubled underscores are skipped, so a__b gives A B with
            // a single space.
            if (word.isEmpty()) continue;
            if (friendly.length() > 0) friendly.append(' ');
            friendly.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return friendly.toString();
    }
}
