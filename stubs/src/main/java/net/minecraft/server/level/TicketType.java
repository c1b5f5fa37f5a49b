// Stand-in for Minecraft 1.21.1's TicketType: a named kind of chunk ticket with a lifespan in
// ticks (0 keeps it until removed).
package net.minecraft.server.level;

import java.util.Comparator;

public final class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long lifespan;

    private TicketType(String name, Comparator<T> comparator, long lifespan) {
        this.name = name;
        this.comparator = comparator;
        this.lifespan = lifespan;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    public Comparator<T> getComparator() {
        return comparator;
    }

    public long timeout() {
        return lifespan;
    }

    @Override
    public String toString() {
        return name;
    }
}
