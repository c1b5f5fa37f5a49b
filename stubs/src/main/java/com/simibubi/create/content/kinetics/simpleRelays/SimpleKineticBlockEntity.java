// Stand-in for Create 6's SimpleKineticBlockEntity: a relay with a settable stress impact per rpm.
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class SimpleKineticBlockEntity extends KineticBlockEntity {
    private float stressImpact;

    public SimpleKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Create has no such setter; its relays take their stress impact from config.
     */
    public void setStressImpact(float stressImpact) {
        this.stressImpact = stressImpact;
        if (hasNetwork()) {
            getOrCreateNetwork().updateStressFor(this, stressImpact);
        }
    }

    @Override
    public float calculateStressApplied() {
        lastStressApplied = stressImpact;
        return stressImpact;
    }
}
