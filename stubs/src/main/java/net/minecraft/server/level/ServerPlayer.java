// Stand-in for Minecraft 1.21.1's ServerPlayer: a player on the server, with its game mode, the
// messages it was shown, teleporting between levels, and the two setters Sable adds to players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private final String name;
    private final List<Component> actionBarMessages = new ArrayList<>();
    @Nullable
    private Object trackingSubLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level);
        this.server = server;
        this.name = name;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Moves without the game's dimension-change events, even when the level differs.
        setLevel(level);
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            actionBarMessages.add(message);
        }
    }

    /**
     * Every action-bar line this player was shown, oldest first.
     */
    public List<Component> getActionBarMessages() {
        return List.copyOf(actionBarMessages);
    }

    @Nullable
    public Object sable$getTrackingSubLevel() {
        return trackingSubLevel;
    }

    public void sable$setTrackingSubLevel(@Nullable Object subLevel) {
        this.trackingSubLevel = subLevel;
    }

    /**
     * The stand-in tracks by sub-level only, so there is no last id to keep.
     */
    public void sable$setLastTrackingSubLevelID(@Nullable Object subLevelId) {
    }

    @Override
    public String toString() {
        return name;
    }
}
