// Stand-in for Minecraft's block behaviour (host class): block settings and the entity-inside hook, plain, for building and running the mod.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

/**
 * Keeps the settings given at construction; Properties stores destroy time, random ticking, the
 * loot-table and correct-tool flags, light, collision and friction, and discards the rest.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** Called by the host, through the state, for an entity whose box is inside the block's cell; does nothing unless overridden. */
    protected void entityInside(BlockState state, Level level, BlockPos position, Entity entity) {
    }

    public static class Properties {
        float destroyTime;
        boolean randomlyTicking;
        boolean noLootTable;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        boolean requiresCorrectTool;
        boolean hasCollision = true;
        float friction = 0.6F;

        public static Properties of() {
            return new Properties();
        }

        /** A copy of another block's settings. */
        public static Properties ofLegacyCopy(BlockBehaviour block) {
            Properties source = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = source.destroyTime;
            copy.randomlyTicking = source.randomlyTicking;
            copy.noLootTable = source.noLootTable;
            copy.lightEmission = source.lightEmission;
            copy.requiresCorrectTool = source.requiresCorrectTool;
            copy.hasCollision = source.hasCollision;
            copy.friction = source.friction;
            return copy;
        }

        /**
         * Explosion resistance is ignored here, where vanilla stores it for explosions.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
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

        /**
         * Discards the sound, where vanilla keeps it on the block.
         */
        public Properties sound(SoundType soundType) {
            return this;
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties mapColor(MapColor mapColor) {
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
            return this;
        }

        /**
         * Does nothing here, where vanilla marks the block as not occluding.
         */
        public Properties noOcclusion() {
            return this;
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public float destroyTime() {
            return destroyTime;
        }

        public boolean isRandomlyTicking() {
            return randomlyTicking;
        }

        public boolean hasNoLootTable() {
            return noLootTable;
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

        public float friction() {
            return friction;
        }
    }
}
