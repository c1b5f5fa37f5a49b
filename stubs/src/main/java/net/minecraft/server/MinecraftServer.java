// Stand-in for Minecraft 1.21.1's MinecraftServer: the overworld plus every dimension json the
// loaded mods ship, a player list, the tick loop and NeoForge's server events.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import standin.Host;
import standin.WorldSave;

public class MinecraftServer {
    private final WorldSave save;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;

    /**
     * A new world with every dimension the mods ship.
     */
    public MinecraftServer() {
        this(new WorldSave(), dimension -> true);
    }

    /**
     * Opens the given world with the overworld and those shipped dimensions the filter keeps.
     */
    public MinecraftServer(WorldSave save, Predicate<ResourceLocation> dimensions) {
        this.save = save;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, -64, save));
        Host.dimensions().forEach((id, type) -> {
            if (dimensions.test(id)) {
                ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
                levels.put(key, new ServerLevel(this, key, type.minY(), save));
            }
        });
    }

    public void start() {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Players are logged out first, then the world is written to its save.
     */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.getPlayers().forEach(playerList::remove);
        overworld().getDataStorage().save();
        levels.values().forEach(level -> level.save(save));
    }

    public void tickServer() {
        tickCount++;
        // Only the Pre event is posted, and it always reports time left; the game also posts
        // ServerTickEvent.Post after the levels tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        levels.values().forEach(ServerLevel::tick);
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }
}
