// Stand-in for Create 6's AllBlocks: the kinetic blocks the host offers to play with.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class AllBlocks {
    /**
     * Both blocks take default properties here, whereas Create gives them their own map colours.
     */
    public static final CreativeMotorBlock CREATIVE_MOTOR = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("create", "creative_motor"), new CreativeMotorBlock(BlockBehaviour.Properties.of()));
    public static final ShaftBlock SHAFT = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("create", "shaft"), new ShaftBlock(BlockBehaviour.Properties.of()));

    private AllBlocks() {
    }
}
