/*
 * Declares the mod's block entity types in a deferred register under the examplemod namespace.
 * Each type ties a block entity constructor to one block from ModBlocks. The block lookups sit
 * inside each supplier, so they run only when the register creates its entries, not when this
 * class loads.
 */
package com.example.examplemod.registry;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "examplemod");

    /**
     * build(null) passes no data-fixer type, so saved data for this block entity gets no version
     * conversion. The annotation silences the warning about that null argument.
     */
    @SuppressWarnings("null")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConstructionBlockEntity>> CONSTRUCTION_BLOCK =
        BLOCK_ENTITIES.register("construction_block", () ->
            BlockEntityType.Builder.of(ConstructionBlockEntity::new, ModBlocks.CONSTRUCTION_BLOCK.get())
                .build(null)
        );

    @SuppressWarnings("null")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConstructionInterfaceBlockEntity>> CONSTRUCTION_INTERFACE =
        BLOCK_ENTITIES.register("construction_interface", () ->
            BlockEntityType.Builder.of(ConstructionInterfaceBlockEntity::new, ModBlocks.CONSTRUCTION_INTERFACE.get())
                .build(null)
        );

    private ModBlockEntities() {}
}
