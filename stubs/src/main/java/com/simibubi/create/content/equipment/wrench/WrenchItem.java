// Stand-in for Create 6's WrenchItem: hands the use to the block, sneaking or not.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // Create also checks that the player may build and lets sneaking players pick up some
        // other blocks; here neither happens.
        if (player == null || !(state.getBlock() instanceof IWrenchable actor)) {
            return super.useOn(context);
        }
        return player.isShiftKeyDown() ? actor.onSneakWrenched(state, context) : actor.onWrenched(state, context);
    }
}
