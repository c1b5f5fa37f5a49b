/*
 * Turns using the key on a construction block into either dismantling, when the player is
 * sneaking, or entering the room. Any other target passes to normal handling. The client reports
 * success without acting, and the server does the work only for a server player.
 */
package com.example.examplemod.item;

import com.example.examplemod.blockentity.ConstructionBlockEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class ConstructionKeyItem extends Item {
    public ConstructionKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ConstructionBlockEntity blockEntity)) {
            return InteractionResult.PASS;
        }

        // The client returns success so the use registers locally, while the real action happens
        // only on the server.
        if (context.getLevel().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // A use without a server player, such as one with no player at all, is passed on instead
        // of acting.
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }

        if (player.isShiftKeyDown()) {
            blockEntity.tryDismantle(player);
        } else {
            blockEntity.enter(player);
        }
        return InteractionResult.SUCCESS;
    }
}
