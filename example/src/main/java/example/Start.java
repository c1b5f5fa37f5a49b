/*
 * Runs one walk-through on a dedicated-server setup. It loads the mod, starts a server and joins a
 * player in the overworld. It then makes three right-click uses through the player's own game
 * mode: placing the construction block on stone, using the key on the placed block's north face,
 * and using an empty hand on the room's exit console. After each step, report prints the player's
 * dimension and position, so the output shows the move into the room and back out.
 */
package example;

import com.example.examplemod.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

/**
 * The host's part only: load the mod, start a server with its dimension, and have one player
 * place a construction block, enter it with the key and leave by the exit console.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        // Loading comes first, because the ModItems entries below are read only after it.
        Host.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer();
        server.start();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Builder");
        // The player stands in block (0, 65, -2), north of (0, 65, 0) where the host goes, which
        // is the side the key is used from.
        player.setPos(0.5, 65, -1.5);
        server.getPlayerList().placeNewPlayer(player);
        report("joined", player);

        BlockPos ground = new BlockPos(0, 64, 0);
        server.overworld().setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        use(player, new ItemStack(ModItems.CONSTRUCTION_BLOCK.get()), ground, Direction.UP);
        report("placed a construction block at " + ground.above(), player);

        use(player, new ItemStack(ModItems.CONSTRUCTION_KEY.get()), ground.above(), Direction.NORTH);
        server.tickServer();
        report("entered with the key", player);

        // The empty stack makes this a bare-hand use; player.level() is the room by now, so (8,
        // 66, 0) is that room's console.
        use(player, ItemStack.EMPTY, new BlockPos(8, 66, 0), Direction.SOUTH);
        server.tickServer();
        report("left by the exit console", player);
        server.stop();
    }

    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    private static void report(String step, ServerPlayer player) {
        System.out.println(step + ": " + player + " stands in " + player.level().dimension().location() + " at " + player.position());
    }
}
