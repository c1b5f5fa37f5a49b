/*
 * Bridges a Create kinetic network to a construction host that ConstructionRoomManager finds for
 * this position, and exposes that host's interior inventories. On each server tick it looks up the
 * host and the port face. While the host's port on that face is KINETIC_INPUT, it acts as a
 * kinetic source running at the host's theoretical speed. Capacity and stress are pushed in from
 * outside through setBridgedCapacity and setBridgedStress, and getExportedCapacity and
 * getExportedStress report this network's values per unit of speed. The item and fluid proxies
 * forward each call to the host's internal handler for that face, with empty fallbacks when there
 * is no host.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModBlockEntities;
import com.example.examplemod.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

public final class ConstructionInterfaceBlockEntity extends KineticBlockEntity {
    /**
     * Starts DISABLED and changes only through setPortMode or a read from NBT.
     */
    private ConstructionPortMode portMode = ConstructionPortMode.DISABLED;
    private float bridgedSourceSpeed;
    private float bridgedCapacity;
    private float bridgedStress;
    /**
     * True while this entity feeds the network as a source; getGeneratedSpeed and
     * calculateAddedStressCapacity report bridged values only while it is set.
     */
    private boolean bridgeSourceMode;
    @Nullable
    private ConstructionBlockEntity lastCapabilityHost;
    /**
     * Each proxy is created once and handed out as a stable object; its target is resolved again
     * on every call.
     */
    private final IItemHandler itemHandlerProxy = new InteriorItemHandlerProxy();
    private final IFluidHandler fluidHandlerProxy = new InteriorFluidHandlerProxy();

    public ConstructionInterfaceBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.CONSTRUCTION_INTERFACE.get(), pos, blockState);
    }

    @Override
    public void tick() {
        super.tick();

        // Host and face lookups work only on the server, so a client tick runs nothing beyond the
        // kinetic update above.
        if (!(getLevel() instanceof ServerLevel level)) {
            return;
        }

        ConstructionBlockEntity host = getHost();
        // Invalidating capabilities and notifying neighbours makes pipes and inventories re-query,
        // so they pick up the proxies' new target.
        if (host != lastCapabilityHost) {
            lastCapabilityHost = host;
            level.invalidateCapabilities(getBlockPos());
            level.updateNeighborsAt(getBlockPos(), ModBlocks.CONSTRUCTION_INTERFACE.get());
        }

        Direction interiorFace = getPortDirection();
        // A missing face, a missing host, or any host mode other than KINETIC_INPUT drops source
        // mode at zero speed.
        if (interiorFace == null || host == null || host.getPortMode(interiorFace) != ConstructionPortMode.KINETIC_INPUT) {
            updateBridgeSource(0.0F, false);
            return;
        }

        // This runs every tick, but updateBridgeSource returns early when neither the mode nor the
        // speed has changed.
        updateBridgeSource(host.getTheoreticalSpeed(), true);
    }

    public boolean isKineticActive() {
        Direction facing = getPortDirection();
        ConstructionBlockEntity host = getHost();
        // This is true for any mode the host reports as kinetic, while tick feeds the network only
        // for KINETIC_INPUT.
        return facing != null && host != null && host.getPortMode(facing).isKinetic();
    }

    public float getGeneratedSpeed() {
        return bridgeSourceMode ? bridgedSourceSpeed : 0.0F;
    }

    /**
     * In source mode this reports the pushed capacity instead of Create's own calculation, and
     * stores it in lastCapacityProvided so the cached value matches.
     */
    @Override
    public float calculateAddedStressCapacity() {
        if (!bridgeSourceMode) {
            return super.calculateAddedStressCapacity();
        }

        lastCapacityProvided = bridgedCapacity;
        return bridgedCapacity;
    }

    @Override
    public float calculateStressApplied() {
        // This checks the interface's own portMode, not the host's mode on the face.
        if (portMode != ConstructionPortMode.KINETIC_OUTPUT) {
            return super.calculateStressApplied();
        }

        lastStressApplied = bridgedStress;
        return bridgedStress;
    }

    /**
     * This gives capacity per unit of speed: a network capacity of 2048 at speed 32 returns 64. A
     * speed under 0.001 counts as stopped and returns 0, which also avoids dividing by zero.
     */
    public float getExportedCapacity() {
        float speed = Math.abs(getTheoreticalSpeed());
        if (speed < 0.001F || !hasNetwork()) {
            return 0.0F;
        }

        return getOrCreateNetwork().calculateCapacity() / speed;
    }

    /**
     * This gives the same per-speed ratio for stress: 512 at speed 16 returns 32.
     */
    public float getExportedStress() {
        float speed = Math.abs(getTheoreticalSpeed());
        if (speed < 0.001F || !hasNetwork()) {
            return 0.0F;
        }

        return getOrCreateNetwork().calculateStress() / speed;
    }

    /**
     * Detaches from the network, zeroes every bridged value and sets updateSpeed so the next
     * kinetic update recalculates the speed.
     */
    public void refreshKinetics() {
        detachKinetics();
        clearKineticInformation();
        bridgeSourceMode = false;
        bridgedSourceSpeed = 0.0F;
        bridgedCapacity = 0.0F;
        bridgedStress = 0.0F;
        updateSpeed = true;
    }

    public void updateBridgeSource(float sourceSpeed, boolean shouldFeedNetwork) {
        // Changes under 0.001 are ignored, so the calls made on every tick don't keep detaching
        // and reattaching.
        if (bridgeSourceMode == shouldFeedNetwork && Math.abs(bridgedSourceSpeed - sourceSpeed) < 0.001F) {
            return;
        }

        // Detaching before the fields change keeps the network from holding this entity's old
        // speed.
        detachKinetics();
        clearKineticInformation();
        bridgeSourceMode = shouldFeedNetwork;
        bridgedSourceSpeed = shouldFeedNetwork ? sourceSpeed : 0.0F;
        // Capacity is cleared only when leaving source mode, so a speed change while feeding keeps
        // the last value pushed in.
        if (!shouldFeedNetwork) {
            bridgedCapacity = 0.0F;
        }

        // In source mode, a speed near zero leaves the entity detached. For example, a speed of 0
        // with KINETIC_INPUT sets bridgeSourceMode to true but attaches nothing.
        if (shouldFeedNetwork && Math.abs(sourceSpeed) >= 0.001F) {
            setSpeed(sourceSpeed);
            // The packed block position serves as the network id, so this entity roots its own
            // network.
            setNetwork(getBlockPos().asLong());
            attachKinetics();
        } else if (!shouldFeedNetwork) {
            updateSpeed = true;
        }

        setChanged();
    }

    public void setBridgedCapacity(float capacity) {
        capacity = sanitizeStressValue(capacity);
        if (Math.abs(bridgedCapacity - capacity) < 0.001F) {
            return;
        }

        bridgedCapacity = capacity;
        lastCapacityProvided = capacity;
        // The value reaches the live network only while feeding as a source; otherwise it is only
        // stored.
        if (bridgeSourceMode && hasNetwork()) {
            getOrCreateNetwork().updateCapacityFor(this, capacity);
        }

        setChanged();
    }

    public void setBridgedStress(float stress) {
        stress = sanitizeStressValue(stress);
        if (Math.abs(bridgedStress - stress) < 0.001F) {
            return;
        }

        bridgedStress = stress;
        lastStressApplied = stress;
        // Unlike capacity, stress goes to the network whenever there is one, whatever the mode.
        if (hasNetwork()) {
            getOrCreateNetwork().updateStressFor(this, stress);
        }

        setChanged();
    }

    private static float sanitizeStressValue(float value) {
        // NaN, infinities, zero and negatives all become 0. For example, -5 gives 0 and 12.5 stays
        // 12.5.
        return Float.isFinite(value) && value > 0.0F ? value : 0.0F;
    }

    public ConstructionPortMode getPortMode() {
        return portMode;
    }

    public IItemHandler getItemHandlerProxy() {
        return itemHandlerProxy;
    }

    public IFluidHandler getFluidHandlerProxy() {
        return fluidHandlerProxy;
    }

    @SuppressWarnings("null")
    public void setPortMode(ConstructionPortMode portMode) {
        // Setting the current mode again does nothing, which avoids a needless network detach and
        // a client sync.
        if (this.portMode == portMode) {
            return;
        }

        // Refreshing before the switch takes the entity out of its network under the old mode.
        refreshKinetics();
        this.portMode = portMode;
        this.bridgedCapacity = 0.0F;
        this.bridgedStress = 0.0F;
        setChanged();
        // Syncs the new mode to clients, where the port renderer and the HUD read it.
        sendData();
        if (getLevel() instanceof ServerLevel level) {
            level.invalidateCapabilities(getBlockPos());
            level.updateNeighborsAt(getBlockPos(), ModBlocks.CONSTRUCTION_INTERFACE.get());
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Saved as the enum ordinal and read back through fromId, so the two must agree on the
        // numbering.
        tag.putInt("PortMode", portMode.ordinal());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        this.portMode = ConstructionPortMode.fromId(tag.getInt("PortMode"));
    }

    @Nullable
    private ConstructionBlockEntity getHost() {
        // Returns null on the client, so the proxies and the kinetic checks do nothing there.
        return getLevel() instanceof ServerLevel level ? ConstructionRoomManager.findHost(level, getBlockPos()) : null;
    }

    @Nullable
    private Direction getPortDirection() {
        return getLevel() instanceof ServerLevel level ? ConstructionRoomManager.getPortDirection(level, getBlockPos()) : null;
    }

    @Nullable
    private IItemHandler resolveItemHandler() {
        ConstructionBlockEntity host = getHost();
        Direction face = getPortDirection();
        return host == null || face == null ? null : host.getInternalItemHandler(face);
    }

    @Nullable
    private IFluidHandler resolveFluidHandler() {
        ConstructionBlockEntity host = getHost();
        Direction face = getPortDirection();
        return host == null || face == null ? null : host.getInternalFluidHandler(face);
    }

    /**
     * With no target it acts as an empty inventory of ITEM_BUFFER_SLOTS slots that hands each
     * inserted stack back untouched. Each method resolves separately, so the target can change
     * between two calls.
     */
    private final class InteriorItemHandlerProxy implements IItemHandler {
        @Override
        public int getSlots() {
            IItemHandler target = resolveItemHandler();
            return target == null ? ConstructionBlockEntity.ITEM_BUFFER_SLOTS : target.getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            IItemHandler target = resolveItemHandler();
            return target == null ? ItemStack.EMPTY : target.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            IItemHandler target = resolveItemHandler();
            return target == null ? stack : target.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            IItemHandler target = resolveItemHandler();
            return target == null ? ItemStack.EMPTY : target.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            IItemHandler target = resolveItemHandler();
            return target == null ? 64 : target.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            IItemHandler target = resolveItemHandler();
            return target != null && target.isItemValid(slot, stack);
        }
    }

    /**
     * With no target it acts as one empty tank of FLUID_BUFFER_CAPACITY that accepts nothing and
     * gives nothing.
     */
    private final class InteriorFluidHandlerProxy implements IFluidHandler {
        @Override
        public int getTanks() {
            IFluidHandler target = resolveFluidHandler();
            return target == null ? 1 : target.getTanks();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            IFluidHandler target = resolveFluidHandler();
            return target == null ? FluidStack.EMPTY : target.getFluidInTank(tank);
        }

        @Override
        public int getTankCapacity(int tank) {
            IFluidHandler target = resolveFluidHandler();
            return target == null ? ConstructionBlockEntity.FLUID_BUFFER_CAPACITY : target.getTankCapacity(tank);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            IFluidHandler target = resolveFluidHandler();
            return target != null && target.isFluidValid(tank, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            IFluidHandler target = resolveFluidHandler();
            return target == null ? 0 : target.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            IFluidHandler target = resolveFluidHandler();
            return target == null ? FluidStack.EMPTY : target.drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            IFluidHandler target = resolveFluidHandler();
            return target == null ? FluidStack.EMPTY : target.drain(maxDrain, action);
        }
    }
}
