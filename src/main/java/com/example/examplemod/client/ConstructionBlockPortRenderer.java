/*
 * Draws the port overlays on a construction block on the client, delegating all drawing to
 * PortFaceOverlayRenderer. Each face's overlay takes that face's port mode from the block entity.
 */
package com.example.examplemod.client;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public final class ConstructionBlockPortRenderer implements BlockEntityRenderer<ConstructionBlockEntity> {

    /**
     * The context is unused, and the renderer holds no state.
     */
    public ConstructionBlockPortRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(
            ConstructionBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Status panels for every side, then the block corners.
        for (var face : Direction.values()) {
            // Port modes come from the client copy of the block entity, which the server keeps
            // current through sendData. packedLight is not passed on.
            PortFaceOverlayRenderer.renderStatusPanel(face, blockEntity.getPortMode(face), poseStack, buffers, packedOverlay);
        }

        PortFaceOverlayRenderer.renderBlockCorners(blockEntity, poseStack, buffers, packedOverlay);
    }
}
