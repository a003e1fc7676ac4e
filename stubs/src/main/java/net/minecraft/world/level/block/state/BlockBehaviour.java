// Stand-in for Minecraft's block behaviour (host class): block settings, plain, for building and running the mod.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean randomlyTicking;
        boolean noLootTable;
        SoundType soundType = SoundType.STONE;
        MapColor mapColor = MapColor.NONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        boolean requiresCorrectTool;
        boolean hasCollision = true;
        boolean canOcclude = true;
        float friction = 0.6F;

        public static Properties of() {
            return new Properties();
        }

        /** A copy of another block's settings. */
        public static Properties ofLegacyCopy(BlockBehaviour block) {
            Properties source = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = source.destroyTime;
            copy.explosionResistance = source.explosionResistance;
            copy.randomlyTicking = source.randomlyTicking;
            copy.noLootTable = source.noLootTable;
            copy.soundType = source.soundType;
            copy.mapColor = source.mapColor;
            copy.lightEmission = source.lightEmission;
            copy.requiresCorrectTool = source.requiresCorrectTool;
            copy.hasCollision = source.hasCollision;
            copy.canOcclude = source.canOcclude;
            copy.friction = source.friction;
            return copy;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties randomTicks() {
            randomlyTicking = true;
            return this;
        }

        public Properties noLootTable() {
            noLootTable = true;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectTool = true;
            return this;
        }

        public Properties noCollission() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public float destroyTime() {
            return destroyTime;
        }

        public float explosionResistance() {
            return explosionResistance;
        }

        public boolean isRandomlyTicking() {
            return randomlyTicking;
        }

        public boolean hasNoLootTable() {
            return noLootTable;
        }

        public SoundType soundType() {
            return soundType;
        }

        public MapColor mapColor() {
            return mapColor;
        }

        public int lightEmission(BlockState state) {
            return lightEmission.applyAsInt(state);
        }

        public boolean requiresCorrectTool() {
            return requiresCorrectTool;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean canOcclude() {
            return canOcclude;
        }

        public float friction() {
            return friction;
        }
    }
}
