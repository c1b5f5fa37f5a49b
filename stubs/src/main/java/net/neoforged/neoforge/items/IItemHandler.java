// Stand-in for NeoForge 21.1's IItemHandler: slots of items that can be inserted into and extracted from.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    /**
     * The stack in the slot, which callers must not change; use insert and extract instead.
     */
    ItemStack getStackInSlot(int slot);

    /**
     * Returns what did not fit (EMPTY when all of it did); the given stack itself is left unchanged.
     */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /**
     * Returns what was (or, when simulating, would be) taken out, EMPTY when nothing.
     */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
