// Stand-in for Minecraft 1.21.1's AirBlock: the empty block every unset position holds.
package net.minecraft.world.level.block;

public final class AirBlock extends Block {
    public AirBlock(Properties properties) {
        super(properties);
    }
}
