// Stand-in for Create 6's IRotate: a block that takes part in rotation through its shafts.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public interface IRotate extends IWrenchable {
    boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face);

    /**
     * Null by default here; Create's IRotate leaves this abstract.
     */
    default Direction.Axis getRotationAxis(BlockState state) {
        return null;
    }
}
