/*
 * Draws the mod's legacy mobs with one baked static model per renderer definition, then adjusts
 * the model, size, texture and extras by each entity's recovered id and tick count. render can
 * swap the shared model field for a deviant-evoker form and restores it in a finally block, then
 * adds a flat ring quad for one id. scale starts from the definition's scale; most ids multiply
 * it, but several replace it outright with a value timed on tickCount. getTextureLocation walks an
 * ordered chain of id checks, each confirmed against the classpath, before falling back to
 * mutation-based candidate paths and then the definition's base texture.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyMobRenderMetadata;
import xol.lostinfinity.content.LegacyPickleManEntity;
import xol.lostinfinity.content.LegacySpectreEntity;
import xol.lostinfinity.entity.LegacyDeviantEntity;

/**
 * One instance serves every entity of its definition, so any per-entity state placed in fields
 * must be put back before the next entity renders.
 */
final class LegacyStaticMobRenderer extends MobRenderer<LegacyMob, LegacyStaticMobModel> {
   private final LegacyMobRenderMetadata.RendererDefinition definition;
   /**
    * Keyed 0 to 9 in the order of the variants array below. It stays empty for every definition
    * except the deviant evoker, so lookups there return null and the default model is kept.
    */
   private final Map<Integer, LegacyStaticMobModel> deviantEvokerModels = new HashMap<>();

   LegacyStaticMobRenderer(EntityRendererProvider.Context context, LegacyMobRenderMetadata.RendererDefinition definition, ModelLayerLocation layer) {
      super(
         context,
         new LegacyStaticMobModel(context.bakeLayer(layer), LegacyMobRenderMetadata.model(definition.modelClass())),
         definition.shadow()
      );
      this.definition = definition;
      // The index order here must match the switch in getTextureLocation (0 husk through 9 cave
      // spider) so the model form and its texture agree.
      if ("deviantevoker".equals(definition.entityId())) {
         String[] variants = new String[]{
            "ModelDeviantHusk",
            "ModelDeviantSkeleton",
            "ModelDeviantBat",
            "ModelDeviantStray",
            "ModelDeviantLlama",
            "ModelDeviantChicken",
            "ModelDeviantCreeper",
            "ModelDeviantEnderman",
            "ModelDeviantPiglin",
            "ModelDeviantCaveSpider"
         };

         for (int i = 0; i < variants.length; i++) {
            // The layer path is the lowercased class name, so "ModelDeviantBat" becomes
            // lostinfinity:legacy/modeldeviantbat with layer name "main".
            ModelLayerLocation variantLayer = new ModelLayerLocation(
               ResourceLocation.tryBuild("lostinfinity", "legacy/" + variants[i].toLowerCase()), "main"
            );
            this.deviantEvokerModels
               .put(i, new LegacyStaticMobModel(context.bakeLayer(variantLayer), LegacyMobRenderMetadata.model(variants[i])));
         }
      }
   }

   @Override
   public void render(LegacyMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
      // Temporarily swap in the deviant evoker's current form model, restoring the default afterwards
      LegacyStaticMobModel original = this.model;
      // Any index without an entry, including every entity drawn by a non-evoker renderer, yields
      // null and leaves the default model in place.
      LegacyStaticMobModel override = this.deviantEvokerModels.get(entity.getDeviantEvokerIndex());
      if (override != null) {
         this.model = override;
      }
      // The finally block puts the default model back even if rendering throws; without it, the
      // next entity sharing this renderer would be drawn in the wrong form.
      try {
         super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
         // The ring is drawn after super.render has returned, so it uses the caller's pose stack
         // at the entity origin rather than the scaled and rotated model pose.
         if ("totemsplitter".equals(entity.getRecoveredId())) {
            this.renderSplitterRing(entity, poseStack, buffer, packedLight);
         }
      } finally {
         this.model = original;
      }
   }

   @Override
   public boolean shouldRender(LegacyMob entity, Frustum camera, double camX, double camY, double camZ) {
      // Sticky bombs skip frustum culling entirely and are always submitted.
      if ("stickybomb".equals(entity.getRecoveredId())) {
         return true;
      } else if ("bomb_drone".equals(entity.getRecoveredId())) {
         Minecraft minecraft = Minecraft.getInstance();
         // The drone also skips the frustum test; it is hidden only when it belongs to the local
         // player and the camera is first person, e.g. the same drone shows in third person.
         return entity.getRecoveredOwner() != minecraft.player || !minecraft.options.getCameraType().isFirstPerson();
      } else {
         return super.shouldRender(entity, camera, camX, camY, camZ);
      }
   }

   private void renderSplitterRing(LegacyMob entity, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
      // floorMod keeps the phase in 0..39 even for a negative tickCount, so the ring restarts
      // every 40 ticks.
      int tickCount = Math.floorMod(entity.tickCount, 40);
      // The size grows linearly from 0.1 at phase 0 to 0.1 + 39 * 0.3 = 11.8 at phase 39.
      float scale = 0.1F + tickCount * 0.3F;
      // Opacity falls from 1.0 at phase 0 to 1 - 20 * 0.022224 ≈ 0.556 at phase 20 and ≈ 0.133 at
      // phase 39; the max only guards against going below zero.
      float alpha = Math.max(0.0F, 1.0F - tickCount * 0.022224F);
      VertexConsumer vertices = buffers.getBuffer(
         RenderType.entityTranslucent(ResourceLocation.fromNamespaceAndPath("lostinfinity", "textures/particle/nicronium_ring.png"))
      );
      poseStack.pushPose();
      // The quad sits 1.5 blocks above the entity origin. Its vertices all have y = 0, so it lies
      // flat in the horizontal plane.
      poseStack.translate(0.0F, 1.5F, 0.0F);
      PoseStack.Pose pose = poseStack.last();
      // The four corners form a square of side scale centred on the origin, and their UVs span the
      // whole texture from (0,0) to (1,1).
      splitterRingVertex(vertices, pose, alpha, -0.5F * scale, 0.5F * scale, 0.0F, 1.0F);
      splitterRingVertex(vertices, pose, alpha, -0.5F * scale, -0.5F * scale, 0.0F, 0.0F);
      splitterRingVertex(vertices, pose, alpha, 0.5F * scale, -0.5F * scale, 1.0F, 0.0F);
      splitterRingVertex(vertices, pose, alpha, 0.5F * scale, 0.5F * scale, 1.0F, 1.0F);
      poseStack.popPose();
   }

   private static void splitterRingVertex(VertexConsumer vertices, PoseStack.Pose pose, float alpha, float x, float z, float u, float v) {
      // Each vertex is full white tinted only by alpha. It uses the packed no-overlay value split
      // into low and high 16 bits, lightmap (240, 240) for full brightness regardless of
      // packedLight, and an upward normal.
      vertices.addVertex(pose.pose(), x, 0.0F, z)
         .setColor(255, 255, 255, Math.round(alpha * 255.0F))
         .setUv(u, v)
         .setUv1(OverlayTexture.NO_OVERLAY & '\uffff', OverlayTexture.NO_OVERLAY >>> 16 & '\uffff')
         .setUv2(240, 240)
         .setNormal(pose, 0.0F, 1.0F, 0.0F);
   }

   @Override
   protected void scale(LegacyMob entity, PoseStack poseStack, float partialTick) {
      // Order matters: multipliers compound on this value, while ids that assign scale discard
      // every earlier factor, including the definition scale and source scale.
      float scale = this.definition.scale();
      if (entity instanceof LegacyDeviantEntity deviant) {
         scale *= deviant.getDeviantRenderScale();
      }
      float sourceScale = entity.getSourceVisualScale();
      // A vycellia that is not in its easy state is drawn at half its source scale.
      if ("vycellia".equals(entity.getRecoveredId()) && !entity.isSourceVycelliaEasy()) {
         scale *= sourceScale * 0.5F;
      } else {
         scale *= sourceScale;
      }
      if ("skybooster".equals(entity.getRecoveredId())) {
         scale *= entity.getSkyboosterScale();
      }
      if ("starfiend".equals(entity.getRecoveredId())) {
         scale *= entity.getStarfiendPhysicalScale();
      }
      if (entity instanceof LegacyPickleManEntity pickle) {
         // A pickle man grows linearly over its first 20 ticks (tick 10 gives 0.5) and then uses
         // its step scale.
         scale *= entity.tickCount < 20 ? entity.tickCount * 0.05F : pickle.getMyStepScale();
      }
      if ("stormbomb".equals(entity.getRecoveredId()) || "thunderbomb".equals(entity.getRecoveredId())) {
         // Reaches 1.5 at tick 40 (40 * 0.0375), so growth joins the final size without a jump;
         // tick 20 gives 0.75.
         scale *= entity.tickCount >= 40 ? 1.5F : entity.tickCount * 0.0375F;
      }
      if ("tntzombie".equals(entity.getRecoveredId())) {
         // From here on, several ids assign rather than multiply. For example, a tntzombie at tick
         // 10 renders at 0.5 no matter what its definition scale is.
         scale = entity.tickCount < 20 ? entity.tickCount * 0.05F : 1.0F;
      }
      if ("screamer".equals(entity.getRecoveredId())) {
         // 60 * 0.05 = 3.0, so the screamer's growth ends exactly at its final size.
         scale = entity.tickCount < 60 ? entity.tickCount * 0.05F : 3.0F;
      }
      if ("mirrorzombie".equals(entity.getRecoveredId())) {
         // Starts at 1.0 and reaches 1.0 + 0.025 * 80 = 3.0 at tick 80, matching the fixed size
         // after it.
         scale = entity.tickCount < 80 ? 1.0F + 0.025F * entity.tickCount : 3.0F;
      }
      if ("slimestrider".equals(entity.getRecoveredId())) {
         // Pulses between 1.3 and 2.3 with a period of 2π / 0.05, about 126 ticks.
         scale = 1.8F + 0.5F * Mth.sin(entity.tickCount * 0.05F);
      }
      if ("giantfyreweed".equals(entity.getRecoveredId())) {
         // 40 * 0.075 = 3.0, so ticks up to 40 grow into the fixed size without a jump.
         scale = entity.tickCount > 40 ? 3.0F : entity.tickCount * 0.075F;
      }
      if ("tentaclon".equals(entity.getRecoveredId())) {
         // 40 * 0.05 = 2.0, again continuous with the fixed size.
         scale = entity.tickCount < 40 ? entity.tickCount * 0.05F : 2.0F;
      }
      if ("titanmagmacube".equals(entity.getRecoveredId())) {
         // Oscillates between 4.5 and 6.5.
         scale = 5.5F + Mth.sin(entity.tickCount * 0.1F);
      }
      if ("gloop".equals(entity.getRecoveredId())) {
         // Oscillates between 0.7 and 1.3 with a period of about 31 ticks.
         scale = 1.0F + 0.3F * Mth.sin(entity.tickCount * 0.2F);
      }
      if ("tentacletrap".equals(entity.getRecoveredId())) {
         // A target height of 3 gives 0.5 + 1 = 1.5, reached linearly over the first 20 ticks and
         // multiplied onto the current scale.
         float height = 0.5F + entity.getTentacleTargetHeight() / 3.0F;
         scale *= entity.tickCount < 20 ? entity.tickCount * (height / 20.0F) : height;
      }
      if ("galaxy_dragon".equals(entity.getRecoveredId())) {
         // The galaxy dragon ignores every earlier factor; the mounted check below may still
         // shrink it.
         scale = 1.0F;
      }
      if ("sandattack".equals(entity.getRecoveredId())) {
         // Only on tick 0 is the sand attack drawn at 0.1 before it switches to its reported size.
         scale *= entity.tickCount < 1 ? 0.1F : entity.getSandAttackSize();
      }
      if ("plasmaexplosion".equals(entity.getRecoveredId())) {
         // The plasma explosion is at least 4x the current scale, plus its plasma scale.
         scale *= 4.0F + entity.getPlasmaScale();
      }
      if ("gloopmother".equals(entity.getRecoveredId())) {
         // Only the vertical axis pulses for the gloop mother, between 0.3x and 1.7x of scale.
         poseStack.scale(scale, scale * (1.0F + 0.7F * Mth.sin(entity.tickCount * 0.1F)), scale);
      } else {
         if ("x_screacher".equals(entity.getRecoveredId())) {
            scale *= 2.5F;
         }
         // Only the galaxy dragon and x_screacher check for a local rider in first person. When
         // ridden that way, x stays at half and y and z at 0.4, so an x_screacher ends at 1.25 x
         // and 1.0 y/z times its prior scale.
         boolean mountedFirstPerson = ("galaxy_dragon".equals(entity.getRecoveredId()) || "x_screacher".equals(entity.getRecoveredId()))
            && isLocalPlayerRidingFirstPerson(entity);
         if (mountedFirstPerson) {
            poseStack.scale(scale * 0.5F, scale * 0.4F, scale * 0.4F);
         } else {
            poseStack.scale(scale, scale, scale);
         }
      }
   }

   private static boolean isLocalPlayerRidingFirstPerson(LegacyMob entity) {
      Minecraft minecraft = Minecraft.getInstance();
      // The null check on player covers frames with no local player, where getVehicle could not be
      // called.
      return minecraft.player != null && minecraft.player.getVehicle() == entity && minecraft.options.getCameraType().isFirstPerson();
   }

   @Override
   public ResourceLocation getTextureLocation(LegacyMob entity) {
      ResourceLocation alternate;
      // For bomb drones, ticks 0 to 4 of every 10 use the alternate texture when it exists.
      if ("bomb_drone".equals(entity.getRecoveredId()) && entity.tickCount % 10 < 5) {
         alternate = ResourceLocation.tryBuild("lostinfinity", "textures/entity/bomb_drone_alt.png");
         if (alternate != null && resourceExists(alternate)) {
            return alternate;
         }
      }
      if ("droid".equals(entity.getRecoveredId())) {
         String form = entity.isDroidAggressive() ? "aggressive" : "reactive";
         // Grade is clamped to 0..2 and shifted to 1..3, so grade 5 yields droid_mk3 and grade -1
         // yields droid_mk1.
         int grade = Math.max(0, Math.min(2, entity.getDroidGrade())) + 1;
         ResourceLocation droidTexture = ResourceLocation.tryBuild("lostinfinity", "textures/entity/droid_mk" + grade + "_" + form + ".png");
         if (droidTexture != null && resourceExists(droidTexture)) {
            return droidTexture;
         }
      }
      ResourceLocation texture;
      if (entity instanceof LegacySpectreEntity spectre && spectre.isPrime()) {
         texture = ResourceLocation.tryBuild("lostinfinity", "textures/entity/spectre_prime.png");
         if (texture != null && resourceExists(texture)) {
            return texture;
         }
      }
      // Only mutations 1 to 3 apply. An id like "deviant_x" loses its underscore, giving
      // deviant/super_devianTX-style paths such as deviant/super_deviantx_2.png for mutation 2.
      if (entity instanceof LegacyDeviantEntity deviant && deviant.getMutation() > 0 && deviant.getMutation() <= 3) {
         String form = entity.getRecoveredId().startsWith("deviant_") ? entity.getRecoveredId().replace("deviant_", "deviant") : entity.getRecoveredId();
         texture = ResourceLocation.tryBuild("lostinfinity", "textures/entity/deviant/super_" + form + "_" + deviant.getMutation() + ".png");
         if (texture != null && resourceExists(texture)) {
            return texture;
         }
      }
      if ("zenon".equals(entity.getRecoveredId()) && entity.isZenonReflecting()) {
         texture = ResourceLocation.tryBuild("lostinfinity", "textures/entity/zenon_immune.png");
         if (texture != null && resourceExists(texture)) {
            return texture;
         }
      }
      if ("elara".equals(entity.getRecoveredId()) && entity.getRecoveredMutation() > 0) {
         ResourceLocation elaraTexture = ResourceLocation.tryBuild("lostinfinity", "textures/entity/elaraboundless.png");
         if (elaraTexture != null && resourceExists(elaraTexture)) {
            return elaraTexture;
         }
      }
      if ("deviantevoker".equals(entity.getRecoveredId())) {
         // Indices follow the constructor's variants order; any other index uses the evoker's own
         // texture.
         String form = switch (entity.getDeviantEvokerIndex()) {
            case 0 -> "devianthusk";
            case 1 -> "deviantskeleton";
            case 2 -> "deviantbat";
            case 3 -> "deviantstray";
            case 4 -> "deviantllama";
            case 5 -> "deviantchicken";
            case 6 -> "deviantcreeper";
            case 7 -> "deviantenderman";
            case 8 -> "deviantpiglin";
            case 9 -> "deviantcavespider";
            default -> "deviantevoker";
         };
         texture = ResourceLocation.tryBuild("lostinfinity", "textures/entity/deviant/" + form + ".png");
         if (texture != null && resourceExists(texture)) {
            return texture;
         }
      }
      if ("whisper".equals(entity.getRecoveredId()) && entity.isSourceWhisperSacrificed()) {
         ResourceLocation whisperStaff = ResourceLocation.tryBuild("lostinfinity", "textures/entity/murk/whisper_sacrificed.png");
         if (whisperStaff != null && resourceExists(whisperStaff)) {
            return whisperStaff;
         }
      }
      if ("galaxybeast".equals(entity.getRecoveredId()) || "galaxygladiator".equals(entity.getRecoveredId()) || "galaxysorcerer".equals(entity.getRecoveredId())) {
         String family = entity.getRecoveredId();
         // Both 1 and every unlisted value, including 0, resolve to blue.
         String color = switch (entity.getGalaxyColor()) {
            case 1 -> "blue";
            case 2 -> "green";
            case 3 -> "yellow";
            case 4 -> "purple";
            default -> "blue";
         };
         texture = ResourceLocation.tryBuild("lostinfinity", "textures/entity/" + family + "_" + color + ".png");
         if (texture != null && resourceExists(texture)) {
            return texture;
         }
      }
      if ("aspect".equals(entity.getRecoveredId())) {
         // Style 0 is blue, 1 yellow, 2 purple; every other value, negatives included, gives red.
         String color = switch (entity.getSourceVisualStyle()) {
            case 0 -> "blue";
            case 1 -> "yellow";
            case 2 -> "purple";
            default -> "red";
         };
         texture = ResourceLocation.tryBuild("lostinfinity", "textures/entity/labyrinth/aspect_" + color + ".png");
         if (texture != null && resourceExists(texture)) {
            return texture;
         }
      }
      if (isSeaVisualStyleId(entity.getRecoveredId())) {
         String fish = entity.getRecoveredId();
         int style = entity.getSourceVisualStyle();
         // Styles 0..3 map to files 1..4 and anything else to 1, so a glowfish with style 2 uses
         // sea/glowfish3.png.
         int variant = style >= 0 && style <= 3 ? style + 1 : 1;
         texture = ResourceLocation.tryBuild("lostinfinity", "textures/entity/sea/" + fish + variant + ".png");
         if (texture != null && resourceExists(texture)) {
            return texture;
         }
      }
      if ("fungfly".equals(entity.getRecoveredId())) {
         String color = switch (entity.getSourceVisualStyle()) {
            case 1 -> "green";
            case 2 -> "blue";
            case 3 -> "yellow";
            case 4 -> "purple";
            // Style 0 and any value outside 1..4 give red.
            default -> "red";
         };
         texture = ResourceLocation.tryBuild("lostinfinity", "textures/entity/fungal/fungfly_" + color + ".png");
         if (texture != null && resourceExists(texture)) {
            return texture;
         }
      }
      if ("caveterror".equals(entity.getRecoveredId())) {
         // Lit for 6 ticks out of every 12.
         return animationTexture("textures/entity/murk/caveterror_lit.png", "textures/entity/murk/caveterror.png", entity.tickCount % 12 < 6);
      }
      if ("flashfly".equals(entity.getRecoveredId())) {
         // Lit only on ticks 0, 1 and 2 of each 40-tick cycle.
         return animationTexture("textures/entity/starforge/flashfly_lit.png", "textures/entity/starforge/flashfly.png", entity.tickCount % 40 <= 2);
      }
      if ("gravhead".equals(entity.getRecoveredId())) {
         // Uses the pulling texture for 30 ticks out of every 100.
         return animationTexture("textures/entity/starforge/gravhead_pulling.png", "textures/entity/starforge/gravhead.png", entity.tickCount % 100 < 30);
      }
      if ("minimite".equals(entity.getRecoveredId()) && entity.isSourceGrowing()) {
         // The roles are inverted here: the plain texture is the active one for ticks 0 to 3 of
         // each 6, and the charging texture shows on ticks 4 and 5.
         return animationTexture("textures/entity/starforge/minimite.png", "textures/entity/starforge/minimite_charging.png", entity.tickCount % 6 <= 3);
      }
      if ("nebula_giant".equals(entity.getRecoveredId())) {
         // Switches to the alternate texture every 2 ticks.
         return animationTexture("textures/entity/nebula_giant_alternate.png", "textures/entity/nebula_giant.png", entity.tickCount % 4 < 2);
      }
      if ("screamer".equals(entity.getRecoveredId())) {
         // For the first 40 ticks the flash toggles every 2 ticks, then it shows for 5 ticks of
         // every 40.
         boolean charging = entity.tickCount < 40 ? entity.tickCount % 4 < 2 : entity.tickCount % 40 < 5;
         return animationTexture("textures/entity/murk/screamer_flash.png", "textures/entity/murk/screamer.png", charging);
      }
      if ("sentry".equals(entity.getRecoveredId())) {
         // Ticks 0..4 of each 20 map to frames 2, 3, 4, 5, 5 via the cap. Ticks 5..19 fall through
         // to the later checks and the default texture.
         int animationTick = entity.tickCount % 20;
         if (animationTick <= 4) {
            int frame = Math.min(animationTick + 2, 5);
            ResourceLocation animated = ResourceLocation.tryBuild("lostinfinity", "textures/entity/labyrinth/sentry_" + frame + ".png");
            if (animated != null && resourceExists(animated)) {
               return animated;
            }
         }
      }
      if ("thundyron".equals(entity.getRecoveredId())) {
         // The 15-tick cycle splits into three 5-tick frames: ticks 0 to 4 use the base file, 5 to
         // 9 use "2", and 10 to 14 use "3".
         int frame = Math.floorMod(entity.tickCount, 15) / 5;
         String suffix = frame == 1 ? "2" : frame == 2 ? "3" : "";
         ResourceLocation animated = ResourceLocation.tryBuild("lostinfinity", "textures/entity/thundyron" + suffix + ".png");
         if (animated != null && resourceExists(animated)) {
            return animated;
         }
      }
      if ("treadmillobstacle".equals(entity.getRecoveredId()) || "treadmillobstaclejumpable".equals(entity.getRecoveredId())) {
         int style = entity.getSourceVisualStyle();
         // Styles 1..5 are used as given; anything else, including 0, falls back to variant 1.
         int variant = style >= 1 && style <= 5 ? style : 1;
         String prefix = "treadmillobstacle".equals(entity.getRecoveredId()) ? "treadmill_obstacle_" : "jumpable_obstacle_";
         ResourceLocation obstacle = ResourceLocation.tryBuild("lostinfinity", "textures/entity/" + prefix + variant + ".png");
         if (obstacle != null && resourceExists(obstacle)) {
            return obstacle;
         }
      }
      if ("vilebulb".equals(entity.getRecoveredId()) && entity.isVilebulbVolatile()) {
         // A volatile vilebulb alternates with its exploding texture every 2 ticks.
         return animationTexture("textures/entity/starforge/vilebulb.png", "textures/entity/starforge/vilebulb_exploding.png", entity.tickCount % 4 < 2);
      }
      // Enlarged clysters, reflectals and spykers use a _blue variant, e.g.
      // starforge/spyker_blue.png.
      if (entity.isSourceEnlarged()
         && ("clyster".equals(entity.getRecoveredId()) || "reflectal".equals(entity.getRecoveredId()) || "spyker".equals(entity.getRecoveredId()))) {
         ResourceLocation variant = ResourceLocation.tryBuild("lostinfinity", "textures/entity/starforge/" + entity.getRecoveredId() + "_blue.png");
         if (variant != null && resourceExists(variant)) {
            return variant;
         }
      }
      // When no id-specific rule produced an existing file, the mutation decides between a super
      // variant and the definition's base texture.
      return resolveTextureLocation(this.definition.texture(), entity.getRecoveredMutation());
   }

   /**
    * Prefers the frame requested by active and falls back to the other frame when that file is
    * missing. If neither exists it still returns the requested location.
    */
   private static ResourceLocation animationTexture(String activePath, String idlePath, boolean active) {
      ResourceLocation selected = ResourceLocation.tryBuild("lostinfinity", active ? activePath : idlePath);
      ResourceLocation fallback = ResourceLocation.tryBuild("lostinfinity", active ? idlePath : activePath);
      if (selected != null && resourceExists(selected)) {
         return selected;
      }
      return fallback != null && resourceExists(fallback) ? fallback : selected;
   }

   /**
    * These sea creature ids share the numbered sea/<id><n>.png texture scheme.
    */
   private static boolean isSeaVisualStyleId(String id) {
      return switch (id) {
         case "crabulon", "doublerang", "eelshark", "glowfish", "longfin", "octobrella", "rayfish", "ribshark", "underfin" -> true;
         default -> false;
      };
   }

   /**
    * A mutation of zero or below returns the base texture at once, with no classpath lookups.
    */
   static ResourceLocation resolveTextureLocation(ResourceLocation baseTexture, int mutation) {
      if (mutation <= 0) {
         return baseTexture;
      }
      // Candidates are tried in list order and the first existing file wins; if none exists, the
      // base texture is kept.
      for (String path : candidateTexturePaths(baseTexture, mutation)) {
         ResourceLocation candidate = ResourceLocation.tryBuild(baseTexture.getNamespace(), path);
         if (candidate != null && resourceExists(candidate)) {
            return candidate;
         }
      }
      return baseTexture;
   }

   /**
    * For base textures/entity/foo.png and mutation 2 this yields, in order:
    * textures/entity/super_foo_2.png, superfoo_2.png, super_foo.png, superfoo.png, foo_super_2.png
    * and foo_mut2.png. The list returned is unmodifiable.
    */
   static List<String> candidateTexturePaths(ResourceLocation baseTexture, int mutation) {
      String path = baseTexture.getPath();
      // 47 is the character code of '/'. A path with no slash gives an empty folder and uses the
      // whole path as the file name.
      int slash = path.lastIndexOf(47);
      String folder = slash >= 0 ? path.substring(0, slash + 1) : "";
      String filename = slash >= 0 ? path.substring(slash + 1) : path;
      // Only a .png suffix is stripped before the name is rebuilt.
      String nameWithoutExt = filename.endsWith(".png") ? filename.substring(0, filename.length() - 4) : filename;
      List<String> candidates = new ArrayList<>();
      candidates.add(folder + "super_" + nameWithoutExt + "_" + mutation + ".png");
      candidates.add(folder + "super" + nameWithoutExt + "_" + mutation + ".png");
      candidates.add(folder + "super_" + nameWithoutExt + ".png");
      candidates.add(folder + "super" + nameWithoutExt + ".png");
      candidates.add(folder + nameWithoutExt + "_super_" + mutation + ".png");
      candidates.add(folder + nameWithoutExt + "_mut" + mutation + ".png");
      return List.copyOf(candidates);
   }

   // Checks the bundled mod assets on the classpath
   private static boolean resourceExists(ResourceLocation textureLocation) {
      // The leading slash makes Class.getResource treat the path as absolute rather than relative
      // to this class's package.
      String assetPath = "/assets/" + textureLocation.getNamespace() + "/" + textureLocation.getPath();
      return LegacyStaticMobRenderer.class.getResource(assetPath) != null;
   }
}
