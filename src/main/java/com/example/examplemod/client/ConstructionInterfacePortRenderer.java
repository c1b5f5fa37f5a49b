/*
 * Draws the single port overlay of a construction interface on the client, for the interface's own
 * port mode.
 */
package com.example.examplemod.client;

import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public final class ConstructionInterfacePortRenderer implements BlockEntityRenderer<ConstructionInterfaceBlockEntity> {
    /**
     * The context is unused, and the renderer holds no state.
     */
    public ConstructionInterfacePortRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            ConstructionInterfaceBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay) {
        // The face comes from the block state's FACING, because the block entity's port direction
        // lookup returns null outside a server level.
        Direction interiorFace = blockEntity.getBlockState().getValue(ConstructionInterfaceBlock.FACING);
        PortFaceOverlayRenderer.render(
                interiorFace,
                blockEntity.getPortMode(),
                poseStack,
                buffers,
                packedOverlay);
    }
}
