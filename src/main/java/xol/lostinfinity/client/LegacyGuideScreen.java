/*
 * Implements a read-only, client-side handbook screen with four tabs: an overview, a searchable
 * list of every item in the lostinfinity namespace, a boss list and a list of dimensions. render
 * dispatches on the current page, and each draw method clamps the shared selection and scroll
 * state before using it. Input handlers only change that state, so each frame redraws from it.
 * Item entries come from the item registry, and their find hints come from a recipe table built in
 * init. Tooltip text is reworded so control hints show the player's bound keys.
 */
package xol.lostinfinity.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyRecoveredCraftingRecipes;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyModeSelectable;
import xol.lostinfinity.item.LegacyRecoveredAbilityItem;

public final class LegacyGuideScreen extends Screen {
    /**
     * Matches wording such as "Shift + Right-click" or "sneak-use" and captures the action word in
     * group 1, so handbookControlText can put the player's sneak key binding in front of it; the
     * \b anchors stop the match inside longer words.
     */
    private static final Pattern FIXED_SNEAK_ACTION = Pattern.compile(
        "\\b(?:shift|sneak)(?:[-+ ]+)(right[- ]?click|fire|click|use)\\b",
        Pattern.CASE_INSENSITIVE);

    /**
     * Declaration order sets the tab order: drawHeader lays tabs out by ordinal, and mouseClicked
     * maps a click back to a page through Page.values()[index].
     */
    private enum Page {
        HOME("Overview"),
        ITEMS("Items"),
        BOSSES("Bosses"),
        DIMENSIONS("Dimensions");

        /**
         * Tab caption drawn in the header; it is never translated.
         */
        private final String label;

        Page(String label) {
            this.label = label;
        }
    }

    /**
     * Packed ARGB colours passed straight to GuiGraphics.fill and drawString.
     */
    private static final int BACKGROUND = -1072687836;
    private static final int PANEL = -534960584;
    private static final int PANEL_ALT = -400149688;
    private static final int SELECTED = -531797116;
    private static final int TEXT = -788737;
    private static final int MUTED = -4668200;
    private static final int ACCENT = -11930;
    private static final int WARNING = -30070;
    /**
     * Tab strip height; the tabs span y 28 to 50, which is the band mouseClicked tests for tab
     * hits.
     */
    private static final int TAB_HEIGHT = 22;
    /**
     * Top edge of the list and detail panels on every non-home page; visibleRows also subtracts it
     * when sizing the list.
     */
    private static final int CONTENT_TOP = 58;
    /**
     * Pixel height of one list row; draw code, click hit-testing and visibleRows all use it, so
     * their row maths stays in step.
     */
    private static final int ROW_HEIGHT = 18;

    /**
     * Current tab; switching it in mouseClicked resets selectedIndex and scrollOffset, because
     * those two fields are shared by the Items and Bosses lists.
     */
    private Page page = Page.HOME;
    /**
     * Every namespace item sorted by display name; refreshItems fills it once and reuses it on
     * later calls.
     */
    private List<GuideItem> allItems = List.of();
    /**
     * allItems filtered by the search text; selectedIndex indexes into this list while the Items
     * page is shown.
     */
    private List<GuideItem> visibleItems = List.of();
    /**
     * Output item path mapped to the display names of the machines or traders that produce it;
     * rebuilt by refreshRecipeHints on every init.
     */
    private Map<String, List<String>> recipeSources = Map.of();
    /**
     * Lower-cased during filtering; charTyped caps it at 48 characters.
     */
    private String search = "";
    /**
     * Shared by the Items and Bosses lists, so it is clamped against the current list each frame
     * before any get call.
     */
    private int selectedIndex;
    /**
     * Index of the first visible row, shared by all three lists and clamped to 0..size-rows each
     * time a list is drawn.
     */
    private int scrollOffset;
    private int hoveredItemIndex = -1;
    /**
     * Selected dimension, kept apart from selectedIndex; tab switches do not reset it, so the
     * dimension choice survives leaving the tab.
     */
    private int dimensionIndex;

    /**
     * The translated guide item name becomes the screen title drawn at the top left by drawHeader.
     */
    public LegacyGuideScreen() {
        super(Component.translatable("item.lostinfinity.lostinfinity_guide"));
    }

    /**
     * Minecraft calls init when the screen opens and again on resize, so recipe hints are rebuilt
     * then, and the filtered list is recomputed with the current search.
     */
    @Override
    protected void init() {
        refreshRecipeHints();
        refreshItems();
    }

    /**
     * Returning false keeps a singleplayer world running while the guide is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Paints the whole screen without vanilla widgets: a full-size background fill, then the tab
     * header, then the current page's content.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, BACKGROUND);
        drawHeader(graphics);
        switch (page) {
            case HOME -> drawHome(graphics);
            case ITEMS -> drawItems(graphics, mouseX, mouseY);
            case BOSSES -> drawBosses(graphics, mouseX, mouseY);
            case DIMENSIONS -> drawDimensions(graphics, mouseX, mouseY);
        }
    }

    /**
     * Draws the title and one filled box per Page; the selected tab gets the SELECTED fill and
     * TEXT colour, the rest PANEL and MUTED.
     */
    private void drawHeader(GuiGraphics graphics) {
        graphics.drawString(font, title, 12, 8, ACCENT, false);
        // Example: at width 320, (320 - 24) / 4 = 74 pixels per tab; the 64 minimum can push tabs
        // past the right edge on very narrow windows. mouseClicked repeats this formula.
        int tabWidth = Math.max(64, (width - 24) / Page.values().length);
        for (int index = 0; index < Page.values().length; index++) {
            Page candidate = Page.values()[index];
            int x = 12 + index * tabWidth;
            int color = candidate == page ? SELECTED : PANEL;
            graphics.fill(x, 28, x + tabWidth - 4, 28 + TAB_HEIGHT, color);
            graphics.drawString(font, candidate.label, x + 8, 35,
                candidate == page ? TEXT : MUTED, false);
        }
    }

    /**
     * Static introduction text, wrapped to the window width minus margins (160 pixels at least);
     * lines are chained by feeding each drawWrapped result back in as the next y.
     */
    private void drawHome(GuiGraphics graphics) {
        int x = 24;
        int y = 70;
        int textWidth = Math.max(160, width - 48);
        // drawWrapped returns the y under the last drawn line, so the gap added next sits below
        // however many lines the heading wrapped to.
        y = drawWrapped(graphics, Component.literal(
            "A player guide to the recovered Lost Infinity content."), x, y, textWidth, ACCENT, y);
        y += 8;
        // Each paragraph is wrapped on its own with a 5-pixel gap; drawWrapped stops drawing at
        // height - 12, so a short window cuts the text off instead of overflowing.
        for (Component line : List.of(
            Component.literal("Start here: open Items to learn what an item does, Dimensions to learn how to enter and leave each realm, and Bosses to identify every recovered encounter."),
            Component.literal("The Items tab lists every recovered Lost Infinity item, including block items, and reads the tooltip from the item you are actually holding."),
            Component.literal("The Bosses tab explains what each encounter is like and gives the normal player-facing clue for finding it."),
            Component.literal("The Dimensions tab gives the normal player route, return route, required dimension, and important location or material rules for every recovered realm."),
            Component.literal("When a route is refused, the server explains the missing requirement: wrong dimension, biome, item, armor, or location. That check is authoritative in multiplayer."),
            Component.literal("Survival recipe: combine a vanilla Book with a Book of Translation. The guide is also available in the Lost Infinity search tab."),
            Component.literal("Controls: click a tab or entry; type to search Items; Backspace erases; Up/Down selects; Escape closes. Items with alternate modes use the configured Cycle Item Mode key (shown on the item page)."),
            Component.literal("The guide is read-only and client-side. It does not grant items, fire abilities, move players, or write world data. Item effects and dimension transfers remain server-authoritative in multiplayer."),
            Component.literal("Descriptions use recovered source text where it exists. If the original source had no tooltip, the guide says so instead of inventing an effect; some such entries are passive, held, block, or recipe content."))) {
            y = drawWrapped(graphics, line, x, y, textWidth, TEXT, y);
            y += 5;
        }
    }

    /**
     * Draws the search line, the scrolling item list in the left panel and the details for the
     * selected item in the right panel. The right panel shows the item's find hint, an optional
     * mode-key line, then either its reworded tooltip or a fallback note.
     */
    private void drawItems(GuiGraphics graphics, int mouseX, int mouseY) {
        int rightX = contentRightX();
        int leftWidth = Math.max(110, rightX - 22);
        graphics.fill(12, CONTENT_TOP, rightX - 8, height - 12, PANEL);
        graphics.fill(rightX, CONTENT_TOP, width - 12, height - 12, PANEL);
        graphics.drawString(font,
            Component.literal("Search: " + (search.isEmpty() ? "(type here)" : search)),
            20, 65, search.isEmpty() ? MUTED : ACCENT, false);
        graphics.drawString(font, Component.literal(visibleItems.size() + " / " + allItems.size()),
            Math.max(20, rightX - 70), 65, MUTED, false);

        // Reset each frame; the loop below sets it only when the cursor is inside a drawn row.
        hoveredItemIndex = -1;
        int rows = visibleRows();
        // Pulls scrollOffset back when the list has shrunk: with 10 items and 7 rows the first
        // visible index is at most 3, and with fewer items than rows it is 0.
        int first = Math.min(scrollOffset, Math.max(0, visibleItems.size() - rows));
        scrollOffset = first;
        for (int row = 0; row < rows; row++) {
            int index = first + row;
            if (index >= visibleItems.size()) break;
            // Item rows start at y 85, below the search line at 65; mouseClicked uses the same 85
            // as its list top on this page.
            int y = 85 + row * ROW_HEIGHT;
            boolean hovered = mouseX >= 14 && mouseX < rightX - 10
                && mouseY >= y && mouseY < y + ROW_HEIGHT;
            if (hovered) hoveredItemIndex = index;
            // Only the selected row is highlighted, and only rows at even positions on screen get
            // the stripe, so the stripe pattern stays fixed on screen while scrolling.
            if (index == selectedIndex) {
                graphics.fill(14, y - 1, rightX - 10, y + ROW_HEIGHT - 1, SELECTED);
            } else if (row % 2 == 0) {
                graphics.fill(14, y - 1, rightX - 10, y + ROW_HEIGHT - 1, PANEL_ALT);
            }
            GuideItem entry = visibleItems.get(index);
            ItemStack stack = new ItemStack(entry.item());
            graphics.renderItem(stack, 17, y - 1);
            drawClippedString(graphics, stack.getHoverName(), 39, y + 3, leftWidth - 34, TEXT);
        }
        // The footer is drawn even when nothing matches, and it goes before the early return
        // below.
        drawWrapped(graphics, Component.literal("Type to filter. Use Up/Down or the mouse wheel to browse."),
            20, height - 25, leftWidth - 12, MUTED, height - 25);

        // Without a match there is no entry to index, so only a notice is shown and the detail
        // panel stays empty.
        if (visibleItems.isEmpty()) {
            drawWrapped(graphics, Component.literal("No Lost Infinity item matches this search."),
                rightX + 12, 72, width - rightX - 32, MUTED, 72);
            return;
        }
        // Clamped here because typing or resizing can shrink visibleItems below the old selection
        // between frames.
        selectedIndex = Math.max(0, Math.min(selectedIndex, visibleItems.size() - 1));
        GuideItem entry = visibleItems.get(selectedIndex);
        ItemStack stack = new ItemStack(entry.item());
        int x = rightX + 12;
        int detailWidth = width - rightX - 30;
        graphics.renderItem(stack, x, 69);
        drawWrapped(graphics, stack.getHoverName(), x + 28, 72, Math.max(80, detailWidth - 28),
            ACCENT, 72);

        // The detail text starts at a fixed y of 100, under the icon and the wrapped name at 69 to
        // 72; a name longer than about three lines will overlap the hint.
        int y = 100;
        y = drawWrapped(graphics,
            Component.literal("How to find it: "
                + itemFindHint(entry.id().getPath())),
            x, y,
            detailWidth, MUTED, y);
        y += 6;
        y = drawWrapped(graphics, Component.literal("What it does:"), x, y, detailWidth, ACCENT, y);
        y += 2;
        // Items that implement LegacyModeSelectable and report a configured key action get an
        // extra line naming the currently bound Cycle Item Mode key, placed before the tooltip.
        if (entry.item() instanceof LegacyModeSelectable modeSelectable
            && modeSelectable.hasConfiguredKeyAction()) {
            y = drawWrapped(graphics, Component.literal(modeControlLine()), x, y,
                detailWidth, ACCENT, y);
            y += 3;
        }
        // Tooltip lines are reworded by guideTooltip; lines that become blank are dropped, so an
        // empty result sends the item to the fallback note.
        List<Component> tooltip = guideTooltip(stack, entry.id().getPath());
        if (!tooltip.isEmpty()) {
            for (Component line : tooltip) {
                y = drawWrapped(graphics, line, x, y, detailWidth, TEXT, y);
                y += 3;
                // Stops once the text nears the bottom edge; the rest of the tooltip is not shown
                // and is not scrollable.
                if (y >= height - 18) break;
            }
            return;
        }
        // Reached only when the reworded tooltip has no lines.
        y = drawWrapped(graphics, noTooltipItemNote(entry.id().getPath(), entry.item()), x, y,
            detailWidth, TEXT, y);
    }

    /**
     * Picks a fallback description by testing in order: one specific id, then BlockItem,
     * ArmorItem, LegacyRecoveredAbilityItem and LegacyModeSelectable, then material-like name
     * patterns. The first match wins, so an item that is both an ability item and mode-selectable
     * gets the ability text.
     */
    private Component noTooltipItemNote(String id, Item item) {
        if ("dark_gift".equals(id)) {
            return Component.literal("The original item has no tooltip. While it is in the hotbar, its server-side corruption ritual advances over time.");
        }
        // Block items are tested before the name patterns, so a block whose id ends in "_crystal"
        // still gets the placement note.
        if (item instanceof BlockItem) {
            return Component.literal("Place it in the world and inspect the block around it. Machines and recovered control blocks reveal their next step when used.");
        }
        if (item instanceof ArmorItem) {
            return Component.literal("Wear it in the matching armor slot. Some Lost armor sets are also keys for arena doors and boss routes.");
        }
        if (item instanceof LegacyRecoveredAbilityItem) {
            return Component.literal("Hold it and use the normal item action. Active Lost items are server-authoritative; the tooltip and JEI entry explain the special target, realm, or charge requirement.");
        }
        if (item instanceof LegacyModeSelectable) {
            return Component.literal("Keep it in your main hand and use the configured item-mode key for its alternate action. Then use it normally.");
        }
        // Suffix tests apply to the end of the registry path, while "powder" and "fossil" may
        // appear anywhere in it.
        if (id.endsWith("_ingot") || id.endsWith("_condensed") || id.endsWith("_fragment")
            || id.endsWith("_crystal") || id.endsWith("_gem") || id.contains("powder")
            || id.contains("fossil")) {
            return Component.literal("A recovered crafting material. Search it in JEI to see every recipe, machine, and trade that can use it.");
        }
        return Component.literal("The source kept this entry quiet on purpose. Try it in JEI, a recovered machine, a trader exchange, or the realm where its name first appears; its use is also shown by any recipe or trade result.");
    }

    /**
     * Resolves the "How to find it" text in three steps: a hand-written hint for specific ids,
     * then a hint built from the recipe table, then sourceJeiHint's translation lookups, which
     * always return something.
     */
    private String itemFindHint(String id) {
        String special = switch (id) {
            // The nested class holds a compile-time constant String, which Java accepts as a
            // switch case label.
            case LegacyWorldContentGuideItemId.ID ->
                "Combine a vanilla Book with a Book of Translation.";
            case "murky_mirror" -> "Craft it and use it in the Overworld to cross into Infinite Murk; use it there to come home.";
            case "magic_conch" -> "Win the Treasure Hunter's Silver Token challenge, then use the conch to find the Shadow Sea.";
            case "seabound_compass" -> "Keep it for the Shadow Sea route; it is the reliable way to return from that ocean realm.";
            case "scroll_of_redirection" -> "Earn it from the recovered labyrinth challenge chain and use it from the Overworld.";
            case "starlit_globe" -> "Earn it through Dimensional Trader trades involving deviant food; it opens the Cartographer route.";
            case "solar_globe" -> "Earn it through Cartographer progression; use the mode key to choose the Lab floor.";
            case "beacon_key" -> "Win the labyrinth games and bring it to the Bottom Labyrinth's central gate.";
            case "galaxybeacon" -> "Follow Star Forge progression, then use it to enter the Galaxy Dungeon and return safely.";
            case "forgefirepickaxe" -> "Follow Star Forge progression; it is also needed for the deeper Nonexistence route.";
            case "celestialheadguard" -> "Prepare it for arena trials; the right clue and matching Lost gear open boss routes.";
            // The sneak and mode key names are read at draw time, so rebinding a key changes the
            // text on the next frame.
            case "deviantrelocator" -> "Use it near deviants: normal use gathers them, while holding "
                + sneakKeyName() + " and using it releases the stored group.";
            case "dark_zapper" -> "Use " + modeKeyName() + " (Cycle Item Mode) to switch between the zapper and melee forms.";
            case "arc_zapper" -> "Use " + modeKeyName() + " (Cycle Item Mode) to switch Arc Zapper's chain mode on or off.";
            case "cane_of_venoms" -> "Use " + modeKeyName() + " (Cycle Item Mode) to swap Cane and Bane; right-click fires in Cane mode.";
            case "fossil_finder" -> "Take it to the Shadow Sea and search the recovered ocean floor.";
            case "book_of_translation", "translation_book" ->
                "Win the Ancient Symbol Interpreter challenge in the Labyrinth.";
            default -> null;
        };
        // A hand-written hint always wins over the recipe-derived one, even when recipeSources
        // also lists the item.
        if (special != null) return special;
        String recipe = recipeHint(id);
        if (recipe != null) return recipe;
        return sourceJeiHint(id);
    }

    /**
     * Builds recipeSources by inverting the recovered JEI recipe list: for each recipe whose
     * machine resolves to an item, its display name is filed under every non-empty output in the
     * lostinfinity namespace.
     */
    private void refreshRecipeHints() {
        Map<String, Set<String>> namesByOutput = new LinkedHashMap<>();
        try {
            for (LegacyRecoveredCraftingRecipes.JeiRecipe recipe : LegacyRecoveredCraftingRecipes.jeiRecipes()) {
                // handbookMachineItem may return null for an unknown machine id; such recipes are
                // skipped and add no hint.
                Item machine = handbookMachineItem(recipe.machineId());
                if (machine == null) continue;
                // The hover name is read only so friendlyMachineName can reject an untranslated
                // key and fall back to a title-cased id.
                String machineName = friendlyMachineName(recipe.machineId(),
                    new ItemStack(machine).getHoverName().getString());
                for (ItemStack output : recipe.outputs()) {
                    if (output.isEmpty()) continue;
                    ResourceLocation outputId = BuiltInRegistries.ITEM.getKey(output.getItem());
                    // Outputs from other namespaces are skipped because hints are looked up by
                    // path alone and could clash with a same-named path.
                    if (outputId == null || !"lostinfinity".equals(outputId.getNamespace())) continue;
                    // A LinkedHashSet keeps the first-seen machine order and drops duplicates, so
                    // several recipes from one machine list it once.
                    namesByOutput.computeIfAbsent(outputId.getPath(), ignored -> new LinkedHashSet<>())
                        .add(machineName);
                }
            }
            // Each set is frozen into an immutable list; recipeHint joins these lists in their
            // stored order.
            Map<String, List<String>> immutable = new LinkedHashMap<>();
            for (Map.Entry<String, Set<String>> entry : namesByOutput.entrySet()) {
                immutable.put(entry.getKey(), List.copyOf(entry.getValue()));
            }
            recipeSources = Map.copyOf(immutable);
        } catch (Throwable ignored) {
            recipeSources = Map.of();
        }
    }

    /**
     * Returns null when no machine produces the item. Example: one source "Chemist trades" gives
     * "Make it in the Chemist trades. …"; two sources are joined with ", " inside the longer
     * sentence.
     */
    @Nullable
    private String recipeHint(String id) {
        List<String> machines = recipeSources.get(id);
        if (machines == null || machines.isEmpty()) return null;
        String names = String.join(", ", machines);
        if (machines.size() == 1) {
            return "Make it in the " + names + ". JEI shows the exact ingredients, output, and timing.";
        }
        return "JEI shows recovered recipes for it in " + names
            + ". Follow the machine layout there; each route keeps its own ingredients and timing.";
    }

    /**
     * Resolves a readable source name: a fixed table for trader and chemistry ids, then the item's
     * translated name if it looks translated, and otherwise the id title-cased word by word.
     */
    private String friendlyMachineName(String id, String translatedName) {
        String tradeName = switch (id) {
            case "archeologist" -> "Archeologist trades";
            case "blackmarket" -> "Black Market trades";
            case "chemist" -> "Chemist trades";
            case "zirconia_aubergine" -> "Aubergine Zirconia trades";
            case "zirconia_celadon" -> "Celadon Zirconia trades";
            case "zirconia_cerulean" -> "Cerulean Zirconia trades";
            case "zirconia_citrine" -> "Citrine Zirconia trades";
            case "zirconia_crimson" -> "Crimson Zirconia trades";
            case "zirconia_ivory" -> "Ivory Zirconia trades";
            case "zirconia_malachite" -> "Malachite Zirconia trades";
            case "zirconia_midnight" -> "Midnight Zirconia trades";
            case "zirconia_musky" -> "Musky Zirconia trades";
            case "zirconia_mythic" -> "Mythic Zirconia trades";
            case "zirconia_oyster" -> "Oyster Zirconia trades";
            case "zirconia_rosewood" -> "Rosewood Zirconia trades";
            case "chemistry_radiochronic" -> "Radiochronic Chemistry";
            case "chemistry_negametric" -> "Negametric Chemistry";
            case "item_charger" -> "Item Charger";
            default -> null;
        };
        if (tradeName != null) return tradeName;
        // An untranslated hover name comes back as its raw key, such as "item.lostinfinity.x", and
        // the prefix test catches that case.
        if (translatedName != null
            && !translatedName.startsWith("item.")
            && !translatedName.startsWith("block.")) {
            return translatedName;
        }
        // Example: "some_machine" becomes "Some Machine"; empty pieces from doubled or trailing
        // underscores are skipped, so no extra spaces appear.
        StringBuilder result = new StringBuilder();
        for (String word : id.split("_")) {
            if (word.isEmpty()) continue;
            if (result.length() > 0) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }

    /**
     * Maps a recipe's machine id to an item used only to prove the machine exists and to read its
     * name. The two chemistry ids share the chemistry_table item and item_charger uses
     * head_collector, while their display names come from friendlyMachineName's table.
     */
    private Item handbookMachineItem(String id) {
        return switch (id) {
            case "chemistry_radiochronic", "chemistry_negametric" ->
                LegacyContent.item("chemistry_table");
            case "item_charger" -> LegacyContent.item("head_collector");
            default -> LegacyContent.item(id);
        };
    }

    /**
     * Builds the sentence inserted above the tooltip for mode-selectable items.
     */
    private String modeControlLine() {
        return "Mode control: press " + modeKeyName()
            + " (Cycle Item Mode) to switch this item's mode or alternate action.";
    }

    /**
     * Reads the current binding of the Cycle Item Mode key mapping as display text.
     */
    private String modeKeyName() {
        return LegacyClientInput.ITEM_MODE.getTranslatedKeyMessage().getString();
    }

    /**
     * Reads the player's current sneak binding from the client options.
     */
    private String sneakKeyName() {
        return Minecraft.getInstance().options.keyShift.getTranslatedKeyMessage().getString();
    }

    /**
     * Looks up JEI description strings in the language files. A missing translation makes
     * getString return the key itself, so each lookup counts as a hit only when the result differs
     * from the key. The final sentence is returned when nothing matches.
     */
    private String sourceJeiHint(String id) {
        if (id.endsWith("_ingot")) {
            String material = id.substring(0, id.length() - "_ingot".length());
            String specificKey = "description.lostinfinity.jei.ingots." + material;
            Component specific = Component.translatable(specificKey);
            // Example: "foo_ingot" tries "description.lostinfinity.jei.ingots.foo", then the
            // generic ingots description; the generic check looks at the prefix because that key
            // has no suffix to compare.
            if (!specificKey.equals(specific.getString())) return specific.getString();
            Component generic = Component.translatable("description.lostinfinity.jei.ingots");
            if (!generic.getString().startsWith("description.")) return generic.getString();
        }
        // Maps and a few items have description keys that do not follow the compact-id pattern, so
        // they are named explicitly; "map_dread" becomes
        // "description.lostinfinity.jei.minigames.map.dread".
        String aliasKey = switch (id) {
            case "map_ingenuity", "map_duality", "map_corruption", "map_aspiration",
                "map_misdirection", "map_vengeance", "map_dread", "map_anxiety",
                "map_imposition", "map_retrospection", "map_ambition", "map_perception",
                "map_anticipation", "map_cruelty", "map_resolve" ->
                "description.lostinfinity.jei.minigames.map."
                    + id.substring("map_".length());
            case "scroll_of_redirection" ->
                "description.lostinfinity.jei.unknown.scroll";
            case "book_of_translation", "translation_book" ->
                "description.lostinfinity.jei.unknown.translationbook";
            default -> null;
        };
        if (aliasKey != null) {
            Component alias = Component.translatable(aliasKey);
            if (!aliasKey.equals(alias.getString())) return alias.getString();
        }
        // Underscores are removed to match the key style, so "dark_gift" is tried as
        // "…jei.misc.darkgift", then under each later prefix in the listed order, and the first
        // translated one wins.
        String compact = id.replace("_", "");
        for (String prefix : List.of(
            "description.lostinfinity.jei.misc.",
            "description.lostinfinity.jei.unknown.",
            "description.lostinfinity.jei.chemistryclays.",
            "description.lostinfinity.jei.machines.",
            "description.lostinfinity.jei.minigames.",
            "description.lostinfinity.jei.minigames.map.")) {
            String key = prefix + compact;
            Component translated = Component.translatable(key);
            String value = translated.getString();
            if (!key.equals(value)) return value;
        }
        return "Follow the recipe shown by JEI or the vanilla recipe book. If no recipe is listed, explore the matching realm, structure, machine, challenge, or mob drop; the item's tooltip above is the reliable use clue.";
    }

    /**
     * Rewrites each tooltip line through friendlyGuideLine and keeps only non-blank results. Each
     * line is flattened to a plain string and rebuilt as a literal, so only the line's top-level
     * style is kept.
     */
    private List<Component> guideTooltip(ItemStack stack, String id) {
        List<Component> cleaned = new ArrayList<>();
        for (Component line : safeTooltip(stack)) {
            String friendly = friendlyGuideLine(id, line.getString());
            if (friendly != null && !friendly.isBlank()) {
                cleaned.add(Component.literal(friendly).withStyle(line.getStyle()));
            }
        }
        return cleaned;
    }

    /**
     * Returns null for blank lines so guideTooltip drops them. The rest are matched in order: any
     * line containing "/setdeviant", then exact lower-cased raw data labels with fixed wording.
     * Everything else goes through control-key substitution.
     */
    @Nullable
    private String friendlyGuideLine(String id, String original) {
        String text = original == null ? "" : original.trim();
        if (text.isEmpty()) return null;

        String lower = text.toLowerCase(Locale.ROOT);
        // Matched as a substring, so any line mentioning the command is replaced whole.
        if (lower.contains("/setdeviant")) {
            return "Use the tool's action controls to choose which stored deviant it will summon.";
        }
        // These cases match only when the whole trimmed, lower-cased line equals the label; a
        // label with other text around it falls through unchanged.
        String exact = switch (lower) {
            case "playercontained" -> "The chosen life essence is stored here.";
            case "currentdeviant" -> "The selected deviant is remembered by this tool.";
            case "deviation_data" -> "The selected mutation level is remembered by this tool.";
            case "stored_clay" -> "The live stored-clay count appears here.";
            case "elements_data", "elements_stored" ->
                "The bow remembers its selected elements and current element count.";
            case "flux_dimension_id", "flux_pos_x", "flux_pos_y", "flux_pos_z" ->
                "The saved destination appears here after you mark a location.";
            case "stored", "bombs", "knives", "essence" ->
                "The live stored or remaining count appears here.";
            default -> null;
        };
        if (exact != null) return exact;

        return handbookControlText(text);
    }

    /**
     * Replaces fixed control wording with the player's current bindings. The "Cycle Item Mode"
     * phrases are rewritten from longest to shortest, then sneak-plus-action phrases get the sneak
     * key name.
     */
    private String handbookControlText(String text) {
        String sneakKey = sneakKeyName();
        // Order matters: if the bare "Cycle Item Mode" replacement ran first, "Cycle Item Mode
        // key" would become "<key> key" instead of "Mode key (<key>)".
        String normalized = text
            .replace("Mode key: Cycle Item Mode", "Mode key: " + modeKeyName())
            .replace("Cycle Item Mode key", "Mode key (" + modeKeyName() + ")")
            .replace("Cycle Item Mode", modeKeyName());
        // Replace hard-coded "shift/sneak + action" wording with the player's bound sneak key.
        Matcher matcher = FIXED_SNEAK_ACTION.matcher(normalized);
        // quoteReplacement stops '$' or '\' in a key name from being read as group syntax. Example
        // with the sneak key bound to "Left Shift": "Shift-right click" becomes "Left Shift +
        // right click", keeping the action word's original case.
        return matcher.replaceAll(Matcher.quoteReplacement(sneakKey) + " + $1");
    }

    /**
     * Same two-panel layout as the Items page, but rows start at y 66 because there is no search
     * line. Names come from entity translations, and descriptions and hints from the fixed tables
     * below.
     */
    private void drawBosses(GuiGraphics graphics, int mouseX, int mouseY) {
        int rightX = contentRightX();
        List<String> bosses = LegacyWorldContent.bossIds();
        graphics.fill(12, CONTENT_TOP, rightX - 8, height - 12, PANEL);
        graphics.fill(rightX, CONTENT_TOP, width - 12, height - 12, PANEL);
        int rows = visibleRows();
        // bossIds is read on every frame, so the clamp follows the current list length.
        int first = Math.min(scrollOffset, Math.max(0, bosses.size() - rows));
        scrollOffset = first;
        int hovered = -1;
        for (int row = 0; row < rows; row++) {
            int index = first + row;
            if (index >= bosses.size()) break;
            // The list top of 66 must match listTop in mouseClicked for the Bosses and Dimensions
            // pages.
            int y = 66 + row * ROW_HEIGHT;
            if (mouseX >= 14 && mouseX < rightX - 10 && mouseY >= y && mouseY < y + ROW_HEIGHT) {
                hovered = index;
            }
            if (index == selectedIndex) graphics.fill(14, y - 1, rightX - 10, y + ROW_HEIGHT - 1, SELECTED);
            else if (row % 2 == 0) {
                graphics.fill(14, y - 1, rightX - 10, y + ROW_HEIGHT - 1, PANEL_ALT);
            }
            graphics.drawString(font, bossName(bosses.get(index)), 20, y + 3, TEXT, false);
        }
        // hoveredItemIndex is only overwritten when a row is under the cursor.
        if (hovered >= 0) hoveredItemIndex = hovered;
        if (bosses.isEmpty()) return;
        // selectedIndex may still hold a value from the Items page or a longer list, so it is
        // clamped before the get.
        selectedIndex = Math.max(0, Math.min(selectedIndex, bosses.size() - 1));
        String id = bosses.get(selectedIndex);
        int x = rightX + 12;
        int detailWidth = width - rightX - 30;
        int y = 70;
        y = drawWrapped(graphics, bossName(id), x, y, detailWidth, ACCENT, y);
        y += 4;
        y = drawWrapped(graphics, bossDescription(id), x, y, detailWidth, TEXT, y);
        y += 6;
        y = drawWrapped(graphics, bossHint(id), x, y, detailWidth, MUTED, y);
        y += 6;
        drawWrapped(graphics, Component.literal("Attacks, life counters, drops, and arena transitions are shared by the server, so a multiplayer party sees one consistent encounter."), x, y, detailWidth, MUTED, y);
    }

    /**
     * Lists the fixed DIMENSION_PAGES entries and shows the selected page's title and lines; the
     * selection lives in dimensionIndex instead of selectedIndex.
     */
    private void drawDimensions(GuiGraphics graphics, int mouseX, int mouseY) {
        int rightX = contentRightX();
        graphics.fill(12, CONTENT_TOP, rightX - 8, height - 12, PANEL);
        graphics.fill(rightX, CONTENT_TOP, width - 12, height - 12, PANEL);
        int rows = visibleRows();
        int first = Math.min(scrollOffset, Math.max(0, DIMENSION_PAGES.size() - rows));
        scrollOffset = first;
        for (int row = 0; row < rows; row++) {
            int index = first + row;
            if (index >= DIMENSION_PAGES.size()) break;
            int y = 66 + row * ROW_HEIGHT;
            if (mouseX >= 14 && mouseX < rightX - 10 && mouseY >= y && mouseY < y + ROW_HEIGHT) {
                // Unlike the other pages, hoveredItemIndex is not reset here before the loop, so
                // it keeps its last value when the cursor is outside the rows.
                hoveredItemIndex = index;
            }
            if (index == dimensionIndex) graphics.fill(14, y - 1, rightX - 10, y + ROW_HEIGHT - 1, SELECTED);
            else if (row % 2 == 0) {
                graphics.fill(14, y - 1, rightX - 10, y + ROW_HEIGHT - 1, PANEL_ALT);
            }
            graphics.drawString(font, Component.literal(DIMENSION_PAGES.get(index).title()),
                20, y + 3, TEXT, false);
        }
        // DIMENSION_PAGES is never empty, so unlike the boss page no empty guard is needed before
        // the get.
        dimensionIndex = Math.max(0, Math.min(dimensionIndex, DIMENSION_PAGES.size() - 1));
        DimensionPage selected = DIMENSION_PAGES.get(dimensionIndex);
        int x = rightX + 12;
        int detailWidth = width - rightX - 30;
        int y = 70;
        y = drawWrapped(graphics, Component.literal(selected.title()), x, y, detailWidth, ACCENT, y);
        y += 7;
        for (String line : selected.lines()) {
            y = drawWrapped(graphics, Component.literal(line), x, y, detailWidth, TEXT, y);
            y += 6;
            if (y >= height - 18) break;
        }
    }

    /**
     * Fills allItems on the first call by scanning the item registry, then filters by a
     * case-insensitive substring of each display name. selectedIndex and scrollOffset are clamped
     * to the new list size.
     */
    private void refreshItems() {
        // The registry is scanned only while the cache is empty; later calls just refilter.
        if (allItems.isEmpty()) {
            List<GuideItem> entries = new ArrayList<>();
            BuiltInRegistries.ITEM.stream().forEach(item -> {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                if (id != null && "lostinfinity".equals(id.getNamespace())) {
                    entries.add(new GuideItem(id, item));
                }
            });
            // Sorted by translated name, not registry id, so the order follows the client
            // language.
            entries.sort(Comparator.comparing(
                entry -> new ItemStack(entry.item()).getHoverName().getString(),
                String.CASE_INSENSITIVE_ORDER));
            allItems = List.copyOf(entries);
        }
        // Locale.ROOT gives the same lower-casing in every locale; an empty query keeps every
        // item.
        String query = search.toLowerCase(Locale.ROOT);
        visibleItems = allItems.stream()
            .filter(entry -> query.isEmpty()
                || new ItemStack(entry.item()).getHoverName().getString()
                    .toLowerCase(Locale.ROOT).contains(query))
            .toList();
        // The inner max(0, …) keeps selectedIndex at 0 when no item matches, instead of -1.
        selectedIndex = Math.max(0, Math.min(selectedIndex, Math.max(0, visibleItems.size() - 1)));
        scrollOffset = Math.min(scrollOffset, Math.max(0, visibleItems.size() - visibleRows()));
    }

    /**
     * Collects an item's tooltip lines without letting a failing tooltip break the screen: any
     * Throwable is replaced by a single red notice line.
     */
    private List<Component> safeTooltip(ItemStack stack) {
        try {
            List<Component> tooltip = new ArrayList<>();
            // No level is loaded while browsing from outside a world, and in that case
            // appendHoverText gets a null context.
            Item.TooltipContext context = minecraft.level == null
                ? null : Item.TooltipContext.of(minecraft.level);
            // A copy is passed so hover-text code that changes its stack cannot affect the stack
            // being displayed; the NORMAL flag hides advanced-only lines.
            stack.getItem().appendHoverText(stack.copy(), context, tooltip,
                TooltipFlag.Default.NORMAL);
            return tooltip;
        } catch (Throwable ignored) {
            return List.of(Component.literal(
                "Tooltip unavailable for this item; its stack remains unchanged.")
                .withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Word-wraps a component to maxWidth (40 pixels at least) at 10 pixels per line and returns
     * the y under the last drawn line. Example: three wrapped lines from y 100 return 130. Lines
     * reaching height - 12 are skipped and do not advance y, and an empty split returns fallbackY.
     */
    private int drawWrapped(GuiGraphics graphics, Component component, int x, int y,
                            int maxWidth, int color, int fallbackY) {
        int safeWidth = Math.max(40, maxWidth);
        int drawY = y;
        List<FormattedCharSequence> lines = font.split(component, safeWidth);
        for (FormattedCharSequence line : lines) {
            // Stops at the bottom margin so long text never draws past the panel edge.
            if (drawY >= height - 12) break;
            graphics.drawString(font, line, x, drawY, color, false);
            drawY += 10;
        }
        // Every caller passes y as the fallback, so empty text leaves the cursor where it was.
        return lines.isEmpty() ? fallbackY : drawY;
    }

    /**
     * Shortens a name to fit maxWidth by dropping one trailing character per pass and appending
     * "..." until it fits or a single character remains. Once shortened, the text is a plain
     * literal without the original styling.
     */
    private void drawClippedString(GuiGraphics graphics, Component component, int x, int y,
                                   int maxWidth, int color) {
        Component visible = component;
        String value = component.getString();
        // Each pass re-measures the whole candidate including "...", so the result never exceeds
        // maxWidth unless it is already down to one character plus the dots.
        while (font.width(visible) > maxWidth && value.length() > 1) {
            value = value.substring(0, value.length() - 1);
            visible = Component.literal(value + "...");
        }
        graphics.drawString(font, visible, x, y, color, false);
    }

    /**
     * Left edge of the detail panel: half the width plus 8, held between 132 and 196. Example:
     * width 320 gives 168, width 480 gives 196 and width 200 gives 132.
     */
    private int contentRightX() {
        return Math.max(132, Math.min(196, width / 2 + 8));
    }

    /**
     * Rows that fit under CONTENT_TOP with 42 pixels kept for the footer, at least one. Example:
     * height 240 gives (240 - 58 - 42) / 18 = 7.
     */
    private int visibleRows() {
        return Math.max(1, (height - CONTENT_TOP - 42) / ROW_HEIGHT);
    }

    /**
     * Uses the entity translation key; a boss without a translation shows its raw key.
     */
    private Component bossName(String id) {
        return Component.translatable("entity.lostinfinity." + id);
    }

    /**
     * Fixed descriptions for known boss ids; any other id gets the generic sentence.
     */
    private Component bossDescription(String id) {
        return switch (id) {
            case "cthulhu" -> Component.literal("A multi-stage abyssal boss with barriers, phases, minions, and recovered projectile attacks.");
            case "cryonus" -> Component.literal("A floating multi-life ice boss. Its freeze pressure, beam, blast, and cryo bolts are server-controlled.");
            case "galacticterror" -> Component.literal("A floating multi-life Star Forge boss with stealth, arena pressure, and a recovered power-crystal reward.");
            case "galaxyspire" -> Component.literal("The Galaxy Dungeon challenge controller. Charged Galaxy Crystals raise the challenge and alter the arena.");
            case "urogo" -> Component.literal("A two-form arena boss. Defeating form one starts the recovered arena transition; the final form gives the arena reward.");
            default -> Component.literal("Recovered boss or major encounter with its own server-side attack, life, arena, or death-transition behavior.");
        };
    }

    /**
     * Fixed route hints for the same ids, with a generic clue for the rest.
     */
    private Component bossHint(String id) {
        return switch (id) {
            case "cthulhu" -> Component.literal("Look for the Cthulhu arena route in the Celestial Void. Bring the matching arena clue and protective Celestial gear, then expect barriers and summoned help.");
            case "cryonus" -> Component.literal("Follow the ice-trial route in the Celestial Void. Keep moving: the fight layers freezing pressure with beams, blasts, and cryo projectiles.");
            case "galacticterror" -> Component.literal("Reach the Star Forge challenge in Nonexistence. The reward trail points toward the power crystals needed for later Galaxy progression.");
            case "galaxyspire" -> Component.literal("Find the Boss Room inside the Galaxy Dungeon. The surrounding challenge stations are part of the encounter, not decoration.");
            case "urogo" -> Component.literal("The arena fight has a first form and a final form. Stay in the arena after the first defeat so the recovered transition can finish.");
            default -> Component.literal("Explore the matching recovered arena or structure and follow the clue items you find there. The encounter's normal route is part of its reward trail.");
        };
    }

    /**
     * Handles left clicks only. The tab strip is tested first, then the list panel of the current
     * page. Unmatched clicks and other buttons go to the default Screen handling.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks reach the guide's tab and list hit tests.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int tabWidth = Math.max(64, (width - 24) / Page.values().length);
        // The 28 to 50 band is the tab strip drawn with TAB_HEIGHT.
        if (mouseY >= 28 && mouseY < 50) {
            // Example: with tabs 74 wide, a click at x 100 gives (100 - 12) / 74 = 1, the Items
            // tab. The gaps between tab boxes still count as the tab to their left.
            int index = (int) ((mouseX - 12) / tabWidth);
            if (index >= 0 && index < Page.values().length) {
                page = Page.values()[index];
                // The shared selection and scroll are reset so one page's position is not carried
                // into another list; dimensionIndex is left alone.
                selectedIndex = 0;
                scrollOffset = 0;
                hoveredItemIndex = -1;
                if (page == Page.ITEMS) refreshItems();
                return true;
            }
        }

        int rightX = contentRightX();
        // Must match the row start used by the draw method of each page: 85 for Items, 66 for
        // Bosses and Dimensions.
        int listTop = page == Page.ITEMS ? 85 : 66;
        if (mouseX >= 14 && mouseX < rightX - 10 && mouseY >= listTop && mouseY < height - 12) {
            // Row under the cursor plus scrollOffset gives the list index; the bounds checks below
            // reject clicks past the last entry.
            int row = (int) ((mouseY - listTop) / ROW_HEIGHT);
            int index = scrollOffset + row;
            if (page == Page.ITEMS && index >= 0 && index < visibleItems.size()) {
                selectedIndex = index;
                ensureSelectedVisible();
                return true;
            }
            if (page == Page.BOSSES && index >= 0 && index < LegacyWorldContent.bossIds().size()) {
                selectedIndex = index;
                ensureSelectedVisible();
                return true;
            }
            if (page == Page.DIMENSIONS && index >= 0 && index < DIMENSION_PAGES.size()) {
                dimensionIndex = index;
                ensureDimensionVisible();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Each scroll event moves the list by exactly one row, whatever its magnitude; scrolling up
     * (positive scrollY) lowers the offset. The result is clamped by clampScroll.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (page == Page.ITEMS) {
            // Only the offset changes; the selection stays put and may scroll out of view.
            scrollOffset = clampScroll(scrollOffset - (int) Math.signum(scrollY), visibleItems.size());
            return true;
        }
        if (page == Page.BOSSES) {
            scrollOffset = clampScroll(scrollOffset - (int) Math.signum(scrollY),
                LegacyWorldContent.bossIds().size());
            return true;
        }
        if (page == Page.DIMENSIONS) {
            scrollOffset = clampScroll(scrollOffset - (int) Math.signum(scrollY), DIMENSION_PAGES.size());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * On the Items page each printable character is appended to the search, up to 48 characters.
     * The list is refiltered and reset to the first result at the top.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (page == Page.ITEMS && !Character.isISOControl(codePoint) && search.length() < 48) {
            search += codePoint;
            selectedIndex = 0;
            scrollOffset = 0;
            refreshItems();
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Key 256 closes the screen on every page, before any search handling. On each list page, 265
     * and 264 move the selection up and down, and on the Items page 259 deletes the last search
     * character.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Checked before the page branches, so it works even while the Items search is being
        // typed.
        if (keyCode == 256) {
            onClose();
            return true;
        }
        if (page == Page.ITEMS) {
            // With an empty search the key falls through to the default handling instead of being
            // consumed.
            if (keyCode == 259 && !search.isEmpty()) {
                search = search.substring(0, search.length() - 1);
                selectedIndex = 0;
                scrollOffset = 0;
                refreshItems();
                return true;
            }
            if (keyCode == 265) {
                moveItemSelection(-1);
                return true;
            }
            if (keyCode == 264) {
                moveItemSelection(1);
                return true;
            }
        } else if (page == Page.BOSSES) {
            if (keyCode == 265) {
                moveBossSelection(-1);
                return true;
            }
            if (keyCode == 264) {
                moveBossSelection(1);
                return true;
            }
        } else if (page == Page.DIMENSIONS) {
            if (keyCode == 265) {
                dimensionIndex = Math.max(0, dimensionIndex - 1);
                ensureDimensionVisible();
                return true;
            }
            if (keyCode == 264) {
                dimensionIndex = Math.min(DIMENSION_PAGES.size() - 1, dimensionIndex + 1);
                ensureDimensionVisible();
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Moves the item selection by delta, clamped to the list, and scrolls it into view; nothing
     * happens when no item matches.
     */
    private void moveItemSelection(int delta) {
        if (visibleItems.isEmpty()) return;
        selectedIndex = Math.max(0, Math.min(visibleItems.size() - 1, selectedIndex + delta));
        ensureSelectedVisible();
    }

    /**
     * Same as moveItemSelection, but bounded by the boss list.
     */
    private void moveBossSelection(int delta) {
        List<String> bosses = LegacyWorldContent.bossIds();
        if (bosses.isEmpty()) return;
        selectedIndex = Math.max(0, Math.min(bosses.size() - 1, selectedIndex + delta));
        ensureSelectedVisible();
    }

    /**
     * Scrolls the minimum needed to show selectedIndex. Example: 7 rows, offset 0, selection 7
     * gives offset 1; a selection of 2 with offset 5 gives offset 2.
     */
    private void ensureSelectedVisible() {
        int rows = visibleRows();
        if (selectedIndex < scrollOffset) scrollOffset = selectedIndex;
        else if (selectedIndex >= scrollOffset + rows) scrollOffset = selectedIndex - rows + 1;
    }

    /**
     * Same rule as ensureSelectedVisible, applied to dimensionIndex.
     */
    private void ensureDimensionVisible() {
        int rows = visibleRows();
        if (dimensionIndex < scrollOffset) scrollOffset = dimensionIndex;
        else if (dimensionIndex >= scrollOffset + rows) scrollOffset = dimensionIndex - rows + 1;
    }

    /**
     * Keeps an offset between 0 and size - rows. Example: 10 entries with 7 rows allow 0 to 3;
     * lists shorter than a page are held at 0.
     */
    private int clampScroll(int value, int size) {
        return Math.max(0, Math.min(value, Math.max(0, size - visibleRows())));
    }

    /**
     * Holds the guide's own item path as a constant usable as a switch label in itemFindHint.
     */
    private static final class LegacyWorldContentGuideItemId {
        private static final String ID = "lostinfinity_guide";
    }

    /**
     * The registry id, whose path keys the hint and tooltip lookups, paired with the item used for
     * rendering and instanceof checks.
     */
    private record GuideItem(ResourceLocation id, Item item) {
    }

    /**
     * One entry of the Dimensions tab: a list title and the lines drawn in the detail panel in
     * order.
     */
    private record DimensionPage(String title, String id, List<String> lines) {
    }

    /**
     * Declared last, but it is only read from instance methods, so the class is fully initialised
     * by the time any screen draws it. Entry order is the list order on the Dimensions tab.
     */
    private static final List<DimensionPage> DIMENSION_PAGES = List.of(
        new DimensionPage("Infinite Murk", "infinitemurk", List.of(
            "A dark natural dimension with its own recovered terrain and creatures.",
            "Normal entry: use Murky Mirror outside Infinite Murk. It sends you to the same coordinates.",
            "Return: use Murky Mirror inside Infinite Murk to return to the Overworld at the same coordinates.",
            "The mirror is server-authoritative, so all players see the same transfer.")),
        new DimensionPage("Shadow Sea", "shadowsea", List.of(
            "A natural sea dimension containing the recovered ocean content.",
            "Normal entry: use Magic Conch outside the Shadow Sea, or use Scroll of Redirection from the Overworld.",
            "Magic Conch chooses random X/Z coordinates within 5,000 blocks of the world origin at Y=160; prepare for the landing area.",
            "Return: use Seabound Compass in the Shadow Sea. Magic Conch also returns from inside the Shadow Sea.",
            "Scroll of Redirection only transfers you from the Overworld; Seabound Compass only transfers you from the Shadow Sea.")),
        new DimensionPage("Cartographer Realm - Top", "cartographerrealmtop", List.of(
            "The upper floor of the recovered Cartographer Lab.",
            "Normal entry: use Starlit Globe outside this floor, or use Solar Globe with its floor setting at 0 from the Overworld.",
            "Use the configured Cycle Item Mode key with Solar Globe to cycle its destination: top, middle, then bottom.",
            "Inside the top floor, Starlit Globe returns you to the Overworld.",
            "Lab portal blocks connect the recovered Lab floors.")),
        new DimensionPage("Cartographer Realm - Middle", "cartographerrealmmid", List.of(
            "The middle floor of the recovered Cartographer Lab.",
            "Normal entry: use Solar Globe from the Overworld with floor setting 1.",
            "Lab portal blocks connect the top, middle, and bottom floors.",
            "The Solar Globe chooses a generated room position rather than a fixed spawn point.")),
        new DimensionPage("Cartographer Realm - Bottom", "cartographerrealmbot", List.of(
            "The lower floor of the recovered Cartographer Lab.",
            "Normal entry: use Solar Globe from the Overworld with floor setting 2.",
            "Beacon Key is used in the bottom-floor central gate area to start the Puzzle Master encounter.",
            "Lab portal blocks connect the bottom floor back through the recovered Lab.")),
        new DimensionPage("Celestial Void", "celestialvoid", List.of(
            "The recovered trial and boss arena dimension.",
            "Normal entry: use a Trial item from the Overworld to reach the trial arena. Use the same Trial item at the arena gate to begin the selected trial.",
            "Arena maps require their matching biome clue and the Celestial headguard/full Lost armor contract before they send you to the boss arena.",
            "Rod of Ultimatum is the recovered two-way route: outside to the Celestial Void, and inside back to the Overworld.",
            "The item names and required armor are checked on the server.")),
        new DimensionPage("Grandmaster Outpost", "grandmasteroutpost", List.of(
            "The recovered contest/outpost dimension.",
            "There is no hand-held portal for this outpost. Follow the contest progression and its recovered structures when playing normally.",
            "Watch for the outpost's challenge route and use its own return path; this realm is not reached by a normal Overworld portal.")),
        new DimensionPage("Nonexistence", "nonexistence", List.of(
            "The recovered Star Forge and Galaxy Dungeon dimension.",
            "Normal entry: use Galaxy Beacon outside Nonexistence. It carries you to the fixed Galaxy entrance; the beacon handles the exact landing point.",
            "Return: use Galaxy Beacon in Nonexistence to return to the Overworld at the same coordinates.",
            "Forgefire Pickaxe is also used by the recovered Star Forge mine progression.")));
}
