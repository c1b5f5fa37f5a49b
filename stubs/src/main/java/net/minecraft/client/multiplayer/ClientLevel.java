// Stand-in for Minecraft 1.21.1's ClientLevel: the client's copy of one dimension, whose block
// entities are filled from the server's block entity packets.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, int minBuildHeight) {
        super(dimension, true, minBuildHeight);
    }

    /**
     * What the game does with a block entity data packet: the block is set as the server has it,
     * and the block entity there reads the packet's tag.
     */
    public void handleBlockEntityData(BlockPos pos, BlockState state, CompoundTag tag) {
        setBlock(pos, state, 0);
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null) {
            blockEntity.handleUpdateTag(tag, registryAccess());
        }
    }
}
