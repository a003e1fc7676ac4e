// Stand-in for FML's environment (host class): the physical side, plain, for building and running the mod.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The stand-in runs as a dedicated server unless the loader says otherwise. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
