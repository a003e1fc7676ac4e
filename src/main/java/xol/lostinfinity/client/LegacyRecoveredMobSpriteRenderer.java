/*
 * Draws recovered mobs as cheap placeholders. Most ids get one camera-facing textured quad, with
 * its texture picked by id in getTextureLocation, its size set by scaleFor and its shape set by
 * idScale. "ghostcopy" instead poses a reused slim player model. "nuclear_explosion" draws crossed
 * quads and contracting rings, all driven by the entity's nuclear animation tick. Callers can use
 * supports to test an id against SUPPORTED, and the two vertex helpers write every quad with no
 * overlay and the packed light.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Set;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.entity.LegacyInfinityStoneEntity;

/** Cheap camera-facing placeholders for recovered projectile/effect mobs. */
final class LegacyRecoveredMobSpriteRenderer extends EntityRenderer<LegacyMob> {
    /**
     * Set.of gives an immutable set and throws at class initialisation if an id is listed twice.
     * getTextureLocation and scaleFor map more ids than this set holds, but supports reports only
     * these.
     */
    private static final Set<String> SUPPORTED = Set.of("andromeda", "coursering",
            "forbiddenbrand", "ghostcopy", "ionexplosion", "mark_of_despair", "mushmerra", "mushmerra_clone",
            "nitroexplosion", "nuclear_explosion", "particletrojan", "rocket_strapped_explosive");

    /**
     * Baked once per renderer and mutated on every ghostcopy frame; each part angle it uses is
     * overwritten before drawing, so one entity's pose never leaks into the next.
     */
    private final PlayerModel<LegacyMob> ghostModel;

    LegacyRecoveredMobSpriteRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.ghostModel = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
    }

    /**
     * Exact, case-sensitive match; contains(null) on a Set.of set throws NullPointerException.
     */
    static boolean supports(String id) { return SUPPORTED.contains(id); }

    @Override
    public boolean shouldRender(LegacyMob entity, net.minecraft.client.renderer.culling.Frustum camera,
            double x, double y, double z) {
        // Frustum culling is skipped for the blast because its geometry reaches far past the
        // bounding box: the outermost ring is up to 10 + 5 * 10 = 60 blocks wide and the late
        // sphere up to 360.
        return "nuclear_explosion".equals(entity.getRecoveredId()) || super.shouldRender(entity, camera, x, y, z);
    }

    @Override
    public void render(LegacyMob entity, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        if ("ghostcopy".equals(entity.getRecoveredId())) {
            renderGhostCopy(entity, partialTick, pose, buffers, light);
            return;
        }
        if ("nuclear_explosion".equals(entity.getRecoveredId())) {
            renderNuclearExplosion(entity, partialTick, pose, buffers, light);
            return;
        }
        // Generic path: a single billboard quad for every other id.
        ResourceLocation texture = getTextureLocation(entity);
        float scale = scaleFor(entity);
        pose.pushPose();
        pose.scale(scale, scale, scale);
        // Applying the camera rotation makes the quad face the viewer, and the 180-degree Y turn
        // puts its textured front toward the camera.
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        PoseStack.Pose last = pose.last();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(texture));
        // For "cthulhu", idScale 1.2 gives half 0.6, bottom -0.3 and top 0.9; after scaleFor's 2.5
        // the quad is 3 wide and spans -0.75 to 2.25, sitting mostly above the entity origin.
        float half = idScale(entity) * 0.5F;
        float bottom = -idScale(entity) * 0.25F;
        float top = idScale(entity) * 0.75F;
        // The bottom corners take v = 1 so the texture stands upright.
        vertex(consumer, last, light, -half, bottom, 0.0F, 1.0F);
        vertex(consumer, last, light, half, bottom, 1.0F, 1.0F);
        vertex(consumer, last, light, half, top, 1.0F, 0.0F);
        vertex(consumer, last, light, -half, top, 0.0F, 0.0F);
        pose.popPose();
        // Runs after popPose so the base renderer works in the unscaled, unrotated pose.
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Draws the blast core as three crossed quads that grow, shrink and flash out over the animation, plus up
     * to six rotating rings that contract while the blast charges.
     */
    private void renderNuclearExplosion(LegacyMob entity, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        final int ringCount = 6;
        final float ringWidth = 10.0F;
        // Tick phases, using the formula below: below 150 the sphere grows, for example tick 90
        // gives 3.0. From 150 to 155 it shrinks from 5.2 to 0. From 155 to 160 the third branch's
        // position is negative and clamps to 0, so nothing is drawn. From 160 to 200 it expands to
        // 360, and at 200 or later it is 0.
        float ticks = entity.getNuclearAnimationTick();
        float sphereSize = ticks < 150.0F ? (ticks + 6.0F * partialTick) / 30.0F
                : ticks < 155.0F ? MthLerp(0.0F, 5.2F, (155.0F - ticks - partialTick) / 5.0F)
                        : ticks < 200.0F ? MthLerp(0.0F, 360.0F, (ticks + partialTick - 160.0F) / 40.0F) : 0.0F;
        // Fades only in the last 20 ticks, for example tick 190 gives 0.5; it ignores partialTick,
        // so the fade steps once per tick.
        float alpha = ticks > 180.0F ? Math.max(0.0F, (200.0F - ticks) / 20.0F) : 1.0F;

        pose.pushPose();
        PoseStack.Pose last = pose.last();
        if (sphereSize > 0.0F) {
            VertexConsumer body = buffers.getBuffer(RenderType.entityTranslucent(
                    texture("textures/particle/bomber_explosion.png")));
            // Three perpendicular planes, horizontal (y = 0), XY (z = 0) and YZ (x = 0), each
            // spanning plus or minus sphereSize, imitate a sphere from any angle.
            quad(body, last, light, -sphereSize, 0.0F, sphereSize, -sphereSize, 0.0F, -sphereSize,
                    sphereSize, 0.0F, -sphereSize, sphereSize, 0.0F, sphereSize, alpha);
            quad(body, last, light, -sphereSize, sphereSize, 0.0F, -sphereSize, -sphereSize, 0.0F,
                    sphereSize, -sphereSize, 0.0F, sphereSize, sphereSize, 0.0F, alpha);
            quad(body, last, light, 0.0F, -sphereSize, sphereSize, 0.0F, -sphereSize, -sphereSize,
                    0.0F, sphereSize, -sphereSize, 0.0F, sphereSize, sphereSize, alpha);
        }

        // Rings show only during the charge phase, before the collapse starts at tick 150.
        if (ticks < 150.0F) {
            VertexConsumer rings = buffers.getBuffer(RenderType.entityTranslucent(
                    texture("textures/particle/nuclear_ring.png")));
            float credits = 10.0F;
            int changeSpeed = 5;
            // offset cycles from 0 to 1 every 5 ticks. Radius goes from 10 to 0 at the same time,
            // and ringWidth is also 10, so each ring slides inward onto the next ring's slot and
            // the loop looks like one continuous contraction.
            float offset = (ticks + partialTick) % changeSpeed / changeSpeed;
            float radius = MthLerp(credits, 0.0F, offset);
            // Integer division truncates toward zero, so every tick below 125 gives a large value
            // that is capped at 6. Tick 125 gives 5, and ticks 145 to 149 give 1, so outer rings
            // drop out one by one as the charge ends.
            int maximumRing = Math.min(ringCount - (entity.getNuclearAnimationTick() - 120) / changeSpeed,
                    ringCount);
            // Tick 0 gives 5, so only the outermost ring shows. Every 5 ticks one more inner ring
            // appears, and from tick 25 all rings from index 0 are drawn.
            int minimumRing = Math.max(ringCount - 1 - entity.getNuclearAnimationTick() / changeSpeed, 0);
            for (int i = minimumRing; i < maximumRing; ++i) {
                float size = radius + i * ringWidth;
                // The two outermost rings fade in. Ring 5 goes from 0 to 0.5 and ring 4 from 0.5
                // to 1 as offset runs from 0 to 1, so a ring entering at the edge reaches full
                // opacity as it moves inward.
                float ringAlpha = i >= ringCount - 2 ? (offset + (float) ringCount - (float) i - 1.0F) * 0.5F : 1.0F;
                pose.pushPose();
                // Each ring index has its own X, Y and Z angles from the entity, applied in that
                // order inside its own push and pop.
                pose.mulPose(Axis.XP.rotationDegrees(entity.getNuclearRotationX(i)));
                pose.mulPose(Axis.YP.rotationDegrees(entity.getNuclearRotationY(i)));
                pose.mulPose(Axis.ZP.rotationDegrees(entity.getNuclearRotationZ(i)));
                PoseStack.Pose ringLast = pose.last();
                // Flat square at y = 0.5 in the ring's rotated frame; UV corners match quad.
                vertex(rings, ringLast, light, -size, 0.5F, size, 0.0F, 1.0F, ringAlpha);
                vertex(rings, ringLast, light, -size, 0.5F, -size, 0.0F, 0.0F, ringAlpha);
                vertex(rings, ringLast, light, size, 0.5F, -size, 1.0F, 0.0F, ringAlpha);
                vertex(rings, ringLast, light, size, 0.5F, size, 1.0F, 1.0F, ringAlpha);
                pose.popPose();
            }
        }
        pose.popPose();
    }

    /**
     * Clamps position to 0 to 1, so out-of-range positions hold the end values; for example
     * MthLerp(0, 360, -0.1) returns 0.
     */
    private static float MthLerp(float start, float end, float position) {
        return start + (end - start) * Math.max(0.0F, Math.min(1.0F, position));
    }

    /**
     * Corners take UVs (0,1), (0,0), (1,0), (1,1) in order, so the corners must be passed in
     * winding order around the quad.
     */
    private static void quad(VertexConsumer consumer, PoseStack.Pose last, int light,
            float x0, float y0, float z0, float x1, float y1, float z1,
            float x2, float y2, float z2, float x3, float y3, float z3, float alpha) {
        vertex(consumer, last, light, x0, y0, z0, 0.0F, 1.0F, alpha);
        vertex(consumer, last, light, x1, y1, z1, 0.0F, 0.0F, alpha);
        vertex(consumer, last, light, x2, y2, z2, 1.0F, 0.0F, alpha);
        vertex(consumer, last, light, x3, y3, z3, 1.0F, 1.0F, alpha);
    }

    /**
     * Poses the slim player model from the ghost copy's stored part angles and renders it with the copied
     * player's skin, tinted by the ghost's colour and alpha.
     */
    private void renderGhostCopy(LegacyMob entity, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        net.minecraft.world.entity.player.Player player = entity.getRecoveredGhostCopyPlayer();
        // Uses the copied player's skin only when that player is a client-side player; otherwise
        // it uses the spectral particle texture, the same rule as ghostCopyTexture.
        ResourceLocation texture = player instanceof net.minecraft.client.player.AbstractClientPlayer client
                ? client.getSkin().texture() : texture("textures/particle/spectral.png");
        // Clears flags that setupAnim would read, so the base pose ignores riding, crouching,
        // swing and child state.
        ghostModel.young = false;
        ghostModel.riding = false;
        ghostModel.crouching = false;
        ghostModel.attackTime = 0.0F;
        // Zero limb swing gives a neutral base pose; the head, arm and leg angles are replaced
        // just below.
        ghostModel.setupAnim(entity, 0.0F, 0.0F, entity.tickCount + partialTick,
                entity.getYRot(), entity.getXRot());
        // Drift grows by 0.03 per tick, for example 3.0 at tick 100, and each part multiplies it
        // by its own move adjustment.
        float anim = (entity.tickCount + partialTick) * 0.03F;
        // Stored angles 0 to 8 cover the head, left arm and left leg on x, y and z. The gains are
        // 1.5, 0.5 and 1.5 for the head, 4.5 for the arm and 1.5 for the leg.
        ghostModel.head.xRot = entity.getRecoveredGhostCopyAngle(0) * 1.5F
                + anim * entity.getRecoveredGhostCopyMoveAdjustment(0);
        ghostModel.head.yRot = entity.getRecoveredGhostCopyAngle(1) * 0.5F
                + anim * entity.getRecoveredGhostCopyMoveAdjustment(1);
        ghostModel.head.zRot = entity.getRecoveredGhostCopyAngle(2) * 1.5F
                + anim * entity.getRecoveredGhostCopyMoveAdjustment(2);
        ghostModel.leftArm.xRot = entity.getRecoveredGhostCopyAngle(3) * 4.5F
                + anim * entity.getRecoveredGhostCopyMoveAdjustment(3);
        ghostModel.leftArm.yRot = entity.getRecoveredGhostCopyAngle(4) * 4.5F
                + anim * entity.getRecoveredGhostCopyMoveAdjustment(4);
        ghostModel.leftArm.zRot = entity.getRecoveredGhostCopyAngle(5) * 4.5F
                + anim * entity.getRecoveredGhostCopyMoveAdjustment(5);
        // The right limbs mirror the left: same x angle, negated y and z, so the pose stays
        // symmetric.
        ghostModel.rightArm.xRot = ghostModel.leftArm.xRot;
        ghostModel.rightArm.yRot = -ghostModel.leftArm.yRot;
        ghostModel.rightArm.zRot = -ghostModel.leftArm.zRot;
        ghostModel.leftLeg.xRot = entity.getRecoveredGhostCopyAngle(6) * 1.5F
                + anim * entity.getRecoveredGhostCopyMoveAdjustment(6);
        ghostModel.leftLeg.yRot = entity.getRecoveredGhostCopyAngle(7) * 1.5F
                + anim * entity.getRecoveredGhostCopyMoveAdjustment(7);
        ghostModel.leftLeg.zRot = entity.getRecoveredGhostCopyAngle(8) * 1.5F
                + anim * entity.getRecoveredGhostCopyMoveAdjustment(8);
        ghostModel.rightLeg.xRot = ghostModel.leftLeg.xRot;
        ghostModel.rightLeg.yRot = -ghostModel.leftLeg.yRot;
        ghostModel.rightLeg.zRot = -ghostModel.leftLeg.zRot;
        float color = entity.getRecoveredGhostCopyColor();
        float alpha = entity.getRecoveredGhostCopyAlpha();
        pose.pushPose();
        pose.scale(entity.getRecoveredGhostCopyScale(), entity.getRecoveredGhostCopyScale(),
                entity.getRecoveredGhostCopyScale());
        // Player model space points down, so the flip stands the model upright, and the 1.501
        // shift moves its feet to the entity origin.
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.translate(0.0F, -1.501F, 0.0F);
        // Colour is written into all three channels, so the ghost is a grey tint at the given
        // alpha.
        ghostModel.renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(texture)), light,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                net.minecraft.util.FastColor.ARGB32.colorFromFloat(alpha, color, color, color));
        pose.popPose();
        // Passes the entity's own yaw instead of the yaw argument.
        super.render(entity, entity.getYRot(), partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyMob entity) {
        // Switching on a null id throws NullPointerException, and any unknown id falls back to the
        // white dot.
        return switch (entity.getRecoveredId()) {
            case "cthulhu" -> texture("textures/entity/cthulhu/cthulhu.png");
            case "cthulhu_tentacle", "cthulhu_tentacle_persist" -> texture("textures/entity/cthulhu/tentacle.png");
            // The statue type picks the colour in celestialTexture.
            case "celestial_statue" -> celestialTexture(entity.getCelestialStatueType());
            case "aura_of_allegiance" -> texture("textures/stone/cube_resolve.png");
            case "andromeda" -> texture("textures/entity/andromeda.png");
            case "sea_serpent" -> texture("textures/entity/sea/sea_serpent.png");
            case "leviathan" -> texture("textures/entity/sea/leviathan.png");
            case "tentacletrap" -> texture("textures/entity/tentacle_trap.png");
            case "stormbomb" -> texture("textures/entity/storm_bomb.png");
            case "thunderbomb" -> texture("textures/entity/thunder_bomb.png");
            case "rocket_strapped_explosive" -> texture("textures/entity/rocket_mount.png");
            case "sandattack" -> texture("textures/entity/sand_attack.png");
            case "plasmaexplosion" -> texture("textures/entity/plasma_explosion.png");
            case "x_screacher" -> texture("textures/entity/xscreacher.png");
            case "coursering" -> texture("textures/particle/generic_dot_yellow.png");
            case "infinitystone" -> infinityStoneTexture(entity);
            case "ghostcopy" -> ghostCopyTexture(entity);
            case "multiverseghost" -> texture("textures/particle/spectral.png");
            case "mark_of_despair" -> texture("textures/particle/quantum_mark.png");
            case "nuclear_explosion" -> texture("textures/particle/nuclear_blast.png");
            case "particletrojan" -> texture("textures/particle/bad_magic.png");
            case "forbiddenbrand" -> texture("textures/particle/dark_magic.png");
            case "mushmerra", "mushmerra_clone" -> texture("textures/entity/fungal/mushmerra.png");
            case "ionexplosion" -> texture("textures/particle/ion_blast.png");
            case "nitroexplosion" -> texture("textures/particle/explosion_orange.png");
            default -> texture("textures/particle/generic_dot_white.png");
        };
    }

    /**
     * Only types 1 to 3 have their own colour; any other value, including 0 or a negative, gives
     * red.
     */
    private static ResourceLocation celestialTexture(int type) {
        return switch (type) {
            case 1 -> texture("textures/entity/cthulhu/celestial_purple.png");
            case 2 -> texture("textures/entity/cthulhu/celestial_blue.png");
            case 3 -> texture("textures/entity/cthulhu/celestial_pink.png");
            default -> texture("textures/entity/cthulhu/celestial_red.png");
        };
    }

    private static ResourceLocation infinityStoneTexture(LegacyMob entity) {
        // Only the dedicated stone entity can build a stone-specific path from its item id; any
        // other LegacyMob with this id gets the duality cube.
        return entity instanceof LegacyInfinityStoneEntity stoneEntity
                ? texture("textures/stone/" + stoneEntity.getStoneItemId() + ".png")
                : texture("textures/stone/cube_duality.png");
    }

    private static ResourceLocation animatedTexture(LegacyMob entity, String first, String second, String third) {
        // Within each 15-tick cycle, remainder 3 and 7 to 14 pick first, 1 and 5 pick third, and
        // 0, 2, 4 and 6 pick second. A negative tickCount gives a negative remainder and falls to
        // first.
        return switch (entity.tickCount % 15) {
            case 3 -> texture(first);
            case 1, 5 -> texture(third);
            case 0, 2, 4, 6 -> texture(second);
            default -> texture(first);
        };
    }

    /**
     * Scales the whole billboard; for example a plasma scale of 4 gives 1.5 + 0.5 = 2.0.
     */
    private static float scaleFor(LegacyMob entity) {
        return switch (entity.getRecoveredId()) {
            case "cthulhu" -> 2.5F;
            case "leviathan", "sea_serpent" -> 1.75F;
            case "mushmerra" -> 1.35F;
            case "plasmaexplosion" -> 1.5F + entity.getPlasmaScale() * 0.125F;
            case "ionexplosion", "nitroexplosion", "nuclear_explosion" -> 1.5F;
            default -> 1.0F;
        };
    }

    /**
     * Changes the quad's own width and height in addition to scaleFor.
     */
    private static float idScale(LegacyMob entity) {
        return switch (entity.getRecoveredId()) {
            case "cthulhu" -> 1.2F;
            default -> 1.0F;
        };
    }

    /**
     * Every texture lives in the lostinfinity namespace.
     */
    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }

    private static ResourceLocation ghostCopyTexture(LegacyMob entity) {
        net.minecraft.world.entity.player.Player player = entity.getRecoveredGhostCopyPlayer();
        return player instanceof net.minecraft.client.player.AbstractClientPlayer client
                ? client.getSkin().texture()
                : texture("textures/particle/spectral.png");
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose last, int light,
            float x, float y, float u, float v) {
        // Opaque white at z = 0. The overlay and light ints are each split into low and high
        // 16-bit halves, and the normal points up.
        consumer.addVertex(last.pose(), x, y, 0.0F).setColor(255, 255, 255, 255).setUv(u, v)
                .setUv1(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY & '\uffff',
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY >>> 16 & '\uffff')
                .setUv2(light & '\uffff', light >>> 16 & '\uffff').setNormal(last, 0.0F, 1.0F, 0.0F);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose last, int light,
            float x, float y, float z, float u, float v, float alpha) {
        // Rounds and clamps, so alpha 0.5 gives 128 and anything above 1 gives 255.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        consumer.addVertex(last.pose(), x, y, z).setColor(255, 255, 255, a).setUv(u, v)
                .setUv1(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY & '\uffff',
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY >>> 16 & '\uffff')
                .setUv2(light & '\uffff', light >>> 16 & '\uffff').setNormal(last, 0.0F, 1.0F, 0.0F);
    }
}
