// Stand-in for NeoForge 21.1's IItemHandlerModifiable: an item handler whose slots can also be set outright.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    /**
     * Overwrites the slot without any insertion rules, for loading and for the owner's own code.
     */
    void setStackInSlot(int slot, ItemStack stack);
}
