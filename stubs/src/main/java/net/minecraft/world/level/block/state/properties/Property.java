// Stand-in for Minecraft 1.21.1's Property: a named block-state property with its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    /**
     * Properties are equal only by identity in this stub; the game compares them by name and value
     * class.
     */
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, Collection<T> values) {
        this.name = name;
        this.valueClass = valueClass;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}
