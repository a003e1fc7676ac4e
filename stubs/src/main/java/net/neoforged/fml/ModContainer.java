// Stand-in for FML's mod container (host class): plain, made for the loaded mod; nothing here reads it back.
package net.neoforged.fml;

public class ModContainer {
    public ModContainer(String modId) {
    }
}
