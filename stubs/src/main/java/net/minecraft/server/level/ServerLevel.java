// Stand-in for Minecraft 1.21.1's ServerLevel: a server dimension whose blocks and block entities
// are read from and written to the world save.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import standin.WorldSave;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    /** The stand-in generates no terrain, so every world spawns at the origin. */
    private final BlockPos sharedSpawnPos = BlockPos.ZERO;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minBuildHeight, WorldSave save) {
        super(dimension, false, minBuildHeight);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(save.data);
        getBlockStates().putAll(save.blocks.getOrDefault(dimension.location(), Map.of()));
        save.blockEntities.getOrDefault(dimension.location(), Map.of()).forEach((pos, tag) -> {
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, getBlockState(pos), tag, registryAccess());
            if (blockEntity != null) {
                setBlockEntity(blockEntity);
            }
        });
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    /**
     * The stand-in never unloads an idle level, so there is no idle time to reset.
     */
    public void resetEmptyTime() {
    }

    /**
     * The client watching this dimension gets the block and its block entity's client packet, as
     * the game sends them to players in range.
     */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        ClientLevel client = Minecraft.getInstance().level;
        BlockEntity blockEntity = getBlockEntity(pos);
        // A block without a block entity sends nothing, and the update arrives at once rather than
        // at the game's next chunk broadcast.
        if (client != null && client.dimension().equals(dimension()) && blockEntity != null) {
            client.handleBlockEntityData(pos, newState, blockEntity.getUpdateTag(registryAccess()));
        }
    }

    @Override
    public void tick() {
        super.tick();
        chunkSource.purgeExpiredTickets();
    }

    public void save(WorldSave save) {
        save.blocks.put(dimension().location(), new HashMap<>(getBlockStates()));
        Map<BlockPos, CompoundTag> tags = new HashMap<>();
        getBlockEntities().forEach((pos, blockEntity) -> tags.put(pos, blockEntity.saveWithFullMetadata(registryAccess())));
        save.blockEntities.put(dimension().location(), tags);
    }
}
