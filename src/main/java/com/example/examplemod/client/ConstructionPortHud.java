/*
 * Shows a HUD hint with the port mode the player is looking at. After the GUI is drawn, if the
 * player holds a Create wrench and the crosshair is on a construction block or interface, it draws
 * the mode name centred above the hotbar on a translucent box. A construction block gives the mode
 * of the face being looked at; an interface gives its single mode.
 */
package com.example.examplemod.client;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "examplemod", value = Dist.CLIENT)
public final class ConstructionPortHud {
    /**
     * ARGB: a dark grey with alpha 0xA0, so the world shows through the box.
     */
    private static final int BACKGROUND_COLOR = 0xA0101010;

    private ConstructionPortHud() {
    }

    @SubscribeEvent
    public static void renderPortHint(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Skipped with no world or player, with a screen open, with the GUI hidden, without a
        // wrench, or when not aimed at a block.
        if (minecraft.player == null
                || minecraft.level == null
                || minecraft.screen != null
                || minecraft.options.hideGui
                || !isHoldingWrench(minecraft.player.getMainHandItem(), minecraft.player.getOffhandItem())
                || !(minecraft.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        ConstructionPortMode mode;
        // Reads the client level, so the mode shown is the last one synced from the server.
        var blockEntity = minecraft.level.getBlockEntity(hit.getBlockPos());
        if (blockEntity instanceof ConstructionBlockEntity construction) {
            mode = construction.getPortMode(hit.getDirection());
        } else if (blockEntity instanceof ConstructionInterfaceBlockEntity constructionInterface) {
            mode = constructionInterface.getPortMode();
        } else {
            return;
        }

        Component modeName = Component.translatable(mode.translationKey());
        Component title = Component.translatable("hud.examplemod.construction.port_type", modeName);
        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.font;
        int width = font.width(title);
        // Centres the text: a GUI width of 480 and a text width of 100 give a left edge of 190.
        int left = (graphics.guiWidth() - width) / 2;
        int top = graphics.guiHeight() - 69;
        // The box pads the text by 5 pixels on each side and 4 above, and reaches 11 below the top
        // to cover the text line.
        graphics.fill(left - 5, top - 4, left + width + 5, top + 11, BACKGROUND_COLOR);
        // DISABLED shows in grey; other modes use their indicator colour with the alpha forced to
        // fully opaque.
        int modeColor = mode == ConstructionPortMode.DISABLED
                ? 0xFFB0B0B0
                : 0xFF000000 | mode.indicatorColor();
        graphics.drawString(font, title, left, top, modeColor, true);
    }

    private static boolean isHoldingWrench(ItemStack mainHand, ItemStack offHand) {
        // A wrench in either hand counts.
        return mainHand.getItem() instanceof WrenchItem || offHand.getItem() instanceof WrenchItem;
    }
}
