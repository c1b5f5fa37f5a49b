// Stand-in for Minecraft 1.21.1's RenderType: names a texture; asking for one whose texture is
// not on the classpath fails, as a missing texture would show in the game.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        // The game does no such lookup; this check exists only in this stub.
        if (RenderType.class.getClassLoader().getResource(path) == null) {
            throw new IllegalStateException("Missing texture " + texture);
        }
        return new RenderType("entity_translucent_emissive", texture);
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && type.name.equals(name) && type.texture.equals(texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + texture.hashCode();
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
