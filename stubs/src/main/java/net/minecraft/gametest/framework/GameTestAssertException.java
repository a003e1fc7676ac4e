// Stand-in for Minecraft's game test failure (host class): thrown by a failed assertion, for building and running the mod.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
