/*
 * Wires the construction blocks into NeoForge's capability and game event systems and routes
 * server lifecycle and player events to ConstructionRoomManager. Capability providers expose item
 * and fluid handlers from construction block entities, and from interface blocks only on their
 * facing side. Spawn, break and expiry hooks guard the construction dimension and its rooms.
 * Server start and stop both clear the manager's transient state, and each server tick advances
 * the active rooms. Logout cancels a player's pending room entry, and login inside the
 * construction dimension moves the player back out.
 */
package com.example.examplemod.event;

import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.item.ConstructionBlockItem;
import com.example.examplemod.registry.ModBlockEntities;
import com.example.examplemod.registry.ModBlocks;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class CommonEvents {
    private CommonEvents() {
    }

    /**
     * Construction blocks ask their block entity for a handler per side, and a null side always
     * gives no capability. Interface blocks expose a handler only on a server level, only on the
     * side matching their FACING property, and only when the port mode suits the capability. An
     * interface in FLUID_INPUT mode therefore answers the fluid query but returns null for the
     * item query.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.CONSTRUCTION_BLOCK.get(),
                (blockEntity, side) -> side == null ? null : blockEntity.getExternalItemHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.CONSTRUCTION_BLOCK.get(),
                (blockEntity, side) -> side == null ? null : blockEntity.getExternalFluidHandler(side));
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, blockEntity, side) -> level instanceof ServerLevel
                        && side != null && side == state.getValue(ConstructionInterfaceBlock.FACING)
                        ? blockEntity instanceof ConstructionInterfaceBlockEntity interfaceBlockEntity
                                && (interfaceBlockEntity.getPortMode() == ConstructionPortMode.ITEM_INPUT
                                || interfaceBlockEntity.getPortMode() == ConstructionPortMode.ITEM_OUTPUT)
                                ? interfaceBlockEntity.getItemHandlerProxy()
                                : null
                        : null,
                ModBlocks.CONSTRUCTION_INTERFACE.get());
        event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, blockEntity, side) -> level instanceof ServerLevel
                        && side != null && side == state.getValue(ConstructionInterfaceBlock.FACING)
                        ? blockEntity instanceof ConstructionInterfaceBlockEntity interfaceBlockEntity
                                && (interfaceBlockEntity.getPortMode() == ConstructionPortMode.FLUID_INPUT
                                || interfaceBlockEntity.getPortMode() == ConstructionPortMode.FLUID_OUTPUT)
                                ? interfaceBlockEntity.getFluidHandlerProxy()
                                : null
                        : null,
                ModBlocks.CONSTRUCTION_INTERFACE.get());
    }

    @SubscribeEvent
    public static void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        // Only spawns in the construction dimension are filtered, and spawns in every other level
        // keep their default result.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.dimension().equals(ConstructionRoomManager.CONSTRUCTION_DIMENSION)) {
            return;
        }

        // Natural, chunk-generation and patrol spawns are refused. Other spawn types such as
        // spawners or commands keep the default placement check.
        if (event.getSpawnType() == MobSpawnType.NATURAL
                || event.getSpawnType() == MobSpawnType.CHUNK_GENERATION
                || event.getSpawnType() == MobSpawnType.PATROL) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /**
     * Runs at lowest priority so it sees the extra life granted by earlier listeners. A value
     * above zero means the item entity survives, so the packed room is destroyed only when the
     * item really expires.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemExpire(ItemExpireEvent event) {
        if (event.getExtraLife() <= 0 && event.getEntity().level() instanceof ServerLevel level) {
            ConstructionBlockItem.destroyPackedRoom(event.getEntity().getItem(), level);
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ConstructionRoomManager.resetTransientState();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ConstructionRoomManager.resetTransientState();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        ConstructionRoomManager.tickActiveRooms(event.getServer());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Shell, interface and exit-console blocks can never be broken by a player, whatever else
        // has handled the event.
        if (event.getState().is(ModBlocks.CONSTRUCTION_SHELL.get())
                || event.getState().is(ModBlocks.CONSTRUCTION_INTERFACE.get())
                || event.getState().is(ModBlocks.EXIT_CONSOLE.get())) {
            event.setCanceled(true);
            return;
        }

        if (event.getState().is(ModBlocks.CONSTRUCTION_BLOCK.get())
                && event.getLevel().getBlockEntity(event.getPos()) instanceof ConstructionBlockEntity blockEntity) {
            // An occupied or otherwise non-dismantlable host stays in place, and the player gets
            // the reason on the action bar. The true flag selects the action bar rather than chat.
            if (event.getLevel() instanceof ServerLevel level && !blockEntity.canDismantle(level)) {
                event.setCanceled(true);
                event.getPlayer().displayClientMessage(Component.translatable("message.examplemod.construction.not_empty"), true);
                return;
            }

            // The host is told it is being removed only on the server and only after the dismantle
            // check has passed.
            if (event.getLevel() instanceof ServerLevel) {
                blockEntity.onHostRemoved();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ConstructionRoomManager.cancelPendingEntry(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // A player who logs in while still inside the construction dimension is sent through the
        // normal exit path from their current position.
        if (event.getEntity() instanceof ServerPlayer player
                && player.level().dimension().equals(ConstructionRoomManager.CONSTRUCTION_DIMENSION)) {
            ConstructionRoomManager.exit(player, player.blockPosition());
        }
    }
}
