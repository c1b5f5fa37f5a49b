// Stand-in for Minecraft 1.21.1's ServerChunkCache (with NeoForge's forceTicks overloads): every
// chunk counts as loaded, and region tickets are kept in a list that expires them by lifespan.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkCache {
    private final ServerLevel level;
    private final List<Ticket> tickets = new ArrayList<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /**
     * Adding a ticket that is already held renews it instead of adding a second one.
     */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.removeIf(ticket -> ticket.matches(type, pos, distance, value));
        tickets.add(new Ticket(type, pos, distance, value, forceTicks, level.getGameTime()));
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.removeIf(ticket -> ticket.matches(type, pos, distance, value));
    }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        // Always a new chunk and never null, while the game gives null for a chunk that is not
        // loaded.
        return new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
    }

    public List<Ticket> getTickets() {
        return List.copyOf(tickets);
    }

    void purgeExpiredTickets() {
        tickets.removeIf(ticket -> ticket.type().timeout() > 0 && level.getGameTime() - ticket.addedAt() >= ticket.type().timeout());
    }

    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value, boolean forceTicks, long addedAt) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        boolean matches(TicketType<?> otherType, ChunkPos otherPos, int otherDistance, Object otherValue) {
            return type == otherType && pos.equals(otherPos) && distance == otherDistance
                    && ((java.util.Comparator) type.getComparator()).compare(value, otherValue) == 0;
        }
    }
}
