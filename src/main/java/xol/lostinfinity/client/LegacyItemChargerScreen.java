/*
 * Draws the item charger's container screen as a static background with a title label, plus item
 * tooltips drawn after the base render. There is no progress overlay.
 */
package xol.lostinfinity.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import xol.lostinfinity.content.LegacyItemChargerMenu;

/** Item charger screen: the background with its four power drive slots, and the title. */
public final class LegacyItemChargerScreen extends AbstractContainerScreen<LegacyItemChargerMenu> {
    /**
     * A single texture holds the whole panel; its top-left area, sized to the screen's image width
     * and height, is copied as-is.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/gui/item_charger.png");

    public LegacyItemChargerScreen(LegacyItemChargerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn after the base render so it appears above the slots and title.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Only the panel is drawn, starting at its on-screen corner; the slots themselves are
        // drawn by the base screen.
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates are relative to the panel corner; the text is dark grey with no shadow.
        graphics.drawString(this.font, this.title, 8, 6, 0x404040, false);
    }
}
