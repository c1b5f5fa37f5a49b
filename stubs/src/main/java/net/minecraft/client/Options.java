// Stand-in for Minecraft 1.21.1's Options: only the hidden-GUI toggle (F1).
package net.minecraft.client;

public final class Options {
    public boolean hideGui;
}
