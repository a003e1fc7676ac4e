// Stand-in for the resource viewer's API singleton (host class): plain, its registries and the client world it shows.
package jeresources.compatibility.api;

import jeresources.api.IJERAPI;
import net.minecraft.world.level.Level;

public final class JERAPI implements IJERAPI {
    private static final JERAPI INSTANCE = new JERAPI();
    private final MobRegistryImpl mobRegistry = new MobRegistryImpl();
    private final WorldGenRegistryImpl worldGenRegistry = new WorldGenRegistryImpl();
    private final PlantRegistryImpl plantRegistry = new PlantRegistryImpl();
    private Level level;

    private JERAPI() {
    }

    public static JERAPI getInstance() {
        return INSTANCE;
    }

    /** Prepares the mob registrations made so far; a full commit is the first one after start-up. */
    public static void commit(boolean full) {
        MobRegistryImpl.commit();
    }

    @Override
    public MobRegistryImpl getMobRegistry() {
        return mobRegistry;
    }

    @Override
    public WorldGenRegistryImpl getWorldGenRegistry() {
        return worldGenRegistry;
    }

    @Override
    public PlantRegistryImpl getPlantRegistry() {
        return plantRegistry;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    /** The client world the viewer shows mobs in; set when one is joined. */
    public void setLevel(Level level) {
        this.level = level;
    }
}
