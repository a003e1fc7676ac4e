// Stand-in for Minecraft's registration info (host class): plain, for building and running the mod.
package net.minecraft.core;

public record RegistrationInfo(boolean builtIn) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo(true);
}
