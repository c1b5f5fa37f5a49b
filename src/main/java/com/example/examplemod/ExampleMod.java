package com.example.examplemod;

import com.example.examplemod.event.CommonEvents;
import com.example.examplemod.registry.ModBlockEntities;
import com.example.examplemod.registry.ModBlocks;
import com.example.examplemod.registry.ModCreativeTabs;
import com.example.examplemod.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: the loader builds it once with the mod's own event bus.
 */
@Mod("examplemod")
public final class ExampleMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("examplemod");

    /**
     * Each register only attaches to the mod bus here. Its entries exist once the loader fires the
     * registry events, so none may be read in this constructor.
     */
    public ExampleMod(IEventBus modEventBus, ModContainer modContainer) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        // Capabilities are registered on the mod bus; the rest of CommonEvents listens to the
        // game bus.
        modEventBus.addListener(CommonEvents::registerCapabilities);
        // Registering the class hooks only its static listeners.
        NeoForge.EVENT_BUS.register(CommonEvents.class);
    }
}
