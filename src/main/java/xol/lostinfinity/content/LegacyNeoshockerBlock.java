/*
 * Block with an "amount" state from 0 to 2. Only at amount 2 does it hurt players who step on it,
 * on the server side only, and only if they are alive and not in instabuild mode.
 */
package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class LegacyNeoshockerBlock extends Block {
    public static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 2);

    public LegacyNeoshockerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
    }

    public BlockState withAmount(int amount) {
        // Out-of-range inputs are clamped, e.g. withAmount(5) gives amount 2 and withAmount(-1)
        // gives amount 0.
        return defaultBlockState().setValue(AMOUNT, Math.max(0, Math.min(2, amount)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AMOUNT);
    }

    @Override
    public void stepOn(Level level, BlockPos position, BlockState state, Entity entity) {
        super.stepOn(level, position, state, entity);
        if (level.isClientSide || !(entity instanceof Player player) || state.getValue(AMOUNT) != 2) {
            return;
        }
        // The tickCount check lets damage apply only on ticks where the player's tick count is a
        // multiple of 3.
        if (player.getAbilities().instabuild || !player.isAlive() || player.tickCount % 3 != 0) {
            return;
        }
        // Health is set directly instead of going through a damage source, so no damage reduction
        // applies; with max health 20 each hit removes 5, and four hits empty a full bar.
        player.setHealth(player.getHealth() - player.getMaxHealth() / 4.0F);
        // Reducing health this way does not by itself go through the normal death path, so die is
        // called explicitly with a generic source.
        if (player.getHealth() <= 0.0F) {
            player.die(player.damageSources().generic());
        }
    }
}
