// Stand-in for Minecraft's game rules (host class): boolean rules at their defaults, for building and running the mod.
package net.minecraft.world.level;

public class GameRules {
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", false);

    public boolean getBoolean(Key<BooleanValue> key) {
        // Always the default; Minecraft returns the rule's current value.
        return key.defaultValue;
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static final class BooleanValue {
        private BooleanValue() {
        }
    }
}
