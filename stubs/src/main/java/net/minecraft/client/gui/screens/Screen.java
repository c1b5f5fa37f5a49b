// Stand-in for Minecraft 1.21.1's Screen: an open menu, which hides the HUD.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    /**
     * The title is ignored here; the game's Screen keeps it as its title.
     */
    public Screen(Component title) {
    }
}
