/*
 * Draws a container screen for a recovered machine, taking its size and background image from the
 * menu so that one class serves every machine id. The texture path is built from the id, so each
 * id needs a matching image under the mod's gui textures folder.
 */
package xol.lostinfinity.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import xol.lostinfinity.content.LegacyRecoveredMachineMenu;

/** Screen for the recovered crafting machines: each machine id has its own background and size. */
public final class LegacyRecoveredMachineScreen extends AbstractContainerScreen<LegacyRecoveredMachineMenu> {
    private final ResourceLocation texture;

    public LegacyRecoveredMachineScreen(LegacyRecoveredMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The size is set in the constructor, before the screen is initialised, because the base
        // class centres the panel from imageWidth and imageHeight when it computes leftPos and
        // topPos.
        this.imageWidth = menu.imageWidth();
        this.imageHeight = menu.imageHeight();
        this.texture = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/gui/" + menu.machineId() + ".png");
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(texture, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, 8, 6, 0x404040, false);
    }
}
