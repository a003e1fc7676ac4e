/*
 * Registers the mod's menu types during the NeoForge registry event and keeps each one in a static
 * field for later lookup. Each factory runs when a client opens a menu and rebuilds it from the
 * extra data the server wrote. The three machine menus read a block position, the portable beacon
 * and item charger read a hand flag, recovered crafting gets the raw buffer, and the supply trader
 * reads an entity id plus a deposit flag. The accessors fail with a named message if used before
 * register has filled the fields.
 */
package xol.lostinfinity.content;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.RegisterEvent;

import xol.lostinfinity.entity.LegacySupplyTraderEntity;

public final class LegacyMenus {
    private static MenuType<LegacySapEvaporatorMenu> sapEvaporator;
    private static MenuType<LegacyNicroniumInfuserMenu> nicroniumInfuser;
    private static MenuType<LegacyCompressionTableMenu> compressionTable;
    private static MenuType<LegacyPortableBeaconMenu> portableBeacon;
    private static MenuType<LegacyItemChargerMenu> itemCharger;
    private static MenuType<LegacyRecoveredMachineMenu> recoveredCrafting;
    private static MenuType<LegacySupplyTraderMenu> supplyTrader;

    private LegacyMenus() {
    }

    public static void register(RegisterEvent event) {
        // RegisterEvent fires once per registry, so every registry other than the menu registry is
        // ignored.
        if (!event.getRegistryKey().equals(Registries.MENU)) {
            return;
        }
        event.register(Registries.MENU, helper -> {
            sapEvaporator = IMenuTypeExtension.create((id, inventory, data) -> {
                // The client resolves the position against its own level. If the block entity
                // there is missing or of another class, opening fails with an exception instead of
                // producing a menu with no backing.
                BlockPos position = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(position);
                if (blockEntity instanceof LegacySapEvaporatorBlockEntity evaporator) {
                    return new LegacySapEvaporatorMenu(id, inventory, evaporator, evaporator.dataAccess());
                }
                throw new IllegalStateException("Missing Sap Evaporator at " + position);
            });
            helper.register(location("sap_evaporator"), sapEvaporator);

            nicroniumInfuser = IMenuTypeExtension.create((id, inventory, data) -> {
                BlockPos position = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(position);
                if (blockEntity instanceof LegacyNicroniumInfuserBlockEntity infuser) {
                    return new LegacyNicroniumInfuserMenu(id, inventory, infuser, infuser.dataAccess());
                }
                throw new IllegalStateException("Missing Nicronium Infuser at " + position);
            });
            helper.register(location("nicronium_infuser"), nicroniumInfuser);

            compressionTable = IMenuTypeExtension.create((id, inventory, data) -> {
                BlockPos position = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(position);
                if (blockEntity instanceof LegacyCompressionTableBlockEntity table) {
                    return new LegacyCompressionTableMenu(id, inventory, table, table.dataAccess());
                }
                throw new IllegalStateException("Missing Compression Table at " + position);
            });
            helper.register(location("compression_table"), compressionTable);

            // The writer must send true for the main hand and false for the off hand; that one
            // boolean is all this factory reads.
            portableBeacon = IMenuTypeExtension.create((id, inventory, data) ->
                new LegacyPortableBeaconMenu(id, inventory,
                    data.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND)
            );
            helper.register(location("portable_beacon"), portableBeacon);

            itemCharger = IMenuTypeExtension.create((id, inventory, data) ->
                new LegacyItemChargerMenu(id, inventory,
                    data.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND)
            );
            helper.register(location("item_charger"), itemCharger);

            recoveredCrafting = IMenuTypeExtension.create((id, inventory, data) ->
                new LegacyRecoveredMachineMenu(id, inventory, data)
            );
            helper.register(location("recovered_crafting"), recoveredCrafting);

            supplyTrader = IMenuTypeExtension.create((id, inventory, data) -> {
                // Fields are read in the order the server wrote them: the entity id as a var-int,
                // then the deposit flag. Swapping them would misread both.
                int entityId = data.readVarInt();
                boolean deposit = data.readBoolean();
                // getEntity returns null if the client has not loaded the trader, which ends in
                // the exception below.
                Entity entity = inventory.player.level().getEntity(entityId);
                if (entity instanceof LegacySupplyTraderEntity trader) {
                    return new LegacySupplyTraderMenu(id, inventory, trader, deposit);
                }
                throw new IllegalStateException("Missing Supply Trader " + entityId);
            });
            helper.register(location("supply_trader"), supplyTrader);
        });
    }

    public static MenuType<LegacySapEvaporatorMenu> sapEvaporator() {
        // Calling an accessor before the menu registry event has run throws NullPointerException
        // with this message.
        return Objects.requireNonNull(sapEvaporator, "Sap Evaporator menu has not been registered");
    }

    public static MenuType<LegacyNicroniumInfuserMenu> nicroniumInfuser() {
        return Objects.requireNonNull(nicroniumInfuser, "Nicronium Infuser menu has not been registered");
    }

    public static MenuType<LegacyCompressionTableMenu> compressionTable() {
        return Objects.requireNonNull(compressionTable, "Compression Table menu has not been registered");
    }

    public static MenuType<LegacyPortableBeaconMenu> portableBeacon() {
        return Objects.requireNonNull(portableBeacon, "Portable Beacon menu has not been registered");
    }

    public static MenuType<LegacyItemChargerMenu> itemCharger() {
        return Objects.requireNonNull(itemCharger, "Item Charger menu has not been registered");
    }

    public static MenuType<LegacyRecoveredMachineMenu> recoveredCrafting() {
        return Objects.requireNonNull(recoveredCrafting, "Recovered crafting menu has not been registered");
    }

    public static MenuType<LegacySupplyTraderMenu> supplyTrader() {
        return Objects.requireNonNull(supplyTrader, "Supply Trader menu has not been registered");
    }

    private static ResourceLocation location(String path) {
        // tryBuild returns null for a path with characters a resource location rejects;
        // requireNonNull turns that into an immediate failure.
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }
}
