// Stand-in for Minecraft's player hunger (host class): plain; nothing here reads the levels, so eating changes nothing.
package net.minecraft.world.food;

public class FoodData {
    public void eat(int nutrition, float saturationModifier) {
    }
}
