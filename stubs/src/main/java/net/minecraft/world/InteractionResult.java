// Stand-in for Minecraft 1.21.1's InteractionResult.
package net.minecraft.world;

/**
 * Lacks Minecraft's SUCCESS_NO_ITEM_USED constant.
 */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }

    public static InteractionResult sidedSuccess(boolean isClientSide) {
        return isClientSide ? SUCCESS : CONSUME;
    }
}
