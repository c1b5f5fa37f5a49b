// Stand-in for Minecraft 1.21.1's Blocks: air and the host's own blocks to play with.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new PlainBlock(BlockBehaviour.Properties.of().strength(1.5F, 6.0F)));
    /**
     * A redstone block powers every side at full strength.
     */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PlainBlock(BlockBehaviour.Properties.of().strength(5.0F, 6.0F)) {
        // isSignalSource is not overridden, so it stays false here, unlike the game's redstone
        // block, which also reports itself as a signal source.
        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    });

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    private static class PlainBlock extends Block {
        PlainBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }
}
