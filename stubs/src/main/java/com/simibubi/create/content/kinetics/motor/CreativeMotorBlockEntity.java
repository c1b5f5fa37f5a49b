// Stand-in for Create 6's CreativeMotorBlockEntity: generates a settable speed with a settable
// stress capacity per rpm.
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class CreativeMotorBlockEntity extends KineticBlockEntity {
    private float generatedSpeed = 16;
    /**
     * Fixed default that only a caller changes; Create takes the motor's capacity from its stress
     * config.
     */
    private float stressCapacity = 16;

    public CreativeMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * A source cannot change speed while attached, so it leaves its network and attaches again on
     * the next tick.
     */
    public void setGeneratedSpeed(float generatedSpeed) {
        detachKinetics();
        clearKineticInformation();
        this.generatedSpeed = generatedSpeed;
        this.updateSpeed = true;
    }

    public void setStressCapacity(float stressCapacity) {
        this.stressCapacity = stressCapacity;
        if (hasNetwork()) {
            getOrCreateNetwork().updateCapacityFor(this, stressCapacity);
        }
    }

    @Override
    public float getGeneratedSpeed() {
        return generatedSpeed;
    }

    @Override
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = stressCapacity;
        return stressCapacity;
    }
}
