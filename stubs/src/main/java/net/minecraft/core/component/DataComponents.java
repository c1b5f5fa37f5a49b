// Stand-in for Minecraft 1.21.1's DataComponents: the two components the mod reads and writes.
package net.minecraft.core.component;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = customData("custom_data");
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = customData("block_entity_data");
    private static final List<DataComponentType<?>> ALL = List.of(CUSTOM_DATA, BLOCK_ENTITY_DATA);

    private DataComponents() {
    }

    /**
     * The game has no byId here and finds component types through its registry; an unknown id
     * gives null.
     */
    @Nullable
    public static DataComponentType<?> byId(ResourceLocation id) {
        return ALL.stream().filter(type -> type.id().equals(id)).findFirst().orElse(null);
    }

    private static DataComponentType<CustomData> customData(String name) {
        return new DataComponentType<>(ResourceLocation.withDefaultNamespace(name),
                CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag));
    }
}
