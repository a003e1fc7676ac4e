// Stand-in for Minecraft's constant int provider (host class): plain, for building and running the mod.
package net.minecraft.util.valueproviders;

public record ConstantInt(int value) implements IntProvider {
    public static ConstantInt of(int value) {
        return new ConstantInt(value);
    }
}
