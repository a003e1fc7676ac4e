// Stand-in for Minecraft's player hunger (host class): food and saturation levels, plain, for building and running the mod.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** Adds the nutrition, and saturation of nutrition times modifier times two, capped by the food level. */
    public void eat(int nutrition, float saturationModifier) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0.0F, Math.min(foodLevel, saturationLevel + nutrition * saturationModifier * 2.0F));
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }
}
