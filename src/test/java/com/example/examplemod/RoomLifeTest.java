/*
 * Covers a room's lifetime outside normal transfers: dismantling with the key, packing with a
 * wrench and placing the room elsewhere, losing a packed item, wall and host protection, periodic
 * upkeep, restarts, mob spawning and logins inside a room. Each test begins from the hosted room
 * that HostedRoomTest builds and acts through the GameTestSupport helpers, so a player's clicks,
 * joins and leaves drive the code under test. In these tests a use with the last flag true is what
 * dismantles or packs the host, and one with false is what enters it. Room state is checked
 * through ConstructionRoomManager, the blocks at ORIGIN and the spot where an entering player
 * lands.
 */
package com.example.examplemod;

import static com.example.examplemod.GameTestSupport.buildRoom;
import static com.example.examplemod.GameTestSupport.join;
import static com.example.examplemod.GameTestSupport.key;
import static com.example.examplemod.GameTestSupport.lastMessage;
import static com.example.examplemod.GameTestSupport.leave;
import static com.example.examplemod.GameTestSupport.move;
import static com.example.examplemod.GameTestSupport.placeHost;
import static com.example.examplemod.GameTestSupport.room;
import static com.example.examplemod.GameTestSupport.setMode;
import static com.example.examplemod.GameTestSupport.startServer;
import static com.example.examplemod.GameTestSupport.tick;
import static com.example.examplemod.GameTestSupport.translated;
import static com.example.examplemod.GameTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModBlocks;
import com.example.examplemod.registry.ModItems;
import com.simibubi.create.AllItems;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;

/**
 * Jobs 10 to 16: dismantling, packing and moving, protection, upkeep, saving, spawns and login.
 */
class RoomLifeTest extends HostedRoomTest {
    /**
     * Holds part of the first room's shell; it turns to air once that room is destroyed.
     */
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    /**
     * A fixed block on the room's north wall that players inside can use, and that cannot be
     * broken.
     */
    private static final BlockPos CONSOLE = new BlockPos(8, 66, 0);

    @Test
    void dismantleGivesTheBlockBackWithItsBuffersOnlyForAnEmptyRoom() {
        // Each filling puts one kind of content in the room: a block, a dropped item, or a guest
        // who has entered. Every one of them must block the dismantle.
        for (Consumer<ServerLevel> filling : List.<Consumer<ServerLevel>>of(
                room -> room.setBlock(new BlockPos(5, 66, 5), Blocks.STONE.defaultBlockState(), 3),
                room -> room.addFreshEntity(new ItemEntity(room, 5.5, 66, 5.5, new ItemStack(Items.IRON_INGOT))),
                room -> use(join(server, "guest", HOST.south(2)), key(), HOST, Direction.SOUTH, false))) {
            filling.accept(room(server));
            use(player, key(), HOST, Direction.NORTH, true);
            assertTrue(world.getBlockState(HOST).is(ModBlocks.CONSTRUCTION_BLOCK.get()));
            assertEquals(translated("message.examplemod.construction.not_empty").getString(), lastMessage(player));
            // Discards every entity inside the room's bounds, from 0..18 on x and z and 64..82 on
            // y, and removes the stone, so the next case starts with an empty room.
            room(server).getEntities(null, new AABB(0, 64, 0, 18, 82, 18), entity -> true).forEach(entity -> entity.discard());
            room(server).removeBlock(new BlockPos(5, 66, 5), false);
        }
        // Guests that joined during the loop are made to leave so that only the main player is
        // online afterwards.
        server.getPlayerList().getPlayers().stream().filter(guest -> guest != player).forEach(GameTestSupport::leave);

        // Seven ingots in the east input buffer check that buffer contents travel with the
        // dismantled block item.
        setMode(player, HOST, Direction.EAST, ConstructionPortMode.ITEM_INPUT);
        world.getCapability(Capabilities.ItemHandler.BLOCK, HOST, Direction.EAST).insertItem(0, new ItemStack(Items.IRON_INGOT, 7), false);
        use(player, key(), HOST, Direction.NORTH, true);
        assertTrue(world.getBlockState(HOST).isAir());
        List<ItemEntity> dropped = world.getEntitiesOfClass(ItemEntity.class, new AABB(HOST));
        assertEquals(1, dropped.size());
        // The room's shell is gone, so only the buffers travel with the item, not the room.
        assertTrue(room(server).getBlockState(ORIGIN).isAir());
        BlockPos next = placeHost(player, HOST.east(6), dropped.getFirst().getItem());
        assertEquals(7, host(next).getInternalItemHandler(Direction.EAST).getStackInSlot(0).getCount());
        use(player, key(), next, Direction.NORTH, false);
        // A new room started from the returned item lands the player where the first room's cell
        // was, because the freed cell is used again.
        assertEquals(new Vec3(8.5, 65.1, 8.5), player.position());
    }

    @Test
    void packedBlockMovesItsRoomOnce() {
        setMode(player, HOST, Direction.EAST, ConstructionPortMode.ITEM_INPUT);
        world.getCapability(Capabilities.ItemHandler.BLOCK, HOST, Direction.EAST).insertItem(0, new ItemStack(Items.IRON_INGOT, 7), false);
        UUID roomId = host(HOST).getRoomId();
        ServerPlayer guest = join(server, "guest", HOST.south(2));
        use(guest, key(), HOST, Direction.SOUTH, false);
        // The wrench is refused while a guest is inside and the occupied message is sent, not
        // not_empty.
        use(player, new ItemStack(AllItems.WRENCH), HOST, Direction.NORTH, true);
        assertEquals(translated("message.examplemod.construction.occupied").getString(), lastMessage(player));
        leave(guest);

        use(player, new ItemStack(AllItems.WRENCH), HOST, Direction.NORTH, true);
        assertTrue(world.getBlockState(HOST).isAir());
        ItemStack packed = player.getInventory().items.stream().filter(stack -> stack.is(ModItems.CONSTRUCTION_BLOCK.get())).findFirst().orElseThrow();
        // The foil marks a stack that carries a room; a host with no room packs to a plain stack,
        // as a later test checks.
        assertTrue(packed.isFoil());
        List<Component> tooltip = packed.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL);
        assertEquals(List.of("Construction Block", translated("tooltip.examplemod.construction.migration").getString(),
                translated("tooltip.examplemod.construction.migration_warning").getString()),
                tooltip.stream().map(Component::getString).toList());

        // The copy is taken before placing, so the same room data is offered a second time.
        ItemStack copy = packed.copy();
        BlockPos moved = placeHost(player, HOST.east(6), packed);
        assertEquals(roomId, host(moved).getRoomId());
        assertEquals(ConstructionPortMode.ITEM_INPUT, host(moved).getPortMode(Direction.EAST));
        assertEquals(7, host(moved).getInternalItemHandler(Direction.EAST).getStackInSlot(0).getCount());
        // Placing the copy leaves air, so a packed room can be placed only once.
        assertTrue(world.getBlockState(placeHost(player, HOST.west(6).above(), copy)).isAir());
        use(player, key(), moved, Direction.NORTH, false);
        assertEquals(new Vec3(8.5, 65.1, 8.5), player.position());
    }

    @Test
    void packedItemLostDestroysItsRoom() {
        // Three ways an item entity can be lost: fire damage, falling 40 blocks below the build
        // floor, and a lifespan of one tick so that it despawns.
        List<Consumer<ItemEntity>> losses = List.of(
                entity -> entity.hurt(world.damageSources().inFire(), 10),
                entity -> entity.setPos(0, world.getMinBuildHeight() - 40, 0),
                entity -> entity.lifespan = 1);
        for (Consumer<ItemEntity> loss : losses) {
            // The host spot is reused each time round; the earlier host was packed, so the spot is
            // free again.
            BlockPos host = placeHost(player, HOST.east(12));
            buildRoom(player, host);
            UUID roomId = host(host).getRoomId();
            use(player, new ItemStack(AllItems.WRENCH), host, Direction.NORTH, true);
            ItemStack packed = player.getInventory().items.stream().filter(ItemStack::isFoil).findFirst().orElseThrow();
            // Takes the packed stack out of the inventory by identity before dropping it, so the
            // room exists only in the dropped entity.
            player.getInventory().items.replaceAll(stack -> stack == packed ? ItemStack.EMPTY : stack);
            ItemEntity dropped = player.drop(packed, false);
            loss.accept(dropped);
            tick(server, 1);
            // One tick is enough for the loss to remove the room's record.
            assertTrue(ConstructionRoomManager.get(server, roomId).isEmpty());
        }
    }

    @Test
    void hostWithoutRoomPacksToAPlainStackWithItsPorts() {
        BlockPos plain = placeHost(player, HOST.east(6));
        setMode(player, plain, Direction.UP, ConstructionPortMode.FLUID_OUTPUT);
        use(player, new ItemStack(AllItems.WRENCH), plain, Direction.NORTH, true);
        ItemStack stack = player.getInventory().items.stream().filter(item -> item.is(ModItems.CONSTRUCTION_BLOCK.get())).findFirst().orElseThrow();
        assertFalse(stack.isFoil());
        // Clicking the top of the block under the old spot puts the new block back at plain.
        use(player, stack, plain.below(), Direction.UP, false);
        assertEquals(ConstructionPortMode.FLUID_OUTPUT, host(plain).getPortMode(Direction.UP));
    }

    @Test
    void shellInterfacesAndConsoleCannotBeBrokenNorAHostWithSomethingInside() {
        use(player, key(), HOST, Direction.NORTH, false);
        for (BlockPos wall : List.of(ORIGIN, new BlockPos(8, 73, 0), CONSOLE)) {
            // Neither the shell, the interface row at y 73 nor the console can be broken, even by
            // the player inside.
            assertFalse(player.gameMode.destroyBlock(wall));
        }
        ServerPlayer breaker = join(server, "breaker", HOST.south(2));
        room(server).setBlock(new BlockPos(5, 66, 5), Blocks.STONE.defaultBlockState(), 3);
        // The breaker stays outside the room while the stone is its only content.
        use(player, ItemStack.EMPTY, CONSOLE, Direction.SOUTH, false);
        assertFalse(breaker.gameMode.destroyBlock(HOST));
        assertEquals(translated("message.examplemod.construction.not_empty").getString(), lastMessage(breaker));

        room(server).removeBlock(new BlockPos(5, 66, 5), false);
        UUID roomId = host(HOST).getRoomId();
        // With the room empty, breaking the host succeeds and also destroys the room and its
        // shell.
        assertTrue(breaker.gameMode.destroyBlock(HOST));
        assertTrue(ConstructionRoomManager.get(server, roomId).isEmpty());
        assertTrue(room(server).getBlockState(ORIGIN).isAir());
    }

    @Test
    void upkeepHoldsTicketsAndDestroysOrphanedRoomsWithTheirChildren() {
        use(player, key(), HOST, Direction.NORTH, false);
        BlockPos inner = new BlockPos(5, 65, 5);
        // A second host placed inside the outer room makes a child room once the player enters it.
        use(player, new ItemStack(ModItems.CONSTRUCTION_BLOCK.get()), inner.below(), Direction.UP, false);
        use(player, key(), inner, Direction.NORTH, false);
        leave(player);
        UUID outerId = host(HOST).getRoomId();
        UUID innerId = ((ConstructionBlockEntity) room(server).getBlockEntity(inner)).getRoomId();
        tick(server, 1);
        // Each room keeps one chunk ticket with this type name in the room dimension, so the outer
        // room and its child make two.
        assertEquals(2, room(server).getChunkSource().getTickets().stream()
                .filter(ticket -> ticket.type().toString().equals("examplemod_construction_room")).count());

        // Moving the host leaves the outer room without a host at its recorded spot.
        move(world, HOST, HOST.east(5));
        // Ticks up to the next multiple of 1200, where upkeep runs. At tick count 250 that is 950
        // ticks, and at an exact multiple it is a full 1200.
        tick(server, 1200 - server.getTickCount() % 1200);
        assertTrue(ConstructionRoomManager.get(server, outerId).isEmpty());
        // Removing the orphaned outer room also removes the child room nested in it.
        assertTrue(ConstructionRoomManager.get(server, innerId).isEmpty());
        assertTrue(room(server).getBlockState(ORIGIN).isAir());
    }

    @Test
    void roomsAndHostSettingsSurviveARestartAndFreedCellsAreReusedFirst() {
        setMode(player, HOST, Direction.EAST, ConstructionPortMode.REDSTONE_OUTPUT);
        BlockPos middle = placeHost(player, HOST.east(6));
        buildRoom(player, middle);
        buildRoom(player, placeHost(player, HOST.east(12)));
        // Dismantles the middle host while its room is empty, which frees its cell and leaves the
        // other two rooms in place.
        use(player, key(), middle, Direction.NORTH, true);
        UUID roomId = host(HOST).getRoomId();

        // The restart reuses the same save, so only what was written to disk survives.
        restart(dimension -> true);
        assertEquals(ConstructionPortMode.REDSTONE_OUTPUT, host(HOST).getPortMode(Direction.EAST));
        assertEquals(roomId, host(HOST).getRoomId());
        // The old player belongs to the stopped server, so a new one joins.
        player = join(server, "keeper", HOST.north(2));
        use(player, key(), HOST, Direction.NORTH, false);
        assertEquals(new Vec3(8.5, 65.1, 8.5), player.position());
        leave(player);
        use(player, key(), placeHost(player, HOST.west(6)), Direction.NORTH, false);
        // The new room gets x 40.5, the cell freed by the middle room, and not a new cell after
        // the third room.
        assertEquals(new Vec3(40.5, 65.1, 8.5), player.position());
    }

    @Test
    void spawnsFailInTheConstructionDimensionOnly() {
        BlockPos inside = new BlockPos(8, 65, 8);
        for (MobSpawnType refused : List.of(MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION, MobSpawnType.PATROL)) {
            // The room dimension refuses natural, chunk generation and patrol spawns.
            assertFalse(SpawnPlacements.checkSpawnRules(room(server), refused, inside));
        }
        assertTrue(SpawnPlacements.checkSpawnRules(world, MobSpawnType.NATURAL, inside));
        // A spawner spawn in the room dimension and a natural spawn in the overworld are both
        // still allowed.
        assertTrue(SpawnPlacements.checkSpawnRules(room(server), MobSpawnType.SPAWNER, inside));
    }

    @Test
    void loginInsideARoomSendsThePlayerOut() {
        // A player saved inside the first room's cell logs in and is moved on top of HOST, one
        // block above its top face.
        ServerPlayer returning = new ServerPlayer(server, room(server), "returning");
        returning.setPos(8.5, 65, 8.5);
        server.getPlayerList().placeNewPlayer(returning);
        assertEquals(new Vec3(4.5, 71.1, 4.5), returning.position());

        ResourceLocation elsewhere = ResourceLocation.fromNamespaceAndPath("testworlds", "elsewhere");
        ServerLevel other = server.getLevel(ResourceKey.create(Registries.DIMENSION, elsewhere));
        // The traveller enters a room whose host lives in another dimension.
        ServerPlayer traveller = join(server, "traveller", HOST);
        traveller.teleportTo(other, 0.5, 70, 2.5, 0, 0);
        BlockPos far = placeHost(traveller, new BlockPos(0, 70, 0));
        use(traveller, key(), far, Direction.NORTH, false);
        // The dimension holding that host is left out when the server restarts, so the host can no
        // longer be reached.
        restart(dimension -> !dimension.equals(elsewhere));
        ServerPlayer stranded = new ServerPlayer(server, room(server), "stranded");
        stranded.setPos(40.5, 65.1, 8.5);
        server.getPlayerList().placeNewPlayer(stranded);
        assertEquals(server.overworld(), stranded.level());
        assertEquals(new Vec3(0.5, 1, 0.5), stranded.position());
        // With no reachable host the player is sent to the overworld and told why.
        assertEquals(translated("message.examplemod.construction.host_unreachable").getString(), lastMessage(stranded));
    }

    /**
     * Stops the server and starts a new one on the same save, limited to the dimensions the
     * predicate accepts; callers must have a new player join because the player field still points
     * to the old server.
     */
    private void restart(Predicate<ResourceLocation> dimensions) {
        server.stop();
        server = startServer(save, dimensions);
        world = server.overworld();
    }
}
