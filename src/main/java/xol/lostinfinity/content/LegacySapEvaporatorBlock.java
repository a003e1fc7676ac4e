/*
 * Hooks the sap evaporator's block entity into server ticking: the fuel machine base is given the
 * entity class and a description, and each server tick is passed straight to
 * LegacySapEvaporatorBlockEntity.serverTick with the level and current state.
 */
package xol.lostinfinity.content;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The sap evaporator; its block entity boils sap while a log burns. */
public final class LegacySapEvaporatorBlock extends LegacyFuelMachineBlock<LegacySapEvaporatorBlockEntity> {
    LegacySapEvaporatorBlock(BlockBehaviour.Properties properties) {
        super(properties, LegacySapEvaporatorBlockEntity.class, "Boils sap down into syrup.");
    }

    @Override
    protected void serverTick(LegacySapEvaporatorBlockEntity evaporator, ServerLevel level, BlockState state) {
        evaporator.serverTick(level, state);
    }
}
