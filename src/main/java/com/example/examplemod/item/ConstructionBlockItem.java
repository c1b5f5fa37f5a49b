/*
 * Places the construction block as an item that can also carry a packed room, identified by a room
 * UUID and a one-time token stored in custom data. A migration stack is built from a live block
 * entity. Placing it on the server requires the stack's block-entity room id to match that
 * identity and ConstructionRoomManager to accept the token. Placement then claims the room before
 * the saved data is loaded. If the item entity expires, is destroyed, or falls far below the
 * world, the packed room it refers to is destroyed too.
 */
package com.example.examplemod.item;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModItems;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ConstructionBlockItem extends BlockItem {
    /**
     * Custom-data keys holding the migration identity. The block-entity room id is read separately
     * from the block-entity data component.
     */
    private static final String MIGRATION_ROOM_ID = "MigrationRoomId";
    private static final String MIGRATION_TOKEN = "MigrationToken";
    private static final String BLOCK_ENTITY_ROOM_ID = "RoomId";

    public ConstructionBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Copies the block entity's saved data into a fresh stack, then attaches the room id and token
     * as custom data. The token is what later placement must present to claim the room.
     */
    public static ItemStack createMigrationStack(ConstructionBlockEntity blockEntity, UUID token) {
        ItemStack stack = new ItemStack(ModItems.CONSTRUCTION_BLOCK.get());
        blockEntity.saveToItem(stack, blockEntity.getLevel().registryAccess());
        CompoundTag identityTag = new CompoundTag();
        identityTag.putUUID(MIGRATION_ROOM_ID, blockEntity.getRoomId());
        identityTag.putUUID(MIGRATION_TOKEN, token);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(identityTag));
        return stack;
    }

    /**
     * Both UUIDs must be present. A stack with neither key or with only one of them has no
     * identity.
     */
    public static Optional<MigrationIdentity> getMigrationIdentity(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.hasUUID(MIGRATION_ROOM_ID) || !tag.hasUUID(MIGRATION_TOKEN)) {
            return Optional.empty();
        }
        return Optional.of(new MigrationIdentity(tag.getUUID(MIGRATION_ROOM_ID), tag.getUUID(MIGRATION_TOKEN)));
    }

    /**
     * A stack without a migration identity is ignored, so ordinary construction block items are
     * never affected.
     */
    public static void destroyPackedRoom(ItemStack stack, ServerLevel level) {
        getMigrationIdentity(stack).ifPresent(identity ->
                ConstructionRoomManager.destroyPackedRoom(level.getServer(), identity.roomId(), identity.token()));
    }

    @Override
    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        if (!super.canPlace(context, state)) {
            return false;
        }

        Optional<UUID> blockEntityRoomId = getBlockEntityRoomId(context.getItemInHand());
        Optional<MigrationIdentity> identity = getMigrationIdentity(context.getItemInHand());
        // The client cannot check tokens, so after the vanilla check it lets placement proceed and
        // leaves the decision to the server.
        if (context.getLevel().isClientSide) {
            return true;
        }

        // A stack with no room id in its block-entity data places only as a plain new block. If
        // such a stack still carries a migration identity, placement is refused.
        if (blockEntityRoomId.isEmpty()) {
            return identity.isEmpty();
        }

        // With a stored room id, the identity must name the same room and the manager must accept
        // its token. A missing identity, a different room or a rejected token all block placement.
        return identity
                .filter(value -> value.roomId().equals(blockEntityRoomId.get()))
                .filter(value -> ConstructionRoomManager.canClaim(context.getLevel().getServer(), value.roomId(), value.token()))
                .isPresent();
    }

    @Override
    protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, Player player, ItemStack stack, BlockState state) {
        Optional<MigrationIdentity> identity = getMigrationIdentity(stack);
        if (identity.isPresent() && level instanceof ServerLevel serverLevel) {
            MigrationIdentity value = identity.get();
            // The room is claimed before the saved block-entity data is applied. If the claim
            // fails, the method returns without loading that data.
            if (!ConstructionRoomManager.claim(serverLevel, pos, value.roomId(), value.token())) {
                return false;
            }
        }

        boolean loaded = super.updateCustomBlockEntityTag(pos, level, player, stack, state);
        // After loading, the room id is set from the identity so the placed block points at the
        // migrated room.
        if (identity.isPresent() && level.getBlockEntity(pos) instanceof ConstructionBlockEntity blockEntity) {
            blockEntity.setRoomId(identity.get().roomId());
        }
        return loaded;
    }

    @Override
    public void onDestroyed(ItemEntity itemEntity, DamageSource damageSource) {
        if (itemEntity.level() instanceof ServerLevel level) {
            destroyPackedRoom(itemEntity.getItem(), level);
        }
        super.onDestroyed(itemEntity, damageSource);
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Below 32 blocks under the minimum build height the item is treated as lost. With a
        // minimum build height of -64, any item below -96 destroys its room.
        if (entity.level() instanceof ServerLevel level && entity.getY() < level.getMinBuildHeight() - 32) {
            destroyPackedRoom(stack, level);
        }
        // Returning false lets the item entity's normal update continue.
        return false;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Migration stacks always glint, so they stand out from plain construction blocks.
        return getMigrationIdentity(stack).isPresent() || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        // A migration stack gets two tooltip lines: a gold one naming it as a migration and a red
        // warning.
        getMigrationIdentity(stack).ifPresent(identity ->
            tooltipComponents.add(Component.translatable("tooltip.examplemod.construction.migration").withStyle(ChatFormatting.GOLD)));
        if (getMigrationIdentity(stack).isPresent()) {
            tooltipComponents.add(Component.translatable("tooltip.examplemod.construction.migration_warning").withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Reads the room id saved by the block entity, defaulting to empty data when the component is
     * absent.
     */
    private static Optional<UUID> getBlockEntityRoomId(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.BLOCK_ENTITY_DATA, CustomData.EMPTY).copyTag();
        return tag.hasUUID(BLOCK_ENTITY_ROOM_ID) ? Optional.of(tag.getUUID(BLOCK_ENTITY_ROOM_ID)) : Optional.empty();
    }

    public record MigrationIdentity(UUID roomId, UUID token) {
    }
}
