// Stand-in for Minecraft 1.21.1's SoundType: the host plays no sounds, so a type is only a name.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType COPPER = new SoundType("copper");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
