/*
 * A stationary 10-life mob with a synced awake flag and no AI goals. When it truly dies while
 * awake and its block is empty, it plays a sound and places an ore block where it stood. The sound
 * and the block are looked up by id and skipped independently when either is missing.
 */
package xol.lostinfinity.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;

public class LegacyRockwormEntity extends LegacyMob {

    private static final EntityDataAccessor<Boolean> AWAKE =
            SynchedEntityData.defineId(LegacyRockwormEntity.class,
                    EntityDataSerializers.BOOLEAN);

    /**
     * Set to 0 whenever setRockwormAwake changes the flag.
     */
    private int sleepTimer = 0;

    public LegacyRockwormEntity(EntityType<? extends LegacyRockwormEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 1000 health, full knockback resistance and a 64-block follow range; 0.42 attack damage.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0D)
                .add(Attributes.MOVEMENT_SPEED, 1.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.42D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(AWAKE, false);
    }

    /**
     * Left empty, so the mob has no movement or targeting goals.
     */
    @Override
    protected void registerGoals() {
    }

    public boolean isRockwormAwake() {
        return entityData.get(AWAKE);
    }

    public void setRockwormAwake(boolean awake) {
        // Awake state is synced to clients so they can read it.
        this.entityData.set(AWAKE, awake);
        this.sleepTimer = 0;
    }

    @Override
    public int getRecoveredNumberOfLives() {
        return 10;
    }

    @Override
    public void onRecoveredTrueDeath() {
        // The pattern match limits this to the server and binds the level used below.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Both conditions are needed: the ore is placed only if the mob was awake and its block
        // position is empty.
        if (isRockwormAwake() && serverLevel.isEmptyBlock(blockPosition())) {
            SoundEvent tumble = LegacyContent.sound("rock_tumble");
            if (tumble != null) {
                serverLevel.playSound(null, blockPosition(), tumble, SoundSource.HOSTILE, 1.5F, 1.0F);
            }

            Block ioniteOre = LegacyContent.block("ionite_ore");
            if (ioniteOre != null) {
                serverLevel.setBlockAndUpdate(blockPosition(), ioniteOre.defaultBlockState());
            }
        }
    }
}
