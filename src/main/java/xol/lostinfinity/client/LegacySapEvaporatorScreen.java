/*
 * Draws the evaporator's container GUI: a fixed background, a flame bar sized by remaining fuel, a
 * progress arrow sized by cooking progress, and a caption naming the ability of the augment slide
 * in block-entity slot 1. Every dynamic value is read from the menu each frame, so the screen
 * keeps no state beyond its size and texture.
 */
package xol.lostinfinity.client;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import xol.lostinfinity.content.LegacySapEvaporatorMenu;

public final class LegacySapEvaporatorScreen extends AbstractContainerScreen<LegacySapEvaporatorMenu> {
    /**
     * Built once; requireNonNull throws while the class initialises if tryBuild rejects the path.
     */
    private static final ResourceLocation TEXTURE = Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", "textures/gui/sap_evaporator.png"));

    public LegacySapEvaporatorScreen(LegacySapEvaporatorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, Component.literal("Evaporator"));
        // The base class centres leftPos and topPos from these sizes, and every blit offset below
        // is relative to that corner.
        this.imageWidth = 175;
        this.imageHeight = 165;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Tooltips come after slots and items so they are drawn on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
        if (this.menu.isBurning()) {
            int v = this.menu.burnLeftScaled(13);
            // The bar's bottom edge stays at topPos + 53 (52 - v plus v + 1 rows), so it grows
            // upward: v = 5 copies 6 rows starting at texture row 7 to topPos + 47.
            graphics.blit(TEXTURE, this.leftPos + 18, this.topPos + 40 + 12 - v, 176, 12 - v, 14, v + 1);
        }

        int progress = this.menu.cookProgressScaled(24);
        // Width is progress + 1, so one column shows even at zero; progress 12 draws 13 columns.
        graphics.blit(TEXTURE, this.leftPos + 67, this.topPos + 39, 176, 14, progress + 1, 16);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the GUI corner; because super is not called, the
        // default title and inventory labels are not drawn.
        String slide = augmentSlideDescription(this.menu.blockEntity().getItem(1));
        if (slide != null) {
            graphics.drawString(this.font, slide, 62, 24, 0x404040, false);
        }
        graphics.drawString(this.font, "Evaporator", 60, 8, 0x404040, false);
    }

    /**
     * Returns null for items outside the mod namespace or with an unlisted path, and the caller
     * then draws nothing.
     */
    private static String augmentSlideDescription(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null || !"lostinfinity".equals(key.getNamespace())) {
            return null;
        }
        return switch (key.getPath()) {
            case "augment_slide_dash" -> "Ability: Dash";
            case "augment_slide_slam" -> "Ability: Ground Slam";
            case "augment_slide_invisibility" -> "Ability: Invisbility";
            case "augment_slide_forcefield" -> "Ability: Projectile Forcefield";
            case "augment_slide_teleport" -> "Ability: Teleport";
            case "augment_slide_heal" -> "Ability: Life Restore";
            case "augment_slide_hurt" -> "Ability: Instant Damage";
            case "augment_slide_summon" -> "Ability: Summon Globoon";
            case "augment_slide_blight" -> "Ability: Blight";
            case "augment_slide_plague" -> "Ability: Plague";
            case "augment_slide_emp" -> "Ability: EMP";
            case "augment_slide_shatter" -> "Ability: Shatter";
            case "augment_slide_tether" -> "Ability: Tether";
            case "augment_slide_unleash" -> "Ability: Unleash";
            case "augment_slide_gravity" -> "Ability: Gravity";
            case "augment_slide_nightmares" -> "Ability: Nightmares";
            case "augment_slide_explosive" -> "Ability: Explosive";
            case "augment_slide_trailing" -> "Ability: Trailing";
            case "augment_slide_destructive" -> "Ability: Destructive";
            case "augment_slide_regenerative" -> "Ability: Regenerative";
            default -> null;
        };
    }
}
