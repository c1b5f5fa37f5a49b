package com.example.examplemod;

import static com.example.examplemod.GameTestSupport.buildRoom;
import static com.example.examplemod.GameTestSupport.join;
import static com.example.examplemod.GameTestSupport.placeHost;
import static com.example.examplemod.GameTestSupport.startServer;

import com.example.examplemod.blockentity.ConstructionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import standin.WorldSave;

/**
 * Where the tests of a running room start: a fresh world with one construction block at HOST,
 * whose room a player has built by entering and leaving it.
 */
abstract class HostedRoomTest {
    /**
     * The room built for HOST lands in the first free cell, where entering players appear at (8.5,
     * 65.1, 8.5).
     */
    static final BlockPos HOST = new BlockPos(4, 70, 4);
    /**
     * Wall interfaces in the room that pair with the host's east and west faces; port tests read
     * their capabilities here.
     */
    static final BlockPos EAST_SOCKET = new BlockPos(17, 73, 8);
    static final BlockPos WEST_SOCKET = new BlockPos(0, 73, 8);

    /**
     * Created once per test so RoomLifeTest.restart can start a second server on the same save.
     */
    final WorldSave save = new WorldSave();
    MinecraftServer server;
    ServerPlayer player;
    ServerLevel world;

    @BeforeEach
    void buildHostAndRoom() {
        // Accepts every dimension; RoomLifeTest.restart passes a narrower filter to make one
        // unreachable.
        server = startServer(save, dimension -> true);
        world = server.overworld();
        // The player stands two blocks north of HOST, so tests use the host's NORTH face.
        player = join(server, "player", HOST.north(2));
        placeHost(player, HOST);
        buildRoom(player, HOST);
    }

    ConstructionBlockEntity host(BlockPos pos) {
        return (ConstructionBlockEntity) world.getBlockEntity(pos);
    }
}
