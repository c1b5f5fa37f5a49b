// Stand-in for Create 6's KineticBlockEntity: speed and network per block entity. Attaching takes
// speed and network from a neighbour joined through mutual shafts (a source founds its own) and
// passes them on; detaching sends the members it fed back to attach again on their next tick.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Create saves speed and network and syncs them to clients; this stub overrides neither write nor
 * read, so neither is saved or sent.
 */
public class KineticBlockEntity extends SmartBlockEntity {
    @Nullable
    public Long network;
    protected boolean updateSpeed = true;
    protected float speed;
    protected float lastStressApplied;
    protected float lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * A pending speed update re-attaches on the server, which also passes rotation on to
     * neighbours that joined since.
     */
    @Override
    public void tick() {
        super.tick();
        if (level != null && !level.isClientSide && updateSpeed) {
            updateSpeed = false;
            attachKinetics();
        }
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    public boolean isSource() {
        return getGeneratedSpeed() != 0;
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setNetwork(@Nullable Long network) {
        this.network = network;
    }

    public boolean hasNetwork() {
        return network != null;
    }

    public KineticNetwork getOrCreateNetwork() {
        return KineticNetwork.getOrCreate(level, network);
    }

    /**
     * Create reads capacity and impact from its stress config; this base returns 0 for both.
     */
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = 0;
        return 0;
    }

    public float calculateStressApplied() {
        lastStressApplied = 0;
        return 0;
    }

    public void attachKinetics() {
        if (level == null || level.isClientSide) {
            return;
        }
        if (network == null) {
            if (isSource()) {
                network = getBlockPos().asLong();
            } else {
                KineticBlockEntity feeder = connectedNeighbours().stream()
                        .filter(neighbour -> neighbour.network != null && neighbour.speed != 0)
                        .findFirst()
                        .orElse(null);
                if (feeder == null) {
                    return;
                }
                network = feeder.network;
                // Create scales speed by the ratio between the two blocks, such as reversing
                // across meshed cogs; here it is copied unchanged.
                speed = feeder.speed;
            }
        }
        if (isSource()) {
            speed = getGeneratedSpeed();
        }
        getOrCreateNetwork().add(this);
        for (KineticBlockEntity neighbour : connectedNeighbours()) {
            if (neighbour.network == null) {
                neighbour.attachKinetics();
            }
        }
    }

    /**
     * Members that are not sources lose their speed and wait to be fed again; sources keep their
     * network and pass it on again.
     */
    public void detachKinetics() {
        if (level == null || level.isClientSide || network == null) {
            return;
        }
        // Create propagates removal outward through neighbours; this stub drops every non-source
        // member of the whole network at once.
        KineticNetwork left = getOrCreateNetwork();
        left.remove(level, this);
        for (KineticBlockEntity member : left.members()) {
            if (!member.isSource()) {
                left.remove(level, member);
                member.network = null;
                member.speed = 0;
            }
            member.updateSpeed = true;
        }
    }

    public void clearKineticInformation() {
        speed = 0;
        network = null;
        lastStressApplied = 0;
        lastCapacityProvided = 0;
    }

    @Override
    public void setRemoved() {
        detachKinetics();
        super.setRemoved();
    }

    private List<KineticBlockEntity> connectedNeighbours() {
        List<KineticBlockEntity> neighbours = new ArrayList<>();
        for (Direction face : Direction.values()) {
            BlockPos neighbourPos = getBlockPos().relative(face);
            if (level.getBlockEntity(neighbourPos) instanceof KineticBlockEntity neighbour
                    && !neighbour.isRemoved()
                    && hasShaft(this, face)
                    && hasShaft(neighbour, face.getOpposite())) {
                neighbours.add(neighbour);
            }
        }
        return neighbours;
    }

    private static boolean hasShaft(KineticBlockEntity blockEntity, Direction face) {
        return blockEntity.getBlockState().getBlock() instanceof IRotate rotate
                && rotate.hasShaftTowards(blockEntity.level, blockEntity.getBlockPos(), blockEntity.getBlockState(), face);
    }
}
