/*
 * Checks that a construction block's faces set to the kinetic modes link Create rotation networks
 * across the room wall, using the block in the overworld and the interface sockets inside the
 * room. Each test sets a face mode, places a creative motor and shafts with the motor and shaft
 * helpers, then ticks the server so both networks settle before speeds, capacities and stresses
 * are read. Create counts capacity as the motor's capacity per speed unit times speed, and stress
 * as a shaft's impact times speed. The last test checks that an UNLOAD pause and a mode change
 * both cut the link and that it recovers.
 */
package com.example.examplemod;

import static com.example.examplemod.GameTestSupport.room;
import static com.example.examplemod.GameTestSupport.setMode;
import static com.example.examplemod.GameTestSupport.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * Job 8: rotation ports bridge Create's networks across the room wall.
 */
class KineticPortsTest extends HostedRoomTest {

    @Test
    void inputDrivesTheInteriorAndReportsItsLoadOutside() {
        setMode(player, HOST, Direction.EAST, ConstructionPortMode.KINETIC_INPUT);
        // The motor sits east of the host and faces west, so it drives the host's east face at 64
        // with 16 capacity per unit.
        CreativeMotorBlockEntity motor = motor(world, HOST.east(), Direction.WEST, 64, 16);
        // Four impact at speed 64 is the 256 stress the outside motor must report back through the
        // wall.
        shaft(room(server), EAST_SOCKET.west(), 4);
        tick(server, 6);

        ConstructionInterfaceBlockEntity socket = (ConstructionInterfaceBlockEntity) room(server).getBlockEntity(EAST_SOCKET);
        assertEquals(64, socket.getTheoreticalSpeed());
        // Capacity is passed in from outside: 64 × 16 = 1024.
        assertEquals(1_024, socket.getOrCreateNetwork().calculateCapacity(), 0.01);
        assertEquals(256, motor.getOrCreateNetwork().calculateStress(), 0.01);

        // A second input face takes half the capacity; only the east network carries load.
        setMode(player, HOST, Direction.WEST, ConstructionPortMode.KINETIC_INPUT);
        tick(server, 6);
        ConstructionInterfaceBlockEntity west = (ConstructionInterfaceBlockEntity) room(server).getBlockEntity(WEST_SOCKET);
        // With two input faces the 1024 is split evenly, 512 for each interior network; stress
        // stays 256 because only the east socket has a shaft.
        assertEquals(512, socket.getOrCreateNetwork().calculateCapacity(), 0.01);
        assertEquals(512, west.getOrCreateNetwork().calculateCapacity(), 0.01);
        assertEquals(256, motor.getOrCreateNetwork().calculateStress(), 0.01);
    }

    @Test
    void outputLetsTheInteriorDriveTheHostAndTakesTheOutsideLoadBack() {
        setMode(player, HOST, Direction.WEST, ConstructionPortMode.KINETIC_OUTPUT);
        // Here the motor is inside the room, next to the west socket, so the room drives the host:
        // 32 × 8 = 256 capacity.
        CreativeMotorBlockEntity motor = motor(room(server), WEST_SOCKET.east(), Direction.WEST, 32, 8);
        SimpleKineticBlockEntity outside = shaft(world, HOST.west(), 4);
        tick(server, 6);

        ConstructionBlockEntity host = (ConstructionBlockEntity) world.getBlockEntity(HOST);
        assertEquals(32, host.getTheoreticalSpeed());
        assertTrue(host.hasExternalKineticConnection(Direction.WEST));
        assertFalse(host.hasExternalKineticConnection(Direction.EAST));
        assertEquals(32, outside.getTheoreticalSpeed());
        // The host reports the interior motor's capacity as its own, and its east face reports no
        // outside link because only the west face is an output.
        assertEquals(256, host.getOrCreateNetwork().calculateCapacity(), 0.01);
        // The outside shaft's 4 impact at speed 32 gives 128, which the interior motor has to
        // carry.
        assertEquals(128, motor.getOrCreateNetwork().calculateStress(), 0.01);
    }

    @Test
    void changingTheModeOrPausingStopsTheBridgeCleanly() {
        setMode(player, HOST, Direction.EAST, ConstructionPortMode.KINETIC_INPUT);
        CreativeMotorBlockEntity motor = motor(world, HOST.east(), Direction.WEST, 64, 16);
        SimpleKineticBlockEntity inside = shaft(room(server), EAST_SOCKET.west(), 4);
        tick(server, 6);
        assertEquals(256, motor.getOrCreateNetwork().calculateStress(), 0.01);

        // A powered UNLOAD face pauses the room, which must drop the bridge as well as the
        // interior load.
        setMode(player, HOST, Direction.SOUTH, ConstructionPortMode.UNLOAD);
        world.setBlock(HOST.south(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        tick(server, 4);
        assertStopped(motor, inside);

        world.removeBlock(HOST.south(), false);
        // Once the power is removed the bridge comes back with the same 256 stress; the six ticks
        // allow time for the room to reload.
        tick(server, 6);
        assertEquals(256, motor.getOrCreateNetwork().calculateStress(), 0.01);

        // Switching the face to output leaves no input path for the outside motor, so both
        // networks stop again.
        setMode(player, HOST, Direction.EAST, ConstructionPortMode.KINETIC_OUTPUT);
        tick(server, 4);
        assertStopped(motor, inside);
    }

    /**
     * A stopped bridge means no stress reaches the motor, the interior shaft is not turning, and
     * the shaft has either no network or one with zero capacity.
     */
    private static void assertStopped(CreativeMotorBlockEntity motor, KineticBlockEntity inside) {
        assertEquals(0, motor.getOrCreateNetwork().calculateStress(), 0.01);
        assertEquals(0, inside.getTheoreticalSpeed());
        assertFalse(inside.hasNetwork() && inside.getOrCreateNetwork().calculateCapacity() > 0);
    }

    /**
     * Sets the block with flag 3 so neighbours update and clients are told, then sets speed and
     * capacity directly on the block entity.
     */
    private static CreativeMotorBlockEntity motor(Level level, BlockPos pos, Direction facing, float speed, float capacity) {
        level.setBlock(pos, AllBlocks.CREATIVE_MOTOR.defaultBlockState().setValue(CreativeMotorBlock.FACING, facing), 3);
        CreativeMotorBlockEntity motor = (CreativeMotorBlockEntity) level.getBlockEntity(pos);
        motor.setGeneratedSpeed(speed);
        motor.setStressCapacity(capacity);
        return motor;
    }

    /**
     * Shafts lie along the X axis, so they link east to west with the motor and the socket faces
     * used in these tests.
     */
    private static SimpleKineticBlockEntity shaft(Level level, BlockPos pos, float stressImpact) {
        level.setBlock(pos, AllBlocks.SHAFT.defaultBlockState().setValue(ShaftBlock.AXIS, Direction.Axis.X), 3);
        SimpleKineticBlockEntity shaft = (SimpleKineticBlockEntity) level.getBlockEntity(pos);
        shaft.setStressImpact(stressImpact);
        return shaft;
    }
}
