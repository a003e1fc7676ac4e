/*
 * Turns particle requests, given either as a numeric effect type or as a particle name, into
 * particles spawned in the current client level. renderSimple maps each type from 0 to 62 to a
 * fixed pattern of named or vanilla particles. renderNamed spawns a bounded count of one named
 * particle, with spread and speed chosen by the caller. Both reject a missing level and non-finite
 * or out-of-range input before drawing anything. The private helpers all funnel into spawnNamed,
 * which resolves a name to a particle type, and then into spawn. Random offsets come from the
 * level's own random source through rod.
 */
package xol.lostinfinity.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

import xol.lostinfinity.content.LegacyWorldContent;

public final class LegacyClientParticleRenderer {
    /**
     * Any coordinate whose magnitude is above 3.0e7 on any axis makes both entry points return
     * without spawning.
     */
    private static final double MAX_PARTICLE_COORDINATE = 3.0e7D;
    /**
     * Caps the absolute spread per axis in renderNamed; because rod halves its multiplier, a
     * spread of 128 still keeps offsets within ±64.
     */
    private static final double MAX_NAMED_PARTICLE_SPREAD = 128.0D;
    /**
     * Caps speed in renderNamed before it scales a rod draw in [-0.5, 0.5), so each velocity
     * component stays within ±64.
     */
    private static final double MAX_NAMED_PARTICLE_SPEED = 128.0D;

    private LegacyClientParticleRenderer() {
    }

    /**
     * Draws the fixed effect chosen by type at the position. modifier only affects types 2, 16,
     * 17, 18 and 61, where it changes particle counts; for type 2 a nonzero modifier also adds an
     * explosion emitter.
     */
    public static void renderSimple(int type, int modifier, double x, double y, double z) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // All rejections are silent returns: no loaded level, NaN or infinite coordinates, a type
        // outside 0..62, or a coordinate beyond the limit.
        if (level == null
            || !Double.isFinite(x)
            || !Double.isFinite(y)
            || !Double.isFinite(z)
            || type < 0
            || type > 62
            || Math.abs(x) > MAX_PARTICLE_COORDINATE
            || Math.abs(y) > MAX_PARTICLE_COORDINATE
            || Math.abs(z) > MAX_PARTICLE_COORDINATE) {
            return;
        }
        // Clamps modifier to [-5, 4091] so the count expressions below stay bounded. For example,
        // modifier 10000 becomes 4091, and type 18 then spawns 1 + 4 * 4091 = 16365 flames. Counts
        // that come out zero or negative simply run no loop iterations.
        int modifierValue = Math.max(-5, Math.min(modifier, 4091));
        // Every random offset in this call draws from this one source, in the order the calls
        // appear.
        RandomSource random = level.random;
        switch (type) {
            case 0 -> {
                repeat(level, "venom", 10, random, x, y, z, 4.0D, 1.0D, 4.0D);
                repeat(level, "venom_ring", 5, random, x, y, z, 1.0D, 1.0D, 1.0D);
            }
            case 1 -> {
                for (int i = 0; i < 4; i++) {
                    spawnNamed(level, "plasma_explosion", x, y, z, 2.0D, 0.0D, 0.0D);
                }
            }
            // Type 2 spawns 5 + modifierValue dragon-breath particles 0.75 above y, jittered
            // within ±0.5 horizontally. Math.abs keeps the vertical velocity non-negative. A
            // modifier of 3 gives 8 particles plus the emitter below; a modifier of -5 gives none.
            case 2 -> {
                for (int i = 0; i < 5 + modifierValue; i++) {
                    spawn(
                        level,
                        ParticleTypes.DRAGON_BREATH,
                        true,
                        x + rod(random, 1.0D),
                        y + 0.75D,
                        z + rod(random, 1.0D),
                        rod(random, 1.0D),
                        Math.abs(rod(random, 1.0D)),
                        rod(random, 1.0D)
                    );
                }
                // Any nonzero modifier, including a negative one, adds one explosion emitter at
                // the exact position with no velocity.
                if (modifierValue != 0) {
                    spawn(level, ParticleTypes.EXPLOSION_EMITTER, true, x, y, z, 0.0D, 0.0D, 0.0D);
                }
            }
            case 3 -> repeat(level, "quantum_mark", 10, random, x, y, z, 2.0D, 1.0D, 2.0D);
            case 4 -> repeat(level, "attract_field", 3, random, x, y, z, 1.0D, 1.0D, 1.0D);
            case 5 -> repeat(level, "repel_field", 3, random, x, y, z, 1.0D, 1.0D, 1.0D);
            case 6 -> repeat(level, "slam", 2, random, x, y, z, 1.0D, 1.0D, 1.0D);
            case 7 -> spawnNamed(level, "warp", x, y, z, 0.0D, 0.0D, 0.0D);
            case 8 -> repeat(level, "goo_ring", 5, random, x, y, z, 2.0D, 1.0D, 2.0D);
            case 9 -> spawnNamed(level, "explosion", x, y, z, 0.0D, 0.0D, 0.0D);
            case 10 -> repeat(level, "explosion_ring", 3, random, x, y, z, 2.0D, 1.0D, 2.0D);
            case 11 -> repeat(level, "zap", 5, random, x, y, z, 3.0D, 1.0D, 3.0D);
            case 12 -> {
                spawnNamed(level, "dark_magic", x, y, z, 0.0D, 0.0D, 0.0D);
                spawnNamed(level, "plague", x, y, z, 0.0D, 0.0D, 0.0D);
            }
            case 13 -> repeat(level, "gloom_burst", 3, random, x, y, z, 1.0D, 1.0D, 1.0D);
            case 14 -> repeat(level, "light_flash", 10, random, x, y, z, 4.0D, 1.0D, 4.0D);
            case 15 -> repeat(level, "dark_flash", 10, random, x, y, z, 4.0D, 1.0D, 4.0D);
            // Flame counts scale with modifier at 1x, 2x and 4x for types 16, 17 and 18. Modifier
            // 2 gives 3, 5 and 9 particles. Modifier -1 gives 0, -1 and -3, so nothing spawns.
            // Horizontal velocity is at most ±0.15 and there is none vertically.
            case 16 -> repeatMoving(level, "flame_small", 1 + modifierValue, random, x, y, z, 1.0D, 0.0D, 1.0D, 0.3D);
            case 17 -> repeatMoving(level, "flame_medium", 1 + 2 * modifierValue, random, x, y, z, 1.0D, 0.0D, 1.0D, 0.3D);
            case 18 -> repeatMoving(level, "flame_large", 1 + 4 * modifierValue, random, x, y, z, 1.0D, 0.0D, 1.0D, 0.3D);
            case 19 -> {
                for (int i = 0; i < 8; i++) {
                    spawnNamed(level, "firegoo", x + rod(random, 1.0D), y + rod(random, 1.0D), z + rod(random, 1.0D), rod(random, 1.0D), rod(random, 1.0D), rod(random, 1.0D));
                }
            }
            // The only case that applies a fixed horizontal offset, half a block in both x and z.
            case 20 -> spawnNamed(level, "bomber_explosion", x + 0.5D, y, z + 0.5D, 0.0D, 0.0D, 0.0D);
            case 21 -> spawnNamed(level, "glomite_warp", x, y, z, 0.0D, 0.0D, 0.0D);
            case 22 -> repeat(level, "space_magic", 8, random, x, y, z, 4.0D, 1.0D, 4.0D);
            case 23 -> spawnNamed(level, "power_field", x, y, z, 0.0D, 0.0D, 0.0D);
            case 24 -> spawnNamed(level, "power_loss", x, y, z, 0.0D, 0.0D, 0.0D);
            // All eight particles stack at exactly the given point with zero velocity, because
            // repeatAtOrigin applies no jitter.
            case 25 -> repeatAtOrigin(level, "plague", 8, x, y, z);
            case 26 -> repeatMoving(level, "ancient_spell", 14, random, x, y, z, 1.0D, 0.0D, 1.0D, 0.3D);
            case 27 -> repeat(level, "claw_marks", 8, random, x, y, z, 4.0D, 1.0D, 4.0D);
            case 28 -> {
                for (int i = 0; i < 3; i++) {
                    // Each of the three particles picks blue or yellow independently with even
                    // odds.
                    String particle = random.nextBoolean() ? "electric_explosion_blue" : "electric_explosion_yellow";
                    spawnNamed(level, particle, x + rod(random, 2.0D), y + rod(random, 1.0D), z + rod(random, 2.0D), 0.0D, 0.0D, 0.0D);
                }
            }
            case 29 -> repeat(level, "corruption_magic", 10, random, x, y, z, 4.0D, 1.0D, 4.0D);
            case 30 -> repeatAtOrigin(level, "nature_ring", 3, x, y, z);
            case 31 -> repeat(level, "nature_magic", 10, random, x, y, z, 4.0D, 1.0D, 4.0D);
            case 32 -> repeat(level, "crystal_magic", 10, random, x, y, z, 4.0D, 1.0D, 4.0D);
            case 33 -> {
                repeat(level, "venom", 2, random, x, y, z, 4.0D, 1.0D, 4.0D);
                repeat(level, "venom_ring", 1, random, x, y, z, 1.0D, 1.0D, 1.0D);
            }
            case 34 -> spawnNamed(level, "shadow_blast", x + rod(random, 1.0D), y + rod(random, 1.0D), z + rod(random, 1.0D), 0.0D, 0.0D, 0.0D);
            case 35 -> repeat(level, "poison_bubble", 10, random, x, y, z, 4.0D, 1.0D, 4.0D);
            case 36 -> repeat(level, "purple_skull", 12, random, x, y, z, 4.0D, 1.0D, 4.0D);
            case 37 -> repeat(level, "blight_spell_green", 4, random, x, y, z, 4.0D, 1.0D, 4.0D);
            case 38 -> repeat(level, "dark_magic", 5, random, x, y, z, 4.0D, 1.0D, 4.0D);
            case 39 -> spawnNamed(level, "blue_skull", x + rod(random, 1.0D), y + rod(random, 1.0D), z + rod(random, 1.0D), 0.0D, 0.0D, 0.0D);
            case 40 -> repeat(level, "ion_blast", 5, random, x, y, z, 6.0D, 4.0D, 6.0D);
            case 41 -> repeat(level, "nuclear_blast", 5, random, x, y, z, 1.0D, 1.0D, 1.0D);
            case 42 -> repeat(level, "explosion", 10, random, x, y, z, 8.0D, 2.0D, 8.0D);
            case 43 -> repeat(level, "plasma_rift", 8, random, x, y, z, 3.0D, 1.0D, 3.0D);
            case 44 -> repeat(level, "murk", 20, random, x, y, z, 5.0D, 2.0D, 5.0D);
            case 45 -> spawnNamed(level, "spectral", x + rod(random, 1.0D), y + rod(random, 1.0D), z + rod(random, 1.0D), 0.0D, 0.0D, 0.0D);
            case 46 -> {
                for (int i = 0; i < 5; i++) {
                    // nextInt(3) yields 0, 1 or 2, so each of the three variants is equally likely
                    // for each particle.
                    String particle = switch (random.nextInt(3)) {
                        case 0 -> "prismatic_explosion_type1";
                        case 1 -> "prismatic_explosion_type2";
                        default -> "prismatic_explosion_type3";
                    };
                    spawnNamed(level, particle, x + rod(random, 1.0D), y + rod(random, 1.0D), z + rod(random, 1.0D), 0.0D, 0.0D, 0.0D);
                }
            }
            case 47 -> repeat(level, "prismatic_explosion_type1", 5, random, x, y, z, 1.0D, 1.0D, 1.0D);
            case 48 -> repeat(level, "prismatic_explosion_type2", 5, random, x, y, z, 1.0D, 1.0D, 1.0D);
            case 49 -> repeat(level, "prismatic_explosion_type3", 5, random, x, y, z, 1.0D, 1.0D, 1.0D);
            case 50 -> repeat(level, "explosion_ring_dark", 5, random, x, y, z, 1.0D, 1.0D, 1.0D);
            case 51 -> {
                for (int i = 0; i < 3; i++) {
                    String particle = random.nextBoolean() ? "explosion_blue" : "explosion_teal";
                    spawnNamed(level, particle, x + rod(random, 5.0D), y + rod(random, 1.0D), z + rod(random, 5.0D), 0.0D, 0.0D, 0.0D);
                }
                // A spread of 10 places the murk within ±5 horizontally, wider than the ±2.5 used
                // for the explosions above.
                repeat(level, "murk", 7, random, x, y, z, 10.0D, 2.0D, 10.0D);
            }
            case 52 -> {
                for (int i = 0; i < 2; i++) {
                    spawnNamed(level, "claw_marks", x + rod(random, 2.0D), y + rod(random, 1.0D), z + rod(random, 2.0D), 0.0D, 0.0D, 0.0D);
                    spawnNamed(level, "blood_drop", x + rod(random, 2.0D), y + rod(random, 1.0D), z + rod(random, 2.0D), 0.0D, 0.0D, 0.0D);
                }
            }
            case 53 -> {
                for (int i = 0; i < 10; i++) {
                    spawnNamed(level, "ion_blast", x + rod(random, 6.0D), y + rod(random, 4.0D), z + rod(random, 6.0D), 0.0D, 0.0D, 0.0D);
                    spawnNamed(level, "explosion_lavender", x + rod(random, 5.0D), y + rod(random, 1.0D), z + rod(random, 5.0D), 0.0D, 0.0D, 0.0D);
                }
            }
            // Types 54 and 55 share one body. Both spawn one cosmic explosion whose variant is
            // picked uniformly from four, followed by four stars whose variants are each picked
            // independently.
            case 54, 55 -> {
                // Type 54 adds a poison burst on top of the cosmic effect of type 55.
                if (type == 54) {
                    repeat(level, "poison_explosion", 15, random, x, y, z, 15.0D, 2.0D, 15.0D);
                }
                String particle = switch (random.nextInt(4)) {
                    case 0 -> "cosmic_explosion_type1";
                    case 1 -> "cosmic_explosion_type2";
                    case 2 -> "cosmic_explosion_type3";
                    default -> "cosmic_explosion_type4";
                };
                spawnNamed(level, particle, x + rod(random, 5.0D), y + rod(random, 1.0D), z + rod(random, 5.0D), 0.0D, 0.0D, 0.0D);
                for (int i = 0; i < 4; i++) {
                    String star = switch (random.nextInt(4)) {
                        case 0 -> "basic_star_type1";
                        case 1 -> "basic_star_type2";
                        case 2 -> "basic_star_type3";
                        default -> "basic_star_type4";
                    };
                    spawnNamed(level, star, x + rod(random, 5.0D), y + rod(random, 3.0D), z + rod(random, 5.0D), 0.0D, 0.0D, 0.0D);
                }
            }
            case 56, 57 -> {
                // Type 56 adds scattered rings on top of the miasma of type 57.
                if (type == 56) {
                    for (int i = 0; i < 4; i++) {
                        // Each ring pair draws its own offsets, so the two rings of a pair usually
                        // land apart, anywhere within ±7.5 horizontally.
                        spawnNamed(level, "venom_ring", x + rod(random, 15.0D), y + rod(random, 2.0D), z + rod(random, 15.0D), 0.0D, 0.0D, 0.0D);
                        spawnNamed(level, "explosion_ring_dark", x + rod(random, 15.0D), y + rod(random, 2.0D), z + rod(random, 15.0D), 0.0D, 0.0D, 0.0D);
                    }
                }
                repeat(level, "miasma", 5, random, x, y, z, 4.0D, 1.0D, 4.0D);
            }
            // The color is drawn once before the loop, so both stacked particles share it.
            case 58 -> repeatAtOrigin(level, random.nextBoolean() ? "supersonic_blue" : "supersonic_red", 2, x, y, z);
            case 59 -> {
                for (int i = 0; i < 15; i++) {
                    String particle = random.nextBoolean() ? "explosion_red" : "explosion_orange";
                    spawnNamed(level, particle, x + rod(random, 25.0D), y + rod(random, 4.0D), z + rod(random, 25.0D), 0.0D, 0.0D, 0.0D);
                }
            }
            case 60 -> {
                spawnNamed(level, "power_field", x, y, z, 0.0D, 0.0D, 0.0D);
                for (int i = 0; i < 12; i++) {
                    String particle = random.nextBoolean() ? "explosion_blue" : "explosion_lavender";
                    spawnNamed(level, particle, x + rod(random, 18.0D), y + rod(random, 2.0D), z + rod(random, 18.0D), 0.0D, 0.0D, 0.0D);
                }
            }
            case 61 -> {
                // Spawns 4 + modifierValue stars; any modifier of -4 or below spawns none.
                for (int i = 0; i < 4 + modifierValue; i++) {
                    String star = switch (random.nextInt(4)) {
                        case 0 -> "basic_star_type1";
                        case 1 -> "basic_star_type2";
                        case 2 -> "basic_star_type3";
                        default -> "basic_star_type4";
                    };
                    spawnNamed(level, star, x + rod(random, 5.0D), y + rod(random, 3.0D), z + rod(random, 5.0D), 0.0D, 0.0D, 0.0D);
                }
            }
            case 62 -> repeat(level, "laser_fizzle", 5, random, x, y, z, 1.0D, 1.0D, 1.0D);
            // Every type from 0 to 62 has its own case, so after the range guard this branch is
            // not reached.
            default -> {
            }
        }
    }

    /**
     * Spawns count copies of the named particle. Each copy is offset on every axis by rod of that
     * axis's spread, and gets a velocity of speed times an independent rod draw per axis. count is
     * clamped to [0, 4096], so 10000 gives 4096 and a negative count gives none.
     */
    public static void renderNamed(String name, double x, double y, double z, int count, double spreadX, double spreadY, double spreadZ, double speed) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // A null name or one longer than 128 characters is rejected before any lookup, along with
        // the same coordinate checks as renderSimple plus the spread and speed limits.
        if (level == null
            || name == null
            || name.length() > 128
            || !Double.isFinite(x)
            || !Double.isFinite(y)
            || !Double.isFinite(z)
            || !Double.isFinite(spreadX)
            || !Double.isFinite(spreadY)
            || !Double.isFinite(spreadZ)
            || !Double.isFinite(speed)
            || Math.abs(x) > MAX_PARTICLE_COORDINATE
            || Math.abs(y) > MAX_PARTICLE_COORDINATE
            || Math.abs(z) > MAX_PARTICLE_COORDINATE
            || Math.abs(spreadX) > MAX_NAMED_PARTICLE_SPREAD
            || Math.abs(spreadY) > MAX_NAMED_PARTICLE_SPREAD
            || Math.abs(spreadZ) > MAX_NAMED_PARTICLE_SPREAD
            || Math.abs(speed) > MAX_NAMED_PARTICLE_SPEED) {
            return;
        }
        RandomSource random = level.random;
        // This name takes a separate path: vanilla large smoke at the exact position, with
        // horizontal drift within ±0.05 and no vertical speed. The spread and speed arguments are
        // ignored here.
        if ("smoke_large_trail".equals(name)) {
            for (int i = 0; i < Math.max(0, Math.min(count, 4096)); i++) {
                spawn(level, ParticleTypes.LARGE_SMOKE, true, x, y, z, rod(random, 0.1D), 0.0D, rod(random, 0.1D));
            }
            return;
        }
        for (int i = 0; i < Math.max(0, Math.min(count, 4096)); i++) {
            // Each particle uses six rod draws, taken in this order: x, y and z offsets, then x, y
            // and z velocity factors.
            spawnNamed(level, name, x + rod(random, spreadX), y + rod(random, spreadY), z + rod(random, spreadZ), speed * rod(random, 1.0D), speed * rod(random, 1.0D), speed * rod(random, 1.0D));
        }
    }

    /**
     * Spawns count particles with zero velocity, each jittered within ±spread/2 per axis; a count
     * of zero or less spawns nothing.
     */
    private static void repeat(ClientLevel level, String name, int count, RandomSource random, double x, double y, double z, double spreadX, double spreadY, double spreadZ) {
        for (int i = 0; i < count; i++) {
            spawnNamed(level, name, x + rod(random, spreadX), y + rod(random, spreadY), z + rod(random, spreadZ), 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Same jitter as repeat, plus a horizontal velocity of speed times a rod draw on x and z; with
     * speed 0.3 each component lies within ±0.15, and there is no vertical velocity.
     */
    private static void repeatMoving(ClientLevel level, String name, int count, RandomSource random, double x, double y, double z, double spreadX, double spreadY, double spreadZ, double speed) {
        for (int i = 0; i < count; i++) {
            spawnNamed(level, name, x + rod(random, spreadX), y + rod(random, spreadY), z + rod(random, spreadZ), speed * rod(random, 1.0D), 0.0D, speed * rod(random, 1.0D));
        }
    }

    /**
     * No jitter and no velocity, so every copy lands on the same point.
     */
    private static void repeatAtOrigin(ClientLevel level, String name, int count, double x, double y, double z) {
        for (int i = 0; i < count; i++) {
            spawnNamed(level, name, x, y, z, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * The name smoke_large maps straight to vanilla large smoke; any other name goes through
     * LegacyWorldContent.particle, and a null result is skipped silently.
     */
    private static void spawnNamed(ClientLevel level, String name, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        SimpleParticleType particle = "smoke_large".equals(name) ? ParticleTypes.LARGE_SMOKE : LegacyWorldContent.particle(name);
        if (particle != null) {
            spawn(level, particle, true, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }

    /**
     * Every call site in this class passes true for overrideLimiter, which is handed unchanged to
     * addParticle.
     */
    private static void spawn(ClientLevel level, ParticleOptions particle, boolean overrideLimiter, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        level.addParticle(particle, overrideLimiter, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    // Uniform offset in [-multiplier / 2, multiplier / 2).
    private static double rod(RandomSource random, double multiplier) {
        // Example: a nextDouble of 0.75 with multiplier 4 gives (0.25) * 4 = 1.0; the full range
        // for multiplier 4 is [-2, 2).
        return (-0.5D + random.nextDouble()) * multiplier;
    }
}
