package com.example.examplemod;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModBlocks;
import com.example.examplemod.registry.ModItems;
import com.simibubi.create.AllItems;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import standin.Host;
import standin.WorldSave;

/**
 * Drives the stand-in host the way a player drives the game: the mod is loaded once by the
 * stand-in loader, and every action goes through the host's own item use and ticking.
 */
public final class GameTestSupport {
    static {
        // Runs once per JVM, on first use of this class, before any server starts. Loading as
        // CLIENT also brings in the client-only listeners such as ClientModEvents.
        Host.load(Dist.CLIENT);
    }

    private GameTestSupport() {
    }

    public static MinecraftServer startServer() {
        // Keeps every shipped dimension.
        return startServer(new WorldSave(), dimension -> true);
    }

    /**
     * Opens the saved world with the shipped dimensions the filter keeps, once the mod is loaded.
     */
    public static MinecraftServer startServer(WorldSave save, Predicate<ResourceLocation> dimensions) {
        MinecraftServer server = new MinecraftServer(save, dimensions);
        server.start();
        return server;
    }

    public static ServerPlayer join(MinecraftServer server, String name, BlockPos pos) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        // Centred on the block, with feet at the block's y.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * Uses the stack on a face of the block at pos, sneaking or not, as a right click does.
     */
    public static InteractionResult use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face, boolean sneaking) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Sneaking is set on every call, so a sneak from an earlier click never carries over.
        player.setShiftKeyDown(sneaking);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, hit);
    }

    /**
     * Places a construction block on stone at pos, from a fresh stack.
     */
    public static BlockPos placeHost(ServerPlayer player, BlockPos pos) {
        return placeHost(player, pos, new ItemStack(ModItems.CONSTRUCTION_BLOCK.get()));
    }

    public static BlockPos placeHost(ServerPlayer player, BlockPos pos, ItemStack stack) {
        // The stone gives a face to click. The returned pos is the same whether or not placement
        // worked.
        player.serverLevel().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        use(player, stack, pos.below(), Direction.UP, false);
        return pos;
    }

    /**
     * Moves a host the way Sable or a contraption carries blocks: the old block is moved away,
     * and the copy with its data ticks at the new place.
     */
    public static void move(ServerLevel level, BlockPos from, BlockPos to) {
        // Data are saved before removal, which drops the block entity. Passing true reaches
        // onRemove as movedByPiston, so the room is kept.
        CompoundTag data = level.getBlockEntity(from).saveWithFullMetadata(level.registryAccess());
        level.removeBlock(from, true);
        level.setBlock(to, ModBlocks.CONSTRUCTION_BLOCK.get().defaultBlockState(), 3);
        // The saved data replace the fresh entity's, and one tick lets it act at its new place.
        level.getBlockEntity(to).loadWithComponents(data, level.registryAccess());
        tick(level.getServer(), 1);
    }

    public static ItemStack key() {
        return new ItemStack(ModItems.CONSTRUCTION_KEY.get());
    }

    /**
     * Enters the host's room with the key and leaves by the console, so the room exists.
     */
    public static void buildRoom(ServerPlayer player, BlockPos host) {
        use(player, key(), host, Direction.NORTH, false);
        leave(player);
    }

    /**
     * Uses the exit console of the room the player stands in.
     */
    public static void leave(ServerPlayer player) {
        // Rooms are 32-block cells. The console is at the cell's x + 8, y 66, on its north edge.
        // Example: (40.5, 65.1, 8.5) gives (40, 66, 0). floorDiv puts x = -1 in cell -32, where
        // plain division would give 0.
        BlockPos console = new BlockPos(Math.floorDiv(player.blockPosition().getX(), 32) * 32 + 8, 66,
                Math.floorDiv(player.blockPosition().getZ(), 32) * 32);
        use(player, ItemStack.EMPTY, console, Direction.SOUTH, false);
    }

    /**
     * Clicks the wrench on the face until it shows the mode; a full cycle of clicks that never
     * shows it fails rather than clicking for ever.
     */
    public static void setMode(ServerPlayer player, BlockPos host, Direction face, ConstructionPortMode mode) {
        ConstructionBlockEntity blockEntity = (ConstructionBlockEntity) player.level().getBlockEntity(host);
        // No click when the face already shows the mode. At most values().length clicks are made.
        for (int click = 0; blockEntity.getPortMode(face) != mode; click++) {
            if (click == ConstructionPortMode.values().length) {
                throw new AssertionError("The " + face + " face never showed " + mode);
            }
            use(player, new ItemStack(AllItems.WRENCH), host, face, false);
        }
    }

    public static ServerLevel room(MinecraftServer server) {
        return server.getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
        }
    }

    public static String lastMessage(ServerPlayer player) {
        // Empty string when nothing was shown on the action bar.
        return player.getActionBarMessages().isEmpty() ? "" : player.getActionBarMessages().getLast().getString();
    }

    public static Component translated(String key) {
        return Component.translatable(key);
    }
}
