// Stand-in for NeoForge 21.1's NeoForge: the game event bus, built with the real bus library and
// refusing mod-bus events as the real one does.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(eventType -> {
                if (IModBusEvent.class.isAssignableFrom(eventType)) {
                    throw new IllegalArgumentException(eventType + " belongs on a mod bus");
                }
            })
            .build();

    private NeoForge() {
    }
}
