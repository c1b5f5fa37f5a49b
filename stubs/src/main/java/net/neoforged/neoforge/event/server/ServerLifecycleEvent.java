// Stand-in for NeoForge 21.1's ServerLifecycleEvent.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerLifecycleEvent extends Event {
    /**
     * Server ignored, unlike NeoForge.
     */
    protected ServerLifecycleEvent(MinecraftServer server) {
    }
}
