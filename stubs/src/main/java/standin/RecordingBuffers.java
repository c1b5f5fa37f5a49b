// Part of the stand-in host, not of any real API: a MultiBufferSource that records every vertex
// drawn, with its render type, position and colour, in drawing order.
package standin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Unlike a real buffer, only position and colour are kept: UVs, light, overlay and normals are
 * dropped, and a vertex never coloured records argb 0.
 */
public final class RecordingBuffers implements MultiBufferSource {
    private final List<Vertex> vertices = new ArrayList<>();

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.add(new Vertex(renderType, x, y, z, 0));
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                Vertex last = vertices.removeLast();
                vertices.add(new Vertex(renderType, last.x(), last.y(), last.z(), alpha << 24 | red << 16 | green << 8 | blue));
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }
        };
    }

    public List<Vertex> vertices() {
        return List.copyOf(vertices);
    }

    public record Vertex(RenderType renderType, float x, float y, float z, int argb) {
    }
}
