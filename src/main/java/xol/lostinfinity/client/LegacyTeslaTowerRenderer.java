/*
 * Draws lightning strips from a machine block entity to the block positions stored in its legacy
 * data. render reads the TeslaActive flag and the TeslaBeam array of packed positions, and picks
 * one of three bolt textures by game time. It hands at most six links within 64 blocks to
 * drawChain. drawChain cuts each link into one-block segments, and quad and vertex emit one flat
 * textured strip per segment in the block entity's local space.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyMachineBlockEntity;

public final class LegacyTeslaTowerRenderer implements BlockEntityRenderer<LegacyMachineBlockEntity> {

    /**
     * Only the first six entries of TeslaBeam are considered; any further entries are never drawn.
     */
    private static final int MAX_RENDER_LINKS = 6;

    /**
     * Links are compared by squared length against 64*64 = 4096. A link at offset (40,0,50) has
     * 1600+2500 = 4100 and is skipped whole, not clipped.
     */
    private static final double MAX_RENDER_DISTANCE = 64.0;

    private static final ResourceLocation BRIGHT = ResourceLocation.tryBuild("lostinfinity", "textures/particle/lightning_bolt_bright.png");

    private static final ResourceLocation BLUE = ResourceLocation.tryBuild("lostinfinity", "textures/particle/lightning_bolt_blue.png");

    private static final ResourceLocation YELLOW = ResourceLocation.tryBuild("lostinfinity", "textures/particle/lightning_bolt.png");

    public LegacyTeslaTowerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            LegacyMachineBlockEntity blockEntity,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay) {
        CompoundTag data = blockEntity.legacyData();
        // Nothing is drawn unless the flag is set and the entity is in a level, because the
        // texture choice below needs the level's game time.
        if (!data.getBoolean("TeslaActive") || blockEntity.getLevel() == null) {
            return;
        }

        long[] links = data.getLongArray("TeslaBeam");
        if (links.length == 0) {
            return;
        }

        long time = blockEntity.getLevel().getGameTime();
        // The texture changes every tick in a cycle of three. Time 30 gives the bright texture, 31
        // blue, and 32 yellow.
        ResourceLocation texture = switch ((int) (time % 3L)) {
            case 1 -> BLUE;
            case 2 -> YELLOW;
            default -> BRIGHT;
        };

        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(texture));
        PoseStack.Pose entry = pose.last();
        BlockPos origin = blockEntity.getBlockPos();
        int count = Math.min(links.length, MAX_RENDER_LINKS);
        for (int index = 0; index < count; index++) {
            // Each long is unpacked with BlockPos.of. The offset is taken from this block because
            // the pose is already at the block's corner.
            BlockPos target = BlockPos.of(links[index]);
            Vec3 delta = new Vec3(
                    target.getX() - (double) origin.getX(),
                    target.getY() - (double) origin.getY(),
                    target.getZ() - (double) origin.getZ());
            if (delta.lengthSqr() > MAX_RENDER_DISTANCE * MAX_RENDER_DISTANCE) {
                continue;
            }
            drawChain(consumer, entry, packedOverlay, delta);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(LegacyMachineBlockEntity blockEntity) {
        // Beams reach up to 64 blocks away, so they must keep drawing when the block itself is
        // outside the view.
        return true;
    }

    private static void drawChain(VertexConsumer consumer, PoseStack.Pose entry, int packedOverlay, Vec3 delta) {
        double length = delta.length();
        // A link to this very block has no direction to normalise, so it is skipped.
        if (length < 0.0001) {
            return;
        }
        Vec3 direction = delta.normalize();
        // Crossing with straight up gives a horizontal side vector. A vertical beam makes that
        // product zero, so the X axis is used instead. Scaling to 0.055 makes the strip 0.11 wide.
        Vec3 side = direction.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 0.0001) {
            side = direction.cross(new Vec3(1.0, 0.0, 0.0));
        }
        side = side.normalize().scale(0.055);

        // Both ends are offset by 0.5, so the strip runs from this block's centre to the target
        // block's centre.
        Vec3 start = new Vec3(0.5, 0.5, 0.5);
        // There are ceil(length) segments, with at least one. A 2.5-block link gives segments 0–1,
        // 1–2 and 2–2.5, because the last end is clamped to the length.
        int segments = Math.max(1, (int) Math.ceil(length));
        for (int segment = 0; segment < segments; segment++) {
            double fromDistance = Math.min((double) segment, length);
            double toDistance = Math.min((double) segment + 1.0, length);
            Vec3 from = start.add(direction.scale(fromDistance));
            Vec3 to = start.add(direction.scale(toDistance));
            // The distances along the beam are also passed as the V coordinates, so V rises by one
            // for each full block of beam.
            quad(consumer, entry, packedOverlay, from, to, side, (float) fromDistance, (float) toDistance);
        }
    }

    private static void quad(
            VertexConsumer consumer,
            PoseStack.Pose entry,
            int packedOverlay,
            Vec3 from,
            Vec3 to,
            Vec3 side,
            float fromV,
            float toV) {
        // The corners go from−side, to−side, to+side, from+side, forming one quad. U is 1 on the
        // minus side and 0 on the plus side.
        vertex(consumer, entry, packedOverlay, from.subtract(side), 1.0f, fromV);
        vertex(consumer, entry, packedOverlay, to.subtract(side), 0.0f, toV);
        vertex(consumer, entry, packedOverlay, to.add(side), 0.0f, toV);
        vertex(consumer, entry, packedOverlay, from.add(side), 1.0f, fromV);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose entry, int packedOverlay, Vec3 position, float u, float v) {
        // Every vertex is white at alpha 235. The overlay is split into its low and high 16 bits.
        // The light is fixed at 240,240, so packedLight has no effect, and the normal always
        // points up in pose space.
        consumer.addVertex(entry.pose(), (float) position.x, (float) position.y, (float) position.z)
                .setColor(255, 255, 255, 235)
                .setUv(u, v)
                .setUv1(packedOverlay & 0xffff, packedOverlay >>> 16 & 0xffff)
                .setUv2(240, 240)
                .setNormal(entry, 0.0f, 1.0f, 0.0f);
    }

}
