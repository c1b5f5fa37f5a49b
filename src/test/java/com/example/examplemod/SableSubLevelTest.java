/*
 * Checks entering and leaving a construction block carried by a Sable sub-level, whose plot-grid
 * chunks are mapped into the overworld by the offset TO_PARENT. Setup turns on Sable support and
 * starts the server, then adds a sub-level over the host's chunk and has the player tracked by it
 * before placing the host, so every test runs with a host that rides the sub-level. Entry is
 * staged: the player is first placed in the parent world and only moves into the room on later
 * ticks. Teardown removes the sub-level and turns support off again, so later tests see neither.
 */
package com.example.examplemod;

import static com.example.examplemod.GameTestSupport.join;
import static com.example.examplemod.GameTestSupport.key;
import static com.example.examplemod.GameTestSupport.lastMessage;
import static com.example.examplemod.GameTestSupport.leave;
import static com.example.examplemod.GameTestSupport.move;
import static com.example.examplemod.GameTestSupport.placeHost;
import static com.example.examplemod.GameTestSupport.room;
import static com.example.examplemod.GameTestSupport.startServer;
import static com.example.examplemod.GameTestSupport.tick;
import static com.example.examplemod.GameTestSupport.translated;
import static com.example.examplemod.GameTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.construction.ConstructionRoomManager;

import dev.ryanhcode.sable.companion.SableCompanion;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/**
 * Job 18: entering and leaving a host that rides a Sable sub-level.
 */
class SableSubLevelTest {
    /**
     * The first block x of the plot grid.
     */
    private static final int PLOT_X = SableCompanion.PLOT_GRID_MIN_CHUNK_X * 16;
    private static final BlockPos PLOT_HOST = new BlockPos(PLOT_X + 4, 70, 4);
    /**
     * Shifts plot x values into the parent world: plot x PLOT_X + 4 maps to 14 and PLOT_X + 8 maps
     * to 18.
     */
    private static final Vec3 TO_PARENT = new Vec3(10 - PLOT_X, 0, 0);

    private MinecraftServer server;
    private ServerLevel world;
    private ServerPlayer player;
    private SableCompanion.SubLevel subLevel;

    @BeforeEach
    void boardSubLevel() {
        Host.enableSable(true);
        server = startServer();
        world = server.overworld();
        subLevel = SableCompanion.INSTANCE.addSubLevel(world, Set.of(new ChunkPos(PLOT_HOST)), TO_PARENT);
        player = join(server, "rider", PLOT_HOST.east(4));
        // Tracking makes the player a rider of the sub-level, which entry must undo.
        subLevel.track(player);
        placeHost(player, PLOT_HOST);
    }

    @AfterEach
    void leaveSable() {
        SableCompanion.INSTANCE.removeSubLevel(subLevel);
        Host.enableSable(false);
    }

    @Test
    void entryFromASubLevelIsStagedInTheParentWorldFirst() {
        use(player, key(), PLOT_HOST, Direction.EAST, false);
        // The player's plot position at PLOT_X + 8.5 is projected to 18.5 in the parent world and
        // tracking is cleared, all before the room is reached.
        assertEquals(new Vec3(18.5, 70, 4.5), player.position());
        assertNull(player.sable$getTrackingSubLevel());
        tick(server, 1);
        assertEquals(world, player.level());
        tick(server, 1);
        // Two ticks in total: the first confirms the player is in the parent world and the second
        // moves them into the room.
        assertEquals(new Vec3(8.5, 65.1, 8.5), player.position());

        ServerPlayer other = join(server, "other", PLOT_HOST.west(2));
        use(other, key(), PLOT_HOST, Direction.WEST, false);
        // A relog during the staged entry leaves the player in the overworld and does not finish
        // the trip.
        server.getPlayerList().remove(other);
        server.getPlayerList().placeNewPlayer(other);
        tick(server, 3);
        assertEquals(world, other.level());
    }

    @Test
    void exitProjectsAPlotHostOrFallsBackOnceTheSubLevelIsGone() {
        use(player, key(), PLOT_HOST, Direction.EAST, false);
        tick(server, 2);
        leave(player);
        // Exit puts the player on top of the projected host at x 14.5.
        assertEquals(new Vec3(14.5, 71.1, 4.5), player.position());

        player.teleportTo(world, PLOT_X + 8.5, 70, 4.5, 0, 0);
        subLevel.track(player);
        use(player, key(), PLOT_HOST, Direction.EAST, false);
        tick(server, 2);
        // The sub-level is removed while the player is inside, so exit can no longer project the
        // host.
        SableCompanion.INSTANCE.removeSubLevel(subLevel);
        leave(player);
        // Without the projection the player gets the fallback spot and the host_relocated message.
        assertEquals(new Vec3(18.5, 71.1, 4.5), player.position());
        assertEquals(translated("message.examplemod.construction.host_relocated").getString(), lastMessage(player));
    }

    @Test
    void hostMovedOutOfThePlotGridKeepsItsRoomButAnOrdinaryMoveDoesNot() {
        use(player, key(), PLOT_HOST, Direction.EAST, false);
        tick(server, 2);
        leave(player);
        UUID roomId = host(PLOT_HOST).getRoomId();

        BlockPos landed = new BlockPos(20, 70, 20);
        // Moving the host out of the plot grid counts as the sub-level landing, and the room
        // record follows the new position.
        move(world, PLOT_HOST, landed);
        assertEquals(landed, ConstructionRoomManager.get(server, roomId).orElseThrow().hostPos());
        use(player, key(), landed, Direction.NORTH, false);
        assertEquals(room(server), player.level());
        leave(player);

        // A move from an ordinary spot is not followed: the new block has no room and the record
        // keeps the old position.
        move(world, landed, landed.east(5));
        assertNull(host(landed.east(5)).getRoomId());
        assertEquals(landed, ConstructionRoomManager.get(server, roomId).orElseThrow().hostPos());
    }

    private ConstructionBlockEntity host(BlockPos pos) {
        return (ConstructionBlockEntity) world.getBlockEntity(pos);
    }
}
