/*
 * Keeps every construction room as saved data in the overworld's storage, so it outlives restarts.
 * Each room sits in one 32-block cell of a grid 512 cells wide along X, with rows running along
 * +Z. originForIndex turns a cell index into a position and roomIndex turns it back, and
 * roomIdsByIndex finds the room at a position without scanning. A room changes host through a
 * token handshake: beginMigration packs it with a fresh token, and claim, restoreHost and
 * removePacked then demand that token. Each change replaces the immutable record and calls
 * setDirty so the change is saved.
 */
package com.example.examplemod.construction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class ConstructionRoomData extends SavedData {
    /**
     * Key the storage saves this data under.
     */
    private static final String DATA_NAME = "examplemod_construction_rooms";

    /**
     * Primary store; the other three fields are derived from it and must stay in step.
     */
    private final Map<UUID, RoomRecord> rooms = new HashMap<>();
    /**
     * Maps a grid cell index to the room occupying it; create, remove and load keep it matching
     * rooms.
     */
    private final Map<Integer, UUID> roomIdsByIndex = new HashMap<>();
    /**
     * Sorted, so pollFirst hands back the lowest freed cell first.
     */
    private final TreeSet<Integer> freeRoomIndices = new TreeSet<>();
    /**
     * One past the highest cell ever handed out; it never goes down, even when rooms are removed.
     */
    private int nextRoomIndex;

    public static ConstructionRoomData get(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        // Returns the cached instance, reading it from disk through load or starting empty through
        // the no-arg constructor.
        return storage.computeIfAbsent(new Factory<>(ConstructionRoomData::new, ConstructionRoomData::load), DATA_NAME);
    }

    private static ConstructionRoomData load(CompoundTag tag, HolderLookup.Provider registries) {
        ConstructionRoomData data = new ConstructionRoomData();
        // getInt yields 0 when the key is absent, so a fresh save starts allocating at cell 0.
        data.nextRoomIndex = tag.getInt("NextRoomIndex");
        ListTag roomTags = tag.getList("Rooms", Tag.TAG_COMPOUND);
        for (int index = 0; index < roomTags.size(); index++) {
            RoomRecord record = RoomRecord.fromTag(roomTags.getCompound(index));
            data.rooms.put(record.id(), record);
            data.roomIdsByIndex.put(roomIndex(record.origin()), record.id());
        }
        // Free cells are not saved; they are rebuilt as every index below nextRoomIndex with no
        // room. Example: nextRoomIndex 4 with rooms in cells 0 and 2 gives free cells {1, 3}.
        Set<Integer> usedIndices = new HashSet<>();
        data.rooms.values().forEach(record -> usedIndices.add(roomIndex(record.origin())));
        for (int index = 0; index < data.nextRoomIndex; index++) {
            if (!usedIndices.contains(index)) {
                data.freeRoomIndices.add(index);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("NextRoomIndex", nextRoomIndex);
        ListTag roomTags = new ListTag();
        rooms.values().forEach(record -> roomTags.add(record.toTag()));
        tag.put("Rooms", roomTags);
        return tag;
    }

    public RoomRecord create(ServerLevel hostLevel, BlockPos hostPos) {
        int index;
        // Reuses a freed cell when there is one; otherwise it claims a new cell at the end of the
        // grid.
        if (freeRoomIndices.isEmpty()) {
            index = nextRoomIndex++;
        } else {
            index = freeRoomIndices.pollFirst();
        }
        // Stores an immutable copy, so later changes to a caller's mutable position cannot move
        // the stored host.
        BlockPos immutableHostPos = hostPos.immutable();
        // A new room starts unpacked (null token), and its entry return point is its own host
        // block in the host dimension.
        RoomRecord record = new RoomRecord(
            UUID.randomUUID(),
            hostLevel.dimension().location(),
            immutableHostPos,
            originForIndex(index),
            null,
            hostLevel.dimension().location(),
            immutableHostPos,
            false
        );
        rooms.put(record.id(), record);
        roomIdsByIndex.put(index, record.id());
        setDirty();
        return record;
    }

    public Optional<RoomRecord> get(UUID id) {
        return Optional.ofNullable(rooms.get(id));
    }

    public void setEntryReturn(
        UUID id,
        ResourceLocation dimension,
        BlockPos pos,
        boolean parentWorldPosition
    ) {
        RoomRecord record = rooms.get(id);
        // Unknown ids are ignored silently.
        if (record == null) {
            return;
        }
        rooms.put(id, record.withEntryReturn(dimension, pos, parentWorldPosition));
        setDirty();
    }

    public Optional<RoomRecord> findInterior(BlockPos pos) {
        // Picks the cell from the position. Example: (50, 70, 10) gives gridX 1, gridZ 0, so cell
        // 1.
        int gridX = Math.floorDiv(pos.getX(), 32);
        int gridZ = Math.floorDiv(pos.getZ(), 32);
        // Positions outside the grid get no room. Z has no upper bound because rows keep growing.
        if (gridX < 0 || gridX >= 512 || gridZ < 0) {
            return Optional.empty();
        }
        UUID id = roomIdsByIndex.get(gridZ * 512 + gridX);
        RoomRecord record = id == null ? null : rooms.get(id);
        // A cell is 32 wide but a room only 18, so positions in the gap between rooms, and any Y
        // outside 64 to 81, still return empty.
        return record != null && record.contains(pos) ? Optional.of(record) : Optional.empty();
    }

    /**
     * Finds rooms nested inside parent: their host block lies in parent's cube in the given
     * dimension. Packed rooms and parent itself are left out.
     */
    public List<RoomRecord> roomsHostedInside(ResourceLocation hostDimension, RoomRecord parent) {
        return rooms.values().stream()
            .filter(record -> !record.id().equals(parent.id()))
            .filter(record -> !record.isPacked())
            .filter(record -> record.hostDimension().equals(hostDimension))
            .filter(record -> parent.contains(record.hostPos()))
            .toList();
    }

    public List<RoomRecord> records() {
        // Returns a snapshot, so callers may add or remove rooms while iterating it.
        return List.copyOf(rooms.values());
    }

    public void forEachRecord(Consumer<RoomRecord> action) {
        // Iterates the live HashMap, so the action must not add or remove rooms.
        rooms.values().forEach(action);
    }

    public int allocatedRoomSlots() {
        // Counts every cell ever allocated, freed ones included, not live rooms.
        return nextRoomIndex;
    }

    /**
     * Inverse of roomIndex. Example: index 513 gives x = 1 * 32 = 32 and z = 1 * 32 = 32, at the
     * fixed floor height 64.
     */
    public static BlockPos originForIndex(int index) {
        int x = Math.floorMod(index, 512) * 32;
        int z = Math.floorDiv(index, 512) * 32;
        return new BlockPos(x, 64, z);
    }

    public void remove(UUID id) {
        RoomRecord removed = rooms.remove(id);
        if (removed != null) {
            // The cell is found from the origin, and adding it to freeRoomIndices lets the next
            // create reuse it.
            int index = roomIndex(removed.origin());
            roomIdsByIndex.remove(index);
            freeRoomIndices.add(index);
            setDirty();
        }
    }

    public boolean relocateHost(UUID id, ServerLevel level, BlockPos pos) {
        RoomRecord record = rooms.get(id);
        // Moves the host only within its current dimension, and only while the room is unpacked.
        if (record == null || record.isPacked() || !record.hostDimension().equals(level.dimension().location())) {
            return false;
        }
        rooms.put(id, record.withRelocatedHost(level, pos));
        setDirty();
        return true;
    }

    public Optional<UUID> beginMigration(UUID id, ServerLevel hostLevel, BlockPos hostPos) {
        RoomRecord record = rooms.get(id);
        // Only the current, unpacked host can start a migration. Once packed, isHostedBy is false,
        // so hosted operations refuse the room until it is claimed.
        if (record == null || record.isPacked() || !record.isHostedBy(hostLevel, hostPos)) {
            return Optional.empty();
        }
        UUID token = UUID.randomUUID();
        rooms.put(id, record.withMigrationToken(token));
        setDirty();
        return Optional.of(token);
    }

    public boolean canClaim(UUID id, UUID token) {
        RoomRecord record = rooms.get(id);
        // token must be non-null, because equals is called on it.
        return record != null && token.equals(record.migrationToken());
    }

    public boolean claim(UUID id, UUID token, ServerLevel newHostLevel, BlockPos newHostPos) {
        RoomRecord record = rooms.get(id);
        // Works in any dimension. withHost clears the token, so a token can claim only once.
        if (record == null || !token.equals(record.migrationToken())) {
            return false;
        }
        rooms.put(id, record.withHost(newHostLevel, newHostPos));
        setDirty();
        return true;
    }

    public boolean restoreHost(UUID id, UUID token, ServerLevel hostLevel, BlockPos hostPos) {
        // Same token check as claim, used to put the room back at its former host.
        return claim(id, token, hostLevel, hostPos);
    }

    public boolean isHostedBy(UUID id, ServerLevel hostLevel, BlockPos hostPos) {
        RoomRecord record = rooms.get(id);
        return record != null && !record.isPacked() && record.isHostedBy(hostLevel, hostPos);
    }

    public Optional<RoomRecord> removeHosted(UUID id, ServerLevel hostLevel, BlockPos hostPos) {
        RoomRecord record = rooms.get(id);
        // Returns the record as it was just before removal.
        if (record == null || record.isPacked() || !record.isHostedBy(hostLevel, hostPos)) {
            return Optional.empty();
        }
        remove(id);
        return Optional.of(record);
    }

    public Optional<RoomRecord> removePacked(UUID id, UUID token) {
        RoomRecord record = rooms.get(id);
        // Removes a packed room only when the caller presents its migration token.
        if (record == null || !token.equals(record.migrationToken())) {
            return Optional.empty();
        }
        remove(id);
        return Optional.of(record);
    }

    private static int roomIndex(BlockPos origin) {
        // Example: origin (32, 64, 32) gives 1 * 512 + 1 = 513, matching originForIndex.
        return Math.floorDiv(origin.getZ(), 32) * 512 + Math.floorDiv(origin.getX(), 32);
    }

    public record RoomRecord(
        UUID id,
        ResourceLocation hostDimension,
        BlockPos hostPos,
        BlockPos origin,
        @Nullable UUID migrationToken,
        @Nullable ResourceLocation entryReturnDimension,
        @Nullable BlockPos entryReturnPosition,
        boolean entryReturnParentWorld
    ) {
        /**
         * Rooms are 18-block cubes; with cells 32 apart, neighbouring rooms never touch.
         */
        public static final int OUTER_SIZE = 18;
        public static final int INNER_SIZE = 16;
        public static final int EXIT_CONSOLE_Y_OFFSET = 2;

        public boolean contains(BlockPos pos) {
            return pos.getX() >= origin.getX() && pos.getX() < origin.getX() + OUTER_SIZE
                && pos.getY() >= origin.getY() && pos.getY() < origin.getY() + OUTER_SIZE
                && pos.getZ() >= origin.getZ() && pos.getZ() < origin.getZ() + OUTER_SIZE;
        }

        public BlockPos socketPosition(Direction direction) {
            // Gives the centre block of each outer face. Floor and ceiling sockets sit at x and z
            // offset 8; side sockets sit 9 blocks up.
            return switch (direction) {
                case DOWN -> origin.offset(8, 0, 8);
                case UP -> origin.offset(8, OUTER_SIZE - 1, 8);
                case NORTH -> origin.offset(8, 9, 0);
                case SOUTH -> origin.offset(8, 9, OUTER_SIZE - 1);
                case WEST -> origin.offset(0, 9, 8);
                case EAST -> origin.offset(OUTER_SIZE - 1, 9, 8);
            };
        }

        public boolean isPacked() {
            // A stored migration token is what marks a room as packed.
            return migrationToken != null;
        }

        public boolean isHostedBy(ServerLevel level, BlockPos pos) {
            return !isPacked()
                && hostDimension.equals(level.dimension().location())
                && hostPos.equals(pos);
        }

        RoomRecord withMigrationToken(UUID token) {
            // Copies every field except the token.
            return new RoomRecord(
                id,
                hostDimension,
                hostPos,
                origin,
                token,
                entryReturnDimension,
                entryReturnPosition,
                entryReturnParentWorld
            );
        }

        RoomRecord withHost(ServerLevel level, BlockPos pos) {
            // Sets the new host and clears the token, which unpacks the room.
            return new RoomRecord(
                id,
                level.dimension().location(),
                pos.immutable(),
                origin,
                null,
                entryReturnDimension,
                entryReturnPosition,
                entryReturnParentWorld
            );
        }

        RoomRecord withRelocatedHost(ServerLevel level, BlockPos pos) {
            // Keeps the current token, unlike withHost.
            return new RoomRecord(
                id,
                level.dimension().location(),
                pos.immutable(),
                origin,
                migrationToken,
                entryReturnDimension,
                entryReturnPosition,
                entryReturnParentWorld
            );
        }

        RoomRecord withEntryReturn(ResourceLocation dimension, BlockPos pos, boolean parentWorldPosition) {
            // Replaces only the three entry return fields and stores the position as an immutable
            // copy.
            return new RoomRecord(
                id,
                hostDimension,
                hostPos,
                origin,
                migrationToken,
                dimension,
                pos.immutable(),
                parentWorldPosition
            );
        }

        CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Id", id);
            tag.putString("HostDimension", hostDimension.toString());
            tag.putInt("HostX", hostPos.getX());
            tag.putInt("HostY", hostPos.getY());
            tag.putInt("HostZ", hostPos.getZ());
            tag.putInt("OriginX", origin.getX());
            tag.putInt("OriginY", origin.getY());
            tag.putInt("OriginZ", origin.getZ());
            // The token is written only when present; fromTag reads it back with hasUUID, so a
            // missing token loads as unpacked.
            if (migrationToken != null) {
                tag.putUUID("MigrationToken", migrationToken);
            }
            // The entry return point is written only when a dimension is set. fromTag rebuilds the
            // position only when it finds that dimension.
            if (entryReturnDimension != null) {
                tag.putString("EntryReturnDimension", entryReturnDimension.toString());
                tag.putInt("EntryReturnX", entryReturnPosition.getX());
                tag.putInt("EntryReturnY", entryReturnPosition.getY());
                tag.putInt("EntryReturnZ", entryReturnPosition.getZ());
                tag.putBoolean("EntryReturnParentWorld", entryReturnParentWorld);
            }
            return tag;
        }

        static RoomRecord fromTag(CompoundTag tag) {
            ResourceLocation entryReturnDimension =
                tag.contains("EntryReturnDimension")
                    ? ResourceLocation.parse(tag.getString("EntryReturnDimension"))
                    : null;
            BlockPos entryReturnPosition =
                entryReturnDimension != null
                    ? new BlockPos(
                        tag.getInt("EntryReturnX"),
                        tag.getInt("EntryReturnY"),
                        tag.getInt("EntryReturnZ")
                    )
                    : null;
            // If the entry return fields are absent, getBoolean reads the parent-world flag as
            // false.
            return new RoomRecord(
                tag.getUUID("Id"),
                ResourceLocation.parse(tag.getString("HostDimension")),
                new BlockPos(tag.getInt("HostX"), tag.getInt("HostY"), tag.getInt("HostZ")),
                new BlockPos(tag.getInt("OriginX"), tag.getInt("OriginY"), tag.getInt("OriginZ")),
                tag.hasUUID("MigrationToken") ? tag.getUUID("MigrationToken") : null,
                entryReturnDimension,
                entryReturnPosition,
                tag.getBoolean("EntryReturnParentWorld")
            );
        }
    }
}
