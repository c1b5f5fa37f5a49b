// Stand-in for NeoForge 21.1's MobSpawnEvent: only the placement check the mod listens to.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;

public abstract class MobSpawnEvent extends Event {
    private MobSpawnEvent() {
    }

    public static final class SpawnPlacementCheck extends Event {
        private final ServerLevelAccessor level;
        private final MobSpawnType spawnType;
        private final boolean defaultResult;
        private Result result = Result.DEFAULT;

        /**
         * The position is ignored in this stub; NeoForge keeps it and returns it from getPos().
         */
        public SpawnPlacementCheck(ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, boolean defaultResult) {
            this.level = level;
            this.spawnType = spawnType;
            this.defaultResult = defaultResult;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public boolean getPlacementCheckResult() {
            return result == Result.DEFAULT ? defaultResult : result == Result.SUCCEED;
        }

        public enum Result {
            SUCCEED,
            DEFAULT,
            FAIL
        }
    }
}
