// Stand-in for Minecraft 1.21.1's SpawnPlacements: the placement check NeoForge lets listeners
// overrule. The stand-in has no mob types, so a placement passes by default.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

public final class SpawnPlacements {
    private SpawnPlacements() {
    }

    public static boolean checkSpawnRules(ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos) {
        return NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(level, spawnType, pos, true)).getPlacementCheckResult();
    }
}
