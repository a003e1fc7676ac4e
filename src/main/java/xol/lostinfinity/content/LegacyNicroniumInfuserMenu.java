/*
 * Builds the infuser's menu on the shared fuel-machine menu, supplying the infuser's menu type,
 * its fuel test and its validity check.
 */
package xol.lostinfinity.content;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

/** Menu of the nicronium infuser. */
public final class LegacyNicroniumInfuserMenu extends LegacyFuelMachineMenu<LegacyNicroniumInfuserBlockEntity> {
    public LegacyNicroniumInfuserMenu(int containerId, Inventory playerInventory,
            LegacyNicroniumInfuserBlockEntity infuser, ContainerData data) {
        // isFuel is a static test on the class, while stillValid is bound to this infuser
        // instance.
        super(LegacyMenus.nicroniumInfuser(), containerId, playerInventory, infuser, data,
                LegacyNicroniumInfuserBlockEntity::isFuel, infuser::stillValid, 56, 17, 56, 53, 116, 35);
    }
}
