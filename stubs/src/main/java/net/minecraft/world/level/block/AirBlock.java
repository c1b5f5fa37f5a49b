// Stand-in for Minecraft 1.21.1's AirBlock: the empty block every unset position holds.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public final class AirBlock extends Block {
    public static final MapCodec<AirBlock> CODEC = simpleCodec(AirBlock::new);

    public AirBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
