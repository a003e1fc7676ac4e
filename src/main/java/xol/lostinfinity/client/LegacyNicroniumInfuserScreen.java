package xol.lostinfinity.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import xol.lostinfinity.content.LegacyNicroniumInfuserMenu;

/** Furnace-style screen for the infuser: background, a burn flame and a cook-progress arrow. */
public final class LegacyNicroniumInfuserScreen extends AbstractContainerScreen<LegacyNicroniumInfuserMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/gui/nicronium_infuser.png");

    public LegacyNicroniumInfuserScreen(LegacyNicroniumInfuserMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips come after super.render, so they draw over the slots.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
        if (this.menu.isBurning()) {
            // The flame between input and fuel slot burns down from the top, its bottom row fixed.
            int v = this.menu.burnLeftScaled(13);
            // v = 0 draws only texture row 12 at topPos + 48. v = 12 draws 13 rows from topPos +
            // 36, starting at texture row 0.
            graphics.blit(TEXTURE, this.leftPos + 56, this.topPos + 36 + 12 - v, 176, 12 - v, 14, v + 1);
        }
        // The arrow to the output slot grows left to right; one column always shows.
        graphics.blit(TEXTURE, this.leftPos + 79, this.topPos + 34, 176, 14, this.menu.cookProgressScaled(24) + 1, 16);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // super is not called, so only the title is drawn and the inventory label is not.
        graphics.drawString(this.font, this.title, 8, 6, 0x404040, false);
    }
}
