// Stand-in for Sable's companion API, which the mod reaches by reflection. Sable moves parts of
// the world as sub-levels whose blocks live in a far-away plot grid; here a caller declares the
// sub-levels (the plot chunks each covers, the offset that projects them into the parent world,
// the players they track). The plot grid is every chunk from PLOT_GRID_MIN_CHUNK_X eastward.
package dev.ryanhcode.sable.companion;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();
    public static final int PLOT_GRID_MIN_CHUNK_X = 62_500;

    private final List<SubLevel> subLevels = new ArrayList<>();

    private SableCompanion() {
    }

    public SubLevel addSubLevel(Level level, Set<ChunkPos> plotChunks, Vec3 offsetToParent) {
        SubLevel subLevel = new SubLevel(level, Set.copyOf(plotChunks), offsetToParent);
        subLevels.add(subLevel);
        return subLevel;
    }

    public void removeSubLevel(SubLevel subLevel) {
        subLevels.remove(subLevel);
    }

    /**
     * A point inside a sub-level is moved by that sub-level's offset; any other point is already
     * in the parent world.
     */
    public Vec3 projectOutOfSubLevel(Level level, Vec3 point) {
        SubLevel subLevel = getContaining(level, (int) Math.floor(point.x) >> 4, (int) Math.floor(point.z) >> 4);
        return subLevel == null ? point : point.add(subLevel.offsetToParent());
    }

    @Nullable
    public SubLevel getContaining(Level level, int chunkX, int chunkZ) {
        ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
        return subLevels.stream()
                .filter(subLevel -> subLevel.level() == level && subLevel.plotChunks().contains(chunk))
                .findFirst()
                .orElse(null);
    }

    public boolean isInPlotGrid(Level level, int chunkX, int chunkZ) {
        return chunkX >= PLOT_GRID_MIN_CHUNK_X;
    }

    @Nullable
    public Object getTrackingSubLevel(Entity entity) {
        return entity instanceof ServerPlayer player ? player.sable$getTrackingSubLevel() : null;
    }

    public record SubLevel(Level level, Set<ChunkPos> plotChunks, Vec3 offsetToParent) {
        public void track(ServerPlayer player) {
            player.sable$setTrackingSubLevel(this);
        }
    }
}
