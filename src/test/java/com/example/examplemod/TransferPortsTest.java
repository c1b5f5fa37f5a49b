/*
 * Checks the item, fluid and redstone port modes, plus the UNLOAD mode that pauses a room. Each
 * port pairs a face of the host in the overworld with the socket on the matching wall inside the
 * room, EAST_SOCKET for the east face and WEST_SOCKET for the west. Input lets the outside side
 * insert and the inside side extract, and output does the reverse. The tests reach the ports
 * through NeoForge block capabilities, and they tick the server before reading a signal or
 * counting chunk tickets.
 */
package com.example.examplemod;

import static com.example.examplemod.GameTestSupport.room;
import static com.example.examplemod.GameTestSupport.setMode;
import static com.example.examplemod.GameTestSupport.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/**
 * Jobs 5, 6, 7 and 9: items, fluids and redstone cross the wall, and UNLOAD pauses the room.
 */
class TransferPortsTest extends HostedRoomTest {

    @Test
    void itemsCrossInTheirPortsDirectionOnly() {
        setMode(player, HOST, Direction.EAST, ConstructionPortMode.ITEM_INPUT);
        setMode(player, HOST, Direction.WEST, ConstructionPortMode.ITEM_OUTPUT);
        // The host is reached from the east side and the east socket from its west side, which
        // faces into the room.
        IItemHandler outsideIn = world.getCapability(Capabilities.ItemHandler.BLOCK, HOST, Direction.EAST);
        IItemHandler insideIn = room(server).getCapability(Capabilities.ItemHandler.BLOCK, EAST_SOCKET, Direction.WEST);

        assertTrue(outsideIn.insertItem(0, new ItemStack(Items.IRON_INGOT, 64), false).isEmpty());
        assertTrue(outsideIn.insertItem(1, new ItemStack(Items.IRON_INGOT, 10), false).isEmpty());
        // The item buffer has nine slots; slot 2 refuses the inside insert and hands back all ten
        // ingots.
        assertEquals(9, outsideIn.getSlots());
        assertEquals(10, insideIn.insertItem(2, new ItemStack(Items.IRON_INGOT, 10), false).getCount());
        assertTrue(outsideIn.extractItem(0, 64, false).isEmpty());
        // Only 64 come out of slot 0 although 100 were asked for, because that is all the slot
        // held.
        ItemStack taken = insideIn.extractItem(0, 100, false);
        assertEquals(Items.IRON_INGOT, taken.getItem());
        assertEquals(64, taken.getCount());
        assertEquals(10, insideIn.extractItem(1, 64, false).getCount());

        IItemHandler insideOut = room(server).getCapability(Capabilities.ItemHandler.BLOCK, WEST_SOCKET, Direction.EAST);
        IItemHandler outsideOut = world.getCapability(Capabilities.ItemHandler.BLOCK, HOST, Direction.WEST);
        // On an output port the outside can only extract, so the whole stack comes back.
        assertEquals(5, outsideOut.insertItem(0, new ItemStack(Items.IRON_INGOT, 5), false).getCount());
        assertTrue(insideOut.insertItem(0, new ItemStack(Items.IRON_INGOT, 5), false).isEmpty());
        assertEquals(5, outsideOut.extractItem(0, 64, false).getCount());

        // No handler is offered on a socket's wall-facing side, on a plain interface in the shell,
        // or on a host face that has no mode.
        assertNull(room(server).getCapability(Capabilities.ItemHandler.BLOCK, EAST_SOCKET, Direction.EAST));
        assertNull(room(server).getCapability(Capabilities.ItemHandler.BLOCK, new BlockPos(8, 73, 0), Direction.SOUTH));
        assertNull(world.getCapability(Capabilities.ItemHandler.BLOCK, HOST, Direction.NORTH));
    }

    @Test
    void fluidsCrossAThousandAtATimeIntoASixteenThousandTank() {
        setMode(player, HOST, Direction.EAST, ConstructionPortMode.FLUID_INPUT);
        IFluidHandler outside = world.getCapability(Capabilities.FluidHandler.BLOCK, HOST, Direction.EAST);
        IFluidHandler inside = room(server).getCapability(Capabilities.FluidHandler.BLOCK, EAST_SOCKET, Direction.WEST);

        int filled = 0;
        for (int call = 0; call < 20; call++) {
            // Each fill takes at most 1000 of the 5000 offered, so 16 calls fill the 16 000 tank
            // and the last four take nothing.
            filled += outside.fill(new FluidStack(Fluids.WATER, 5_000), FluidAction.EXECUTE);
        }
        assertEquals(16_000, filled);
        assertEquals(0, outside.fill(new FluidStack(Fluids.WATER, 1_000), FluidAction.SIMULATE));
        assertEquals(0, inside.fill(new FluidStack(Fluids.WATER, 1_000), FluidAction.EXECUTE));
        assertTrue(outside.drain(1_000, FluidAction.EXECUTE).isEmpty());
        // Draining is also capped at 1000 per call, whether by amount or by stack.
        assertEquals(1_000, inside.drain(5_000, FluidAction.EXECUTE).getAmount());
        assertEquals(1_000, inside.drain(new FluidStack(Fluids.WATER, 3_000), FluidAction.EXECUTE).getAmount());
        // A fluid port offers no item handler.
        assertNull(room(server).getCapability(Capabilities.ItemHandler.BLOCK, EAST_SOCKET, Direction.WEST));

        setMode(player, HOST, Direction.WEST, ConstructionPortMode.FLUID_OUTPUT);
        IFluidHandler insideOut = room(server).getCapability(Capabilities.FluidHandler.BLOCK, WEST_SOCKET, Direction.EAST);
        // The 1000 cap per call also holds for output ports.
        assertEquals(1_000, insideOut.fill(new FluidStack(Fluids.WATER, 2_000), FluidAction.EXECUTE));
        assertEquals(1_000, world.getCapability(Capabilities.FluidHandler.BLOCK, HOST, Direction.WEST)
                .drain(2_000, FluidAction.EXECUTE).getAmount());
    }

    @Test
    void redstoneCrossesBothWaysAndFallsBackToZero() {
        setMode(player, HOST, Direction.EAST, ConstructionPortMode.REDSTONE_INPUT);
        setMode(player, HOST, Direction.WEST, ConstructionPortMode.REDSTONE_OUTPUT);
        world.setBlock(HOST.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        room(server).setBlock(WEST_SOCKET.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        tick(server, 1);
        // Vanilla getSignal names the side from the receiving block's view, so EAST reads what the
        // block sends out of its west side, which is the room interior for the east socket.
        assertEquals(15, room(server).getSignal(EAST_SOCKET, Direction.EAST));
        assertEquals(0, room(server).getSignal(EAST_SOCKET, Direction.WEST));
        // The same rule on the host: EAST reads the west output face, which repeats the redstone
        // block inside the room.
        assertEquals(15, world.getSignal(HOST, Direction.EAST));
        assertEquals(0, world.getSignal(HOST, Direction.WEST));

        world.removeBlock(HOST.east(), false);
        room(server).removeBlock(WEST_SOCKET.east(), false);
        tick(server, 1);
        // Once the sources are gone both ports drop to 0.
        assertEquals(0, room(server).getSignal(EAST_SOCKET, Direction.EAST));
        assertEquals(0, world.getSignal(HOST, Direction.EAST));
    }

    @Test
    void poweredUnloadPortPausesAnEmptyRoomUntilThePowerGoes() {
        setMode(player, HOST, Direction.WEST, ConstructionPortMode.REDSTONE_OUTPUT);
        setMode(player, HOST, Direction.SOUTH, ConstructionPortMode.UNLOAD);
        room(server).setBlock(WEST_SOCKET.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        tick(server, 1);
        assertEquals(15, world.getSignal(HOST, Direction.EAST));
        // The empty room keeps one ticket while it is running.
        assertEquals(1, roomTickets());

        world.setBlock(HOST.south(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        tick(server, 1);
        // Power on the UNLOAD face stops the output and detaches the room from its host in the
        // same tick.
        assertEquals(0, world.getSignal(HOST, Direction.EAST));
        assertNull(ConstructionRoomManager.findHost(room(server), EAST_SOCKET));
        tick(server, 1);
        // The ticket is released one tick after the pause.
        assertEquals(0, roomTickets());

        world.removeBlock(HOST.south(), false);
        // Two ticks after the power is gone the room has its ticket, its host link and its output
        // back.
        tick(server, 2);
        assertEquals(1, roomTickets());
        assertNotNull(ConstructionRoomManager.findHost(room(server), EAST_SOCKET));
        assertEquals(15, world.getSignal(HOST, Direction.EAST));

        // A player inside keeps the room loaded whatever the signal says.
        GameTestSupport.use(player, new ItemStack(com.example.examplemod.registry.ModItems.CONSTRUCTION_KEY.get()), HOST, Direction.NORTH, false);
        world.setBlock(HOST.south(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        tick(server, 3);
        // The player who entered keeps the single ticket even though the UNLOAD face is powered.
        assertEquals(1, roomTickets());
    }

    /**
     * Counts the room dimension's chunk tickets by type name, so tickets of other types are not
     * counted.
     */
    private long roomTickets() {
        return room(server).getChunkSource().getTickets().stream()
                .filter(ticket -> ticket.type().toString().equals("examplemod_construction_room"))
                .count();
    }
}
