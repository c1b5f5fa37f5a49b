// Stand-in for Minecraft 1.21.1's DimensionDataStorage: saved data kept by name, loaded from and
// saved into the world's store of NBT tags instead of files.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class DimensionDataStorage {
    private final Map<String, CompoundTag> store;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Map<String, CompoundTag> store) {
        this.store = store;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            CompoundTag saved = store.get(key);
            return saved == null ? factory.constructor().get() : factory.deserializer().apply(saved.copy(), RegistryAccess.BUILT_IN);
        });
    }

    /**
     * Only data marked dirty is written, as the game does.
     */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                store.put(name, data.save(new CompoundTag(), RegistryAccess.BUILT_IN));
                data.setDirty(false);
            }
        });
    }
}
