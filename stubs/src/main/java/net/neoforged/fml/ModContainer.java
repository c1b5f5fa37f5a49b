// Stand-in for NeoForge 21.1's ModContainer: a loaded mod's id and its bus.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

public final class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }
}
