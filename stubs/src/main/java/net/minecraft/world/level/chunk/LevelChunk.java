// Stand-in for Minecraft 1.21.1's LevelChunk: a view of one 16x16 column of its level.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /**
     * Positions outside this column hold nothing for this chunk.
     */
    @Nullable
    public BlockEntity getBlockEntity(BlockPos blockPos) {
        return new ChunkPos(blockPos).equals(pos) ? level.getBlockEntity(blockPos) : null;
    }
}
