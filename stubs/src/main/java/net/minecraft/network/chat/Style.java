// Stand-in for Minecraft 1.21.1's Style: only the colour is kept.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

public record Style(@Nullable TextColor color) {
    public static final Style EMPTY = new Style(null);
}
