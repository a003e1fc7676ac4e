// Stand-in for Minecraft's block behaviour (host class): block settings, plain, for building and running the mod.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;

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
    }
}
