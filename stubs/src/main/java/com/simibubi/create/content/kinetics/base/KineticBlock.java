// Stand-in for Create 6's KineticBlock.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.world.level.block.Block;

/**
 * Create's KineticBlock adds placement and update hooks; this stub adds none.
 */
public abstract class KineticBlock extends Block implements IRotate {
    public KineticBlock(Properties properties) {
        super(properties);
    }
}
