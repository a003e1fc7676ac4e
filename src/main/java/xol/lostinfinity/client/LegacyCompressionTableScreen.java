/*
 * Draws the compression table's container screen. The base screen render draws the background (the
 * panel texture plus, while the menu reports a progress of zero or more, a partial arrow scaled
 * against the block entity's tick total), then the slots and the title label. Tooltips are drawn
 * last.
 */
package xol.lostinfinity.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import xol.lostinfinity.content.LegacyCompressionTableBlockEntity;
import xol.lostinfinity.content.LegacyCompressionTableMenu;

/** Compression table screen: background and, while compressing, an arrow filling toward the output. */
public final class LegacyCompressionTableScreen extends AbstractContainerScreen<LegacyCompressionTableMenu> {
    /**
     * One sheet holds both images: the panel at its top-left corner and the arrow overlay starting
     * at u 176, v 14, to the right of the panel.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/gui/compression_table.png");

    public LegacyCompressionTableScreen(LegacyCompressionTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Runs after the base render so the hovered item's tooltip sits above the slots and
        // labels.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
        int progress = this.menu.progress();
        // Progress is -1 while idle; otherwise it runs to 500 ticks over the 24-pixel arrow.
        if (progress >= 0) {
            // Worked through: at half of PROGRESS_TICKS this gives 12 pixels. The cap of 24 stops
            // the arrow from spilling past its art if progress ever exceeds the total.
            int width = Math.min(24, progress * 24 / LegacyCompressionTableBlockEntity.PROGRESS_TICKS);
            // One extra column is drawn, so a progress of 0 already shows a 1-pixel sliver and a
            // full bar is 25 wide.
            graphics.blit(TEXTURE, this.leftPos + 79, this.topPos + 34, 176, 14, width + 1, 16);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel's corner; the text is dark grey and drawn
        // without a shadow.
        graphics.drawString(this.font, this.title, 8, 6, 0x404040, false);
    }
}
