/*
 * Item that moves a player from the Overworld to a fixed spot in the celestial void dimension. It
 * carries a mob name and a numeric event type, both chosen from its id and exposed for other code
 * to read.
 */
package xol.lostinfinity.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import xol.lostinfinity.content.LegacyDimensionProtectionEvents;
import xol.lostinfinity.dimension.LegacyDimensionGeneration;

/**
 * Entry ticket for the Celestial Trial Arena.
 */
public final class LegacyTrialItem extends Item
{
    private final String mobName;
    private final byte eventType;

    private LegacyTrialItem(String mobName, byte eventType, Properties properties)
    {
        super(properties);
        this.mobName = mobName;
        this.eventType = eventType;
    }

    /**
     * Returns null for any id missing from the first switch, so the second switch only ever sees
     * trial ids. trialblaze has no case in the second switch and falls to the default, giving mob
     * name Blaze with event type 0, while trialstray gives Stray with 8.
     */
    @Nullable
    static Item tryCreate(String id, Properties properties)
    {
        String mobName = switch (id)
        {
            case "trialblaze" -> "Blaze";
            case "trialcreeper" -> "Creeper";
            case "trialenderman" -> "Enderman";
            case "trialllama" -> "Llama";
            case "trialmagmacube" -> "Magma Cube";
            case "trialpigman" -> "Pigman";
            case "trialskeleton" -> "Skeleton";
            case "trialspider" -> "Spider";
            case "trialstray" -> "Stray";
            case "trialvex" -> "Vex";
            case "trialzombie" -> "Zombie";
            case "trialshulker" -> "Shulker";
            default -> null;
        };
        if (mobName == null) return null;
        byte eventType = switch (id)
        {
            case "trialskeleton" -> 1;
            case "trialspider" -> 2;
            case "trialstray" -> 8;
            case "trialenderman" -> 4;
            case "trialcreeper" -> 3;
            case "trialllama" -> 5;
            case "trialmagmacube" -> 6;
            case "trialpigman" -> 7;
            case "trialzombie" -> 10;
            case "trialvex" -> 9;
            case "trialshulker" -> 11;
            default -> 0;
        };
        return new LegacyTrialItem(mobName, eventType, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.getItemInHand(hand);
        // The item acts only on the server, in the Overworld, for a server player; every other
        // case passes. The stack is never consumed, and if the target dimension is not loaded
        // nothing happens.
        if (level.isClientSide || !level.dimension().equals(Level.OVERWORLD)
                || !(player instanceof ServerPlayer serverPlayer))
        {
            return InteractionResultHolder.pass(stack);
        }

        ServerLevel destination = serverPlayer.getServer().getLevel(LegacyDimensionProtectionEvents.CELESTIAL_VOID);
        if (destination != null)
        {
            // Prepares the entry area around the arrival point before the player is moved; the
            // teleport below targets the same coordinates.
            LegacyDimensionGeneration.ensureEntryArea(destination, new BlockPos(521, 32, 527),
                                                       new ChunkPos(31, 31));
            // The player's yaw is kept and the pitch is levelled. Zeroing motion afterwards stops
            // velocity carried over from the Overworld from moving the player on arrival.
            serverPlayer.teleportTo(destination, 521.0, 32.0, 527.0, serverPlayer.getYRot(), 0.0f);
            serverPlayer.setDeltaMovement(0.0, 0.0, 0.0);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag)
    {
        tooltip.add(Component.literal("Overworld: Teleport to the Celestial Trial Arena.")
                              .withStyle(ChatFormatting.GOLD));
        // The mob name comes from the first switch in tryCreate, giving text such as "Trial of the
        // Magma Cube".
        tooltip.add(Component.literal("Can be used in the Arena to begin the Trial of the " + this.mobName + ".")
                              .withStyle(ChatFormatting.GREEN));
    }

    public String mobName()
    {
        return this.mobName;
    }

    /**
     * The value comes from the second switch in tryCreate; only trialblaze gets 0.
     */
    public byte eventType()
    {
        return this.eventType;
    }
}
