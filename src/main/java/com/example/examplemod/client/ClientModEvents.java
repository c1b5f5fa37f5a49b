/*
 * When the mod bus fires RegisterRenderers on the client, binds a renderer to each of the two
 * block entity types, the host's and the wall socket's, each made through its constructor.
 */
package com.example.examplemod.client;

import com.example.examplemod.registry.ModBlockEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-only mod-bus listeners; a dedicated server never loads this class.
 */
@EventBusSubscriber(modid = "examplemod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.CONSTRUCTION_BLOCK.get(), ConstructionBlockPortRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CONSTRUCTION_INTERFACE.get(), ConstructionInterfacePortRenderer::new);
    }
}
