// Stand-in for Minecraft 1.21.1's CustomData: an immutable NBT compound carried by a stack.
package net.minecraft.world.item.component;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    /**
     * Merges the data over what the block entity already saves and loads the result; false when
     * nothing would change.
     */
    public boolean loadInto(BlockEntity blockEntity, HolderLookup.Provider registries) {
        CompoundTag current = blockEntity.saveCustomOnly(registries);
        CompoundTag merged = current.copy().merge(tag);
        merged.remove("id");
        if (merged.equals(current)) {
            return false;
        }
        blockEntity.loadCustomOnly(merged, registries);
        blockEntity.setChanged();
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomData data && data.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
