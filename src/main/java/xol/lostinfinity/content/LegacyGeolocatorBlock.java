package xol.lostinfinity.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;

/**
 * The labyrinth geolocators. The core (type 4) turns a deviant globe into a geolocation orb that
 * needs three visits, each to the coloured locator (types 0 to 3) the orb names; a correct visit
 * counts down and names another colour, the last one turns the orb into two geocoordinated orbs,
 * and an orb without data breaks on any coloured locator.
 */
public final class LegacyGeolocatorBlock extends Block {
    /**
     * NBT key on the orb for the number of visits still needed.
     */
    private static final String COUNT = "geocount";
    /**
     * NBT key on the orb for the colour of the locator it names, 0 to 3.
     */
    private static final String TYPE = "geolocator";
    private final int locatorType;

    LegacyGeolocatorBlock(int locatorType, BlockBehaviour.Properties properties) {
        super(properties);
        this.locatorType = locatorType;
    }

    public int locatorType() {
        return locatorType;
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.getItemInHand(hand);
        // The client only reports success. The globe, the random colour and the orb are all
        // handled on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (locatorType == 4) {
            if (!held.is(LegacyContent.item("deviant_globe"))) {
                return InteractionResult.PASS;
            }
            // Each use takes one globe, whatever the stack size.
            held.shrink(1);
            ItemStack orb = new ItemStack(LegacyContent.item("geolocation_orb"));
            CompoundTag data = LegacyItemStackData.getOrCreate(orb);
            data.putInt(COUNT, 3);
            // A random colour from 0 to 3, one of the coloured locator types.
            data.putInt(TYPE, level.random.nextInt(4));
            ItemEntity drop = new ItemEntity(level, player.getX(), player.getY(), player.getZ(), orb);
            // The orb lands at the player's feet without the usual spread.
            drop.setDeltaMovement(Vec3.ZERO);
            level.addFreshEntity(drop);
            return InteractionResult.CONSUME;
        }
        if (!held.is(LegacyContent.item("geolocation_orb"))) {
            return InteractionResult.PASS;
        }
        CompoundTag data = LegacyItemStackData.get(held);
        if (data == null || !data.contains(COUNT) || !data.contains(TYPE)) {
            // This clears the whole hand, so a stack of several orbs without data is lost at once.
            player.setItemInHand(hand, ItemStack.EMPTY);
            return InteractionResult.CONSUME;
        }
        int current = data.getInt(TYPE);
        if (current != locatorType) {
            // A wrong colour uses up the click but leaves the orb as it was.
            return InteractionResult.CONSUME;
        }
        // A new orb holds 3. Visits go 3 to 2, then 2 to 1, and the third visit gives 0 and pays
        // out.
        int remaining = data.getInt(COUNT) - 1;
        if (remaining <= 0) {
            // The two geocoordinated orbs replace the whole held stack.
            player.setItemInHand(hand, new ItemStack(LegacyContent.item("geocoordinated_orb"), 2));
            return InteractionResult.CONSUME;
        }
        // The next colour is drawn from the three others.
        int next = level.random.nextInt(3);
        data.putInt(COUNT, remaining);
        // This skips over the current colour. With current 1, draws of 0, 1 and 2 give 0, 2 and 3,
        // never 1.
        data.putInt(TYPE, next >= current ? next + 1 : next);
        LegacyItemStackData.sync(held);
        return InteractionResult.CONSUME;
    }
}
