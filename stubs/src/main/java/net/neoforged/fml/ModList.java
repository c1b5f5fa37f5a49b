// Stand-in for NeoForge 21.1's ModList: the ids of the mods the loader loaded.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    /**
     * Preset ids here, not those the loader found.
     */
    private final Set<String> modIds = new LinkedHashSet<>(Set.of("minecraft", "neoforge", "create"));

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    public Set<String> getModIds() {
        return Set.copyOf(modIds);
    }

    public void add(String modId) {
        modIds.add(modId);
    }

    public void remove(String modId) {
        modIds.remove(modId);
    }
}
