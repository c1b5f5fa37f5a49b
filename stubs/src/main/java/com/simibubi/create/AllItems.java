// Stand-in for Create 6's AllItems: the wrench.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AllItems {
    public static final WrenchItem WRENCH = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("create", "wrench"), new WrenchItem(new Item.Properties().stacksTo(1)));

    private AllItems() {
    }
}
