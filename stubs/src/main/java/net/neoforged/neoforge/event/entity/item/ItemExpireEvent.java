// Stand-in for NeoForge 21.1's ItemExpireEvent: an item entity reached its lifespan; extra life
// set by a listener keeps it.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.Event;

public final class ItemExpireEvent extends Event {
    private final ItemEntity entity;
    private int extraLife;

    public ItemExpireEvent(ItemEntity entity) {
        this.entity = entity;
    }

    public ItemEntity getEntity() {
        return entity;
    }

    public int getExtraLife() {
        // Always 0 here; NeoForge lets listeners set it.
        return extraLife;
    }
}
