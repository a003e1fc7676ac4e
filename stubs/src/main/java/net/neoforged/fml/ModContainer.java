// Stand-in for FML's mod container (host class): the loaded mod's id, plain, for building and running the mod.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
