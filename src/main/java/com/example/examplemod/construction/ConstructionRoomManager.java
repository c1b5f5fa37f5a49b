/*
 * Manages per-host pocket rooms in a separate construction dimension: creating and building their
 * shell, moving players in and out, keeping host and room chunks loaded, and destroying rooms
 * whose host is gone. Room records live in ConstructionRoomData, while tickets, pause flags and
 * staged entries live in static in-memory sets reset by resetTransientState. tickActiveRooms must
 * run every server tick: it finishes staged entries, drains deferred unloads, periodically purges
 * orphans, then renews tickets for every unpacked room. Hosts placed at Sable plot coordinates get
 * special handling, because such positions are only meaningful while routed into a sub-level.
 */
package com.example.examplemod.construction;

import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.compatibility.SableHostPosition;
import com.example.examplemod.registry.ModBlocks;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public final class ConstructionRoomManager {
    /**
     * Tickets expire 200 ticks after their last renewal, so a room stays loaded only while
     * tickActiveRooms keeps calling keepActive for it.
     */
    private static final int ACTIVE_TICKET_LIFETIME_TICKS = 200;
    /**
     * Orphan cleanup runs when the tick count is a multiple of 1200, for example at ticks 0, 1200
     * and 2400.
     */
    private static final int ORPHAN_CLEANUP_INTERVAL_TICKS = 1200;
    /** Host ticket radius. A radius of 2 keeps the 5×5 chunk region around the host loaded. */
    private static final int HOST_TICKET_RADIUS = 2;
    /** Room ticket radius. A radius of 3 keeps the 7×7 chunk region around the room loaded. */
    private static final int ROOM_TICKET_RADIUS = 3;
    /**
     * Each ticket type keys tickets by room UUID, so adding or removing a ticket for one room
     * leaves tickets for other rooms at the same chunk untouched.
     */
    private static final TicketType<UUID> HOST_TICKET = TicketType.create(
            "examplemod_construction_host", Comparator.comparing(UUID::toString), ACTIVE_TICKET_LIFETIME_TICKS);
    private static final TicketType<UUID> ROOM_TICKET = TicketType.create(
            "examplemod_construction_room", Comparator.comparing(UUID::toString), ACTIVE_TICKET_LIFETIME_TICKS);
    private static final TicketType<UUID> ENTRY_ANCHOR_TICKET = TicketType.create(
            "examplemod_construction_entry_anchor", Comparator.comparing(UUID::toString), ACTIVE_TICKET_LIFETIME_TICKS);
    /**
     * Rooms whose host reports them paused; while an id is here, keepActive places no room-chunk
     * ticket for it.
     */
    private static final Set<UUID> UNLOADED_ROOMS = ConcurrentHashMap.newKeySet();
    /**
     * Room ids whose host-chunk ticket keepActive actually placed, so release code removes host
     * tickets only where one exists.
     */
    private static final Set<UUID> ACTIVE_HOST_REGION_TICKETS = ConcurrentHashMap.newKeySet();
    /** Rooms whose room-chunk ticket release is deferred to the next server tick.
     *  The tick method processes this set before any reconciliation re-acquires tickets. */
    private static final Set<UUID> DEFERRED_UNLOADS = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by player UUID; at most one staged entry per player, which enter checks to ignore
     * repeated requests.
     */
    private static final Map<UUID, PendingRoomEntry> PENDING_ROOM_ENTRIES = new HashMap<>();

    public static final ResourceKey<Level> CONSTRUCTION_DIMENSION = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("examplemod", "construction"));

    private ConstructionRoomManager() {
    }

    public static Optional<ConstructionRoomData.RoomRecord> get(MinecraftServer server, UUID id) {
        return ConstructionRoomData.get(server).get(id);
    }

    /**
     * Returns false and places nothing when the entry position is a Sable plot coordinate.
     * Otherwise it restarts the host level's empty-time counter and adds a 5×5 chunk ticket keyed
     * by the room id, which expires unless renewed.
     */
    public static boolean renewEntryAnchor(ServerLevel hostLevel, BlockPos entryPos, UUID roomId) {
        if (isSablePlotCoordinate(hostLevel, entryPos)) return false;
        hostLevel.resetEmptyTime();
        hostLevel.getChunkSource().addRegionTicket(ENTRY_ANCHOR_TICKET, new ChunkPos(entryPos), HOST_TICKET_RADIUS,
                roomId, true);
        return true;
    }

    /**
     * Uses the same type, chunk, radius and room id as renewEntryAnchor, since ticket removal only
     * matches an identical ticket.
     */
    public static void releaseEntryAnchor(ServerLevel hostLevel, BlockPos entryPos, UUID roomId) {
        hostLevel.getChunkSource().removeRegionTicket(ENTRY_ANCHOR_TICKET, new ChunkPos(entryPos),
                HOST_TICKET_RADIUS, roomId, true);
    }

    public static ConstructionRoomData.RoomRecord getOrCreate(
            ServerLevel hostLevel, BlockPos hostPos, UUID existingId) {
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        // An existing id is reused only when its record is still bound to this host level and
        // position; an unknown or rebound id falls through to a fresh record.
        ConstructionRoomData.RoomRecord record = existingId == null ? null
                : data.get(existingId).filter(existing -> existing.isHostedBy(hostLevel, hostPos)).orElse(null);
        boolean created = record == null;
        if (created) record = data.create(hostLevel, hostPos);
        ServerLevel roomLevel = hostLevel.getServer().getLevel(CONSTRUCTION_DIMENSION);
        if (roomLevel == null) throw new IllegalStateException("Construction dimension is not available");
        // Tickets are requested before the room area is cleared and built. Only a newly created
        // record clears its area first, so any leftover blocks and non-player entities at a reused
        // origin are wiped.
        keepActive(hostLevel.getServer(), record);
        if (created) clearRoom(hostLevel.getServer(), record);
        buildRoom(roomLevel, record);
        return record;
    }

    public static void tickActiveRooms(MinecraftServer server) {
        // Staged entries are finished first so players who waited the two-tick delay are moved
        // before this tick's ticket work.
        finishPendingRoomEntries(server);
        // Drain any room-chunk tickets whose release was deferred.
        if (!DEFERRED_UNLOADS.isEmpty()) {
            // Copies and clears the set before releasing, so an unload flagged during the release
            // is kept for the next tick rather than lost.
            Set<UUID> toRelease = Set.copyOf(DEFERRED_UNLOADS);
            DEFERRED_UNLOADS.clear();
            for (UUID id : toRelease) doReleaseUnload(server, id);
        }
        if (server.getTickCount() % ORPHAN_CLEANUP_INTERVAL_TICKS == 0) cleanupOrphanedRooms(server);
        // Packed rooms are skipped, so their tickets lapse after the 200-tick lifetime.
        ConstructionRoomData.get(server).forEachRecord(record -> {
            if (!record.isPacked()) keepActive(server, record);
        });
    }

    /**
     * Clears only the in-memory bookkeeping; room records and any tickets already held in the
     * chunk system are not touched.
     */
    public static void resetTransientState() {
        UNLOADED_ROOMS.clear();
        ACTIVE_HOST_REGION_TICKETS.clear();
        DEFERRED_UNLOADS.clear();
        PENDING_ROOM_ENTRIES.clear();
    }

    public static void cancelPendingEntry(UUID playerId) {
        PENDING_ROOM_ENTRIES.remove(playerId);
    }

    public static boolean isRoomUnloaded(@Nullable UUID roomId) {
        return roomId != null && UNLOADED_ROOMS.contains(roomId);
    }

    /**
     * A player staged outside a Sable sub-level in the source dimension, waiting to be
     * placed into the construction dimension once the given tick is reached.
     */
    private record PendingRoomEntry(UUID roomId, ResourceLocation sourceDimension, int readyAtTick) {
    }

    /**
     * When the player stands on a Sable sub-level, they are first teleported to the projected
     * parent-world point and staged; the move into the room happens two ticks later in
     * finishPendingRoomEntries. Otherwise they go straight to the room.
     */
    public static void enter(ServerPlayer player, ConstructionBlockEntity host) {
        if (PENDING_ROOM_ENTRIES.containsKey(player.getUUID())) return;
        ConstructionRoomData data = ConstructionRoomData.get(player.server);
        // Host level is cast to ServerLevel, so this must be called with a host block entity that
        // lives in a server level.
        ConstructionRoomData.RoomRecord record = getOrCreate((ServerLevel) host.getLevel(), host.getBlockPos(), host.getRoomId());
        ServerLevel playerLevel = player.level() instanceof ServerLevel serverLevel ? serverLevel : null;
        Vec3 safeSableExit = playerLevel != null && ModList.get().isLoaded("sable")
                && SableHostPosition.isPlayerOnSubLevel(player)
                ? SableHostPosition.projectOutOfSubLevel(playerLevel, player.position())
                : null;
        // A projection with any NaN or infinite coordinate is treated as no projection, and the
        // player enters directly.
        boolean needsSableStaging = safeSableExit != null && Double.isFinite(safeSableExit.x)
                && Double.isFinite(safeSableExit.y) && Double.isFinite(safeSableExit.z);
        BlockPos entryReturn = needsSableStaging
                ? BlockPos.containing(safeSableExit)
                : player.blockPosition().immutable();
        // The final flag marks the saved return point as a parent-world position, which later
        // makes resolveExitPoint use it as is without projecting it.
        data.setEntryReturn(record.id(), player.level().dimension().location(), entryReturn,
                needsSableStaging);
        host.setRoomId(record.id());
        host.syncRoomPortModes();
        refreshTransferCapabilities(player.server, record);
        host.beginEntryAnchor(player);
        if (needsSableStaging && playerLevel != null) {
            player.teleportTo(playerLevel, safeSableExit.x, safeSableExit.y, safeSableExit.z,
                    player.getYRot(), player.getXRot());
            SableHostPosition.clearPlayerSubLevelTracking(player);
            // Example: staged at tick 500, the entry is ready at 502, so the tick at 501 skips it
            // and the tick at 502 teleports the player.
            PENDING_ROOM_ENTRIES.put(player.getUUID(), new PendingRoomEntry(record.id(),
                    playerLevel.dimension().location(), player.server.getTickCount() + 2));
            return;
        }

        ServerLevel roomLevel = player.server.getLevel(CONSTRUCTION_DIMENSION);
        // Offsets of 8.5 and 8.5 put the player at the centre of block column (8, 8) from the room
        // origin, and 1.1 lifts them just above the floor layer at y offset 0.
        player.teleportTo(roomLevel, record.origin().getX() + 8.5, record.origin().getY() + 1.1,
                record.origin().getZ() + 8.5, player.getYRot(), player.getXRot());
    }

    private static void finishPendingRoomEntries(MinecraftServer server) {
        if (PENDING_ROOM_ENTRIES.isEmpty()) return;
        int currentTick = server.getTickCount();
        var iterator = PENDING_ROOM_ENTRIES.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            PendingRoomEntry pending = entry.getValue();
            if (pending.readyAtTick() > currentTick) continue;

            // The entry is removed before any checks, so a player who logged out or changed
            // dimension is dropped and never retried.
            iterator.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null
                    || !player.level().dimension().location().equals(pending.sourceDimension())) continue;
            ConstructionRoomData.RoomRecord record = ConstructionRoomData.get(server)
                    .get(pending.roomId())
                    .orElse(null);
            ServerLevel roomLevel = server.getLevel(CONSTRUCTION_DIMENSION);
            // A room packed or deleted during the wait cancels the entry silently.
            if (record == null || record.isPacked() || roomLevel == null) continue;
            player.teleportTo(roomLevel, record.origin().getX() + 8.5, record.origin().getY() + 1.1,
                    record.origin().getZ() + 8.5, player.getYRot(), player.getXRot());
        }
    }

    /**
     * Exit tries, in order: the host's current position, the saved entry return point, then the
     * overworld spawn. Each successful path ends in finishExitTransfer.
     */
    public static void exit(ServerPlayer player, BlockPos interiorPos) {
        ConstructionRoomData data = ConstructionRoomData.get(player.server);
        ConstructionRoomData.RoomRecord record = data.findInterior(interiorPos).orElse(null);
        // With no room enclosing the position, the player goes to overworld spawn without any host
        // cleanup or messages.
        if (record == null) { player.teleportTo(player.server.overworld(), player.server.overworld().getSharedSpawnPos().getX() + 0.5, player.server.overworld().getSharedSpawnPos().getY() + 1.0, player.server.overworld().getSharedSpawnPos().getZ() + 0.5, player.getYRot(), player.getXRot()); return; }
        ServerLevel hostLevel = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        BlockPos hostPos = record.hostPos();

        // Exit uses the host's current recorded position, not the coordinates saved when the room was entered.
        if (hostLevel != null) {
            Vec3 currentHostPoint = resolveExitPoint(hostLevel, hostPos, false);
            if (currentHostPoint != null) {
                player.teleportTo(hostLevel, currentHostPoint.x, currentHostPoint.y, currentHostPoint.z,
                        player.getYRot(), player.getXRot());
                finishExitTransfer(player, hostLevel, hostPos, record);
                return;
            }
        }

        // Otherwise fall back to the position the player entered from.
        BlockPos fallbackPos = record.entryReturnPosition();
        ResourceLocation fallbackDim = record.entryReturnDimension();
        if (fallbackPos != null && fallbackDim != null) {
            ServerLevel fallbackLevel = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, fallbackDim));
            Vec3 fallbackPoint = fallbackLevel == null ? null
                    : resolveExitPoint(fallbackLevel, fallbackPos, record.entryReturnParentWorld());
            if (fallbackLevel != null && fallbackPoint != null) {
                player.displayClientMessage(Component.translatable("message.examplemod.construction.host_relocated"), true);
                player.teleportTo(fallbackLevel, fallbackPoint.x, fallbackPoint.y, fallbackPoint.z, player.getYRot(), player.getXRot());
                // hostLevel may be null here; finishExitTransfer then skips the host anchor step
                // but still refreshes capabilities.
                finishExitTransfer(player, hostLevel, hostPos, record);
                return;
            }
        }

        // Last resort: send the player to the overworld spawn.
        player.displayClientMessage(Component.translatable("message.examplemod.construction.host_unreachable"), true);
        ServerLevel spawnLevel = player.server.overworld(); BlockPos spawn = spawnLevel.getSharedSpawnPos();
        player.teleportTo(spawnLevel, spawn.getX() + 0.5, spawn.getY() + 1.0, spawn.getZ() + 0.5, player.getYRot(), player.getXRot());
        finishExitTransfer(player, hostLevel, hostPos, record);
    }

    @Nullable
    private static Vec3 resolveExitPoint(ServerLevel level, BlockPos pos, boolean parentWorldPosition) {
        Vec3 ordinaryPoint = new Vec3(pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5);
        if (!ModList.get().isLoaded("sable") || parentWorldPosition) return ordinaryPoint;
        if (!SableHostPosition.isInPlotGrid(level, pos)) return ordinaryPoint;
        // A plot coordinate is only usable while it is routed into a sub-level.
        if (!SableHostPosition.isInSubLevel(level, pos)) return null;
        Vec3 projected = SableHostPosition.projectOutOfSubLevel(level, ordinaryPoint);
        return projected != null
                && Double.isFinite(projected.x) && Double.isFinite(projected.y) && Double.isFinite(projected.z)
                ? projected
                : null;
    }

    private static void finishExitTransfer(ServerPlayer player, @Nullable ServerLevel hostLevel,
            BlockPos hostPos, ConstructionRoomData.RoomRecord record) {
        // The anchor is ended only when the host block entity is already loaded;
        // getLoadedBlockEntity never loads the chunk.
        if (hostLevel != null && !isAbandonedPlot(hostLevel, hostPos)
                && getLoadedBlockEntity(hostLevel, hostPos) instanceof ConstructionBlockEntity host) {
            host.endEntryAnchorIfRoomEmpty();
        }
        if (ModList.get().isLoaded("sable")) SableHostPosition.clearPlayerSubLevelTracking(player);
        refreshTransferCapabilities(player.server, record);
    }

    /** Invalidates capabilities and notifies neighbors at the host and every room socket. */
    private static void refreshTransferCapabilities(MinecraftServer server,
            ConstructionRoomData.RoomRecord record) {
        ServerLevel hostLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        ServerLevel roomLevel = server.getLevel(CONSTRUCTION_DIMENSION);

        if (hostLevel != null && !isAbandonedPlot(hostLevel, record.hostPos())
                && getLoadedBlockEntity(hostLevel, record.hostPos()) instanceof ConstructionBlockEntity) {
            hostLevel.invalidateCapabilities(record.hostPos());
            hostLevel.updateNeighborsAt(record.hostPos(), ModBlocks.CONSTRUCTION_BLOCK.get());
        }

        if (roomLevel != null) {
            // All six directions are refreshed, matching the six interface sockets buildRoom
            // places.
            for (Direction direction : Direction.values()) {
                BlockPos socket = record.socketPosition(direction);
                roomLevel.invalidateCapabilities(socket);
                roomLevel.updateNeighborsAt(socket, ModBlocks.CONSTRUCTION_INTERFACE.get());
            }
        }
    }

    /**
     * Returns null unless the position is in the construction dimension, inside a known unpacked
     * room, and the loaded host block entity is not paused and is still bound to the record's host
     * position.
     */
    public static ConstructionBlockEntity findHost(ServerLevel interiorLevel, BlockPos interiorPos) {
        if (!interiorLevel.dimension().equals(CONSTRUCTION_DIMENSION)) return null;
        ConstructionRoomData.RoomRecord record = ConstructionRoomData.get(interiorLevel.getServer()).findInterior(interiorPos).orElse(null);
        if (record == null) return null;
        ServerLevel hostLevel = interiorLevel.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        if (hostLevel != null && !record.isPacked() && !isAbandonedPlot(hostLevel, record.hostPos())
                && getLoadedBlockEntity(hostLevel, record.hostPos()) instanceof ConstructionBlockEntity host
                && !host.isRoomUnloaded() && record.isHostedBy(hostLevel, host.getBlockPos())) return host;
        return null;
    }

    /**
     * Rebinds a room record to its host after the host moved between a Sable plot
     * coordinate and another position in the same dimension.
     */
    public static Optional<ConstructionRoomData.RoomRecord> rebindMovedHost(
            ServerLevel hostLevel, ConstructionBlockEntity host) {
        // A host with no room id has nothing to rebind.
        UUID roomId = host.getRoomId();
        if (roomId == null) return Optional.empty();
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        ConstructionRoomData.RoomRecord record = data.get(roomId).orElse(null);
        if (record == null || record.isPacked()
                || !record.hostDimension().equals(hostLevel.dimension().location())) {
            return Optional.empty();
        }
        BlockPos currentPos = host.getBlockPos();
        // Already bound here: nothing moves and no tickets change.
        if (record.isHostedBy(hostLevel, currentPos)) return Optional.of(record);
        // Rebinding is allowed only when the old or new position is a Sable plot coordinate; an
        // ordinary move between two normal positions is refused.
        if (!isSablePlotCoordinate(hostLevel, currentPos) && !isSablePlotCoordinate(hostLevel, record.hostPos())) {
            return Optional.empty();
        }
        BlockEntity previousHost = isAbandonedPlot(hostLevel, record.hostPos())
                ? null
                : getLoadedBlockEntity(hostLevel, record.hostPos());
        // If another loaded host at the old position still claims this room id, the room stays
        // where it is, so two hosts never bind the same room.
        if (previousHost instanceof ConstructionBlockEntity other && other != host
                && roomId.equals(other.getRoomId())) {
            return Optional.empty();
        }
        // The old host ticket is removed only if one was recorded and the old position was not a
        // plot coordinate, matching where keepActive places host tickets.
        if (ACTIVE_HOST_REGION_TICKETS.remove(roomId)
                && !isSablePlotCoordinate(hostLevel, record.hostPos())) {
            hostLevel.getChunkSource().removeRegionTicket(HOST_TICKET, new ChunkPos(record.hostPos()),
                    HOST_TICKET_RADIUS, roomId, true);
        }
        if (!data.relocateHost(roomId, hostLevel, currentPos)) return Optional.empty();
        ConstructionRoomData.RoomRecord relocated = data.get(roomId).orElseThrow();
        // Renews tickets at the new position; at a plot coordinate this places no host ticket.
        keepActive(hostLevel.getServer(), relocated);
        return Optional.of(relocated);
    }

    public static Optional<UUID> beginMigration(ServerLevel hostLevel, BlockPos hostPos, UUID roomId) {
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        ConstructionRoomData.RoomRecord record = data.get(roomId).orElse(null);
        // The record is read before starting the migration so its host position is still the one
        // the tickets were placed at.
        Optional<UUID> token = data.beginMigration(roomId, hostLevel, hostPos);
        // Tickets are released only when a token is issued; a refused migration leaves the room
        // loaded.
        if (token.isPresent() && record != null) {
            releaseActiveTickets(hostLevel.getServer(), record);
        }
        return token;
    }
    public static boolean canClaim(MinecraftServer server, UUID roomId, UUID token) { return ConstructionRoomData.get(server).canClaim(roomId, token); }
    public static boolean claim(ServerLevel hostLevel, BlockPos hostPos, UUID roomId, UUID token) {
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        boolean claimed = data.claim(roomId, token, hostLevel, hostPos);
        // A successful claim re-requests tickets at the record's updated host position.
        if (claimed) data.get(roomId).ifPresent(record -> keepActive(hostLevel.getServer(), record));
        return claimed;
    }
    public static boolean restoreHost(ServerLevel hostLevel, BlockPos hostPos, UUID roomId, UUID token) {
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        boolean restored = data.restoreHost(roomId, token, hostLevel, hostPos);
        if (restored) data.get(roomId).ifPresent(record -> keepActive(hostLevel.getServer(), record));
        return restored;
    }
    public static boolean isHostedBy(ServerLevel hostLevel, BlockPos hostPos, UUID roomId) { return ConstructionRoomData.get(hostLevel.getServer()).isHostedBy(roomId, hostLevel, hostPos); }

    public static void destroyActiveRoom(ServerLevel hostLevel, BlockPos hostPos, UUID roomId) {
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        // removeHosted yields a record only when it is bound to this host level and position, so a
        // stale host cannot destroy a room it no longer owns.
        data.removeHosted(roomId, hostLevel, hostPos).ifPresent(record -> {
            // Dropping the id from both sets stops a deferred release or pause flag from applying
            // to the destroyed room.
            UNLOADED_ROOMS.remove(record.id());
            DEFERRED_UNLOADS.remove(record.id());
            releaseActiveTickets(hostLevel.getServer(), record);
            destroyRoomAndChildren(hostLevel.getServer(), data, record);
        });
    }

    public static void destroyPackedRoom(MinecraftServer server, UUID roomId, UUID token) {
        ConstructionRoomData data = ConstructionRoomData.get(server);
        data.removePacked(roomId, token).ifPresent(record -> {
            UNLOADED_ROOMS.remove(record.id());
            DEFERRED_UNLOADS.remove(record.id());
            releaseActiveTickets(server, record);
            destroyRoomAndChildren(server, data, record);
        });
    }

    /**
     * Recursively destroys every room whose host sits inside this room in the construction
     * dimension, removing each child record before descending, then clears this room's own area
     * after its children.
     */
    private static void destroyRoomAndChildren(MinecraftServer server, ConstructionRoomData data, ConstructionRoomData.RoomRecord record) {
        for (ConstructionRoomData.RoomRecord child : data.roomsHostedInside(CONSTRUCTION_DIMENSION.location(), record)) {
            data.remove(child.id());
            releaseActiveTickets(server, child);
            destroyRoomAndChildren(server, data, child);
        }
        clearRoom(server, record);
    }

    public static void cleanupOrphanedRooms(MinecraftServer server) {
        cleanupOrphanedHosts(server, ConstructionRoomData.get(server));
    }

    private static void cleanupOrphanedHosts(MinecraftServer server, ConstructionRoomData data) {
        // Each unpacked record is judged only when its host dimension exists, its host chunk is
        // already loaded and its position is not an abandoned plot; anything else is left
        // untouched.
        for (ConstructionRoomData.RoomRecord record : data.records()) {
            if (record.isPacked()) continue;
            ServerLevel hostLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
            if (hostLevel == null) continue;
            // A plot coordinate outside any sub-level proves nothing about the host; skip it.
            if (isAbandonedPlot(hostLevel, record.hostPos())) continue;
            // An unloaded host chunk proves nothing about the host; skip it.
            LevelChunk hostChunk = hostLevel.getChunkSource().getChunkNow(record.hostPos().getX() >> 4, record.hostPos().getZ() >> 4);
            if (hostChunk == null) continue;
            BlockEntity blockEntity = hostChunk.getBlockEntity(record.hostPos());

            // A room whose host chunk is loaded is orphaned when the block entity at the host
            // position is missing, of another type, or points at another room id.
            boolean validHost = blockEntity instanceof ConstructionBlockEntity host
                    && record.id().equals(host.getRoomId());
            if (validHost) {
                keepActive(server, record);
                continue;
            }
            // Re-read immediately before destruction; the record may already have been removed.
            if (data.get(record.id()).isEmpty()) continue;

            UNLOADED_ROOMS.remove(record.id());
            DEFERRED_UNLOADS.remove(record.id());
            data.remove(record.id());
            releaseActiveTickets(server, record);
            destroyRoomAndChildren(server, data, record);
        }
    }

    /**
     * Renews the host ticket (5×5 chunks) and, unless the room is paused, the room ticket (7×7
     * chunks). Tickets are added with forced ticking and re-adding only refreshes their 200-tick
     * lifetime.
     */
    private static void keepActive(MinecraftServer server, ConstructionRoomData.RoomRecord record) {
        ServerLevel hostLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        ServerLevel roomLevel = server.getLevel(CONSTRUCTION_DIMENSION);
        boolean hostReportsPaused = false;
        if (hostLevel != null) {
            boolean sablePlot = isSablePlotCoordinate(hostLevel, record.hostPos());
            // At a plot coordinate the block entity is read only while the plot is routed into a
            // sub-level.
            BlockEntity hostEntity = sablePlot && !SableHostPosition.isInSubLevel(hostLevel, record.hostPos())
                    ? null
                    : getLoadedBlockEntity(hostLevel, record.hostPos());
            hostReportsPaused = hostEntity instanceof ConstructionBlockEntity host && host.isRoomUnloaded();
            // keepActive only ever adds to UNLOADED_ROOMS; the flag is cleared by
            // restoreActiveTicketsForUnload, room destruction, orphan cleanup or
            // resetTransientState.
            if (hostReportsPaused) UNLOADED_ROOMS.add(record.id());
            // Restarts the host level's empty-time counter on every call, including for plot
            // coordinates where no ticket is placed.
            hostLevel.resetEmptyTime();
            if (sablePlot) {
                // No chunk tickets are placed at Sable plot coordinates.
                ACTIVE_HOST_REGION_TICKETS.remove(record.id());
            } else {
                hostLevel.getChunkSource().addRegionTicket(HOST_TICKET, new ChunkPos(record.hostPos()),
                        HOST_TICKET_RADIUS, record.id(), true);
                ACTIVE_HOST_REGION_TICKETS.add(record.id());
            }
        }
        if (!hostReportsPaused && !UNLOADED_ROOMS.contains(record.id())) {
            if (roomLevel != null) {
                roomLevel.resetEmptyTime();
                // 7×7 chunk region around the room.
                roomLevel.getChunkSource().addRegionTicket(ROOM_TICKET, new ChunkPos(record.origin()),
                        ROOM_TICKET_RADIUS, record.id(), true);
            }
        }
    }

    /**
     * The room ticket is removed unconditionally, while the host ticket is removed only when
     * ACTIVE_HOST_REGION_TICKETS records one was placed.
     */
    private static void releaseActiveTickets(MinecraftServer server, ConstructionRoomData.RoomRecord record) {
        ServerLevel hostLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        ServerLevel roomLevel = server.getLevel(CONSTRUCTION_DIMENSION);
        if (hostLevel != null && ACTIVE_HOST_REGION_TICKETS.remove(record.id())) {
            hostLevel.getChunkSource().removeRegionTicket(HOST_TICKET, new ChunkPos(record.hostPos()),
                    HOST_TICKET_RADIUS, record.id(), true);
        }
        if (roomLevel != null) {
            roomLevel.getChunkSource().removeRegionTicket(ROOM_TICKET, new ChunkPos(record.origin()),
                    ROOM_TICKET_RADIUS, record.id(), true);
        }
    }

    /**
     * Marks the room as unloaded. Releasing its room-chunk ticket is deferred to the
     * next server tick.
     */
    public static void releaseActiveTicketsForUnload(@Nullable UUID roomId, MinecraftServer server) {
        // Adding to UNLOADED_ROOMS right away stops this tick's keepActive pass from renewing the
        // room ticket before the deferred release runs.
        if (roomId == null) return;
        UNLOADED_ROOMS.add(roomId);
        DEFERRED_UNLOADS.add(roomId);
    }

    /** Releases the room-chunk ticket — only called from tickActiveRooms on the next tick. */
    private static void doReleaseUnload(MinecraftServer server, UUID roomId) {
        // Does nothing if the record was deleted since the unload was flagged.
        ConstructionRoomData.get(server).get(roomId).ifPresent(record -> {
            ServerLevel roomLevel = server.getLevel(CONSTRUCTION_DIMENSION);
            if (roomLevel != null) {
                roomLevel.getChunkSource().removeRegionTicket(ROOM_TICKET, new ChunkPos(record.origin()),
                        ROOM_TICKET_RADIUS, record.id(), true);
            }
        });
    }

    /**
     * Clears the pause flag and re-adds the room ticket at once. If a deferred release is still
     * queued, the next tick still removes the ticket, and that tick's keepActive pass adds it back
     * unless the host still reports paused.
     */
    public static void restoreActiveTicketsForUnload(@Nullable UUID roomId, MinecraftServer server) {
        if (roomId == null) return;
        UNLOADED_ROOMS.remove(roomId);
        ConstructionRoomData.get(server).get(roomId).ifPresent(record -> {
            ServerLevel roomLevel = server.getLevel(CONSTRUCTION_DIMENSION);
            if (roomLevel != null) { roomLevel.resetEmptyTime(); roomLevel.getChunkSource().addRegionTicket(ROOM_TICKET, new ChunkPos(record.origin()), ROOM_TICKET_RADIUS, record.id(), true); }
        });
    }

    /**
     * False whenever the sable mod is not loaded, so no SableHostPosition call happens without it.
     */
    private static boolean isSablePlotCoordinate(ServerLevel level, BlockPos pos) {
        return ModList.get().isLoaded("sable") && SableHostPosition.isInPlotGrid(level, pos);
    }

    /**
     * A plot coordinate not routed into a sub-level; code skips host block entity lookups there.
     */
    private static boolean isAbandonedPlot(ServerLevel level, BlockPos pos) {
        return isSablePlotCoordinate(level, pos) && !SableHostPosition.isInSubLevel(level, pos);
    }

    @Nullable
    private static BlockEntity getLoadedBlockEntity(ServerLevel level, BlockPos pos) {
        // Shifting by 4 gives the chunk coordinate, for example x = 37 gives chunk 2 and x = -1
        // gives chunk -1; getChunkNow returns null for an unloaded chunk instead of loading it.
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    /**
     * Returns null when the position lies in no room or is not one of the six socket positions.
     */
    public static Direction getPortDirection(ServerLevel interiorLevel, BlockPos interiorPos) {
        ConstructionRoomData.RoomRecord record = ConstructionRoomData.get(interiorLevel.getServer()).findInterior(interiorPos).orElse(null);
        if (record == null) return null;
        for (Direction direction : Direction.values()) if (record.socketPosition(direction).equals(interiorPos)) return direction;
        return null;
    }

    public static void clearRoom(MinecraftServer server, ConstructionRoomData.RoomRecord record) {
        ServerLevel level = server.getLevel(CONSTRUCTION_DIMENSION);
        if (level == null) return;
        clearRoomAt(level, record.origin());
    }

    private static void clearRoomAt(ServerLevel level, BlockPos origin) {
        // Flags omit neighbour updates and suppress drops, so clearing the room spills no items
        // and triggers no redstone or physics reactions.
        int clearFlags = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;
        for (int x = 0; x < ConstructionRoomData.RoomRecord.OUTER_SIZE; x++) {
            for (int y = 0; y < ConstructionRoomData.RoomRecord.OUTER_SIZE; y++) for (int z = 0; z < ConstructionRoomData.RoomRecord.OUTER_SIZE; z++) {
                BlockPos pos = origin.offset(x, y, z);
                // Air is skipped to avoid needless block updates.
                if (!level.getBlockState(pos).isAir()) level.setBlock(pos, Blocks.AIR.defaultBlockState(), clearFlags);
            }
        }
        AABB bounds = new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + ConstructionRoomData.RoomRecord.OUTER_SIZE,
                origin.getY() + ConstructionRoomData.RoomRecord.OUTER_SIZE,
                origin.getZ() + ConstructionRoomData.RoomRecord.OUTER_SIZE);
        // Players in the room area are spared; every other entity in it is discarded.
        level.getEntities((Entity) null, bounds, entity -> !(entity instanceof Player)).forEach(Entity::discard);
    }

    private static void buildRoom(ServerLevel level, ConstructionRoomData.RoomRecord record) {
        BlockPos origin = record.origin();
        // A shell block at the origin is taken to mean the room is already built, so sockets and
        // the exit console are not re-placed either.
        if (level.getBlockState(origin).is(ModBlocks.CONSTRUCTION_SHELL.get())) return;
        int shellFlags = Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_CLIENTS;
        for (int x = 0; x < ConstructionRoomData.RoomRecord.OUTER_SIZE; x++) {
            for (int y = 0; y < ConstructionRoomData.RoomRecord.OUTER_SIZE; y++) for (int z = 0; z < ConstructionRoomData.RoomRecord.OUTER_SIZE; z++) {
                // Shell blocks go only where a coordinate is 0 or 17 on some axis, leaving a
                // hollow interior; for example (5, 0, 9) is floor and (5, 8, 9) is left empty.
                if (x == 0 || x == 17 || y == 0 || y == 17 || z == 0 || z == 17) {
                    level.setBlock(origin.offset(x, y, z), ModBlocks.CONSTRUCTION_SHELL.get().defaultBlockState(), shellFlags);
                }
            }
        }
        // Each socket faces the opposite of its direction, so the east socket faces west.
        for (Direction direction : Direction.values()) level.setBlock(record.socketPosition(direction), ModBlocks.CONSTRUCTION_INTERFACE.get().defaultBlockState().setValue(ConstructionInterfaceBlock.FACING, direction.getOpposite()), Block.UPDATE_ALL);
        // The exit console sits at x offset 8 on the z = 0 wall, at the height given by
        // EXIT_CONSOLE_Y_OFFSET.
        level.setBlock(origin.offset(8, ConstructionRoomData.RoomRecord.EXIT_CONSOLE_Y_OFFSET, 0), ModBlocks.EXIT_CONSOLE.get().defaultBlockState(), Block.UPDATE_ALL);
    }
}
