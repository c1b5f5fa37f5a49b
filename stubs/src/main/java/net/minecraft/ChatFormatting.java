// Stand-in for Minecraft 1.21.1's ChatFormatting: the text colours the mod uses.
package net.minecraft;

import javax.annotation.Nullable;

public enum ChatFormatting {
    GOLD(0xFFAA00),
    RED(0xFF5555);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    @Nullable
    public Integer getColor() {
        return color;
    }

    public boolean isColor() {
        return true;
    }
}
