/*
 * Adds client-side atmosphere to several dimensions, matched only by the path of the dimension id.
 * On each tick of the local player, ambient particles are spawned around that player in two of the
 * dimensions. The fog-colour handler tints fog for some dimensions, and the fog-distance handler
 * tightens it for one. When the camera entity, or the local player in the same level, has night
 * vision without darkness in any listed dimension, the colour is left alone and fog is pushed out
 * to the maximum distance. The night-vision test and the dimension sets are shared by both fog
 * handlers.
 */
package xol.lostinfinity.client;

import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import xol.lostinfinity.content.LegacyWorldContent;

/**
 * Purely visual dimension handlers: fog colour, fog distance, night-vision
 * clearing in the mod's dimensions, and ambient particles.
 */
@EventBusSubscriber(modid = "lostinfinity", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class LegacyDimensionClientEvents {

    private LegacyDimensionClientEvents() {
    }

    @SubscribeEvent
    public static void onLocalPlayerTick(PlayerTickEvent.Pre event) {
        // Only this client's player passes. Ticks for other players, and the separate server-side
        // player object in single player, return here, so particles spawn once per client tick.
        if (event.getEntity() != Minecraft.getInstance().player) {
            return;
        }
        Level level = event.getEntity().level();
        // Only the path is compared, so a dimension with the same path in any namespace matches.
        String dimension = level.dimension().location().getPath();
        if ("infinitemurk".equals(dimension)) {
            spawnMurkParticles(event.getEntity());
        } else if ("shadowsea".equals(dimension)) {
            spawnShadowSeaParticles(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void computeFogColor(ViewportEvent.ComputeFogColor event) {
        Entity camera = event.getCamera().getEntity();
        if (camera == null || camera.level() == null) {
            return;
        }

        String dimension = camera.level().dimension().location().getPath();
        // With usable night vision in a listed dimension, the game's own fog colour is kept.
        if (hasNightVision(camera) && isRecoveredDimension(dimension)) {
            return;
        }

        if ("nonexistence".equals(dimension)) {
            // Red rises with height above Y 30 and green is half of red. For example, Y 130 gives
            // red 100 / 400 = 0.25 and green 0.125. Red is capped at 0.5 from Y 230 upward, and
            // fog is black at or below Y 30.
            float red = (float) Math.max(0.0D, camera.getY() - 30.0D) / 400.0F;
            red = Math.min(0.5F, red);
            event.setRed(red);
            event.setGreen(red / 2.0F);
            event.setBlue(0.0F);
        } else if ("infinitemurk".equals(dimension)) {
            event.setRed(0.0F);
            event.setGreen(0.05F);
            event.setBlue(0.1F);
        } else if (isNoBuildDimension(dimension)) {
            event.setRed(0.0F);
            event.setGreen(0.0F);
            event.setBlue(0.0F);
        }
    }

    @SubscribeEvent
    public static void renderFog(ViewportEvent.RenderFog event) {
        Entity camera = event.getCamera().getEntity();
        if (camera == null || camera.level() == null) {
            return;
        }

        String dimension = camera.level().dimension().location().getPath();
        if (hasNightVision(camera) && isRecoveredDimension(dimension)) {
            // A far plane of Float.MAX_VALUE with the near plane at zero effectively removes fog.
            // Cancelling the event is what makes the game use these values.
            event.setNearPlaneDistance(0.0F);
            event.setFarPlaneDistance(Float.MAX_VALUE);
            event.setFogShape(FogShape.SPHERE);
            event.setCanceled(true);
        } else if ("nonexistence".equals(dimension)) {
            event.setNearPlaneDistance(0.0F);
            // In nonexistence, fog closes in at 33 blocks, whatever the render distance.
            event.setFarPlaneDistance(33.0F);
            event.setFogShape(FogShape.SPHERE);
            event.setCanceled(true);
        }
    }

    private static boolean hasNightVision(Entity camera) {
        // The camera entity's own effects are checked first, and only living entities can carry
        // effects.
        if (camera instanceof LivingEntity living && hasUsableNightVision(living)) {
            return true;
        }

        // The local player's night vision also counts when the camera is
        // another entity in the same level.
        Player localPlayer = Minecraft.getInstance().player;
        return localPlayer != null
                && localPlayer.level() == camera.level()
                && hasUsableNightVision(localPlayer);
    }

    private static boolean hasUsableNightVision(LivingEntity living) {
        // Darkness overrides night vision, so having both counts as having none.
        return living.hasEffect(MobEffects.NIGHT_VISION) && !living.hasEffect(MobEffects.DARKNESS);
    }

    /**
     * This set covers the no-build dimensions plus infinitemurk, nonexistence and shadowsea, so
     * night vision there also skips their custom fog colour and distance.
     */
    private static boolean isRecoveredDimension(String path) {
        return switch (path) {
            case "infinitemurk", "celestialvoid", "cartographerrealmtop",
                    "cartographerrealmmid", "cartographerrealmbot",
                    "grandmasteroutpost", "nonexistence", "shadowsea" -> true;
            default -> false;
        };
    }

    private static boolean isNoBuildDimension(String path) {
        return "celestialvoid".equals(path)
                || "cartographerrealmtop".equals(path)
                || "cartographerrealmmid".equals(path)
                || "cartographerrealmbot".equals(path)
                || "grandmasteroutpost".equals(path);
    }

    private static void spawnMurkParticles(Player player) {
        SimpleParticleType particle = LegacyWorldContent.particle("murk");
        // If the particle type cannot be found, nothing is spawned this tick.
        if (particle == null) {
            return;
        }
        Level level = player.level();
        // Five particles per tick fall at random in a 150 by 150 block square centred on the
        // player. Each sits from 2 below to 6 above the top surface at its column; for example, a
        // surface at 64 gives Y 62 to 70.
        for (int i = 0; i < 5; i++) {
            double x = player.getX() - 75.0D + level.random.nextDouble() * 150.0D;
            double z = player.getZ() - 75.0D + level.random.nextDouble() * 150.0D;
            int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, Mth.floor(x), Mth.floor(z));
            double y = surfaceY - 2.0D + level.random.nextDouble() * 8.0D;
            level.addParticle(particle, x, y, z, 0.0D, 0.0D, 0.0D);
        }
    }

    private static void spawnShadowSeaParticles(Player player) {
        SimpleParticleType regular = LegacyWorldContent.particle("large_bubble");
        SimpleParticleType purple = LegacyWorldContent.particle("large_bubble_purple");
        if (regular == null || purple == null) {
            return;
        }
        Level level = player.level();
        for (int i = 0; i < 5; i++) {
            double x = player.getX() - 75.0D + level.random.nextDouble() * 150.0D;
            // Bubbles use the player's own height plus or minus 6 instead of the surface, and each
            // one picks either colour with equal odds.
            double y = player.getY() - 6.0D + level.random.nextDouble() * 12.0D;
            double z = player.getZ() - 75.0D + level.random.nextDouble() * 150.0D;
            level.addParticle(level.random.nextBoolean() ? regular : purple, x, y, z, 0.0D, 0.0D, 0.0D);
        }
    }
}
