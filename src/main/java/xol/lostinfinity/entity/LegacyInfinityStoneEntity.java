/*
 * Represents a floating stone whose type index is held as a synced byte and selects one of fifteen
 * item ids. The index is clamped whenever it is set, saved under "StoneType", and restored through
 * the same clamping setter. Interacting on the server removes the entity and gives the player the
 * matching item, dropping it at the player when the inventory is full.
 */
package xol.lostinfinity.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;

/**
 * Infinity Stone entity with a replicated stone-type id.
 * Right-clicking banks the corresponding item.
 */
public final class LegacyInfinityStoneEntity extends LegacyMob {
	/**
	 * Read back as an unsigned int, so a stored byte maps to 0..255 before it is used as an array
	 * index.
	 */
	private static final EntityDataAccessor<Byte> STONE_TYPE = SynchedEntityData.defineId(LegacyInfinityStoneEntity.class, EntityDataSerializers.BYTE);

	/**
	 * Position in this array is the stone type: type 0 is the first entry and type 14 the last.
	 */
	private static final String[] STONE_ITEMS = {
			"cube_duality", "cube_aspiration", "cube_corruption", "cube_ingenuity", "cube_misdirection",
			"cube_vengeance", "cube_retrospection", "cube_dread", "cube_anxiety", "cube_imposition",
			"cube_ambition", "cube_perception", "cube_anticipation", "cube_resolve", "cube_cruelty"
	};

	public LegacyInfinityStoneEntity(EntityType<? extends LegacyMob> type, Level level) {
		super(type, level);
		this.setNoGravity(true);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(STONE_TYPE, (byte) 0);
	}

	public int getStoneType() {
		return Byte.toUnsignedInt(this.entityData.get(STONE_TYPE));
	}

	public void setStoneType(int stoneType) {
		// Clamps into 0..14, so setStoneType(20) stores 14 and setStoneType(-3) stores 0, which
		// keeps the lookup in getStoneItemId inside the array.
		this.entityData.set(STONE_TYPE, (byte) Math.max(0, Math.min(STONE_ITEMS.length - 1, stoneType)));
	}

	public String getStoneItemId() {
		return STONE_ITEMS[this.getStoneType()];
	}

	@Override
	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		compound.putByte("StoneType", (byte) this.getStoneType());
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		// Goes through the clamping setter, so an out-of-range saved byte is pulled into 0..14
		// instead of being loaded as is.
		this.setStoneType(compound.getByte("StoneType"));
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// The client only reports success; the item is granted on the server alone.
		if (this.level().isClientSide) {
			return InteractionResult.SUCCESS;
		}
		Item stone = LegacyContent.item(this.getStoneItemId());
		// If the id has no registered item, the entity stays and the interaction passes.
		if (stone == null) {
			return InteractionResult.PASS;
		}
		ItemStack given = new ItemStack(stone);
		this.discard();
		// When the inventory cannot take the stack, it is dropped at the player instead.
		if (!player.getInventory().add(given)) {
			player.drop(given, false);
		}
		// Types 13 and 14 map to "cube_resolve" and "cube_cruelty".
		if (this.getStoneType() >= 13) {
			// The last two stones also draw a warning.
			String name = player.getName().getString();
			player.sendSystemMessage(Component.literal("Looming voice: Yet another stone " + name + "... And if that wasn't enough, your helping a dark force we've locked away. Don't push your luck " + name + ", you don't want to deal with us.").withStyle(ChatFormatting.ITALIC, ChatFormatting.LIGHT_PURPLE));
		}
		return InteractionResult.CONSUME;
	}
}
