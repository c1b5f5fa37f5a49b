// Stand-in for Minecraft 1.21.1's Font: every glyph advances six pixels, as most of the game's
// default glyphs do.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
