// Stand-in for Create 6's AllBlockEntityTypes: the types behind the host's kinetic blocks.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class AllBlockEntityTypes {
    public static final BlockEntityType<CreativeMotorBlockEntity> MOTOR = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("create", "motor"),
            BlockEntityType.Builder.of((pos, state) -> new CreativeMotorBlockEntity(AllBlockEntityTypes.MOTOR, pos, state),
                    AllBlocks.CREATIVE_MOTOR).build(null));
    /**
     * Create binds this type to cogwheels and large cogwheels as well as the shaft; here the shaft
     * is its only valid block.
     */
    public static final BlockEntityType<SimpleKineticBlockEntity> SIMPLE_KINETIC = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("create", "simple_kinetic"),
            BlockEntityType.Builder.of((pos, state) -> new SimpleKineticBlockEntity(AllBlockEntityTypes.SIMPLE_KINETIC, pos, state),
                    AllBlocks.SHAFT).build(null));

    private AllBlockEntityTypes() {
    }
}
