/*
 * Checks what the client draws for construction ports. Block entity renderers are run into
 * RecordingBuffers and their vertices are inspected. The HUD is read by posting
 * RenderGuiEvent.Post and keeping only the text drawn. Each test gets a fresh ClientLevel on the
 * shared Minecraft instance, with the inherited host's north port wrenched to ITEM_INPUT on the
 * server, and teardown clears the client fields the tests set.
 */
package com.example.examplemod;

import static com.example.examplemod.GameTestSupport.room;
import static com.example.examplemod.GameTestSupport.setMode;
import static com.example.examplemod.GameTestSupport.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.RecordingBuffers;

/**
 * Job 17: port panels, corner LEDs and the wrench HUD, drawn from what the client was sent.
 */
class ClientPortsTest extends HostedRoomTest {
    private final Minecraft minecraft = Minecraft.getInstance();
    private ClientLevel client;

    @BeforeEach
    void connect() {
        client = new ClientLevel(Level.OVERWORLD, -64);
        minecraft.level = client;
        // Only the north face gets a mode here; the render test expects nothing drawn on any other
        // face of the host.
        setMode(player, HOST, Direction.NORTH, ConstructionPortMode.ITEM_INPUT);
    }

    @AfterEach
    void disconnect() {
        // Minecraft is shared by every test, so the level, player and target set in one test are
        // cleared before the next.
        minecraft.level = null;
        minecraft.player = null;
        minecraft.hitResult = null;
    }

    @Test
    void hostAndInterfaceDrawOnlyTheirActiveFaces() {
        RecordingBuffers buffers = render(client.getBlockEntity(HOST));
        // 20 vertices are five quads: the first four carry the ITEM_INPUT panel texture and the
        // next sixteen the LED texture. All sit at z = -0.002, just in front of the north face, so
        // no other face is drawn.
        assertEquals(20, buffers.vertices().size());
        assertTrue(buffers.vertices().stream().allMatch(vertex -> Math.abs(vertex.z() + 0.002F) < 1.0E-4F));
        assertTrue(buffers.vertices().subList(0, 4).stream().allMatch(vertex -> vertex.argb() == 0xFFFFFFFF
                && vertex.renderType().texture().getPath().equals("textures/block/construction_block_item_input.png")));
        assertTrue(buffers.vertices().subList(4, 20).stream().allMatch(vertex -> vertex.argb() == 0xFF7FB069
                && vertex.renderType().texture().getPath().equals("textures/misc/port_led.png")));

        // The room socket at (8, 73, 0) faces SOUTH and draws 16 vertices, all at z = 1.002, just
        // past its south face, the one looking into the room.
        RecordingBuffers socket = render(room(server).getBlockEntity(new BlockPos(8, 73, 0)));
        assertEquals(16, socket.vertices().size());
        assertTrue(socket.vertices().stream().allMatch(vertex -> Math.abs(vertex.z() - 1.002F) < 1.0E-4F));
    }

    @Test
    void hudNamesTheLookedAtPortOnlyWhileAWrenchIsHeld() {
        LocalPlayer local = new LocalPlayer(client);
        local.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(AllItems.WRENCH));
        minecraft.player = local;
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(HOST), Direction.NORTH, HOST, false);
        assertEquals(List.of(new GuiGraphics.Text("Port: Item Input", 112, 171, 0xFF7FB069, true)), drawnText());
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(HOST), Direction.SOUTH, HOST, false);
        // The south face has no mode set, so its line comes out in a different colour.
        assertEquals(0xFFB0B0B0, drawnText().getFirst().color());

        // Each case is tried alone: an open screen, a hidden GUI, a missed hit and no wrench. The
        // case before is undone first, so an empty list points at that one case.
        minecraft.screen = new Screen(Component.empty());
        assertEquals(List.of(), drawnText());
        minecraft.screen = null;
        minecraft.options.hideGui = true;
        assertEquals(List.of(), drawnText());
        minecraft.options.hideGui = false;
        minecraft.hitResult = BlockHitResult.miss(Vec3.atCenterOf(HOST), Direction.SOUTH, HOST);
        assertEquals(List.of(), drawnText());
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(HOST), Direction.SOUTH, HOST, false);
        local.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), drawnText());
    }

    @Test
    void kineticOutputConnectionsReachTheClientOnlyThroughItsPacket() {
        // A creative motor facing west at (1, 73, 8) in the room runs at speed 32 against the west
        // port set to KINETIC_OUTPUT, and six server ticks run before the client copy is read.
        setMode(player, HOST, Direction.WEST, ConstructionPortMode.KINETIC_OUTPUT);
        BlockPos motorPos = new BlockPos(1, 73, 8);
        room(server).setBlock(motorPos, AllBlocks.CREATIVE_MOTOR.defaultBlockState().setValue(CreativeMotorBlock.FACING, Direction.WEST), 3);
        ((CreativeMotorBlockEntity) room(server).getBlockEntity(motorPos)).setGeneratedSpeed(32);
        tick(server, 6);

        assertTrue(((ConstructionBlockEntity) client.getBlockEntity(HOST)).hasExternalKineticConnection(Direction.WEST));
        BlockEntity onServer = server.overworld().getBlockEntity(HOST);
        // A save and reload of the server's copy does not bring the connection back, so the client
        // can only have learned it from its sync packet, not from saved data.
        BlockEntity reloaded = BlockEntity.loadStatic(HOST, onServer.getBlockState(),
                onServer.saveWithFullMetadata(server.registryAccess()), server.registryAccess());
        assertFalse(((ConstructionBlockEntity) reloaded).hasExternalKineticConnection(Direction.WEST));
    }

    /**
     * The raw cast lets the renderer made for the block entity's type accept it; each call renders
     * into a fresh recorder with partial tick 0 and overlay 0.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecordingBuffers render(BlockEntity blockEntity) {
        RecordingBuffers buffers = new RecordingBuffers();
        ((net.minecraft.client.renderer.blockentity.BlockEntityRenderer) BlockEntityRenderers.create(blockEntity.getType()))
                .render(blockEntity, 0, new PoseStack(), buffers, 0xF000F0, 0);
        return buffers;
    }

    private static List<GuiGraphics.Text> drawnText() {
        // A 320 by 240 GuiGraphics records everything drawn; only Text entries are kept, so other
        // drawn elements never change the comparison.
        GuiGraphics graphics = new GuiGraphics(320, 240);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics.drawn().stream().filter(GuiGraphics.Text.class::isInstance).map(GuiGraphics.Text.class::cast).toList();
    }
}
