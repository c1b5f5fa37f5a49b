/*
 * A plain block with no behaviour of its own, registered with a codec built from its
 * properties-only constructor.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class ConstructionShellBlock extends Block {
    /**
     * The codec rebuilds the block from its properties alone, because the block holds no other
     * state.
     */
    public static final MapCodec<ConstructionShellBlock> CODEC = simpleCodec(ConstructionShellBlock::new);

    public ConstructionShellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
