package xol.lostinfinity.content;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

/**
 * Menu of the sap evaporator. The machine slots sit around the screen's flame (input above, fuel
 * below) and after its arrow (output).
 */
public final class LegacySapEvaporatorMenu extends LegacyFuelMachineMenu<LegacySapEvaporatorBlockEntity> {
    public LegacySapEvaporatorMenu(int containerId, Inventory playerInventory,
            LegacySapEvaporatorBlockEntity evaporator, ContainerData data) {
        // The pairs appear to place the input above the flame, the fuel below it and the output to
        // the right. isFuel and the evaporator's stillValid test the slots.
        super(LegacyMenus.sapEvaporator(), containerId, playerInventory, evaporator, data,
                LegacySapEvaporatorBlockEntity::isFuel, evaporator::stillValid, 18, 21, 18, 57, 104, 40);
    }
}
