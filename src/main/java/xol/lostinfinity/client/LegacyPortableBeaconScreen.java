/*
 * Container screen for LegacyPortableBeaconMenu. It draws the background texture at the screen's
 * image size, then the title and an "Effects: stored/capacity" line. That line is computed each
 * frame from the stack returned by beaconStack, through the menu class's static helpers. Tooltips
 * are drawn after super.render so that they sit above the slots and labels.
 */
package xol.lostinfinity.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.content.LegacyPortableBeaconMenu;

/** Portable beacon screen: the potion and control slots, and how many effects the beacon holds of its capacity. */
public final class LegacyPortableBeaconScreen extends AbstractContainerScreen<LegacyPortableBeaconMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/gui/portable_beacon.png");

    public LegacyPortableBeaconScreen(LegacyPortableBeaconMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The texture is blitted from its top-left corner at imageWidth by imageHeight, which are
        // left at the screen defaults.
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, 8, 6, 0x404040, false);
        ItemStack beacon = this.menu.beaconStack();
        // Nothing to count once the held beacon is gone.
        if (!beacon.isEmpty()) {
            // Label coordinates are relative to the panel's top-left corner. A beacon with 2
            // stored effects and a capacity of 5 shows "Effects: 2/5" at y 60.
            graphics.drawString(this.font, "Effects: " + LegacyPortableBeaconMenu.storedEffects(beacon).size()
                    + "/" + LegacyPortableBeaconMenu.capacity(beacon), 8, 60, 0x404040, false);
        }
    }
}
