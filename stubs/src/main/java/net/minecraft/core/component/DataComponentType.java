// Stand-in for Minecraft 1.21.1's DataComponentType: a typed, registered component key with the
// means to write its value into an item's NBT and read it back.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentType<T> {
    private final ResourceLocation id;
    private final Function<T, Tag> encoder;
    private final Function<Tag, T> decoder;

    public DataComponentType(ResourceLocation id, Function<T, Tag> encoder, Function<Tag, T> decoder) {
        this.id = id;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public ResourceLocation id() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public Tag encode(Object value) {
        return encoder.apply((T) value);
    }

    public T decode(Tag tag) {
        return decoder.apply(tag);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
