/*
 * Security gates and laser fields share one block class, split by Kind. A gate hands out a timed
 * clearance effect when right-clicked with a pass of high enough level, and near one fixed spot it
 * also sends a warning. A laser field has no collision and kills any living entity inside it,
 * except players whose clearance effect is strong enough. The gate writes the effect's amplifier
 * and the field reads it back, so the two must agree on that encoding.
 */
package xol.lostinfinity.content;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import xol.lostinfinity.item.LegacySecurityPassItem;

public final class LegacySecurityBlock extends Block {

    /**
     * Centre of the 5 by 5 by 5 cube in which a gate also shows WARNING_MESSAGE; see warningAt.
     */
    private static final BlockPos WARNING_GATE = new BlockPos(-180, 18, -478);
    private static final String WARNING_MESSAGE =
            "Warning: Very large and dangerous lifeform detected in this cave system. Proceed with extreme caution.";

    private final Kind kind;
    private final int securityLevel;

    private LegacySecurityBlock(Kind kind, int securityLevel, BlockBehaviour.Properties properties) {
        // Laser fields are built without occlusion so they don't hide neighbouring faces; gates
        // keep the given properties unchanged.
        super(kind == Kind.LASER_FIELD ? properties.noOcclusion() : properties);
        this.kind = kind;
        this.securityLevel = securityLevel;
    }

    /**
     * The constructor is private, so gate and laserField are the only ways to create this block.
     */
    static Block gate(int securityLevel, BlockBehaviour.Properties properties) {
        return new LegacySecurityBlock(Kind.GATE, securityLevel, properties);
    }

    static Block laserField(int securityLevel, BlockBehaviour.Properties properties) {
        return new LegacySecurityBlock(Kind.LASER_FIELD, securityLevel, properties);
    }

    public Kind kind() {
        return kind;
    }

    public int securityLevel() {
        return securityLevel;
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Laser fields ignore clicks and let the interaction pass on.
        if (kind != Kind.GATE) {
            return InteractionResult.PASS;
        }
        // The pass check and every effect run only on the server, and the pass must be in the main
        // hand.
        if (!level.isClientSide && player.getMainHandItem().getItem() instanceof LegacySecurityPassItem pass
                && pass.securityLevel() >= securityLevel) {
            Holder<MobEffect> clearance = LegacyWorldContent.effectHolder("security_clearance");
            // The clearance lasts 300 ticks, 15 seconds, with amplifier equal to this gate's
            // level. A level 2 gate gives amplifier 2, which entityInside reads as 2 + 1 = 3,
            // enough for fields up to level 3.
            player.addEffect(new MobEffectInstance(clearance, 300, securityLevel));
            level.playSound(null, pos, LegacyContent.sound("security_clear"), SoundSource.MASTER, 1.0F, 1.0F);
            if (warningAt(pos)) {
                player.sendSystemMessage(Component.literal(WARNING_MESSAGE).withStyle(ChatFormatting.RED));
            }
        }
        // Gates return SUCCESS on both sides whether or not the pass matched, so the click is
        // always consumed.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Entities already at zero health return early, so a body left in the field is not killed
        // again and the scanner sound is not repeated.
        if (kind != Kind.LASER_FIELD || level.isClientSide || !(entity instanceof LivingEntity living)
                || living.getHealth() <= 0.0F) {
            return;
        }
        boolean cleared = false;
        if (entity instanceof Player player) {
            Holder<MobEffect> clearance = LegacyWorldContent.effectHolder("security_clearance");
            MobEffectInstance instance = player.getEffect(clearance);
            // Cleared only if the amplifier plus one reaches the field level: amplifier 2 passes a
            // level 3 field, but not a level 4 field. A player without the effect is not cleared.
            cleared = instance != null && instance.getAmplifier() + 1 >= securityLevel;
        }
        if (!cleared) {
            // Non-player living entities can never be cleared and are always killed here.
            living.setHealth(0.0F);
            level.playSound(null, pos, LegacyContent.sound("scanner"), SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The empty collision shape lets entities move into the field's space, where entityInside
        // applies the check.
        return kind == Kind.LASER_FIELD ? Shapes.empty() : super.getCollisionShape(state, level, pos, context);
    }

    /**
     * True when each axis is within 2 of WARNING_GATE: (-178, 20, -480) qualifies, (-177, 18,
     * -478) does not.
     */
    public static boolean warningAt(BlockPos pos) {
        return Math.abs(pos.getX() - WARNING_GATE.getX()) <= 2
                && Math.abs(pos.getY() - WARNING_GATE.getY()) <= 2
                && Math.abs(pos.getZ() - WARNING_GATE.getZ()) <= 2;
    }

    public enum Kind {
        GATE,
        LASER_FIELD
    }
}
