// Stand-in for Minecraft's block sound groups (host class): named constants only, for building and running the mod.
package net.minecraft.world.level.block;

/**
 * Holds only a name, given by toString, with none of vanilla's volume, pitch or sound events.
 */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType SNOW = new SoundType("snow");
    public static final SoundType SLIME_BLOCK = new SoundType("slime_block");
    public static final SoundType LADDER = new SoundType("ladder");
    public static final SoundType ANVIL = new SoundType("anvil");
    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
