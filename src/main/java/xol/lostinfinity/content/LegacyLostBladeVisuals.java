package xol.lostinfinity.content;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class LegacyLostBladeVisuals {
    public static final ResourceLocation TEXTURE = Objects.requireNonNull(
            ResourceLocation.tryBuild("lostinfinity", "textures/entity/lost_blade.png"));

    public static final float SCALE = 0.25f;

    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 256;

    public static final int MODEL_BOX_COUNT = 88;

    private LegacyLostBladeVisuals() {
    }

    /**
     * Returns the idle roll of a standing-by blade for its pose (0 to 5), in radians.
     */
    public static float standbyRollRadians(int pose) {
        float degrees = switch (pose) {
            case 0 -> -15.0f;
            case 1 -> -30.0f;
            case 2 -> -45.0f;
            case 3 -> 15.0f;
            case 4 -> 30.0f;
            case 5 -> 45.0f;
            default -> 0.0f;
        };
        return degrees * ((float) Math.PI / 180.0f);
    }

    /**
     * Inactive blades are hidden only from their owner in first person.
     */
    public static boolean shouldRender(boolean active, boolean ownerIsViewer, boolean firstPerson) {
        return active || !ownerIsViewer || !firstPerson;
    }
}
