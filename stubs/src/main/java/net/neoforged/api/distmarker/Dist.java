// Stand-in for NeoForge's physical side marker (host class): plain, for building and running the mod.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
