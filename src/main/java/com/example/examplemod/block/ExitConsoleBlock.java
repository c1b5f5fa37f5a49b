/*
 * A plain block that needs no held item. A bare-hand use on the server hands the player and this
 * console's position to ConstructionRoomManager.exit, which takes the player out.
 */
package com.example.examplemod.block;

import com.example.examplemod.construction.ConstructionRoomManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The console in the room's wall; using it takes the player back out.
 */
public final class ExitConsoleBlock extends Block {
    public static final MapCodec<ExitConsoleBlock> CODEC = simpleCodec(ExitConsoleBlock::new);

    public ExitConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * The client only reports success; the server moves the player.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Both checks must pass, so client calls and non-server players do nothing here.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            ConstructionRoomManager.exit(serverPlayer, pos);
        }
        // Both sides get their result from the same call, with the side flag choosing it, so the
        // click counts as handled either way.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
