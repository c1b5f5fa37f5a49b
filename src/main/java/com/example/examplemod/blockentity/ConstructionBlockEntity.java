/*
 * Server-side host block for a construction room: it links one block in the world to a room record
 * in the construction dimension through a room id and bridges its six sides into that room. Each
 * side has a port mode that decides whether it passes items, fluids, redstone or rotation, or asks
 * for the room to be unloaded. Item and fluid traffic goes through one buffer per side, with an
 * outside view and an inside view whose insert and extract rules are mirrored. Each server tick
 * first keeps the room link, entry anchor, unload state and redstone in step, and then either
 * drives the kinetic bridge or pauses it. Removal, dismantling and packing for migration all go
 * through a preserve flag that `onHostRemoved` reads, so the flag must be set before the block is
 * removed.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomData;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.item.ConstructionBlockItem;
import com.example.examplemod.registry.ModBlockEntities;
import com.example.examplemod.registry.ModBlocks;
import com.example.examplemod.registry.ModItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Kinetic block whose role on the host network changes each tick: a stress consumer when rotation
 * flows into the room, a generator when rotation comes out of it, and a plain kinetic block
 * otherwise.
 */
public final class ConstructionBlockEntity extends KineticBlockEntity {
    /**
     * Slot count of each side's item buffer; every side gets its own buffer of this size.
     */
    static final int ITEM_BUFFER_SLOTS = 9;
    /**
     * Capacity in millibuckets of each side's fluid tank; transfers through the port views are
     * further capped at 1,000 mB per call.
     */
    static final int FLUID_BUFFER_CAPACITY = 16_000;

    /**
     * Current mode of each side; every direction is filled in by the constructor, so lookups never
     * return null.
     */
    private final EnumMap<Direction, ConstructionPortMode> ports = new EnumMap<>(Direction.class);
    /**
     * One item buffer per side; the external and internal item views of that side both read and
     * write this same buffer.
     */
    private final EnumMap<Direction, ItemStackHandler> itemBuffers = new EnumMap<>(Direction.class);
    private final EnumMap<Direction, FluidTank> fluidBuffers = new EnumMap<>(Direction.class);
    /**
     * Views handed to neighbours in the host world; they only exist as capabilities while the side
     * is an item port (see getExternalItemHandler).
     */
    private final EnumMap<Direction, IItemHandler> externalItemHandlers = new EnumMap<>(Direction.class);
    private final EnumMap<Direction, IItemHandler> internalItemHandlers = new EnumMap<>(Direction.class);
    private final EnumMap<Direction, IFluidHandler> externalFluidHandlers = new EnumMap<>(Direction.class);
    private final EnumMap<Direction, IFluidHandler> internalFluidHandlers = new EnumMap<>(Direction.class);
    /**
     * One signal per side, shared by both directions: a REDSTONE_INPUT side stores the host's
     * incoming signal and a REDSTONE_OUTPUT side stores the signal read inside the room.
     */
    private final EnumMap<Direction, Integer> redstoneSignals = new EnumMap<>(Direction.class);
    /**
     * Whether a KINETIC_OUTPUT side currently counts as connected to host neighbours; set from the
     * bridge tick and sent to clients as a bitmask.
     */
    private final EnumMap<Direction, Boolean> kineticOutputConnections = new EnumMap<>(Direction.class);
    @Nullable
    private UUID roomId;
    @Nullable
    private BlockPos entryAnchorPosition;
    /**
     * True from the first entry until the room is seen empty; later entries do not move the
     * anchor.
     */
    private boolean entryAnchorActive;
    /**
     * Whether the manager currently holds the anchor; reset to false on load so the next tick
     * registers it again.
     */
    private boolean entryAnchorRegistered;
    /**
     * Speed this block generates while it acts as a source for rotation coming out of the room.
     */
    private float bridgedSourceSpeed;
    private float bridgedCapacity;
    private float bridgedStress;
    /**
     * True while this block is a kinetic source for the host network; getGeneratedSpeed and
     * calculateAddedStressCapacity depend on it.
     */
    private boolean bridgeSourceMode;
    /**
     * One-shot flag read by onHostRemoved: when set, that removal keeps the room alive instead of
     * destroying it.
     */
    private boolean preserveRoomOnRemoval;
    /**
     * True while an UNLOAD port holds the room paused; ticks then skip redstone sync and pause the
     * kinetic bridge.
     */
    private boolean roomUnloaded;

    /**
     * Every side starts DISABLED with signal 0 and no output connection, and each buffer calls
     * setChanged on any change so its contents get saved.
     */
    public ConstructionBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONSTRUCTION_BLOCK.get(), pos, state);
        for (Direction direction : Direction.values()) {
            this.ports.put(direction, ConstructionPortMode.DISABLED);
            this.redstoneSignals.put(direction, 0);
            this.kineticOutputConnections.put(direction, false);
            this.itemBuffers.put(direction, new ItemStackHandler(ITEM_BUFFER_SLOTS) {
                @Override
                protected void onContentsChanged(int slot) {
                    ConstructionBlockEntity.this.setChanged();
                }
            });
            this.fluidBuffers.put(direction, new FluidTank(FLUID_BUFFER_CAPACITY) {
                @Override
                protected void onContentsChanged() {
                    ConstructionBlockEntity.this.setChanged();
                }
            });
            // Four views per side over the same two buffers; the boolean picks the outside or
            // inside rules.
            this.externalItemHandlers.put(direction, new PortItemHandler(direction, true));
            this.internalItemHandlers.put(direction, new PortItemHandler(direction, false));
            this.externalFluidHandlers.put(direction, new PortFluidHandler(direction, true));
            this.internalFluidHandlers.put(direction, new PortFluidHandler(direction, false));
        }
    }

    @Override
    public void tick() {
        // Rooms and bridges only run on the server side; tickRoom runs first because it may change
        // roomUnloaded, which then picks pausing or bridging for this tick.
        super.tick();
        if (getLevel() instanceof ServerLevel level) {
            tickRoom(level);
            if (roomUnloaded) {
                pauseKineticBridge();
            } else {
                tickKineticBridge();
            }
        }
    }

    public ConstructionPortMode getPortMode(Direction direction) {
        return this.ports.get(direction);
    }

    /**
     * Since && binds tighter than ||, a KINETIC_INPUT side always counts as connected, while a
     * KINETIC_OUTPUT side counts only when the bridge marked it connected.
     */
    public boolean hasExternalKineticConnection(Direction direction) {
        ConstructionPortMode mode = getPortMode(direction);
        return mode == ConstructionPortMode.KINETIC_INPUT
                || mode == ConstructionPortMode.KINETIC_OUTPUT
                && this.kineticOutputConnections.getOrDefault(direction, false);
    }

    @Nullable
    public UUID getRoomId() {
        return this.roomId;
    }

    public boolean isRoomUnloaded() {
        return this.roomUnloaded;
    }

    public void setRoomId(UUID roomId) {
        this.roomId = roomId;
        setChanged();
        sendData();
    }

    /**
     * The kinetic reset runs before the mode changes so the block leaves its current network in
     * the old configuration; the new side then starts disconnected until the next bridge tick
     * decides.
     */
    public void cyclePort(Direction direction) {
        ConstructionPortMode nextMode = this.ports.get(direction).next();
        refreshKinetics();
        this.ports.put(direction, nextMode);
        this.kineticOutputConnections.put(direction, false);
        if (getLevel() instanceof ServerLevel level) {
            // Both worlds are told about the change: the host side's capabilities and neighbours,
            // and, when the room is loaded and not paused, the matching interface socket, which
            // also gets the new mode right away rather than at the next 20-tick sync.
            level.invalidateCapabilities(getBlockPos());
            level.updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
            ConstructionRoomManager.get(
                    level.getServer(),
                    this.roomId == null ? new UUID(0L, 0L) : this.roomId
            ).ifPresent(record -> {
                ServerLevel room = level.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
                if (room != null && !this.roomUnloaded) {
                    BlockPos socket = record.socketPosition(direction);
                    room.invalidateCapabilities(socket);
                    room.updateNeighborsAt(socket, ModBlocks.CONSTRUCTION_INTERFACE.get());
                    BlockEntity socketBlockEntity = room.getBlockEntity(socket);
                    if (socketBlockEntity instanceof ConstructionInterfaceBlockEntity interfaceBlockEntity) {
                        interfaceBlockEntity.setPortMode(nextMode);
                    }
                }
            });
        }
        setChanged();
        sendData();
    }

    public void enter(ServerPlayer player) {
        try {
            // An IllegalStateException from the manager is turned into an action-bar message
            // instead of reaching the caller.
            ConstructionRoomManager.enter(player, this);
        } catch (IllegalStateException exception) {
            player.displayClientMessage(
                    Component.translatable("message.examplemod.construction.dimension_unavailable"),
                    true
            );
        }
    }

    /**
     * Only the first entry while no anchor is active records the player's position; later entries
     * keep it and just renew the anchor.
     */
    public void beginEntryAnchor(ServerPlayer enteringPlayer) {
        if (!this.entryAnchorActive) {
            this.entryAnchorPosition = enteringPlayer.blockPosition().immutable();
            this.entryAnchorActive = true;
        }
        if (getLevel() instanceof ServerLevel hostLevel) {
            ensureEntryAnchor(hostLevel);
        }
        setChanged();
        sendData();
    }

    /**
     * Does nothing while someone is still inside; a missing record or room dimension counts as
     * empty, so the anchor is released in that case too.
     */
    public void endEntryAnchorIfRoomEmpty() {
        if (!(getLevel() instanceof ServerLevel hostLevel) || this.roomId == null) {
            return;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), this.roomId)
                .orElse(null);
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        if (record != null && room != null && hasPlayerInside(room, record)) {
            return;
        }
        removeEntryAnchor(hostLevel);
        this.entryAnchorActive = false;
        this.entryAnchorPosition = null;
        setChanged();
        sendData();
    }

    /**
     * Renews the anchor each time it is called from tickRoom; when renewal fails, an anchor held
     * earlier is released so the registered flag matches the manager.
     */
    private void ensureEntryAnchor(ServerLevel hostLevel) {
        if (!this.entryAnchorActive || this.roomId == null || this.entryAnchorPosition == null) {
            return;
        }
        if (ConstructionRoomManager.renewEntryAnchor(hostLevel, this.entryAnchorPosition, this.roomId)) {
            this.entryAnchorRegistered = true;
        } else if (this.entryAnchorRegistered) {
            ConstructionRoomManager.releaseEntryAnchor(hostLevel, this.entryAnchorPosition, this.roomId);
            this.entryAnchorRegistered = false;
        }
    }

    /**
     * Releases only an anchor that was actually registered, so calling it twice or before
     * registration does nothing.
     */
    private void removeEntryAnchor(ServerLevel hostLevel) {
        if (!this.entryAnchorRegistered || this.roomId == null || this.entryAnchorPosition == null) {
            return;
        }
        ConstructionRoomManager.releaseEntryAnchor(hostLevel, this.entryAnchorPosition, this.roomId);
        this.entryAnchorRegistered = false;
    }

    /**
     * Refuses with a message unless canDismantle passes, so a room holding players, dropped items
     * or placed blocks is never thrown away.
     */
    public void tryDismantle(ServerPlayer player) {
        if (!(getLevel() instanceof ServerLevel hostLevel)) {
            return;
        }
        if (!canDismantle(hostLevel)) {
            player.displayClientMessage(
                    Component.translatable("message.examplemod.construction.not_empty"),
                    true
            );
            return;
        }
        hostLevel.removeBlock(getBlockPos(), false);
        // The stack is saved after the removal has freed the room and cleared the room id, so it
        // keeps the ports and their buffered items and fluids as a plain block that can be placed.
        ItemStack stack = new ItemStack(ModItems.CONSTRUCTION_BLOCK.get());
        saveToItem(stack, hostLevel.registryAccess());
        // The item drops at the former block position in the host world.
        Block.popResource(hostLevel, getBlockPos(), stack);
    }

    public void tryPackForMigration(ServerPlayer player) {
        if (!(getLevel() instanceof ServerLevel hostLevel)) {
            return;
        }
        // Without a room there is nothing to migrate, so the block is packed as a plain item; the
        // flag stops onHostRemoved from treating this removal as a destruction.
        if (this.roomId == null) {
            refreshKinetics();
            ItemStack stack = new ItemStack(ModItems.CONSTRUCTION_BLOCK.get());
            saveToItem(stack, hostLevel.registryAccess());
            this.preserveRoomOnRemoval = true;
            if (hostLevel.removeBlock(getBlockPos(), false)) {
                giveOrDrop(player, stack);
            } else {
                // If the block could not be removed no item is handed out and the flag is cleared
                // so a later real removal still cleans up.
                this.preserveRoomOnRemoval = false;
            }
            return;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), this.roomId)
                .orElse(null);
        // Migration is refused when the record is missing or names a different host, so a stale id
        // cannot pack someone else's room.
        if (record == null || !record.isHostedBy(hostLevel, getBlockPos())) {
            player.displayClientMessage(
                    Component.translatable("message.examplemod.construction.migration_invalid"),
                    true
            );
            return;
        }
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        if (room != null && hasPlayerInside(room, record)) {
            player.displayClientMessage(
                    Component.translatable("message.examplemod.construction.occupied"),
                    true
            );
            return;
        }

        // The manager issues a token tied to this host and room; an empty result means the
        // migration cannot start.
        UUID token = ConstructionRoomManager.beginMigration(hostLevel, getBlockPos(), this.roomId).orElse(null);
        if (token == null) {
            player.displayClientMessage(
                    Component.translatable("message.examplemod.construction.migration_invalid"),
                    true
            );
            return;
        }

        // The anchor and the kinetic link are dropped before the stack is built, so the item
        // carries no live anchor or network state.
        removeEntryAnchor(hostLevel);
        this.entryAnchorActive = false;
        this.entryAnchorPosition = null;
        refreshKinetics();
        ItemStack stack = ConstructionBlockItem.createMigrationStack(this, token);
        this.preserveRoomOnRemoval = true;
        // When removal fails the token's migration is rolled back with restoreHost and the flag
        // cleared, leaving the block and room as they were.
        if (!hostLevel.removeBlock(getBlockPos(), false)) {
            this.preserveRoomOnRemoval = false;
            ConstructionRoomManager.restoreHost(hostLevel, getBlockPos(), this.roomId, token);
            return;
        }
        giveOrDrop(player, stack);
    }

    /**
     * Called when the host block goes away; consumes the preserve flag once, and otherwise
     * releases the anchor and destroys the room so no orphan room remains.
     */
    public void onHostRemoved() {
        if (!(getLevel() instanceof ServerLevel hostLevel)) {
            return;
        }
        if (this.preserveRoomOnRemoval) {
            this.preserveRoomOnRemoval = false;
            return;
        }
        removeEntryAnchor(hostLevel);
        if (this.roomId != null) {
            ConstructionRoomManager.destroyActiveRoom(hostLevel, getBlockPos(), this.roomId);
            this.roomId = null;
        }
    }

    /**
     * Inventory.add can place part of the stack and shrink it, so only what is left is dropped at
     * the player.
     */
    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /**
     * True with no room, or when the record or room dimension is missing; otherwise the room must
     * hold no players, no dropped items and no blocks other than air, interfaces and the exit
     * console.
     */
    public boolean canDismantle(ServerLevel hostLevel) {
        if (this.roomId == null) {
            return true;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), this.roomId)
                .orElse(null);
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        if (record == null || room == null) {
            return true;
        }
        if (hasPlayerInside(room, record)) {
            return false;
        }

        // Covers the inner cells from offset 1 up to, but not past, offset 17 on each axis, i.e.
        // cells 1 through 16.
        AABB bounds = new AABB(
                record.origin().getX() + 1,
                record.origin().getY() + 1,
                record.origin().getZ() + 1,
                record.origin().getX() + 17,
                record.origin().getY() + 17,
                record.origin().getZ() + 17
        );
        if (!room.getEntitiesOfClass(ItemEntity.class, bounds).isEmpty()) {
            return false;
        }
        // Scans every inner cell; the first foreign block ends the scan with false.
        for (int x = 1; x <= ConstructionRoomData.RoomRecord.INNER_SIZE; x++) {
            for (int y = 1; y <= ConstructionRoomData.RoomRecord.INNER_SIZE; y++) {
                for (int z = 1; z <= ConstructionRoomData.RoomRecord.INNER_SIZE; z++) {
                    BlockState state = room.getBlockState(record.origin().offset(x, y, z));
                    if (!state.isAir()
                            && !state.is(ModBlocks.CONSTRUCTION_INTERFACE.get())
                            && !state.is(ModBlocks.EXIT_CONSOLE.get())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only players in the construction dimension are checked, and only their block position must
     * fall inside the record.
     */
    private static boolean hasPlayerInside(
            ServerLevel room,
            ConstructionRoomData.RoomRecord record
    ) {
        for (ServerPlayer player : room.players()) {
            if (record.contains(player.blockPosition())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Capabilities appear only on item ports; both modes expose the view, and PortItemHandler then
     * decides which direction of flow is allowed.
     */
    @Nullable
    public IItemHandler getExternalItemHandler(Direction direction) {
        ConstructionPortMode mode = getPortMode(direction);
        return mode == ConstructionPortMode.ITEM_INPUT || mode == ConstructionPortMode.ITEM_OUTPUT
                ? this.externalItemHandlers.get(direction) : null;
    }

    @Nullable
    public IItemHandler getInternalItemHandler(Direction direction) {
        ConstructionPortMode mode = getPortMode(direction);
        return mode == ConstructionPortMode.ITEM_INPUT || mode == ConstructionPortMode.ITEM_OUTPUT
                ? this.internalItemHandlers.get(direction) : null;
    }

    @Nullable
    public IFluidHandler getExternalFluidHandler(Direction direction) {
        ConstructionPortMode mode = getPortMode(direction);
        return mode == ConstructionPortMode.FLUID_INPUT || mode == ConstructionPortMode.FLUID_OUTPUT
                ? this.externalFluidHandlers.get(direction) : null;
    }

    @Nullable
    public IFluidHandler getInternalFluidHandler(Direction direction) {
        ConstructionPortMode mode = getPortMode(direction);
        return mode == ConstructionPortMode.FLUID_INPUT || mode == ConstructionPortMode.FLUID_OUTPUT
                ? this.internalFluidHandlers.get(direction) : null;
    }

    /**
     * Host neighbours see this side's stored signal only on a REDSTONE_OUTPUT side; any other mode
     * gives 0 even if an old value is still stored.
     */
    public int getExternalRedstoneSignal(Direction direction) {
        return getPortMode(direction) == ConstructionPortMode.REDSTONE_OUTPUT
                ? this.redstoneSignals.get(direction) : 0;
    }

    /**
     * The interior interface reads the signal taken from the host, but only while the side is a
     * REDSTONE_INPUT.
     */
    public int getInternalRedstoneSignal(Direction direction) {
        return getPortMode(direction) == ConstructionPortMode.REDSTONE_INPUT
                ? this.redstoneSignals.get(direction) : 0;
    }

    @Override
    public float getGeneratedSpeed() {
        return this.bridgeSourceMode ? this.bridgedSourceSpeed : 0;
    }

    /**
     * In source mode the bridged capacity replaces the inherited value and is also recorded as the
     * last provided capacity.
     */
    @Override
    public float calculateAddedStressCapacity() {
        if (!this.bridgeSourceMode) {
            return super.calculateAddedStressCapacity();
        }
        this.lastCapacityProvided = this.bridgedCapacity;
        return this.bridgedCapacity;
    }

    @Override
    public float calculateStressApplied() {
        // While any side is a kinetic input this block carries the interior's stress as a consumer
        // on the host network; otherwise the inherited calculation applies.
        if (countKineticPorts(ConstructionPortMode.KINETIC_INPUT) == 0) {
            return super.calculateStressApplied();
        }
        this.lastStressApplied = this.bridgedStress;
        return this.bridgedStress;
    }

    public float getExportedCapacity() {
        // Network capacity divided by absolute speed gives capacity per unit of speed, e.g. 2,048
        // at speed 32 gives 64; speeds below 0.001 or no network give 0 instead of dividing by
        // almost nothing.
        float speed = Math.abs(getTheoreticalSpeed());
        return speed < 1.0E-3F || !hasNetwork() ? 0
                : getOrCreateNetwork().calculateCapacity() / speed;
    }

    public float getExportedStress() {
        // Same per-speed scaling as getExportedCapacity, applied to the network's total stress.
        float speed = Math.abs(getTheoreticalSpeed());
        return speed < 1.0E-3F || !hasNetwork() ? 0
                : getOrCreateNetwork().calculateStress() / speed;
    }

    /**
     * Keeps the room link in step each tick: rebinding or dropping the record, the entry anchor,
     * the unload state, port modes and the redstone bridge, in that order.
     */
    private void tickRoom(ServerLevel hostLevel) {
        if (this.roomId == null) {
            return;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), this.roomId)
                .orElse(null);
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        // A record that names a different host is handed to the manager for rebinding to this
        // block; an empty result ends the link below.
        if (record != null && !record.isHostedBy(hostLevel, getBlockPos())) {
            record = ConstructionRoomManager.rebindMovedHost(hostLevel, this).orElse(null);
        }
        // With no record left the id is cleared, so later ticks skip all room work until a new id
        // is set.
        if (record == null) {
            this.roomId = null;
            setChanged();
            sendData();
            return;
        }
        // The link is kept, but nothing else can run while the construction dimension is not
        // available.
        if (room == null) {
            return;
        }

        // An active anchor is dropped as soon as the room is found empty; otherwise it is renewed
        // every tick.
        boolean roomOccupied = hasPlayerInside(room, record);
        if (this.entryAnchorActive && !roomOccupied) {
            removeEntryAnchor(hostLevel);
            this.entryAnchorActive = false;
            this.entryAnchorPosition = null;
            setChanged();
            sendData();
        } else {
            ensureEntryAnchor(hostLevel);
        }

        // Any single UNLOAD side with a host signal above 0 is enough.
        boolean anyUnloadSignal = false;
        for (Direction direction : Direction.values()) {
            if (getPortMode(direction) == ConstructionPortMode.UNLOAD
                    && hostLevel.getSignal(getBlockPos().relative(direction), direction) > 0) {
                anyUnloadSignal = true;
                break;
            }
        }
        // A room with a player inside is never unloaded; manager tickets are released or restored
        // only on the tick the state flips.
        boolean shouldUnload = anyUnloadSignal && !roomOccupied;
        if (shouldUnload && !this.roomUnloaded) {
            this.roomUnloaded = true;
            ConstructionRoomManager.releaseActiveTicketsForUnload(this.roomId, hostLevel.getServer());
            clearPausedRedstoneOutputs(hostLevel);
            setChanged();
            sendData();
        } else if (!shouldUnload && this.roomUnloaded) {
            this.roomUnloaded = false;
            ConstructionRoomManager.restoreActiveTicketsForUnload(this.roomId, hostLevel.getServer());
            setChanged();
            sendData();
        }
        if (this.roomUnloaded) {
            return;
        }

        // Full port-mode sync to the interfaces runs once every 20 game ticks.
        if (hostLevel.getGameTime() % 20L == 0L) {
            syncRoomPortModes(room, record);
        }

        // For each side: an input copies the host's signal, an output reads the signal reaching
        // the socket from the cell one step inward, and other modes keep the stored value.
        for (Direction direction : Direction.values()) {
            ConstructionPortMode mode = getPortMode(direction);
            int previous = this.redstoneSignals.get(direction);
            int next = previous;
            if (mode == ConstructionPortMode.REDSTONE_INPUT) {
                next = hostLevel.getSignal(getBlockPos().relative(direction), direction);
            } else if (mode == ConstructionPortMode.REDSTONE_OUTPUT) {
                BlockPos socket = record.socketPosition(direction);
                next = room.getSignal(socket.relative(direction.getOpposite()), direction.getOpposite());
            }
            // Neighbours on both sides are updated only when a value changes, e.g. host input
            // rising from 0 to 15 updates once, then not again while it stays at 15.
            if (next != previous) {
                this.redstoneSignals.put(direction, next);
                hostLevel.updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
                room.updateNeighborsAt(record.socketPosition(direction), ModBlocks.CONSTRUCTION_INTERFACE.get());
                setChanged();
            }
        }
    }

    /**
     * While paused, outputs are no longer read from the room, so they are zeroed here to stop host
     * neighbours from keeping a stale signal.
     */
    private void clearPausedRedstoneOutputs(ServerLevel hostLevel) {
        boolean changed = false;
        for (Direction direction : Direction.values()) {
            if (getPortMode(direction) == ConstructionPortMode.REDSTONE_OUTPUT
                    && this.redstoneSignals.get(direction) != 0) {
                this.redstoneSignals.put(direction, 0);
                hostLevel.updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
                changed = true;
            }
        }
        if (changed) {
            setChanged();
        }
    }

    /**
     * Drops source mode, zeroes stress and capacity, and passes an empty map so every output side
     * is disconnected.
     */
    private void pauseKineticBridge() {
        updateBridgeSource(0, false);
        setBridgedStress(0);
        setBridgedCapacity(0);
        updateExternalOutputConnections(new EnumMap<>(Direction.class));
    }

    /**
     * Input sides win over output sides; when both exist, rotation flows only into the room.
     */
    private void tickKineticBridge() {
        List<KineticPeer> inputPeers = getKineticPeers(ConstructionPortMode.KINETIC_INPUT);
        List<KineticPeer> outputPeers = getKineticPeers(ConstructionPortMode.KINETIC_OUTPUT);
        EnumMap<Direction, Boolean> desiredOutputConnections = new EnumMap<>(Direction.class);

        if (!inputPeers.isEmpty()) {
            updateBridgeSource(0, false);
            // The host's per-speed capacity is split evenly, e.g. 64 across two inputs gives each
            // interior interface 32, and each becomes a source at the host's speed.
            float capacityShare = getExportedCapacity() / inputPeers.size();
            for (KineticPeer peer : inputPeers) {
                peer.blockEntity().setBridgedStress(0);
                peer.blockEntity().setBridgedCapacity(capacityShare);
                peer.blockEntity().updateBridgeSource(getTheoreticalSpeed(), true);
            }
            // Interior outputs may not generate while inputs drive the room, and carry no bridged
            // stress.
            for (KineticPeer peer : outputPeers) {
                peer.blockEntity().updateBridgeSource(0, false);
                peer.blockEntity().setBridgedStress(0);
            }
            // A host output side counts as connected only when its interface is spinning and
            // shares a network with one of the driven input interfaces.
            var drivenInteriorNetworks = inputPeers.stream()
                    .map(peer -> peer.blockEntity().network)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
            for (KineticPeer peer : outputPeers) {
                ConstructionInterfaceBlockEntity output = peer.blockEntity();
                boolean connectedThroughInterior = output.network != null
                        && drivenInteriorNetworks.contains(output.network)
                        && Math.abs(output.getTheoreticalSpeed()) >= 1.0E-3F;
                desiredOutputConnections.put(peer.direction(), connectedThroughInterior);
            }
            // The host consumer carries the interior's stress, summed once per interior network.
            setBridgedStress(sumDistinctNetworkStress(inputPeers));
        } else if (!outputPeers.isEmpty()) {
            for (KineticPeer peer : outputPeers) {
                peer.blockEntity().updateBridgeSource(0, false);
            }
            // The driver is the first spinning output, or the first output if none spin; only
            // outputs on the driver's network share its load.
            KineticPeer driver = findPoweredPeer(outputPeers);
            List<KineticPeer> activeOutputs = peersOnSameNetwork(outputPeers, driver);
            setBridgedStress(0);
            setBridgedCapacity(driver.blockEntity().getExportedCapacity());
            updateBridgeSource(driver.blockEntity().getTheoreticalSpeed(), true);
            // This block's per-speed stress is split among the active outputs, e.g. 30 across
            // three gives 10 each; outputs on other networks get 0.
            float stressShare = activeOutputs.isEmpty()
                    ? 0
                    : getExportedStress() / activeOutputs.size();
            for (KineticPeer peer : outputPeers) {
                peer.blockEntity().setBridgedStress(activeOutputs.contains(peer) ? stressShare : 0);
                desiredOutputConnections.put(
                        peer.direction(),
                        activeOutputs.contains(peer)
                                && Math.abs(peer.blockEntity().getTheoreticalSpeed()) >= 1.0E-3F
                );
            }
        } else {
            setBridgedStress(0);
            setBridgedCapacity(0);
            updateBridgeSource(0, false);
        }

        updateExternalOutputConnections(desiredOutputConnections);
    }

    /**
     * A side is connected only when it is still a KINETIC_OUTPUT and the bridge asked for it, so a
     * side changed since the bridge tick always drops out.
     */
    private void updateExternalOutputConnections(EnumMap<Direction, Boolean> desiredConnections) {
        boolean changed = false;
        for (Direction direction : Direction.values()) {
            boolean desired = getPortMode(direction) == ConstructionPortMode.KINETIC_OUTPUT
                    && desiredConnections.getOrDefault(direction, false);
            if (this.kineticOutputConnections.getOrDefault(direction, false) != desired) {
                this.kineticOutputConnections.put(direction, desired);
                changed = true;
            }
        }
        if (changed && getLevel() instanceof ServerLevel level) {
            // Re-evaluate speed and notify neighbours so the changed output connections take effect.
            this.updateSpeed = true;
            level.updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
            setChanged();
            sendData();
        }
    }

    /**
     * Network ids are collected so several inputs on one interior network add its stress only
     * once, e.g. two inputs on network A and one on B add A plus B.
     */
    private float sumDistinctNetworkStress(List<KineticPeer> peers) {
        Set<Long> visitedNetworks = new HashSet<>();
        float total = 0;
        for (KineticPeer peer : peers) {
            ConstructionInterfaceBlockEntity blockEntity = peer.blockEntity();
            if (blockEntity.hasNetwork() && visitedNetworks.add(blockEntity.network)) {
                total += blockEntity.getExportedStress();
            }
        }
        return total;
    }

    /**
     * The caller must pass a non-empty list, because getFirst on an empty list throws.
     */
    private static KineticPeer findPoweredPeer(List<KineticPeer> peers) {
        return peers.stream()
                .filter(peer -> Math.abs(peer.blockEntity().getTheoreticalSpeed()) >= 1.0E-3F)
                .findFirst()
                .orElse(peers.getFirst());
    }

    /**
     * An output with no network can only carry its own load, so the list holds just the driver.
     */
    private static List<KineticPeer> peersOnSameNetwork(List<KineticPeer> peers, KineticPeer driver) {
        Long network = driver.blockEntity().network;
        if (network == null) {
            return List.of(driver);
        }
        // Network ids are boxed Longs, so Objects.equals compares values where == would compare
        // references.
        return peers.stream()
                .filter(peer -> Objects.equals(peer.blockEntity().network, network))
                .toList();
    }

    /**
     * Changes within 0.001 with the same mode are ignored, so a steady bridge does not detach and
     * reattach every tick.
     */
    private void updateBridgeSource(float speed, boolean sourceMode) {
        if (this.bridgeSourceMode == sourceMode && Math.abs(this.bridgedSourceSpeed - speed) < 1.0E-3F) {
            return;
        }
        detachKinetics();
        clearKineticInformation();
        this.bridgeSourceMode = sourceMode;
        // Leaving source mode also drops the bridged capacity, and requests a speed update so the
        // block picks up its speed from neighbours again.
        this.bridgedSourceSpeed = sourceMode ? speed : 0;
        if (!sourceMode) {
            this.bridgedCapacity = 0;
        }
        // A source attaches only with real speed, using this block's packed position as its
        // network id; a source at nearly zero speed stays detached.
        if (sourceMode && Math.abs(speed) >= 1.0E-3F) {
            setSpeed(speed);
            setNetwork(getBlockPos().asLong());
            attachKinetics();
        } else if (!sourceMode) {
            this.updateSpeed = true;
        }
        setChanged();
    }

    /**
     * Pushes the new capacity into the network only while this block is an attached source.
     */
    private void setBridgedCapacity(float capacity) {
        capacity = sanitizeStressValue(capacity);
        if (Math.abs(this.bridgedCapacity - capacity) < 1.0E-3F) {
            return;
        }
        this.bridgedCapacity = capacity;
        this.lastCapacityProvided = capacity;
        if (this.bridgeSourceMode && hasNetwork()) {
            getOrCreateNetwork().updateCapacityFor(this, capacity);
        }
        setChanged();
    }

    /**
     * Unlike capacity, stress is pushed into any network this block belongs to, source or not.
     */
    private void setBridgedStress(float stress) {
        stress = sanitizeStressValue(stress);
        if (Math.abs(this.bridgedStress - stress) < 1.0E-3F) {
            return;
        }
        this.bridgedStress = stress;
        this.lastStressApplied = stress;
        if (hasNetwork()) {
            getOrCreateNetwork().updateStressFor(this, stress);
        }
        setChanged();
    }

    /**
     * NaN, infinities, zero and negative values all become 0, so a bad division can never reach
     * the network.
     */
    private static float sanitizeStressValue(float value) {
        return Float.isFinite(value) && value > 0 ? value : 0;
    }

    /**
     * Public entry for an immediate sync; does nothing while paused or without a room, record or
     * construction dimension.
     */
    public void syncRoomPortModes() {
        if (this.roomUnloaded || !(getLevel() instanceof ServerLevel hostLevel) || this.roomId == null) {
            return;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), this.roomId)
                .orElse(null);
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        if (record != null && room != null) {
            syncRoomPortModes(room, record);
        }
    }

    /**
     * Pushes this block's mode to whatever interface stands at each side's socket; sockets without
     * one are skipped.
     */
    private void syncRoomPortModes(ServerLevel room, ConstructionRoomData.RoomRecord record) {
        for (Direction direction : Direction.values()) {
            BlockEntity blockEntity = room.getBlockEntity(record.socketPosition(direction));
            if (blockEntity instanceof ConstructionInterfaceBlockEntity interfaceBlockEntity) {
                interfaceBlockEntity.setPortMode(getPortMode(direction));
            }
        }
    }

    /**
     * Returns an empty list while paused or without a room, so the bridge then takes its "no
     * peers" branch.
     */
    private List<KineticPeer> getKineticPeers(ConstructionPortMode mode) {
        List<KineticPeer> peers = new ArrayList<>();
        if (this.roomUnloaded || !(getLevel() instanceof ServerLevel hostLevel) || this.roomId == null) {
            return peers;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), this.roomId)
                .orElse(null);
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        if (record == null || room == null) {
            return peers;
        }
        for (Direction direction : Direction.values()) {
            if (getPortMode(direction) != mode) {
                continue;
            }
            BlockEntity blockEntity = room.getBlockEntity(record.socketPosition(direction));
            if (blockEntity instanceof ConstructionInterfaceBlockEntity peer) {
                peers.add(new KineticPeer(direction, peer));
            }
        }
        return peers;
    }

    /**
     * Counts sides in the given mode straight from the port map, without touching the room.
     */
    private int countKineticPorts(ConstructionPortMode mode) {
        return (int) this.ports.values().stream().filter(portMode -> portMode == mode).count();
    }

    /**
     * Pairs a host side with the interior interface at that side's socket.
     */
    private record KineticPeer(Direction direction, ConstructionInterfaceBlockEntity blockEntity) {
    }

    /**
     * Detaches from the network and clears all bridged values, leaving a plain kinetic block that
     * recalculates its speed.
     */
    public void refreshKinetics() {
        detachKinetics();
        clearKineticInformation();
        this.bridgeSourceMode = false;
        this.bridgedSourceSpeed = 0;
        this.bridgedCapacity = 0;
        this.bridgedStress = 0;
        this.updateSpeed = true;
    }

    /**
     * Port modes and signals are stored as int arrays indexed by direction ordinal, and buffers as
     * compounds keyed by the direction's serialized name.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (this.roomId != null) {
            tag.putUUID("RoomId", this.roomId);
        }
        tag.putBoolean("EntryAnchorActive", this.entryAnchorActive);
        if (this.entryAnchorPosition != null) {
            tag.putLong("EntryAnchorPosition", this.entryAnchorPosition.asLong());
        }
        int[] modeIds = new int[Direction.values().length];
        CompoundTag itemTags = new CompoundTag();
        CompoundTag fluidTags = new CompoundTag();
        int[] signals = new int[Direction.values().length];
        // Bitmask of connected outputs by direction ordinal, e.g. NORTH (2) and EAST (5) give 4 +
        // 32 = 36.
        int activeKineticOutputs = 0;
        for (Direction direction : Direction.values()) {
            int index = direction.ordinal();
            modeIds[index] = getPortMode(direction).ordinal();
            itemTags.put(direction.getSerializedName(), this.itemBuffers.get(direction).serializeNBT(registries));
            fluidTags.put(direction.getSerializedName(), this.fluidBuffers.get(direction).writeToNBT(registries, new CompoundTag()));
            signals[index] = this.redstoneSignals.get(direction);
            if (this.kineticOutputConnections.getOrDefault(direction, false)) {
                activeKineticOutputs |= 1 << index;
            }
        }
        tag.putIntArray("PortModes", modeIds);
        tag.put("ItemBuffers", itemTags);
        tag.put("FluidBuffers", fluidTags);
        tag.putIntArray("RedstoneSignals", signals);
        tag.putBoolean("RoomUnloaded", this.roomUnloaded);
        // The connection bitmask only goes to clients; saved data omits it.
        if (clientPacket) {
            tag.putInt("ActiveKineticOutputs", activeKineticOutputs);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        this.roomId = tag.hasUUID("RoomId") ? tag.getUUID("RoomId") : null;
        this.entryAnchorActive = tag.getBoolean("EntryAnchorActive");
        this.entryAnchorPosition = tag.contains("EntryAnchorPosition")
                ? BlockPos.of(tag.getLong("EntryAnchorPosition"))
                : null;
        // The manager's hold on the anchor is not saved, so it starts unregistered and the next
        // tick registers it again.
        this.entryAnchorRegistered = false;
        this.roomUnloaded = tag.getBoolean("RoomUnloaded");
        int[] modeIds = tag.getIntArray("PortModes");
        int[] signals = tag.getIntArray("RedstoneSignals");
        // Saved data has no bitmask, so on the server every output starts disconnected until the
        // bridge ticks.
        int activeKineticOutputs = clientPacket ? tag.getInt("ActiveKineticOutputs") : 0;
        CompoundTag itemTags = tag.getCompound("ItemBuffers");
        CompoundTag fluidTags = tag.getCompound("FluidBuffers");
        for (Direction direction : Direction.values()) {
            int index = direction.ordinal();
            // Missing or shorter arrays fall back to mode id 0 and signal 0 for the absent sides.
            ConstructionPortMode portMode = ConstructionPortMode.fromId(index < modeIds.length ? modeIds[index] : 0);
            this.ports.put(direction, portMode);
            this.redstoneSignals.put(direction, index < signals.length ? signals[index] : 0);
            this.kineticOutputConnections.put(direction, (activeKineticOutputs & (1 << index)) != 0);
            // A side with no saved buffer keeps its current contents instead of being cleared.
            if (itemTags.contains(direction.getSerializedName())) {
                this.itemBuffers.get(direction).deserializeNBT(registries,
                        itemTags.getCompound(direction.getSerializedName()));
            }
            if (fluidTags.contains(direction.getSerializedName())) {
                this.fluidBuffers.get(direction).readFromNBT(registries,
                        fluidTags.getCompound(direction.getSerializedName()));
            }
        }
    }

    /**
     * Guards one side's item buffer with direction rules: outside, ITEM_INPUT allows insertion and
     * ITEM_OUTPUT extraction; inside, the rules are swapped, so items move one way through the
     * side.
     */
    private final class PortItemHandler implements IItemHandler {
        private final Direction direction;
        private final boolean externalView;

        private PortItemHandler(Direction direction, boolean externalView) {
            this.direction = direction;
            this.externalView = externalView;
        }

        /**
         * Checked on each call, so a mode change takes effect without rebuilding the handler.
         */
        private boolean allowsInsert() {
            ConstructionPortMode mode = ConstructionBlockEntity.this.getPortMode(this.direction);
            return this.externalView ? mode == ConstructionPortMode.ITEM_INPUT
                    : mode == ConstructionPortMode.ITEM_OUTPUT;
        }

        private boolean allowsExtract() {
            ConstructionPortMode mode = ConstructionBlockEntity.this.getPortMode(this.direction);
            return this.externalView ? mode == ConstructionPortMode.ITEM_OUTPUT
                    : mode == ConstructionPortMode.ITEM_INPUT;
        }

        private ItemStackHandler buffer() {
            return ConstructionBlockEntity.this.itemBuffers.get(this.direction);
        }

        @Override
        public int getSlots() {
            return buffer().getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return buffer().getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return allowsInsert() ? buffer().insertItem(slot, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // At most 64 items leave per call, whatever amount is asked for.
            return allowsExtract() ? buffer().extractItem(slot, Math.min(amount, 64), simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return buffer().getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return allowsInsert() && buffer().isItemValid(slot, stack);
        }
    }

    /**
     * Same mirrored rules as the item view for one side's tank: outside fills FLUID_INPUT and
     * drains FLUID_OUTPUT, inside the reverse.
     */
    private final class PortFluidHandler implements IFluidHandler {
        private final Direction direction;
        private final boolean externalView;

        private PortFluidHandler(Direction direction, boolean externalView) {
            this.direction = direction;
            this.externalView = externalView;
        }

        /**
         * Outside fills only a FLUID_INPUT side; the inside fills only a FLUID_OUTPUT side.
         */
        private boolean allowsFill() {
            ConstructionPortMode mode = ConstructionBlockEntity.this.getPortMode(this.direction);
            return this.externalView ? mode == ConstructionPortMode.FLUID_INPUT
                    : mode == ConstructionPortMode.FLUID_OUTPUT;
        }

        /**
         * Outside drains only a FLUID_OUTPUT side; the inside drains only a FLUID_INPUT side.
         */
        private boolean allowsDrain() {
            ConstructionPortMode mode = ConstructionBlockEntity.this.getPortMode(this.direction);
            return this.externalView ? mode == ConstructionPortMode.FLUID_OUTPUT
                    : mode == ConstructionPortMode.FLUID_INPUT;
        }

        private FluidTank tank() {
            return ConstructionBlockEntity.this.fluidBuffers.get(this.direction);
        }

        @Override
        public int getTanks() {
            return tank().getTanks();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tank().getFluidInTank(tank);
        }

        @Override
        public int getTankCapacity(int tank) {
            return tank().getTankCapacity(tank);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return allowsFill() && tank().isFluidValid(tank, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Each fill or drain moves at most 1,000 mB, e.g. offering 5,000 mB fills only 1,000
            // in that call.
            return allowsFill() ? tank().fill(resource.copyWithAmount(Math.min(resource.getAmount(), 1_000)),
                    action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return allowsDrain() ? tank().drain(resource.copyWithAmount(Math.min(resource.getAmount(), 1_000)),
                    action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return allowsDrain() ? tank().drain(Math.min(maxDrain, 1_000), action) : FluidStack.EMPTY;
        }
    }
}
