/*
 * Client-side renderer that draws every recovered projectile id as a textured quad, beam, portal
 * plane, flame stack or baked model, chosen by the projectile's recovered id string. DEFINITIONS
 * supplies scale and frame timing for the plain billboards and decides which ids this renderer
 * claims. The render method sends special ids to their own routines and gives the rest to the
 * billboard path. Beam-like ids compute their endpoints relative to the entity's position, because
 * the pose handed to render is already centered on the entity. Every path emits its quads through
 * a shared set of vertex helpers with an entityTranslucent render type.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyProjectile;

/**
 * Each draw reads the projectile's synced getters during the frame, so a texture, alpha or length
 * changes as soon as those values change.
 */
final class LegacyRecoveredProjectileSpriteRenderer extends EntityRenderer<LegacyProjectile> {
    /**
     * Maps a recovered id to its billboard size, ticks per animation frame and frame textures. The
     * key set also decides what supports accepts, so an id with its own render path still needs an
     * entry here. A duplicate id would make Map.ofEntries throw when the class loads.
     */
    private static final Map<String, Definition> DEFINITIONS = Map.ofEntries(
            entry("andromeda_chaser", 1.0f, 1, "textures/projectiles/andromeda_chaser.png"),
            entry("avenger", 1.35f, 5, "textures/3d/avenger.png", "textures/3d/avenger_alternate.png"),
            entry("avengerlightning", 1.2f, 2, "textures/particle/lightning_bolt.png", "textures/particle/lightning_bolt_bright.png", "textures/particle/lightning_bolt_blue.png"),
            entry("barulchain", 1.2f, 1, "textures/particle/barul_chain.png"),
            entry("bossportaleffect", 1.5f, 1, "textures/particle/tentacle_portal.png"),
            entry("cosmic_fireball", 1.5f, 2, "textures/projectiles/cosmic_flame_0.png", "textures/projectiles/cosmic_flame_1.png"),
            entry("cryobeam", 1.5f, 1, "textures/particle/cryo_beam.png"),
            entry("cthulhu_spear", 1.4f, 1, "textures/projectiles/cthulhu/beam.png"),
            entry("debtcollector", 1.25f, 1, "textures/particle/debt_scythe.png"),
            entry("deviantfang", 1.35f, 1, "textures/projectiles/deviantevokerfangs.png"),
            entry("deviantfireball", 1.0f, 1, "minecraft:textures/entity/fireball.png"),
            entry("deviantshulkerbullet", 0.9f, 1, "minecraft:textures/entity/shulker/spark.png"),
            entry("livoraxbullet", 0.9f, 1, "minecraft:textures/entity/shulker/spark.png"),
            entry("dodgeball", 2.0f, 1, "textures/projectiles/champion_dodgeball.png"),
            entry("duskerqueenweb", 1.35f, 1, "textures/particle/queen_web.png"),
            entry("effigyeffect", 1.1f, 1, "textures/projectiles/effigy_doll.png"),
            entry("eidolonmist", 1.25f, 2, "textures/particle/murky_mist.png", "textures/particle/gloom_spell.png"),
            entry("lasergunbeam", 1.5f, 2, "textures/particle/laser_beam.png", "textures/particle/laser_beam_blue_bright.png"),
            entry("leviathan_breath", 1.5f, 1, "textures/particle/laser_beam_bright.png"),
            entry("luminousguardianlaser", 1.5f, 2, "textures/particle/luminous_beam.png", "textures/particle/luminous_beam_end.png"),
            entry("pickleportal", 1.5f, 1, "textures/particle/pickle_portal.png"),
            entry("plasmaslicer", 1.2f, 3, "textures/particle/stable_plasma.png", "textures/particle/unstable_plasma.png"),
            entry("portaleffect", 1.5f, 1, "textures/particle/tentacle_portal.png"),
            entry("powerpulse", 1.0f, 1, "textures/projectiles/power_pulse.png"),
            entry("screamerportaleffect", 1.5f, 1, "textures/particle/screamer_portal.png"),
            entry("titanring", 1.5f, 1, "textures/entity/titan_ring.png"),
            entry("tormentorchain", 1.2f, 1, "textures/particle/mirror_chain.png"),
            entry("unstablerift", 2.25f, 1, "textures/entity/rift/unstable_rift1.png", "textures/entity/rift/unstable_rift2.png", "textures/entity/rift/unstable_rift3.png", "textures/entity/rift/unstable_rift2.png"),
            entry("venomchain", 1.2f, 1, "textures/particle/venom_chain.png"),
            entry("voltaicionizer", 1.2f, 2, "textures/particle/lightning_bolt.png", "textures/particle/lightning_bolt_bright.png", "textures/particle/lightning_bolt_blue.png"),
            entry("whirlpool", 2.0f, 1, "textures/particle/whirlpool.png"),
            entry("wormholeportal", 1.25f, 1, "textures/particle/wormhole_portal.png")
    );

    /**
     * Both models are baked straight from their layer definitions when the renderer is built, so
     * each renderer instance owns its parts; setupAnim rewrites their pose before every draw.
     */
    private final LegacyRiftModel unstableRiftModel = new LegacyRiftModel(LegacyRiftModel.createLayer().bakeRoot());
    private final LegacyAvengerModel avengerModel = new LegacyAvengerModel(LegacyAvengerModel.createLayer().bakeRoot());

    LegacyRecoveredProjectileSpriteRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * A pure key lookup with no per-id logic, so callers can test an id before routing a
     * projectile here.
     */
    static boolean supports(String id) {
        return DEFINITIONS.containsKey(id);
    }

    /**
     * Beams, rifts and portals draw far outside the entity's bounding box, so these ids skip the
     * frustum test and are drawn even when the box is off screen. The endsWith check covers
     * portaleffect, screamerportaleffect and bossportaleffect.
     */
    @Override
    public boolean shouldRender(LegacyProjectile projectile, Frustum camera, double x, double y, double z) {
        // A NaN or infinite position would produce garbage geometry, so such a projectile is never
        // drawn, whatever its id.
        if (!isFinite(projectile.position())) return false;
        String id = projectile.getRecoveredId();
        return id.equals("leviathan_breath")
                || id.equals("unstablerift")
                || id.equals("whirlpool")
                || id.endsWith("portaleffect")
                || id.equals("wormholeportal")
                || super.shouldRender(projectile, camera, x, y, z);
    }

    @Override
    public void render(LegacyProjectile projectile, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // The chain of id checks runs before the DEFINITIONS lookup, so a dedicated routine always
        // takes precedence over that id's billboard entry.
        if (!isFinite(projectile.position())) return;
        if ("leviathan_breath".equals(projectile.getRecoveredId())) {
            renderLeviathanBreath(projectile, partialTick, pose, buffers, light);
            return;
        }
        if ("cosmic_fireball".equals(projectile.getRecoveredId())) {
            renderCosmicFireball(projectile, partialTick, pose, buffers, light);
            return;
        }
        if ("avenger".equals(projectile.getRecoveredId())) {
            renderAvenger(projectile, partialTick, pose, buffers, light);
            return;
        }
        if ("unstablerift".equals(projectile.getRecoveredId())) {
            renderUnstableRift(projectile, partialTick, pose, buffers, light);
            return;
        }
        if ("avengerlightning".equals(projectile.getRecoveredId())) {
            renderAvengerLightning(projectile, pose, buffers, light);
            return;
        }
        // These four ids share one routine; it picks width, endpoints and texture from the id a
        // second time.
        if ("barulchain".equals(projectile.getRecoveredId())
                || "duskerqueenweb".equals(projectile.getRecoveredId())
                || "tormentorchain".equals(projectile.getRecoveredId())
                || "venomchain".equals(projectile.getRecoveredId())) {
            renderRecoveredChain(projectile, pose, buffers, light);
            return;
        }
        if ("voltaicionizer".equals(projectile.getRecoveredId())) {
            renderVoltaicGraph(projectile, pose, buffers, light);
            return;
        }
        if ("plasmaslicer".equals(projectile.getRecoveredId())) {
            renderPlasmaSlicer(projectile, pose, buffers, light);
            return;
        }
        if ("debtcollector".equals(projectile.getRecoveredId())) {
            renderDebtCollector(projectile, pose, buffers, light);
            return;
        }
        // These five ids are flat rotating planes; renderRecoveredPortal reads growth and rotation
        // from different getters depending on the id.
        if ("whirlpool".equals(projectile.getRecoveredId())
                || "portaleffect".equals(projectile.getRecoveredId())
                || "screamerportaleffect".equals(projectile.getRecoveredId())
                || "bossportaleffect".equals(projectile.getRecoveredId())
                || "pickleportal".equals(projectile.getRecoveredId())) {
            renderRecoveredPortal(projectile, pose, buffers, light);
            return;
        }
        if ("dodgeball".equals(projectile.getRecoveredId())) {
            // The dodgeball texture depends on its dodgeball type rather than the tick, so it
            // cannot use a Definition frame list; its size of 2.0 matches its entry.
            renderBillboard(projectile, dodgeballTexture(projectile), 2.0f, yaw, partialTick, pose, buffers, light);
            return;
        }
        // Only ids without a dedicated routine reach this point; an unknown id draws nothing.
        Definition definition = DEFINITIONS.get(projectile.getRecoveredId());
        if (definition == null) return;
        renderBillboard(projectile, definition.textureForTick(projectile.tickCount), definition.scale(), yaw, partialTick, pose, buffers, light);
    }

    /**
     * The quad spans x from -0.5 to 0.5 and y from -0.25 to 0.75 before scaling. Scaling by size *
     * 0.5 makes it half of size wide: for size 2.0 it is one block wide and runs from -0.25 to
     * 0.75 blocks around the entity origin.
     */
    private void renderBillboard(LegacyProjectile projectile,
                                 ResourceLocation texture,
                                 float size,
                                 float yaw,
                                 float partialTick,
                                 PoseStack pose,
                                 MultiBufferSource buffers,
                                 int light) {
        pose.pushPose();
        pose.scale(size * 0.5f, size * 0.5f, size * 0.5f);
        // Copying the camera orientation turns the quad to face the viewer; the 180 degree yaw
        // then flips it so its front, not its back, faces the camera.
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        pose.mulPose(Axis.YP.rotationDegrees(180.0f));
        PoseStack.Pose last = pose.last();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(texture));
        vertex(consumer, last, light, -0.5f, -0.25f, 0.0f, 1.0f);
        vertex(consumer, last, light, 0.5f, -0.25f, 1.0f, 1.0f);
        vertex(consumer, last, light, 0.5f, 0.75f, 1.0f, 0.0f);
        vertex(consumer, last, light, -0.5f, 0.75f, 0.0f, 0.0f);
        // The pose is popped before super.render so the base renderer works with the entity pose,
        // not the scaled and rotated one.
        pose.popPose();
        super.render(projectile, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Type 1 and 2 pick the rapid and super variants; any other value, including negative ones,
     * falls back to the plain dodgeball.
     */
    private static ResourceLocation dodgeballTexture(LegacyProjectile projectile) {
        return switch (projectile.getDodgeballType()) {
            case 1 -> texture("textures/projectiles/champion_dodgeball_rapid.png");
            case 2 -> texture("textures/projectiles/champion_dodgeball_super.png");
            default -> texture("textures/projectiles/champion_dodgeball.png");
        };
    }

    /**
     * Draws a single quad from one unit behind the entity, along the reversed normalized
     * direction, out to the full direction vector. Its width comes from the owner's size and is
     * laid out across the owner's pitch and yaw.
     */
    private void renderLeviathanBreath(LegacyProjectile projectile,
                                       float partialTick,
                                       PoseStack pose,
                                       MultiBufferSource buffers,
                                       int light) {
        Vec3 vector = projectile.getLeviathanBreathDirection(partialTick);
        // A near-zero vector has no usable direction and normalize would give a zero vector, so
        // the beam is skipped.
        if (!isFinite(vector) || vector.lengthSqr() < 1.0e-8) return;
        Vec3 direction = vector.normalize();
        // Owner size times 0.75 is the full beam width, halved here: an owner of size 4 gives
        // halfSize 1.5 and a 3-block-wide beam.
        double halfSize = projectile.getLeviathanBreathOwnerSize() * 0.75 * 0.5;
        float pitch = projectile.getLeviathanBreathOwnerPitch() * ((float) Math.PI / 180.0f);
        float yaw = projectile.getLeviathanBreathOwnerYaw() * ((float) Math.PI / 180.0f);
        // A vertical half-width vector is rotated by the owner's pitch and then yaw (both in
        // radians), so the beam's width follows the owner's facing instead of always standing
        // upright.
        Vec3 offset = new Vec3(0.0, halfSize, 0.0).xRot(pitch).yRot(yaw);
        Vec3 start = new Vec3(-direction.x + offset.x, -direction.y + offset.y, -direction.z + offset.z);
        ResourceLocation texture = texture("textures/particle/laser_beam_bright.png");
        // No push or pop is needed because the vertices are already relative to the entity and the
        // pose is not changed.
        PoseStack.Pose last = pose.last();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(texture));
        Vec3 startLeft = new Vec3(-direction.x - offset.x, -direction.y - offset.y, -direction.z - offset.z);
        Vec3 endLeft = new Vec3(vector.x - offset.x, vector.y - offset.y, vector.z - offset.z);
        Vec3 endRight = new Vec3(vector.x + offset.x, vector.y + offset.y, vector.z + offset.z);
        // Corners go start-plus, start-minus, end-minus, end-plus, so u runs 0 to 1 along the beam
        // and v runs across its width.
        vertex(consumer, last, light, start.x, start.y, start.z, 0.0f, 1.0f);
        vertex(consumer, last, light, startLeft.x, startLeft.y, startLeft.z, 0.0f, 0.0f);
        vertex(consumer, last, light, endLeft.x, endLeft.y, endLeft.z, 1.0f, 0.0f);
        vertex(consumer, last, light, endRight.x, endRight.y, endRight.z, 1.0f, 1.0f);
    }

    private void renderUnstableRift(LegacyProjectile projectile,
                                    float partialTick,
                                    PoseStack pose,
                                    MultiBufferSource buffers,
                                    int light) {
        // Animation time is ticks plus partial tick, so the model moves smoothly between ticks;
        // the other setupAnim arguments are passed as zero.
        unstableRiftModel.setupAnim(projectile, 0.0f, 0.0f, projectile.tickCount + partialTick, 0.0f, 0.0f);
        pose.pushPose();
        // Doubles the model's size; scale and draw sit inside push/pop so the scale does not leak
        // into later renders.
        pose.scale(2.0f, 2.0f, 2.0f);
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(unstableRiftTexture(projectile.tickCount)));
        // The color comes from the rift alpha with full white RGB, so only transparency changes
        // while the texture colors stay the same.
        unstableRiftModel.renderToBuffer(
                pose,
                consumer,
                light,
                OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.colorFromFloat(projectile.getUnstableRiftAlpha(), 1.0f, 1.0f, 1.0f)
        );
        pose.popPose();
    }

    private void renderAvenger(LegacyProjectile projectile,
                               float partialTick,
                               PoseStack pose,
                               MultiBufferSource buffers,
                               int light) {
        // The same interpolated time drives the model's animation and, below, its spin.
        avengerModel.setupAnim(projectile, 0.0f, 0.0f, projectile.tickCount + partialTick, 0.0f, 0.0f);
        pose.pushPose();
        pose.translate(0.0f, -0.75f, 0.0f);
        // Interpolating from tickCount - 1 to tickCount spins the model 32 degrees per tick
        // without a jump between frames.
        pose.mulPose(Axis.YP.rotationDegrees(
                Mth.lerp(partialTick, projectile.tickCount - 1.0f, (float) projectile.tickCount) * 32.0f
        ));
        // Scaling by 1/16 turns model units into block units.
        pose.scale(0.0625f, 0.0625f, 0.0625f);
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(avengerTexture(projectile.tickCount)));
        // A color of -1 has every ARGB bit set, which is opaque white, so the texture is drawn as
        // is.
        avengerModel.renderToBuffer(pose, consumer, light, OverlayTexture.NO_OVERLAY, -1);
        pose.popPose();
    }

    /**
     * Stacks camera-facing flame quads up the bounding box: each layer sits 0.45 units higher, is
     * 10% narrower and 0.03 units nearer than the one before, and the layer count follows the
     * box's height-to-width ratio.
     */
    private void renderCosmicFireball(LegacyProjectile projectile,
                                      float partialTick,
                                      PoseStack pose,
                                      MultiBufferSource buffers,
                                      int light) {
        float layerWidth = projectile.getBbWidth() * 1.4f;
        // A zero or tiny width would blow up the ratio below and the pose scale, so the flame is
        // skipped.
        if (!Float.isFinite(layerWidth) || layerWidth <= 0.0001f) return;
        float ratio = projectile.getBbHeight() / layerWidth;
        if (!Float.isFinite(ratio)) return;
        // With bbWidth 1 and bbHeight 2, layerWidth is 1.4 and ratio about 1.43; 1.43 / 0.45 is
        // about 3.17, which rounds up to 4 layers. The clamp caps very tall boxes at
        // MAX_COSMIC_FLAME_LAYERS.
        int layers = Mth.clamp((int) Math.ceil(ratio / 0.45f), 0, MAX_COSMIC_FLAME_LAYERS);
        // The distance from the entity's y down to the box's bottom, used so the first layer's
        // lower edge sits at the box bottom.
        float hOffset = (float) (projectile.getY() - projectile.getBoundingBox().minY);
        pose.pushPose();
        pose.scale(layerWidth, layerWidth, layerWidth);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        // Pushes the stack back by 0.3 and moves it forward 0.02 per whole unit of ratio; a ratio
        // of 1.43 gives -0.28.
        pose.translate(0.0f, 0.0f, -0.3f + (int) ratio * 0.02f);
        float layerScale = 0.5f;
        float zOffset = 0.0f;
        float frameSize = 0.03125f;
        // The textures are vertical strips of 32 frames, one per tick: tick 40 gives frame 8, so v
        // runs from 0.25 to 0.28125.
        int frame = Math.floorMod(projectile.tickCount, 32);
        for (int layer = 0; layer < layers; layer++) {
            // Even layers use the first flame texture and odd layers the second.
            ResourceLocation texture = (layer & 1) == 0
                    ? texture("textures/projectiles/cosmic_flame_0.png")
                    : texture("textures/projectiles/cosmic_flame_1.png");
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(texture));
            float u0 = 0.0f;
            float u1 = 1.0f;
            float v0 = frame / 32.0f;
            float v1 = v0 + frameSize;
            // Division binds tighter than &, so this tests bit 0 of layer / 2: layers 0 and 1 are
            // mirrored, 2 and 3 are not, 4 and 5 are mirrored again.
            if ((layer / 2 & 1) == 0) {
                float tmp = u1;
                u1 = u0;
                u0 = tmp;
            }
            PoseStack.Pose last = pose.last();
            // After scaling, each quad is 2 * layerScale wide and 1.4 tall, starting at -hOffset.
            flameVertex(consumer, last, light, layerScale, -hOffset, zOffset, u1, v1);
            flameVertex(consumer, last, light, -layerScale, -hOffset, zOffset, u0, v1);
            flameVertex(consumer, last, light, -layerScale, 1.4f - hOffset, zOffset, u0, v0);
            flameVertex(consumer, last, light, layerScale, 1.4f - hOffset, zOffset, u1, v0);
            // Lowering hOffset raises the next layer, and shrinking layerScale with a growing
            // zOffset makes the stack narrow toward the top and layer toward the camera.
            hOffset -= 0.45f;
            layerScale *= 0.9f;
            zOffset += 0.03f;
        }
        pose.popPose();
    }

    /**
     * Fully opaque variant used only for the flame layers; it takes floats, so no narrowing cast
     * is needed.
     */
    private static void flameVertex(VertexConsumer consumer,
                                    PoseStack.Pose last,
                                    int light,
                                    float x,
                                    float y,
                                    float z,
                                    float u,
                                    float v) {
        // NO_OVERLAY and the packed light are each split into their low and high 16 bits, because
        // setUv1 and setUv2 take the two halves as separate ints.
        consumer.addVertex(last.pose(), x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setUv1(OverlayTexture.NO_OVERLAY & '\uFFFF', OverlayTexture.NO_OVERLAY >>> 16 & '\uFFFF')
                .setUv2(light & '\uFFFF', light >>> 16 & '\uFFFF')
                .setNormal(last, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Alternates every 5 ticks over a 10-tick cycle, matching the avenger entry's frameTicks of 5
     * with two frames; floorMod keeps negative ticks in range.
     */
    private static ResourceLocation avengerTexture(int tick) {
        return Math.floorMod(tick, 10) < 5
                ? texture("textures/3d/avenger.png")
                : texture("textures/3d/avenger_alternate.png");
    }

    /**
     * Over a 15-tick cycle, frames 0, 2, 4 and 6 show rift2, frames 1 and 5 show rift3, and the
     * other nine frames show rift1, so the rift flickers early in each cycle and then holds
     * steady.
     */
    private static ResourceLocation unstableRiftTexture(int tick) {
        int frame = Math.floorMod(tick, 15);
        if (frame == 0 || frame == 2 || frame == 4 || frame == 6) {
            return texture("textures/entity/rift/unstable_rift2.png");
        }
        if (frame == 1 || frame == 5) {
            return texture("textures/entity/rift/unstable_rift3.png");
        }
        return texture("textures/entity/rift/unstable_rift1.png");
    }

    /**
     * Draws a segmented bolt between the mid-heights of the A and B visual targets, with both
     * points made relative to the entity.
     */
    private void renderAvengerLightning(LegacyProjectile projectile,
                                        PoseStack pose,
                                        MultiBufferSource buffers,
                                        int light) {
        // The first ticks are skipped, which gives the visual target positions time to be set
        // before anything is drawn.
        if (projectile.tickCount <= 2) return;
        Vec3 start = projectile.getVisualAPosition()
                .add(0.0, projectile.getVisualAHeight() / 2.0, 0.0)
                .subtract(projectile.position());
        Vec3 end = projectile.getVisualBPosition()
                .add(0.0, projectile.getVisualBHeight() / 2.0, 0.0)
                .subtract(projectile.position());
        if (!isFinite(start) || !isFinite(end)) return;
        int phase = projectile.tickCount % 10;
        // Alpha rises from 0.3 in steps of 0.14 over phases 0 to 4, then falls from 1.0 over
        // phases 5 to 9; phase 3 and phase 7 both give 0.72.
        float alpha = phase < 5 ? 0.3f + phase * 0.14f : 1.0f - (phase - 5) * 0.14f;
        // tickCount % 7 gives the bright bolt on 0, the blue one on 1 and the plain one on the
        // other five values.
        ResourceLocation texture = projectile.tickCount % 7 == 0
                ? texture("textures/particle/lightning_bolt_bright.png")
                : projectile.tickCount % 7 == 1
                ? texture("textures/particle/lightning_bolt_blue.png")
                : texture("textures/particle/lightning_bolt.png");
        renderBeamSegments(start, end, 0.4, 0.4, alpha, texture, pose.last(), buffers, light);
    }

    /**
     * Venomchain links the A and B targets; the other chain ids run from the entity out to a stop
     * position, or grow toward the A target.
     */
    private void renderRecoveredChain(LegacyProjectile projectile,
                                      PoseStack pose,
                                      MultiBufferSource buffers,
                                      int light) {
        String id = projectile.getRecoveredId();
        Vec3 start;
        Vec3 end;
        double width;
        double height;
        float alpha = 1.0f;
        ResourceLocation texture;
        if ("venomchain".equals(id)) {
            start = projectile.getVisualAPosition()
                    .add(0.0, projectile.getVisualAHeight() / 2.0, 0.0)
                    .subtract(projectile.position());
            end = projectile.getVisualBPosition()
                    .add(0.0, projectile.getVisualBHeight() / 2.0, 0.0)
                    .subtract(projectile.position());
            width = 0.8;
            height = 0.8;
            int phase = projectile.tickCount % 20;
            // Over a 20-tick cycle alpha climbs by 0.2 from 0.3 during phases 0 to 7 and then
            // drops by 0.1; values such as 1.1 at phase 4 or -0.1 at phase 19 are clamped when the
            // beam is drawn.
            alpha = phase < 8 ? 0.3f + phase * 0.2f : 1.0f - (phase - 8) * 0.1f;
            texture = texture("textures/particle/venom_chain.png");
        } else {
            start = Vec3.ZERO;
            // A set stop position fixes the chain's end; without one the chain reaches toward the
            // A target.
            Vec3 target = projectile.hasVisualStopPosition()
                    ? projectile.getVisualStopPosition()
                    : projectile.getVisualAPosition();
            end = target.subtract(projectile.position());
            float growth = projectile.getVisualGrowth();
            if (!projectile.hasVisualStopPosition()) {
                // Growth is clamped to 0..1: with growth 0.25 the chain covers a quarter of the
                // way to the target. A NaN growth yields a NaN end, which the finite check below
                // rejects.
                end = end.scale(Math.max(0.0f, Math.min(1.0f, growth)));
            }
            width = 1.0;
            height = 1.5;
            if ("barulchain".equals(id)) {
                texture = texture("textures/particle/barul_chain.png");
            } else if ("duskerqueenweb".equals(id)) {
                texture = texture("textures/particle/queen_web.png");
            } else {
                texture = texture("textures/particle/mirror_chain.png");
            }
        }
        // Besides the early-tick wait, a zero-length chain is skipped because it has no direction
        // to lay segments along.
        if (!isFinite(start)
                || !isFinite(end)
                || projectile.tickCount <= 2
                || end.distanceToSqr(start) < 1.0e-8) {
            return;
        }
        renderBeamSegments(start, end, width, height, Math.max(0.0f, Math.min(1.0f, alpha)), texture, pose.last(), buffers, light);
    }

    /**
     * Parses a serialized tree of bolt nodes, links each node to its parent, then draws the forest
     * from every root outward.
     */
    private void renderVoltaicGraph(LegacyProjectile projectile,
                                    PoseStack pose,
                                    MultiBufferSource buffers,
                                    int light) {
        String data = projectile.getVoltaicGraph();
        if (data == null || data.isBlank() || projectile.tickCount <= 2) return;
        // Overlong payloads are dropped before splitting, which limits the parsing work.
        if (data.length() > MAX_VOLTAIC_GRAPH_LENGTH) return;
        // Entries are "parent:x,y,z,height,timer" separated by '|'
        List<double[]> nodes = new ArrayList<>();
        // A split limit of one more than the node cap means at most that many pieces; any text
        // past the cap stays in the last piece, which the size check then ignores.
        for (String segment : data.split("\\|", MAX_VOLTAIC_GRAPH_NODES + 1)) {
            if (nodes.size() >= MAX_VOLTAIC_GRAPH_NODES) break;
            // A segment without a colon, with too few values or with unparsable numbers throws and
            // is skipped by the catch.
            try {
                String[] parts = segment.split(":", 2);
                String[] values = parts[1].split(",");
                double[] node = new double[]{
                        Integer.parseInt(parts[0]),
                        Double.parseDouble(values[0]), Double.parseDouble(values[1]),
                        Double.parseDouble(values[2]), Double.parseDouble(values[3]),
                        Integer.parseInt(values[4])
                };
                // Nodes are kept only when coordinates are within 30,000,000, height is in 0..1000
                // and timer is in 0..1000. Parent indices refer to positions among accepted nodes,
                // so a rejected segment shifts the index of each later one.
                if (!Double.isFinite(node[1])
                        || !Double.isFinite(node[2])
                        || !Double.isFinite(node[3])
                        || !Double.isFinite(node[4])
                        || Math.abs(node[1]) > 30_000_000.0
                        || Math.abs(node[2]) > 30_000_000.0
                        || Math.abs(node[3]) > 30_000_000.0
                        || node[4] < 0.0
                        || node[4] > 1_000.0
                        || node[5] < 0.0
                        || node[5] > 1_000.0) continue;
                nodes.add(node);
            } catch (RuntimeException ignored) {
            }
        }
        ResourceLocation texture = projectile.tickCount % 7 == 0
                ? texture("textures/particle/lightning_bolt_bright.png")
                : projectile.tickCount % 7 == 1
                ? texture("textures/particle/lightning_bolt_blue.png")
                : texture("textures/particle/lightning_bolt.png");
        List<List<Integer>> children = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            children.add(new ArrayList<>());
        }
        List<Integer> roots = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            int parent = (int) nodes.get(i)[0];
            // A parent index outside the accepted list, such as -1, makes the node a root; a node
            // naming itself as parent becomes its own child, and the visited flags stop that loop.
            if (parent >= 0 && parent < nodes.size()) {
                children.get(parent).add(i);
            } else {
                roots.add(i);
            }
        }
        int delay = 0;
        boolean[] visited = new boolean[nodes.size()];
        // Roots start at the entity origin with delay 0, and each gets the next delaySeed, so
        // neighbouring roots flicker out of step.
        for (int root : roots) {
            renderVoltaicChildren(
                    projectile, nodes, children, root, Vec3.ZERO, 0, delay++, 0,
                    visited, texture, pose, buffers, light
            );
        }
    }

    /**
     * Recursively draws the edge from start to this node and then from this node to each child.
     * delay is the parent's timer (0 for roots) and opens a drawing window, while delaySeed shifts
     * this edge's flicker phase.
     */
    private void renderVoltaicChildren(LegacyProjectile projectile,
                                       List<double[]> nodes,
                                       List<List<Integer>> children,
                                       int index,
                                       Vec3 start,
                                       int delay,
                                       int delaySeed,
                                       int depth,
                                       boolean[] visited,
                                       ResourceLocation texture,
                                       PoseStack pose,
                                       MultiBufferSource buffers,
                                       int light) {
        // The depth cap bounds recursion, and visited ensures each node is drawn at most once even
        // if parent links form cycles.
        if (index < 0 || index >= nodes.size() || depth > MAX_VOLTAIC_GRAPH_DEPTH || visited[index]) return;
        // The node is marked before any early return, so a node that fails the finite check is
        // still never visited again.
        visited[index] = true;
        double[] node = nodes.get(index);
        // The node's world position is made relative to the entity and raised by half its height,
        // matching how A and B targets are aimed at mid-height.
        Vec3 end = new Vec3(node[1], node[2], node[3])
                .subtract(projectile.position())
                .add(0.0, node[4] / 2.0, 0.0);
        if (!isFinite(start) || !isFinite(end)) return;
        // Each edge shows only for the 11 ticks from delay to delay + 10: a parent timer of 20
        // shows its children's edges on ticks 20 to 30. Children are still visited outside that
        // window.
        if (projectile.tickCount >= delay && projectile.tickCount <= delay + 10) {
            int phase = Math.floorMod(projectile.tickCount - delaySeed, 10);
            float alpha = phase < 5 ? 0.3f + phase * 0.14f : 1.0f - (phase - 5) * 0.14f;
            renderBeamSegments(start, end, 0.4, 0.4, alpha, texture, pose.last(), buffers, light);
        }
        // Child seeds count up from this node's seed, so each sibling's flicker phase is one tick
        // apart.
        int childDelay = delaySeed;
        for (int child : children.get(index)) {
            renderVoltaicChildren(
                    projectile, nodes, children, child, end, (int) node[5], childDelay++,
                    depth + 1, visited, texture, pose, buffers, light
            );
        }
    }

    /**
     * Draws one scythe quad, 5 blocks across, centered 0.3 above the A target's top and turned by
     * the visual rotation angle.
     */
    private void renderDebtCollector(LegacyProjectile projectile,
                                     PoseStack pose,
                                     MultiBufferSource buffers,
                                     int light) {
        if (projectile.tickCount <= 2) return;
        Vec3 center = projectile.getVisualAPosition()
                .add(0.0, projectile.getVisualAHeight() + 0.3, 0.0)
                .subtract(projectile.position());
        float angle = projectile.getVisualRotation();
        // side and forward are perpendicular unit vectors in the horizontal plane for the given
        // angle in radians.
        Vec3 side = new Vec3(Math.cos(angle), 0.0, -Math.sin(angle));
        Vec3 forward = new Vec3(Math.sin(angle), 0.0, Math.cos(angle));
        double size = 2.5;
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(texture("textures/particle/debt_scythe.png")));
        PoseStack.Pose last = pose.last();
        float alpha = Math.max(0.0f, Math.min(1.0f, projectile.getVisualAlpha()));
        Vec3 source = center;
        // Each corner puts the x and z parts of side and forward into x and y and keeps z at the
        // center, so the square lies in the plane of constant z and the angle turns it within that
        // plane.
        vertex(consumer, last, light, new Vec3(source.x - size * side.x + size * forward.x, source.y - size * side.z + size * forward.z, source.z), 0.0f, 1.0f, alpha);
        vertex(consumer, last, light, new Vec3(source.x - size * side.x - size * forward.x, source.y - size * side.z - size * forward.z, source.z), 0.0f, 0.0f, alpha);
        vertex(consumer, last, light, new Vec3(source.x + size * side.x - size * forward.x, source.y + size * side.z - size * forward.z, source.z), 1.0f, 0.0f, alpha);
        vertex(consumer, last, light, new Vec3(source.x + size * side.x + size * forward.x, source.y + size * side.z + size * forward.z, source.z), 1.0f, 1.0f, alpha);
    }

    /**
     * Draws a segmented beam between the mid-heights of the A and B targets, switching texture by
     * how far the current span is from the stable distance.
     */
    private void renderPlasmaSlicer(LegacyProjectile projectile,
                                    PoseStack pose,
                                    MultiBufferSource buffers,
                                    int light) {
        if (projectile.tickCount <= 2) return;
        Vec3 start = projectile.getVisualAPosition()
                .add(0.0, projectile.getVisualAHeight() / 2.0, 0.0)
                .subtract(projectile.position());
        Vec3 end = projectile.getVisualBPosition()
                .add(0.0, projectile.getVisualBHeight() / 2.0, 0.0)
                .subtract(projectile.position());
        if (!isFinite(start) || !isFinite(end)) return;
        double distance = start.distanceTo(end);
        double stableDistance = projectile.getPlasmaStableDistance();
        if (!Double.isFinite(distance) || !Double.isFinite(stableDistance) || distance < 1.0e-6) return;
        // Spans more than 2.5 blocks longer or shorter than the stable distance look unstable: a
        // distance of 10 against a stable distance of 6 differs by 4, so the unstable texture is
        // used.
        ResourceLocation texture = Math.abs(distance - stableDistance) > 2.5
                ? texture("textures/particle/unstable_plasma.png")
                : texture("textures/particle/stable_plasma.png");
        renderBeamSegments(start, end, 0.8, 0.8, 1.0f, texture, pose.last(), buffers, light);
    }

    /**
     * Draws a flat horizontal square centered on the entity, sized by the growth value and turned
     * about the vertical axis by the rotation.
     */
    private void renderRecoveredPortal(LegacyProjectile projectile,
                                       PoseStack pose,
                                       MultiBufferSource buffers,
                                       int light) {
        if (projectile.tickCount <= 2) return;
        String id = projectile.getRecoveredId();
        float baseSize;
        float rotation;
        ResourceLocation texture;
        if ("whirlpool".equals(id)) {
            baseSize = projectile.getWhirlpoolGrowth();
            rotation = projectile.getWhirlpoolRotation();
            texture = texture("textures/particle/whirlpool.png");
        } else if ("pickleportal".equals(id)) {
            baseSize = projectile.getPicklePortalGrowth();
            rotation = projectile.getPicklePortalRotation();
            texture = texture("textures/particle/pickle_portal.png");
        } else {
            baseSize = projectile.getPortalGrowth();
            rotation = projectile.getPortalRotation();
            // bossportaleffect and plain portaleffect both end up with the tentacle portal
            // texture; only the screamer variant differs.
            if ("bossportaleffect".equals(id)) {
                texture = texture("textures/particle/tentacle_portal.png");
            } else if ("screamerportaleffect".equals(id)) {
                texture = texture("textures/particle/screamer_portal.png");
            } else {
                texture = texture("textures/particle/tentacle_portal.png");
            }
        }
        float size = baseSize;
        // A NaN size passes this test because NaN <= 0 is false; the finite check that follows
        // rejects it.
        if (size <= 0.0f) return;
        // Every portal id takes its alpha from the same portal getter, including whirlpool and
        // pickle portal.
        float alpha = projectile.getPortalAlpha();
        if (!Float.isFinite(size) || !Float.isFinite(rotation) || !Float.isFinite(alpha)) return;
        Vec3 side = new Vec3(Math.cos(rotation), 0.0, -Math.sin(rotation));
        Vec3 forward = new Vec3(Math.sin(rotation), 0.0, Math.cos(rotation));
        // The square's side equals size, so a size of 3 gives corners 1.5 along side and forward
        // from the center.
        double half = size * 0.5;
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(texture));
        PoseStack.Pose last = pose.last();
        Vec3 center = Vec3.ZERO;
        vertex(consumer, last, light, center.add(side.scale(-half)).add(forward.scale(half)), 0.0f, 1.0f, alpha);
        vertex(consumer, last, light, center.add(side.scale(-half)).add(forward.scale(-half)), 0.0f, 0.0f, alpha);
        vertex(consumer, last, light, center.add(side.scale(half)).add(forward.scale(-half)), 1.0f, 0.0f, alpha);
        vertex(consumer, last, light, center.add(side.scale(half)).add(forward.scale(half)), 1.0f, 1.0f, alpha);
    }

    /**
     * Splits the line from start to end into quads each segmentWidth long, standing segmentHeight
     * tall above the line, with u repeating 0 to 1 per segment so the texture tiles instead of
     * stretching.
     */
    private void renderBeamSegments(Vec3 start,
                                    Vec3 end,
                                    double segmentWidth,
                                    double segmentHeight,
                                    float alpha,
                                    ResourceLocation texture,
                                    PoseStack.Pose last,
                                    MultiBufferSource buffers,
                                    int light) {
        Vec3 vector = end.subtract(start);
        double length = vector.length();
        if (!isFinite(start)
                || !isFinite(end)
                || !Double.isFinite(length)
                || length < 1.0e-6) return;
        // Dividing by length normalizes the direction; the check above has already rejected
        // lengths that are too small for that.
        Vec3 unit = vector.scale(1.0 / length);
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(texture));
        if (!Double.isFinite(segmentWidth)
                || segmentWidth <= 0.0
                || !Double.isFinite(segmentHeight)
                || !Float.isFinite(alpha)) return;
        // Only whole segments are drawn: a length of 3.0 with width 0.4 gives 7 segments covering
        // 2.8, leaving the last 0.2 empty. The cap limits vertex output for very long lines.
        int segments = Math.min(MAX_BEAM_SEGMENTS, (int) Math.floor(length / segmentWidth));
        for (int i = 0; i < segments; i++) {
            Vec3 segmentStart = start.add(unit.scale(i * segmentWidth));
            Vec3 segmentEnd = segmentStart.add(unit.scale(segmentWidth));
            vertex(consumer, last, light, segmentStart.x, segmentStart.y + segmentHeight, segmentStart.z, 0.0f, 1.0f, alpha);
            vertex(consumer, last, light, segmentStart.x, segmentStart.y, segmentStart.z, 0.0f, 0.0f, alpha);
            vertex(consumer, last, light, segmentEnd.x, segmentEnd.y, segmentEnd.z, 1.0f, 0.0f, alpha);
            vertex(consumer, last, light, segmentEnd.x, segmentEnd.y + segmentHeight, segmentEnd.z, 1.0f, 1.0f, alpha);
        }
    }

    /**
     * Mirrors the texture choices made in render for avenger, unstablerift and dodgeball; other
     * ids use their Definition frame, and unknown ids get a generic dot.
     */
    @Override
    public ResourceLocation getTextureLocation(LegacyProjectile projectile) {
        if ("avenger".equals(projectile.getRecoveredId())) return avengerTexture(projectile.tickCount);
        if ("unstablerift".equals(projectile.getRecoveredId())) return unstableRiftTexture(projectile.tickCount);
        if ("dodgeball".equals(projectile.getRecoveredId())) return dodgeballTexture(projectile);
        Definition definition = DEFINITIONS.get(projectile.getRecoveredId());
        return definition == null
                ? texture("textures/particle/generic_dot_white.png")
                : definition.textureForTick(projectile.tickCount);
    }

    /**
     * Resolves each texture string through texture so every entry's frames are built once, when
     * the class loads.
     */
    private static Map.Entry<String, Definition> entry(String id, float scale, int frameTicks, String... textures) {
        List<ResourceLocation> frames = List.of(textures).stream()
                .map(LegacyRecoveredProjectileSpriteRenderer::texture)
                .toList();
        return Map.entry(id, new Definition(scale, frameTicks, frames));
    }

    /**
     * Paths without a colon go to the lostinfinity namespace;
     * "minecraft:textures/entity/fireball.png" splits at its first colon into the minecraft
     * namespace and the rest as the path.
     */
    private static ResourceLocation texture(String value) {
        int split = value.indexOf(':');
        if (split < 0) return ResourceLocation.fromNamespaceAndPath("lostinfinity", value);
        return ResourceLocation.fromNamespaceAndPath(value.substring(0, split), value.substring(split + 1));
    }

    /**
     * A null vector counts as not finite, so callers need no separate null check.
     */
    private static boolean isFinite(Vec3 vector) {
        return vector != null && Double.isFinite(vector.x) && Double.isFinite(vector.y) && Double.isFinite(vector.z);
    }

    /**
     * Flat-quad overload with z fixed at 0, used by the billboard.
     */
    private static void vertex(VertexConsumer consumer,
                               PoseStack.Pose last,
                               int light,
                               float x,
                               float y,
                               float u,
                               float v) {
        vertex(consumer, last, light, x, y, 0.0, u, v);
    }

    private static void vertex(VertexConsumer consumer,
                               PoseStack.Pose last,
                               int light,
                               Vec3 pos,
                               float u,
                               float v,
                               float alpha) {
        vertex(consumer, last, light, pos.x, pos.y, pos.z, u, v, alpha);
    }

    /**
     * Alpha is turned into a byte and clamped: 0.72 gives 183.6, which rounds to 184, and anything
     * above 1 or below 0 is held at 255 or 0.
     */
    private static void vertex(VertexConsumer consumer,
                               PoseStack.Pose last,
                               int light,
                               double x,
                               double y,
                               double z,
                               float u,
                               float v,
                               float alpha) {
        int alphaByte = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
        consumer.addVertex(last.pose(), (float) x, (float) y, (float) z)
                .setColor(255, 255, 255, alphaByte)
                .setUv(u, v)
                .setUv1(OverlayTexture.NO_OVERLAY & '\uFFFF', OverlayTexture.NO_OVERLAY >>> 16 & '\uFFFF')
                .setUv2(light & '\uFFFF', light >>> 16 & '\uFFFF')
                .setNormal(last, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Opaque variant of the overload above, used where no fade is needed.
     */
    private static void vertex(VertexConsumer consumer,
                               PoseStack.Pose last,
                               int light,
                               double x,
                               double y,
                               double z,
                               float u,
                               float v) {
        consumer.addVertex(last.pose(), (float) x, (float) y, (float) z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setUv1(OverlayTexture.NO_OVERLAY & '\uFFFF', OverlayTexture.NO_OVERLAY >>> 16 & '\uFFFF')
                .setUv2(light & '\uFFFF', light >>> 16 & '\uFFFF')
                .setNormal(last, 0.0f, 1.0f, 0.0f);
    }

    /**
     * frameTicks must be positive and textures non-empty for textureForTick to work; every entry
     * passes at least 1 tick and one texture.
     */
    private record Definition(float scale, int frameTicks, List<ResourceLocation> textures) {
        private ResourceLocation textureForTick(int tick) {
            // Negative ticks are treated as 0. With frameTicks 2 and three frames, tick 7 gives
            // frame 3, and 3 % 3 wraps back to the first texture.
            int frame = Math.floorDiv(Math.max(0, tick), frameTicks);
            return textures.get(frame % textures.size());
        }
    }

    /**
     * These caps bound the work per frame when synced data is large: segments per beam, flame
     * layers, voltaic payload characters, parsed nodes and recursion depth.
     */
    private static final int MAX_BEAM_SEGMENTS = 2048;
    private static final int MAX_COSMIC_FLAME_LAYERS = 4096;
    private static final int MAX_VOLTAIC_GRAPH_LENGTH = 30_000;
    private static final int MAX_VOLTAIC_GRAPH_NODES = 512;
    private static final int MAX_VOLTAIC_GRAPH_DEPTH = 32;
}
