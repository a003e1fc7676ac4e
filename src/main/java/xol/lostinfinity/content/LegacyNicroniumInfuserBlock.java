/*
 * Connects the nicronium infuser block to its block entity. The fuel-machine base receives the
 * entity class and a description line. Each server tick is handed to the entity's own serverTick.
 * When a player places the block, the entity found at that position records the player; other
 * placers, or a position holding no infuser entity, are skipped.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The nicronium infuser; it also remembers who placed it, since its aura spares that player. */
public final class LegacyNicroniumInfuserBlock extends LegacyFuelMachineBlock<LegacyNicroniumInfuserBlockEntity> {
    LegacyNicroniumInfuserBlock(BlockBehaviour.Properties properties) {
        super(properties, LegacyNicroniumInfuserBlockEntity.class, "Infuses Nicronium with energy from Polarcronite.");
    }

    @Override
    protected void serverTick(LegacyNicroniumInfuserBlockEntity infuser, ServerLevel level, BlockState state) {
        infuser.serverTick(level, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos position, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, position, state, placer, stack);
        // A null placer fails the instanceof test, so no separate null check is needed; both
        // patterns must match before the placer is stored.
        if (placer instanceof Player player && level.getBlockEntity(position) instanceof LegacyNicroniumInfuserBlockEntity infuser) {
            infuser.setPlacer(player);
        }
    }
}
