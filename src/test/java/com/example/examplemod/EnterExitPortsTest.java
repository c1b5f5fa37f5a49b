/*
 * Server-side tests, each on its own freshly started server with players joined in the overworld.
 * They cover the mod's blocks and creative tab after loading, entering a room with the key, and
 * entering when the room dimension is filtered out. They also cover leaving by the console while
 * tracking entry anchor tickets, and wrench cycling of a port mirrored into the room's socket.
 * Every action goes through GameTestSupport's right-click use, so results come from the game's own
 * interaction path.
 */
package com.example.examplemod;

import static com.example.examplemod.GameTestSupport.join;
import static com.example.examplemod.GameTestSupport.key;
import static com.example.examplemod.GameTestSupport.lastMessage;
import static com.example.examplemod.GameTestSupport.placeHost;
import static com.example.examplemod.GameTestSupport.startServer;
import static com.example.examplemod.GameTestSupport.tick;
import static com.example.examplemod.GameTestSupport.translated;
import static com.example.examplemod.GameTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModBlocks;
import com.example.examplemod.registry.ModCreativeTabs;
import com.example.examplemod.registry.ModItems;
import com.simibubi.create.AllItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.WorldSave;

/**
 * Jobs 1 to 4: loading, entering, leaving and setting the ports.
 */
class EnterExitPortsTest {
    /**
     * placeHost puts stone at (4, 69, 4) and the host on top of it at (4, 70, 4).
     */
    private static final BlockPos HOST = new BlockPos(4, 70, 4);

    @Test
    void loadRegistersTheModThroughTheLoader() {
        // Starting the game is what loads the mod through the stand-in loader.
        startServer();
        // Each id doubles as the assertion message, so a failure names the missing block.
        for (String id : List.of("construction_block", "construction_shell", "construction_interface", "exit_console")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("examplemod", id)), id);
        }
        CreativeModeTab tab = ModCreativeTabs.CONSTRUCTION.get();
        // buildContents fills the tab before getDisplayItems is read; the list comparison also
        // fixes the order, block first and key second.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, RegistryAccess.BUILT_IN));
        assertEquals(List.of(ModItems.CONSTRUCTION_BLOCK.get(), ModItems.CONSTRUCTION_KEY.get()),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void enterBuildsOrReusesTheRoomAndPlacesThePlayer() {
        MinecraftServer server = startServer();
        // The players stand two blocks north and south of the host, on the faces each one later
        // uses.
        ServerPlayer first = join(server, "first", HOST.north(2));
        ServerPlayer second = join(server, "second", HOST.south(2));
        placeHost(first, HOST);

        use(first, key(), HOST, Direction.NORTH, false);
        ServerLevel room = server.getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        assertEquals(room, first.level());
        // The first room's spawn is (8.5, 65.1, 8.5), just above the shell block checked at (0,
        // 64, 0).
        assertEquals(new Vec3(8.5, 65.1, 8.5), first.position());
        assertTrue(room.getBlockState(BlockPos.ZERO.above(64)).is(ModBlocks.CONSTRUCTION_SHELL.get()));
        assertTrue(room.getBlockState(new BlockPos(8, 66, 0)).is(ModBlocks.EXIT_CONSOLE.get()));
        // The north wall socket at (8, 73, 0) faces SOUTH and the floor socket at (8, 64, 8) faces
        // UP, so both face into the room.
        assertEquals(Direction.SOUTH, room.getBlockState(new BlockPos(8, 73, 0)).getValue(ConstructionInterfaceBlock.FACING));
        assertEquals(Direction.UP, room.getBlockState(new BlockPos(8, 64, 8)).getValue(ConstructionInterfaceBlock.FACING));

        use(second, key(), HOST, Direction.SOUTH, false);
        // Entering the same host from its south face lands on the same spot, so the room is reused
        // and the face used makes no difference.
        assertEquals(first.position(), second.position());

        ServerPlayer third = join(server, "third", HOST.east(8));
        BlockPos otherHost = placeHost(third, HOST.east(6));
        use(third, key(), otherHost, Direction.EAST, false);
        // A second host gets its own room: 40.5 is 32 + 8.5, one 32-block cell east of the first
        // room's 8.5, the same grid leave() uses to find consoles.
        assertEquals(new Vec3(40.5, 65.1, 8.5), third.position());
    }

    @Test
    void enterWithoutTheDimensionLeavesThePlayerWhereItIs() {
        // The filter drops every examplemod dimension, so the room level is never created.
        MinecraftServer server = startServer(new WorldSave(), dimension -> !dimension.getNamespace().equals("examplemod"));
        ServerPlayer player = join(server, "alone", HOST.north(2));
        placeHost(player, HOST);
        Vec3 before = player.position();

        use(player, key(), HOST, Direction.NORTH, false);

        assertEquals(server.overworld(), player.level());
        assertEquals(before, player.position());
        // lastMessage reads the action bar, so the notice must arrive there under this translation
        // key.
        assertEquals(translated("message.examplemod.construction.dimension_unavailable").getString(), lastMessage(player));
    }

    @Test
    void exitReturnsOnTopOfTheHostAndKeepsTheAnchorWhileSomeoneIsInside() {
        MinecraftServer server = startServer();
        ServerPlayer first = join(server, "first", HOST.north(2));
        ServerPlayer second = join(server, "second", HOST.south(2));
        placeHost(first, HOST);
        use(first, key(), HOST, Direction.NORTH, false);
        use(second, key(), HOST, Direction.SOUTH, false);
        BlockPos console = new BlockPos(8, 66, 0);

        use(first, ItemStack.EMPTY, console, Direction.SOUTH, false);
        tick(server, 3);
        assertEquals(server.overworld(), first.level());
        // 71.1 is 0.1 above the top of the host at y 70, centred on its x and z.
        assertEquals(new Vec3(4.5, 71.1, 4.5), first.position());
        // One entry anchor ticket stays while the second player is still inside; once both have
        // left, none remains.
        assertEquals(1, entryAnchors(server));

        use(second, ItemStack.EMPTY, console, Direction.SOUTH, false);
        assertEquals(new Vec3(4.5, 71.1, 4.5), second.position());
        assertEquals(0, entryAnchors(server));
    }

    @Test
    void wrenchCyclesEveryPortModeIntoTheInterface() {
        MinecraftServer server = startServer();
        ServerPlayer player = join(server, "builder", HOST.north(2));
        placeHost(player, HOST);
        use(player, key(), HOST, Direction.NORTH, false);
        // use() acts in player.level(), so the player is taken back to the overworld, two blocks
        // north of the host, before wrenching it.
        player.teleportTo(server.overworld(), HOST.getX(), HOST.getY(), HOST.getZ() - 2, 0, 0);
        ConstructionBlockEntity host = (ConstructionBlockEntity) server.overworld().getBlockEntity(HOST);
        ServerLevel room = server.getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        ConstructionInterfaceBlockEntity socket = (ConstructionInterfaceBlockEntity) room.getBlockEntity(new BlockPos(8, 73, 0));

        // The nine expected modes are values 1 to 9 in declaration order, one per click. A tenth
        // click returns the face to DISABLED, while the untouched south face stays DISABLED.
        for (ConstructionPortMode expected : List.of(ConstructionPortMode.values()).subList(1, 10)) {
            use(player, new ItemStack(AllItems.WRENCH), HOST, Direction.NORTH, false);
            assertEquals(expected, host.getPortMode(Direction.NORTH));
            assertEquals(expected, socket.getPortMode());
        }
        use(player, new ItemStack(AllItems.WRENCH), HOST, Direction.NORTH, false);
        assertEquals(ConstructionPortMode.DISABLED, host.getPortMode(Direction.NORTH));
        assertEquals(ConstructionPortMode.DISABLED, socket.getPortMode());
        assertEquals(ConstructionPortMode.DISABLED, host.getPortMode(Direction.SOUTH));
    }

    /**
     * Counts the overworld's chunk tickets whose type prints as the entry anchor name.
     */
    private static long entryAnchors(MinecraftServer server) {
        return server.overworld().getChunkSource().getTickets().stream()
                .filter(ticket -> ticket.type().toString().equals("examplemod_construction_entry_anchor"))
                .count();
    }
}
