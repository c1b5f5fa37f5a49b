/*
 * Bridges to an optional companion library purely through reflection, so the mod runs whether or
 * not the library is present. getCompanionApi resolves the companion class, its INSTANCE field and
 * four methods in a single lookup and caches them in a CompanionApi record. Each query method
 * invokes these methods, turning block positions into chunk coordinates. When the library is
 * missing or a call throws, queries return null or false, so callers treat the position as
 * ordinary. clearPlayerSubLevelTracking works on its own, finding accessor methods on the player
 * object itself.
 */
package com.example.examplemod.compatibility;

import com.example.examplemod.ExampleMod;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SableHostPosition {
    private static final String COMPANION_CLASS = "dev.ryanhcode.sable.companion.SableCompanion";
    /**
     * Volatile so the lock-free fast path in getCompanionApi sees values written under the lock;
     * the flag stays true after a failed lookup, so the lookup is never retried.
     */
    @Nullable
    private static volatile CompanionApi companionApi;
    private static volatile boolean companionLookupAttempted;

    private SableHostPosition() {
    }

    /**
     * Returns null when the companion is absent, when the call throws (logged as a warning), or
     * when the result is not a Vec3, so callers must handle null.
     */
    public static Vec3 projectOutOfSubLevel(ServerLevel hostLevel, Vec3 subLevelLocalPos) {
        CompanionApi api = getCompanionApi();
        if (api == null) {
            return null;
        }
        try {
            Object projected = api.projectOutOfSubLevel().invoke(api.instance(), hostLevel, subLevelLocalPos);
            return projected instanceof Vec3 result ? result : null;
        } catch (Throwable t) {
            ExampleMod.LOGGER.warn("Sable exit projection failed; using the safe return point", t);
            return null;
        }
    }

    public static boolean isInSubLevel(ServerLevel level, BlockPos pos) {
        CompanionApi api = getCompanionApi();
        if (api == null) {
            return false;
        }
        try {
            // Shifting right by 4 turns block coordinates into chunk coordinates, so x = -1 gives
            // chunk -1 and x = 31 gives chunk 1; any non-null result counts as inside a sub-level.
            return api.getContaining().invoke(api.instance(), level, pos.getX() >> 4, pos.getZ() >> 4) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isInPlotGrid(ServerLevel level, BlockPos pos) {
        CompanionApi api = getCompanionApi();
        if (api == null) {
            return false;
        }
        try {
            // Boolean.TRUE.equals makes a null or non-Boolean result count as false.
            return Boolean.TRUE.equals(api.isInPlotGrid().invoke(api.instance(), level, pos.getX() >> 4, pos.getZ() >> 4));
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isPlayerOnSubLevel(ServerPlayer player) {
        CompanionApi api = getCompanionApi();
        if (api == null || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        try {
            // True if a sub-level tracks the player or one contains the player's chunk; the chunk
            // lookup runs only when the tracking lookup returns null.
            return api.getTrackingSubLevel().invoke(api.instance(), player) != null
                || api.getContaining().invoke(api.instance(), level, player.chunkPosition().x, player.chunkPosition().z) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void clearPlayerSubLevelTracking(ServerPlayer player) {
        // getMethods includes inherited public methods, so accessors present on the runtime player
        // class are found by name, without needing the companion API.
        for (Method method : player.getClass().getMethods()) {
            String name = method.getName();
            if (method.getParameterCount() != 1
                || !(name.equals("sable$setTrackingSubLevel") || name.equals("sable$setLastTrackingSubLevelID"))) {
                continue;
            }
            try {
                // Wrapping null in an array passes it as the one argument; a bare null would be
                // read as a null argument array, which means no arguments.
                method.invoke(player, new Object[]{null});
            } catch (Throwable ignored) {
                // Accessors that cannot be invoked are skipped.
            }
        }
    }

    @Nullable
    private static CompanionApi getCompanionApi() {
        CompanionApi cached = companionApi;
        // Fast path without locking: once a lookup has been attempted, this returns the cached
        // record, or null if the lookup failed.
        if (cached != null || companionLookupAttempted) {
            return cached;
        }
        synchronized (SableHostPosition.class) {
            if (companionApi != null || companionLookupAttempted) {
                return companionApi;
            }
            // Set before the lookup, so a failure anywhere below leaves companionApi null and
            // blocks any later attempt.
            companionLookupAttempted = true;
            try {
                Class<?> companionClass = Class.forName(COMPANION_CLASS);
                Object instance = companionClass.getField("INSTANCE").get(null);
                companionApi = new CompanionApi(
                    instance,
                    companionClass.getMethod("projectOutOfSubLevel", Level.class, Vec3.class),
                    companionClass.getMethod("getContaining", Level.class, int.class, int.class),
                    companionClass.getMethod("isInPlotGrid", Level.class, int.class, int.class),
                    companionClass.getMethod("getTrackingSubLevel", Entity.class)
                );
            } catch (Throwable ignored) {
                // Sable is optional. Without it, the host is treated as an ordinary position.
            }
            return companionApi;
        }
    }

    private record CompanionApi(
        Object instance,
        Method projectOutOfSubLevel,
        Method getContaining,
        Method isInPlotGrid,
        Method getTrackingSubLevel
    ) {
    }
}
