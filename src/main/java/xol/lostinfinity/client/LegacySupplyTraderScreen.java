/*
 * Draws and handles clicks for a container screen that has two layouts, chosen by the menu's
 * deposit mode. In store mode, renderBg paints the background, an overlay while slot 0 is empty,
 * previous and next arrows that change sprite on hover and look idle at the first or last recipe,
 * and the current recipe's icon, while renderLabels writes the title, stock and buy amount.
 * mouseClicked turns arrow clicks into page changes that are set on the menu and sent to the
 * server as a button id equal to the new page. A click on the 16x16 area at (120,33) sends button
 * id 4 instead.
 */
package xol.lostinfinity.client;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import xol.lostinfinity.content.LegacySupplyTraderMenu;
import xol.lostinfinity.entity.LegacySupplyTraderEntity;

public final class LegacySupplyTraderScreen extends AbstractContainerScreen<LegacySupplyTraderMenu> {

    /**
     * tryBuild yields null for an invalid path, so requireNonNull makes a bad path fail when the
     * class loads rather than when the screen is drawn.
     */
    private static final ResourceLocation DEPOSIT_TEXTURE = Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", "textures/gui/deposit_box.png"));

    private static final ResourceLocation STORE_TEXTURE = Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", "textures/gui/supply_trader.png"));

    public LegacySupplyTraderScreen(LegacySupplyTraderMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These sizes are set before the screen is initialised, so leftPos and topPos are centred
        // on a 176x166 panel.
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        if (menu.isDepositMode()) {
            graphics.blit(DEPOSIT_TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
            return;
        }

        graphics.blit(STORE_TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);

        // The 28x21 patch from (212,0) of the store texture covers the area at (83,30) only while
        // slot 0 is empty; once an item is there the plain background shows.
        if (!menu.getSlot(0).hasItem()) {
            graphics.blit(STORE_TEXTURE, leftPos + 83, topPos + 30, 212, 0, 28, 21, 256, 256);
        }

        int page = menu.page();
        if (page > 0) {
            // On a later page, hovering switches the sprite's u from 201 to 189. On page 0 the 201
            // sprite is always drawn, and mouseClicked ignores the arrow there too. Row v=21 holds
            // the previous arrow and v=2 the next arrow.
            int u = isInside(leftPos + 25, topPos + 33, 10, 15, mouseX, mouseY) ? 189 : 201;
            int v = 21;
            graphics.blit(STORE_TEXTURE, leftPos + 25, topPos + 33, u, v, 10, 15, 256, 256);
        } else {
            graphics.blit(STORE_TEXTURE, leftPos + 25, topPos + 33, 201, 21, 10, 15, 256, 256);
        }

        // The last valid page is size minus one. With 5 recipes, pages 0 to 3 can advance, and
        // page 4 draws the idle next sprite.
        if (page < LegacySupplyTraderEntity.recipes().size() - 1) {
            int u = isInside(leftPos + 145, topPos + 33, 10, 15, mouseX, mouseY) ? 189 : 201;
            int v = 2;
            graphics.blit(STORE_TEXTURE, leftPos + 145, topPos + 33, u, v, 10, 15, 256, 256);
        } else {
            graphics.blit(STORE_TEXTURE, leftPos + 145, topPos + 33, 201, 2, 10, 15, 256, 256);
        }

        LegacySupplyTraderEntity.SupplyRecipe recipe = menu.currentRecipe();
        if (recipe != null) {
            // The recipe icon is a 16x16 cut from the store texture at the recipe's pixelX and
            // pixelY.
            graphics.blit(STORE_TEXTURE, leftPos + 36, topPos + 33, recipe.pixelX(), recipe.pixelY(), 16, 16, 256, 256);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        if (menu.isDepositMode()) {
            graphics.drawString(font, "Supply Deposit", 51, 6, 0x404040, false);
            return;
        }

        graphics.drawString(font, "Supply Store", 52, 6, 0x404040, false);
        LegacySupplyTraderEntity.SupplyRecipe recipe = menu.currentRecipe();
        if (recipe != null) {
            // Label positions are relative to the panel corner. The stock count is drawn in white
            // at (43,42), just below the 16x16 icon, and "x" plus the buy amount at (62,36).
            graphics.drawString(font, Integer.toString(menu.stock()), 43, 42, 0xffffff, false);
            graphics.drawString(font, "x" + recipe.buyAmount(), 62, 36, 0xffffff, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!menu.isDepositMode()) {
            // The hit rectangles match the ones renderBg draws. Because the page bounds are
            // checked again, a click on an idle arrow falls through to super.
            if (isInside(leftPos + 25, topPos + 33, 10, 15, mouseX, mouseY) && menu.page() > 0) {
                sendButton(menu.page() - 1);
                return true;
            }

            if (isInside(leftPos + 145, topPos + 33, 10, 15, mouseX, mouseY) && menu.page() < LegacySupplyTraderEntity.recipes().size() - 1) {
                sendButton(menu.page() + 1);
                return true;
            }

            // This area sends button id 4 and leaves the local page unchanged. It consumes the
            // click even when gameMode is null.
            if (isInside(leftPos + 120, topPos + 33, 16, 16, mouseX, mouseY)) {
                if (minecraft.gameMode != null) {
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 4);
                }
                return true;
            }
        }

        // Clicks in deposit mode, and store clicks outside the handled areas, get normal slot
        // handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so they appear on top of slots and labels.
        renderTooltip(graphics, mouseX, mouseY);
    }

    private void sendButton(int page) {
        // The page is set locally first so the next frame already shows it. The server then
        // receives the target page number as the button id, not a direction.
        menu.setPage(page);
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, page);
        }
    }

    private static boolean isInside(int x, int y, int width, int height, double mouseX, double mouseY) {
        // The bounds are half-open: a 10-wide area at x=25 covers 25 up to, but not including, 35.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

}
