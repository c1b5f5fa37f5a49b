// Stand-in for Minecraft 1.21.1's GuiGraphics: records the rectangles and text drawn on a screen
// of the given size, in drawing order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class GuiGraphics {
    private final int width;
    private final int height;
    private final List<Object> drawn = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(new Fill(minX, minY, maxX, maxY, color));
    }

    /**
     * Minecraft returns one more when dropShadow is set; this stub returns x plus the text width
     * either way.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Text(text.getString(), x, y, color, dropShadow));
        return x + font.width(text);
    }

    public List<Object> drawn() {
        return List.copyOf(drawn);
    }

    public record Fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public record Text(String text, int x, int y, int color, boolean dropShadow) {
    }
}
