/*
 * Draws glowing quads just outside the faces of a one-block space to show how each port is set:
 * small coloured LEDs on one face, a full-face textured status panel, or corner LEDs on every
 * configured face of a block entity. Each public entry point picks a texture, gets one translucent
 * emissive buffer and takes the pose stack's current top pose. It then hands these to drawLed,
 * which builds a square from the face's in-plane u/v axes and its normal. Coordinates are
 * block-local 0 to 1, so callers must have positioned the pose stack at the block origin.
 */
package com.example.examplemod.client;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public final class PortFaceOverlayRenderer {
    private static final ResourceLocation LED_TEXTURE = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/misc/port_led.png");
    private static final ResourceLocation KINETIC_INPUT_PANEL = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/block/construction_block_kinetic_input.png");
    private static final ResourceLocation KINETIC_OUTPUT_PANEL = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/block/construction_block_kinetic_output.png");
    private static final ResourceLocation ITEM_INPUT_PANEL = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/block/construction_block_item_input.png");
    private static final ResourceLocation ITEM_OUTPUT_PANEL = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/block/construction_block_item_output.png");
    private static final ResourceLocation FLUID_INPUT_PANEL = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/block/construction_block_fluid_input.png");
    private static final ResourceLocation FLUID_OUTPUT_PANEL = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/block/construction_block_fluid_output.png");
    private static final ResourceLocation REDSTONE_INPUT_PANEL = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/block/construction_block_redstone_input.png");
    private static final ResourceLocation REDSTONE_OUTPUT_PANEL = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/block/construction_block_redstone_output.png");
    private static final ResourceLocation UNLOAD_PANEL = ResourceLocation.fromNamespaceAndPath("examplemod", "textures/block/construction_block_unload.png");
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Cached so the per-frame loop in renderBlockCorners does not allocate a new array from
     * Direction.values() on every call.
     */
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Shared axis vectors that uAxis and vAxis return directly; they must never be written to, or
     * every face using them would shift.
     */
    private static final float[] X_AXIS = {1.0F, 0.0F, 0.0F};
    private static final float[] Y_AXIS = {0.0F, 1.0F, 0.0F};
    private static final float[] Z_AXIS = {0.0F, 0.0F, 1.0F};
    /**
     * Inner LEDs are centred 0.28 from the face centre, so on a SOUTH face x is 0.5 ± 0.28 = 0.22
     * or 0.78, and each LED is 2 × 0.085 = 0.17 wide.
     */
    private static final float LED_INSET = 0.28F;
    private static final float LED_HALF = 0.085F;
    private static final float PANEL_HALF = 0.5F;
    /**
     * Slightly more than half a block, so quads sit 0.002 outside the face: on NORTH the centre z
     * is 0.5 - 0.502 = -0.002, which keeps the overlay in front of the block surface rather than
     * coplanar with it.
     */
    private static final float FACE_OFFSET = 0.502F;
    /**
     * Corner LEDs are centred 0.44 from the face centre and have half-size 0.055, so their outer
     * edge lands at 0.495, just inside the 0.5 face edge.
     */
    private static final float CORNER_CENTER_OFFSET = 0.44F;
    private static final float CORNER_HALF = 0.055F;

    private PortFaceOverlayRenderer() {
    }

    public static void render(Direction face, ConstructionPortMode mode, PoseStack poseStack, MultiBufferSource buffers, int packedOverlay) {
        if (mode == ConstructionPortMode.DISABLED) {
            return;
        }

        int color = mode.indicatorColor();
        // Unpacks 0xRRGGBB; for example 0x33FF00 gives red 51, green 255 and blue 0, and any bits
        // above the low 24 are masked off.
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = color & 255;
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityTranslucentEmissive(LED_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        drawFaceCornerLeds(vertices, pose, face, red, green, blue, LED_INSET, LED_HALF, packedOverlay);
    }

    public static void renderStatusPanel(Direction face, ConstructionPortMode mode, PoseStack poseStack, MultiBufferSource buffers, int packedOverlay) {
        // Every mode without its own panel, DISABLED included, falls to null and draws nothing.
        ResourceLocation panelTexture = switch (mode) {
            case KINETIC_INPUT -> KINETIC_INPUT_PANEL;
            case KINETIC_OUTPUT -> KINETIC_OUTPUT_PANEL;
            case ITEM_INPUT -> ITEM_INPUT_PANEL;
            case ITEM_OUTPUT -> ITEM_OUTPUT_PANEL;
            case FLUID_INPUT -> FLUID_INPUT_PANEL;
            case FLUID_OUTPUT -> FLUID_OUTPUT_PANEL;
            case REDSTONE_INPUT -> REDSTONE_INPUT_PANEL;
            case REDSTONE_OUTPUT -> REDSTONE_OUTPUT_PANEL;
            case UNLOAD -> UNLOAD_PANEL;
            default -> null;
        };
        if (panelTexture == null) {
            return;
        }

        VertexConsumer vertices = buffers.getBuffer(RenderType.entityTranslucentEmissive(panelTexture));
        PoseStack.Pose pose = poseStack.last();
        drawFacePanel(vertices, pose, face, packedOverlay);
    }

    public static void renderBlockCorners(ConstructionBlockEntity blockEntity, PoseStack poseStack, MultiBufferSource buffers, int packedOverlay) {
        // One buffer is fetched before the loop and shared by all six faces, because every corner
        // LED uses the same texture.
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityTranslucentEmissive(LED_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        for (Direction face : DIRECTIONS) {
            ConstructionPortMode mode = blockEntity.getPortMode(face);
            if (mode == ConstructionPortMode.DISABLED) {
                continue;
            }

            int color = mode.indicatorColor();
            drawFaceCornerLeds(
                vertices,
                pose,
                face,
                (color >> 16) & 255,
                (color >> 8) & 255,
                color & 255,
                CORNER_CENTER_OFFSET,
                CORNER_HALF,
                packedOverlay
            );
        }
    }

    /**
     * Draws four LEDs, one per quadrant, at (±inset, ±inset) in the face's u/v plane. The sign
     * loops each run -1 then 1, giving the order (-,-), (-,+), (+,-), (+,+).
     */
    private static void drawFaceCornerLeds(
        VertexConsumer vertices,
        PoseStack.Pose pose,
        Direction face,
        int red,
        int green,
        int blue,
        float inset,
        float halfSize,
        int packedOverlay
    ) {
        float normalX = face.getStepX();
        float normalY = face.getStepY();
        float normalZ = face.getStepZ();
        float[] u = uAxis(face);
        float[] v = vAxis(face);
        for (int signU = -1; signU <= 1; signU += 2) {
            for (int signV = -1; signV <= 1; signV += 2) {
                drawLed(vertices, pose, u, v, normalX, normalY, normalZ, signU * inset, signV * inset, halfSize, red, green, blue, packedOverlay);
            }
        }
    }

    /**
     * Full-face quad: a centre offset of 0 and a half-size of 0.5 cover the whole face, and white
     * vertex colour leaves the panel texture's own colours unchanged.
     */
    private static void drawFacePanel(VertexConsumer vertices, PoseStack.Pose pose, Direction face, int packedOverlay) {
        drawLed(vertices, pose, uAxis(face), vAxis(face), face.getStepX(), face.getStepY(), face.getStepZ(), 0.0F, 0.0F, PANEL_HALF, 255, 255, 255, packedOverlay);
    }

    /**
     * Overload that fixes the half-size at LED_HALF.
     */
    private static void drawLed(VertexConsumer vertices, PoseStack.Pose pose, float[] u, float[] v, float normalX, float normalY, float normalZ, float offsetU, float offsetV, int red, int green, int blue, int packedOverlay) {
        drawLed(vertices, pose, u, v, normalX, normalY, normalZ, offsetU, offsetV, LED_HALF, red, green, blue, packedOverlay);
    }

    /**
     * Centre is the block centre (0.5, 0.5, 0.5) plus normal × FACE_OFFSET plus u × offsetU plus v
     * × offsetV. Corners then step ±halfSize along u and v, in the order (-u,-v), (+u,-v),
     * (+u,+v), (-u,+v), with UVs 0,0 → 1,0 → 1,1 → 0,1, so the whole texture maps once onto the
     * square. Because u × v equals the outward normal on every face, this order winds
     * counter-clockwise as seen from outside.
     */
    private static void drawLed(VertexConsumer vertices, PoseStack.Pose pose, float[] u, float[] v, float normalX, float normalY, float normalZ, float offsetU, float offsetV, float halfSize, int red, int green, int blue, int packedOverlay) {
        float centerX = 0.5F + normalX * FACE_OFFSET + u[0] * offsetU + v[0] * offsetV;
        float centerY = 0.5F + normalY * FACE_OFFSET + u[1] * offsetU + v[1] * offsetV;
        float centerZ = 0.5F + normalZ * FACE_OFFSET + u[2] * offsetU + v[2] * offsetV;
        vertex(vertices, pose, centerX - u[0] * halfSize - v[0] * halfSize, centerY - u[1] * halfSize - v[1] * halfSize, centerZ - u[2] * halfSize - v[2] * halfSize, red, green, blue, 0.0F, 0.0F, packedOverlay, normalX, normalY, normalZ);
        vertex(vertices, pose, centerX + u[0] * halfSize - v[0] * halfSize, centerY + u[1] * halfSize - v[1] * halfSize, centerZ + u[2] * halfSize - v[2] * halfSize, red, green, blue, 1.0F, 0.0F, packedOverlay, normalX, normalY, normalZ);
        vertex(vertices, pose, centerX + u[0] * halfSize + v[0] * halfSize, centerY + u[1] * halfSize + v[1] * halfSize, centerZ + u[2] * halfSize + v[2] * halfSize, red, green, blue, 1.0F, 1.0F, packedOverlay, normalX, normalY, normalZ);
        vertex(vertices, pose, centerX - u[0] * halfSize + v[0] * halfSize, centerY - u[1] * halfSize + v[1] * halfSize, centerZ - u[2] * halfSize + v[2] * halfSize, red, green, blue, 0.0F, 1.0F, packedOverlay, normalX, normalY, normalZ);
    }

    private static void vertex(VertexConsumer vertices, PoseStack.Pose pose, float x, float y, float z, int red, int green, int blue, float u, float v, int packedOverlay, float normalX, float normalY, float normalZ) {
        // Every vertex gets the same fixed FULL_BRIGHT light, so the quads ignore world lighting,
        // and a packedOverlay of 0 is replaced by OverlayTexture.NO_OVERLAY.
        vertices.addVertex(pose.pose(), x, y, z)
            .setColor(red, green, blue, 255)
            .setUv(u, v)
            .setOverlay(packedOverlay == 0 ? OverlayTexture.NO_OVERLAY : packedOverlay)
            .setLight(FULL_BRIGHT)
            .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * In-plane horizontal axis for each face, paired with vAxis so that u × v is the outward
     * normal; NORTH, for example, uses -X with Y, and (-X) × Y = -Z. NORTH and EAST get a fresh
     * array, while the other faces get shared constants.
     */
    private static float[] uAxis(Direction face) {
        return switch (face) {
            case DOWN, UP, SOUTH -> X_AXIS;
            case NORTH -> new float[]{-1.0F, 0.0F, 0.0F};
            case WEST -> Z_AXIS;
            case EAST -> new float[]{0.0F, 0.0F, -1.0F};
        };
    }

    /**
     * Vertical in-plane axis: Y for the four side faces, +Z for DOWN and -Z for UP, so DOWN's X ×
     * Z = -Y and UP's X × (-Z) = +Y both point outward.
     */
    private static float[] vAxis(Direction face) {
        return switch (face) {
            case DOWN -> Z_AXIS;
            case UP -> new float[]{0.0F, 0.0F, -1.0F};
            default -> Y_AXIS;
        };
    }
}
